/*
 * Merges the selected features into the selected feature whose id is mergeid, as the finishing
 * step of a merge edit. afterEditFinished reads the selection and snapshots it. It then checks the
 * row count, connectivity, the presence of the base row and the boundary layer, and asks the edit
 * interceptors to approve the merged result, all before anything is written. Only then does it
 * give the base row the union geometry, save it and delete the other rows, gathering the undo
 * record in the shared group field. Every other IEditHandler callback returns false.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.operation.OperationGroup;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.CommonAutoFillField;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.MergeOperation;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorBase;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorManager;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchPretreatment;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * <p>
 * Description ：Merge命令
 * </p>
 */
public class EditMergeFeatureHandler implements IEditHandler {

    private MapControl mapControl;
    /**
     * Id of the selected row that survives the merge; set by the constructor or setMergeid and
     * compared with each row's getId().
     */
    private String mergeid;
    /**
     * Created anew in each merge that passes all checks, just before the save interceptors receive
     * it, then handed to the undo-redo manager.
     */
    private OperationGroup group;//undo-redo

    /**
     * Built lazily by getOriDataRows on first need and then reused by later calls on this handler
     * instance.
     */
    private List<Object> oriDataRowsCopy;

    public EditMergeFeatureHandler(MapControl mapControl, String mergeid) {
        this.mapControl = mapControl;
        this.mergeid = mergeid;
    }

    /*
    * 复制数据
    * */
    private List<DataRow> cloneRows(List<DataRow> rows) {
        List<DataRow> ds = new ArrayList<>();
        for (DataRow d : rows) {
            // Each copy is given the source row's geometry object itself rather than a Clone() of
            // it as in getOriDataRows.
            DataRow r = d.cloneThis();
            r.setGeometry(d.getGeometry());
            ds.add(r);
        }
        return ds;
    }

    /**
     * <p>
     * Description ：设置合并图斑的主图斑id
     * </p>
     *
     * @param mergeid id
     */
    public void setMergeid(String mergeid) {
        this.mergeid = mergeid;
    }

    @Override
    public boolean afterEditCanceled() {
        return false;
    }

    /**
     * Returns EditDataInvalid for a null or single-row selection, one that
     * SketchPretreatment.isConnected rejects, or one with no row whose id equals mergeid;
     * EditBeyondBoundary when the union leaves the table's attributed boundary layer;
     * EditBusinessError when an interceptor vetoes; otherwise EditSuccessfull after writing.
     */
    @Override
    public EditResultType afterEditFinished() {
        // 取DataRow
        List<DataRow> rows = mapControl.getGeoMap().getSelectDataRows();

        if (rows == null) {
            return EditResultType.EditDataInvalid;
        }

        // Snapshot of the rows before any change; MergeOperation receives it for undo and
        // getOriDataRows copies it for the save interceptors.
        List<DataRow> cloneRows = cloneRows(rows);
        // 检查选中的数据量
        if (rows.size() < 2) {
            return EditResultType.EditDataInvalid;
        }
        // 判断相交性
        if (!SketchPretreatment.isConnected(rows)) {
            return EditResultType.EditDataInvalid;
        }

        String tableName = rows.get(0).getTableName();
        IGeometry g1 = null;
        // Replaced by a clone of the selected row whose id is mergeid.
        DataRow cloneResult = new DataRow(tableName);
        boolean hasBase = false;

        // For rows A, B, C with mergeid equal to B's id, g1 becomes A, then Union(A, B), then
        // Union(A∪B, C), and cloneResult becomes a copy of B.
        for (int i = 0; i < rows.size(); i++) {
            DataRow dataRow = rows.get(i);
            if (dataRow.getId().equals(mergeid)) {
                cloneResult = dataRow.cloneThis();
                hasBase = true;
            }
            IGeometry g2 = (IGeometry) dataRow.getGeometry();
            if (i == 0) {
                g1 = g2;
            } else {
                g1 = SpatialAnylize.Union(g1, g2);
            }
        }
        // A null or unmatched mergeid leaves hasBase false, since no getId() equals it, so the
        // merge is refused before any row is touched.
        if (!hasBase) {
            return EditResultType.EditDataInvalid;
        }
        // 检查是否越界
        Table table = DataManager.getInstance().getTable(tableName);
        // The boundary check runs only when the table has an attributed layer; with none, any
        // union is accepted.
        FeatureLayer boundaryLayer = SketchPretreatment.getAttributedLayer(table, mapControl);
        if (boundaryLayer != null && SketchPretreatment.isBeyoundBoundary(g1, boundaryLayer)) {
            return EditResultType.EditBeyondBoundary;
        }
        ArrayList<DataRow> preTreatData = new ArrayList<>();
        ArrayList<DataRow> afterTreatData = new ArrayList<>();
        //合并业务接口
        cloneResult.setGeometry(g1);
        preTreatData.add(cloneResult);
        if (!beforeEditOperation(table, preTreatData)) {
            return EditResultType.EditBusinessError;
        }
        // The second hook also gets the original rows as the affected set, together with the same
        // one-row result list.
        if (!beforeEditOperation2(table, rows, preTreatData)) {
            return EditResultType.EditBusinessError;
        }
        // The list is reused for the save hooks, which must see the real base row rather than the
        // copy.
        preTreatData.clear();
        for (int i = 0; i < rows.size(); i++) {
            DataRow dataRow = rows.get(i);
            if (dataRow.getId().equals(mergeid)) {
                dataRow.setGeometry(g1);

                // group has to exist before beforeSaveEditOption, which passes it to the
                // interceptors.
                group = new OperationGroup();
                preTreatData.add(dataRow);
                beforeSaveEditOption(table, preTreatData, afterTreatData, cloneRows);
                // If the save interceptor put a row into afterTreatData, its first entry becomes
                // the row that is recorded and saved instead of the selected one.
                if (0 != afterTreatData.size()) {
                    dataRow = afterTreatData.get(0);
                }
                group.addOperation(new MergeOperation(mapControl, cloneRows, dataRow));
                dataRow.save();
                // afterTreatData is passed as the pre-save list, so when it is empty this hook
                // does nothing.
                afterSaveEditOption(table, afterTreatData, new ArrayList<DataRow>());
            } else {
                // Each non-base row loses its geometry and is removed from the database; cloneRows
                // keeps its earlier state for undo.
                dataRow.setGeometry(null);
                dataRow.deleteInDB();
            }
        }
        // group is non-null here because hasBase guaranteed the loop met the base row.
        mapControl.getGeoMap().getUndoRedoManager().doOperation(group);
        MZLog.MZStabilityLog("执行合并操作结束，合并成功");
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
        return EditInterceptorManager.getInstance().beforeEditOperation(table, preTreatData,
                EditInterceptorBase.EditInterceptorType.InterceptorMerge);
    }

    private boolean beforeEditOperation2(Table table, List<DataRow> affectedDataRows, List<DataRow> resultDataRows) {
        return EditInterceptorManager.getInstance().beforeEditOperation2(table, affectedDataRows, resultDataRows,
                EditInterceptorBase.EditInterceptorType.InterceptorMerge);
    }

    /**
     * Fills fields through CommonAutoFillField, then lets the interceptors turn preTreatData into
     * afterTreatData, given group and copies of the original rows; a null or empty list skips both
     * steps.
     */
    private void beforeSaveEditOption(Table table, ArrayList<DataRow> preTreatData, ArrayList<DataRow> afterTreatData,
                                      List<DataRow> oriDataRow) {
        if (preTreatData == null || preTreatData.isEmpty()) {
            return;
        }
        CommonAutoFillField.autoFillField(mapControl, table, preTreatData, 1);
        EditInterceptorManager.getInstance().beforeSaveEditOption(table, preTreatData, afterTreatData, group, EditInterceptorBase.EditInterceptorType.InterceptorMerge, getOriDataRows(oriDataRow));
    }

    private void afterSaveEditOption(Table table, ArrayList<DataRow> preTreatData, ArrayList<DataRow> afterTreatData) {
        if (preTreatData == null || preTreatData.isEmpty()) {
            return;
        }
        EditInterceptorManager.getInstance().afterSaveEditOption(table, preTreatData, afterTreatData, group, EditInterceptorBase.EditInterceptorType.InterceptorMerge);
    }

    /**
     * Copies the given rows once, each with a Clone() of its geometry, and caches them in
     * oriDataRowsCopy; later calls return that cached list whatever rows they pass.
     */
    private List<Object> getOriDataRows(List<DataRow> cloneRows) {
        if (oriDataRowsCopy == null) {
            oriDataRowsCopy = new ArrayList<>();
            for (DataRow dataRow : cloneRows) {
                DataRow oriDataRowCopy = dataRow.cloneThis();
                oriDataRowCopy.setGeometry(((IGeometry) dataRow.getGeometry()).Clone());
                oriDataRowsCopy.add(oriDataRowCopy);
            }
        }
        return oriDataRowsCopy;
    }

}
