/*
 * The callback a tile work uses to report one ended tile and whether it succeeded.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline;

import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;

public interface MzTileDownloadListener {
    void onFinish(MzTileDownloadWork work, MzTileBean tile, boolean isFinish);
}
