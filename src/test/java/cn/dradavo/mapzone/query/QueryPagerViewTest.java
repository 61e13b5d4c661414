package cn.dradavo.mapzone.query;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.TestProject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
}
