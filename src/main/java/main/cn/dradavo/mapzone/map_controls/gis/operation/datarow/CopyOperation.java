/*
 * Saves a list of already built rows as one undoable step. doOperation and redo do the same work:
 * save each row, collect its id, clear the selection, select the saved rows and refresh the map.
 * undo clears the selection, deletes each row from the database and refreshes.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.transaction.IOperation;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class CopyOperation implements IOperation {
    MapControl mapControl;
    List<DataRow> dataRows;

    public CopyOperation(MapControl mapControl, List<DataRow> dataRows) {
        this.mapControl = mapControl;
        this.dataRows = dataRows;
    }

    @Override
    public void undo() {
        mapControl.getGeoMap().clearSelections();
        for (DataRow dataRow : dataRows) {
            dataRow.deleteInDB();
        }
        mapControl.getGeoMap().refreshAsync();
    }

    @Override
    public void redo() {
        List<String> ids = new ArrayList<>();
        for (DataRow dataRow : dataRows) {
            dataRow.save();
            ids.add(dataRow.getId());
        }
        mapControl.getGeoMap().clearSelections();
        // The table is looked up by the first row's table name, so the list must be non-empty and
        // the rows are selected as rows of that one table.
        mapControl.getGeoMap().mapSelect(DataManager.getInstance().getTable(dataRows.get(0).getTableName()), ids);
        mapControl.getGeoMap().refreshAsync();
    }

    @Override
    public void doOperation() {
        List<String> ids = new ArrayList<>();
        for (DataRow dataRow : dataRows) {
            dataRow.save();
            ids.add(dataRow.getId());
        }
        mapControl.getGeoMap().clearSelections();
        mapControl.getGeoMap().mapSelect(DataManager.getInstance().getTable(dataRows.get(0).getTableName()), ids);
        mapControl.getGeoMap().refreshAsync();
    }
}
