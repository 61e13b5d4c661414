/*
 * Splits one feature row along a line the user sketches. The sketch must have at least two points
 * and form a simple line. The target geometry is cut by that line; a non-simple line target is
 * first broken into simple parts. The largest piece is written back onto the row itself and the
 * rest become new rows, all wrapped in one SplitOperation run through the map's undo/redo manager.
 * After each split, undo or redo, reset re-reads the target and the pre-split snapshot from the
 * row.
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
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.SplitOperation;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchResultType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure.MeasureType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分割要素
 */
public class SketchSplitFeaureHandler implements ISketchHandler {
    private String[] newObjectId;
    private List<DataRow> newRows;
    private SkecthEvent.SketchResultExtraInfo resultExtraInfo;
    /**
     * The piece kept by the row, held as the same object rather than a copy; null means no piece
     * has been chosen yet.
     */
    private IGeometry newGeometry = null;
    private MapControl mapControl;
    /**
     * Edited in place: the kept piece is set directly on this row.
     */
    private DataRow originalDataRow;
    /**
     * Clone that keeps a reference to the geometry from before the split, handed to the operation
     * as the old geometry.
     */
    private DataRow oldDataRow;
    private SketchGeometryType sketchGeometryType;
    /**
     * Geometry that gets cut; it is re-read from the row on reset.
     */
    private IGeometry geo;

    public SketchSplitFeaureHandler(MapControl mapControl, DataRow originalDataRow, IGeometry geo, SketchGeometryType sketchGeometryType) {
        this.mapControl = mapControl;
        this.originalDataRow = originalDataRow;
        // Reassigning the geometry on the clone keeps the snapshot pointing at the pre-split
        // geometry after originalDataRow.setGeometry runs.
        oldDataRow = originalDataRow.cloneThis();
        oldDataRow.setGeometry(originalDataRow.getGeometry());
        this.sketchGeometryType = sketchGeometryType;
        this.geo = geo;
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
        newGeometry = null;
        newRows = new ArrayList<>();
        return true;
    }

    @Override
    public int afterSketchFinished(List<GeoPoint> geoPoints) {

        // A line needs at least two points.
        if (geoPoints == null || geoPoints.size() < 2) {
            return SketchResultType.SketchLineInvalid.getValue();
        }
        // The line uses the coordinate system of the first point, and a self-crossing sketch is
        // rejected.
        GeoLine line = new GeoLine(geoPoints.get(0).getCoordinateSystem());
        line.addPoints(geoPoints);
        if (!line.isSimple()) {
            return SketchResultType.SketchLineInvalid.getValue();
        }

        List<IGeometry> gs = null;
        //非简单的线要素先拆分为简单线，再逐条切割
        if ((geo instanceof GeoLine || geo instanceof GeoMultiLine) && geo.isSimple() == false) {
            gs = new ArrayList<IGeometry>();
            for (IGeometry geometry : SpatialAnylize.Simplify(geo)) {
                boolean isIntersect = SpatialAnylize.IsIntersect(geometry, line);
                if (isIntersect == true) {
                    List<IGeometry> cutResult = SpatialAnylize.Cut(geometry, line);
                    // One failed cut aborts the whole split before any row is changed.
                    if (cutResult == null) {
                        return SketchResultType.SketchLineInvalid.getValue();
                    }
                    gs.addAll(cutResult);
                } else {
                    gs.add(geometry);
                }
            }

        } else {
            // Polygons and simple lines are cut in a single call.
            gs = SpatialAnylize.Cut(geo, line);
        }

        if (gs == null) {
            return SketchResultType.SketchLineInvalid.getValue();
        }
        // Both maxima are needed because the pieces may be polygons or lines.
        double maxArea = getMaxArea(gs);
        double maxLength = getMaxLength(gs);
        for (IGeometry g : gs) {
            if (g instanceof GeoPolygon) {
                GeoPolygon gm = (GeoPolygon) g;
                createResultDataRow(maxArea, gm, gm.getAreaEx(ZoneType.ZoneType3));
            }
            if (g instanceof GeoMultiPolygon) {
                GeoMultiPolygon gm = (GeoMultiPolygon) g;
                createResultDataRow(maxArea, gm, gm.getAreaEx(ZoneType.ZoneType3));
            }
            if (g instanceof GeoLine) {
                GeoLine gm = (GeoLine) g;
                createLineResultDataRow(maxLength, gm, gm.getLength());
            }
            if (g instanceof GeoMultiLine) {
                GeoMultiLine gm = (GeoMultiLine) g;
                createLineResultDataRow(maxLength, gm, gm.getLength());
            }
        }
        // The snapshot supplies the pre-split geometry, because originalDataRow now holds the kept
        // piece.
        SplitOperation splitOperation = new SplitOperation(mapControl, originalDataRow, newRows, newGeometry, (IGeometry) oldDataRow.getGeometry(), this);
        boolean com = splitOperation.beforeEditOperation();
        if (!com) {
            // Returns the error without running the operation.
            return SketchResultType.SketchBusinessCheckError.getValue();
        }
        boolean com2 = splitOperation.beforeEditOperation2();
        if (!com2) {
            return SketchResultType.SketchBusinessCheckError.getValue();
        }
        mapControl.getGeoMap().getUndoRedoManager().doOperation(splitOperation);
        setNewObjectId();
        // Re-reads state so the next sketch cuts whatever geometry the row now holds.
        reset();
        return SketchResultType.SketchSuccessfull.getValue();
    }

    /**
     * Parsing the JSON text into a new object keeps the removal of pk_uid and mzguid off the row's
     * own JSON object. On a JSONException, the stack trace is printed and that object is returned
     * as it was.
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
     * Only the first piece whose area equals maxArea is kept. For example, with areas 4, 9 and 9,
     * the first 9 stays on the row and the 4 and the second 9 become new rows.
     */
    private void createResultDataRow(double maxArea, IGeometry gm, double area) {
        //面积最大的部分留给原实体，其余部分生成新实体
        if (area == maxArea && newGeometry == null) {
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
     * Same rule for lines. For example, with lengths 2, 6 and 6, the first 6 stays on the row.
     */
    private void createLineResultDataRow(double maxLength, IGeometry gm, double length) {
        //长度最大的部分留给原实体，其余部分生成新实体
        if (length == maxLength && newGeometry == null) {
            originalDataRow.setGeometry(gm);
            newGeometry = gm;
        } else {
            DataRow dataRow = new DataRow(originalDataRow.getTableName());
            dataRow.setJSON(getOriginalJson());
            dataRow.setGeometry(gm);
            newRows.add(dataRow);
        }
    }

    private void reset() {
        newRows = null;
        geo = (IGeometry) originalDataRow.getGeometry();
        oldDataRow = originalDataRow.cloneThis();
        oldDataRow.setGeometry(geo);
    }

    /**
     * Two slots for the original row plus one per new row; three new rows give an array of length
     * 5.
     */
    private void setNewObjectId() {
        newObjectId = new String[newRows.size() + 2];
        newObjectId[0] = originalDataRow.getValue("mzguid"); //第一个位置放原实体的MZGuID
        newObjectId[1] = originalDataRow.getId(); //切割的原要素PK_UID
        int i = 2;
        for (DataRow dataRow : newRows) {
            newObjectId[i] = dataRow.getId();
            i++;
        }
        resultExtraInfo = new SkecthEvent.SketchResultExtraInfo();
        resultExtraInfo.setSketchResultExtraInfo(newObjectId);
    }

    private double getMaxArea(List<IGeometry> gs) {
        // Starting at 0 gives 0 when there are no polygons. The caller uses the same getAreaEx
        // call, so its equality test can match.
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
        // Only lines and multi-lines are considered; any other pieces leave the result at 0.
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
        // Created empty when no split has set ids yet.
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
