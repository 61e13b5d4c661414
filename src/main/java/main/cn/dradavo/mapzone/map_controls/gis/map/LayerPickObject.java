/*
 * Represents a feature picked from a layer, identified by its PK_UID value, together with the
 * touched map point. The description and geometry are looked up on each call by querying the
 * layer's table for that PK_UID, so repeated calls re-run the query. Only FeatureLayer layers
 * produce a description or geometry; other layers give an empty string or null. The drawable comes
 * from the feature layer's drawable cache, keyed by the same id.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.GeometryDrawable;

public class LayerPickObject extends PickObject {
    private String id;
    private ILayer layer;
    private GeoPoint touchPoint;

    public LayerPickObject(ILayer layer, String pkid, GeoPoint motionPoint) {
        this.layer = layer;
        id = pkid;
        touchPoint = motionPoint;
    }

    @Override
    public Object getContainer() {
        return layer;
    }

    @Override
    public String getContainerName() {
        String name = "";
        if (layer != null) {
            name = layer.getName();
        }
        return name;
    }

    @Override
    public String getDescription() {
        String infoStr = "";
        if (layer instanceof FeatureLayer) {
            FeatureLayer ft = (FeatureLayer) layer;
            Table table = ft.getTable();
            if (table == null){
                return "数据异常";
            }
            // The id goes into the filter text as it is, and only the first record returned is
            // used.
            RecordSet recordSet = table.Query("*","PK_UID = " + id);
            if (recordSet.get(0) == null){
                return "数据异常";
            }
            Table table2 = null;
            if (ft.getFeatureClass() == null){
                table2 = null;
            }else {
                // Field descriptions come from the table that DataManager registers under the
                // feature class name, not from the layer's own table object.
                table2 = DataManager.getInstance().getTable(ft.getFeatureClass().getName());
            }
            Struct info = null;
            if (table2 != null){
                info = table2.getStructInfo();
            }
            if (info == null){
                return "数据异常";
            }
            // A missing table, record or structure info returns the fixed error text before this
            // point, so callers get a message instead of a failure.
            infoStr = info.getDescription(recordSet.get(0));
        }
        return infoStr;
    }

    @Override
    public GeoPoint getLocation() {
        GeoPoint location = null;
        IGeometry geo = getGeometry();
        if (geo != null) {
            // Uses the centre of the geometry's envelope, so for a line or polygon the point can
            // lie off the shape itself; the result is null when no geometry was found.
            location = geo.getEnvelope().getCentrePoint();
        }
        return location;
    }

    @Override
    public IGeometry getGeometry() {
        IGeometry geo = null;
        if (layer instanceof FeatureLayer) {
            FeatureLayer ft = (FeatureLayer) layer;
            Table table = ft.getTable();
            if (table != null) {
                RecordSet recordSet = table.Query("*", "PK_UID = " + id);
                if (recordSet.get(0) != null) {
                    geo = (IGeometry)recordSet.get(0).getGeometry();
                }
            }
        }
        return geo;
    }

    @Override
    public GeometryDrawable getGeometryDrawable() {
        // Casts without checking, so this is valid only when the layer is a FeatureLayer.
        FeatureLayer featLayer = (FeatureLayer)layer;
        return featLayer.getGeometryDrawablesCache().get(getID());
    }

    public String getID() {
        return id;
    }

    public GeoPoint getMotionPoint() {
        return touchPoint;
    }
}
