/*
 * Drives SketchTool the way a user collects a polygon on a new one-layer polygon project in metre
 * units (srid 4527). The 400 x 300 view is centred on 39500000, 4300000 at 1 m a pixel, so screen
 * (200, 150) is that centre. The tool is made current, a create-feature sketch starts on the PLOT
 * layer, and the freehand-point sub-command turns each tap into a vertex. Finishing must leave one
 * row in PLOT whose envelope matches the four tapped corners.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;


import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchToolTest {

    @Test
    public void aSketchedPolygonIsStoredInTheLayer() throws Exception {
        Activity activity = MapProjects.start();
        MapControl mapControl = MapProjects.mapControl(activity, 400, 300);
        ZDBWorkspace workspace = MapProjects.open(activity, mapControl, MapProjects.create(activity, "sketch", 4527,
                "PLOT", "样地", GeometryType.GeometryTypePolygon));
        mapControl.getGeoMap().SetMapCenter(39500000, 4300000);
        // At 160 dpi a pixel is 0.0254 / 160 m of screen, so a scale of 160 / 0.0254 (about
        // 1:6299) makes one pixel one metre of ground.
        mapControl.getGeoMap().setMapScale(160 / 0.0254);
        FeatureLayer layer = mapControl.getGeoMap().getFeatureLayerByTableName("PLOT");

        SketchTool sketchTool = new SketchTool("SketchTool", "图形采集");
        mapControl.setCurrentTool(sketchTool);
        sketchTool.startCreateFeatureSketch(layer);
        // With no vertices yet, the finish sub-command is not offered.
        assertNull(sketchTool.getSubCommand(SketchTool.CommandSketchFinish));
        sketchTool.doSubCommand("CommandFreehandPoint");
        // Each tap is 100 px or 50 px from the centre: (100, 100) lands on 39499900, 4300050 and
        // (200, 100) on 39500000, 4300050, since screen y grows downward while northing grows
        // upward.
        MapProjects.tap(mapControl, 100, 100);
        MapProjects.tap(mapControl, 200, 100);
        // the first vertex's marker is a hollow ring: the white vertex marker under it shows
        Bitmap frame = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // Drawn at the view's size with the map's own transform, so the first vertex falls on
        // frame pixel (100, 100).
        sketchTool.draw(new Canvas(frame), mapControl.getGeoMap().getTransform());
        assertEquals(Color.WHITE, frame.getPixel(100, 100));
        MapProjects.tap(mapControl, 200, 150);
        MapProjects.tap(mapControl, 100, 150);
        sketchTool.doSubCommand("CommandSketchFinish");
        // Runs what the finish left queued on the main looper, so the stored row is in place
        // before the database is read.
        shadowOf(Looper.getMainLooper()).idle();

        // the 100 m x 50 m rectangle left of and above the centre (200, 150 is the screen centre)
        SQLiteDatabase db = SQLiteDatabase.openDatabase(workspace.getSourcePath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT PK_UID FROM PLOT", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            IGeometry stored = (IGeometry) workspace.getFeatureClass("PLOT").getGeometry(c.getString(0));
            Envelope env = stored.getEnvelope();
            assertEquals(39499900, env.getXMin(), 1e-6);
            assertEquals(39500000, env.getXMax(), 1e-6);
            assertEquals(4300000, env.getYMin(), 1e-6);
            assertEquals(4300050, env.getYMax(), 1e-6);
        } finally {
            // In finally, so the read-only handle is closed even when an assertion fails.
            db.close();
        }
    }
}
