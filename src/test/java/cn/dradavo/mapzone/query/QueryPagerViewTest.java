package cn.dradavo.mapzone.query;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.TestProject;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The advanced query's condition rows, restored from their saved text, give the WHERE clause that
 * finds the matching rows: rows on different fields are AND-ed, rows on one field OR-ed.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryPagerViewTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        TestProject.open(activity.getApplicationContext());
    }

    private String whereOf(String... conditions) {
        QueryPagerView pager = new QueryPagerView(activity, null);
        activity.setContentView(pager);
        pager.setConditions(conditions);
        pager.setTableName(TestProject.TABLE);
        ShadowLooper.idleMainLooper();
        return pager.getWhereFilter();
    }

    private List<String> rows(String where) {
        RecordSet records = DataManager.getInstance().getTable(TestProject.TABLE).getDataProvider()
                .query(TestProject.TABLE, "*", where, "", "");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            ids.add(records.get(i).getValue("xbh"));
        }
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void dictionaryValueAndNumberRangeAreAnded() {
        String where = whereOf("树种 = '01'", "10 <= 树高 <= 30");
        assertEquals("sz = '01' and  sg between 10 and 30", where);
        List<String> expected = new ArrayList<>();
        expected.add("001");
        expected.add("003");
        assertEquals(expected, rows(where));
    }

    @Test
    public void twoValuesOfOneFieldAreOred() {
        String where = whereOf("树种 = '01'", "树种 = '02'");
        assertEquals(" ( sz = '01' or sz = '02')", where);
        assertEquals(3, rows(where).size());
    }

    @Test
    public void aBlankRowAfterTwoConditionsIsReportedIncomplete() {
        QueryPagerView pager = new QueryPagerView(activity, null);
        activity.setContentView(pager);
        pager.setConditions(new String[]{"树种 = '01'", "10 <= 树高 <= 30"});
        pager.setTableName(TestProject.TABLE);
        // a row added and left blank, then one more
        ((QueryItemView) pager.getChildAt(1)).rlAction.performClick();
        ((QueryItemView) pager.getChildAt(2)).rlAction.performClick();
        assertEquals(QueryPagerView.ERROR_FILL, pager.getWhereFilter());
    }

    @Test
    public void aDeletedRowsValueNoLongerNarrowsTheOtherRows() {
        // the species, its code table named by id, heads a relation group over the sub-compartment number
        File zdb = TestProject.create(activity);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE FL_SYS_TABLEMETADATA SET s_relationgroup = 'g', i_relationindex = 1, s_codetablepk = 'T_SZ' WHERE s_fieldname = 'sz'");
        db.execSQL("UPDATE FL_SYS_TABLEMETADATA SET s_relationgroup = 'g', i_relationindex = 2 WHERE s_fieldname = 'xbh'");
        db.close();
        TestProject.open(activity, zdb);
        QueryPagerView pager = new QueryPagerView(activity, null);
        activity.setContentView(pager);
        pager.setTableName(TestProject.TABLE);
        String fresh = numbers((QueryItemView) pager.getChildAt(0));
        // 02 picked in the first row, a second row added, the first deleted: the numbers are as before the pick
        QueryItemView first = (QueryItemView) pager.getChildAt(0);
        pick(first.spField, "sz");
        pick(first.spValue, "02");
        first.rlAction.performClick();
        first.rlAction.performClick();
        assertEquals(fresh, numbers((QueryItemView) pager.getChildAt(0)));
    }

    /** The sub-compartment numbers that a row offers once that field is picked in it. */
    private static String numbers(QueryItemView row) {
        pick(row.spField, "xbh");
        List<String> values = new ArrayList<>();
        for (int i = 0; i < row.spValue.getAdapter().getCount(); i++) {
            values.add(row.spValue.getAdapter().getItem(i).toString());
        }
        return values.toString();
    }

    /** Picks the entry of a row's spinner whose field name or code is given. */
    private static void pick(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            Object item = spinner.getAdapter().getItem(i);
            if (name.equals(item instanceof StructField ? ((StructField) item).sFieldName : ((DictionaryItem) item).code)) {
                spinner.setSelection(i);
            }
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
