/*
 * Defines the callbacks a sketch tool calls on its handler. Paired before and after hooks wrap
 * point collection, undo, redo, reverse, finish and cancel, and each hook receives the current
 * point list. The handler can also draw extra decoration over the sketch and reports a target,
 * extra result info, a geometry type and a measure type. afterSketchFinished returns an int result
 * code rather than a boolean.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.edittools;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure.MeasureType;

public interface ISketchHandler {
  Object getSketchTarget();

  boolean beforePointCollect(List<GeoPoint> geoPoints, GeoPoint nextPoint);

  void afterPointCollected(List<GeoPoint> geoPoints, GeoPoint newPoint);

  boolean beforeSketchUndo(List<GeoPoint> geoPoints);

  boolean afterSketchUndo(List<GeoPoint> geoPoints);

  boolean beforeSketchRedo(List<GeoPoint> geoPoints);

  boolean afterSketchRedo(List<GeoPoint> geoPoints);

  boolean beforeSketchReverse(List<GeoPoint> geoPoints);

  boolean afterSketchReverse(List<GeoPoint> geoPoints);

  boolean beforeSketchFinish(List<GeoPoint> geoPoints);

  int afterSketchFinished(List<GeoPoint> geoPoints);

  boolean beforeSketchCancel(List<GeoPoint> geoPoints);

  boolean afterSketchCanceled(List<GeoPoint> geoPoints);

  void drawSketchDecorator(List<GeoPoint> geoPoints);

  Object getSketchResultExtraInfo();

  SketchGeometryType getSketchGeometryType();

  MeasureType getMeasureType();
}
