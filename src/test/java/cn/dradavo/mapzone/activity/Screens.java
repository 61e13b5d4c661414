package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.draderio.mapzone.mzform.panel.GpsFragment;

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
import cn.dradavo.mapzone.wiget.ImageTextView;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

/** Test helper: taps the app's own menus and lists, and opens the screen that a tap started. */
final class Screens {

    private Screens() {
    }

    /**
     * The main screen, on a device whose shared storage has room (the app checks before it backs up),
     * once it has opened the start's project.
     */
    static BaseMainActivity openMainScreen() throws Exception {
        return (BaseMainActivity) Host.openMainScreenWithStartProject();
    }

    /** The main screen, and two new one-layer projects, east and west, in the data folder. */
    static BaseMainActivity openMainScreenWithTwoProjects() throws Exception {
        BaseMainActivity main = openMainScreen();
        MapProjects.create(main, "east", 4490, "XB", "小班", GeometryType.GeometryTypePolygon);
        MapProjects.create(main, "west", 4490, "XB", "小班", GeometryType.GeometryTypePolygon);
        return main;
    }

    /** Opens the main screen's menu, as its menu button does, and taps the item of that name. */
    static void mainMenu(BaseMainActivity main, String name) {
        main.showMorePop(main.findViewById(R.id.fl_menu_main_activity));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap((ListView) popup.getContentView().findViewById(R.id.lv_listadapter_popup), name, (PopupMenuWindow.Menu m) -> m.name);
    }

    /** Taps 更多 on the screen, then the tool of that name in the popup it opens. */
    static void more(Activity screen, String tool) {
        LayerProject.click(screen.getWindow().getDecorView(), "更多");
        LayerProject.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), tool);
        idle();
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

    /**
     * Taps the map where the point lies, as a finger does, then 属性 on the select bar that the
     * selection shows, and opens the details screen that it started.
     */
    static <T extends Activity> ActivityController<T> details(BaseMainActivity main, GeoPoint at, Class<T> expected) {
        PointF screen = main.getMapControl().getMapTransform().mapPoint2ScreenPoint(at);
        MapProjects.tap(main.getMapControl(), screen.x, screen.y);
        idle();
        button(main, "属性").performClick();
        return next(main, expected);
    }

    /** The main screen's icon button that shows the text, on its select or tool bars. */
    static View button(BaseMainActivity main, String text) {
        View button = Host.find(main.getWindow().getDecorView(), v -> v instanceof ImageTextView && text.equals(((ImageTextView) v).getText()));
        assertNotNull("no " + text, button);
        return button;
    }

    /** Taps a tool of a details screen: on a phone's width they all sit under its 更多. */
    static void detailsTool(BaseDetailsActivity details, String name) {
        details.getMenuView("更多").performClick();
        LayerProject.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), name);
        idle();
    }

    /** The view of the GPS panel that a form's 获取坐标 showed on the screen. */
    static View gpsPanel(FragmentActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GpsFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no GPS panel");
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
