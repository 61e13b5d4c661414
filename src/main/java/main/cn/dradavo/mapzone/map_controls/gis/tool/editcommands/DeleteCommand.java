/*
 * Deletes the map's currently selected rows by submitting one delete operation to the map's
 * undo/redo manager, then returns true.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands;

import com.draderio.mapzone.data.core.DataRow;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.DeleteDataRowOperation;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class DeleteCommand {
    private MapControl mapControl;

    public DeleteCommand(MapControl mapControl) {
        this.mapControl = mapControl;
    }

    public boolean deleteFinished() {
        List<DataRow> row = mapControl.getGeoMap().getSelectDataRows();
        mapControl.getGeoMap().getUndoRedoManager().doOperation(new DeleteDataRowOperation(row, mapControl));
        return true;
    }
}
