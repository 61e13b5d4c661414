/*
 * Implements IFieldAutoFill for a fixed fill value. The value is either a normal value used as
 * written, or a special code naming a geometry measure of the current feature, such as its centre
 * or its extreme X or Y. It is kept as a string, and getIntValue and getDoubleValue parse it on
 * demand, falling back to 0. getSpecialValueName turns a special code into its display text.
 */
package com.draderio.mapzone.data.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字段自动填充，类型为填充固定值
 **/

public class FieldAutoFillConst implements IFieldAutoFill, Serializable {

    /**
     * Codes are the strings 0 to 5 and are compared as strings in getSpecialValueName, so 00 is
     * not a code.
     */
    public static final String SPECIAL_VALUE_GEOMETRY_CENTER_X = "0"; //要素中点x值
    public static final String SPECIAL_VALUE_GEOMETRY_CENTER_Y = "1"; //要素中点y值
    public static final String SPECIAL_VALUE_GEOMETRY_MINI_X = "2"; //要素x最小值
    public static final String SPECIAL_VALUE_GEOMETRY_MINI_Y = "3"; //要素y最小值
    public static final String SPECIAL_VALUE_GEOMETRY_MAX_X = "4"; //要素x最大值
    public static final String SPECIAL_VALUE_GEOMETRY_MAX_Y = "5"; //要素y最大值
    public static final int CONST_TYPE_NORMAL = 0; //正常值
    public static final int CONST_TYPE_SPECIAL = 1; //特殊值
    public static final String JK_FILL_CONST_TYPE = "类型";
    public static final String JK_FILL_CONST_VALUE = "固定值";

    private int type = CONST_TYPE_NORMAL; //填充值类型，正常值或特殊值
    /**
     * For CONST_TYPE_SPECIAL this holds one of the SPECIAL_VALUE_GEOMETRY_* codes, not the value
     * that ends up in the field.
     */
    private String value; //填充值，特殊值时为特殊值码

    public FieldAutoFillConst(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public FieldAutoFillConst() {
        this(CONST_TYPE_NORMAL, "");
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public int getIntValue(){
        // Any parse failure, including a null or empty value, prints the stack trace and returns
        // 0. A failed parse therefore looks like a real zero. Example: 12 gives 12, while 1.5
        // gives 0.
        int value = 0;
        try {
            value = Integer.parseInt(this.value);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public double getDoubleValue() {
        // Falls back to 0 in the same way. Example: 1.5 parses to 1.5, while abc gives 0.
        double value = 0;
        try {
            value = Double.parseDouble(this.value);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getTypeName() {
        return "固定值";
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JK_FILL_CONST_TYPE, type);
        json.put(JK_FILL_CONST_VALUE, value);
        return json;
    }

    @Override
    public boolean isEmpty() {
        // True for a null or empty value, whatever the type.
        return TextUtils.isEmpty(value);
    }

    /**
     * 根据特殊值的固定值码，获取相应的汉字注释
     * @param value
     * @return
     */
    public static String getSpecialValueName(String value) {
        String fieldValue = value;
        // Codes not listed here come back unchanged, so a normal value passed in returns as
        // itself. A switch on a String needs a non-null argument.
        switch (value) {
            case SPECIAL_VALUE_GEOMETRY_CENTER_X:{
                fieldValue = "当前要素-x 中心点";
                break;
            }

            case SPECIAL_VALUE_GEOMETRY_CENTER_Y:{
                fieldValue = "当前要素-y 中心点";
                break;
            }

            case SPECIAL_VALUE_GEOMETRY_MINI_X:{
                fieldValue = "当前要素-x 最小值";
                break;
            }

            case SPECIAL_VALUE_GEOMETRY_MINI_Y:{
                fieldValue = "当前要素-y 最小值";
                break;
            }

            case SPECIAL_VALUE_GEOMETRY_MAX_X:{
                fieldValue = "当前要素-x 最大值";
                break;
            }

            case SPECIAL_VALUE_GEOMETRY_MAX_Y:{
                fieldValue = "当前要素-y 最大值";
                break;
            }
        }
        return fieldValue;
    }
}
