/*
 * Follows a GPS fix from the shadowed LocationManager to the main map, the top bar's coordinates
 * and a new point feature. A new project gps with one point layer PLOT in EPSG:4527 is opened on
 * the main map, the GPS provider is enabled and a fix is sent at 117.21, 31.855. The expected
 * projected coordinates come from proj4j, so the top bar text and the stored point are both
 * checked against the same transform.
 */
package cn.dradavo.mapzone.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.widget.TextView;

import cn.dradavo.mapzone.Host;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;

import java.util.concurrent.TimeUnit;

import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** From the start: a GPS fix reaches the map through the bound location service, and a point is taken from it. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @Test
    public void aFixIsShownOnTheMapAndTakenAsAPoint() throws Exception {
        Activity main = Host.openMainScreenWithStartProject();
        // Loads the SQLite JDBC driver class so that it is registered before the project's
        // database is created.
        Class.forName("org.sqlite.JDBC");
        MapControl map = MapzoneApplication.getInstance().getMainMapControl();
        ZDBWorkspace workspace = MapProjects.open(main, map,
                MapProjects.create(main, "gps", 4527, "PLOT", "样地", GeometryType.GeometryTypePoint));
        LocationManager gps = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // No position is held before the fix, so a later non-null one can only come from this fix.
        assertNull(map.getMyLocationGeoPoint());

        // The main looper is idled for a second before and after the fix, so queued main-thread
        // work runs around it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Host.gpsFix(gps, 117.21, 31.855, 40);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // the position on the map, and the top bar's projected coordinates, as proj4j projects the fix
        GeoPoint position = map.getMyLocationGeoPoint();
        // The map keeps the fix in degrees, unprojected.
        assertEquals(117.21, position.getX(), 1e-9);
        assertEquals(31.855, position.getY(), 1e-9);
        CRSFactory f = new CRSFactory();
        ProjCoordinate expected = new CoordinateTransformFactory()
                .createTransform(f.createFromName("EPSG:4326"), f.createFromName("EPSG:4527"))
                .transform(new ProjCoordinate(117.21, 31.855), new ProjCoordinate());
        String top = ((TextView) main.findViewById(R.id.coordinatesetting)).getText().toString();
        // The fix projected to EPSG:4527 is expected in the bar with two decimals and a comma
        // between them; the bar's text is the failure message.
        assertTrue(top, top.contains(String.format("%.2f,%.2f", expected.x, expected.y)));

        // the create tool's GNSS button: a point of the layer at the fix
        SketchTool sketch = MainPageStateBiz.getInstance().getSketchTool();
        // The sketch tool is set as the map's tool and started in create mode on PLOT; with the
        // fix present, canCollectGPSPoint is then expected to hold.
        map.setCurrentTool(sketch);
        sketch.startCreateFeatureSketch(map.getGeoMap().getFeatureLayerByTableName("PLOT"));
        assertTrue(sketch.canCollectGPSPoint());
        sketch.doSubCommand("CommandGPSPoint");
        sketch.doSubCommand("CommandSketchFinish");
        ShadowLooper.idleMainLooper();
        // The layer's file is opened read-only to count its rows; exactly one PLOT row is
        // expected, the one the finished sketch wrote.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(workspace.getSourcePath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT PK_UID FROM PLOT", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            IGeometry point = (IGeometry) workspace.getFeatureClass("PLOT").getGeometry(c.getString(0));
            // A point's envelope has the point as its minimum corner, so the stored geometry is
            // expected at the projected fix within a thousandth of a unit.
            assertEquals(expected.x, point.getEnvelope().getXMin(), 1e-3);
            assertEquals(expected.y, point.getEnvelope().getYMin(), 1e-3);
        } finally {
            db.close();
        }
    }
}
