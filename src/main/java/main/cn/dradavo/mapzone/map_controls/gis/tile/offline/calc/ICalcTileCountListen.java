/*
 * Reports the start and finish of each task's count, and when the queue runs out.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc;

/**
 * 直接获取瓦片信息监听
 */
public interface ICalcTileCountListen {
    void onStartCalcTileCount(long taskId);
    boolean onCalcTileCountFinish(long taskId, long tilesCount);

    void onAllTaskFinish();
}
