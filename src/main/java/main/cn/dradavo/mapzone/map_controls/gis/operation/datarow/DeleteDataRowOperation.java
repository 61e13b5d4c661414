/*
 * Deletes a list of rows from the database as an undoable step. At construction each row is
 * cloned, marked new and given the row's geometry, so the geometry survives even though the delete
 * clears it on the original row. undo copies the geometry back by list position, then saves and
 * selects the original rows. doOperation and redo clear the geometry and delete each row, then
 * show the area where the first row was.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.transaction.IOperation;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class DeleteDataRowOperation implements IOperation {
    private List<DataRow> mRows;
    private MapControl mapControl;
    private List<DataRow> cloneRows;

    public DeleteDataRowOperation(List<DataRow> rows, MapControl mapControl) {
        this.mRows = rows;
        // The clones must be taken here, before doOperation sets the geometries to null.
        this.cloneRows = creatCloneRows(rows);
        this.mapControl = mapControl;
    }

    private List<DataRow> creatCloneRows(List<DataRow> rows) {
        List<DataRow> ds = new ArrayList<>();
        for (DataRow d : rows) {
            IGeometry o = (IGeometry) d.getGeometry();
            DataRow _d = d.cloneThis();
            _d.setRowState(DataTypes.DataRowState.DataRowNew);
            _d.setGeometry(o);
            ds.add(_d);
        }
        return ds;
    }

    @Override
    public void undo() {
        List<String> ids = new ArrayList<>();
        int i = 0;
        for (DataRow d : mRows) {
            // Clones and rows share list positions, so the i-th clone restores the i-th row.
            d.setGeometry(cloneRows.get(i++).getGeometry());
            d.save();
            ids.add(d.getId());
        }
        mapControl.getGeoMap().mapSelect(DataManager.getInstance().getTable(mRows.get(0).getTableName()), ids);
        handleIfOutView((IGeometry) mRows.get(0).getGeometry());
    }

    @Override
    public void redo() {
        // The first row's geometry is read before it is cleared, so the view can still move to it
        // after the delete.
        IGeometry geometry = (IGeometry) mRows.get(0).getGeometry();
        for (DataRow d : mRows) {
            d.setRowState(DataTypes.DataRowState.DataRowSaved);
            d.setGeometry(null);
            d.deleteInDB();
        }
        handleIfOutView(geometry);
        mapControl.getGeoMap().onSelectionChanged();
    }

    @Override
    public void doOperation() {
        IGeometry geometry = (IGeometry) mRows.get(0).getGeometry();
        for (DataRow d : mRows) {
            d.setGeometry(null);
            d.deleteInDB();
        }
        handleIfOutView(geometry);
    }

    private void handleIfOutView(IGeometry targetGeometry) {
        if (targetGeometry != null) {
            if (!mapControl.getGeoMap().getViewBound().intersect(targetGeometry.getEnvelope())) {
                mapControl.getGeoMap().moveTo(targetGeometry);
            } else {
                mapControl.getGeoMap().refreshAsync();
            }
        }
    }
}
