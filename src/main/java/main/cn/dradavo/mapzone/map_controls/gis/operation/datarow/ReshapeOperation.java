/*
 * Saves a reshape of one feature and of the rows around it, and can undo and redo that edit. The
 * constructor takes snapshots. The pre-edit row is cloned and marked new so it can be inserted
 * again, and the row and geometry lists are kept in parallel. doOperation runs field auto-fill and
 * the edit interceptors around the writes, then moves the map to the result. undo restores the old
 * shapes and redo applies the new ones again. Both end in the handleIfOutView map update and the
 * afterReshapeUndoRedo hook.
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

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorBase;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class ReshapeOperation implements IOperation {

	private MapControl mapControl;
	/**
	 * The row as passed in before the reshape, used only as the template for the interceptor
	 * snapshot in getOriDataRows.
	 */
	private DataRow preDataRow;
	/**
	 * A clone of the pre-edit row with state DataRowNew, so that save() in undo writes it back as
	 * a record after the reshaped row has been deleted.
	 */
	private DataRow oldDataRow;
	/**
	 * Despite its name, this holds the updated row; its geometry at construction time becomes
	 * newGeometry.
	 */
	private DataRow originalDataRow;
	private IGeometry newGeometry;
	private IGeometry oldGeometry;

	/**
	 * Indexes line up with oldGeometrys and newGeometrys; entries past the size of oldGeometrys
	 * are treated as added rows, which undo deletes.
	 */
	private List<DataRow> relevantRows;
	private List<IGeometry> oldGeometrys;
	private List<IGeometry> newGeometrys;

	public ReshapeOperation(MapControl mapContol, DataRow originalDataRow, DataRow updateDataRow,
			IGeometry oldGeometry, List<DataRow> relevantRows, List<IGeometry> newGeometrys,
			List<IGeometry> oldGeometrys) {
		this.mapControl = mapContol;
		this.preDataRow = originalDataRow;
		this.oldDataRow = originalDataRow.cloneThis();
		this.oldDataRow.setRowState(DataTypes.DataRowState.DataRowNew);
		this.originalDataRow = updateDataRow;
		this.newGeometry = (IGeometry) updateDataRow.getGeometry();
		this.oldGeometry = oldGeometry;
		this.relevantRows = relevantRows;
		this.oldGeometrys = oldGeometrys;
		this.newGeometrys = newGeometrys;
	}

	@Override
	public void undo() {
		// 撤销时删除修边后的要素
		originalDataRow.deleteInDB();
		// 撤销时还原修边前的要素
		oldDataRow.setGeometry(oldGeometry);
		// 还原被切割地块信息
		int oldDataCount = oldGeometrys.size();
		// Old shapes are restored by position, so oldGeometrys must not be longer than
		// relevantRows.
		for (int i = 0; i < oldDataCount; i++) {
			IGeometry gms = oldGeometrys.get(i);
			relevantRows.get(i).setGeometry(gms);
		}
		int relevantDataCount = relevantRows.size();
		// 新增的几何(地块)
		if (relevantDataCount > oldDataCount) {
			for (int i = oldDataCount; i < relevantRows.size(); i++) {
				relevantRows.get(i).deleteInDB();
			}
		}
		for (int i = 0; i < oldDataCount; i++) {
			relevantRows.get(i).save();
		}
		// Saved last; being marked new, it is inserted again in place of the deleted reshaped row.
		oldDataRow.save();

		handleIfOutView((IGeometry) oldDataRow.getGeometry());

		// Does nothing in this class; undo passes the old geometry with ACTION_UNDO.
		afterReshapeUndoRedo(oldGeometry, ACTION_UNDO);
	}

	/**
	 * These codes go to the hook and, as the last element, into the interceptor snapshot list.
	 */
	public static final int ACTION_UNDO = 0;
	public static final int ACTION_REDO = 1;
	public static final int ACTION_DO = 2;

	@Override
	public void redo() {
		// 重做删除原始选择要素
		oldDataRow.deleteInDB();
		// 重做添加切割的要素
		originalDataRow.setGeometry(newGeometry);
		// 编辑切割地块
		for (int i = 0; i < relevantRows.size(); i++) {
			// newGeometrys needs at least as many entries as relevantRows; a null entry marks a
			// row that the next loop deletes instead of saving.
			relevantRows.get(i).setGeometry(newGeometrys.get(i));
		}
		int i = 0;
		for (DataRow relevantDataRow : relevantRows) {
			if (newGeometrys.get(i) == null) {
				relevantDataRow.deleteInDB();
			} else {
				relevantDataRow.save();
			}
			i++;
		}
		originalDataRow.save();

		handleIfOutView((IGeometry) originalDataRow.getGeometry());

		afterReshapeUndoRedo(newGeometry, ACTION_REDO);
	}

	@Override
	public void doOperation() {

		// Auto-fill and the before-save interceptors run before any row is written, and receive
		// the snapshot list ending in ACTION_DO.
		beforeSaveEditOption(relevantRows, getOriDataRows(ACTION_DO));
		int i = 0;
		// 更新删除切割出来的地块
		for (DataRow relevantDataRow : relevantRows) {
			// doOperation does not assign newGeometrys to the rows; it saves whatever geometry
			// they already hold and uses newGeometrys only to pick deletions.
			if (newGeometrys.get(i) == null) {
				relevantDataRow.deleteInDB();
			} else {
				relevantDataRow.save();
			}
			i++;
		}
		originalDataRow.save();
		afterSaveEditOption(relevantRows);
		handleIfOutView((IGeometry) originalDataRow.getGeometry());
	}

	public void afterReshapeUndoRedo(IGeometry newGeometry, int undoRedoCode) {

	}

	/**
	 * Puts the relevant rows first and the updated row last, then returns the interceptor
	 * manager's verdict on whether the modify may go ahead; a null relevantRows is allowed.
	 */
	public boolean beforeEditOperation() {
		List<DataRow> affectedDataRowsModifyBefore = new ArrayList<>();
		if (relevantRows != null) {
			affectedDataRowsModifyBefore.addAll(relevantRows);
		}
		affectedDataRowsModifyBefore.add(originalDataRow);

		Table table = DataManager.getInstance().getTable(originalDataRow.getTableName());
		return EditInterceptorManager.getInstance().beforeEditOperation(table, affectedDataRowsModifyBefore,
				EditInterceptorBase.EditInterceptorType.InterceptorModify);
	}

	/**
	 * Joins the ids of the given pre-edit rows with commas for the log, for example ids 5 and 7
	 * give "[5,7]". It then asks the interceptors with both those rows and the result rows, which
	 * are the relevant rows plus the updated row.
	 */
	public boolean beforeEditOperation2(List<DataRow> affectedDataRowsModifyBefore) {
		MZLog.MZStabilityLog("执行修边beforeEditOperation2方法，表名[" + originalDataRow.getTableName() + "]");
		List<DataRow> resultDataRows = new ArrayList<>();
		if (relevantRows != null) {
			resultDataRows.addAll(relevantRows);
		}
		resultDataRows.add(originalDataRow);

		StringBuilder sb = new StringBuilder();
		for (int i = 0 ; i < affectedDataRowsModifyBefore.size(); i ++) {
			DataRow dataRow = affectedDataRowsModifyBefore.get(i);
			sb.append(dataRow.getId());
			if (i != affectedDataRowsModifyBefore.size() - 1) {
				sb.append(",");
			}
		}
		MZLog.MZStabilityLog("执行修边前受影响的记录主键值:" + originalDataRow.getAutoIncrementField() + "[" + sb.toString() + "]");
		MZLog.MZStabilityLog("执行修边前受影响的记录数count = " + affectedDataRowsModifyBefore.size() + ", 修边后的结果记录数count=" + resultDataRows.size());

		Table table = DataManager.getInstance().getTable(originalDataRow.getTableName());
		return EditInterceptorManager.getInstance().beforeEditOperation2(table, affectedDataRowsModifyBefore,
				resultDataRows, EditInterceptorBase.EditInterceptorType.InterceptorModify);
	}

	/**
	 * Unlike beforeEditOperation, this list puts the updated row first and the relevant rows after
	 * it. Missing required fields are filled in on these rows before the interceptors see them
	 * together with the snapshot.
	 */
	private void beforeSaveEditOption(List<DataRow> relevantRows, List<Object> oriDataRows) {
		List<DataRow> preTreatData = new ArrayList<>();
		List<DataRow> afterTreatData = new ArrayList<>();

		preTreatData.add(originalDataRow);
		if (relevantRows != null) {
			preTreatData.addAll(relevantRows);
		}

		// 执行必选字段自动赋值类
		Table table = DataManager.getInstance().getTable(originalDataRow.getTableName());
		CommonAutoFillField.autoFillField(mapControl, table, preTreatData, 3);

		EditInterceptorManager.getInstance().beforeSaveEditOption(table, preTreatData, afterTreatData, null,
				EditInterceptorBase.EditInterceptorType.InterceptorModify, oriDataRows);
	}

	private void afterSaveEditOption(List<DataRow> relevantRows) {
		List<DataRow> preTreatData = new ArrayList<>();
		List<DataRow> afterTreatData = new ArrayList<>();

		preTreatData.add(originalDataRow);
		if (relevantRows != null) {
			preTreatData.addAll(relevantRows);
		}

		Table table = DataManager.getInstance().getTable(originalDataRow.getTableName());
		EditInterceptorManager.getInstance().afterSaveEditOption(table, preTreatData, afterTreatData, null,
				EditInterceptorBase.EditInterceptorType.InterceptorModify);
	}

	/**
	 * A null geometry does nothing. If its envelope misses the current view bound the map moves to
	 * it; otherwise the map only refreshes asynchronously.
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
	 * Built once and cached; later calls only swap the trailing action code.
	 */
	private List<Object> oriDataRows;

	// 0 修边前的要素，1...n 受影响要素的原始几何，最后一项为操作代码
	private List<Object> getOriDataRows(int actionCode) {
		if (oriDataRows == null) {
			oriDataRows = new ArrayList<Object>();
			DataRow oriDataRow = preDataRow.cloneThis();
			// The clone is given oldGeometry explicitly instead of keeping whatever geometry
			// preDataRow holds now.
			oriDataRow.setGeometry(oldGeometry);
			oriDataRows.add(oriDataRow);
			int i = 0;
			for (IGeometry geometry : oldGeometrys) {
				DataRow dataRow = relevantRows.get(i).cloneThis();
				dataRow.setGeometry(geometry);
				oriDataRows.add(dataRow);
				i++;
			}
			oriDataRows.add(actionCode);
		} else {
			// Example: [pre clone, row A clone, row B clone, 2] becomes [..., 0] on a later call
			// with ACTION_UNDO, with no new clones.
			oriDataRows.remove(oriDataRows.size() - 1);
			oriDataRows.add(actionCode);
		}

		return oriDataRows;
	}
}
