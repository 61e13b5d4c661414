/*
 * Tests one attribute in a values map against one condition: equality with a string, membership in
 * a comma-separated list, or a numeric interval in bracket notation. Init parses the condition
 * text and must succeed before validate, which dispatches on the stored rule type to one of three
 * checks. Each check throws when the field is absent or its value is null. A malformed interval
 * returns false and sets errorMessage instead of throwing.
 */
package com.draderio.mapzone.calculation;

import android.text.TextUtils;

import java.util.Map;

/*
单列属性值的测试类
值、区间、枚举
*/

public class Rule {

    /**
     * Null until Init succeeds; validate switches on it, so calling validate first throws a
     * NullPointerException.
     */
    private String ruleType;
    /**
     * These texts must match the case labels in validate.
     */
    private final String RuleTypeEquals = "RuleTypeEquals";
    private final String RuleTypeMinMax = "RuleTypeMinMax";
    private final String RuleTypeEnum = "RuleTypeEnum";
    private String paramForCheck = "";
    private String fieldName = "";
    private String errorMessage = "";

    /**
     * Expects "FIELD;type;param" with exactly three parts. The field is trimmed and upper-cased,
     * so keys in values must be upper-case. Type words are 等于, 范围 and 枚举. Any other word returns
     * false.
     */
    public boolean Init(String valueRule) {
        // A parameter containing ';' gives more than three parts and fails; "A;等于;" splits into
        // only two parts, as split drops the trailing empty field, so it fails too.
        String[] parts = valueRule.split(";");
        if (parts.length == 3) {
            String field = parts[0].trim().toUpperCase();
            // 等于-0,范围-1,枚举-2
            String strRuleType = parts[1].trim();

            if (!TextUtils.isEmpty(strRuleType)) {
                String ruleParam = parts[2].trim();
                // An unknown type word leaves -1, and the default branch returns false before any
                // field is assigned, so earlier settings stay.
                int iRuleType = -1;
                switch (strRuleType) {
                    case "等于":
                        iRuleType = 0;
                        break;
                    case "范围":
                        iRuleType = 1;
                        break;
                    case "枚举":
                        iRuleType = 2;
                        break;
                }
                switch (iRuleType) {
                    case 0:
                        this.ruleType = this.RuleTypeEquals;
                        break;
                    case 1:
                        this.ruleType = this.RuleTypeMinMax;
                        break;
                    case 2:
                        this.ruleType = this.RuleTypeEnum;
                        break;
                    default:
                        return false;
                }
                this.fieldName = field;
                this.paramForCheck = ruleParam;

                return true;
            }
        }
        return false;
    }

    public boolean validate(Map<String, Object> values) throws Exception {
        boolean isValid = true;
        if (values == null) {
            throw new Exception("参数对象为空!");
        }
        switch (this.ruleType) {
            case "RuleTypeEquals":
                isValid = validateEquals(values);
                break;
            case "RuleTypeMinMax":
                isValid = validateMinMax(values);
                break;
            case "RuleTypeEnum":
                isValid = validateEnum(values);
                break;
        }
        return isValid;
    }

    private boolean validateEquals(Map<String, Object> values)
            throws Exception {
        if (!values.containsKey(fieldName)) {
            throw new Exception("缺少参数【" + fieldName + "】！");
        }

        Object value = values.get(fieldName);
        if (value == null) {
            throw new Exception("参数【" + fieldName + "】值为空！");
        } else {
            // Comparison is on the text form: an Integer 1 matches "1", but a Double 1.0 gives
            // "1.0" and does not.
            return value.toString().equals(paramForCheck);
        }
    }

    private boolean validateEnum(Map<String, Object> values) throws Exception {
        if (!values.containsKey(fieldName)) {
            throw new Exception("缺少参数【" + fieldName + "】！");
        }
        Object value = values.get(fieldName);
        if (value == null) {
            throw new Exception("参数【" + fieldName + "】值为空！");
        } else {
            // Pieces are not trimmed, so with "1, 2" the value 2 fails because the piece is " 2".
            String[] paras = paramForCheck.split(",");
            if (paras != null && paras.length >= 1) {
                for (String para : paras) {
                    if (para.equals(value.toString())) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        }
    }

    private boolean validateMinMax(Map<String, Object> values)
            throws Exception {
        if (!values.containsKey(fieldName)) {
            throw new Exception("缺少参数【" + fieldName + "】！");
        }
        Object value = values.get(fieldName);
        if (value == null) {
            throw new Exception("参数【" + fieldName + "】值为空！");
        } else {
            double valueD;
            try {
                // A value that is not numeric fails the rule instead of throwing.
                valueD = Double.parseDouble(value.toString());
            } catch (Exception e) {
                return false;
            }

            boolean ifMinEuqals = false;
            boolean ifMaxMquals = false;
            // The shortest accepted form, such as "[0,1]", has five characters.
            if (this.paramForCheck.length() < 5) {
                this.errorMessage = "参数格式错误";
                return false;
            }

            if (this.paramForCheck.startsWith("[")) {
                ifMinEuqals = true;
            } else if (this.paramForCheck.startsWith("(")) {
                ifMinEuqals = false;
            } else {
                this.errorMessage = "参数格式错误";
                return false;
            }
            if (this.paramForCheck.endsWith("]")) {
                ifMaxMquals = true;
            } else if (this.paramForCheck.endsWith(")")) {
                ifMaxMquals = false;
            } else {
                this.errorMessage = "参数格式错误";
                return false;
            }

            double minValue;
            double maxValue;
            // Removing the brackets turns "[5,10)" into "5,10".
            String strParam = this.paramForCheck.substring(1,
                    this.paramForCheck.length() - 1);

            String[] paras = strParam.split(",");
            // Exactly two bounds are required; a lower bound above the upper, as in "[10,5]", lets
            // no value pass.
            if (paras != null && paras.length == 2) {
                try {
                    minValue = Double.parseDouble(paras[0].toString());
                    maxValue = Double.parseDouble(paras[1].toString());
                } catch (Exception e) {
                    return false;
                }

                // An exclusive lower bound rejects value <= min and an inclusive one rejects value
                // < min; for [5,10) the value 5 passes, for (5,10] it fails.
                if (!ifMinEuqals) {
                    if ((!(valueD <= minValue))) {

                    } else {
                        return false;
                    }
                } else {
                    if (!(valueD < minValue)) {

                    } else {
                        return false;
                    }
                }
                // The upper bound works the same way: for [5,10) the value 10 fails, for (5,10] it
                // passes.
                if (!ifMaxMquals) {
                    if ((!(valueD >= maxValue))) {

                    } else {
                        return false;
                    }
                } else {
                    if (!(valueD > maxValue)) {

                    } else {
                        return false;
                    }
                }

            } else {
                this.errorMessage = "参数格式错误";
                return false;
            }
        }
        return true;
    }
}
