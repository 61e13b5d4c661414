/*
 * Checks that a field value is exactly one of a fixed, comma-separated list of allowed values.
 */
package com.draderio.mapzone.mzform.valuerule;

import com.draderio.mapzone.data.core.DataRow;

/**
 *  枚举，用于验证输入的值是否是在固定的数值之内
 */
public class RuleEnum extends ValueRule {
    private String checkStr;
    public RuleEnum(String tableName, String fieldName, String ruleContent, String errorMessage, int handleErrorType) {
        super(tableName, fieldName, ruleContent, errorMessage, handleErrorType);
        checkStr = handleRuleContent(ruleContent);
    }

    /**
     * Turns "a, b,c" into ",a,b,c," so that each allowed value is wrapped in commas and a plain
     * substring search matches whole entries only.
     */
    private String handleRuleContent(String ruleContent){
        String[] arr = ruleContent.split(",");
        StringBuilder builder = new StringBuilder();
        for (String str : arr){
            builder.append(",").append(str.trim());
        }
        builder.append(",");
        return builder.toString();
    }

    @Override
    public Result validate(DataRow dataRow, String value) {
        // A value containing a comma is rejected first, since "a,b" could otherwise match inside
        // ",a,b,c,". A null value becomes ",null," through concatenation, and an empty value
        // passes only if the list has an empty entry such as "a,,b".
        boolean isPass = (value == null || value.indexOf(',') < 0) && checkStr.contains("," + value + ",");
        return new Result(this, isPass);
    }

    @Override
    protected String getDefaultErrorInfo() {
        return "输入的值只能是：" + ruleContent;
    }

    @Override
    protected String getTypeName() {
        return "枚举";
    }
}
