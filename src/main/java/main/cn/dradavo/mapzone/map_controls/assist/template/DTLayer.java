/*
 * Defines one layer of a template: a DTTable that also carries a geometry type and a coordinate
 * system. DTCreator reads its geometry type and SRID to create the feature class. toJson writes
 * the layer under Chinese keys, with the layer type as a label and the SRID as a string.
 */
package main.cn.dradavo.mapzone.map_controls.assist.template;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

import org.json.JSONException;
import org.json.JSONObject;

public class DTLayer extends DTTable {
    private GeometryType geometryType;
    private CoordinateSystem coordinateSystem;

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jso = new JSONObject();
        jso.put("图层名称", getName());
        jso.put("图层别名", getAliasName());
        jso.put("图层类型", getLayerType());
        // Requires a non-null coordinate system, and the SRID is written as a string rather than a
        // number.
        jso.put("坐标系统", String.valueOf(coordinateSystem.getSrid()));
        jso.put("字段", fieldsToJson());

        return jso;
    }

    public DTLayer(String name, String aliasName, CoordinateSystem coordinateSystem, GeometryType geoType) {
        super(name, aliasName);
        this.coordinateSystem = coordinateSystem;
        this.geometryType = geoType;
    }

    public GeometryType getGeometryType() {
        return geometryType;
    }

    /**
     * Point and multipoint types give the point-layer label, line types the line label, and
     * polygon types the polygon label; any other geometry type returns "".
     */
    public String getLayerType() {
        String layerType = "";
        switch (geometryType) {
            case GeometryTypePoint:
            case GeometryTypeMultiPoint:
                layerType = "点图层";
                break;
            case GeometryTypePolyline:
            case GeometryTypeMultiPolyline:
                layerType = "线图层";
                break;
            case GeometryTypePolygon:
            case GeometryTypeMultiPolygon:
                layerType = "面图层";
                break;
        }

        return layerType;
    }

    /**
     * Reads through the current coordinate system, so setCoordinateSystem changes the SRID that
     * DTCreator uses.
     */
    public int getSrid() {
        return coordinateSystem.getSrid();
    }

    public void setCoordinateSystem(CoordinateSystem coordinateSystem) {
        this.coordinateSystem = coordinateSystem;
    }
}
