/*
 * Persists a task's record and its area geometry separately.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db;

public interface ITaskDBHelper{
    void save(MzOfflineDownloadTask task);

    void saveGeometry(MzOfflineDownloadTask task);
}
