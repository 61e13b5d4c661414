package cn.dradavo.mapzone.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.preference.Preference;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.checkrule.ui.FormHost;

import cn.dradavo.mapzone.Host;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import cn.dradavo.mapzone.view.ShortcutLayerManagerPopupWindow;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the main screen with a new one-layer project open, as the app opens one; the screens it starts. */
final class LayerProject {

    private LayerProject() {
    }

    static MainActivity open() throws Exception {
        return open("layers", 4490);
    }

    /** The same with a project of that name in that spatial reference. */
    static MainActivity open(String name, int srid) throws Exception {
        Class.forName("org.sqlite.JDBC");
        // room on the storage for the backup taken as a project opens
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        // the start opens the product's main screen, whose layers button shows its base-map panel;
        // the layer popup is the plain main screen's, started here after it
        Activity first = Host.openMainScreen();
        Host.awaitStartProject();
        String mzmap = MapProjects.create(first, name, srid, "XB", "小班", GeometryType.GeometryTypeMultiPolygon);
        Host.leaveMainScreen();
        // the left screen no longer answers the open request that the new one sends, which it
        // would load into its own map, as the app's main map, while this one loads it too
        ReflectionHelpers.callInstanceMethod(first, "unRegisterBroadcastReceiver");
        // one main screen a process, as on a device: its state starts anew, so its select tool goes on its own map
        ReflectionHelpers.setStaticField(MainPageStateBiz.class, "singleInstance", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OpenProjectHelper.openProject(main, mzmap);
        // the open ends on the main thread, when the map holds the project's layers
        MapProjects.await(() -> DataManager.getInstance().isLoadData() && MapzoneApplication.getInstance().getGeoMap() != null
                && !MapzoneApplication.getInstance().getGeoMap().getDataLayers().isEmpty());
        return main;
    }

    /**
     * The layers popup of the main screen: the app's main screen (the survey product's) shows only
     * base maps on its 图层 button, so this is the vector-layer popup its parent screen opens there.
     */
    static ShortcutLayerManagerPopupWindow layers(MainActivity main) {
        ShortcutLayerManagerPopupWindow popup = new ShortcutLayerManagerPopupWindow(main, main.getMapControl());
        popup.showShortcutLayerPop();
        return popup;
    }

    /** On the create-layer screen: each field added ("name:alias", or "name:alias:type" for a type other than text), then the layer made. */
    static void createLayer(CreateLayerActivity create, String name, String alias, int typeButton, String... fields) {
        for (String spec : fields) {
            String[] parts = spec.split(":");
            create.findViewById(R.id.templayeredit_addfield).performClick();
            StructFieldActivity field = start(create, StructFieldActivity.class);
            ((EditText) field.findViewById(R.id.templayer_feildname)).setText(parts[0]);
            ((EditText) field.findViewById(R.id.templayer_feildalias)).setText(parts[1]);
            if (parts.length > 2) {
                field.findViewById(R.id.templayer_feildtype).performClick();
                click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), parts[2]);
            }
            field.getMenuView("确定").performClick();
        }
        ((EditText) create.findViewById(R.id.templayeredit_layername)).setText(name);
        ((EditText) create.findViewById(R.id.templayeredit_layeralias)).setText(alias);
        create.findViewById(typeButton).performClick();
        create.getMenuView("确定").performClick();
    }

    /** A layer's 高级设置, from its row in the layers popup. */
    static FeatureLayerAdvancedSetting_new advancedSettings(MainActivity main, String layer) {
        layers(main);
        ShadowLooper.idleMainLooper();
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), layer);
        LayerSettingActivity setting = start(main, LayerSettingActivity.class);
        click(setting.getWindow().getDecorView(), "高级设置");
        return start(setting, FeatureLayerAdvancedSetting_new.class);
    }

    static <T extends Activity> T start(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Clicks the view that shows the text, or the row around it that takes the click. */
    static void click(View root, String text) {
        // a frame's time passes, so lists lay out their rows
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View view = FormHost.find(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Taps the entry of a settings screen's list whose preference has the key. */
    static void preference(Activity screen, String key) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ListView list = screen.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no " + key);
    }

    /** A square of the project's coordinate system, its south-west corner at (west, 39). */
    static GeoPolygon square(double west, double size) {
        CoordinateSystem cs = CoordinateSystem.create(4490);
        GeoPolygon square = new GeoPolygon(cs);
        square.addPoints(new ArrayList<>(Arrays.asList(new GeoPoint(cs, west, 39.0), new GeoPoint(cs, west + size, 39.0),
                new GeoPoint(cs, west + size, 39.0 + size), new GeoPoint(cs, west, 39.0 + size), new GeoPoint(cs, west, 39.0))));
        return square;
    }

    /** The open project's map document, as the app last saved it; "" while a save has it moved aside. */
    static String mzmap() {
        try {
            return new String(Files.readAllBytes(Paths.get(MapzoneConfig.getInstance().getLastMzmapPath())), "UTF-8");
        } catch (java.nio.file.NoSuchFileException e) {
            // a save renames the document to its backup before the new one takes its name
            return "";
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

}
