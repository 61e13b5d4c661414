/*
 * Checks the SQL that GroupingInfo builds by running it on an in-memory SQLite table of six rows
 * and comparing the rows it returns, each flattened to pipe-joined text. The constructor takes the
 * table, the grouping fields, the summed fields, a filter and a flag that adds a 合计 subtotal row
 * after each value of the first grouping field.
 */
package cn.dradavo.mapzone.groupingstatistics;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupingInfoTest {

    private SQLiteDatabase db;

    @Before
    public void setUp() {
        // A null path gives an in-memory database, so each test starts from the same six rows and
        // tearDown discards them.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE XIAOBAN (DL TEXT, YSSZ TEXT, MJ REAL, XJ INTEGER)");
        Object[][] rows = {
                {"01", "100", 1.5, 10}, {"01", "100", 2.0, 20}, {"01", "200", 4.0, 5},
                {"02", "100", 3.0, 1}, {"02", null, 0.5, 2}, {"03", "300", 7.0, 100}};
        for (Object[] r : rows) {
            db.execSQL("INSERT INTO XIAOBAN VALUES (?,?,?,?)", r);
        }
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Joins each row's columns with |; a NULL column comes back from getString as null, which
     * StringBuilder writes as the text null, as in the expected 02|null row.
     */
    private List<String> run(GroupingInfo info) {
        List<String> out = new ArrayList<>();
        try (Cursor c = db.rawQuery(info.getSql(), null)) {
            while (c.moveToNext()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    sb.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                out.add(sb.toString());
            }
        }
        return out;
    }

    @Test
    public void sumsEachGroupAndAddsSubtotalRowsPerFirstField() {
        // Worked sums: DL 01 with YSSZ 100 adds MJ 1.5+2.0=3.5 and XJ 10+20=30, and with 200 adds
        // 4 and 5, so the 01 subtotal is 7.5 and 35. Within 02 the NULL YSSZ group is expected
        // before 100.
        GroupingInfo info = new GroupingInfo("XIAOBAN", new ArrayList<>(Arrays.asList("DL", "YSSZ")),
                new ArrayList<>(Arrays.asList("MJ", "XJ")), "", true);
        List<String> rows = run(info);
        assertEquals(Arrays.asList(
                "01|100|3.5|30", "01|200|4|5", "01|合计|7.5|35",
                "02|null|0.5|2", "02|100|3|1", "02|合计|3.5|3",
                "03|300|7|100", "03|合计|7|100"), rows);
    }

    @Test
    public void filterLimitsRowsAndSubtotals() {
        // The filter limits the rows before they are summed, so the subtotals hold only the YSSZ
        // 100 rows, and DL 03 drops out.
        GroupingInfo info = new GroupingInfo("XIAOBAN", new ArrayList<>(Arrays.asList("DL", "YSSZ")),
                new ArrayList<>(Arrays.asList("MJ")), "YSSZ = '100'", true);
        assertEquals(Arrays.asList("01|100|3.5", "01|合计|3.5", "02|100|3", "02|合计|3"), run(info));
    }

    @Test
    public void withoutSumRowsOnlyGroupsAreListed() {
        GroupingInfo info = new GroupingInfo("XIAOBAN", new ArrayList<>(Arrays.asList("DL")),
                new ArrayList<>(Arrays.asList("MJ")), null, false);
        assertEquals(Arrays.asList("01|7.5", "02|3.5", "03|7"), run(info));
    }
}
