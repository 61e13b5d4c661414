/*
 * Counts the tiles a download task covers and stores each one through the task's
 * TaskTilesDataHelper. It reuses LoopTileTask's traversal and supplies a LoopListen that expands
 * fully covered bounds itself. That listener numbers every tile from a shared counter and adds to
 * a running total. When the loop ends, it finishes the inserts, logs the elapsed time and count,
 * and reports to the OnCalcFinishListen.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

import main.cn.dradavo.mapzone.map_controls.assist.log.GISLog;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TilesIndexBound;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineDownloadTask;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineTaskManager;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.TaskTilesDataHelper;

public class CalcTileCountTask extends LoopTileTask implements Runnable {
    private MzOfflineDownloadTask task;
    /**
     * Atomic because several pool threads add to it.
     */
    private final AtomicLong tileCount;
    /**
     * Taken at construction, so the logged time includes any wait in the pool queue.
     */
    private final long startTime;
    private OnCalcFinishListen tileCountListen;
    private final TaskTilesDataHelper taskTilesDataHelper;

    private LoopListen loopListen = new LoopListen() {

        @Override
        public boolean onHitTileBound(TilesIndexBound bound) {
            long boundTileCount = bound.getTileCount();
            taskTilesDataHelper.addAll(boundToTileList(bound));
            tileCount.addAndGet(boundTileCount);
            // Returning true tells LoopTileTask that this bound was handled here, so it does not
            // build its own tile list.
            return true;
        }

        @Override
        public void onHitTiles(List<TileIndex> tileList) {
            for (TileIndex tile: tileList){
                // All threads share one counter, so ids are unique within a run but follow no x or
                // y order.
                tile.id = tileId.incrementAndGet();
            }
            tileCount.addAndGet(tileList.size());
            taskTilesDataHelper.addAll(tileList);
        }

        @Override
        public boolean onLoopFinish(long taskId) {
            taskTilesDataHelper.insertFinish();
            long takeTime = System.currentTimeMillis() - startTime;
            long tilesCount = tileCount.get();
            GISLog.i("offline", "计算瓦片耗时：" + takeTime + " , 瓦片数量：" + tilesCount);
            if (tileCountListen != null) {
                tileCountListen.onCalcTileCountFinish(task.getId(), tilesCount);
            }
            return false;
        }

        @Override
        public void onBeforeRun() {
            // Resetting at the start of each run makes ids begin again at 1.
            tileId.set(0);
        }

        private AtomicLong tileId = new AtomicLong();

        private ArrayList<TileIndex> boundToTileList(TilesIndexBound bound) {
            ArrayList<TileIndex> tileIndexs = new ArrayList<>();
            int level = bound.level;
            for (int x = bound.minTileX; x <= bound.maxTileX; x++) {
                for (int y = bound.minTileY; y <= bound.maxTileY; y++) {
                    tileIndexs.add(new TileIndex(tileId.incrementAndGet(), level, x, y));
                }
            }
            return tileIndexs;
        }
    };

    public CalcTileCountTask(MzOfflineDownloadTask task, ThreadPoolExecutor executorService, OnCalcFinishListen tileCountListen) {
        // The anonymous listener is an instance field, which Java cannot reference inside the
        // super call. It is therefore passed as null and set right after.
        super(task, executorService, null);
        super.setLoopListen(loopListen);
        this.task = task;
        this.tileCount = new AtomicLong(0);
        this.startTime = System.currentTimeMillis();
        this.tileCountListen = tileCountListen;
        taskTilesDataHelper = MzOfflineTaskManager.getInstance().getTaskDataBase(task);
    }

    @Override
    public MzOfflineDownloadTask getTask() {
        return task;
    }

    public interface OnCalcFinishListen {
        boolean onCalcTileCountFinish(long taskId, long tilesCount);
    }
}
