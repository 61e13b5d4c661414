/*
 * Holds the settings for filling a field with a computed area or length. These are the case to
 * compute, the target field, the unit, the coordinate system and the precision. The UINT_*
 * constants are the unit labels the bean may carry. clear resets every string setting to empty and
 * the precision to -1. isValid requires all four string settings to be non-empty and ignores the
 * precision.
 */
package com.draderio.mapzone.data.bean;

import android.text.TextUtils;

/**
 * 自动填充面积或者长度字段
 **/

public class AutofillAreaOrLengthBean {

    public static final String UINT_SQUAREM = "平方米";
    public static final String UINT_MU = "亩";
    public static final String UINT_HECTURE = "公顷";
    public static final String UINT_KM = "公里";
    public static final String UINT_M = "米";

    private String countCase; //计算情况
    private String selectedField; //选择字段
    private String selectedUnit; //选择单位，包括平方米、亩、公顷、公里、米
    private String projectionCoordinate; //坐标系
    /**
     * -1 means no precision is chosen. clear restores it to -1, and isValid never looks at it.
     */
    private int accuracy = -1;//计算精度

    public AutofillAreaOrLengthBean() {

    }

    /**
     * 自动填充面积或者长度字段
     * @param countCase
     * @param selectedField
     * @param selectedUnit
     * @param projectionCoordinate
     * @param accuracy
     */
    public AutofillAreaOrLengthBean(String countCase, String selectedField, String selectedUnit,String projectionCoordinate,int accuracy) {
        this.countCase = countCase;
        this.selectedField = selectedField;
        this.selectedUnit = selectedUnit;
        this.projectionCoordinate = projectionCoordinate;
        this.accuracy = accuracy;
    }

    public String getCountCase() {
        return countCase;
    }

    public void setCountCase(String countCase) {
        this.countCase = countCase;
    }

    public String getSelectedField() {
        return selectedField;
    }

    public void setSelectedField(String selectedField) {
        this.selectedField = selectedField;
    }

    public String getSelectedUnit() {
        return selectedUnit;
    }

    public void setSelectedUnit(String selectedUnit) {
        this.selectedUnit = selectedUnit;
    }

    public String getProjectionCoordinate() {
        return projectionCoordinate;
    }

    public void setProjectionCoordinate(String projectionCoordinate) {
        this.projectionCoordinate = projectionCoordinate;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Strings are reset to empty rather than null, so later TextUtils checks see empty values.
     * Right after clear, isValid returns false.
     */
    public void clear() {
        this.countCase = "";
        this.selectedField = "";
        this.selectedUnit = "";
        this.projectionCoordinate = "";
        this.accuracy = -1;
    }

    /**
     * All four strings must be non-empty, and accuracy is not checked. A bean whose accuracy is
     * still -1 can therefore be valid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(selectedField) && !TextUtils.isEmpty(countCase) && !TextUtils.isEmpty(projectionCoordinate) && !TextUtils.isEmpty(selectedUnit);
    }
}
