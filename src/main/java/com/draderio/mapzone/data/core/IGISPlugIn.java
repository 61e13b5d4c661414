/*
 * Groups map-side operations in one interface: reading the current selection, locating and
 * highlighting features by guid and layer name or by a row list with a default layer index and
 * query bean, getting a feature's area by localid and table name, and opening a feature's detail
 * screen.
 */
package com.draderio.mapzone.data.core;

import com.draderio.mapzone.widget.query.LoadTask;

import java.util.ArrayList;

public interface IGISPlugIn {

    public ArrayList<UniFeatures> getSelectedFeatures();

    /**
     * 通过给定的地物guid,地物所在的表,高亮显示地物
     *
     * @param guid        地物guid
     * @param layerName   图层名(配置文件中的layername)
     */
    public boolean locateFeature(String guid, String layerName);

    public boolean locateAndSelFeature(String guid, String layerName);

    public boolean locateAndSelFeature(ArrayList<DataRow> dataRows, int defLayerIndex, LoadTask.QueryBean queryBean);

    public double getFeatureAreaInm2(String localid, String tableName);

    /**
     * 打开地物详细信息界面
     *
     * @param pkuid 地物主键
     * @param tableName 表名
     */
    public boolean openDetailActivity(String pkuid, String tableName);

}
