/*
 * Drives the survey app from start to finish against the test's TreeServer and TileServerStandIn.
 * The survey's server address is written into the app settings, the survey project is opened and a
 * user signed in; then map taps on the tree layers bring up the feature panel, and its 因子维护 tool
 * opens the factor form. Both servers are closed by try-with-resources after each test. pointAt
 * must come before openSurveyProject, since the start reads the settings it writes.
 */
package cn.dradavo.mapzone.hngsmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.dradavo.hngsmm.R;
import cn.dradavo.mapzone.activity.MzAppMainActivity;
import cn.dradavo.mapzone.activity.WHGSMMActivity;
import cn.dradavo.mapzone.activity.WHGSQActivity;
import cn.dradavo.mapzone.view.X5WebView;
import cn.dradavo.standin.TreeServer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileServerStandIn;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

/** A tree or group tapped on the map is asked of the survey's server and shown in the panel. */
@RunWith(RobolectricTestRunner.class)
public class MapTouchListenTest {

    @Test
    public void aTappedTreeOrGroupShowsItsPanelAndTheGroupsFactorsLoad() throws Exception {
        try (TreeServer server = new TreeServer(); TileServerStandIn tiles = new TileServerStandIn()) {
            // After the position come field and value pairs; by the survey forms GSBH is 古树编号, ZWM
            // 中文名 and GCSN 估测树龄, which the panel later shows as 估测树龄：300年.
            server.addTree(111.6912, 29.0345, "GSBH", "43070300001", "ZWM", "银杏", "KE", "银杏科", "SHU", "银杏属", "GCSN", "820");
            server.addTree(111.7025, 29.0411, "GSBH", "43070300002", "ZWM", "罗汉松", "KE", "罗汉松科", "SHU", "罗汉松属", "GCSN", "300");
            // A tree group: GSQBH is 古树群编号, ZYSZ 主要树种 and GSZS 古树株数, the last shown in the panel
            // as 古树株数：15.
            server.addGroup(111.7100, 29.0300, "GSQBH", "4307030001", "ZYSZ", "枫香", "PJG", "18", "PJXJ", "45", "GSZS", "15");
            SurveyScreens.pointAt(server, tiles);
            MzAppMainActivity main = (MzAppMainActivity) SurveyScreens.openSurveyProject();
            // The user is signed in with the SJY role only after the project is open;
            // GSMMUtilsTest maps SJY to competence 5.
            SurveyScreens.signIn("SJY");

            // the home page and the tree king tab load their pages from the survey's server; the home
            // page is opened from its tab, as the switch from the start's project took down the one shown
            main.findViewById(R.id.tv_home_page_menu_text_main_activity).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("http://" + server.address() + "/hngsmm/AppService/index.web",
                    SurveyScreens.first(main.getWindow().getDecorView(), X5WebView.class).getUrl());
            main.findViewById(R.id.tv_tree_king_menu_text_main_activity).performClick();
            // The tree king tab's web view may not exist right after the click, so its URL is read
            // only once the fragment holds one.
            MapProjects.await(() -> main.treeKingFragment.getWebView() != null);
            assertEquals("http://" + server.address() + "/hngsmm/AppService/old_tree.web", main.treeKingFragment.getWebView().getUrl());

            // both tree layers shown: a tap asks for trees first, then groups
            SurveyScreens.showLayers(main, "古树名木点", "古树群");
            SurveyScreens.tapAt(111.7025, 29.0411);
            MapProjects.await(() -> SurveyScreens.hasText(main, "中文名：罗汉松"));
            // The same view, feature_tree_shuling, shows the tree's age here and the group's tree
            // count after the next tap.
            assertEquals("估测树龄：300年", SurveyScreens.text(main, R.id.feature_tree_shuling));
            assertTrue(main.findViewById(R.id.feature_tree_name).isShown());
            SurveyScreens.tapAt(111.7100, 29.0300);
            MapProjects.await(() -> SurveyScreens.hasText(main, "主要树种：枫香"));
            assertEquals("古树株数：15", SurveyScreens.text(main, R.id.feature_tree_shuling));

            // 因子维护 brings the group's factors into the project and opens its form
            SurveyScreens.clickItem((GridView) main.findViewById(R.id.feature_tree_tool_box), "因子维护");
            // A one-slot array lets the await condition keep the last started intent, since a
            // lambda can only assign through an effectively final holder.
            Intent[] form = new Intent[1];
            // the form opens once the server has answered; screens started before it are passed over
            MapProjects.await(() -> (form[0] = shadowOf(main).getNextStartedActivity()) != null && form[0].getComponent() != null
                    && WHGSQActivity.class.getName().equals(form[0].getComponent().getClassName()));
            // The group's row in the project table carries the GSZS value from the server, and its
            // MZGUID is the key the form is opened with.
            DataRow group = DataManager.getInstance().getTable(GSMMConstances.TABLE_古树群).Query("*", "GSQBH='4307030001'").get(0);
            assertEquals("15", group.getValue("GSZS"));
            assertEquals(group.getValue("MZGUID"), form[0].getStringExtra("INTENT_MZGUID"));
        }
    }

    @Test
    public void aTreeWithoutASurveyDateHasItsFactorsLoaded() throws Exception {
        try (TreeServer server = new TreeServer(); TileServerStandIn tiles = new TileServerStandIn()) {
            // DCRQ is sent as null, so this tree has no survey date; its factors must still load
            // into 古树名木表 and open WHGSMMActivity rather than the group form.
            server.addTree(111.6912, 29.0345, "GSBH", "43070300001", "ZWM", "银杏", "GCSN", "820", "DCRQ", null);
            SurveyScreens.pointAt(server, tiles);
            MzAppMainActivity main = (MzAppMainActivity) SurveyScreens.openSurveyProject();
            SurveyScreens.signIn("SJY");
            SurveyScreens.showLayers(main, "古树名木点");
            SurveyScreens.tapAt(111.6912, 29.0345);
            MapProjects.await(() -> SurveyScreens.hasText(main, "中文名：银杏"));
            SurveyScreens.clickItem((GridView) main.findViewById(R.id.feature_tree_tool_box), "因子维护");
            Intent[] form = new Intent[1];
            MapProjects.await(() -> (form[0] = shadowOf(main).getNextStartedActivity()) != null && form[0].getComponent() != null
                    && WHGSMMActivity.class.getName().equals(form[0].getComponent().getClassName()));
            DataRow tree = DataManager.getInstance().getTable(GSMMConstances.TABLE_古树名木表).Query("*", "GSBH='43070300001'").get(0);
            assertEquals("820", tree.getValue("GCSN"));
        }
    }
}
