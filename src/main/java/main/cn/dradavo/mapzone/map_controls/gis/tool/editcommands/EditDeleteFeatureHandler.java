/*
 * Edit handler that deletes a fixed list of rows when the edit finishes, after two interceptor
 * checks on the rows' table. afterEditFinished looks up the table from the first row and copies
 * the list for the interceptors. It stops with a business error if the list is null or empty,
 * starts with null, or either check refuses. Only then is a delete operation submitted to the
 * undo/redo manager. The undo, redo and cancel hooks do nothing and return false.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands;

import android.util.Log;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.DeleteDataRowOperation;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorBase;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class EditDeleteFeatureHandler implements IEditHandler {

    private List<DataRow> dataRows;
    private MapControl mapControl;

    public EditDeleteFeatureHandler(MapControl mapControl, List<DataRow> dataRows) {
        this.dataRows = dataRows;
        this.mapControl = mapControl;
    }

    @Override
    public boolean beforeEditUndo() {
        return false;
    }

    @Override
    public boolean afterEditUndo() {
        return false;
    }

    @Override
    public boolean beforeEditRedo() {
        return false;
    }

    @Override
    public boolean afterEditRedo() {
        return false;
    }

    @Override
    public boolean beforeEditFinish() {
        // A missing CheckStandard counts as passing; otherwise its answer decides.
        return checkStandard == null || checkStandard.checkStandard();
    }

    @Override
    public EditResultType afterEditFinished() {
        // Only the first row is checked for null, and its table is used for the whole list.
        if (dataRows == null || dataRows.size() == 0 || dataRows.get(0) == null) {
            Log.i("123", "123");
            return EditResultType.EditBusinessError;
        }

        EditResultType editResultType;
        DataRow dataRow = dataRows.get(0);
        Table table = DataManager.getInstance().getTable(dataRow.getTableName());
        // The interceptors get a copy, so additions or removals they make to it do not change
        // which rows are deleted; the original list goes to the delete operation.
        ArrayList<DataRow> preTreatData = new ArrayList<>();
        preTreatData.addAll(dataRows);


        if (!beforeEditOperation(table, preTreatData)) {
            editResultType = EditResultType.EditBusinessError;
            return editResultType;
        }

        // The second check runs only if the first passed; it uses the merge interceptor type and
        // passes the same list as both row arguments.
        if (!beforeEditOperation2(table, preTreatData)) {
            editResultType = EditResultType.EditBusinessError;
            return editResultType;
        }

        mapControl.getGeoMap().getUndoRedoManager().doOperation(new DeleteDataRowOperation(dataRows, mapControl));

        editResultType = EditResultType.EditSuccessfull;
        return editResultType;
    }

    @Override
    public boolean beforeEditCancel() {
        return false;
    }

    @Override
    public boolean afterEditCanceled() {
        return false;
    }

    /**
     * 编辑操作之前拦截器操作
     */
    private boolean beforeEditOperation(Table table, List<DataRow> resultDataRows) {
        EditInterceptorBase.EditInterceptorType type = EditInterceptorBase.EditInterceptorType.InterceptorDelete;
        return EditInterceptorManager.getInstance().beforeEditOperation(table, resultDataRows, type);
    }

    private boolean beforeEditOperation2(Table table, List<DataRow> resultDataRows) {
        EditInterceptorBase.EditInterceptorType type = EditInterceptorBase.EditInterceptorType.InterceptorMerge;
        return EditInterceptorManager.getInstance().beforeEditOperation2(table, resultDataRows, resultDataRows, type);
    }

    /**
     * Optional hook consulted by beforeEditFinish.
     */
    private CheckStandard checkStandard;

    public interface CheckStandard {
        boolean checkStandard();
    }
}
