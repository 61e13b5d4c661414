/*
 * Wraps a selected map object and answers questions about it through its container layer. When
 * that layer is a FeatureLayer, it gives the layer's table, the table's name and the layer's
 * cached drawable for the object's id. For any other container, these lookups return null or an
 * empty string. Only the table name is kept on the instance after the first lookup.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.listener;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.Table;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.GeometryDrawable;

public class MapHitObject {
    private MapSelectedObject mapSelObj = null;
    private GeoPoint mapHitCoordinate = null;

    private String tableName = "";
    private String id = "";

    public MapHitObject(MapSelectedObject mapSelObj) {
        this.mapSelObj = mapSelObj;

    }

    public Table getTable() {
        ILayer layer = mapSelObj.getContainer();
        if (layer instanceof FeatureLayer) {
            FeatureLayer featLayer = (FeatureLayer) layer;
            return featLayer.getTable();
        }

        return null;

    }

    public String getTableName() {
        // An empty value means the name has not been resolved yet, so a non-feature container is
        // asked again on every call.
        if (!TextUtils.isEmpty(tableName))
            return tableName;
        ILayer layer = mapSelObj.getContainer();
        if (layer instanceof FeatureLayer) {
            FeatureLayer featLayer = (FeatureLayer) layer;
            tableName = featLayer.getTable().getTableName();
            return tableName;
        }

        return "";
    }

    public String getId() {
        return mapSelObj.getId();
    }

    public GeometryDrawable getGeometryDrawable() {
        ILayer layer = mapSelObj.getContainer();
        if (layer instanceof FeatureLayer) {
            FeatureLayer featLayer = (FeatureLayer) layer;
            // The drawable is looked up by the selected object's id, so the result is whatever the
            // layer's drawable cache holds for that id.
            return featLayer.getGeometryDrawablesCache().get(mapSelObj.getId());
        }
        return null;
    }

}
