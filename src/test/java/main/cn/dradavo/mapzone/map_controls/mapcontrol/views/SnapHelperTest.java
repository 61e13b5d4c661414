/*
 * Checks vertex snapping on a drawn plot. A 100 m x 50 m polygon is inserted into a new metre-grid
 * project, and the 400 x 300 view shows it at 1 m a pixel. Once the layer is drawn,
 * SnapHelper.snapTest is asked about screen points near and far from the plot's north-west corner.
 * It returns whether anything snapped and fills the given list, whose first entry holds the map
 * point snapped to.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SnapInfo;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapHelperTest {

    @Test
    public void snapsToAVertexWithinTheToleranceOnly() throws Exception {
        Activity activity = MapProjects.start();
        MapControl mapControl = MapProjects.mapControl(activity, 400, 300);
        ZDBWorkspace workspace = MapProjects.open(activity, mapControl, MapProjects.create(activity, "snap", 4527,
                "PLOT", "样地", GeometryType.GeometryTypePolygon));
        CoordinateSystem cs = CoordinateSystem.create(4527);
        GeoPolygon plot = new GeoPolygon(cs);
        // Corners at 39499900..39500000 east and 4300000..4300050 north; the ring repeats its
        // first point to close.
        plot.addPoints(new ArrayList<>(Arrays.asList(new GeoPoint(cs, 39499900, 4300000), new GeoPoint(cs, 39500000, 4300000),
                new GeoPoint(cs, 39500000, 4300050), new GeoPoint(cs, 39499900, 4300050), new GeoPoint(cs, 39499900, 4300000))));
        workspace.getFeatureClass("PLOT").insertGeometry(plot);
        GeoMap geoMap = mapControl.getGeoMap();
        geoMap.SetMapCenter(39500000, 4300000);
        geoMap.setMapScale(160 / 0.0254);
        // The snap checks start only once the plot's middle, (150, 125), shows on the rendered
        // canvas.
        geoMap.refreshAsync();
        // 1 m a pixel: the plot covers screen x 100..200, y 100..150
        MapProjects.await(() -> geoMap.getRenderedCanvas().getBitmap().getPixel(150, 125) != 0);

        SnapHelper snapHelper = mapControl.getSnapHelper();
        List<SnapInfo> snapped = new ArrayList<>();
        // the tolerance is 1.2 mm, 7 px at 160 dpi: 5 px off the north-west corner snaps onto it
        assertTrue(snapHelper.snapTest(new PointF(105, 96), snapped));
        assertEquals(39499900, snapped.get(0).getSnapPoint().getX(), 1e-6);
        assertEquals(4300050, snapped.get(0).getSnapPoint().getY(), 1e-6);
        // 12 px off it, or on an edge away from the corners, nothing snaps
        assertFalse(snapHelper.snapTest(new PointF(112, 88), snapped));
        assertFalse(snapHelper.snapTest(new PointF(150, 100), snapped));
        // with snapping off, not even the corner
        snapHelper.setSnapType(SnapHelper.SnapType.SnapNone);
        // (100, 100) is the corner itself, zero pixels away.
        assertFalse(snapHelper.snapTest(new PointF(100, 100), snapped));
        MapProjects.close(mapControl);
    }
}
