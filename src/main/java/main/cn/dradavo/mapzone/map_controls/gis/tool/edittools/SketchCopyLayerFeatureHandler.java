/*
 * Copies a fixed geometry into a feature layer when a sketch finishes and records the copy for
 * undo. Only beforeSketchFinish and afterSketchFinished do any work; every other hook returns
 * false or null, or does nothing. On finish, a CopyLayerOperation is built from the map control,
 * the geometry given at construction, the layer and sketchGeometryType, and it creates the row.
 * When it succeeds, the operation is wrapped in a new OperationGroup that is handed to the map's
 * undo/redo manager.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.edittools;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.operation.OperationGroup;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.CopyLayerOperation;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchResultType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure.MeasureType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class SketchCopyLayerFeatureHandler implements ISketchHandler {
	/**
	 * A new group replaces this one on each finish. The group is passed to the operation's
	 * constructor before the operation is added to it.
	 */
	private OperationGroup operationGroup;
	/**
	 * Public and not set by the constructor, so it stays null unless a caller assigns it. Whatever
	 * value it holds at finish is passed to the copy operation.
	 */
	public SketchGeometryType sketchGeometryType;
	private MapControl mapControl;
	private FeatureLayer featureLayer;
	/**
	 * The geometry that gets copied; the sketched points play no part in the copy.
	 */
	private IGeometry geometry;

	public SketchCopyLayerFeatureHandler(MapControl mapControl, IGeometry geometry, FeatureLayer featureLayer) {
		super();
		this.mapControl = mapControl;
		this.featureLayer = featureLayer;
		this.geometry = geometry;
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
		CopyLayerOperation addFeatOp = new CopyLayerOperation(mapControl, geometry, featureLayer, sketchGeometryType,
				operationGroup);
		final int createResult = addFeatOp.createDataRowLayer();
		// If the result is any code other than SketchSuccessfull, nothing is registered with the
		// undo/redo manager, but the code is still returned to the caller.
		if (createResult == SketchResultType.SketchSuccessfull.getValue()) {
			// register the copy so it can be undone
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
