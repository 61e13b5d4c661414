package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import com.draderio.R;
import com.draderio.mapzone.checkrule.ui.CheckDataResultActivity;
import com.draderio.mapzone.checkrule.ui.FormHost;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.StructField;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import main.cn.dradavo.mapzone.map_controls.assist.template.DTLayer;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;

/**
 * A stand tapped on the main screen shows its area and length; 属性 on the select bar opens
 * its form, which saves an edit, fills the area field and reports the project's broken check rule;
 * its child table's button lists the stand's rows of that table, and 新增 adds one under the stand.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    @Test
    public void aTappedStandsFormSavesFillsItsAreaReportsABrokenRuleAndListsItsTrees() throws Exception {
        BaseMainActivity main = Screens.openMainScreen();
        DTLayer trees = new DTLayer("YM", "样木", StandProject.CGCS2000, GeometryType.GeometryTypePoint);
        for (String[] field : new String[][]{{"XBH", "小班号"}, {"YMH", "样木号"}, {"SZ", "树种"}}) {
            trees.getFields().add(new StructField(field[0], field[1], DataTypes.DBFieldType.DB_FIELDTYPE_STRING));
        }
        File project = StandProject.create(main, "forest", trees);
        // the project's data config: a check rule on the area field, 样木 a list of each stand's trees; the layer's area field and tools
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(project, "forest.zdb").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO FL_SYS_TABLERELATION (S_PTABLEID, S_CTABLEID, S_FOREIGNKEY, I_RELATIONTYPE) VALUES ('XIAOBAN', 'YM', 'XBH=XBH', 1)");
        db.execSQL("CREATE TABLE FS_DATACHECK_ITEM (OBJECTID INTEGER, C_DATACHECTITEMNAME TEXT, I_DATACHECTITEMID TEXT, B_DATACHECKPARAMETER TEXT)");
        db.execSQL("INSERT INTO FS_DATACHECK_ITEM VALUES (1, '小班面积不超过100公顷', 'LogicRelationCheckItem', ?)", new Object[]{
                "{\"MetadataDataSource\":\"XIAOBAN\",\"LogicCondition\":\"\",\"LogicResult\":\"MJ <= 100\",\"MetadataFields\":\"MJ\",\"Type\":\"\",\"RealDataSource\":\"\"}"});
        db.close();
        StandProject.settings(project, "\"面积\":{\"计算方案\":\"2\",\"字段\":\"MJ\",\"单位\":\"公顷\",\"投影坐标系\":\"3\",\"小数位精度\":2},"
                + "\"长度\":{\"计算方案\":\"2\",\"字段\":\"MZLENGTH\",\"单位\":\"米\",\"投影坐标系\":\"3\",\"小数位精度\":2},\"获取坐标\":\"\",\"工具箱配置\":[\"获取面积\",\"数据检查\"]");
        StandProject.tap(StandProject.open(main, project, "001"), 113.005, 28.005);

        View identify = main.findViewById(cn.dradavo.mapzone.R.id.fl_top_center_pager_main_activity);
        assertNotNull(FormHost.find(identify, "1090248.92 平方米"));
        assertNotNull(FormHost.find(identify, "4184.03 米"));

        LayerProject.click(main.getWindow().getDecorView(), "属性");
        DetailsActivity details = Screens.next(main, DetailsActivity.class).visible().get();
        View root = details.getWindow().getDecorView();
        FormHost.find(root, "001").performClick();
        Screens.idle();
        android.app.Dialog panel = ShadowDialog.getLatestDialog();
        ((EditText) panel.findViewById(R.id.et_content_text_panel_layout)).setText("002");
        panel.findViewById(R.id.tv_submit_text_panel_layout).performClick();
        Screens.idle();
        assertEquals("002", DataManager.getInstance().getTableByName("XIAOBAN").Query("XBH", "PK_UID=1").get(0).getValue("XBH"));
        assertNotNull(FormHost.find(root, "002"));

        // the layer's tools, under 更多 on a phone: area (hectares) and length (metres) filled from the shape
        Screens.more(details, "获取面积");
        Screens.confirm();
        DataRow stand = DataManager.getInstance().getTableByName("XIAOBAN").Query("*", "PK_UID=1").get(0);
        assertEquals("109.02", stand.getValue("MJ"));
        assertEquals("4184.03", stand.getValue("MZLENGTH"));
        assertNotNull(FormHost.find(root, "109.02"));
        Screens.more(details, "数据检查");
        Screens.await(() -> shadowOf(details).peekNextStartedActivity() != null);
        CheckDataResultActivity result = Screens.next(details, CheckDataResultActivity.class).get();
        assertNotNull(FormHost.find(result.getWindow().getDecorView(), "小班面积不超过100公顷"));

        // the stand's 样木 (XBH=XBH), a column for each field; 新增 adds a tree under the stand, now 002, and opens its form beside the list
        LayerProject.click(root, "样木");
        Screens.idle();
        View list = details.findViewById(cn.dradavo.mapzone.R.id.fl_layout_sidebar_form);
        assertNotNull(FormHost.find(list, "树种"));
        LayerProject.click(list, "新增");
        Screens.idle();
        assertEquals(1, DataManager.getInstance().getTableByName("YM").Query("*", "XBH='002'").size());
        assertNotNull(FormHost.find(details.findViewById(cn.dradavo.mapzone.R.id.fl_layout_sidebar_form_child), "002"));
    }
}
