package main.cn.dradavo.mapzone.map_controls.mapcontrol.views;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapViewTransformTest {

    /** A 400 x 300 view of a metre grid (CGCS2000 3-degree zone 39) at 1 m a pixel, centred on 39500000, 4300000. */
    private static MapViewTransform metreView() {
        MapViewTransform t = new MapViewTransform(CoordinateSystem.create(4527), 400, 300, 0, new PointF(0, 0), 160);
        t.setDensityDPI(160);
        t.setMapCenter(39500000, 4300000);
        t.setMapScale(160 / 0.0254);
        return t;
    }

    @Test
    public void mapsPointsOnEitherSideOfTheCentreToWholePixels() {
        MapViewTransform t = metreView();
        CoordinateSystem cs = t.getCoordinateSystem();
        assertEquals(1.0, t.getResolutionInMapUnit(), 1e-9);
        // east and north of the centre, then west and south
        PointF ne = t.mapPoint2ScreenPoint(new GeoPoint(cs, 39500100, 4300050));
        PointF sw = t.mapPoint2ScreenPoint(new GeoPoint(cs, 39499900, 4299950));
        assertEquals(300, ne.x, 0);
        assertEquals(100, ne.y, 0);
        assertEquals(100, sw.x, 0);
        assertEquals(200, sw.y, 0);
        float[] both = t.mapPoints2ScreenPoints(new double[] {39500100, 4300050, 39499900, 4299950});
        assertEquals(300, both[0], 0);
        assertEquals(100, both[1], 0);
        assertEquals(100, both[2], 0);
        assertEquals(200, both[3], 0);
        // and back
        GeoPoint back = t.screenPoint2MapPoint(new PointF(100, 200));
        assertEquals(39499900, back.getX(), 1e-9);
        assertEquals(4299950, back.getY(), 1e-9);
    }

    @Test
    public void dragMovesTheCentreAgainstTheFingerAndZoomKeepsTheTappedPoint() {
        MapViewTransform t = metreView();
        // a drag 30 px right and 20 px down shows what lay 30 m west and 20 m north
        t.move(30, 20);
        assertEquals(39499970, t.getMapCenterX(), 1e-9);
        assertEquals(4300020, t.getMapCenterY(), 1e-9);

        GeoPoint before = t.screenPoint2MapPoint(new PointF(300, 50));
        t.zoomInAt(new PointF(300, 50));
        assertEquals(0.5, t.getResolutionInMapUnit(), 1e-12);
        GeoPoint after = t.screenPoint2MapPoint(new PointF(300, 50));
        assertEquals(before.getX(), after.getX(), 1e-6);
        assertEquals(before.getY(), after.getY(), 1e-6);
    }

    @Test
    public void aScaleOnADegreeGridTakesTheScreenDpiAndTheCentreLatitude() {
        // 1 m a pixel at 160 dpi: at the equator a degree spans 2 pi 6378137 / 360 m, at 60 N half that
        MapViewTransform t = new MapViewTransform(CoordinateSystem.createWGS84(), 400, 300, 160 / 0.0254, new PointF(0, 0), 160);
        assertEquals(360 / (2 * Math.PI * 6378137), t.getResolutionInMapUnit(), 1e-12);
        t.setMapCenter(113, 60);
        t.setMapScale(160 / 0.0254);
        assertEquals(360 / (Math.PI * 6378137), t.getResolutionInMapUnit(), 1e-12);
    }
}
