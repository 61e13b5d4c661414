/*
 * Base of every field value rule. It stores the table, field, rule content, an optional custom
 * error message and an error-handling mode, while subclasses supply validate, a default message
 * and a type name. validate returns a Result that holds the outcome as a code and keeps the rule
 * that produced it, so callers can get the error message from the result. getErrorMessage prefers
 * the configured message and falls back to the subclass default.
 */
package com.draderio.mapzone.mzform.valuerule;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataRow;

public abstract class ValueRule {
    /**
     * 不保存
     */
    public static final int DO_NOT_SAVE = 0;
    /**
     * 强制保存
     */
    public static final int MANDATORY_SAVING = 1;
    /**
     * 普通保存
     */
    public static final int ORDINARY_SAVE = 2;

    private String tableName;
    private String fieldName;
    /**
     * Protected so subclasses can parse it in their constructors and quote it in their default
     * messages.
     */
    protected String ruleContent;
    private String errorMessage;
    /**
     * Expected to be DO_NOT_SAVE, MANDATORY_SAVING or ORDINARY_SAVE. Any other number is stored
     * but gets an empty name in toString.
     */
    private int handleErrorType;

    public ValueRule(String tableName, String fieldName, String ruleContent, String errorMessage, int handleErrorType) {
        this.tableName = tableName;
        this.fieldName = fieldName;
        this.ruleContent = ruleContent;
        this.errorMessage = errorMessage;
        this.handleErrorType = handleErrorType;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getFieldName() {
        return fieldName;
    }

    /**
     * A null or empty configured message falls back to getDefaultErrorInfo, which is computed on
     * each call.
     */
    public String getErrorMessage() {
        return TextUtils.isEmpty(errorMessage) ? getDefaultErrorInfo() : errorMessage;
    }

    public int getHandleErrorType() {
        return handleErrorType;
    }

    @Override
    public String toString() {
        // Produces text like "t-f#枚举#a,b#不可保存#msg". The "t-" prefix is dropped when the table name
        // is empty, and a null message prints as "null".
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(tableName)) {
            stringBuilder.append(tableName).append("-");
        }
        stringBuilder
                .append(fieldName).append("#")
                .append(getTypeName()).append("#")
                .append(ruleContent).append("#")
                .append(getHandleErrorTypeName(handleErrorType)).append("#")
                .append(errorMessage);
        return stringBuilder.toString();
    }

    private String getHandleErrorTypeName(int handleErrorType) {
        String typeName = "";
        switch (handleErrorType) {
            case DO_NOT_SAVE:
                typeName = "不可保存";
                break;
            case MANDATORY_SAVING:
                typeName = "强制保存";
                break;
            case ORDINARY_SAVE:
                typeName = "正常保存";
                break;
        }
        return typeName;
    }


    /**
     * 验证方法
     * @param dataRow 数据行
     * @param value 要验证的值
     * @return 返回结果
     */
    public abstract Result validate(DataRow dataRow, String value);

    /**
     * 返回一个默认的错误提示信息
     * @return 错误提示
     */
    protected abstract String getDefaultErrorInfo();

    /**
     * 返回这个规则的名字：枚举，值域，唯一值，表达式……
     * @return 名字
     */
    protected abstract String getTypeName();


    /**
     * 返回验证结果
     */
    public static class Result {
        public final static int RESULT_CODE_FAILING = -1;
        public final static int RESULT_CODE_SUCCESSFUL = 0;
        /**
         * Only RESULT_CODE_SUCCESSFUL counts as success, so any other code, not just -1, is
         * treated as failing.
         */
        private int code = RESULT_CODE_FAILING;
        private ValueRule valueRule = null;

        public Result(ValueRule valueRule, int code) {
            this.code = code;
            this.valueRule = valueRule;
        }

        public Result(ValueRule valueRule, boolean isPass) {
            this.code = isPass ? RESULT_CODE_SUCCESSFUL : RESULT_CODE_FAILING;
            this.valueRule = valueRule;
        }

        /**
         * Creates a result with no rule, whose error message is a generic text built from the
         * code.
         */
        public Result(int code) {
            this(null, code);
        }

        public ValueRule getValueRule() {
            return valueRule;
        }

        public boolean isSuccessful() {
            return code == RESULT_CODE_SUCCESSFUL;
        }

        public boolean isFailing() {
            return !isSuccessful();
        }

        /**
         * A successful result gives an empty message. A failing one defers to its rule, or to a
         * generic text with the code when no rule is attached.
         */
        public String getErrorMessage() {
            return isSuccessful() ? "" :
                    valueRule != null ? valueRule.getErrorMessage() : "error : code = " + this.code + " 没有在规则中配置错误提示";
        }

        public int getCode() {
            return code;
        }
    }

}
