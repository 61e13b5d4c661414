package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.dradavo.hngsmm.R;
import cn.dradavo.mapzone.bean.QueryFeatureBean;
import cn.dradavo.mapzone.fragment.GSFeatureFragment;
import cn.dradavo.mapzone.hngsmm.GSMMConstances;
import cn.dradavo.mapzone.hngsmm.QueryFeatureLayer;
import cn.dradavo.mapzone.hngsmm.SurveyScreens;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

/** Job 23: from a tree picked on the map, an expert review and a species identification are filed. */
@RunWith(RobolectricTestRunner.class)
public class GSMMRequestTest {

    @Test
    public void anExpertReviewAndAnIdentificationAreFiledAgainstATree() throws Exception {
        MzAppMainActivity main = (MzAppMainActivity) SurveyScreens.openSurveyProject();
        SurveyScreens.signIn("SJY");
        // the tree the map's query answered for the tapped place (what MapTouchListen hands on)
        JSONObject tree = new JSONObject().put("GSBH", "43010200001").put("ZWM", "樟树").put("KE", "樟科")
                .put("SHU", "樟属").put("GCSN", "520");
        QueryFeatureLayer picked = new QueryFeatureLayer();
        main.getMapControl().addOverlayLayer(picked);
        picked.setBean(new QueryFeatureBean(tree, "1", "Point", new GeoPoint(CoordinateSystem.createCGCS2000(), 112.5, 28.25)));
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_activity_feature_layout, new GSFeatureFragment()).commitAllowingStateLoss();
        ShadowLooper.idleMainLooper();
        assertEquals("中文名：樟树", SurveyScreens.text(main, R.id.feature_tree_name));

        file(main, "申请专家会诊", SQHZActivity.class, "树干空洞");
        file(main, "申请树种鉴定", SQJDActivity.class, "叶形似香樟");

        DataRow review = only(GSMMConstances.TABLE_专家会诊表);
        assertEquals("43010200001", review.getValue("GSBH"));
        assertEquals("1", review.getValue("HZZT"));
        assertEquals("gsuser", review.getValue("USERID"));
        assertEquals("树干空洞", review.getValue("SQSM"));
        DataRow identification = only(GSMMConstances.TABLE_树种鉴定表);
        assertEquals("43010200001", identification.getValue("GSBH"));
        assertEquals("1", identification.getValue("JDZT"));
        assertEquals("叶形似香樟", identification.getValue("SQSM"));
    }

    private static void file(MzAppMainActivity main, String tool, Class<? extends Activity> screen, String text) throws Exception {
        SurveyScreens.clickItem((GridView) main.findViewById(R.id.feature_tree_tool_box), tool);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        SurveyScreens.type(Robolectric.buildActivity(screen, intent).setup().get(), "SQSM", text);
    }

    private static DataRow only(String table) {
        RecordSet rows = DataManager.getInstance().getTable(table).Query("*", "");
        assertEquals(1, rows.size());
        return rows.get(0);
    }
}
