/*
 * Turns the points of a finished sketch into a new row in the current feature layer and records it
 * for undo. All hooks other than beforeSketchFinish and afterSketchFinished return false or null,
 * or do nothing. On finish, an AddDataRowOperation is built from the map control, the sketched
 * points, the layer and the geometry type given to the constructor. When its createDataRowLayer
 * call returns the success code, the operation is placed in a new OperationGroup that is passed to
 * the map's undo/redo manager.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.edittools;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.operation.OperationGroup;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.AddDataRowOperation;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchResultType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure.MeasureType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class SketchCreateFeatureHandler implements ISketchHandler {
	/**
	 * A new group is made on every finish and passed to the operation before the operation is
	 * added to it, so separate finishes never share a group.
	 */
	private OperationGroup operationGroup;
	private MapControl mapControl;
	/**
	 * Set by the constructor, but it is public, so a caller may change it before finish and the
	 * operation will use the new value.
	 */
	public SketchGeometryType sketchGeometryType;
	private FeatureLayer featureLayer;

	public SketchCreateFeatureHandler(final MapControl mapControl,
			final SketchGeometryType sketchGeoType, final FeatureLayer currentLayer) {
		this.mapControl = mapControl;
		this.sketchGeometryType = sketchGeoType;
		this.featureLayer = currentLayer;
	}

	@Override
	public Object getSketchTarget() {
		return null;
	}

	@Override
	public SketchGeometryType getSketchGeometryType() {
		return this.sketchGeometryType;
	}

	@Override
	public boolean beforePointCollect(List<GeoPoint> geoPoints, GeoPoint nextPoint) {
		return false;
	}

	@Override
	public void afterPointCollected(List<GeoPoint> geoPoints, GeoPoint newPoint) {

	}

	@Override
	public boolean beforeSketchUndo(List<GeoPoint> geoPoints) {
		return false;
	}

	@Override
	public boolean afterSketchUndo(List<GeoPoint> geoPoints) {
		return false;
	}

	@Override
	public boolean beforeSketchRedo(List<GeoPoint> geoPoints) {
		return false;
	}

	@Override
	public boolean afterSketchRedo(List<GeoPoint> geoPoints) {
		return false;
	}

	@Override
	public boolean beforeSketchReverse(List<GeoPoint> geoPoints) {
		return false;
	}

	@Override
	public boolean afterSketchReverse(List<GeoPoint> geoPoints) {
		return false;
	}

	@Override
	public boolean beforeSketchFinish(List<GeoPoint> geoPoints) {
		// The only before-hook in this class that returns true.
		return true;
	}

	@Override
	public int afterSketchFinished(List<GeoPoint> geoPoints) {
		operationGroup = new OperationGroup();
		// The sketched point list itself is handed to the operation, so the new row depends on the
		// list exactly as it stands at finish.
		AddDataRowOperation addFeatOp = new AddDataRowOperation(mapControl, geoPoints,
				featureLayer, sketchGeometryType, operationGroup);
		final int createResult = addFeatOp.createDataRowLayer();
		// If the result is anything other than the success code, undo registration is skipped, but
		// the code is still returned so the caller sees the failure.
		if (createResult == SketchResultType.SketchSuccessfull.getValue()) {
			// register the new feature so it can be undone
			operationGroup.addOperation(addFeatOp);
			mapControl.getGeoMap().getUndoRedoManager().doOperation(operationGroup);
		}
		return createResult;
	}

	@Override
	public boolean beforeSketchCancel(List<GeoPoint> geoPoints) {
		return false;
	}

	@Override
	public boolean afterSketchCanceled(List<GeoPoint> geoPoints) {
		return false;
	}

	@Override
	public void drawSketchDecorator(List<GeoPoint> geoPoints) {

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
