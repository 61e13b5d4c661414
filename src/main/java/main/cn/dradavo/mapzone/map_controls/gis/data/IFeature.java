/*
 * Declares a feature: an id, a geometry to read and replace, and string field values read and
 * written by field name.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;

/**
 * 地物要素对象接口
 */
public interface IFeature {
    String getId();

    IGeometry getGeometry();

    void setGeometry(IGeometry geometry);

    String getValueString(String fieldName);

    void setValueString(String fieldName, String value);
}
