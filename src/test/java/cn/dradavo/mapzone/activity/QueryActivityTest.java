package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.lorvetec.api.spatialdatabase.mzShapeIO;
import com.lorvetec.api.spatialdatabase.mzShapeIOTest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.groupingstatistics.GroupingStatisticsActivity;
import cn.dradavo.mapzone.groupingstatistics.GroupingStatisticsSettingActivity;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

/** A query by a number range lists the matching rows; grouping statistics sum them; the history reruns a query. */
@RunWith(RobolectricTestRunner.class)
public class QueryActivityTest {

    @Test
    public void aRangeQueryListsTheMatchingRowsAndTheirStatisticsSumThem() throws Exception {
        QueryActivity query = openQuery("forest");
        assertEquals("[松林, 松林]", rangeQuery(query, "10", "20"));

        // grouping statistics of the rows found: by name, the sum of the area
        query.findViewById(R.id.query_content_fragment_tongji).performClick();
        ActivityController<GroupingStatisticsActivity> stats = Screens.next(query, GroupingStatisticsActivity.class);
        choose(stats, R.id.tv_grouping_field_grouping_statistics, "NAME");
        choose(stats, R.id.tv_statistics_field_grouping_statistics, "AREA");
        stats.get().getMenuView("统计").performClick();
        ListView groups = (ListView) stats.get().findViewById(R.id.lv_grouping_statistics_activity);
        Screens.await(() -> groups.getAdapter().getCount() > 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            ViewGroup line = (ViewGroup) groups.getAdapter().getView(i, null, groups);
            for (int j = 0; j < line.getChildCount(); j++) {
                texts.add(((TextView) line.getChildAt(j)).getText().toString());
            }
        }
        assertEquals("[松林, 25.0]", texts.toString());
    }

    @Test
    public void withNoFieldsChosenTheResultsShowTheFewFieldsTheTableHas() throws Exception {
        QueryActivity query = openQuery("few");
        DataManager.getInstance().getTable("TREES").getStructInfo().setFieldsInListView(new ArrayList<>());
        DataManager.getInstance().getTable("TREES").getStructInfo().setFieldsInListViewStr("");
        assertEquals("[松林, 松林]", rangeQuery(query, "10", "20"));
    }

    @Test
    public void aShownFieldNamedInMixedCaseShowsChosenAndATapDropsIt() throws Exception {
        QueryActivity query = openQuery("mixed");
        // the table's name field spelled in mixed case, and shown in that spelling
        StructField name = DataManager.getInstance().getTable("TREES").getStructField("NAME");
        name.sFieldName = "Name";
        DataManager.getInstance().getTable("TREES").getStructInfo().setFieldsInListViewStr("Name,AREA");
        rangeQuery(query, "10", "20");
        query.findViewById(R.id.query_content_fragment_setting).performClick();
        Screens.idle();
        ListView fields = (ListView) query.findViewById(R.id.query_qresult_show_fields_lv);
        int row = DataManager.getInstance().getTable("TREES").getStructFields().indexOf(name);
        ImageView mark = fields.getAdapter().getView(row, null, fields).findViewById(R.id.query_setting_qform_lv_item_iv);
        assertEquals(R.drawable.btn_shortcut_item_selected, shadowOf(mark.getDrawable()).getCreatedFromResId());
        Screens.tap(fields, "Name", (StructField f) -> f.sFieldName);
        assertEquals("AREA", DataManager.getInstance().getTable("TREES").getStructInfo().getFieldsInListViewStr());
        // 全选, then area off: the name keeps its spelling
        query.findViewById(R.id.query_qresult_show_fields_quanxuan).performClick();
        Screens.tap(fields, "area", (StructField f) -> f.sFieldName);
        assertEquals("pk_uid,Name", DataManager.getInstance().getTable("TREES").getStructInfo().getFieldsInListViewStr());
    }

    @Test
    public void anInvertLeavesOutTheFieldsShownInUpperCase() throws Exception {
        // the shown fields are stored as NAME,AREA; the table's fields are named in lower case
        QueryActivity query = openQuery("inverted");
        rangeQuery(query, "10", "20");
        query.findViewById(R.id.query_content_fragment_setting).performClick();
        Screens.idle();
        query.findViewById(R.id.query_qresult_show_fields_fanxuan).performClick();
        assertEquals("pk_uid", DataManager.getInstance().getTable("TREES").getStructInfo().getFieldsInListViewStr());
    }

    @Test
    public void theHistoryListsTheQueriesRunAndATapRerunsOne() throws Exception {
        QueryActivity query = openQuery("stands");
        assertEquals("[松林, 松林]", rangeQuery(query, "10", "20"));
        query.findViewById(R.id.query_fragment_cancel).performClick();
        Screens.idle();
        assertEquals("[oak, oak]", rangeQuery(query, "1", "5"));
        query.findViewById(R.id.query_fragment_cancel).performClick();
        Screens.idle();

        query.findViewById(R.id.query_fragment_history_ll).performClick();
        Screens.idle();
        ListView history = (ListView) query.findViewById(R.id.query_history_lv);
        List<String> conditions = new ArrayList<>();
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            View entry = history.getAdapter().getView(i, null, history);
            conditions.add(((TextView) entry.findViewById(R.id.query_fg_history_add_item_tv2)).getText().toString());
        }
        assertEquals("[10-20, 1-5]", conditions.toString());
        View entry = history.getAdapter().getView(0, null, history).findViewById(R.id.query_fg_history_item_ll);
        entry.performClick();
        // a quick second tap, before the first has switched the panel
        entry.performClick();
        Screens.idle();
        assertEquals("[松林, 松林]", names(query));
    }

    @Test
    public void aClearedRangeStaysClearedWhenTheConditionsComeBack() throws Exception {
        QueryActivity query = openQuery("cleared");
        assertEquals("[松林, 松林]", rangeQuery(query, "10", "20"));
        query.findViewById(R.id.query_fragment_cancel).performClick();
        Screens.idle();
        // 清除 on the area row, open on the last query's bounds; the conditions come back from the history
        areaRow(query).performClick();
        query.findViewById(R.id.query_fragment_history_ll).performClick();
        Screens.idle();
        query.findViewById(R.id.query_fragment_cancel).performClick();
        Screens.idle();
        query.findViewById(R.id.query_fragment_sure).performClick();
        Screens.idle();
        assertEquals("[松林, oak, 松林, oak]", names(query));
    }

    @Test
    public void aRotationOnTheResultsTheirFieldsOrTheHistoryOpensTheConditionsAgain() throws Exception {
        openQuery("turned");
        ActivityController<QueryActivity> query = reopenQuery();
        assertEquals("[松林, 松林]", rangeQuery(query.get(), "10", "20"));
        query.recreate();
        Screens.idle();
        assertEquals("[松林, 松林]", rangeQuery(query.get(), "10", "20"));
        // 设置 on the results: the fields they show
        query.get().findViewById(R.id.query_content_fragment_setting).performClick();
        Screens.idle();
        query.recreate();
        Screens.idle();
        assertEquals("[松林, 松林]", rangeQuery(query.get(), "10", "20"));
        // back to the conditions, and 历史 there: the queries run before
        query.get().findViewById(R.id.query_fragment_cancel).performClick();
        Screens.idle();
        query.get().findViewById(R.id.query_fragment_history_ll).performClick();
        Screens.idle();
        query.recreate();
        Screens.idle();
        assertEquals("[松林, 松林]", rangeQuery(query.get(), "10", "20"));
    }

    /** The query screen opened once more from the main screen's menu, with its controller, which turns it. */
    private static ActivityController<QueryActivity> reopenQuery() {
        BaseMainActivity main = (BaseMainActivity) MapzoneApplication.getInstance().getMainMapControl().getContext();
        Screens.mainMenu(main, "查询");
        return Screens.next(main, QueryActivity.class);
    }

    /** The query screen, from the main screen's menu, on a new project (each test its own) whose layer holds four trees. */
    private static QueryActivity openQuery(String project) throws Exception {
        BaseMainActivity main = Screens.openMainScreen();
        String mzmap = MapProjects.create(main, project, 4490, "XB", "小班", GeometryType.GeometryTypePolygon);
        // the project's data: four trees, two of 12.5 and two of 3
        File dir = new File(Environment.getExternalStorageDirectory(), "shp");
        dir.mkdirs();
        File shp = mzShapeIOTest.writePoints(dir);
        String zdb = new File(new File(mzmap).getParentFile(), project + ".zdb").getPath();
        for (int i = 0; i < 2; i++) {
            assertEquals(mzShapeIO.SHPIO_OK, mzShapeIO.ShapeToZdb(shp.getPath(), zdb, "TREES", "古树", 4490, 2, ""));
        }
        OpenProjectHelper.openProject(main, mzmap);
        Screens.await(() -> project.equals(DataManager.getInstance().getDataName())
                && MapzoneConfig.getInstance().getLastMzmapPath().endsWith(project + ".mzmap"));

        // the query panel reopens on the table last queried (the project's own layer has no fields of its own)
        MapzoneConfig.getInstance().putString(MapzoneConfig.getInstance().getDataZdbPath(), "TREES");
        // the results show the fields chosen in the query settings
        DataManager.getInstance().getTable("TREES").getStructInfo().setFieldsInListView(new ArrayList<>(Arrays.asList("NAME", "AREA")));
        DataManager.getInstance().getTable("TREES").getStructInfo().setFieldsInListViewStr("NAME,AREA");
        Screens.mainMenu(main, "查询");
        return Screens.next(main, QueryActivity.class).get();
    }

    /** Queries the area between the bounds given, as its row on the query screen takes them, and names the rows found. */
    private static String rangeQuery(QueryActivity query, String min, String max) {
        View row = areaRow(query);
        // the row opens on a tap, or shows the bounds of the last query open
        if (row.findViewById(R.id.query_num_fill_et1) == null) {
            row.performClick();
        }
        ((EditText) row.findViewById(R.id.query_num_fill_et1)).setText(min);
        ((EditText) row.findViewById(R.id.query_num_fill_et2)).setText(max);
        query.findViewById(R.id.query_fragment_sure).performClick();
        Screens.idle();
        return names(query);
    }

    /** The area's row on the query screen's conditions. */
    private static View areaRow(QueryActivity query) {
        ListView fields = (ListView) query.findViewById(R.id.tool_query_lv);
        int area = -1;
        for (int i = 0; i < fields.getAdapter().getCount(); i++) {
            if ("AREA".equals(fields.getAdapter().getItem(i))) {
                area = i;
            }
        }
        return fields.getAdapter().getView(area, null, fields);
    }

    /** The names of the rows that the query screen's results list. */
    private static String names(QueryActivity query) {
        ListView results = (ListView) query.findViewById(R.id.query_fg_content_lv);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            names.add(((DataRow) results.getAdapter().getItem(i)).getValue("NAME"));
        }
        return names.toString();
    }

    /** Picks one field on the statistics' setting screen that the given row opens, and comes back. */
    private static void choose(ActivityController<GroupingStatisticsActivity> stats, int row, String field) {
        stats.get().findViewById(row).performClick();
        GroupingStatisticsSettingActivity setting = Screens.next(stats.get(), GroupingStatisticsSettingActivity.class).get();
        stats.pause();
        Screens.tap((ListView) setting.findViewById(R.id.lv_field_list_grouping_statistics_setting), field,
                (StructField f) -> f.sFieldName.toUpperCase());
        setting.getMenuView("确定").performClick();
        Screens.idle();
        stats.resume();
        Screens.idle();
    }
}
