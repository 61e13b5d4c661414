/*
 * Drives the check-result screens on the test project. In the first test the height rule flags row
 * 002, FormHost opens its attribute form, and the date and dictionary fields are edited through
 * clicks, then read back from xb. Further tests cover the species-mix panel's number input, forms
 * opened for an unregistered table or without a key, the error list with spaced field names, and
 * the capped text-input history file.
 */
package com.draderio.mapzone.checkrule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.DatePicker;

import com.draderio.R;
import com.draderio.mapzone.checkrule.DataCheckHelper;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.TestProject;
import com.draderio.mapzone.uniform.panel.utils.Uni_TextRecordManage;

import cn.dradavo.mapzone.activity.CheckRuleShowErrorActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A check rule flags a sub-compartment whose tree height is out of range; its attribute
 * form opens with the fields, the date picker and the dictionary picker edit it, and the edits
 * are in the database.
 */
@RunWith(RobolectricTestRunner.class)
public class AttributeFormJobTest {

    @Test
    public void checkRuleFlagsARowWhoseFormEditsAreSaved() {
        // Only the built-in rule exists in a fresh project, so rules.get(0) is the height rule sg
        // <= 50.
        TestProject.open(RuntimeEnvironment.getApplication());

        List<UniCheckRule> rules = DataCheckHelper.getInstance().checkSingleTable("xb", "1=1");
        UniCheckRule rule = rules.get(0);
        assertTrue(rule.isCheckError());
        assertEquals(1, rule.getErrorDataRows().size());
        DataRow bad = rule.getErrorDataRows().get(0);
        // Only row 002, with height 80, exceeds 50; rows 001 and 003 pass.
        assertEquals("002", bad.getValue("xbh"));

        DefaultShowCheckErrorActivity form = FormHost.openFlaggedRow(rules);
        View root = form.getWindow().getDecorView();
        // The form shows the rule name and the field aliases. The height appears as a double, and
        // the species as code and name joined by a hyphen from d_sz.
        for (String shown : new String[]{"树高不超过50米", "树高", "80.0", "小班号", "树种", "02-杉木", "调查日期", "2024-05-02"}) {
            assertNotNull(shown, FormHost.find(root, shown));
        }

        // Clicking the date text opens the date panel. The looper must be idled before the picker
        // view can be found.
        FormHost.find(root, "2024-05-02").performClick();
        FormHost.idle();
        DatePicker datePicker = form.findViewById(R.id.date_Picker_time_panel);
        // DatePicker months are zero-based, so index 6 is the seventh month, which the saved text
        // writes as 07.
        datePicker.updateDate(2024, 6, 15);
        form.findViewById(R.id.btn_save_base_panel_fragment).performClick();
        FormHost.idle();
        // Saving must change both the stored value and the text shown in the form.
        assertEquals("2024-07-15", readBack("dcrq"));
        assertNotNull(FormHost.find(root, "2024-07-15"));

        // Clicking the species opens the dictionary list. There the clickable view is the parent
        // of the text view, so the click is sent to that parent.
        FormHost.find(root, "02-杉木").performClick();
        FormHost.idle();
        View camphor = FormHost.find(root, "03-樟树");
        assertNotNull(camphor);
        ((View) camphor.getParent()).performClick();
        FormHost.idle();
        // The field stores only the code, not the code-and-name text that the form shows.
        assertEquals("03", readBack("sz"));
    }

    @Test
    public void theSpeciesMixPanelTakesAShareAfterAllAndThenOneRowAreCleared() {
        // Adds a column szzc holding '10_02' and registers it as a STRING field with dictionary
        // d_sz. The form is expected to show it as the species mix text 10杉木.
        File zdb = TestProject.create(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("ALTER TABLE xb ADD COLUMN szzc TEXT");
        db.execSQL("UPDATE xb SET szzc='10_02'");
        db.execSQL("INSERT INTO FL_SYS_TABLEMETADATA VALUES (7, 'T_XB', 'szzc', '树种组成', 'STRING', 'd_sz', '', 20, 0, '', 0, '', '')");
        db.close();
        TestProject.open(RuntimeEnvironment.getApplication(), zdb);
        DefaultShowCheckErrorActivity form = FormHost.openFlaggedRow(DataCheckHelper.getInstance().checkSingleTable("xb", "1=1"));

        // Opens the mix panel, whose rows live in treecateg_lv.
        FormHost.find(form.getWindow().getDecorView(), "10杉木").performClick();
        FormHost.idle();
        View rows = form.findViewById(R.id.treecateg_lv);
        // Selects the share cell 10 and clears the panel. It then clears the input and presses 5,
        // after which the row list must show 5.
        FormHost.find(rows, "10").performClick();
        form.findViewById(R.id.btn_clear_base_panel_fragment).performClick();
        FormHost.idle();
        form.findViewById(R.id.clear_input).performClick();
        form.findViewById(R.id.num5).performClick();
        FormHost.idle();
        assertNotNull(FormHost.find(rows, "5"));
    }

    @Test
    public void aFlaggedRowOfATableNotLoadedOrWithoutItsKeyOpensWithNoForm() {
        TestProject.open(RuntimeEnvironment.getApplication());
        UniCheckRule rule = DataCheckHelper.getInstance().checkSingleTable("xb", "1=1").get(0);

        // xb_old is never registered in the project, yet the form is still expected to show the
        // rule name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DefaultShowCheckErrorActivity.class)
                .putExtra("tableName", "xb_old").putExtra("PRIMARY_KEY", "1").putExtra("checkRule", rule);
        DefaultShowCheckErrorActivity form = Robolectric.buildActivity(DefaultShowCheckErrorActivity.class, intent).setup().get();
        assertNotNull(FormHost.find(form.getWindow().getDecorView(), "树高不超过50米"));

        // the app's own screen for a flagged row, opened without the row's key, shows no form
        intent = new Intent(RuntimeEnvironment.getApplication(), CheckRuleShowErrorActivity.class)
                .putExtra("tableName", "xb").putExtra("checkRule", rule);
        // The activity's form field is read directly and must stay null when PRIMARY_KEY is not
        // given.
        assertNull(Robolectric.buildActivity(CheckRuleShowErrorActivity.class, intent).setup().get().form);
    }

    @Test
    public void theErrorListShowsEachFieldOfARuleWrittenWithSpacesAfterTheCommas() {
        File zdb = TestProject.create(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // SQLite replace rewrites the built-in rule's MetadataFields from "sg" to "xbh, sg" by
        // matching the quoted value inside the JSON.
        db.execSQL("UPDATE FS_DATACHECK_ITEM SET B_DATACHECKPARAMETER=replace(B_DATACHECKPARAMETER, '\"sg\"', '\"xbh, sg\"')");
        db.close();
        TestProject.open(RuntimeEnvironment.getApplication(), zdb);
        UniCheckRule rule = DataCheckHelper.getInstance().checkSingleTable("xb", "1=1").get(0);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckRuleErrorListActivity.class)
                .putExtra("checkRule", rule).putExtra("tableName", "xb").putExtra("filter", "1=1");
        // visible() attaches the window so the list can lay out its rows.
        CheckRuleErrorListActivity list = Robolectric.buildActivity(CheckRuleErrorListActivity.class, intent).setup().visible().get();
        // The list fills after setup, so the loop idles up to 50 times, 200 ms each, until row 002
        // appears.
        for (int i = 0; i < 50 && FormHost.find(list.getWindow().getDecorView(), "002") == null; i++) {
            FormHost.idle();
        }
        assertNotNull(FormHost.find(list.getWindow().getDecorView(), "002"));
        assertNotNull(FormHost.find(list.getWindow().getDecorView(), "80.0"));
    }

    @Test
    public void theTextHistoryShowsItsNewestEntriesAndKeepsNoMoreThanItsMaximum() throws IOException {
        // History is kept per project directory, and the cache directory stands in as one here.
        Uni_TextRecordManage history = Uni_TextRecordManage.getInstance();
        history.setCurrentProjectDir(RuntimeEnvironment.getApplication().getCacheDir().getPath());
        history.getRecords();
        for (int i = 1; i <= 31; i++) {
            history.saveRecord("r" + i);
        }
        // After 31 saves, the newest record sits at index 1 of the display list. The file holds
        // one line plus 30 records, so one of the 31 saves is not kept.
        assertEquals("r31", history.getDispRecords().get(1));
        assertEquals(1 + 30, Files.readAllLines(new File(history.getCurrentProjectDir(), "input_history.cfg").toPath()).size());
    }

    private static String readBack(String field) {
        // xbh 002 is unique in the test data, so get(0) is that row.
        return DataManager.getInstance().getTableByName("xb").Query(field, "xbh='002'").get(0).getValue(field);
    }
}
