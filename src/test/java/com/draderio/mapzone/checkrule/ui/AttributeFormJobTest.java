package com.draderio.mapzone.checkrule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.DatePicker;

import com.draderio.R;
import com.draderio.mapzone.checkrule.DataCheckHelper;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.TestProject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 9: a check rule flags a sub-compartment whose tree height is out of range; its attribute
 * form opens with the fields, the date picker and the dictionary picker edit it, and the edits
 * are in the database.
 */
@RunWith(RobolectricTestRunner.class)
public class AttributeFormJobTest {

    @Test
    public void checkRuleFlagsARowWhoseFormEditsAreSaved() {
        TestProject.open(RuntimeEnvironment.getApplication());

        List<UniCheckRule> rules = DataCheckHelper.getInstance().checkSingleTable("xb", "1=1");
        UniCheckRule rule = rules.get(0);
        assertTrue(rule.isCheckError());
        assertEquals(1, rule.getErrorDataRows().size());
        DataRow bad = rule.getErrorDataRows().get(0);
        assertEquals("002", bad.getValue("xbh"));

        DefaultShowCheckErrorActivity form = FormHost.openFlaggedRow(rules);
        View root = form.getWindow().getDecorView();
        for (String shown : new String[]{"树高不超过50米", "树高", "80.0", "小班号", "树种", "02-杉木", "调查日期", "2024-05-02"}) {
            assertNotNull(shown, FormHost.find(root, shown));
        }

        FormHost.find(root, "2024-05-02").performClick();
        FormHost.idle();
        DatePicker datePicker = form.findViewById(R.id.date_Picker_time_panel);
        datePicker.updateDate(2024, 6, 15);
        form.findViewById(R.id.btn_save_base_panel_fragment).performClick();
        FormHost.idle();
        assertEquals("2024-07-15", readBack("dcrq"));
        assertNotNull(FormHost.find(root, "2024-07-15"));

        FormHost.find(root, "02-杉木").performClick();
        FormHost.idle();
        View camphor = FormHost.find(root, "03-樟树");
        assertNotNull(camphor);
        ((View) camphor.getParent()).performClick();
        FormHost.idle();
        assertEquals("03", readBack("sz"));
    }

    private static String readBack(String field) {
        return DataManager.getInstance().getTableByName("xb").Query(field, "xbh='002'").get(0).getValue(field);
    }
}
