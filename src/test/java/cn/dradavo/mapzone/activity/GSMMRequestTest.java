/*
 * Runs a tree server holding one tree and one surveyor, points the app at it and at a tile server,
 * and logs in through the 我的 screen. The tree is then picked on the map and an expert review and a
 * species identification are filed against it. Both servers close when the try block ends, and
 * only after that are the two local tables checked, so the rows asserted are the ones held on the
 * device.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.dradavo.hngsmm.R;
import cn.dradavo.mapzone.hngsmm.GSMMConstances;
import cn.dradavo.mapzone.hngsmm.SurveyScreens;
import cn.dradavo.standin.TreeServer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileServerStandIn;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

/** From a tree picked on the map, an expert review and a species identification are filed. */
@RunWith(RobolectricTestRunner.class)
public class GSMMRequestTest {

    @Test
    public void anExpertReviewAndAnIdentificationAreFiledAgainstATree() throws Exception {
        try (TreeServer server = new TreeServer(); TileServerStandIn tiles = new TileServerStandIn()) {
            // After the coordinate come key/value pairs. GSBH is the tree number both filed rows
            // have to carry.
            server.addTree(112.5, 28.25, "GSBH", "43010200001", "ZWM", "樟树", "KE", "樟科", "SHU", "樟属", "GCSN", "520");
            // The user's userName is what the mine screen shows after login, and roleList grants
            // SJY.
            server.addUser("gsuser", "pw", new JSONObject().put("userId", "u1").put("userName", "调查员")
                    .put("roleList", new JSONArray().put("SJY")));
            SurveyScreens.pointAt(server, tiles);
            MzAppMainActivity main = (MzAppMainActivity) SurveyScreens.openSurveyProject();
            // 我的 > 登录 as the surveyor, at the app's one service address
            Activity mine = SurveyScreens.openMine(main);
            Activity login = Mine.click(mine, R.id.user_info);
            ((EditText) login.findViewById(R.id.login_user)).setText("gsuser");
            ((EditText) login.findViewById(R.id.login_password)).setText("pw");
            login.findViewById(R.id.login_submit).performClick();
            // The login screen finishes once the server has answered, so the test waits for that
            // first.
            MapProjects.await(login::isFinishing);
            // Robolectric does not route a result back between activities built this way, so
            // login's result code and intent are handed to mine by hand.
            shadowOf(mine).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
            assertEquals("调查员", SurveyScreens.text(mine, R.id.user_type));
            // the tree picked on the map, as the survey's server answers for the tapped place
            SurveyScreens.showLayers(main, "古树名木点");
            SurveyScreens.tapAt(112.5, 28.25);
            // The info is fetched for the tapped place, so the await polls until the tree's
            // species shows on the main screen.
            MapProjects.await(() -> SurveyScreens.hasText(main, "中文名：樟树"));

            file(main, "申请专家会诊", SQHZActivity.class, "树干空洞");
            file(main, "申请树种鉴定", SQJDActivity.class, "叶形似香樟");
        }

        DataRow review = only(GSMMConstances.TABLE_专家会诊表);
        assertEquals("43010200001", review.getValue("GSBH"));
        // HZZT and JDZT are checked as the value 1 exactly as stored, along with the user and the
        // typed text.
        assertEquals("1", review.getValue("HZZT"));
        assertEquals("gsuser", review.getValue("USERID"));
        assertEquals("树干空洞", review.getValue("SQSM"));
        DataRow identification = only(GSMMConstances.TABLE_树种鉴定表);
        assertEquals("43010200001", identification.getValue("GSBH"));
        assertEquals("1", identification.getValue("JDZT"));
        assertEquals("叶形似香樟", identification.getValue("SQSM"));
    }

    /**
     * Clicks the tool by its text, checks that the started request targets the expected screen,
     * builds that screen from the same intent, and types the explanation into SQSM. This helper
     * presses no save button itself.
     */
    private static void file(MzAppMainActivity main, String tool, Class<? extends Activity> screen, String text) throws Exception {
        SurveyScreens.clickItem((GridView) main.findViewById(R.id.feature_tree_tool_box), tool);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        SurveyScreens.type(Robolectric.buildActivity(screen, intent).setup().get(), "SQSM", text);
    }

    /**
     * Fails unless the table holds exactly one row, so a review or identification filed twice
     * would also fail.
     */
    private static DataRow only(String table) {
        RecordSet rows = DataManager.getInstance().getTable(table).Query("*", "");
        assertEquals(1, rows.size());
        return rows.get(0);
    }
}
