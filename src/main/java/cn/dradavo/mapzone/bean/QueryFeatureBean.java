/*
 * Bundles what a form needs after a feature is picked: the picked row's data as JSON, feature and
 * geometry type strings, and a GeoPoint. All four are set once in the constructor and exposed only
 * through getters, so an instance keeps the same references for its whole life.
 */
package cn.dradavo.mapzone.bean;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;

import org.json.JSONObject;

/**
 * 作用：辅助表单中当使用选择要素
 */
public class QueryFeatureBean {

    /**
     * 选择要素的表Json
     */
    private JSONObject dataJson;

    /**
     * featureType
     */
    private String featureType;

    /**
     * geoType
     */
    private String geoType;

    /**
     * geoPoint
     */
    private GeoPoint geoPoint;

    /**
     *  函数：初始化参数
     * @param dataJson 选择要素的表Json
     * @param featureType featureType
     * @param geoType geoType
     * @param geoPoint geoPoint
     */
    public QueryFeatureBean(JSONObject dataJson, String featureType, String geoType, GeoPoint geoPoint) {
        this.dataJson = dataJson;
        this.featureType = featureType;
        this.geoType = geoType;
        this.geoPoint = geoPoint;
    }

    public JSONObject getDataJson() {
        return dataJson;
    }

    public String getFeatureType() {
        return featureType;
    }

    public String getGeoType() {
        return geoType;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

}
