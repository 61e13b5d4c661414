package main.cn.dradavo.mapzone.map_controls.geojson;

/**
 * A GeoJSON multi point.
 */
public class MultiPoint extends Geometry {
}
