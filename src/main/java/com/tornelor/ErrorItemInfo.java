/*
 * Carries one error record, with operation type, layer name, feature GUID and message, and can be
 * passed through an Android Parcel.
 */
package com.tornelor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 表示错误单条信息
 */

public class ErrorItemInfo implements Parcelable {
    public int OperType;//操作类型
    public String LayerName;//图层名称
    public String MZGUID;//要素GUID
    public String errorMsg;//错误消息

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of one int followed by three strings must match the read order in the
        // Parcel constructor, or the fields come back shifted.
        dest.writeInt(OperType);
        dest.writeString(LayerName);
        dest.writeString(MZGUID);
        dest.writeString(errorMsg);
    }

    protected ErrorItemInfo(Parcel in) {
        this.OperType = in.readInt();
        this.LayerName = in.readString();
        this.MZGUID = in.readString();
        this.errorMsg = in.readString();
    }

    /**
     * Parcelable reads through this CREATOR to rebuild instances and to make typed arrays.
     */
    public static final Creator<ErrorItemInfo> CREATOR = new Creator<ErrorItemInfo>() {
        @Override
        public ErrorItemInfo createFromParcel(Parcel in) {
            return new ErrorItemInfo(in);
        }

        @Override
        public ErrorItemInfo[] newArray(int size) {
            return new ErrorItemInfo[size];
        }
    };

    /**
     * No-argument constructor for building an error in code and filling its public fields.
     */
    public ErrorItemInfo() {
    }
}
