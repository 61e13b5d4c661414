/*
 * Deprecated callback that receives a measured area and length as two doubles.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

@Deprecated
public interface IMeasureChangeListener {
    void onMeasureAreaAndLength(double area, double length);

}
