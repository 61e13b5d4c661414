package cn.dradavo.mapzone.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.TimeUnit;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.checkrule.ui.FormHost;

import cn.dradavo.mapzone.Host;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import cn.dradavo.mapzone.view.ShortcutLayerManagerPopupWindow;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the main screen with a new one-layer project open, as the app opens one; the screens it starts. */
final class LayerProject {

    private LayerProject() {
    }

    static MainActivity open() throws Exception {
        Class.forName("org.sqlite.JDBC");
        // room on the storage for the backup taken as a project opens
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        // the start opens the product's main screen, whose layers button shows its base-map panel;
        // the layer popup is the plain main screen's, started here after it
        Activity first = Host.openMainScreen();
        Host.awaitStartProject();
        String mzmap = MapProjects.create(first, "layers", 4490, "XB", "小班", GeometryType.GeometryTypeMultiPolygon);
        Host.leaveMainScreen();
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

}
