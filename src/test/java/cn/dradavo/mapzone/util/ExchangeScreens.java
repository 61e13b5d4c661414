package cn.dradavo.mapzone.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.draderio.mapzone.data.core.DataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import cn.dradavo.mapzone.Host;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

/** Test helper: the main screen with a project the app opens itself, and taps on its menus and lists. */
public final class ExchangeScreens {
    private ExchangeScreens() {
    }

    /** The main screen after the start, with the given project opened as the main screen's open request does. */
    /** The main screen after the start, on a device whose storage has room. */
    public static BaseMainActivity main() throws Exception {
        MapProjects.start();
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        BaseMainActivity main = (BaseMainActivity) Host.openMainScreen();
        assertNotNull(main);
        Host.awaitStartProject();
        return main;
    }

    /** A new project "park" of one parcel layer holding one parcel, made as the create-map screen does; returns its .mzmap. */
    public static String parkWithAParcel(Activity activity) {
        String mzmap = MapProjects.create(activity, "park", 4490, "PARCEL", "地块", GeometryType.GeometryTypePolygon);
        ZDBWorkspace workspace = new ZDBWorkspace();
        assertTrue(workspace.open(new File(new File(mzmap).getParentFile(), "park.zdb").getPath()));
        workspace.getFeatureClass("PARCEL").insertGeometry(parcel());
        workspace.close();
        return mzmap;
    }

    /** A parcel's polygon. */
    public static GeoPolygon parcel() {
        CoordinateSystem cs = CoordinateSystem.create(4490);
        GeoPolygon square = new GeoPolygon(cs);
        square.addPoints(new ArrayList<>(Arrays.asList(new GeoPoint(cs, 116.0, 39.0), new GeoPoint(cs, 116.01, 39.0),
                new GeoPoint(cs, 116.01, 39.01), new GeoPoint(cs, 116.0, 39.0))));
        return square;
    }

    public static void open(BaseMainActivity main, String mzmap) throws Exception {
        Intent open = new Intent(BaseMainActivity.HOMESCREEN_REQUEST_RECEIVER);
        open.putExtra("intentFlag", 101);
        open.putExtra("xmlPath", mzmap);
        main.sendBroadcast(open);
        await(() -> mzmap.equals(com.calvira.dradavo.utils.MapzoneConfig.getInstance().getLastMzmapPath())
                && DataManager.getInstance().getDataName() != null && !DataManager.getInstance().getDataName().isEmpty());
    }

    /** Taps the item of the main screen's menu with this name. */
    public static void menu(BaseMainActivity main, String name) {
        View button = main.findViewById(R.id.fl_menu_main_activity);
        main.showMorePop(button != null ? button : new View(main));
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click((AdapterView<?>) find(popup.getContentView(), AdapterView.class), name);
    }

    /** Taps the row of a list or grid whose text is this name. */
    public static void click(AdapterView<?> list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (hasText(row, name)) {
                if (!list.performItemClick(row, i, list.getAdapter().getItemId(i))) {
                    clickable(row).performClick();
                }
                idle();
                return;
            }
        }
        fail("no item " + name);
    }

    /** The view under a root that takes clicks itself. */
    private static View clickable(View root) {
        return Host.find(root, View::hasOnClickListeners);
    }

    /** The screen the given one started last, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    /** The first view of a type under a root. */
    public static View find(View root, Class<?> type) {
        return Host.find(root, type::isInstance);
    }

    public static boolean hasText(View root, String text) {
        return Host.find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())) != null;
    }

    /** Waits for a shown dialog holding this text. */
    public static Dialog dialogWith(String text) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.getWindow() != null && hasText(d.getWindow().getDecorView(), text)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** In the 数据备份 dialog just opened, backs up to the phone's folder; returns the project's backups made. */
    public static File[] backUpToThePhone(String project) throws InterruptedException {
        Dialog choose = dialogWith("数据备份");
        ((android.widget.CheckBox) choose.findViewById(R.id.back_up_rootpath)).setChecked(true);
        choose.findViewById(R.id.dialog_sure).performClick();
        dialogWith("备份成功");
        File[] backups = new File(com.calvira.dradavo.utils.MapzoneConfig.getInstance().getMZBackUpPath(), project).listFiles((d, n) -> n.endsWith(".back"));
        assertNotNull(backups);
        return backups;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        MapProjects.await(condition);
    }
}
