/*
 * Saves the split of one feature into that feature, which takes a new geometry, plus extra result
 * rows, and supports undo and redo. doOperation fills required fields and runs the split
 * interceptors around saving the extra rows and then the feature. undo deletes every result row,
 * inserts a DataRowNew clone of the pre-split row again with the old geometry, and tells the split
 * handler. redo deletes that clone and saves the results again. It also writes the feature's keys
 * back into the handler's extra info and posts an adjunct-update event.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.transaction.IOperation;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.event.SkecthEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.tool.edittools.SketchSelectSplitFeaureHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorBase;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;

public class SelectSplitOperation implements IOperation{
	
	/**
	 * The extra rows made by the split; do and redo save them, undo deletes them.
	 */
	private List<DataRow> rows = new ArrayList<DataRow>();
	
	private MapControl mapControl;
	private DataRow preDataRow;
	/**
	 * Clone marked DataRowNew so that undo can insert it again after the split rows are deleted.
	 */
	private DataRow oldDataRow;
	/**
	 * The geometry the original feature carries after the split; redo assigns it again.
	 */
	private IGeometry newGeometry;
	private IGeometry oldGeometry;
	private SketchSelectSplitFeaureHandler splitHandler;
	
	public SelectSplitOperation(MapControl mapContol,DataRow originalDataRow,List<DataRow> rows,IGeometry newGeometry,IGeometry oldGeometry,SketchSelectSplitFeaureHandler splitHandler){
		this.mapControl = mapContol;
		this.preDataRow = originalDataRow;
		this.oldDataRow = originalDataRow.cloneThis();
		this.oldDataRow.setRowState(DataTypes.DataRowState.DataRowNew);
		this.rows = rows;
		this.newGeometry = newGeometry;
		this.oldGeometry = oldGeometry;
		this.splitHandler = splitHandler;
		
	}
	
	@Override
	public void undo() {
		// All split results, including the feature itself, are deleted before the pre-split clone
		// is saved.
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
		// Removes the record that undo inserted from the clone.
		oldDataRow.deleteInDB();
		preDataRow.setGeometry(newGeometry);
		// The handler's extra info must wrap a String array with at least two slots. Slot 0 gets
		// the feature's "mzguid" value and slot 1 its id, written in place so the handler's own
		// array sees them.
		SkecthEvent.SketchResultExtraInfo resultExtraInfo = (SkecthEvent.SketchResultExtraInfo) splitHandler.getSketchResultExtraInfo();
		String[] ids = (String[]) resultExtraInfo.getSketchResultExtraInfo();
		ids[0] = preDataRow.getValue("mzguid");
		ids[1] = preDataRow.getId();
		
		for (DataRow d : rows) {
			d.save();
		}
		preDataRow.save();
		
		handleIfOutView(newGeometry);
		
		// The event is posted only when the extra info has a non-null what.
		postUpdateAdjunct(resultExtraInfo);
		splitHandler.afterSketchRedo(null);
	}

	@Override
	public void doOperation() {
		// Interceptors get a one-item snapshot: the pre-split feature with its old geometry,
		// marked deleted.
		beforeSaveEditOption(rows, preDataRow, getOriDataRows());
		for (DataRow d : rows) {
			d.save();
		}
		preDataRow.save();

		afterSaveEditOption(rows, preDataRow);

		handleIfOutView((IGeometry) preDataRow.getGeometry());
	}
	
	
	/**
	 * Lists the split rows followed by the feature and returns the split interceptors' verdict.
	 */
	public boolean beforeEditOperation() {
		List<DataRow> affectedDataRowsModifyBefore = new ArrayList<>();
		if (rows != null) {
			affectedDataRowsModifyBefore.addAll(rows);
		}
		affectedDataRowsModifyBefore.add(preDataRow);

		Table table = DataManager.getInstance().getTable(preDataRow.getTableName());
		return EditInterceptorManager.getInstance().beforeEditOperation(table, affectedDataRowsModifyBefore,
				EditInterceptorBase.EditInterceptorType.InterceptorSplit);
	}

	/**
	 * Here the affected list holds only the feature, while the result list holds the split rows
	 * plus the feature.
	 */
	public boolean beforeEditOperation2() {
		List<DataRow> affectedDataRows = new ArrayList<>();
		affectedDataRows.add(preDataRow);

		List<DataRow> resultDataRows = new ArrayList<>();
		if (rows != null) {
			resultDataRows.addAll(rows);
		}
		resultDataRows.add(preDataRow);

		Table table = DataManager.getInstance().getTable(preDataRow.getTableName());
		return EditInterceptorManager.getInstance().beforeEditOperation2(table, affectedDataRows,
				resultDataRows, EditInterceptorBase.EditInterceptorType.InterceptorSplit);
	}

	/**
	 * Lists the split rows then the feature, auto-fills required fields on all of them, and then
	 * runs the before-save split interceptors with the snapshot.
	 */
	private void beforeSaveEditOption(List<DataRow> rows, DataRow preDataRow,List<Object> oriDataRows) {
		List<DataRow> preTreatData = new ArrayList<>();
		List<DataRow> afterTreatData = new ArrayList<>();

		if (rows != null) {
			preTreatData.addAll(rows);
		}
		preTreatData.add(preDataRow);

		// 执行必选字段自动赋值类
		Table table = DataManager.getInstance().getTable(preDataRow.getTableName());
		CommonAutoFillField.autoFillField(mapControl, table, preTreatData, 2);

		EditInterceptorManager.getInstance().beforeSaveEditOption(table, preTreatData, afterTreatData, null,
				EditInterceptorBase.EditInterceptorType.InterceptorSplit,oriDataRows);

	}

	private void afterSaveEditOption(List<DataRow> rows, DataRow preDataRow) {
		List<DataRow> preTreatData = new ArrayList<>();
		List<DataRow> afterTreatData = new ArrayList<>();

		if (rows != null) {
			preTreatData.addAll(rows);
		}
		preTreatData.add(preDataRow);

		Table table = DataManager.getInstance().getTable(preDataRow.getTableName());
		EditInterceptorManager.getInstance().afterSaveEditOption(table, preTreatData, afterTreatData, null,
				EditInterceptorBase.EditInterceptorType.InterceptorSplit);
	}

	/**
	 * A null geometry does nothing; otherwise the map moves to the geometry if it is outside the
	 * view, or refreshes.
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
	 * Sets what to "redo" and sends the extra info inside a SKECTH_UPDATE_ADJUCNT event on the
	 * default EventBus.
	 */
	private void postUpdateAdjunct(SkecthEvent.SketchResultExtraInfo resultExtraInfo) {
		if (resultExtraInfo.what != null) {
			resultExtraInfo.what = "redo";
			SkecthEvent skecthEvent = new SkecthEvent(SkecthEvent.SKECTH_UPDATE_ADJUCNT);
			skecthEvent.setSketchResultExtraInfo(resultExtraInfo);
			EventBus.getDefault().post(skecthEvent);
		}
	}
	
	private List<Object> oriDataRows;

	// 0 分割前历史信息
	private List<Object> getOriDataRows() {
		// Built on the first call only; later calls return the same list unchanged.
		if (oriDataRows == null) {
			oriDataRows = new ArrayList<Object>();
			DataRow oriDataRow = preDataRow.cloneThis();
			oriDataRow.setGeometry(oldGeometry);
			oriDataRow.setRowState(DataTypes.DataRowState.DataRowDeleted);
			oriDataRows.add(oriDataRow);
		}
		return oriDataRows;
	}

}
