/*
 * Pairs an SQL statement with the error text to report when its result is false; both are fixed by
 * the constructor.
 */
package com.calvira.dradavo.config;

public class ProjectCheckBean {
    /**
     * 需要执行的sql语句
     */
    private String sql;
    /**
     * 如果sql语句执行结果为false 时 ，则提示的错误信息
     */
    private String errorInfo;

    public ProjectCheckBean(String sql, String errorInfo) {
        this.sql = sql;
        this.errorInfo = errorInfo;
    }

    public String getSql() {
        return sql;
    }


    public String getErrorInfo() {
        return errorInfo;
    }

}
