/*
 * A geometry grouping polygons; getPolygons returns the live list, through which polygons are
 * added.
 */
package main.cn.dradavo.mapzone.map_controls.geojson;

import java.util.ArrayList;
import java.util.List;

/**
 * A GeoJSON multi polygon.
 */
public class MultiPolygon extends Geometry {
    private final List<Polygon> polygons = new ArrayList<>();

    public List<Polygon> getPolygons() {
        return polygons;
    }
}
