package cn.dradavo.mapzone.wiget;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;

/**
 * The state of one map layer as a layer list shows and edits it: visible, editable, selectable,
 * labels shown, and its table and geometry type.
 */
public class StatusLayerBean {
    private String name;
    private String tableName;
    private String geometryLayerName;
    private GeometryType geometryType;
    private boolean visible;
    private boolean editable;
    private boolean select;
    private boolean labelVisible;
    private boolean locked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getGeometryLayerName() {
        return geometryLayerName;
    }

    public void setGeometryLayerName(String geometryLayerName) {
        this.geometryLayerName = geometryLayerName;
    }

    public GeometryType getGeometryType() {
        return geometryType;
    }

    public void setGeometryType(GeometryType geometryType) {
        this.geometryType = geometryType;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isLabelVisible() {
        return labelVisible;
    }

    public void setLabelVisible(boolean labelVisible) {
        this.labelVisible = labelVisible;
    }

    public boolean isLocked() {
        return locked;
    }
}
