package com.draderio.mapzone.checkrule.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.draderio.mapzone.checkrule.DataCheckHelper;
import com.draderio.mapzone.checkrule.UniCheckRule;

import cn.dradavo.mapzone.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: opens the attribute form of the first row a check rule flags, the way the check
 * result screen does, and finds views by their text.
 */
public class FormHost {

    public static DefaultShowCheckErrorActivity openFlaggedRow(List<UniCheckRule> rules) {
        UniCheckRule rule = DataCheckHelper.getUnpassCheckRules(rules).get(0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DataCheckHelper.getInstance().openCheckRuleErrorData(host,
                new ArrayList<>(DataCheckHelper.getUnpassCheckRules(rules)), rule, rule.getTableName(),
                rule.getErrorDataRows().get(0).getId());
        DefaultShowCheckErrorActivity form = Robolectric.buildActivity(DefaultShowCheckErrorActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().visible().get();
        idle();
        return form;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** The view showing exactly this text, or null. */
    public static View find(View view, String text) {
        return Host.find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }
}
