/*
 * Robolectric tests of QueryActivity's query panel, run on a TestProject database. @Before renames
 * the table id from T_XB to xb in three system tables, opens the project and starts the panel. The
 * helper query writes field and value pairs straight into the field adapter's filter map and taps
 * 确定. It then reads the WHERE string the panel stored in MapzoneConfig under TABLE +
 * CHAXUNFILTERSTR, runs it against the table, and returns the xbh values in sorted order. Finally
 * it taps cancel to return to the conditions. The other test checks that toggling an option, in a
 * row restored after a restart, updates the value stored under CHAXUNDATE.
 */
package cn.dradavo.mapzone.fragment.query;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.TestProject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.QueryActivity;
import cn.dradavo.mapzone.adapter.QueryFileldsAdapter2;

/**
 * The query panel's conditions, as its field rows leave them, give the SQL that finds the rows:
 * dictionary codes OR-ed (also inside multi-value cells), an open number range from 0, a date
 * range, text by part, all AND-ed.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryFilterConditionSelectFragment2Test {

    private QueryActivity panel;

    @Before
    public void openPanel() {
        // as in the projects the app makes, the table's id is its name
        File zdb = TestProject.create(RuntimeEnvironment.getApplication());
        // The database is opened read-write only for the renames and is closed before
        // TestProject.open opens the project.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The same update runs on each of the three system tables, so every one of them names the
        // table xb.
        for (String system : new String[]{"FL_SYS_TABLE", "FL_SYS_DATAREG", "FL_SYS_TABLEMETADATA"}) {
            db.execSQL("UPDATE " + system + " SET s_tableid = 'xb' WHERE s_tableid = 'T_XB'");
        }
        db.close();
        TestProject.open(RuntimeEnvironment.getApplication(), zdb);
        panel = Robolectric.buildActivity(QueryActivity.class).setup().get();
        // Idling lets the panel finish the loading it posted before its views are read.
        ShadowLooper.idleMainLooper();
    }

    private List<String> query(String... conditions) {
        // The helper works for query("sg", "50-100", "sz", "02") as a pair list: sg maps to 50-100
        // and sz maps to 02, so the arguments must come in pairs or conditions[i + 1] runs past
        // the end.
        QueryFileldsAdapter2 fields = (QueryFileldsAdapter2) ((ListView) panel.findViewById(R.id.tool_query_lv)).getAdapter();
        Map<String, String> filters = fields.getFilters();
        // Clearing the map drops the conditions of the previous call, so each query sees only its
        // own.
        filters.clear();
        for (int i = 0; i < conditions.length; i += 2) {
            filters.put(conditions[i], conditions[i + 1]);
        }
        panel.findViewById(R.id.query_fragment_sure).performClick();
        ShadowLooper.idleMainLooper();
        // The empty default applies when the panel stored no filter; the string is then used as
        // the WHERE clause.
        String where = MapzoneConfig.getInstance().getString(TestProject.TABLE + QueryFilterConditionSelectFragment2.CHAXUNFILTERSTR, "");
        RecordSet records = DataManager.getInstance().getTable(TestProject.TABLE).Query("xbh", where);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            found.add(records.get(i).getValue("xbh"));
        }
        // Sorting makes the result independent of the order the database returns rows in.
        Collections.sort(found);
        // back from the results to the conditions
        panel.findViewById(R.id.query_fragment_cancel).performClick();
        // Idling after cancel leaves the panel on the conditions, ready for the next call.
        ShadowLooper.idleMainLooper();
        return found;
    }

    @Test
    public void aSpeciesOptionTogglesInTheRowRestoredAfterARestart() {
        ListView list = (ListView) panel.findViewById(R.id.tool_query_lv);
        // sz stays -1 if no row is titled 树种; the loop keeps the last match.
        int sz = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("树种".equals(list.getAdapter().getItem(i))) {
                sz = i;
            }
        }
        // the species row was left open on 01, and the app starts again
        MapzoneConfig.getInstance().putString(TestProject.TABLE + QueryFilterConditionSelectFragment2.CHAXUNDATE, "sz:01");
        // The row index is stored as the clicked point, together with the open value "sz:01"
        // stored above.
        MapzoneConfig.getInstance().putString(TestProject.TABLE + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT, "" + sz);
        // A new activity stands for the restart and reads both stored values.
        panel = Robolectric.buildActivity(QueryActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        list = (ListView) panel.findViewById(R.id.tool_query_lv);
        ViewGroup row = (ViewGroup) list.getAdapter().getView(sz, null, list).findViewById(R.id.query_condition);
        // Child 1 of the row's condition group is the grid of options that the restored open state
        // shows.
        GridView options = (GridView) row.getChildAt(1);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // The option labels begin with their code and a dash, so "02-" picks code 02.
            if (options.getAdapter().getItem(i).toString().startsWith("02-")) {
                options.performItemClick(null, i, 0);
            }
        }
        // Toggling 02 on adds it to the restored 01, which gives "sz:01,02".
        assertEquals("sz:01,02", MapzoneConfig.getInstance().getString(TestProject.TABLE + QueryFilterConditionSelectFragment2.CHAXUNDATE));
    }

    @Test
    public void eachKindOfConditionFindsItsRows() {
        // Codes 01 and 02 OR-ed find all three rows, while 01 alone finds 001 and 003.
        assertEquals("[001, 002, 003]", query("sz", "01,02").toString());
        assertEquals("[001, 003]", query("sz", "01").toString());
        // "-30" is an open range from 0 up to 30.
        assertEquals("[001, 003]", query("sg", "-30").toString());
        assertEquals("[002]", query("sg", "50-100", "sz", "02").toString());
        // Dates are separated by "--", and 2024-05-02 to 2024-05-03 finds 002 and 003.
        assertEquals("[002, 003]", query("dcrq", "2024-05-02--2024-05-03").toString());
        // Text "03" matches by part, and AND-ed with the wider date range it leaves only 003.
        assertEquals("[003]", query("xbh", "03", "dcrq", "2024-05-01--2024-05-03").toString());
    }
}
