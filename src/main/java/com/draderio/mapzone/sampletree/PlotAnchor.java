package com.draderio.mapzone.sampletree;

/**
 * A fixed point of the plot (a corner or the origin) that tree positions are measured from.
 */
public class PlotAnchor {
    private final String id;
    private final double x;
    private final double y;

    public PlotAnchor(String id, double x, double y) {
        this.id = id;
        this.x = x;
        this.y = y;
    }

    public String getId() {
        return id;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
