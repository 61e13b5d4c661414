package cn.dradavo.mapzone.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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

    /** Opens the screen that this one started last. */
    public static Activity next(Activity screen) throws Exception {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        while (intent.getComponent() == null) { // the main screen's own permission request
            intent = shadowOf(screen).getNextStartedActivity();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
