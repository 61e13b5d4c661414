package com.draderio.mapzone.data.bean;

/**
 * One field of a custom query and the value it is queried with.
 */
public class CustomQueryFieldBean {
    private String queryField;
    private String queryFieldValue;

    public CustomQueryFieldBean(String queryField, String queryFieldValue) {
        this.queryField = queryField;
        this.queryFieldValue = queryFieldValue;
    }

    public String getQueryField() {
        return queryField;
    }

    public String getQueryFieldValue() {
        return queryFieldValue;
    }
}
