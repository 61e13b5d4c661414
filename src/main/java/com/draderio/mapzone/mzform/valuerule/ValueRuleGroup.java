/*
 * Combines several rules on one field into a single rule. It runs them in insertion order and
 * stops at the first failure, returning that rule's Result so its error message is used. An empty
 * group passes with a success result that has no rule.
 */
package com.draderio.mapzone.mzform.valuerule;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;

public class ValueRuleGroup  extends ValueRule {
    private ArrayList<ValueRule> ruleGroup = new ArrayList<>();

    public ValueRuleGroup(String tableName, String fieldName) {
        super(tableName, fieldName, "", "", ValueRule.DO_NOT_SAVE);
    }

    @Override
    public Result validate(DataRow dataRow, String value) {
        // If every rule passes, the last rule's result is returned.
        Result result = new Result(Result.RESULT_CODE_SUCCESSFUL);
        for (ValueRule rule : ruleGroup) {
            result = rule.validate(dataRow, value);
            if (result.isFailing()) {
                break;
            }
        }
        return result;
    }

    @Override
    protected String getDefaultErrorInfo() {
        return "";
    }

    @Override
    protected String getTypeName() {
        return "";
    }

    /**
     * 添加一个规则
     *
     * @param rule {@link ValueRule}
     */
    public void addRule(ValueRule rule) {
        ruleGroup.add(rule);
    }
}
