package com.draderio.mapzone.data.bean;

/**
 * The time type (date, time or date and time) and display format set for one field of a layer.
 */
public class TimeFieldBean {
    private String fieldName;
    private String fieldType;
    private String fieldFormat;

    public TimeFieldBean(String fieldName, String fieldType, String fieldFormat) {
        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.fieldFormat = fieldFormat;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getFieldFormat() {
        return fieldFormat;
    }
}
