package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.dradavo.mapzone.Host;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.view.PopupMenuWindow;

/** Test helper: taps the app's own menus and lists, and opens the screen that a tap started. */
final class Screens {

    private Screens() {
    }

    /**
     * The main screen, on a device whose shared storage has room (the app checks before it backs up),
     * once it has opened the start's project.
     */
    static BaseMainActivity openMainScreen() throws ClassNotFoundException, InterruptedException {
        Host.roomOnStorage();
        BaseMainActivity main = (BaseMainActivity) Host.openMainScreen();
        Host.awaitStartProject();
        return main;
    }

    /** Opens the main screen's menu, as its menu button does, and taps the item of that name. */
    static void mainMenu(BaseMainActivity main, String name) {
        main.showMorePop(main.findViewById(R.id.fl_menu_main_activity));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap((ListView) popup.getContentView().findViewById(R.id.lv_listadapter_popup), name, (PopupMenuWindow.Menu m) -> m.name);
    }

    /** Taps the first row of an adapter view whose item, as named, is the given name. */
    static <T> void tap(AdapterView<?> list, String name, Function<T, String> naming) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            @SuppressWarnings("unchecked")
            T item = (T) list.getAdapter().getItem(i);
            if (name.equals(naming.apply(item))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        fail("no " + name);
    }

    /** The screen that the given one started last, set up and shown. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        idle();
        return controller;
    }

    /** Taps the confirm button of the app's own dialog shown last. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        idle();
    }

    static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Runs the main looper while the screens' background tasks finish, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
