/*
 * Implements the sketch handler callbacks for drawing a download area as a simple polygon and adds
 * no behaviour of its own: every before/after hook returns false or 0, the void hooks do nothing,
 * and the target, extra info and measure type are null.
 */
package cn.dradavo.mapzone.wiget.offline;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.tool.edittools.ISketchHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure.MeasureType;

/*

 * @Description 下载图形绘制类

 */
public class DownloadSketchHandler implements ISketchHandler {
	@Override
	public Object getSketchTarget() {
		return null;
	}

	@Override
	public SketchGeometryType getSketchGeometryType() {
		// This is the one callback that answers with a real value; all the others return null,
		// false or 0, or have an empty body.
		return SketchGeometryType.SketchSimplePolygon;
	}

	@Override
	public boolean beforePointCollect(List<GeoPoint> points, GeoPoint newPoint) {
		return false;
	}

	@Override
	public void afterPointCollected(List<GeoPoint> points, GeoPoint newPoint) {
	}

	@Override
	public boolean beforeSketchUndo(List<GeoPoint> points) {
		return false;
	}

	@Override
	public boolean afterSketchUndo(List<GeoPoint> points) {
		return false;
	}

	@Override
	public boolean beforeSketchRedo(List<GeoPoint> points) {
		return false;
	}

	@Override
	public boolean afterSketchRedo(List<GeoPoint> points) {
		return false;
	}

	@Override
	public boolean beforeSketchReverse(List<GeoPoint> points) {
		return false;
	}

	@Override
	public boolean afterSketchReverse(List<GeoPoint> points) {
		return false;
	}

	@Override
	public boolean beforeSketchFinish(List<GeoPoint> points) {
		return false;
	}

	@Override
	public int afterSketchFinished(List<GeoPoint> points) {
		return 0;
	}

	@Override
	public boolean beforeSketchCancel(List<GeoPoint> points) {
		return false;
	}

	@Override
	public boolean afterSketchCanceled(List<GeoPoint> points) {
		return false;
	}

	@Override
	public void drawSketchDecorator(List<GeoPoint> points) {
	}

	@Override
	public Object getSketchResultExtraInfo() {
		return null;
	}

	@Override
	public MeasureType getMeasureType() {
		return null;
	}

}
