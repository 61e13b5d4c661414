package com.draderio.mapzone.checkrule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.checkrule.DataCheckHelper;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.TestProject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DataCheckHelper.getInstance().openCheckRuleErrorData(host,
                new ArrayList<>(DataCheckHelper.getUnpassCheckRules(rules)), rule, "xb", bad.getId());
        Intent intent = shadowOf(host).getNextStartedActivity();
        DefaultShowCheckErrorActivity form = Robolectric.buildActivity(DefaultShowCheckErrorActivity.class, intent)
                .setup().visible().get();
        idle();
        View root = form.getWindow().getDecorView();
        for (String shown : new String[]{"树高不超过50米", "树高", "80.0", "小班号", "树种", "02-杉木", "调查日期", "2024-05-02"}) {
            assertNotNull(shown, find(root, shown));
        }

        find(root, "2024-05-02").performClick();
        idle();
        DatePicker datePicker = form.findViewById(R.id.date_Picker_time_panel);
        datePicker.updateDate(2024, 6, 15);
        form.findViewById(R.id.btn_save_base_panel_fragment).performClick();
        idle();
        assertEquals("2024-07-15", readBack("dcrq"));
        assertNotNull(find(root, "2024-07-15"));

        find(root, "02-杉木").performClick();
        idle();
        View camphor = find(root, "03-樟树");
        assertNotNull(camphor);
        ((View) camphor.getParent()).performClick();
        idle();
        assertEquals("03", readBack("sz"));
    }

    private static String readBack(String field) {
        return DataManager.getInstance().getTableByName("xb").Query(field, "xbh='002'").get(0).getValue(field);
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
