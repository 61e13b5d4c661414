/*
 * Runs the map view end to end. A tile list setting in the config folder names one base layer
 * served by TileServerStandIn, and a geographic project (srid 4490) gets one 0.01-degree square
 * parcel. The view is centred on that square at 1:50000 with the base layer shown. The test waits
 * for the expected level-14 tile requests and for both the vector and tile canvases to hold
 * pixels, checks the parcel's fill colour, then pans with a one-finger drag and zooms in.
 * MapProjects.close runs inside the try, so the map's workers finish before the tile server is
 * closed.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueValueFeatureRender;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol.SimplePolygonSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapControlTest {

    @Test
    public void drawsTheProjectLayerAndOnlineTilesAndPansAndZooms() throws Exception {
        Activity activity = MapProjects.start();
        // Try-with-resources closes the tile server even when an assertion fails.
        try (TileServerStandIn tiles = new TileServerStandIn()) {
            // the app's tile list setting points the online layer at the stand-in
            File configDir = new File(MapzoneConfig.getInstance().getConfigPath());
            configDir.mkdirs();
            try (FileWriter w = new FileWriter(new File(configDir, "app_tilelist.schema"))) {
                // The layer's tile grid has 256 px tiles from an origin at -180, 90, with level 1
                // at 0.703125 degrees a pixel; the expected tile numbers below take each level to
                // halve that.
                w.write("{\"version\":\"1001\",\"tileLayerParameter\":{\"底图\":{\"key\":\"BASE\",\"size\":256,"
                        + "\"url\":[\"" + tiles.urlTemplate() + "\"],\"srid\":4490,\"origin_x\":-180,\"origin_y\":90,"
                        + "\"min_level\":1,\"max_level\":18,\"minLevelResolution\":0.703125,\"width\":360,\"height\":180}}}");
            }
            MapControl mapControl = MapProjects.mapControl(activity, 400, 300);
            String mzmap = MapProjects.create(activity, "park", 4490, "PARCEL", "地块", GeometryType.GeometryTypePolygon);
            ZDBWorkspace workspace = MapProjects.open(activity, mapControl, mzmap);
            CoordinateSystem cs = CoordinateSystem.create(4490);
            GeoPolygon square = new GeoPolygon(cs);
            // The ring is closed by repeating its first point.
            square.addPoints(new ArrayList<>(Arrays.asList(new GeoPoint(cs, 116.0, 39.0), new GeoPoint(cs, 116.01, 39.0),
                    new GeoPoint(cs, 116.01, 39.01), new GeoPoint(cs, 116.0, 39.01), new GeoPoint(cs, 116.0, 39.0))));
            workspace.getFeatureClass("PARCEL").insertGeometry(square);

            mapControl.getTileLayerManager().setLayerVisible("底图", true, false);
            GeoMap geoMap = mapControl.getGeoMap();
            geoMap.SetMapCenter(116.005, 39.005);
            geoMap.setMapScale(50000);
            // Drawing runs off the test thread; the awaits below poll for its results.
            geoMap.refreshAsync();

            // 1:50000 at 160 dpi is 7.13e-5 degrees a pixel; the nearest tile level is 14
            // (0.703125 / 2^13 = 8.58e-5), whose 256 px tiles are 0.02197265625 degrees wide. The
            // 400 x 300 view spans 115.99074..116.01926 and 38.99430..39.01570: columns
            // (lon + 180) / 0.02197265625 = 13470.99..13472.29, rows (90 - lat) / 0.02197265625 =
            // 2320.83..2321.80.
            List<String> expected = new ArrayList<>();
            // Floors of the column and row ranges above: rows 2320..2321 and columns 13470..13472,
            // six tiles.
            for (int y = 2320; y <= 2321; y++) {
                for (int x = 13470; x <= 13472; x++) {
                    expected.add("/14/" + x + "/" + y + ".png");
                }
            }
            // containsAll on a set: repeated or extra requests do not fail the wait; only a
            // missing tile keeps it waiting.
            MapProjects.await(() -> new HashSet<>(tiles.getRequests()).containsAll(expected));
            MapProjects.await(() -> geoMap.getRenderedCanvas().getBitmap().getPixel(200, 150) != 0);
            // The tile canvas is separate from the vector canvas; its corner shows the colour the
            // tile server paints, GROUND.
            MapProjects.await(() -> geoMap.getTileRenderedCanvas().getBitmap().getPixel(5, 5) == TileServerStandIn.GROUND);


            // the square, about 110 x 140 px at this scale, is filled in the layer's colour around
            // the centre; the view's corner is outside it
            Bitmap vector = geoMap.getRenderedCanvas().getBitmap();
            FeatureLayer layer = (FeatureLayer) geoMap.getDataLayers().get(0);
            // The project's only data layer and its renderer's default symbol: the colour the
            // parcel is filled with.
            SimplePolygonSymbol symbol = (SimplePolygonSymbol) ((UniqueValueFeatureRender) layer.getFeatureRenderer()).getDefaultRendererItem().getSymbol();
            assertEquals(symbol.getFillColor(), vector.getPixel(200, 150));
            // 0 is a fully transparent pixel: nothing is drawn outside the parcel on the vector
            // canvas.
            assertEquals(0, vector.getPixel(5, 5));

            // a one-finger drag 60 px right and 30 px down moves the centre 60 px west and 30 px north
            double resolution = geoMap.getTransform().getResolutionInMapUnit();
            long t = 0;
            // All events share down time t; the finger moves in two steps of 30 px right and 15 px
            // down, from the centre to 260, 180.
            mapControl.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 150, 0));
            mapControl.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 230, 165, 0));
            mapControl.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 260, 180, 0));
            mapControl.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 260, 180, 0));
            // The map follows the finger, so the centre ends 60 pixels' worth of degrees west of
            // 116.005 and 30 pixels' worth north of 39.005.
            assertEquals(116.005 - 60 * resolution, geoMap.getMapCenterX(), 1e-9);
            assertEquals(39.005 + 30 * resolution, geoMap.getMapCenterY(), 1e-9);

            // the zoom-in button halves the map units a pixel stands for
            mapControl.ZoomIn();
            assertEquals(resolution / 2, geoMap.getTransform().getResolutionInMapUnit(), 1e-15);
            // Half the resolution is twice the detail: 50000 / 2 = 25000, within one.
            assertEquals(25000, geoMap.getTransform().getMapScale(), 1);
            MapProjects.close(mapControl);
        }
    }
}
