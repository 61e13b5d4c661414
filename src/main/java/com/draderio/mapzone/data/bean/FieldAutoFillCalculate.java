/*
 * Implements IFieldAutoFill for a value computed from another field's attribute. That attribute
 * comes from the same table or from the main table, as chosen by the mode constants. toJsonObject
 * writes the mode, field name and format under the JK_CALC_* keys. isEmpty treats the rule as
 * unset until a field name is given.
 */
package com.draderio.mapzone.data.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字段自动计算
 * 属性获取方式
 *    同表属性获取字段
 *    主表属性获取字段
 **/

public class FieldAutoFillCalculate implements IFieldAutoFill {

    public static final int FIll_ATTRI_GET_MODE_SAME_TABLE_OTHER_FIELD = 1; //同表属性获取字段
    public static final int FILL_ATTRI_GET_MODE_MAIN_TABLE_FIELD = 2; //主表属性获取字段

    public static final String JK_CALC_LAYER_GET_MODE = "属性获取方式";
    public static final String JK_CALC_LAYER_FIELD_NAME = "属性获取字段名";
    public static final String JK_CALC_LAYER_FIELDS_VALUE_FORMAT = "属性获取字段名格式化";

    /**
     * Holds FIll_ATTRI_GET_MODE_SAME_TABLE_OTHER_FIELD (1) or FILL_ATTRI_GET_MODE_MAIN_TABLE_FIELD
     * (2). The constructor and setter store any int as given.
     */
    private int fillAttributeGetMode = FIll_ATTRI_GET_MODE_SAME_TABLE_OTHER_FIELD; //属性获取方式，对应上面的常量
    private String fieldName; //要获取的字段名
    private String fieldNameFormat; //字段格式化

    public FieldAutoFillCalculate(int fillAttributeGetMode, String fieldName, String fieldNameFormat) {
        this.fillAttributeGetMode = fillAttributeGetMode;
        this.fieldName = fieldName;
        this.fieldNameFormat = fieldNameFormat;
    }

    @Override
    public String getTypeName() {
        return "字段计算赋值";
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JK_CALC_LAYER_GET_MODE, fillAttributeGetMode);
        json.put(JK_CALC_LAYER_FIELD_NAME, fieldName);
        json.put(JK_CALC_LAYER_FIELDS_VALUE_FORMAT, fieldNameFormat);
        return json;
    }

    @Override
    public boolean isEmpty() {
        // Only the field name decides this; a missing format does not make the rule empty.
        return TextUtils.isEmpty(fieldName);
    }

    public int getFillAttributeGetMode() {
        return fillAttributeGetMode;
    }

    public void setFillAttributeGetMode(int fillAttributeGetMode) {
        this.fillAttributeGetMode = fillAttributeGetMode;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldNameFormat() {
        return fieldNameFormat;
    }

    public void setFieldNameFormat(String fieldNameFormat) {
        this.fieldNameFormat = fieldNameFormat;
    }
}
