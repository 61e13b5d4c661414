package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.service.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 16, the GNSS panel: a fix from the GPS reaches the panel through the location service. */
@RunWith(RobolectricTestRunner.class)
public class GpsControlActivityTest {

    @Test
    public void aFixOfTheGpsIsShownOnThePanel() {
        Application app = RuntimeEnvironment.getApplication();
        com.calvira.dradavo.utils.MapzoneConfig.getInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the service that the panel binds is the app's own
        LocationService service = Robolectric.setupService(LocationService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LocationService.class),
                new ComponentName(app, LocationService.class), service.onBind(null));

        GpsControlActivity panel = Robolectric.buildActivity(GpsControlActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.3);
        fix.setLatitude(39.9);
        fix.setAltitude(52.5);
        fix.setAccuracy(3f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("116.3000000", ((TextView) panel.findViewById(R.id.lon_text)).getText().toString());
        assertEquals("39.9000000", ((TextView) panel.findViewById(R.id.lat_text)).getText().toString());
        assertEquals("52.500", ((TextView) panel.findViewById(R.id.altitude_text)).getText().toString());
        assertEquals("已定位", ((TextView) panel.findViewById(R.id.tv_gps_state)).getText().toString());
    }
}
