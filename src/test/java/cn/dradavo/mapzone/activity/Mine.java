package cn.dradavo.mapzone.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.dradavo.mapzone.Host;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.view.PopupMenuWindow;

/** The app's way to 我的 (MoreSettingsActivity): from the start, the main screen's 菜单 and its 我的 entry. */
public final class Mine {
    /** The main screen the last {@link #open()} started from. */
    public static BaseMainActivity main;

    private Mine() {
    }

    public static MoreSettingsActivity open() throws Exception {
        main = (BaseMainActivity) Host.openMainScreen();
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

    /** Opens the screen that this one starts next. */
    public static Activity next(Activity screen) throws Exception {
        Intent intent = started(screen);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the screen to start an activity, passing over its permission requests. */
    private static Intent started(Activity screen) throws InterruptedException {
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
