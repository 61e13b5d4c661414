/*
 * Checks that the whole input matches a regular expression, compiled once from the trimmed rule
 * content when the rule is built.
 */
package com.draderio.mapzone.mzform.valuerule;

import com.draderio.mapzone.data.core.DataRow;

import java.util.regex.Pattern;

/**
 * 正则表达式规则验证类
 */
public class RuleRegEx extends  ValueRule {
    private Pattern pattern;
    public RuleRegEx(String tableName, String fieldName, String ruleContent, String errorMessage, int handleErrorType) {
        super(tableName, fieldName, ruleContent, errorMessage, handleErrorType);
        // Compiling in the constructor means an invalid pattern throws at rule creation, not on
        // each validate call.
        pattern = Pattern.compile(ruleContent.trim());
    }

    @Override
    public Result validate(DataRow dataRow, String value) {
        // matches() requires the entire value to fit the pattern, not just a substring. A null
        // value makes matcher throw.
        boolean isPass = pattern.matcher(value).matches();
        return new Result(this, isPass);
    }

    @Override
    protected String getDefaultErrorInfo() {
        return "输入的值不符合规则：" + ruleContent;
    }

    @Override
    protected String getTypeName() {
        return "正则";
    }
}
