package main.cn.dradavo.mapzone.map_controls.geojson;

/**
 * A GeoJSON point; its position may be null.
 */
public class Point extends Geometry {
    private Position position;

    public Point(Position position) {
        this.position = position;
    }

    public Position getPosition() {
        return position;
    }
}
