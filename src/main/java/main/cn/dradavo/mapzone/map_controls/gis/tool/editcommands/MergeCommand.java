/*
 * Merges the selected rows into the row whose id is mergeid, without the connectivity, boundary
 * and interceptor checks of EditMergeFeatureHandler. mergeFinished needs at least two selected
 * rows from one table. It unions their geometries in selection order, saves the union on the
 * matching row, deletes the rest and records an undo operation for the saved row. mergeid is set
 * through the two-argument constructor or setMergeid before mergeFinished is called.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.MergeOperation;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * <p>
 * Description ：Merge命令
 * </p>
 */
public class MergeCommand {

    private MapControl mapControl;
    private String mergeid;

    public MergeCommand(MapControl mapControl) {
        this.mapControl = mapControl;
    }

    public MergeCommand(MapControl mapControl, String mergeid) {
        this.mapControl = mapControl;
        this.mergeid = mergeid;
    }

    /**
     * <p>
     * Description ：MergeFinish方法
     * </p>
     *
     * @return 是否合并操作成功
     */
    public boolean mergeFinished() {
        // 取DataRow
        List<DataRow> rows = mapControl.getGeoMap().getSelectDataRows();
        if (rows == null) {
            return false;
        }
        // Snapshot taken before any change, for MergeOperation's undo.
        List<DataRow> cloneRows = cloneRows(rows);
        // 检查选中的数据量
        if (rows.size() < 2) {
            return false;
        }

        String tableName = rows.get(0).getTableName();

        // 所有选中数据须属于同一张表
        for (DataRow dataRow : rows) {
            if (!dataRow.getTableName().equals(tableName)) {
                return false;
            }
        }


        IGeometry g1 = null;

        // With three rows the result is Union(Union(first, second), third).
        for (int i = 0; i < rows.size(); i++) {
            if (i == 0) {
                g1 = (IGeometry) rows.get(0).getGeometry();
            } else {
                IGeometry g2 = (IGeometry) rows.get(i).getGeometry();
                g1 = SpatialAnylize.Union(g1, g2);
            }
        }

        // 保存合并后的几何形状，删除其余数据
        for (int i = 0; i < rows.size(); i++) {
            // No earlier step checks that some row matches mergeid; with no match, every row takes
            // the delete branch and the method still returns true.
            if (rows.get(i).getId().equals(mergeid)) {
                rows.get(i).setGeometry(g1);
                rows.get(i).save();
                // Recorded after the save, with the pre-merge snapshot and the saved row.
                mapControl.getGeoMap().getUndoRedoManager()
                        .doOperation(new MergeOperation(mapControl, cloneRows, rows.get(i)));
            } else {
                rows.get(i).setGeometry(null);
                rows.get(i).deleteInDB();
            }
        }

        return true;
    }

    /*
     * 复制数据
     * */
    private List<DataRow> cloneRows(List<DataRow> rows) {
        List<DataRow> ds = new ArrayList<>();
        for (DataRow d : rows) {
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
     * @param mergeid mergeid
     */
    public void setMergeid(String mergeid) {
        this.mergeid = mergeid;
    }


}
