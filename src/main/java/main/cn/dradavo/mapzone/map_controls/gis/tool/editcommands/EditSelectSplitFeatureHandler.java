/*
 * Holds the state for splitting one selected feature: the first selected row, a snapshot of it,
 * and a list of rows for the extra pieces. The helpers find the largest polygon area or line
 * length among the pieces. The piece matching that maximum stays on the selected row, and every
 * other piece becomes a new row in the same table carrying a copy of the original attributes
 * without pk_uid and mzguid. The IEditHandler callbacks return fixed values: afterEditFinished
 * reports success and the rest return false.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 分割要素
 */
public class EditSelectSplitFeatureHandler implements IEditHandler {

    /**
     * Geometry of the selected row, read at construction and again by reset.
     */
    private IGeometry geo;

    private FeatureLayer layer;

    /**
     * The live selected row; it is given the largest piece.
     */
    private DataRow originalDataRow;

    /**
     * Copy of the selected row carrying the geometry it had before any piece was assigned.
     */
    private DataRow oldDataRow;

    /**
     * The piece that was placed on originalDataRow.
     */
    private IGeometry newGeometry;

    private MapControl mapControl;

    /**
     * Rows created for the pieces other than the largest.
     */
    private List<DataRow> newRows;

    private String[] newObjectId;

    public EditSelectSplitFeatureHandler(MapControl mapControl,
                                         FeatureLayer layer) {
        this.layer = layer;
        this.mapControl = mapControl;
        // Takes the first entry of the map selection, so at least one feature must be selected
        // before construction.
        originalDataRow = mapControl.getGeoMap().getMapSelectedObjects().get(0).getDataRow();
        oldDataRow = originalDataRow.cloneThis();
        oldDataRow.setGeometry(originalDataRow.getGeometry());
        geo = (IGeometry) originalDataRow.getGeometry();
        newRows = new ArrayList<>();
    }

    @Override
    public boolean afterEditCanceled() {
        return false;
    }

    @Override
    public EditResultType afterEditFinished() {

        return EditResultType.EditSuccessfull;

    }

    @Override
    public boolean afterEditRedo() {
        return false;
    }

    @Override
    public boolean afterEditUndo() {
        return false;
    }

    @Override
    public boolean beforeEditCancel() {
        return false;
    }

    @Override
    public boolean beforeEditFinish() {
        return false;
    }

    @Override
    public boolean beforeEditRedo() {
        return false;
    }

    @Override
    public boolean beforeEditUndo() {
        return false;
    }

    private boolean beforeEditOperation(Table table, List<DataRow> preTreatData) {

        return false;
    }

    private void beforeSaveEditOption(Table table, ArrayList<DataRow> preTreatData, ArrayList<DataRow> afterTreatData, List<DataRow> oriDataRow) {

    }

    private void afterSaveEditOption(Table table, ArrayList<DataRow> preTreatData, ArrayList<DataRow> afterTreatData) {

    }

    /**
     * Returns the largest getAreaEx(ZoneType3) among polygons and multipolygons and ignores other
     * types; areas 5, 12 and 3 give 12, and a list with no polygon gives 0.
     */
    private double getMaxArea(List<IGeometry> gs) {
        double maxArea = 0;
        for (IGeometry g : gs) {
            if (g instanceof GeoMultiPolygon) {
                GeoMultiPolygon gm = (GeoMultiPolygon) g;
                if (gm.getAreaEx(ZoneType.ZoneType3) > maxArea) {
                    maxArea = gm.getAreaEx(ZoneType.ZoneType3);
                }

            }
            if (g instanceof GeoPolygon) {
                GeoPolygon gm = (GeoPolygon) g;
                if (gm.getAreaEx(ZoneType.ZoneType3) > maxArea) {
                    maxArea = gm.getAreaEx(ZoneType.ZoneType3);
                }

            }
        }
        return maxArea;
    }

    /**
     * Works like getMaxArea but over GeoLine and GeoMultiLine lengths; lengths 4 and 9 give 9, and
     * no lines give 0.
     */
    private double getMaxLength(List<IGeometry> gs) {
        double maxLength = 0;
        for (IGeometry g : gs) {
            if (g instanceof GeoLine) {
                GeoLine gm = (GeoLine) g;
                if (gm.getLength() > maxLength) {
                    maxLength = gm.getLength();
                }

            }
            if (g instanceof GeoMultiLine) {
                GeoMultiLine gm = (GeoMultiLine) g;
                if (gm.getLength() > maxLength) {
                    maxLength = gm.getLength();
                }

            }
        }
        return maxLength;
    }


    /**
     * Compares with ==, so area must come from the same getAreaEx(ZoneType3) computation as
     * maxArea; with areas 12 and 5 and maxArea 12, the 12 piece replaces the selected row's
     * geometry and the 5 piece becomes a new row.
     */
    private void createResultDataRow(double maxArea, IGeometry gm, double area) {
        if (area == maxArea) {
            originalDataRow.setGeometry(gm);
            newGeometry = gm;
        } else {
            DataRow dataRow = new DataRow(originalDataRow.getTableName());
            dataRow.setJSON(getOriginalJson());
            dataRow.setGeometry(gm);
            newRows.add(dataRow);
        }

    }

    /**
     * Same split rule as createResultDataRow, using lengths from getMaxLength.
     */
    private void createLineResultDataRow(double maxLength, IGeometry gm, double length) {
        if (length == maxLength) {
            originalDataRow.setGeometry(gm);
            newGeometry = gm;
        } else {
            DataRow dataRow = new DataRow(originalDataRow.getTableName());
            dataRow.setJSON(getOriginalJson());
            dataRow.setGeometry(gm);
            newRows.add(dataRow);
        }
    }

    /**
     * Rebuilds the JSON from its string so that removing the two keys changes only the copy; if
     * parsing fails, the stack trace is printed and the selected row's own JSON object is returned
     * unchanged.
     */
    private JSONObject getOriginalJson() {
        JSONObject originalJson = originalDataRow.getJSON();

        try {
            originalJson = new JSONObject(originalJson.toString());
            originalJson.remove("pk_uid");
            originalJson.remove("mzguid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return originalJson;
    }

    /**
     * Re-snapshots from the selected row's current geometry, which may already be a piece placed
     * by createResultDataRow, and sets the list of new rows to null.
     */
    private void reset() {
        newRows = null;
        geo = (IGeometry) originalDataRow.getGeometry();
        oldDataRow = originalDataRow.cloneThis();
        oldDataRow.setGeometry(geo);
    }

    private void setNewObjectId() {
    }
}
