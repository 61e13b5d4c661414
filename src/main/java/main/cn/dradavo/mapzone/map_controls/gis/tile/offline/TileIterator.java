/*
 * Walks a list of TilesIndexBound levels in order and hands out tiles in blocks of at most 257 by
 * 257 indices. It starts at a given level and tile, so a walk can resume part way. Within a level,
 * blocks advance along x, then x resets to minTileX and the next band of rows starts. After the
 * block that reaches a level's max corner, the next call moves on to the following bound. hasNext
 * and next are synchronized and share the position fields.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TilesIndexBound;

public class TileIterator implements Iterator<List<MzTileBean>> {
    private TilesIndexBound bound;
    private int index;
    private List<TilesIndexBound> bounds = new ArrayList<>();
    private boolean iteratorEnd = false;
    /**
     * Holds the current position, which is the first tile of the next block.
     */
    private int level, x, y;
    /**
     * Holds the max corner of the last bound, where the walk ends.
     */
    private int endLevel, endX, endY;
    /**
     * Set once the block ending at the current bound's max corner has been returned. Without it,
     * that corner could not be told apart from a block still to be emitted there.
     */
    private boolean cornerEmitted = false;

    public TileIterator(List<TilesIndexBound> bounds, int level, int x, int y) {
        this.bounds = bounds;
        this.level = level;
        this.x = x;
        this.y = y;
        iteratorEnd = false;

        // The level must match one of the bounds, and the first match wins. With no match, the
        // index equals bounds.size() and setIndex throws.
        int index = getIndex(bounds, level);
        setIndex(index);

        int endIndex = bounds.size() - 1;
        TilesIndexBound endBound = bounds.get(endIndex);
        endLevel = endBound.level;
        endX = endBound.maxTileX;
        endY = endBound.maxTileY;
    }

    private int getIndex(List<TilesIndexBound> bounds, int level) {
        int index = 0;
        for (TilesIndexBound bound : bounds) {
            if (bound.level == level) {
                break;
            }
            index++;
        }
        return index;
    }

    @Override
    public synchronized boolean hasNext() {
        // Returns false only once the last bound's maximum corner has been handed out.
        return endLevel != level || endX != x || endY != y || !cornerEmitted;
    }

    @Override
    public synchronized List<MzTileBean> next() {
        List<MzTileBean> beans = new ArrayList<>();
        // 当前索引是边界的结束位置，切换到下一层级进行操作
        if (cornerEmitted && x == bound.maxTileX && y == bound.maxTileY) {
            nextLevel();
        }
        // nextLevel sets this flag when no bound follows the current one, and the caller then gets
        // null instead of a list.
        if (iteratorEnd) {
            beans = null;
        } else {
            int maxX;
            // Example: a bound with x 0..300, started at x 0, gives maxX 256 and a block of 257
            // columns. The next block starts at x 257 and ends at the bound's max, 300.
            if (x + 256 < bound.maxTileX) {
                maxX = x + 256;
            } else {
                maxX = bound.maxTileX;
            }
            int maxY;
            if (y + 256 < bound.maxTileY) {
                maxY = y + 256;
            } else {
                maxY = bound.maxTileY;
            }
            for (int i = x; i <= maxX; i++) {
                for (int j = y; j <= maxY; j++) {
                    MzTileBean bean = new MzTileBean("", bound.level, i, j);
                    beans.add(bean);
                }
            }
            // Reaching both maxTileX and maxTileY marks the corner. Reaching only maxTileX starts
            // the next band at minTileX, 257 rows further on, capped at maxTileY.
            if (maxX == bound.maxTileX) {
                if (maxY == bound.maxTileY) {
                    y = bound.maxTileY;
                    x = bound.maxTileX;
                    cornerEmitted = true;
                } else {
                    x = bound.minTileX;
                    y = y + 256 + 1 < bound.maxTileY ? y + 256 + 1 : bound.maxTileY;
                }
            } else {
                x = x + 256 + 1 < bound.maxTileX ? x + 256 + 1 : bound.maxTileX;
            }
        }
        return beans;
    }

    private void nextLevel() {
        // Each later bound starts at its own min corner. The start x and y given to the
        // constructor apply only to the first level.
        if (index < bounds.size() - 1) {
            setIndex(++index);
            x = bound.minTileX;
            y = bound.minTileY;
            cornerEmitted = false;
        } else {
            iteratorEnd = true;
        }
    }


    public void setIndex(int index) {
        this.index = index;
        bound = bounds.get(index);
        level = bound.level;
    }
}
