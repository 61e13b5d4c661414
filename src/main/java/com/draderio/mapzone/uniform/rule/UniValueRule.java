/*
 * Parses one value-check configuration string into a rule bound to a field name, then validates
 * single entered values against it. create splits the string on $, picks a range, enumeration,
 * expression or regular-expression check by its English or Chinese type name, and returns null
 * when the string does not fit; validate then dispatches to the matching check. Range rules also
 * hand out their bounds through getMinMax.
 */
package com.draderio.mapzone.uniform.rule;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UniValueRule {

    /**
     * Minimum number of $-separated parts: field, type and parameter; a fourth part, the
     * description, is optional.
     */
    private static final int RULE_CFGSTR_PARTS = 3;

    // 配置格式：字段名$检查类型$参数$描述
    //   检查类型：Check_MinMax/值域、Check_Enum/枚举、Check_Expssion/表达式、Check_RegEx/正则
    private String field = "";
    private String describe = "";
    private ValueRuleType ruleType;
    private SQLiteDatabase db;
    private String paramForCheck = "";

    public enum ValueRuleType {
        RuleTypeMinMax,
        RuleTypeEnum,
        RuleTypeExpression,
        RuleTypeRegEx
    }


    public static UniValueRule create(String ruleConfigStr) {

        UniValueRule ruleObject = null;

        //RCFGR: Rule configure string replace
        String[] rcfgr = ruleConfigStr.split("[$]");
        // Splitting on the class [$] treats the dollar sign literally rather than as an end
        // anchor.
        if (rcfgr.length >= RULE_CFGSTR_PARTS) {
            // Field names are trimmed and upper-cased, so getField returns upper case.
            String field = rcfgr[0].trim().toUpperCase();
            String ruleType = rcfgr[1].trim();
            String describe = "";
            // The description is kept only when there are exactly four parts.
            if (rcfgr.length == 4) describe = rcfgr[3];
            if (ruleType.equals("Check_RegEx") || ruleType.equals("正则")) {
                //处理paramForCheck中的分割符$ 下面处理详情有说明
                int index = ruleConfigStr.indexOf('$', ruleConfigStr.indexOf('$') + 1);
                // A regex may contain $ itself, so the pattern is everything after the second $ in
                // the raw string; any trailing description text stays in the pattern, and no
                // description is stored.
                String regexPattern = ruleConfigStr.substring(index + 1).trim();
                ruleObject = initRegExCheck(field, regexPattern);
            } else if (rcfgr.length > RULE_CFGSTR_PARTS + 1) {
                //正则表达式的过程中或的出现的分隔符导致解析分割长度大于四
            } else {
                String paramForCheck = rcfgr[2].trim();
                if (ruleType.equals("Check_MinMax") || ruleType.equals("值域")) {
                    ruleObject = createMinMaxCheck(field, paramForCheck, describe);
                } else if (ruleType.equals("Check_Enum") || ruleType.equals("枚举")) {
                    ruleObject = createEnumCheck(field, paramForCheck, describe);
                } else if (ruleType.equals("Check_Expssion") || ruleType.equals("表达式")) {
                    ruleObject = createExpressionCheck(field, paramForCheck, describe);
                }
            }
        }
        // Null results from fewer than three parts, an unknown type name, or a non-regex string
        // with more than four parts.
        return ruleObject;
    }

    private static UniValueRule createMinMaxCheck(String field, String paramStr, String describe) {
        UniValueRule valueRuleObject = new UniValueRule();
        valueRuleObject.ruleType = ValueRuleType.RuleTypeMinMax;
        valueRuleObject.field = field;
        valueRuleObject.paramForCheck = paramStr;
        valueRuleObject.describe = describe;
        return valueRuleObject;
    }

    private static UniValueRule createEnumCheck(String field, String paramStr, String describe) {
        UniValueRule valueRuleObject = new UniValueRule();
        valueRuleObject.ruleType = ValueRuleType.RuleTypeEnum;
        valueRuleObject.field = field;
        valueRuleObject.paramForCheck = paramStr;
        valueRuleObject.describe = describe;
        return valueRuleObject;
    }

    private static UniValueRule createExpressionCheck(String field, String paramStr, String describe) {
        UniValueRule valueRuleObject = new UniValueRule();
        valueRuleObject.ruleType = ValueRuleType.RuleTypeExpression;
        valueRuleObject.field = field;
        valueRuleObject.describe = describe;
        valueRuleObject.paramForCheck = paramStr;
        return valueRuleObject;
    }

    private static UniValueRule initRegExCheck(String field, String paramStr) {
        UniValueRule valueRuleObject = new UniValueRule();
        valueRuleObject.ruleType = ValueRuleType.RuleTypeRegEx;
        valueRuleObject.field = field;
        valueRuleObject.paramForCheck = paramStr;
        return valueRuleObject;
    }

    public boolean validate(String value) {
        // A blank value, spaces only included, passes every rule type.
        if (TextUtils.isEmpty(value.trim())) return true;
        boolean valueBoolean = true;
        switch (ruleType) {
            case RuleTypeMinMax:
                valueBoolean = validateMinMax(value);
                break;
            case RuleTypeEnum:
                valueBoolean = validateEnum(value);
                break;
            case RuleTypeExpression:
                valueBoolean = validateExpression(value);
                break;
            case RuleTypeRegEx:
                valueBoolean = validateRegEx(value);
                break;
            default:
                break;
        }
        return valueBoolean;
    }

    private boolean validateRegEx(String value) {
        // matches() requires the whole value to fit the pattern, which is compiled again on each
        // call.
        Pattern pattern = Pattern.compile(paramForCheck);
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    private boolean validateExpression(String value) {
        // Each ? is replaced by the raw value, e.g. "? > 0" with 5 gives "5 > 0", which the
        // metadata provider evaluates.
        String expression = paramForCheck.replace("?", value);
        return DataManager.getInstance().getMetaDataProvider().isExpressionTrue(expression);
    }

    private boolean validateEnum(String value) {
        // Commas on both sides make this a whole-item test: with "A,B,C", "B" passes but "AB" does
        // not; nothing is trimmed, so spaces around items count.
        String valueInputTmp ="," + value + ",";
        String sEnum = "," + paramForCheck + ",";
        return sEnum.contains(valueInputTmp);
    }

    private boolean validateMinMax(String value) {
        // The parameter lists bound pairs, e.g. "[0,10],(20,30)" splits into four parts, giving
        // two ranges; the value passes if it lies in any range, and an odd trailing part is
        // ignored.
        String[] range = paramForCheck.split(",");
        int len = range.length/2;
        // A non-numeric value makes Double.valueOf throw NumberFormatException.
        Double iValue = Double.valueOf(value);

        int index = 0;
        for (int i=0;i<len;i++)
        {
            index=i*2;
            if (isGreaterMin(iValue,range[index].trim())&&isLessMax(iValue,range[index+1].trim())) return true;
        }
        return false;
    }

    private boolean isLessMax(Double iValue, String max) {
        // The last character is the bracket: "100)" means below 100, "100]" means up to and
        // including 100; any other ending fails.
        Double iValueEnd = Double.valueOf(max.substring(0, max.length() - 1));
        if((max.endsWith("]") && iValue <= iValueEnd) || (max.endsWith(")") && iValue < iValueEnd))
            return true;
        else
            return false;
    }

    public ValueRuleType getRuleType() {
        return ruleType;
    }

    public String[] getMinMax() {
        if (ruleType == ValueRuleType.RuleTypeMinMax) {
            if (TextUtils.isEmpty(paramForCheck)) return null;
            // Drops the outer brackets and splits, so "[0,100)" gives {"0","100"}; with several
            // ranges the inner brackets stay in the parts, e.g. "10]" and "(20".
            String strMinMax = paramForCheck.substring(1, paramForCheck.length() - 1);
            return strMinMax.split(",");
        }
        else return null;
    }

    private boolean isGreaterMin(Double iValue, String strMin) {
        // The first character is the bracket: "[0" means at least 0, "(0" means greater than 0.
        Double iValueBegin = Double.valueOf(strMin.substring(1));
        if((strMin.startsWith("[") && iValue >= iValueBegin) || (strMin.startsWith("(") && iValue > iValueBegin))
            return true;
        else
            return false;
    }

    public String getField() {
        return field;
    }


    public String getDescribe() {
        return describe;
    }

}
