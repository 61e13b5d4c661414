/*
 * Declares a boolean test on a single MzTileBean, used to filter tiles.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline;

import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;

/**
 * 切片过滤器
 */
public interface ITileFilter {
    boolean filter(MzTileBean tile);
}
