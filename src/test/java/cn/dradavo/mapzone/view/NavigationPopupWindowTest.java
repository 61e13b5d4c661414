/*
 * Drives the navigation panel end to end on Robolectric's simulated GPS and orientation sensor,
 * and checks what it shows and where typed coordinates move the map. The first test starts a
 * navigation from the 我的 screen's 导航 tool. It aims at the map centre, replays fixes moving east,
 * and checks that an unconfirmed new target leaves the running bearing alone. The second test
 * opens the navigation popup directly, types a target in degrees, minutes and seconds, and reads
 * back the map centre. Every fix sits at latitude 40°, the latitude METRES_A_DEGREE is worked out
 * for, so metre offsets convert to longitude offsets.
 */
package cn.dradavo.mapzone.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import cn.dradavo.mapzone.Host;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.Mine;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.navigation.Navigation;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/** 我的's 导航 from the start: on the host's GPS and orientation sensor (the compass), a navigation to the map centre. */
@RunWith(RobolectricTestRunner.class)
public class NavigationPopupWindowTest {

    @Test
    public void aNavigationFromMineRunsFromTheFixToTheMapCentreAndTurnsWithTheCompass() throws Exception {
        // the host's device has an orientation sensor, which the main screen's compass reads
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added to the shadow SensorManager before the main screen opens.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        BaseMainActivity main = (BaseMainActivity) Host.openMainScreen();
        LocationManager gps = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // GPS must be enabled on the shadow LocationManager before a simulated fix is taken.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fix(gps, 116.5);

        Mine.tool(Mine.open(main), "导航");
        Mine.backToMain();
        NavigationPopupWindow navigation = NavigationPopupWindow.getInstance();
        assertTrue(navigation.isShowing());
        View panel = navigation.getContentView();
        // The fix at 116.5, 40.0 shows as whole degrees, minutes and seconds: 0.5° is 30′, so
        // "116°30′0″", and 40.0 is "40°0′0″".
        assertEquals("116°30′0″,40°0′0″", text(panel, R.id.navigation_startpoint));

        // the target: the map centre, a kilometre east of the fix
        main.getMapControl().getGeoMap().SetMapCenter(116.5 + 1000 / METRES_A_DEGREE, 40.0);
        // The end picker is a popup list whose last row is the current map centre, so its index is
        // count − 1.
        panel.findViewById(R.id.navigation_end_container).performClick();
        ListView choices = (ListView) Host.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                v -> v instanceof ListView);
        int centre = choices.getAdapter().getCount() - 1;
        assertTrue(String.valueOf(choices.getAdapter().getItem(centre)).startsWith("当前中心点:"));
        // The row id passed is its position.
        choices.performItemClick(choices.getAdapter().getView(centre, null, choices), centre, centre);
        // The centre is 1000 / METRES_A_DEGREE ≈ 0.01173° east of the fix, so the panel reports
        // 1000 m.
        assertEquals("全程:1000米", text(panel, R.id.navigation_distance));

        // started: the top panel follows the fix half way there, and the device's heading east
        panel.findViewById(R.id.start_nav).performClick();
        ShadowLooper.idleMainLooper();
        // An orientation value of 90° means a heading of east, shown in the top panel as 东90°.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
                .setValues(new float[]{90f, 0f, 0f}).setTimestamp(1L).build());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Half the offset east leaves 500 m to go.
        fix(gps, 116.5 + 500 / METRES_A_DEGREE);
        View top = navigation.getNavigationInfoPop().getContentView();
        assertEquals("全程:500米", text(top, R.id.navigation_distance));
        assertEquals("设备自身:  东90°", text(top, R.id.navigation_facility_direcation));

        // a new target north is picked below but not confirmed: the running navigation's bearing stays
        String bearing = text(top, R.id.navigation_distancet);
        Mine.tool(Mine.open(main), "导航");
        Mine.backToMain();
        main.getMapControl().getGeoMap().SetMapCenter(116.5 + 500 / METRES_A_DEGREE, 40.01);
        panel.findViewById(R.id.navigation_end_container).performClick();
        choices = (ListView) Host.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                v -> v instanceof ListView);
        // `centre` is reused from the first pick, which assumes the list keeps the same length.
        choices.performItemClick(choices.getAdapter().getView(centre, null, choices), centre, centre);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        fix(gps, 116.5 + 400 / METRES_A_DEGREE);
        // The fix moves on to 400 m east, yet the bearing stays the saved one.
        assertEquals(bearing, text(top, R.id.navigation_distancet));
    }

    @Test
    public void aTargetTypedInDegreesMinutesAndSecondsIsTheOneTheMapMovesTo() throws Exception {
        BaseMainActivity main = (BaseMainActivity) Host.openMainScreen();
        MapControl map = main.getMapControl();
        map.getGeoMap().SetMapCenter(110.0, 30.0);
        // its menus are the support library's, which need an AppCompat theme
        new Navigation(new ContextThemeWrapper(main, R.style.Theme_AppCompat_Light), map).openNavigationPopup(map);
        ListView items = (ListView) Host.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                v -> v instanceof ListView);
        // The popup's first row is the manual entry, 输入坐标点; tapping it opens another popup, the
        // input panel.
        assertEquals("输入坐标点", String.valueOf(items.getAdapter().getItem(0)));
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        View input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();

        // This radio button picks the degrees-minutes-seconds fields, which are filled in this
        // order: x degrees, minutes, seconds, then y.
        input.findViewById(R.id.xy_radiobutton_degrees_of_minute).performClick();
        int[] fields = {R.id.xy_degrees_of_minute_x_degrees, R.id.xy_degrees_of_minute_x_minute, R.id.xy_degrees_of_minute_x_second,
                R.id.xy_degrees_of_minute_y_degrees, R.id.xy_degrees_of_minute_y_minute, R.id.xy_degrees_of_minute_y_second};
        String[] dms = {"116", "30", "36", "40", "15", "0"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) input.findViewById(fields[i])).setText(dms[i]);
        }
        input.findViewById(R.id.xy_confirme).performClick();

        GeoPoint centre = map.getGeoMap().getMapCenterPoint();
        // 116°30′36″ = 116 + 30/60 + 36/3600 = 116.51, and 40°15′0″ = 40.25.
        assertEquals(116.51, centre.getX(), 1e-9);
        assertEquals(40.25, centre.getY(), 1e-9);
    }

    /** Metres a degree of longitude at 40° north, on the WGS84 ellipsoid's equator radius. */
    private static final double METRES_A_DEGREE = 111319.49 * Math.cos(Math.toRadians(40));

    /**
     * Replays one GPS fix at the given longitude and latitude 40 with a 3 m accuracy, stamped with
     * the wall clock and the elapsed-realtime clock. It then idles the main looper so listeners
     * have handled it before the caller checks the screen.
     */
    private static void fix(LocationManager gps, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(40.0);
        fix.setAccuracy(3f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Text of the view with this id under the root, which must be a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
