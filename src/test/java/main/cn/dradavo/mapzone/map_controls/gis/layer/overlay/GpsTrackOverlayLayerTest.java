/*
 * Drives the track overlay through a real map control. A project with a 4326 point layer is opened
 * and the map centred at 116°E 39°N at scale 5000. The GPS source is then attached and recording
 * switched on. Three fixes are each recorded by the TrackManager and handed to the GPS source.
 * Drawing the overlay layers into a bitmap must colour a pixel between the fixes and leave one
 * past the last fix empty. A second test checks the track distance text at a southern latitude.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackPoint;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes the canvas really paint, so getPixel reads what the overlay drew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GpsTrackOverlayLayerTest {

    @Test
    public void aRecordedTrackIsDrawnOnTheMap() throws Exception {
        Activity activity = MapProjects.start();
        // The map control is 400 × 300, the same size as the bitmap drawn into below, so screen
        // points map onto bitmap pixels.
        MapControl mapControl = MapProjects.mapControl(activity, 400, 300);
        MapProjects.open(activity, mapControl, MapProjects.create(activity, "walk", 4326, "POI", "兴趣点",
                GeometryType.GeometryTypePoint));
        GeoMap geoMap = mapControl.getGeoMap();
        geoMap.SetMapCenter(116.0, 39.0);
        geoMap.setMapScale(5000);

        // the main screen hands the map the app's GPS source; recording a track shows its layer
        GpsLocationProvider gps = GpsLocationProvider.getInstance(activity);
        gps.initProvider();
        geoMap.setGpsLocationProvider(gps);
        // The shared TrackManager instance is used here; startTrack comes before any addPoint.
        TrackManager track = TrackManager.getInstance();
        track.startTrack();
        mapControl.setTrackStatus(true);

        // three fixes 10 s apart walking east along 39°N, recorded as the track service does
        long t0 = System.currentTimeMillis();
        // Longitudes 0.0005° apart, centred on the map's middle at 116.0.
        double[] lons = {115.9995, 116.0, 116.0005};
        for (int i = 0; i < lons.length; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLongitude(lons[i]);
            fix.setLatitude(39.0);
            fix.setTime(t0 + i * 10000L);
            fix.setAccuracy(5);
            fix.setSpeed(4.3f);
            // addPoint returns null when it rejects a fix, with the reason in addPointErrorString,
            // which serves as the failure message.
            TrackPoint point = track.addPoint(fix);
            assertNotNull(track.addPointErrorString.toString(), point);
            track.saveTrackPoint(point);
            // the location manager hands the fix to the app's GPS source
            gps.onLocationChanged(fix);
            // Runs the work posted to the main looper so each fix is handled before the next one
            // arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }

        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // Only the overlay layers are drawn, onto a blank bitmap, so any painted pixel comes from
        // them.
        geoMap.drawOverlayLayers(new Canvas(bitmap), geoMap.getTransform());
        CoordinateSystem wgs84 = CoordinateSystem.createWGS84();
        // the line is drawn between the first and the last fix, and not beyond
        PointF mid = geoMap.getTransform().mapPoint2ScreenPoint(new GeoPoint(wgs84, 115.99975, 39.0));
        assertNotEquals(0, bitmap.getPixel((int) mid.x, (int) mid.y));
        // 116.0008 lies 0.0003° east of the last fix at 116.0005, where no line should reach; an
        // untouched pixel reads 0.
        PointF beyond = geoMap.getTransform().mapPoint2ScreenPoint(new GeoPoint(wgs84, 116.0008, 39.0));
        assertEquals(0, bitmap.getPixel((int) beyond.x, (int) beyond.y));
        MapProjects.close(mapControl);
    }

    @Test
    public void aTrackSouthOfTheEquatorCountsItsTrueLength() throws Exception {
        MapProjects.start();
        // A fresh TrackManager rather than the shared one, so only these two fixes count toward
        // the distance.
        TrackManager track = new TrackManager();
        // two fixes 10 s apart walking east along 34°S: 0.0005° of longitude there is 46 m
        long t0 = System.currentTimeMillis();
        for (int i = 0; i < 2; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLongitude(-58.4 + i * 0.0005);
            fix.setLatitude(-34.0);
            fix.setTime(t0 + i * 10000L);
            fix.setAccuracy(5);
            fix.setSpeed(4.6f);
            assertNotNull(track.addPointErrorString.toString(), track.addPoint(fix));
        }
        // 0.0005° of longitude at 34°S is about 111.3 km × cos 34° (0.829) × 0.0005 ≈ 46.1 m,
        // shown as whole metres with the 米 suffix.
        assertEquals("46米", track.getTrackDistanceStr());
    }
}
