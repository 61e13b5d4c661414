/*
 * Finds which tiles of a task's download bounds touch the task's geometry, spreading the work over
 * a thread pool. run submits one CalcTileBoundTask per bound. A job halves a bound of eight or
 * more tiles, keeps halves that are fully contained as whole bounds, resubmits halves that only
 * intersect, and drops the rest. Smaller bounds are tested tile by tile. Results go to the
 * LoopListen, and runTaskCount tracks open jobs so onLoopFinish fires when the last one completes.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc;

import android.support.annotation.NonNull;

import com.lorvetec.api.geometry.mzEnvelope;
import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.geometry.mzSpatialAnylize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TilesIndexBound;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineDownloadTask;

/**
 * 功能：循环设置范围内的瓦片并设置TileIndex信息
 */
public class LoopTileTask implements Runnable {
    /**
     * Volatile so pool threads see stop without taking the lock. The lock is still used where the
     * flag is checked together with a submission.
     */
    private volatile boolean isRunning = false;
    /**
     * Guards isRunning together with the increment and submit in calcTileBoundCount.
     */
    private Object lock = new Object();
    private MzOfflineDownloadTask task;
    private ThreadPoolExecutor executorService;
    private final mzGeometry geometry;
    private final TileSchema schema;
    private final int srid;
    private final double dTolerance;
    /**
     * Counts CalcTileBoundTask jobs submitted but not yet finished, and run() while it submits the
     * levels. The loop ends when it reaches zero.
     */
    private final AtomicLong runTaskCount;
    protected LoopListen loopListen;

    public LoopTileTask(MzOfflineDownloadTask task, ThreadPoolExecutor executorService, LoopListen loopListen) {
        this.task = task;
        this.executorService = executorService;
        geometry = (mzGeometry) task.getGeometry().getInternalObject();
        schema = task.getSchema();
        srid = task.getSchema().getCoordinateSystem().getSrid();
        dTolerance = geometry.getTolerance();
        runTaskCount = new AtomicLong(0);
        this.loopListen = loopListen;
    }

    public void setLoopListen(LoopListen loopListen) {
        this.loopListen = loopListen;
    }

    @Override
    public void run() {
        if (loopListen != null) {
            loopListen.onBeforeRun();
        }
        setState(true);
        // The count is held open while the levels are submitted, so a level that finishes before
        // the next one is submitted cannot end the loop.
        runTaskCount.incrementAndGet();
        List<TilesIndexBound> bounds = task.getDownloadBound();
        for (TilesIndexBound bound : bounds) {
            calcTileBoundCount(bound);
        }
        // After a stop, the hold is not released here, so run does not trigger onLoopFinish.
        if (isRunning) {
            decrementTaskCount();
        }
    }


    private void decrementTaskCount() {
        // Whichever job brings the count to zero reports the finish and marks the loop stopped.
        if (runTaskCount.decrementAndGet() <= 0) {  //执行完之后，给后续结果
            if (loopListen != null) {
                loopListen.onLoopFinish(task.getId());
            }
            isRunning = false;
        }
    }

    private void setState(boolean isRunning) {
        synchronized (lock) {
            this.isRunning = isRunning;
        }
    }

    /**
     * Check, increment and submit happen under the lock, so no new job is submitted once stop
     * returns. The increment comes before execute, so the job cannot finish and decrement first.
     */
    public void calcTileBoundCount(TilesIndexBound bound) {
        synchronized (lock) {
            if (isRunning) {
                runTaskCount.incrementAndGet();
                executorService.execute(new CalcTileBoundTask(bound));
            }
        }
    }

    private void addBoundCount(TilesIndexBound bound) {
        // When the listener returns false, as the default does, the bound is expanded into one
        // TileIndex per tile and passed to onHitTiles. With no listener, nothing is reported.
        if (loopListen != null && !loopListen.onHitTileBound(bound)) {
            ArrayList<TileIndex> tileList = new ArrayList<>();
            int level = bound.level;
            for (int x = bound.minTileX; x <= bound.maxTileX; x++) {
                for (int y = bound.minTileY; y <= bound.maxTileY; y++) {
                    tileList.add(new TileIndex(level, x, y));
                }
            }
            if (tileList.size() > 0 && loopListen != null) {
                loopListen.onHitTiles(tileList);
            }
        }
    }

    @NonNull
    private mzEnvelope getMzEnvelope(TilesIndexBound bound) {
        // Builds one envelope for the whole bound. Its left edge is column minTileX and its right
        // edge is one tile past maxTileX. Its top edge is row minTileY and its bottom edge is one
        // tile below row maxTileY, since rows count downward.
        double unitPerTile = schema.getWidthPerTile(bound.level, schema.getTileSize());
        double min_X = schema.getXOfTile(bound.minTileX, unitPerTile);
        double max_X = schema.getXOfTile(bound.maxTileX, unitPerTile) + unitPerTile;
        double min_Y = schema.getYOfTile(bound.maxTileY, unitPerTile) - unitPerTile;
        double max_Y = schema.getYOfTile(bound.minTileY, unitPerTile);
        mzEnvelope mzenv = new mzEnvelope(min_X, max_Y, max_X, min_Y);
        mzenv.setSrid(srid);
        return mzenv;
    }

    public MzOfflineDownloadTask getTask() {
        return task;
    }

    public void stop() {
        setState(false);
    }

    /**
     * Callbacks run on pool threads, possibly several at once, so implementations must tolerate
     * concurrent calls.
     */
    public abstract static class LoopListen {
        /**
         * 范围包含在geometry之内
         *
         * @param bound
         */
        public boolean onHitTileBound(TilesIndexBound bound) {
            return false;
        }

        public abstract void onHitTiles(List<TileIndex> tileList);

        public abstract boolean onLoopFinish(long taskId);

        public abstract void onBeforeRun();

    }

    /**
     * Halves the bound across the side with the larger getWidth or getHeight, using x on a tie.
     * Example: x 0..9 yields x 0..4 and x 5..9, with y unchanged.
     */
    private List<TilesIndexBound> splitBound(TilesIndexBound bound) {
        List<TilesIndexBound> bounds = new ArrayList<>();
        TilesIndexBound boundA = bound.clone();
        TilesIndexBound boundB = bound.clone();

        // 长边
        if (bound.getWidth() >= bound.getHeight()) {
            int middleX = (bound.minTileX + bound.maxTileX) / 2;
            boundA.maxTileX = middleX;
            boundB.minTileX = middleX + 1;  // 范围有交集，不加1的话，合起来的范围比原来范围大
        } else {
            int middleY = (bound.minTileY + bound.maxTileY) / 2;
            boundA.maxTileY = middleY;
            boundB.minTileY = middleY + 1;
        }
        bounds.add(boundA);
        bounds.add(boundB);
        return bounds;
    }

    private boolean isSplit(TilesIndexBound bound) {
        // Bounds whose getTileCount is 8 or more are halved, and below that each tile is tested on
        // its own.
        return bound.getTileCount() >= 8;
    }

    private class CalcTileBoundTask implements Runnable {
        private TilesIndexBound bound;

        public CalcTileBoundTask(TilesIndexBound bound) {
            this.bound = bound;
        }

        @Override
        public void run() {
            // This job's own count is released only after its intersecting halves have been
            // submitted. The open-job count therefore cannot reach zero while work remains.
            if (isSplit(bound)) {  // 切分范围重新判断
                List<TilesIndexBound> bounds = splitBound(bound);
                for (TilesIndexBound bound : bounds) {
                    if (!isRunning) {
                        return;
                    }

                    mzEnvelope mzenv = getMzEnvelope(bound);
                    if (mzSpatialAnylize.IsContains(geometry, mzenv, dTolerance)) {  //是否包含在范围内
                        addBoundCount(bound);
                    } else if (mzSpatialAnylize.IsIntersect(geometry, mzenv, dTolerance)) {  //是否相交
                        calcTileBoundCount(bound);
                    }
                }
                decrementTaskCount();
            } else {
                if (isRunning) {
                    // Each tile gets its own envelope. Tiles that intersect the geometry within
                    // tolerance are collected and reported in one onHitTiles call.
                    ArrayList<TileIndex> tileList = new ArrayList<>();
                    int level = this.bound.level;
                    double unitPerTile = schema.getWidthPerTile(this.bound.level, schema.getTileSize());
                    for (int i = this.bound.minTileX; i <= this.bound.maxTileX; i++) {
                        double min_X = schema.getXOfTile(i, unitPerTile);
                        double max_X = min_X + unitPerTile;
                        for (int j = this.bound.minTileY; j <= this.bound.maxTileY; j++) {
                            if (!isRunning) {
                                return;
                            }
                            double max_Y = schema.getYOfTile(j, unitPerTile);
                            double min_Y = max_Y - unitPerTile;
                            mzEnvelope mzenv = new mzEnvelope(min_X, max_Y, max_X, min_Y);
                            mzenv.setSrid(srid);
                            if (mzSpatialAnylize.IsIntersect(geometry, mzenv, dTolerance)) {
                                tileList.add(new TileIndex(level, i, j));
                            }
                        }
                    }

                    // The result is reported and the count released only if no stop came during
                    // the scan.
                    if (isRunning) {
                        if (tileList.size() > 0 && loopListen != null) {
                            loopListen.onHitTiles(tileList);
                        }
                        decrementTaskCount();
                    }
                }
            }
        }
    }
}
