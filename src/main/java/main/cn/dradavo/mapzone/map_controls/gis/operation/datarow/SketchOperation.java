/*
 * Undoable edits to the list of sketch points: adding points, reversing their order, and rolling
 * back the last point. The factories set the sub-operation and the points involved, and
 * doOperation, undo and redo each dispatch on it. Rollback reuses the add-point steps in inverse:
 * do removes the point and undo appends it again. The point list belongs to the caller and is
 * changed in place. After a change the map is refreshed, and when a measure type is set a
 * point-count event carries the current length, area and count.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.draderio.mapzone.transaction.IOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.event.SkecthEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure.MeasureType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;

/**
 * 仅用于画线添加点、退点、反点操作撤销重做
 *
 */
public class SketchOperation implements IOperation {
	/**
	 * The points this operation adds; for rollback it is the single last point, and for reverse it
	 * stays null.
	 */
	private List<GeoPoint> addedPoints;
	/**
	 * The caller's live sketch list, changed in place, so the sketch tool sees every edit.
	 */
	private List<GeoPoint> sketchPoints;
	private int subOp;
	private MapControl mapControl;
	private MeasureType measureType;

	private final static int SubOp_AddPoint = 1;
	private final static int SubOp_Reverse = 2;
	private final static int SubOp_Rollback = 3;

	/**
	 * Private; the factories set subOp and, except for reverse, addedPoints.
	 */
	private SketchOperation(int subOp, List<GeoPoint> geoPoints, MapControl mapControl) {
		this.subOp = subOp;
		this.mapControl = mapControl;
		this.sketchPoints = geoPoints;
	}

	/**
	 * 创建添加点子操作
	 * 
	 * @param geoPoint
	 * 
	 * @param geoPoints
	 * 
	 * @param mapControl
	 * 
	 * @return
	 */
	public static SketchOperation createAddPointSubOp(GeoPoint geoPoint, List<GeoPoint> geoPoints,
			MapControl mapControl) {
		SketchOperation sp = new SketchOperation(SketchOperation.SubOp_AddPoint, geoPoints, mapControl);
		sp.addedPoints = new ArrayList<GeoPoint>();
		sp.addedPoints.add(geoPoint);
		return sp;
	}

	/**
	 * 创建添加多个点子操作
	 * 
	 * @param addedPoint
	 * 
	 * @param geoPoints
	 * 
	 * @param mapControl
	 * 
	 * @return
	 */
	public static SketchOperation createAddPointsSubOp(List<GeoPoint> addedPoint, List<GeoPoint> geoPoints,
			MapControl mapControl) {
		SketchOperation sp = new SketchOperation(SketchOperation.SubOp_AddPoint, geoPoints, mapControl);
		sp.addedPoints = new ArrayList<GeoPoint>();
		sp.addedPoints.addAll(addedPoint);
		return sp;
	}

	/**
	 * 创建反点子操作
	 * 
	 * @param geoPoints
	 * 
	 * @param mapControl
	 * 
	 * @return
	 */
	public static SketchOperation createReverseSubOp(List<GeoPoint> geoPoints, MapControl mapControl) {
		return new SketchOperation(SketchOperation.SubOp_Reverse, geoPoints, mapControl);
	}

	/**
	 * 创建回退点子操作
	 * 
	 * @param geoPoints
	 * 
	 * @param mapControl
	 * @return
	 */
	public static SketchOperation createRollbackSubOp(List<GeoPoint> geoPoints, MapControl mapControl) {
		SketchOperation sp = new SketchOperation(SketchOperation.SubOp_Rollback, geoPoints, mapControl);

		sp.addedPoints = new ArrayList<GeoPoint>();
		// Only records the last point, so geoPoints must not be empty; doOperation is what removes
		// it.
		sp.addedPoints.add(geoPoints.get(geoPoints.size() - 1));

		return sp;
	}

	/**
	 * Returns this for chaining; if no measure type is set, no point-change event is posted.
	 */
	public SketchOperation setMeasureType(MeasureType measureType) {
		this.measureType = measureType;
		return this;
	}

	@Override
	public void undo() {
		switch (subOp) {
		case SubOp_AddPoint:
			SubOp_AddPoint_Undo();
			break;
		case SubOp_Reverse:
			SubOp_Reverse_Undo();
			break;
		// Undoing a rollback appends the removed point at the end again.
		case SubOp_Rollback:
			SubOp_AddPoint_Do();
			break;
		}
	}

	@Override
	public void redo() {
		switch (subOp) {
		case SubOp_AddPoint:
			SubOp_AddPoint_Redo();
			break;
		case SubOp_Reverse:
			SubOp_Reverse_Redo();
			break;
		case SubOp_Rollback:
			SubOp_AddPoint_Undo();
			break;
		}
	}

	@Override
	public void doOperation() {
		switch (subOp) {
		case SubOp_AddPoint:
			SubOp_AddPoint_Do();
			break;
		case SubOp_Reverse:
			SubOp_Reverse_Do();
			break;
		case SubOp_Rollback:
			SubOp_AddPoint_Undo();
			break;
		}
	}

	private void SubOp_AddPoint_Do() {
		sketchPoints.addAll(addedPoints);

		postPointCountChanageEvent();
	}

	private void SubOp_AddPoint_Undo() {
		// removeAll drops every element equal to any added point, wherever it sits in the list.
		sketchPoints.removeAll(addedPoints);

		checkSketchPoints();

		postPointCountChanageEvent();
	}

	private void SubOp_AddPoint_Redo() {
		// doOperation appends the points and posts the event for this sub-op; after refreshing,
		// the event is posted once more.
		doOperation();
		checkSketchPoints();

		postPointCountChanageEvent();
	}

	private void SubOp_Reverse_Do() {
		// 点反序
		Collections.reverse(sketchPoints);

		checkSketchPoints();
	}

	private void SubOp_Reverse_Undo() {
		// 点反序
		Collections.reverse(sketchPoints);

		checkSketchPoints();
	}

	// 点反序操作重做相同于撤销，再撤销一次 = 重做
	private void SubOp_Reverse_Redo() {
		// 点反序
		Collections.reverse(sketchPoints);

		checkSketchPoints();
	}

	// 刷新地图，并确保最后一个点在视图内
	private void checkSketchPoints() {
		mapControl.refreshByCache();
		if (sketchPoints.size() > 0) {
			mapControl.ensurePointInMap(sketchPoints.get(sketchPoints.size() - 1));
		}
	}

	private void postPointCountChanageEvent() {
		// 通知测量事件变更
		if (measureType != null) {
			SkecthEvent skecthEvent = new SkecthEvent(SkecthEvent.SKECTH_POINT_CHANGE);
			int pointCount = sketchPoints == null ? 0 : sketchPoints.size();
			// Holds length, area and count as doubles. The second argument to mesaureLength is
			// true only for area measuring with more than 2 points. For example, 3 points in area
			// mode pass true, and 2 points pass false.
			double[] values = { SketchTool.mesaureLength(sketchPoints,
					(pointCount > 2 && measureType == MeasureType.MeasureArea)),
					SketchTool.mesaureArea(sketchPoints), pointCount };

			skecthEvent.eventContent = values;
			EventBus.getDefault().post(skecthEvent);
		}

	}
}
