/*
 * Lists the four geometry kinds a sketch can create.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore;

public enum SketchGeometryType {
    SketchSimplePoint,
    SketchSimplePolyline,
    SketchSimplePolygon,
    SketchSimplePointText;
}
