package cn.dradavo.mapzone.hngsmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.mzform.panel.BasePanelFragment;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.uniform.core.UniValueCell;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import cn.dradavo.hngsmm.R;
import cn.dradavo.mapzone.Host;
import cn.dradavo.mapzone.activity.MineActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.ExchangeScreens;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import cn.dradavo.mapzone.wiget.ToolBoxBean;
import cn.dradavo.mapzoneloginmodule.LoginCAS;
import cn.dradavo.standin.CasServer;
import cn.dradavo.standin.StandInHttpServer;
import cn.dradavo.standin.TreeServer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileServerStandIn;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;


/** Test helper: the survey screens as a surveyor reaches them, on the survey project. */
public final class SurveyScreens {

    private SurveyScreens() {
    }

    /**
     * The start, then the application's main screen (MzAppMainActivity, the class MZApplication
     * names), which opens the bundled project as it does when no one is signed in; then the survey
     * project, opened there.
     */
    public static Activity openSurveyProject() throws Exception {
        Class.forName("org.sqlite.JDBC");
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        Activity first = Host.openMainScreen();
        Host.awaitStartProject();
        Class<? extends Activity> mainClass = MapzoneApplication.getInstance().getMainActivityClass().asSubclass(Activity.class);
        Activity main = first;
        if (first.getClass() != mainClass) {
            new Instrumentation().callActivityOnDestroy(first);
            main = Robolectric.buildActivity(mainClass).setup().get();
        }
        File project = SurveyProject.create(main);
        OpenProjectHelper.asyncOpenProject(main, project.getPath());
        // the open ends when the main map holds the project's layers
        MapProjects.await(() -> DataManager.getInstance().isLoadData() && MapzoneApplication.getInstance().getMainMapControl()
                .getGeoMap().getFeatureLayerByTableName(GSMMConstances.TABLE_古树名木表) != null);
        return main;
    }

    /**
     * The app's settings, written before the start reads them: the survey's server address
     * (user_service_ip, GET_SERVICE_IP) at the tree server, and the app's tile list (the asset's)
     * at the tile server.
     */
    public static void pointAt(TreeServer trees, TileServerStandIn tiles) throws Exception {
        File config = new File(MapzoneConfig.getInstance(RuntimeEnvironment.getApplication()).getConfigPath());
        config.mkdirs();
        Files.write(new File(config, "app_settings.conf").toPath(), ("{\"version\":\"1001\",\"isAutoLogin\":false,"
                + "\"user_service_ip\":\"" + trees.address() + "\"}").getBytes(StandardCharsets.UTF_8));
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("app_tilelist.schema")) {
            String list = new String(StandInHttpServer.readAll(in), StandardCharsets.UTF_8);
            Files.write(new File(config, "app_tilelist.schema").toPath(),
                    list.replace("http://tiles.example/{z}/{x}/{y}.png", tiles.urlTemplate()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The map tab, and the tile layers of these names shown from its layers panel (快捷图层). */
    public static void showLayers(Activity main, String... names) {
        main.findViewById(R.id.tv_map_menu_text_main_activity).performClick();
        main.findViewById(R.id.kuaijietuceng).performClick();
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (String name : names) {
            ExchangeScreens.click((AdapterView<?>) panel.findViewById(R.id.kuaijietuceg_gv_theme), name);
        }
    }

    /** A tap on the map at this place, brought to the middle of the map at 1:10000. */
    public static void tapAt(double lon, double lat) {
        MapControl map = MapzoneApplication.getInstance().getMainMapControl();
        map.getGeoMap().SetMapCenter(lon, lat);
        map.getGeoMap().setMapScale(10000);
        MapProjects.tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
    }

    /** Signs in through the app's sign-in client at the sign-in stand-in, as a user of the given role. */
    public static void signIn(String role) throws Exception {
        CasServer cas = new CasServer();
        cas.addUser("gsuser", "pw", new JSONObject().put("userId", "u1").put("userName", "调查员")
                .put("roleList", new JSONArray().put(role)));
        LoginCAS.getInstance().init("http://" + cas.address() + "/AppService/", "1001", 1001, 1001, "p");
        int[] code = {-1};
        LoginCAS.getInstance().login("gsuser", "pw", (c, msg) -> code[0] = c);
        MapProjects.await(() -> code[0] != -1);
        cas.close();
        assertTrue(LoginCAS.getInstance().isLogin());
    }

    /** The mine screen, from the main screen's 我的. */
    public static Activity openMine(Activity main) {
        main.findViewById(R.id.tv_mine_menu_text_main_activity).performClick();
        return Robolectric.buildActivity(MineActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The form that the mine screen's 新增古树(群) opens for a new tree (0) or tree group (1). */
    public static Activity add(Activity mine, int which, Class<? extends Activity> screen) {
        clickItem((GridView) mine.findViewById(R.id.gv_tool_box_more_activity), "新增古树(群)");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        Intent intent = shadowOf(mine).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the entry of a tool grid with the given name. */
    public static void clickItem(AdapterView<?> tools, String name) {
        for (int i = 0; i < tools.getAdapter().getCount(); i++) {
            if (name.equals(((ToolBoxBean) tools.getAdapter().getItem(i)).getName())) {
                tools.performItemClick(null, i, i);
                return;
            }
        }
        fail("no item " + name);
    }

    /** Taps the form cell of the field and enters the text on the input panel that opens. */
    public static void type(Activity screen, String field, String text) throws Exception {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        TextView cell = findCell(screen.getWindow().getDecorView(), field);
        assertNotNull("cell " + field, cell);
        enter(cell, text);
    }

    /** Taps the cell and enters the text on the input panel that opens. */
    public static void enter(TextView cell, String text) {
        cell.performClick();
        ShadowLooper.idleMainLooper();
        IBasePanel panel = InputTemplate.getCurrentPanel();
        assertNotNull("input panel", panel);
        if (panel instanceof BasePanelFragment) {
            ((BasePanelFragment) panel).setInputCache(text);
            ((BasePanelFragment) panel).getView().findViewById(R.id.btn_save_base_panel_fragment).performClick();
        } else {
            Dialog dialog = (Dialog) panel;
            ((TextView) dialog.findViewById(R.id.et_content_text_panel_layout)).setText(text);
            dialog.findViewById(R.id.tv_submit_text_panel_layout).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Whether a view of the screen shows the text. */
    public static boolean hasText(Activity screen, String text) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return Host.find(screen.getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)) != null;
    }

    /** The first view of the type in the tree. */
    public static <T extends View> T first(View view, Class<T> type) {
        return type.cast(Host.find(view, type::isInstance));
    }

    private static TextView findCell(View view, String field) {
        return (TextView) Host.find(view, v -> v instanceof TextView && v.getTag() instanceof UniValueCell
                && field.equalsIgnoreCase(((UniValueCell) v.getTag()).getField()));
    }
}
