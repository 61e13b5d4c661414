/*
 * Records a merge whose result row already exists, so it can be undone and redone. doOperation
 * only clears the selection and shows and selects the merged row. undo deletes the merged row,
 * resets each source row to the new state, saves it, and selects the sources around the first
 * source's geometry. redo deletes the sources and saves the merged row again.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.transaction.IOperation;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 合并操作
 */
public class MergeOperation implements IOperation {


    private MapControl mapControl;
    private String  mergeId;

    private List<DataRow> preRows = new ArrayList<>();
    private DataRow newDataRow;

    public MergeOperation(MapControl mapControl, List<DataRow> preRows, DataRow newDataRow) {
        this.mapControl = mapControl;
        this.preRows = preRows;
        this.newDataRow = newDataRow;
        this.mergeId = newDataRow.getId();
    }


    @Override
    public void undo() {
        newDataRow.deleteInDB();
        List<String> ids = new ArrayList<>();
        // The geometry of the first source row decides where the view goes after undo.
        IGeometry geometry = (IGeometry) preRows.get(0).getGeometry();
        for (DataRow d : preRows) {
            d.setRowState(DataTypes.DataRowState.DataRowNew);
            d.save();
            ids.add(d.getId());
        }
        handleIfOutView(ids, geometry);
    }

    @Override
    public void redo() {
        for (DataRow d : preRows) {
            d.deleteInDB();
        }
        List<String> ids = new ArrayList<>();
        newDataRow.save();
        ids.add(newDataRow.getId());
        handleIfOutView(ids, (IGeometry) newDataRow.getGeometry());
    }

    @Override
    public void doOperation() {
        mapControl.getGeoMap().clearSelections();
        List<String> ids = new ArrayList<>();
        ids.add(newDataRow.getId());
        handleIfOutView(ids, (IGeometry) newDataRow.getGeometry());
    }

    private void handleIfOutView(List<String> ids, IGeometry targetGeometry) {
        // A geometry that is null or has no envelope skips both the view update and the selection.
        if (targetGeometry != null && targetGeometry.getEnvelope() != null) {
            GeoMap geoMap = mapControl.getGeoMap();
            if (!geoMap.getViewBound().intersect(targetGeometry.getEnvelope())) {
                geoMap.moveTo(targetGeometry);
            } else {
                mapControl.getGeoMap().refreshAsync();
            }
            // The ids are selected in the table named by the merged row, so the source and merged
            // rows are expected to be in one table.
            mapControl.getGeoMap().mapSelect(DataManager.getInstance().getTable(newDataRow.getTableName()), ids);
        }
    }

}
