/*
 * Holds one map layer's display name, its table and geometry-layer names, its geometry type, and
 * its visible, selected, editable and label-visible flags as plain properties. Only isLocked
 * reaches outside the bean, and it looks the table up through DataManager each time it is called.
 */
package cn.dradavo.mapzone.wiget;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;

/**
 * The state of one layer of the map as the layer lists show and change it.
 */
public class StatusLayerBean {
    private String name;
    private String tableName;
    private String geometryLayerName;
    /**
     * Defaults to the unknown type rather than null, so callers can read the type before one is
     * set.
     */
    private GeometryType geometryType = GeometryType.GeometryTypeUnknown;
    private boolean visible;
    private boolean select;
    private boolean editable;
    private boolean labelVisible;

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

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isLabelVisible() {
        return labelVisible;
    }

    public void setLabelVisible(boolean labelVisible) {
        this.labelVisible = labelVisible;
    }

    /**
     * True when the layer's table has its data locked in the project's settings.
     */
    public boolean isLocked() {
        // A null or empty table name gives false without any lookup, and so does a name for which
        // DataManager returns no table.
        Table table = TextUtils.isEmpty(tableName) ? null : DataManager.getInstance().getTable(tableName);
        // Only the exact string "1" counts as locked; any other value, including an empty or null
        // one, reads as unlocked.
        return table != null && "1".equals(table.getStructInfo().getIsDataClockValue());
    }
}
