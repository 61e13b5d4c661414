/*
 * Carries the settings that map a layer's fields to a custom coordinate. These are the X, Y and
 * elevation field names, the coordinate system, two flag strings, a projection method and a
 * precision for each axis. The class is Parcelable, so instances can be passed through Android
 * Intents and Bundles. writeToParcel and CREATOR must handle the ten fields in the same order and
 * with the same types. isSridValue tells callers whether the projection method is one whose stored
 * longitude and latitude are kept as true values.
 */
package com.draderio.mapzone.data.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 自定义坐标对象
 */

public class CustomCoordinateObject implements Parcelable{
    /**
     * Rebuilds an object by reading fields in exactly the order writeToParcel wrote them: seven
     * strings, then three ints. A new field must be added at the same position in both places, or
     * later values will be read into the wrong fields.
     */
    public static final Creator<CustomCoordinateObject> CREATOR = new Creator<CustomCoordinateObject>() {
        @Override
        public CustomCoordinateObject createFromParcel(Parcel source) {
            CustomCoordinateObject customCoordinateObject = new CustomCoordinateObject();
            customCoordinateObject.fieldX = source.readString();
            customCoordinateObject.fieldY = source.readString();
            customCoordinateObject.fieldElevation = source.readString();
            customCoordinateObject.coordinateSystem = source.readString();
            customCoordinateObject.isUsedParams = source.readString();
            customCoordinateObject.isUsedAVGCoordinate = source.readString();
            customCoordinateObject.projectionMethod = source.readString();
            customCoordinateObject.accuracyX = source.readInt();
            customCoordinateObject.accuracyY = source.readInt();
            customCoordinateObject.accuracyElevation = source.readInt();
            return customCoordinateObject;
        }

        @Override
        public CustomCoordinateObject[] newArray(int size) {
            return new CustomCoordinateObject[size];
        }
    };
    /**
     * String fields start empty, so a fresh object's getters do not return null. The constructors
     * and setters still store whatever they are given, including null.
     */
    private String fieldX = "";//x值 1
    private String fieldY = ""; //y值 2
    private String fieldElevation = "";//高程, 3
    private String coordinateSystem = ""; //坐标系， 4
    private String isUsedParams = ""; //是否使用参数改正 5
    private String isUsedAVGCoordinate = ""; //是否使用高斯均值通用坐标 6
    private String projectionMethod =""; //投影法，为1或3时，保存的经纬度为真值
    /**
     * -1 means no precision is set. The six-argument constructor leaves all three precisions at
     * -1.
     */
    private int accuracyX = -1; //X轴精度
    private int accuracyY = -1; //y轴精度
    private int accuracyElevation = -1; //高程精度

    /**
     * Leaves projectionMethod empty and all precisions at -1, so isSridValue returns false for
     * objects built here.
     */
    public CustomCoordinateObject(String fieldX, String fieldY, String fieldElevation, String coordinateSystem, String isUsedParams, String isUsedAVGCoordinate) {
        this.fieldX = fieldX;
        this.fieldY = fieldY;
        this.fieldElevation = fieldElevation;
        this.coordinateSystem = coordinateSystem;
        this.isUsedParams = isUsedParams;
        this.isUsedAVGCoordinate = isUsedAVGCoordinate;
    }

    public CustomCoordinateObject() {
    }

    /**
     * In this constructor projectionMethod comes before isUsedParams. The parcel writes
     * projectionMethod after isUsedAVGCoordinate, so argument order and parcel order differ.
     */
    public CustomCoordinateObject(String fieldX, String fieldY, String fieldElevation, String coordinateSystem, String projectionMethod, String isUsedParams, String isUsedAVGCoordinate, int accuracyX, int accuracyY, int accuracyElevation) {
        this.fieldX = fieldX;
        this.fieldY = fieldY;
        this.fieldElevation = fieldElevation;
        this.coordinateSystem = coordinateSystem;
        this.projectionMethod = projectionMethod;
        this.isUsedParams = isUsedParams;
        this.isUsedAVGCoordinate = isUsedAVGCoordinate;
        this.accuracyX = accuracyX;
        this.accuracyY = accuracyY;
        this.accuracyElevation = accuracyElevation;
    }

    public String getFieldX() {
        return fieldX;
    }

    public void setFieldX(String fieldX) {
        this.fieldX = fieldX;
    }

    public String getFieldY() {
        return fieldY;
    }

    public void setFieldY(String fieldY) {
        this.fieldY = fieldY;
    }

    public String getFieldElevation() {
        return fieldElevation;
    }

    public void setFieldElevation(String fieldElevation) {
        this.fieldElevation = fieldElevation;
    }

    public String getCoordinateSystem() {
        return coordinateSystem;
    }

    public void setCoordinateSystem(String coordinateSystem) {
        this.coordinateSystem = coordinateSystem;
    }

    public String getIsUsedParams() {
        return isUsedParams;
    }

    public void setIsUsedParams(String isUsedParams) {
        this.isUsedParams = isUsedParams;
    }

    public String getIsUsedAVGCoordinate() {
        return isUsedAVGCoordinate;
    }

    public void setIsUsedAVGCoordinate(String isUsedAVGCoordinate) {
        this.isUsedAVGCoordinate = isUsedAVGCoordinate;
    }

    public int getAccuracyX() {
        return accuracyX;
    }

    public void setAccuracyX(int accuracyX) {
        this.accuracyX = accuracyX;
    }

    public int getAccuracyY() {
        return accuracyY;
    }

    public void setAccuracyY(int accuracyY) {
        this.accuracyY = accuracyY;
    }

    public int getAccuracyElevation() {
        return accuracyElevation;
    }

    public void setAccuracyElevation(int accuracyElevation) {
        this.accuracyElevation = accuracyElevation;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public String getProjectionMethod() {
        return projectionMethod;
    }

    public void setProjectionMethod(String projectionMethod) {
        this.projectionMethod = projectionMethod;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and types here must match CREATOR.createFromParcel field for field.
        dest.writeString(fieldX);
        dest.writeString(fieldY);
        dest.writeString(fieldElevation);
        dest.writeString(coordinateSystem);
        dest.writeString(isUsedParams);
        dest.writeString(isUsedAVGCoordinate);
        dest.writeString(projectionMethod);
        dest.writeInt(accuracyX);
        dest.writeInt(accuracyY);
        dest.writeInt(accuracyElevation);
    }

    /**
     * 投影法是否是真值
     */
    public boolean isSridValue() {
        // This is a substring test against the text 1,3. A projectionMethod of 1 or 3 gives true,
        // and 2 gives false. The empty check comes first because contains of an empty string is
        // true for any string.
        return !TextUtils.isEmpty(projectionMethod) && "1,3".contains(projectionMethod);
    }
}
