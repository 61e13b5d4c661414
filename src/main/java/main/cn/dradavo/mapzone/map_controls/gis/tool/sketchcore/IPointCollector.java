/*
 * Declares a sketch point source: registered listeners request XY-entry or single GPS points, or
 * open and close a GPS stream; it also reports map centre and GPS availability.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;

public interface IPointCollector {
    void requestXYInputPoint(IPointCollectorListener listener);
    void requestGPSPoint(IPointCollectorListener listener);

    void openGPSStreamPoint(IPointCollectorListener listener);

    void closeGPSStreanPoint(IPointCollectorListener listener);

    void addListener(IPointCollectorListener listener);
    void removeListener(IPointCollectorListener listener);

    GeoPoint getMapCenterPoint();
    boolean isGPSAvailable();
}
