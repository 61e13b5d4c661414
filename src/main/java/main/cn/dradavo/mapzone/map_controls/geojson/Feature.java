package main.cn.dradavo.mapzone.map_controls.geojson;

/**
 * A GeoJSON feature holding one geometry.
 */
public class Feature {
    private final Geometry geometry;

    public Feature(Geometry geometry) {
        this.geometry = geometry;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
