/*
 * Wraps ThreadPoolExecutor with a fixed number of threads and an unbounded FIFO queue, so extra
 * tasks wait instead of being rejected.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The thread pool of the tile loaders and the offline download.
 */
public class MzThreadPoolExecutor extends ThreadPoolExecutor {

    private MzThreadPoolExecutor(int poolSize) {
        // Core and maximum size are equal and the queue never fills, so the pool never grows past
        // poolSize.
        super(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public static MzThreadPoolExecutor newFixedThreadPool(int poolSize) {
        return new MzThreadPoolExecutor(poolSize);
    }
}
