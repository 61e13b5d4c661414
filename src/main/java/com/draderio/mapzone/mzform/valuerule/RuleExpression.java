/*
 * Checks a value by substituting it into a configured expression and asking the metadata provider
 * whether the resulting expression is true.
 */
package com.draderio.mapzone.mzform.valuerule;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;

/**
 * 规则表达式的实现
 */
public class RuleExpression extends ValueRule {
    public RuleExpression(String tableName, String fieldName, String ruleContent, String errorMessage, int handleErrorType) {
        super(tableName, fieldName, ruleContent, errorMessage, handleErrorType);
    }

    @Override
    public Result validate(DataRow dataRow, String value) {
        // Every occurrence of the text "value" is replaced, including inside longer words, and the
        // input is inserted raw and unquoted. A null value makes replace throw.
        String expression = this.ruleContent.replace("value",value);
        boolean isPass = DataManager.getInstance().getMetaDataProvider().isExpressionTrue(expression);
        return new Result(this, isPass);
    }

    @Override
    protected String getDefaultErrorInfo() {
        return "输入的值不满足条件：" + ruleContent;
    }

    @Override
    protected String getTypeName() {
        return "表达式";
    }
}
