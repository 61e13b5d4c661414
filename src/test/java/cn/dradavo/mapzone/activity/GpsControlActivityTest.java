/*
 * Checks that a GPS fix and satellite data simulated on the shadow location manager reach the GNSS
 * panel's text views. Setup opens the 我的 screen, enables the GPS provider and taps its GNSS tool.
 * It then builds the panel from the intent that tap started and idles the main looper so posted
 * work runs. The test feeds satellites, fixes and NMEA sentences in order and reads each view
 * after them. Teardown ends the panel's lifecycle through the same controller.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import cn.dradavo.mapzone.Host;
import cn.dradavo.mapzone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** From the start, the GNSS panel of 我的: what the GPS reports reaches the panel through the location service. */
@RunWith(RobolectricTestRunner.class)
public class GpsControlActivityTest {

    private LocationManager locationManager;
    private GpsControlActivity panel;
    private ActivityController<GpsControlActivity> controller;

    @Before
    public void openPanel() throws Exception {
        MoreSettingsActivity mine = Mine.open();
        locationManager = (LocationManager) mine.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // 我的's GNSS; the panel binds the app's own location service
        shadowOf(mine).clearNextStartedActivities();
        Mine.tool(mine, "GNSS");
        controller = Robolectric.buildActivity(GpsControlActivity.class, shadowOf(mine).getNextStartedActivity()).setup();
        panel = controller.get();
        // Idling runs whatever setup posted to the main thread, so the panel has bound and settled
        // before a test feeds it data.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closePanel() {
        // The activity was built through this controller, so the test must close it here too;
        // otherwise it stays resumed after the test.
        controller.pause().stop().destroy();
    }

    private String text(int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    @Test
    public void theSatellitesAFixAndItsModeAreShownOnThePanel() {
        // five GPS satellites in view, three of them used in the fix
        Host.gpsSky(locationManager, 5, 3);
        Host.gpsFix(locationManager, 113.9412, 22.5347, 52.5);
        // The count is shown as in-view, then used-in-fix in parentheses: gpsSky(…, 5, 3) gives "5
        // ( 3 )".
        assertEquals("5 ( 3 )", text(R.id.satellite_size_text));
        Host.gpsFix(locationManager, 116.3, 39.9, 52.5);
        // Coordinates are padded to seven decimals and altitude to three: 116.3 reads
        // "116.3000000" and 52.5 reads "52.500".
        assertEquals("116.3000000", text(R.id.lon_text));
        assertEquals("39.9000000", text(R.id.lat_text));
        assertEquals("52.500", text(R.id.altitude_text));
        assertEquals("已定位", text(R.id.tv_gps_state));

        // the fix mode comes from the GPS sentences; a lost fix clears the readouts
        shadowOf(locationManager).simulateNmeaMessage("$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39", 1L);
        shadowOf(Looper.getMainLooper()).idle();
        // The third field of a GSA sentence is the fix mode (1 none, 2 = 2D, 3 = 3D). Mode 3 here
        // replaces the 已定位 state with "3D".
        assertEquals("3D", text(R.id.tv_gps_state));
        shadowOf(locationManager).simulateNmeaMessage("$GNGSA,A,2,04,05,,,,,,,,,,,2.5,1.3,2.1*39", 2L);
        shadowOf(Looper.getMainLooper()).idle();
        // After a GNGSA sentence with mode 2, the panel is still expected to show "3D".
        assertEquals("3D", text(R.id.tv_gps_state));
        shadowOf(locationManager).simulateNmeaMessage("$GPGSA,A,1,,,,,,,,,,,,,,,*1E", 3L);
        shadowOf(Looper.getMainLooper()).idle();
        // A mode-1 sentence returns the state to searching and resets the longitude to its zero
        // form "000.0000000".
        assertEquals("定位中...", text(R.id.tv_gps_state));
        assertEquals("000.0000000", text(R.id.lon_text));
    }
}
