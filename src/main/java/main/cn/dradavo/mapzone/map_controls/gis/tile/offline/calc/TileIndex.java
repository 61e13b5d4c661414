package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc;

/**
 * One tile of an offline task: its level, column and row, and its number within the task.
 */
public class TileIndex {
    public long id;
    public final int level;
    public final int x;
    public final int y;

    public TileIndex(int level, int x, int y) {
        this.level = level;
        this.x = x;
        this.y = y;
    }

    public TileIndex(long id, int level, int x, int y) {
        this(level, x, y);
        this.id = id;
    }
}
