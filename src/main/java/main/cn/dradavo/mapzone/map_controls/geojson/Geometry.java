package main.cn.dradavo.mapzone.map_controls.geojson;

/**
 * Base of the GeoJSON geometries.
 */
public abstract class Geometry {
}
