/*
 * Holds the four edges of a tile's rectangle in final doubles that only the constructor sets.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

/**
 * The map extent of one tile.
 */
public class TileCoord {
    public final double minX;
    public final double maxX;
    public final double minY;
    public final double maxY;

    /**
     * The arguments come X bounds first, then Y bounds, not as corner points; nothing checks that
     * a min is below its max.
     */
    public TileCoord(double minX, double maxX, double minY, double maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }
}
