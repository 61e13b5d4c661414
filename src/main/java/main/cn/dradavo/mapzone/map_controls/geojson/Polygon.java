package main.cn.dradavo.mapzone.map_controls.geojson;

import java.util.ArrayList;
import java.util.List;

/**
 * A GeoJSON polygon: the exterior ring first, then the holes.
 */
public class Polygon extends Geometry {
    private final List<Ring> rings = new ArrayList<>();

    public List<Ring> getRings() {
        return rings;
    }
}
