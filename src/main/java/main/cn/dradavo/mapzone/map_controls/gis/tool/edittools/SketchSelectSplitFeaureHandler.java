/*
 * Splits every selected feature row with one fixed cutting geometry, splitGeo, when a sketch
 * finishes; the sketched points themselves are not used. The constructor and reset keep working
 * clones of the selected rows in the same order as the originals, so index i in one list matches
 * index i in the other. For each row whose cut succeeds, the largest piece stays on the clone and
 * every other piece becomes a new row. Each row's result becomes a SelectSplitOperation, and all
 * of them run together as one OperationGroup through the map's undo/redo manager. The ids of the
 * last cut row and its new rows are then exposed through getSketchResultExtraInfo.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.edittools;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.event.SkecthEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.operation.OperationGroup;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.SelectSplitOperation;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchResultType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure.MeasureType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按所选图形分割要素
 */
public class SketchSelectSplitFeaureHandler implements ISketchHandler {
    /**
     * Layout: the cut row's mzguid, then its id, then the id of each new row.
     */
    private String[] newObjectId;
    /**
     * Pieces that became new rows for the row being processed; reset sets it to null.
     */
    private List<DataRow> newRows;
    OperationGroup operationGroup;
    private SkecthEvent.SketchResultExtraInfo resultExtraInfo;
    /**
     * Copy of the piece kept by the row being processed; while null, no piece has been kept yet.
     */
    private IGeometry newGeometry = null;
    private MapControl mapControl;
    /**
     * Rows as passed in; this class only reads them, for the pre-cut geometry and to rebuild the
     * clones.
     */
    private List<DataRow> originalDataRow;
    private List<DataRow> oldDataRow;
    private SketchGeometryType sketchGeometryType;
    /**
     * The caller's list itself, emptied and refilled with the original geometries on every reset.
     */
    private List<IGeometry> geo;
    private IGeometry splitGeo;

    public SketchSelectSplitFeaureHandler(MapControl mapControl, List<DataRow> originalDataRow, List<IGeometry> geo, SketchGeometryType sketchGeometryType, IGeometry splitGeo) {
        this.mapControl = mapControl;
        this.originalDataRow = originalDataRow;
        oldDataRow = new ArrayList<>();
        for (DataRow datarow : originalDataRow) {
            // Cloning and then reassigning the geometry means a later setGeometry on the clone
            // leaves the original row's geometry in place.
            DataRow thisDatarow = datarow.cloneThis();
            thisDatarow.setGeometry(datarow.getGeometry());
            oldDataRow.add(thisDatarow);
        }
        this.sketchGeometryType = sketchGeometryType;
        this.geo = geo;
        this.splitGeo = splitGeo;
    }

    @Override
    public Object getSketchTarget() {
        return null;
    }

    @Override
    public SketchGeometryType getSketchGeometryType() {
        return sketchGeometryType;
    }

    @Override
    public boolean beforePointCollect(List<GeoPoint> geoPoints, GeoPoint point) {
        return false;
    }

    @Override
    public void afterPointCollected(List<GeoPoint> geoPoints, GeoPoint point) {
    }

    @Override
    public boolean beforeSketchUndo(List<GeoPoint> geoPoints) {
        return false;
    }

    @Override
    public boolean afterSketchUndo(List<GeoPoint> geoPoints) {
        reset();
        return false;
    }

    @Override
    public boolean beforeSketchRedo(List<GeoPoint> geoPoints) {
        return false;
    }

    @Override
    public boolean afterSketchRedo(List<GeoPoint> geoPoints) {
        reset();
        return false;
    }

    @Override
    public boolean beforeSketchReverse(List<GeoPoint> geoPoints) {
        return false;
    }

    @Override
    public boolean afterSketchReverse(List<GeoPoint> geoPoints) {
        return false;
    }

    @Override
    public boolean beforeSketchFinish(List<GeoPoint> geoPoints) {
        // Clears the kept piece and new-row list left over from an earlier sketch.
        newGeometry = null;
        newRows = new ArrayList<>();
        return true;
    }

    @Override
    public int afterSketchFinished(List<GeoPoint> geoPoints) {
        // No selected rows means there is nothing to split.
        if (oldDataRow == null || oldDataRow.size() == 0) {
            return SketchResultType.SketchBusinessCheckError.getValue();
        }
        operationGroup = new OperationGroup();
        DataRow lastCutRow = null;
        for (int i = 0; i < oldDataRow.size(); i++) {
            DataRow dataRow = oldDataRow.get(i);
            // A null cut result skips the row, so it adds no operation to the group.
            List<IGeometry> gs = SpatialAnylize.Cut((IGeometry) dataRow.getGeometry(), splitGeo);
            if (gs != null) {
                // A fresh list is started for each row, so each operation is built with its own
                // list.
                newRows = new ArrayList<DataRow>();
                // Both maxima are taken because the pieces may be polygons or lines; each piece is
                // compared only against the maximum of its own kind.
                double maxArea = getMaxArea(gs);
                double maxLength = getMaxLength(gs);
                newGeometry = null;
                for (IGeometry g : gs) {
                    if (g instanceof GeoPolygon) {
                        GeoPolygon gm = (GeoPolygon) g;
                        createResultDataRow(dataRow, maxArea, gm, gm.getAreaEx(ZoneType.ZoneType3));
                    }
                    if (g instanceof GeoMultiPolygon) {
                        GeoMultiPolygon gm = (GeoMultiPolygon) g;
                        createResultDataRow(dataRow, maxArea, gm, gm.getAreaEx(ZoneType.ZoneType3));
                    }
                    if (g instanceof GeoLine) {
                        GeoLine gm = (GeoLine) g;
                        createLineResultDataRow(dataRow, maxLength, gm, gm.getLength());
                    }
                    if (g instanceof GeoMultiLine) {
                        GeoMultiLine gm = (GeoMultiLine) g;
                        createLineResultDataRow(dataRow, maxLength, gm, gm.getLength());
                    }
                }

                // originalDataRow.get(i) supplies the pre-cut geometry, since the clone now holds
                // the kept piece; this relies on both lists sharing the same order.
                SelectSplitOperation splitOperation = new SelectSplitOperation(mapControl, dataRow, newRows, newGeometry, (IGeometry) originalDataRow.get(i).getGeometry(), this);
                // On a failed check, reset rebuilds the clones and the group built so far is never
                // run.
                boolean com = splitOperation.beforeEditOperation();
                if (!com) {
                    reset();
                    return SketchResultType.SketchBusinessCheckError.getValue();
                }
                boolean com2 = splitOperation.beforeEditOperation2();
                if (!com2) {
                    reset();
                    return SketchResultType.SketchBusinessCheckError.getValue();
                }
                operationGroup.addOperation(splitOperation);
                lastCutRow = dataRow;
            }
        }
        // This also runs when no row was cut: the group is then empty and success is still
        // returned.
        mapControl.getGeoMap().getUndoRedoManager().doOperation(operationGroup);
        // The ids are read only after the operations have run, so resultExtraInfo holds the
        // saved ids of the last row that was cut and its new rows.
        if (lastCutRow != null) {
            setNewObjectId(lastCutRow);
        }
        reset();
        return SketchResultType.SketchSuccessfull.getValue();
    }

    /**
     * Parsing the JSON text into a new object means removing pk_uid and mzguid does not touch the
     * object returned by getJSON. New rows therefore copy the attributes without those keys. On a
     * JSONException, the stack trace is printed and the object from getJSON is returned as it was.
     */
    private JSONObject getOriginalJson(DataRow olddataRow) {
        JSONObject originalJson = olddataRow.getJSON();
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
     * The newGeometry null test keeps only the first piece that matches maxArea. For example, with
     * areas 8, 5 and 8 in that order, the first 8 stays on the row, while the 5 and the second 8
     * become new rows. The kept piece is stored as a clone.
     */
    private void createResultDataRow(DataRow olddataRow, double maxArea, IGeometry gm, double area) {
        //面积最大的部分留给原实体，其余部分生成新实体
        if (area == maxArea && newGeometry == null) {
            olddataRow.setGeometry(gm);
            newGeometry = gm.Clone();
        } else {
            DataRow dataRow = new DataRow(olddataRow.getTableName());
            dataRow.setJSON(getOriginalJson(olddataRow));
            dataRow.setGeometry(gm);
            newRows.add(dataRow);
        }
    }

    /**
     * Same rule for lines. For example, with lengths 3, 7 and 7, the first 7 stays on the row and
     * the others become new rows.
     */
    private void createLineResultDataRow(DataRow olddataRow, double maxLength, IGeometry gm, double length) {
        //长度最大的部分留给原实体，其余部分生成新实体
        if (length == maxLength && newGeometry == null) {
            olddataRow.setGeometry(gm);
            newGeometry = gm.Clone();
        } else {
            DataRow dataRow = new DataRow(olddataRow.getTableName());
            dataRow.setJSON(getOriginalJson(olddataRow));
            dataRow.setGeometry(gm);
            newRows.add(dataRow);
        }
    }

    /**
     * Rebuilds geo and the clones from the original rows' current geometries, so the next sketch
     * starts from them.
     */
    private void reset() {
        newRows = null;
        geo.clear();
        oldDataRow.clear();
        for (DataRow datarow : originalDataRow) {
            geo.add((IGeometry) datarow.getGeometry());
            DataRow thisDatarow = datarow.cloneThis();
            thisDatarow.setGeometry(datarow.getGeometry());
            oldDataRow.add(thisDatarow);
        }
    }

    private void setNewObjectId(DataRow olddataRow) {
        // Two slots for the cut row plus one per new row; two new rows give an array of length 4.
        newObjectId = new String[newRows.size() + 2];
        newObjectId[0] = olddataRow.getValue("mzguid"); //第一个位置放原实体的MZGuID
        newObjectId[1] = olddataRow.getId(); //切割的原要素PK_UID
        int i = 2;
        for (DataRow dataRow : newRows) {
            newObjectId[i] = dataRow.getId();
            i++;
        }
        resultExtraInfo = new SkecthEvent.SketchResultExtraInfo();
        resultExtraInfo.setSketchResultExtraInfo(newObjectId);
    }

    private double getMaxArea(List<IGeometry> gs) {
        // Starting from 0 means a list with no polygons gives 0. The same getAreaEx call is used
        // by the caller, so the exact equality test there can match.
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

    private double getMaxLength(List<IGeometry> gs) {
        // Only lines and multi-lines count; a list without them gives 0.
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

    @Override
    public boolean beforeSketchCancel(List<GeoPoint> geoPoints) {
        return false;
    }

    @Override
    public boolean afterSketchCanceled(List<GeoPoint> geoPoints) {
        return false;
    }

    @Override
    public void drawSketchDecorator(List<GeoPoint> points) {
    }

    @Override
    public Object getSketchResultExtraInfo() {
        // Created empty when no split has recorded ids yet.
        if (resultExtraInfo == null) {
            resultExtraInfo = new SkecthEvent.SketchResultExtraInfo();
        }
        return resultExtraInfo;
    }

    @Override
    public MeasureType getMeasureType() {
        return null;
    }

}
