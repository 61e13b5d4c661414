package main.cn.dradavo.mapzone.map_controls.geojson;

import java.util.ArrayList;
import java.util.List;

/**
 * A closed ring of a GeoJSON polygon.
 */
public class Ring {
    private final List<Position> positions = new ArrayList<>();

    public List<Position> getPositions() {
        return positions;
    }
}
