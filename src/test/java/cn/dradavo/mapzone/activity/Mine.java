package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import cn.dradavo.mapzone.Host;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.service.TrackService;
import cn.dradavo.mapzone.util.ExchangeScreens;
import cn.dradavo.mapzone.view.PopupMenuWindow;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

/** The app's way to 我的 (MoreSettingsActivity): from the start, the main screen's 菜单 and its 我的 entry. */
public final class Mine {
    /** The main screen the last {@link #open()} started from. */
    public static BaseMainActivity main;

    private Mine() {
    }

    public static MoreSettingsActivity open() throws Exception {
        return open((BaseMainActivity) Host.openMainScreen());
    }

    /** 我的, from this main screen's 菜单. */
    public static MoreSettingsActivity open(BaseMainActivity from) throws Exception {
        main = from;
        main.findViewById(R.id.fl_menu_main_activity).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = listIn(menu.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("我的".equals(((PopupMenuWindow.Menu) list.getAdapter().getItem(i)).name)) {
                list.performItemClick(null, i, i);
            }
        }
        return (MoreSettingsActivity) next(main);
    }

    /** Clicks the view with this id and opens the screen that the click starts. */
    public static Activity click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        return next(screen);
    }

    /** Taps the cell of 我的's tool box that bears this name. */
    public static void tool(MoreSettingsActivity mine, String name) {
        shadowOf(mine).clearNextStartedActivities();
        ExchangeScreens.click((AdapterView<?>) mine.findViewById(R.id.gv_tool_box_more_activity), name);
    }

    /** The main screen comes back to the front, as it does when a tool box entry has closed 我的 to hand it a request. */
    public static void backToMain() {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The entry of the settings screen (系统设置) with this key, tapped when tap is true. */
    public static Preference setting(Activity settings, String key, boolean tap) {
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference preference = (Preference) list.getAdapter().getItem(i);
            if (key.equals(preference.getKey())) {
                if (tap) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
                return preference;
            }
        }
        throw new AssertionError("no " + key + " on the settings screen");
    }

    /**
     * 我的 > 轨迹 from this main screen: recording started, five GPS fixes from time t, 5 s and
     * about 15 m apart, east-north-east of 117.2, 31.85, recorded by the track service, then stopped.
     * Returns the 轨迹 screen.
     */
    public static TrackRecordActivity recordTrack(BaseMainActivity main, long t) throws Exception {
        LocationManager gps = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MoreSettingsActivity mine = open(main);
        tool(mine, "轨迹");
        TrackRecordActivity screen = (TrackRecordActivity) next(mine);
        ShadowLooper.idleMainLooper();

        // recording starts the track service, which the host runs
        ((CheckBox) screen.findViewById(R.id.gps_start_track)).setChecked(true);
        Intent start;
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!start.getComponent().getClassName().equals(TrackService.class.getName()));
        ServiceController<TrackService> service = Robolectric.buildService(TrackService.class, start).create().startCommand(0, 1);
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLongitude(117.2 + i * 0.0001);
            fix.setLatitude(31.85 + i * 0.0001);
            fix.setAccuracy(5f);
            fix.setSpeed(3f);
            fix.setTime(t + i * 5000L);
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(gps).simulateLocation(fix);
            ShadowLooper.idleMainLooper();
        }
        ((CheckBox) screen.findViewById(R.id.gps_start_track)).setChecked(false);
        // the screen stops the service once its background query of the tracks is back
        Intent[] stopped = new Intent[1];
        MapProjects.await(() -> (stopped[0] = shadowOf(screen).getNextStoppedService()) != null);
        assertEquals(TrackService.class.getName(), stopped[0].getComponent().getClassName());
        service.destroy();
        return screen;
    }

    /** Opens the screen that this one starts next. */
    public static Activity next(Activity screen) throws Exception {
        Intent intent = started(screen);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the screen to start an activity, passing over its permission requests. */
    public static Intent started(Activity screen) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(screen).getNextStartedActivity();
            if (intent == null) {
                Thread.sleep(20);
            } else if (intent.getComponent() != null) {
                return intent;
            }
        }
        throw new AssertionError("no screen started from " + screen);
    }

    private static ListView listIn(View view) {
        return (ListView) Host.find(view, v -> v instanceof ListView);
    }
}
