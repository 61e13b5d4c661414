/*
 * Kinds of geometry a wrapper reports from getGeometryType, one constant per class.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry;

public enum GeometryType {

	GeometryTypeUnknown, GeometryTypePoint, GeometryTypeMultiPoint, GeometryTypePolyline, GeometryTypeMultiPolyline, GeometryTypePolygon, GeometryTypeMultiPolygon, GeometryTypeCollection;

}
