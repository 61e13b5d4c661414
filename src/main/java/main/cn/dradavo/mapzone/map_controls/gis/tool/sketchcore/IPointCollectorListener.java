/*
 * Callbacks receiving input as GeoPoints from touch, press-down, XY entry, one GPS fix or a GPS
 * stream, plus PointF deltas for freehand input.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore;

import android.graphics.PointF;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;

public interface IPointCollectorListener {
    void onScreenTouchPointInput(GeoPoint point);
    void onScreenFreeHandDeltaInput(PointF pointF);
    void onXYPointInput(GeoPoint point);

    void onDown(GeoPoint point);

    void onGPSPointInput(GeoPoint point);

    void onGPSStreamPointInput(GeoPoint point);
}
