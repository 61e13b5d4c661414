package cn.dradavo.mapzone.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import cn.dradavo.mapzone.Host;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.ExchangeScreens;
import cn.dradavo.mapzone.view.PopupMenuWindow;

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
