/*
 * Records the split of one feature row as an undoable operation: preDataRow is the reshaped
 * original with newGeometry, and rows holds the new pieces. doOperation runs field auto-fill and
 * the split interceptors, saves the new rows and then preDataRow, runs the after-save interceptors
 * and brings the result into view. undo deletes all split rows and saves a copy of the original,
 * taken at construction, with oldGeometry. redo deletes that copy, restores newGeometry, saves
 * again, writes the resulting keys into the split handler's extra info and posts an update event.
 * The two beforeEditOperation methods only ask the interceptors whether the split is allowed.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.transaction.IOperation;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.event.SkecthEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.tool.edittools.SketchSplitFeaureHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorBase;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;

public class SplitOperation implements IOperation {

  private SketchSplitFeaureHandler splitHandler;
  private MapControl mapControl;
  /**
   * Snapshot of preDataRow taken at construction and marked DataRowNew; undo gives it oldGeometry
   * and saves it in place of the split results, and redo deletes it again.
   */
  private DataRow oldDataRow;
  /**
   * New rows produced by the split; they are saved before preDataRow and deleted before it on
   * undo.
   */
  private List<DataRow> rows = new ArrayList<>();
  private DataRow preDataRow;
  private IGeometry newGeometry, oldGeometry;
  /**
   * Built on first use by getOriDataRows and kept, so later calls reuse the first snapshot.
   */
  private List<Object> oriDataRows;

  public SplitOperation(MapControl mapControl, DataRow preDataRow, List<DataRow> rows,
                        IGeometry newGeometry, IGeometry oldGeometry, SketchSplitFeaureHandler splitHandler) {
    this.mapControl = mapControl;
    this.preDataRow = preDataRow;
    // Cloned before anything is saved, so the copy carries preDataRow's values as they were when
    // the operation was built.
    oldDataRow = preDataRow.cloneThis();
    oldDataRow.setRowState(DataTypes.DataRowState.DataRowNew);
    this.rows = rows;
    this.newGeometry = newGeometry;
    this.oldGeometry = oldGeometry;
    this.splitHandler = splitHandler;
  }


  @Override
  public void undo() {
    // The split results go first; then the pre-split row comes back as the saved copy carrying
    // oldGeometry.
    for (DataRow d : rows) {
      d.deleteInDB();
    }
    preDataRow.deleteInDB();

    oldDataRow.setGeometry(oldGeometry);
    oldDataRow.save();
    handleIfOutView(oldGeometry);
    splitHandler.afterSketchUndo(null);

  }

  @Override
  public void redo() {
    // Removes the copy that undo saved before the split rows are written again.
    oldDataRow.deleteInDB();
    preDataRow.setGeometry(newGeometry);

    SkecthEvent.SketchResultExtraInfo resultExtraInfo = (SkecthEvent.SketchResultExtraInfo) splitHandler.getSketchResultExtraInfo();
    // The handler's extra info is an id array filled here: slot 0 takes preDataRow's mzguid value,
    // slot 1 its id, and slots from 2 on take the new rows' ids in order, each read after its
    // save. With three new rows the array needs at least five slots.
    String[] ids = (String[]) resultExtraInfo.getSketchResultExtraInfo();

    ids[0] = preDataRow.getValue("mzguid");
    ids[1] = preDataRow.getId();

    int i = 2;
    for (DataRow d : rows) {
      d.save();
      ids[i] = d.getId();
      i++;
    }
    // Saved after the new rows, the same order doOperation uses.
    preDataRow.save();

    handleIfOutView(newGeometry);
    // Runs after the ids are written, so the posted event carries the ids set above.
    postUpdateAdjunct(resultExtraInfo);
    splitHandler.afterSketchRedo(null);
  }

  @Override
  public void doOperation() {
    // Auto-fill and the interceptors see the rows before saving, together with a deleted-state
    // copy holding the original geometry from getOriDataRows.
    beforeSaveEditOption(rows, preDataRow, getOriDataRows());
    for (DataRow d : rows) {
      d.save();
    }
    preDataRow.save();
    afterSaveEditOption(rows, preDataRow);
    handleIfOutView((IGeometry) preDataRow.getGeometry());
  }

  /**
   * Gives the edit interceptors the new rows plus preDataRow, tagged as a split on preDataRow's
   * table, and returns their allow flag.
   */
  public boolean beforeEditOperation() {
    ArrayList<DataRow> preTreatData = new ArrayList<>();
    if (rows != null)
      preTreatData.addAll(rows);
    preTreatData.add(preDataRow);

    Table table = DataManager.getInstance().getTable(preDataRow.getTableName());
    boolean allow = EditInterceptorManager.getInstance().beforeEditOperation(table, preTreatData, EditInterceptorBase.EditInterceptorType.InterceptorSplit);
    return allow;
  }

  /**
   * 记录分割的表名、受影响记录和新小班个数，再交由拦截器检查
   *
   * @return
   */
  public boolean beforeEditOperation2() {
    MZLog.MZStabilityLog("执行分割beforeEditOperation2方法，表名["+ preDataRow.getTableName() + "]");
    List<DataRow> affectedDataRows = new ArrayList<>();
    affectedDataRows.add(preDataRow);
    MZLog.MZStabilityLog("分割受影响的记录主键值[" + preDataRow.getAutoIncrementField() + "=" + preDataRow.getId() + "]");

    ArrayList<DataRow> resultDataRows = new ArrayList<>();
    if (rows != null){
      MZLog.MZStabilityLog("分割后产生新小班个数count=" + rows.size());
      resultDataRows.addAll(rows);
    }
    resultDataRows.add(preDataRow);

    Table table = DataManager.getInstance().getTable(preDataRow.getTableName());
    boolean allow = EditInterceptorManager.getInstance().beforeEditOperation2(table, affectedDataRows, resultDataRows,
            EditInterceptorBase.EditInterceptorType.InterceptorSplit);
    return allow;
  }
  /**
   * Auto-fills fields on every row about to be saved, then hands them to the before-save
   * interceptors with an empty result list and the original-row snapshot.
   */
  private void beforeSaveEditOption(List<DataRow> rows, DataRow preDataRow, List<Object> oriDataRows) {
    ArrayList<DataRow> preTreatData = new ArrayList<>();
    ArrayList<DataRow> afterTreatData = new ArrayList<>();
    if (rows != null)
      preTreatData.addAll(rows);
    preTreatData.add(preDataRow);

    Table table = DataManager.getInstance().getTable(preDataRow.getTableName());
    CommonAutoFillField.autoFillField(mapControl, table, preTreatData, 2);

    EditInterceptorManager.getInstance().beforeSaveEditOption(table, preTreatData, afterTreatData, null, EditInterceptorBase.EditInterceptorType.InterceptorSplit, oriDataRows);
  }

  /**
   * Mirrors beforeSaveEditOption after saving, without auto-fill or the original-row snapshot.
   */
  private void afterSaveEditOption(List<DataRow> rows, DataRow preDataRow) {
    ArrayList<DataRow> preTreatData = new ArrayList<>();
    ArrayList<DataRow> afterTreatData = new ArrayList<>();
    if (rows != null)
      preTreatData.addAll(rows);
    preTreatData.add(preDataRow);
    Table table = DataManager.getInstance().getTable(preDataRow.getTableName());

    EditInterceptorManager.getInstance().afterSaveEditOption(table, preTreatData, afterTreatData, null, EditInterceptorBase.EditInterceptorType.InterceptorSplit);
  }

  /**
   * A null geometry does nothing. If the geometry's envelope does not intersect the current view
   * bound, the map moves to it; otherwise the map only redraws asynchronously.
   */
  private void handleIfOutView(IGeometry targetGeometry) {
    if (targetGeometry != null) {
      if (!mapControl.getGeoMap().getViewBound().intersect(targetGeometry.getEnvelope())) {
        mapControl.getGeoMap().moveTo(targetGeometry);
      } else {
        mapControl.getGeoMap().refreshAsync();
      }
    }
  }

  /**
   * Posts only when the extra info's what is set; it then overwrites what with "redo" on the
   * shared object and posts a SKECTH_UPDATE_ADJUCNT event on the default EventBus.
   */
  private void postUpdateAdjunct(SkecthEvent.SketchResultExtraInfo resultExtraInfo) {
    if (resultExtraInfo.what == null) {
      return;
    }
    resultExtraInfo.what = "redo";
    SkecthEvent skecthEvent = new SkecthEvent(SkecthEvent.SKECTH_UPDATE_ADJUCNT);
    skecthEvent.setSketchResultExtraInfo(resultExtraInfo);
    EventBus.getDefault().post(skecthEvent);
  }

  /**
   * Holds one clone of preDataRow with oldGeometry and state DataRowDeleted, standing for the
   * pre-split row. Because doOperation calls this before saving, the clone copies preDataRow as it
   * is before its save.
   */
  private List<Object> getOriDataRows() {
    if (oriDataRows == null) {
      oriDataRows = new ArrayList<>();
      DataRow oriDataRow = preDataRow.cloneThis();
      oriDataRow.setGeometry(oldGeometry);
      oriDataRow.setRowState(DataTypes.DataRowState.DataRowDeleted);
      oriDataRows.add(oriDataRow);
    }
    return oriDataRows;
  }


}
