/*
 * Reshapes one polygon feature on an edit layer with a line the user sketches, and records the
 * change as an undoable operation. When the sketch finishes, executeReshape checks the line. It
 * then cuts the polygon with SpatialAnylize.ConcatenatePolygon, either alone or, when the table's
 * topology is enabled, together with the polygons around the line. The helpers fill the shared
 * lists relevantRows, newGeometrys, oldGeometrys and disputeRows, and move geoPolygon and
 * originalDataRow to the new shape. executeReshape then simplifies the results and wraps them in a
 * ReshapeOperation whose undo/redo callback keeps this handler in step. It hands that operation to
 * the map's undo/redo manager and publishes the affected ids through the sketch result extra info.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.edittools;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.event.SkecthEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.ReshapeOperation;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchPretreatment;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchResultType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure.MeasureType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SketchReshapeFeatureHandler implements ISketchHandler {
    private SketchGeometryType sketchGeometryType;
    /**
     * Result codes of createResultDataRowA: 0 marks the edited feature itself, 2 marks another
     * existing feature whose geometry was changed.
     */
    private final int IS_ORIGINAL_DATA = 0;
    private final int IS_NEW_DATA = 2;
    /**
     * relevantRows and newGeometrys are parallel: the row at index i is paired with the geometry
     * at index i, and a null geometry marks a row whose polygon was removed.
     */
    private List<DataRow> relevantRows = new ArrayList<>();
    private List<IGeometry> newGeometrys = new ArrayList<>();
    /**
     * Prior geometries of neighbouring features that were changed or removed; the edited feature's
     * prior shape is kept in oldDataRow instead.
     */
    private List<IGeometry> oldGeometrys = new ArrayList<>();
    /**
     * Rows created for polygons that appear only in the reshape output; their ids go into
     * newObjectId after index 1.
     */
    private List<DataRow> disputeRows = new ArrayList<>();

    /**
     * Layout: [0] is the edited feature's mzguid, [1] its id, then one id per dispute row, so two
     * dispute rows give a length of 4.
     */
    private String[] newObjectId;
    /**
     * Existing rows matched by an output polygon id, refilled on each reshape and passed to the
     * second business check.
     */
    List<DataRow> affectedDataRowsModifyBefore = new ArrayList<>();
    private MapControl mapControl;
    /**
     * Current geometry of the edited feature; the reshape replaces it with the new shape and
     * undo/redo sets it to the restored one.
     */
    private IGeometry geoPolygon;
    private DataRow originalDataRow;
    /**
     * Clone of the edited row that carries its pre-reshape geometry, given to ReshapeOperation as
     * the old state.
     */
    private DataRow oldDataRow;
    private ILayer editLayer;
    private SkecthEvent.SketchResultExtraInfo resultExtraInfo;

    public SketchReshapeFeatureHandler(MapControl mapControl, ILayer editLayer, DataRow originalDataRow,
            IGeometry geoPolygon, SketchGeometryType sketchGeometryType) {
        this.mapControl = mapControl;
        this.originalDataRow = originalDataRow;
        this.sketchGeometryType = sketchGeometryType;
        this.geoPolygon = geoPolygon;
        this.editLayer = editLayer;
    }

    @Override
    public Object getSketchTarget() {
        return null;
    }

    @Override
    public SketchGeometryType getSketchGeometryType() {
        return this.sketchGeometryType;
    }

    /**
     * The point-collect, undo, redo, reverse and cancel hooks of this handler do no work and
     * return false; only finishing the sketch triggers the reshape.
     */
    @Override
    public boolean beforePointCollect(List<GeoPoint> geoPoints, GeoPoint currentPoint) {
        return false;
    }

    @Override
    public void afterPointCollected(List<GeoPoint> geoPoints, GeoPoint currentPoint) {

    }

    @Override
    public boolean beforeSketchUndo(List<GeoPoint> geoPoints) {

        return false;
    }

    @Override
    public boolean afterSketchUndo(List<GeoPoint> geoPoints) {

        return false;
    }

    @Override
    public boolean beforeSketchRedo(List<GeoPoint> geoPoints) {

        return false;
    }

    @Override
    public boolean afterSketchRedo(List<GeoPoint> geoPoints) {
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

        return true;
    }

    /**
     * Linear scan that stops at the first match; an empty list gives false.
     */
    private boolean IsExistPolygonID(int polygonID, List<Integer> lstPolygonID) {
        boolean exist = false;

        for (int i = 0; i < lstPolygonID.size(); i++) {
            if (polygonID == lstPolygonID.get(i)) {
                exist = true;
                break;
            }
        }
        return exist;
    }



    /// <summary>
    /// 根据ID从争议列表中查找结果
    /// </summary>
    private int getPolygonIDFromDisputeList(int nDisputePolygonID, List<ArrayList> lstArrDisputePolygonID) {
        int nDisputeId = -1;
        for (int i = 0; i < lstArrDisputePolygonID.size(); i++) {
            List<Integer> eachLstDisputePolygonID = lstArrDisputePolygonID.get(i);
            nDisputeId = eachLstDisputePolygonID.get(0);
            if (nDisputeId == nDisputePolygonID) {

                return eachLstDisputePolygonID.get(1);
            }
        }
        return -1;
    }

    /// <summary>
    /// 新的拼接实现
    /// </summary>
    /// <param name="geoPoints">绘制的草图线节点</param>
    private int executeReshape(List<GeoPoint> geoPoints) {
        // Stays SketchLineInvalid unless one of the reshape paths succeeds.
        int result = SketchResultType.SketchLineInvalid.getValue();
        // A line needs at least two points; null, empty or single-point sketches are rejected
        // before any geometry is built.
        if (geoPoints == null || geoPoints.size() <= 1) {

            return result;
        }

        GeoLine line = new GeoLine(geoPoints.get(0).getCoordinateSystem());
        line.addPoints(geoPoints);

        // A line that crosses itself is rejected before any feature is touched.
        if (!line.isSimple()) {
            return SketchResultType.SketchLineInvalid.getValue();
        }

        // Snapshot of the shape before the reshape, used to roll back geoPolygon and
        // originalDataRow if a business check fails.
        IGeometry geometryCopy = geoPolygon.Clone();
        oldDataRow = originalDataRow.cloneThis();
        oldDataRow.setGeometry(geometryCopy);
        FeatureLayer editFeatureLayer = (FeatureLayer) this.editLayer;
        // With topology disabled, only the edited polygon is cut; otherwise the neighbours near
        // the line take part and may be changed, removed or split off.
        if (SketchPretreatment.isTopologyDisable(editFeatureLayer.getTable())) {
            result = reshapeWithDisableTopology(line);
        } else {
            result = reshapeWithTopology(line);
        }

        if (result == SketchResultType.SketchSuccessfull.getValue()) {
            // The lists are copied and cleared so they can be rebuilt with simplified geometries;
            // clear() is usable here because no ReshapeOperation holds these lists yet.
            List<DataRow> LrelevantRows = new ArrayList<>();
            List<IGeometry> LnewGeometrys = new ArrayList<>();
            LrelevantRows.addAll(relevantRows);
            LnewGeometrys.addAll(newGeometrys);
            relevantRows.clear();
            newGeometrys.clear();
            for (int i = 0; i < LrelevantRows.size(); i++) {
                DataRow dataRow = LrelevantRows.get(i);
                // Removed features keep their null geometry and are not simplified.
                if (LnewGeometrys.get(i) == null) {
                    relevantRows.add(dataRow);
                    newGeometrys.add(null);
                    continue;
                }
                // The row's own geometry was already set to its new shape by the reshape helpers,
                // so that shape is the one simplified.
                List<IGeometry> geoPolygons = SpatialAnylize.simplify((IGeometry) dataRow.getGeometry());
                // The first simplified part stays on the existing row; if simplify returns three
                // parts, parts 1 and 2 become two new rows.
                dataRow.setGeometry(geoPolygons.get(0));
                relevantRows.add(dataRow);
                newGeometrys.add(geoPolygons.get(0));
                // 简化后拆成多个部分时，为其余部分新建要素
                if (geoPolygons.size() > 1) {

                    for (int j = 1; j < geoPolygons.size(); j++) {
                        // Attributes are copied from the row being split, not from the edited
                        // feature, without pk_uid and mzguid. These rows are not added to
                        // disputeRows, so their ids do not appear in newObjectId.
                        DataRow newDataRow = new DataRow(originalDataRow.getTableName());
                        JSONObject originalJson = dataRow.getJSON();
                        try {
                            originalJson = new JSONObject(originalJson.toString());
                            originalJson.remove("pk_uid");
                            originalJson.remove("mzguid");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        newDataRow.setJSON(originalJson);
                        newDataRow.setGeometry(geoPolygons.get(j));
                        relevantRows.add(newDataRow);
                        newGeometrys.add(geoPolygons.get(j));
                    }
                }
            }





            // The undo/redo callback keeps geoPolygon and originalDataRow in step with the
            // geometry that undo or redo restores. For code 1 it stores a new id array for this
            // operation's rows in resultExtraInfo and posts the redo event.
            final List<DataRow> operationDisputeRows = disputeRows;
            // The operation gets the old and new state of the edited row plus the parallel row and
            // geometry lists built above.
            ReshapeOperation reshapeOperation = new ReshapeOperation(
                    mapControl, oldDataRow, originalDataRow,
                    (IGeometry) oldDataRow.getGeometry(),
                    relevantRows, newGeometrys, oldGeometrys) {

                @Override
                public void afterReshapeUndoRedo(IGeometry newGeometry, int undoRedoCode) {
                    // Runs on both undo and redo, so later reshapes start from the geometry the
                    // user sees.
                    SketchReshapeFeatureHandler.this.geoPolygon = newGeometry;
                    SketchReshapeFeatureHandler.this.originalDataRow.setGeometry(SketchReshapeFeatureHandler.this.geoPolygon);
                    if (undoRedoCode == 1) {
                        SketchReshapeFeatureHandler.this.newObjectId = new String[operationDisputeRows.size() + 2];
                        SketchReshapeFeatureHandler.this.newObjectId[0] = SketchReshapeFeatureHandler.this.originalDataRow.getValue("mzguid");
                        SketchReshapeFeatureHandler.this.newObjectId[1] = SketchReshapeFeatureHandler.this.originalDataRow.getId();
                        int i = 2;
                        for (DataRow dataRow : operationDisputeRows) {
                            SketchReshapeFeatureHandler.this.newObjectId[i] = dataRow.getId();
                            i++;
                        }
                        SketchReshapeFeatureHandler.this.getSketchResultExtraInfo()
                                .setSketchResultExtraInfo(SketchReshapeFeatureHandler.this.newObjectId);
                        // postUpdateAdjunct only posts if the extra info already has a what value.
                        SketchReshapeFeatureHandler.this.postUpdateAdjunct(SketchReshapeFeatureHandler.this.resultExtraInfo);
                    }
                }

            };


            // On a failed check the edited feature goes back to its snapshot and the lists are
            // replaced, so nothing from this attempt reaches the undo history.
            if (!reshapeOperation.beforeEditOperation()) {
                geoPolygon = geometryCopy;
                originalDataRow.setGeometry(geometryCopy);
                reset();
                return SketchResultType.SketchBusinessCheckError.getValue();

            }
            if (!reshapeOperation.beforeEditOperation2(affectedDataRowsModifyBefore)) {
                geoPolygon = geometryCopy;
                originalDataRow.setGeometry(geometryCopy);
                reset();
                return SketchResultType.SketchBusinessCheckError.getValue();

            }
            // The ids are gathered only after the operation is handed to the manager, so they are
            // the ids the rows hold at that point.
            mapControl.getGeoMap().getUndoRedoManager().doOperation(reshapeOperation);
            setNewObjectId();

            // Gives the next reshape fresh lists, leaving the ones just passed to the operation
            // intact.
            reset();
        }

        return result;

    }

    private int reshapeWithDisableTopology(GeoLine line) {
        List<IGeometry> lstGeoSetIn = new ArrayList<>();
        List<Integer> lstPolygonIDIn = new ArrayList<>();
        lstGeoSetIn.add(geoPolygon);
        // The row id must be a decimal integer, since Integer.parseInt throws
        // NumberFormatException otherwise.
        int nPolygonID = Integer.parseInt(originalDataRow.getId());
        lstPolygonIDIn.add(nPolygonID);

        List<IGeometry> lstGeoSetOut = new ArrayList<>();
        List<Integer> lstPolygonIDOut = new ArrayList<>();
        List<ArrayList> lstArrDisputePolygonIDInfoOut = new ArrayList<>();
        SpatialAnylize.ConcatenatePolygon(line, lstGeoSetIn, lstPolygonIDIn, lstGeoSetOut, lstPolygonIDOut,
                lstArrDisputePolygonIDInfoOut);
        // An empty output means the line did not produce a reshape of the polygon.
        if (lstGeoSetOut.size() == 0) {
            return SketchResultType.SketchLineInvalid.getValue();
        }
        // 判断是否超出边界
        if (isBeyoundBoundary(lstGeoSetOut)) {
            return SketchResultType.SketchBeyondBoundary.getValue();
        }
        // With one input id, output polygons with any other id are ignored here; no new features
        // are created in this path.
        saveSimpleConcatenatePolygon(nPolygonID, lstGeoSetIn, lstPolygonIDIn, lstGeoSetOut, lstPolygonIDOut);

        return SketchResultType.SketchSuccessfull.getValue();
    }

    private int reshapeWithTopology(GeoLine line) {
        List<IGeometry> lstGeoSetIn = new ArrayList<>();
        List<Integer> lstPolygonIDIn = new ArrayList<>();
        lstGeoSetIn.add(geoPolygon);
        int nPolygonID = Integer.parseInt(originalDataRow.getId());
        lstPolygonIDIn.add(nPolygonID);
        // 准备周围相关图形数据

        SketchPretreatment.getGeoSet((FeatureLayer) editLayer, line, lstGeoSetIn, lstPolygonIDIn, nPolygonID);

        List<IGeometry> lstGeoSetOut = new ArrayList<>();
        List<Integer> lstPolygonIDOut = new ArrayList<>();
        List<ArrayList> lstArrDisputePolygonIDInfoOut = new ArrayList<>();
        SpatialAnylize.ConcatenatePolygon(line, lstGeoSetIn, lstPolygonIDIn, lstGeoSetOut, lstPolygonIDOut,
                lstArrDisputePolygonIDInfoOut);
        if (lstGeoSetOut.size() == 0) {
            return SketchResultType.SketchLineInvalid.getValue();
        }
        // 判断是否超出边界
        if (isBeyoundBoundary(lstGeoSetOut)) {
            return SketchResultType.SketchBeyondBoundary.getValue();
        }
        // Updates existing features first, so the edited feature's new shape is in place before
        // removals and new features are collected.
        saveSimpleConcatenatePolygon(nPolygonID, lstGeoSetIn, lstPolygonIDIn, lstGeoSetOut, lstPolygonIDOut);

        // 处理被删除的面：老的有的，在新的中没有
        Table t = ((FeatureLayer) editLayer).getTable();
        DataRow dataRow;
        // Any input id missing from the output is a polygon the reshape absorbed; its row is
        // recorded with its old geometry and a null new geometry.
        for (int idIn : lstPolygonIDIn) {
            boolean isExist = false;
            for (int idOut : lstPolygonIDOut) {
                if (idIn == idOut) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                dataRow = t.Query("*", "pk_uid=" + String.valueOf(idIn)).get(0);
                oldGeometrys.add((IGeometry) dataRow.getGeometry());
                dataRow.setGeometry(null);
                relevantRows.add(dataRow);
                newGeometrys.add(null);
            }
        }
        // 处理新分离出来的面，为其新建要素
        IGeometry geo1;
        // A new list rather than clear(), so an earlier operation's callback keeps the dispute
        // rows it captured.
        disputeRows = new ArrayList<DataRow>();
        for (int i = 0; i < lstGeoSetOut.size(); i++) {
            // 如果不是已经存在的，新建
            int nextId = lstPolygonIDOut.get(i);
            // Output ids that match no input id are new polygons; each becomes a row with the
            // edited feature's attributes minus its keys.
            if (!IsExistPolygonID(nextId, lstPolygonIDIn)) {
                geo1 = lstGeoSetOut.get(i);
                newGeometrys.add(geo1);
                dataRow = new DataRow(originalDataRow.getTableName());
                dataRow.setJSON(getOriginalJson());
                dataRow.setGeometry(geo1);
                relevantRows.add(dataRow);
                disputeRows.add(dataRow);
            }

        }
        return SketchResultType.SketchSuccessfull.getValue();
    }

    private void saveSimpleConcatenatePolygon(int nPolygonID, List<IGeometry> lstGeoSetIn, List<Integer> lstPolygonIDIn,
            List<IGeometry> lstGeoSetOut, List<Integer> lstPolygonIDOut) {
        // Cleared here because both reshape paths call this once per sketch.
        affectedDataRowsModifyBefore.clear();
        int geoSetOutCount = lstGeoSetOut.size();
        Table t = ((FeatureLayer) editLayer).getTable();
        for (int i = 0; i < geoSetOutCount; i++) {

            // 如果是已经存在的，更新
            int nextId = lstPolygonIDOut.get(i);
            // Only output ids that were in the input update an existing row; getIndex below
            // therefore never returns -1.
            if (IsExistPolygonID(nextId, lstPolygonIDIn)) {
                DataRow dataRow = t.Query("*", "pk_uid=" + String.valueOf(nextId)).get(0);
                affectedDataRowsModifyBefore.add(dataRow);

                int resultCode = -1;
                IGeometry g = lstGeoSetOut.get(i);
                IGeometry gms;
                // 修改原来的要素
                if (g instanceof GeoPolygon) {
                    GeoPolygon gm = (GeoPolygon) g;
                    resultCode = createResultDataRowA(dataRow, nPolygonID, gm, nextId);
                }
                // Geometries that are neither GeoPolygon nor GeoMultiPolygon leave resultCode at
                // -1 and are not recorded.
                if (g instanceof GeoMultiPolygon) {
                    GeoMultiPolygon gm = (GeoMultiPolygon) g;
                    resultCode = createResultDataRowA(dataRow, nPolygonID, gm, nextId);
                }
                // The edited feature (code 0) is carried by originalDataRow and oldDataRow, so
                // only neighbours are added to the shared lists.
                if (resultCode == IS_NEW_DATA) {
                    relevantRows.add(dataRow);
                    newGeometrys.add(g);
                    int i1 = getIndex(nextId, lstPolygonIDIn);
                    gms = lstGeoSetIn.get(i1);
                    oldGeometrys.add(gms);
                }
            }

        }

    }

    private int createResultDataRowA(DataRow dataRow, int id, IGeometry gm, int idme) {
        int resultCode = -1;

        // 如果是被编辑的多边形
        if (id == idme) {
            // oldDataRow is rebuilt from the current geoPolygon, which still holds the pre-reshape
            // shape, before both are moved to the new one.
            oldDataRow = originalDataRow.cloneThis();
            oldDataRow.setGeometry(geoPolygon);
            originalDataRow.setGeometry(gm);
            geoPolygon = gm;
            resultCode = IS_ORIGINAL_DATA;
        } else {
            // For a neighbour only the queried row is changed; dataRow is not used in the
            // edited-feature branch.
            dataRow.setGeometry(gm);
            resultCode = IS_NEW_DATA;
        }

        return resultCode;
    }

    /// <summary>
    /// 判断是否超边界
    /// </summary>
    private boolean isBeyoundBoundary(List<IGeometry> lstGeoSetOut) {
        // 判断是否在有效范围内
        // 1查找所有相关图形实体
        FeatureLayer editFeatureLayer = (FeatureLayer) editLayer;
        // Boundary checking applies only when the edit layer has an attributed layer.
        FeatureLayer attributionLayer = SketchPretreatment.getAttributedLayer(editFeatureLayer, mapControl);
        // 该图层没有关联面图层，就不用判断是否越界
        if (attributionLayer == null) {
            return false;
        }
        List<IGeometry> nearByGeometrys = new ArrayList<IGeometry>();
        // The search uses the edited feature's geometry before the reshape, and id -1. If
        // getGeoSet returns false, the output counts as out of bounds.
        if (!SketchPretreatment.getGeoSet(attributionLayer, (IGeometry) originalDataRow.getGeometry(), nearByGeometrys,
                new ArrayList<Integer>(), -1)) {
            return true;
        }
        // 2判断是否超出边界

        for (IGeometry geometry : lstGeoSetOut) {
            // One output polygon outside the boundary is enough to reject the whole reshape.
            if (SketchPretreatment.isBeyoundBoundary(geometry, nearByGeometrys)) {
                return true;
            }
        }
        return false;
    }

    // 将 extra 合并到指定 ID 的要素图形中
    private void updateRelevantRows(int nPolyUnionPolygonID, IGeometry extra) {
        IGeometry geo0;
        IGeometry geoReslut;
        // Relies on the index pairing of relevantRows and newGeometrys, so the merged shape is
        // written to the same index in both.
        if (relevantRows.size() == 0) {
            return;
        }

        int i = 0;
        for (DataRow dataRow : relevantRows) {

            // Ids are compared as strings, so "12" matches 12 but "012" does not.
            if (dataRow.getId().equals("" + nPolyUnionPolygonID)) {

                geo0 = (IGeometry) dataRow.getGeometry();
                geoReslut = SpatialAnylize.Union(geo0, extra);
                dataRow.setGeometry(geoReslut);
                newGeometrys.set(i, geoReslut);
            }
            i++;
        }
    }

    private JSONObject getOriginalJson() {
        JSONObject originalJson = originalDataRow.getJSON();
        try {
            // Round-tripping through a string gives a separate object, so removing the keys leaves
            // originalDataRow's JSON untouched; if parsing fails, the row's own object is returned
            // with the keys still in it.
            originalJson = new JSONObject(originalJson.toString());
            originalJson.remove("pk_uid");
            originalJson.remove("mzguid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return originalJson;
    }

    /**
     * These are new lists rather than clear() calls, so the list objects already passed to a
     * ReshapeOperation are never emptied by this handler. disputeRows is not reset here; each
     * undo/redo callback keeps its own reference to the list it was created with.
     */
    private void reset() {
        relevantRows = new ArrayList<>();
        newGeometrys = new ArrayList<>();
        oldGeometrys = new ArrayList<>();
    }


    private int getIndex(int id, List<Integer> inids) {
        int index = -1;
        for (int i = 0; i < inids.size(); i++) {
            if (id == inids.get(i)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void setNewObjectId() {

        // Same layout as the array built in the undo/redo callback, but from the dispute rows of
        // the reshape just finished.
        newObjectId = new String[disputeRows.size() + 2];
        newObjectId[0] = originalDataRow.getValue("mzguid");
        newObjectId[1] = originalDataRow.getId();
        int i = 2;
        for (DataRow dataRow : disputeRows) {
            newObjectId[i] = dataRow.getId();
            i++;
        }
        // Reuses the lazily created extra info, so the callback and this method write to the same
        // object.
        resultExtraInfo = getSketchResultExtraInfo();
        resultExtraInfo.setSketchResultExtraInfo(newObjectId);

    }

    @Override
    public int afterSketchFinished(List<GeoPoint> geoPoints) {

        // Returns a SketchResultType code: invalid line, beyond boundary, business check error, or
        // success.
        return executeReshape(geoPoints);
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
    public void drawSketchDecorator(List<GeoPoint> geoPoints) {

    }

    @Override
    public SkecthEvent.SketchResultExtraInfo getSketchResultExtraInfo() {
        // Created on first use and kept, so every later call returns the same instance.
        if (resultExtraInfo == null) {
            resultExtraInfo = new SkecthEvent.SketchResultExtraInfo();
        }

        return resultExtraInfo;
    }

    private void postUpdateAdjunct(SkecthEvent.SketchResultExtraInfo resultExtraInfo) {

        // Only extra info that already has a what value is re-posted; what is overwritten with
        // "redo" and sent on the default EventBus as an update-adjunct event.
        if (resultExtraInfo.what != null) {

            resultExtraInfo.what = "redo";
            SkecthEvent skecthEvent = new SkecthEvent(SkecthEvent.SKECTH_UPDATE_ADJUCNT);
            skecthEvent.setSketchResultExtraInfo(resultExtraInfo);
            EventBus.getDefault().post(skecthEvent);
        }
    }

    @Override
    public MeasureType getMeasureType() {
        return null;
    }

}
