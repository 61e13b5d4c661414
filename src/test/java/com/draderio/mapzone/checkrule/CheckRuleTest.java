/*
 * Tests logic-relation check rules on the project table xb. Each test adds one rule row beside the
 * built-in height rule (id 1, sg <= 50), opens the project, runs checkSingleTable, and reads each
 * rule's flagged rows by xbh. The tests cover a condition limiting which rows are checked,
 * ignoring a row by its mzguid, a rule naming a field the table lacks, and display-field lists
 * with spaces.
 */
package com.draderio.mapzone.checkrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.TestProject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckRuleTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Adds a logic-relation rule on table xb and opens the project. */
    private void openWithRule(int id, String name, String condition, String result, String fields, String... sql) {
        // create rebuilds the project file, so every test starts from the same three xb rows
        // before its own additions.
        File zdb = TestProject.create(context);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The parameter JSON is built by concatenation with the pieces inserted unescaped, so
        // condition, result and fields must not contain double quotes.
        String parameter = "{\"MetadataDataSource\":\"xb\",\"LogicCondition\":\"" + condition + "\",\"LogicResult\":\""
                + result + "\",\"MetadataFields\":\"" + fields + "\",\"Type\":\"\",\"RealDataSource\":\"\"}";
        db.execSQL("INSERT INTO FS_DATACHECK_ITEM VALUES (?, ?, 'LogicRelationCheckItem', ?)", new Object[]{id, name, parameter});
        for (String statement : sql) {
            // The extra statements run on the raw file before the project opens, so the data core
            // sees them when it loads.
            db.execSQL(statement);
        }
        db.close();
        TestProject.open(context, zdb);
    }

    private static UniCheckRule rule(List<UniCheckRule> rules, String name) {
        for (UniCheckRule rule : rules) {
            if (rule.getName().equals(name)) {
                return rule;
            }
        }
        // checkSingleTable returns only the rules that ran, so a name not found there fails the
        // test.
        throw new AssertionError(name + " did not run");
    }

    private static List<String> flagged(UniCheckRule rule) {
        List<String> ids = new ArrayList<>();
        for (DataRow row : rule.getErrorDataRows()) {
            // Collects xbh rather than the row id, so the assertions read as sub-compartment
            // numbers.
            ids.add(row.getValue("xbh"));
        }
        return ids;
    }

    @Test
    public void resultIsCheckedOnlyWhereTheConditionHolds() {
        openWithRule(2, "马尾松树高不超过20米", "sz='01'", "sg <= 20", "sz,sg");
        List<UniCheckRule> rules = DataCheckHelper.getInstance().checkSingleTable("xb", "1=1");
        assertEquals(2, rules.size());
        // Condition sz='01' selects 001 (12.5) and 003 (25), and only 003 breaks sg <= 20. Row 002
        // (sz 02, height 80) is skipped by this rule but breaks the built-in sg <= 50.
        assertEquals(java.util.Collections.singletonList("003"), flagged(rule(rules, "马尾松树高不超过20米")));
        assertEquals(java.util.Collections.singletonList("002"), flagged(rule(rules, "树高不超过50米")));

        // The filter limits the check to row 001, which passes both rules, so the whole result
        // counts as a pass.
        List<UniCheckRule> one = DataCheckHelper.getInstance().checkSingleTable("xb", "xbh='001'");
        assertTrue(DataCheckHelper.isResultPass(one));
    }

    @Test
    public void anIgnoredRowIsLeftOutWhileOtherRowsAreStillChecked() {
        // The added rule's result 1=1 always holds. It serves only to insert row 004 with height
        // 60, which gives the height rule two failures: 002 and 004.
        openWithRule(2, "unused", "", "1=1", "", "INSERT INTO xb (mzguid, xbh, sz, sg, dcrq) VALUES ('g4', '004', '03', 60, '2024-05-04')");
        UniCheckRule height = rule(DataCheckHelper.getInstance().checkSingleTable("xb", "1=1"), "树高不超过50米");
        assertEquals(2, height.getErrorDataSize());

        // Ignoring mzguid g2 under rule 1 drops 002 from the next run while 004 is still flagged.
        // Removing the ignore brings the count back to two.
        DataCheckHelper.getInstance().checkRuleAddIgnoreData(1, "g2");
        height = rule(DataCheckHelper.getInstance().checkSingleTable("xb", "1=1"), "树高不超过50米");
        assertEquals(java.util.Collections.singletonList("004"), flagged(height));

        DataCheckHelper.getInstance().checkRuleRemoveIgnoreData(1, "g2");
        height = rule(DataCheckHelper.getInstance().checkSingleTable("xb", "1=1"), "树高不超过50米");
        assertEquals(2, height.getErrorDataSize());

        // The test expects that switching rule 1 off makes isIgnoreAllData report true.
        DataCheckHelper.getInstance().setCheckRuleIsExecte(1, false);
        assertTrue(DataCheckHelper.getInstance().isIgnoreAllData(1));
    }

    @Test
    public void aRuleShowingAFieldTheTableLacksIsNotLoaded() {
        // nosuch is not a column of xb, so only the built-in rule is expected in the map for xb.
        openWithRule(2, "缺字段", "", "sg < 100", "sg,nosuch");
        List<UniCheckRule> rules = DataCheckHelper.getInstance().getDataCheckRuleMap().get("xb");
        assertEquals(1, rules.size());
        assertFalse("缺字段".equals(rules.get(0).getName()));
    }

    @Test
    public void displayFieldsWrittenWithSpacesAfterTheCommasAreFound() {
        // Repeats the first test's case with the display fields written as "sz, sg", and expects
        // the same flagged row.
        openWithRule(2, "马尾松树高不超过20米", "sz='01'", "sg <= 20", "sz, sg");
        List<UniCheckRule> rules = DataCheckHelper.getInstance().checkSingleTable("xb", "1=1");
        assertEquals(java.util.Collections.singletonList("003"), flagged(rule(rules, "马尾松树高不超过20米")));
    }
}
