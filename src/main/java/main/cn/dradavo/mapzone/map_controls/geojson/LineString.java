/*
 * A line geometry whose positions keep the order in which addPosition was called.
 */
package main.cn.dradavo.mapzone.map_controls.geojson;

import java.util.ArrayList;
import java.util.List;

/**
 * A GeoJSON line string.
 */
public class LineString extends Geometry {
    private final List<Position> positions = new ArrayList<>();

    public void addPosition(Position position) {
        positions.add(position);
    }
}
