/*
 * Plain holder pairing a feature's PK_UID string with its layer name.
 */
package com.draderio.mapzone.data.core;

/**
 * 对基态数据和动态数据的一个要素的封装
 */
public class UniFeatures {

    public String PK_UID;   // 唯一编号
    public String layerName;   // 图层名
}
