/*
 * Callbacks through which a download controller reports an offline task's progress (the total
 * tiles and the tiles finished) and each change of its state.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline;

import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineDownloadTask;

public interface MzTaskDownloadListen {
    /**
     * @param task：MzOfflineDownloadTask 任务
     * @param tilesCount ：总切片数
     * @param count:下载成功或者失败的切片数
     */
    void onTileCountChange(MzOfflineDownloadTask task, long tilesCount, long count);

    void onStateChangeListen(MzOfflineDownloadTask task, int state);
}
