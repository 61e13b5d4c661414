/*
 * An immutable coordinate pair; the constructor takes latitude before longitude, so callers
 * holding x/y values must pass y first.
 */
package main.cn.dradavo.mapzone.map_controls.geojson;

/**
 * A GeoJSON position, given latitude first.
 */
public class Position {
    private final double latitude;
    private final double longitude;

    public Position(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
