/*
 * Check-rule listener that opens no error data itself, since both openCheckRuleErrorData overloads
 * return false whatever their arguments. It names CheckRuleShowErrorActivity as the default
 * activity class for showing check-rule errors, returning the class rather than an instance.
 */
package cn.dradavo.mapzone.listen;

import android.app.Activity;

import cn.dradavo.mapzone.activity.CheckRuleShowErrorActivity;

import com.draderio.mapzone.checkrule.ICheckRuleListen;
import com.draderio.mapzone.checkrule.UniCheckRule;

import java.util.List;

public class CheckRuleListen implements ICheckRuleListen {
    @Override
    public boolean openCheckRuleErrorData(UniCheckRule checkRule, String checkRuleError, String checkRuleFieldName) {

        return false;
    }

    @Override
    public boolean openCheckRuleErrorData(Activity context, UniCheckRule checkRule, String table, List<String> dataId) {

        return false;
    }

    @Override
    public Class<?> getDefaultErrorActivity() {
        return CheckRuleShowErrorActivity.class;
    }
}
