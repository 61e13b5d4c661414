/*
 * Edit handler that copies the selected features to another layer when the edit finishes. Only
 * afterEditFinished does work; every other hook returns false. The target layer name comes from
 * setToLayerName, which EditCommand calls when it creates the handler.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.CopyOperation;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class EditCopyFeatureHandler implements IEditHandler {

    private MapControl mapControl;

    private String toLayerName;

    public EditCopyFeatureHandler(MapControl mapControl) {
        this.mapControl = mapControl;
    }

    /**
     * 功能描述：设置复制要素到的图层名称
     */
    public void setToLayerName(String toLayerName) {
        this.toLayerName = toLayerName;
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
        return false;
    }

    @Override
    public EditResultType afterEditFinished() {
        // The source rows are read at finish time, so the selection in effect then decides what is
        // copied, not the selection when the handler was made.
        List<DataRow> rows = mapControl.getGeoMap().getSelectDataRows();
        List<DataRow> newRows = new ArrayList<>();

        for (DataRow row : rows) {
            DataRow newRow = new DataRow(toLayerName);
            newRow.setGeometry(row.getGeometry());
            newRows.add(newRow);
        }

        // Success is returned once the operation is submitted, however many rows there were,
        // including none.
        mapControl.getGeoMap().getUndoRedoManager().doOperation(new CopyOperation(mapControl, newRows));
        return EditResultType.EditSuccessfull;
    }

    @Override
    public boolean beforeEditCancel() {
        return false;
    }

    @Override
    public boolean afterEditCanceled() {
        return false;
    }

}
