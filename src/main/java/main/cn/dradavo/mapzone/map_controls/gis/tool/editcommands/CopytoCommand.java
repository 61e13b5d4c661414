/*
 * Copies the geometries of the map's currently selected rows into new rows of a target layer and
 * submits them as one operation to the map's undo/redo manager. setToLayerName must be called
 * before copyToFinished; each new row receives only the geometry of its source row.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.CopyOperation;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class CopytoCommand {

    private MapControl mapControl;
    private String toLayerName;

    public CopytoCommand(MapControl mapControl) {
        this.mapControl = mapControl;
    }


    public boolean copyToFinished() {
        List<DataRow> rows = mapControl.getGeoMap().getSelectDataRows();
        List<DataRow> newRows = new ArrayList<>();
        for (DataRow row : rows) {
            DataRow newRow = new DataRow(toLayerName);
            newRow.setGeometry(row.getGeometry());
            newRows.add(newRow);
        }

        // An empty selection still submits an operation, with an empty list.
        mapControl.getGeoMap().getUndoRedoManager().doOperation(new CopyOperation(mapControl, newRows));
        return true;
    }


    public void setToLayerName(String toLayerName) {
        this.toLayerName = toLayerName;
    }


}
