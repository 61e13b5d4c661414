/*
 * Before each test, writes a fixed rule text beside a fresh test project and opens the project, so
 * its load reads the rules. The tests then check the rules that ValueRuleManager returns for table
 * XB. Each line reads table-field, a kind and its content, and after further # marks a save
 * handling and a message. A field with several lines yields a ValueRuleGroup, and a value must
 * pass every member. Most tests call validate directly with a DataRow and a candidate value; one
 * drives the form's save button to see a forbidding rule stop the write.
 */
package com.draderio.mapzone.mzform.valuerule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.draderio.R;
import com.draderio.mapzone.checkrule.DataCheckHelper;
import com.draderio.mapzone.checkrule.ui.FormHost;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.TestProject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The field value rules a project ships beside its database ("字段检查规则.*"), as the project
 * load reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class ValueRuleTest {

    /**
     * The sg range joins [0,50] and (100,200) with |, so 1 and 50 fall in the first part and 150
     * in the second. 100 and 200 sit on the open ends and fail. The EX line adds value >= 1, which
     * is why 0 and 0.5 fail even though they are inside [0,50]. The dcrq line has no table part.
     */
    static final String RULES = "// 小班字段检查规则\n"
            + "xb-sg#值域#[0,50]|(100,200)#不可保存#树高超出范围\n"
            + "xb-sg#EX#value >= 1#DNS\n"
            + "xb-sz#枚举#01, 02#OS\n"
            + "xb-xbh#RE#\\d{3}#强制保存\n"
            + "xb-xbh#唯一#sz,xbh\n"
            + "dcrq#MM#[0,1]\n";

    private final Context context = RuntimeEnvironment.getApplication();

    /** Writes the rule file beside a new project database and opens the project. */
    static void openWithRules(Context context) throws IOException {
        File zdb = TestProject.create(context);
        // The file is written into the database's own folder before the project opens, because
        // opening the project is what reads it.
        try (FileOutputStream out = new FileOutputStream(new File(zdb.getParentFile(), "字段检查规则.txt"))) {
            out.write(RULES.getBytes(StandardCharsets.UTF_8));
        }
        TestProject.open(context, zdb);
    }

    @Before
    public void open() throws IOException {
        openWithRules(context);
    }

    private static ValueRule rule(String field) {
        return ValueRuleManager.getInstance().getRule("XB", field);
    }

    private static DataRow row(String xbh) {
        // Finds the row by building the filter text with the quotes inline, then returns the first
        // match. An xbh with no row would make get(0) fail.
        RecordSet rows = DataManager.getInstance().getTableByName("xb").Query("*", "xbh='" + xbh + "'");
        return rows.get(0);
    }

    @Test
    public void rangesKeepTheirBoundsAndAllRulesOfAFieldMustPass() {
        ValueRule height = rule("sg");
        assertTrue(height instanceof ValueRuleGroup);
        DataRow row = row("001");
        assertTrue(height.validate(row, "0").isFailing());
        // 0.5 passes the range but fails value >= 1, so the message is the EX rule's default text,
        // not the range's own message.
        assertEquals("输入的值不满足条件：value >= 1", height.validate(row, "0.5").getErrorMessage());
        assertTrue(height.validate(row, "1").isSuccessful());
        assertTrue(height.validate(row, "50").isSuccessful());
        ValueRule.Result over = height.validate(row, "50.5");
        assertTrue(over.isFailing());
        assertEquals("树高超出范围", over.getErrorMessage());
        // getValueRule on the result names the member that failed: here the range rule, whose 不可保存
        // reads back as DO_NOT_SAVE.
        assertEquals(ValueRule.DO_NOT_SAVE, over.getValueRule().getHandleErrorType());
        assertTrue(height.validate(row, "100").isFailing());
        assertTrue(height.validate(row, "150").isSuccessful());
        assertTrue(height.validate(row, "200").isFailing());
    }

    @Test
    public void enumRegexAndUniqueRulesJudgeTheValueAgainstTheirContent() {
        ValueRule species = rule("sz");
        assertTrue(species.validate(row("001"), "02").isSuccessful());
        ValueRule.Result notListed = species.validate(row("001"), "03");
        assertTrue(notListed.isFailing());
        assertEquals("输入的值只能是：01, 02", notListed.getErrorMessage());
        // The enum line's OS handling reads back as ORDINARY_SAVE.
        assertEquals(ValueRule.ORDINARY_SAVE, species.getHandleErrorType());

        ValueRule number = rule("xbh");
        assertTrue(number instanceof ValueRuleGroup);
        assertTrue(number.validate(row("001"), "12a").isFailing());
        // The RE content is \d{3} once the Java escape is removed, so "12a" fails, and its 强制保存
        // handling reads back as MANDATORY_SAVING.
        assertEquals(ValueRule.MANDATORY_SAVING, number.validate(row("001"), "12a").getValueRule().getHandleErrorType());
        assertTrue(number.validate(row("001"), "001").isSuccessful());
        // The 唯一 rule judges the value together with sz against the stored rows: 002 passes for
        // row 001, while 003 is reported as taken.
        assertTrue(number.validate(row("001"), "002").isSuccessful());
        ValueRule.Result taken = number.validate(row("001"), "003");
        assertTrue(taken.isFailing());
        assertEquals("在相同的树种下，小班号不允许相同", taken.getErrorMessage());
    }

    @Test
    public void aLoneMinusSignIsNoHeightInRange() {
        // For a bare minus sign it is the range rule's message that comes back, not the EX rule's.
        assertEquals("树高超出范围", rule("sg").validate(row("001"), "-").getErrorMessage());
    }

    @Test
    public void twoListedSpeciesJoinedByACommaAreNotListed() {
        assertTrue(rule("sz").validate(row("001"), "01,02").isFailing());
    }

    @Test
    public void aTakenNumberUnderAnEmptySpeciesIsNotUnique() {
        // The update goes straight to SQL so both rows have an empty species before the rule reads
        // them.
        DataManager.getInstance().getTableByName("xb").getDataProvider()
                .execSql("UPDATE xb SET sz=NULL WHERE xbh IN ('001','002')");
        assertTrue(rule("xbh").validate(row("001"), "002").isFailing());
    }

    @Test
    public void theFormRefusesToSaveAValueTheRuleForbids() {
        Activity form = FormHost.openFlaggedRow(DataCheckHelper.getInstance().checkSingleTable("xb", "1=1"));
        // The form cell showing 80.0 is the sg value of row 002, and tapping it opens the numeric
        // keypad.
        FormHost.find(form.getWindow().getDecorView(), "80.0").performClick();
        FormHost.idle();
        form.findViewById(R.id.num9).performClick();
        form.findViewById(R.id.num9).performClick();
        // The keypad input 99 lies in neither range part, so saving must raise the dialog and
        // leave 80 stored.
        form.findViewById(R.id.btn_save_base_panel_fragment).performClick();
        FormHost.idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertNotNull(FormHost.find(dialog.getWindow().getDecorView(), "树高超出范围\n 当前字段值不允许保存!"));
        // The .0 suffix is stripped so the stored height compares as 80 whether or not it is
        // written as a decimal.
        assertEquals("80", row("002").getValue("sg").replace(".0", ""));

        dialog.dismiss();
        FormHost.find(form.getWindow().getDecorView(), "80.0").performClick();
        FormHost.idle();
        form.findViewById(R.id.num3).performClick();
        form.findViewById(R.id.num0).performClick();
        form.findViewById(R.id.btn_save_base_panel_fragment).performClick();
        FormHost.idle();
        // 30 lies in [0,50] and meets value >= 1, so this save goes through.
        assertEquals("30", row("002").getValue("sg").replace(".0", ""));
    }

    @Test
    public void aRuleWithoutItsTableIsNotRegistered() {
        assertNull(ValueRuleManager.getInstance().getRule("xb", "dcrq"));
        // parseRuleStr returns null both for a line with no content part and for a kind it does
        // not know.
        assertNull(ValueRuleUtil.parseRuleStr("xb-sg#值域"));
        assertNull(ValueRuleUtil.parseRuleStr("xb-sg#无此类#1"));
    }
}
