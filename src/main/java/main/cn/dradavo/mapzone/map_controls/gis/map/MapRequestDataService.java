package main.cn.dradavo.mapzone.map_controls.gis.map;

import android.util.Log;

import com.calvira.dradavo.utils.MZLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import main.cn.dradavo.mapzone.map_controls.assist.log.GISLog;
import main.cn.dradavo.mapzone.map_controls.gis.data.QueryFilter;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.modules.ConfigurablePriorityThreadFactory;

/**
 * Runs layer queries on a small thread pool. Tasks wait in an access-ordered pending map, and each
 * one moves to mWorking while it is being queried.
 */
public class MapRequestDataService {
    public static final int NUMBER_OF_THREADS = 1;
    public static final int TASK_QUEUE_SIZE = 40;
    private static final String TAG = MapRequestDataService.class.getName();
    protected final Object mQueueLockObject = new Object();
    private final ExecutorService mExecutor;
    protected final HashMap<MapRequestTask, MapRequestTask> mWorking;
    protected final LinkedHashMap<MapRequestTask, MapRequestTask> mPending;
    private AtomicInteger requestSerialId;
    private GeoMap geoMap;

    public MapRequestDataService(int pThreadPoolSize, int pPendingQueueSize) {

        // The thread count never exceeds the pending capacity. For example, (4, 2) becomes 2
        // threads, and the default (1, 40) stays at 1 thread.
        pThreadPoolSize = pPendingQueueSize < pThreadPoolSize ? pPendingQueueSize:pThreadPoolSize;

        requestSerialId = new AtomicInteger();

        mExecutor = Executors.newFixedThreadPool(pThreadPoolSize, new ConfigurablePriorityThreadFactory(Thread.NORM_PRIORITY,
                getThreadGroupName()));

        // The pending queue is kept in access order;
        // remove the eldest entry if the queue is too big
        mWorking = new HashMap<MapRequestTask, MapRequestTask>();
        // The third argument, true, gives access order, so re-putting a queued task moves it to
        // the back. The front holds the least recently touched task.
        mPending = new LinkedHashMap<MapRequestTask, MapRequestTask>(
                pPendingQueueSize + 2, 0.1f, true) {
            private static final long serialVersionUID = 6455337315681858866L;

            @Override
            protected boolean removeEldestEntry(
                    final Map.Entry<MapRequestTask, MapRequestTask> pEldest) {
                // Runs after put, under mQueueLockObject. It trims from the front and then returns
                // false, so the map removes nothing more. With capacity 40, the 41st task drops
                // the front one.
                while (this.size() > pPendingQueueSize) {
                    popFirstPending();
                }
                return false;
            }
        };
    }

    public MapRequestDataService(GeoMap geoMap) {
        this(NUMBER_OF_THREADS, TASK_QUEUE_SIZE);
        this.geoMap = geoMap;
    }

    private String getThreadGroupName() {
        return "MapDataRequestExccutor";
    }

    /** 请求序号生成 */
    public int getRequestSerialId() {
        // The first id is 1. Past Integer.MAX_VALUE the counter wraps to negative values.
        return requestSerialId.addAndGet(1);
    }

    /**
     * Remove the first entry of {@link MapRequestTask} in {@link #mPending}
     */
    public MapRequestTask popFirstPending() {
        // Returns null when the queue is empty. LinkedHashMap is not thread-safe, and the callers
        // shown hold mQueueLockObject.
        MapRequestTask mapRequestTask = null;
        final Iterator<MapRequestTask> it = mPending.keySet()
                .iterator();
        if (it.hasNext()) {
            mapRequestTask = it.next();
            mapRequestTask = mPending.remove(mapRequestTask);
        }
        return mapRequestTask;
    }

    /**
     * get a runnable which will be executed in {@link #mExecutor}
     */
    protected Runnable getTaskRunnable() {
        return new MapDataRequester();
    }

    /**
     * Request data asynchronously
     */
    public void executeTaskAsync(final MapRequestTask requestTask) {
        synchronized (mQueueLockObject) {
            // Keys are the tasks themselves. MapRequestTask does not override equals, so only the
            // same instance is merged.
            mPending.put(requestTask, requestTask);
        }

        try {
            // Every submit adds a runnable that drains the queue until it is empty. A later
            // runnable may find nothing left and return at once.
            mExecutor.execute(getTaskRunnable());
        } catch (final RejectedExecutionException e) {
            // The fixed pool's queue is unbounded, so this happens only after shutdown. The task
            // then stays in mPending.
            Log.w(TAG, "RejectedExecutionException", e);
            GISLog.d("GISLog",this,"executeTaskAsync","!!!!!!!!!!!!!!!!!!!!!!!");
        }
    }

    void removeTaskFromQueues(final MapRequestTask requestTask) {
        synchronized (mQueueLockObject) {
            mPending.remove(requestTask);
            mWorking.remove(requestTask);
        }
    }

    protected void clearQueue() {
        synchronized (mQueueLockObject) {
            mPending.clear();
            mWorking.clear();
        }
    }

    public void detach() {
        // Clearing first makes a running requester's next nextTask() return null, so its loop ends
        // before shutdown.
        clearQueue();
        mExecutor.shutdown();
    }

    /**
     * Pulls tasks one at a time until the pending queue is empty.
     */
    protected abstract class DataRequester implements Runnable {
        /**
         * Called once when the runnable starts.
         */
        protected void onTileLoaderInit() {

        }

        /**
         * Take the next pending task and mark it as working
         *
         * @return the next {@link MapRequestTask}, or null if there isn't one
         */
        protected MapRequestTask nextTask() {
            synchronized (mQueueLockObject) {
                final MapRequestTask nextTask = popFirstPending();
                if (null != nextTask) {
                    mWorking.put(nextTask, nextTask);
                }
                return nextTask;
            }
        }


        /**
         * Do some work on a {@link MapRequestTask} asynchronously
         *
         * @param aRequestTask the task to work on
         * @return if the work has been successfully done, return the result
         * 	       the result could be null if the work isn't successful 
         * @throws {@link CantContinueException} if you throw this we assume you're done processing
         * and clear the queue
         */
        protected abstract MapRequestData requestData(MapRequestTask aRequestTask) throws CantContinueException;


        /**
         * Called after a MapRequestData load has been completed.
         */
        protected void requestCompleted(final MapRequestTask aRequestTask,
                                        final MapRequestData data) {

            removeTaskFromQueues(aRequestTask);
        }

        /**
         * Called if a request returned no MapRequestData.
         */
        protected void requestFailed(final MapRequestTask aRequestTask) {
            removeTaskFromQueues(aRequestTask);
        }

        /**
         * Called once (just before the execution thread terminates).
         */
        protected void onTileLoaderShutdown() {

        }

        @Override
        public void run() {
            // Uses Android background priority so queries yield to the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            onTileLoaderInit();

            MapRequestTask nextTask;
            while ((nextTask = nextTask()) != null) {
                MapRequestData result = null;
                try {
                    result = requestData(nextTask);
                } catch (final CantContinueException e) {
                    clearQueue();
                }

                if (null == result) {
                    requestFailed(nextTask);
                } else {
                    requestCompleted(nextTask, result);
                }
            }

            onTileLoaderShutdown();
        }
    }

    /**
     * Queries the features of a layer for a request task.
     */
    protected class MapDataRequester extends DataRequester {
        protected MapDataRequester() {

        }

        /* 
         * Query the layer for the task
         * if the query wasn't canceled, return the MapRequestData instance
         * else return null
         */

        @Override
        public MapRequestData requestData(
                MapRequestTask aRequestTask)
                throws CantContinueException {
            GISLog.sysLog("", "Refresh Track MapDataRequester-requestData.");

            MapRequestCancel requestCancel = new MapRequestCancel(aRequestTask.getSerialId(), requestSerialId);

            MapRequestData mapRequestData = null;
            if (requestCancel.isCanceled()) {
                mapRequestData = null;
            } else {
                final long last = System.currentTimeMillis();
                FeatureLayer fl = aRequestTask.getFeautreLayer();

                QueryFilter queryFilter = aRequestTask.getQueryFilter();
                CoordinateSystem mapCoordSystem = aRequestTask.getMapCoordinateSystem();

                MZLog.MZStabilityLog("开始查询图层要素：本次查询的任务id为" +
                        aRequestTask.getSerialId() + "  图层为：" + fl.getName());

                fl.rendererQueryUseObjectPool(queryFilter, requestCancel, mapCoordSystem,
                        aRequestTask.viewTransform,aRequestTask.getSerialId());

                final long now = System.currentTimeMillis();
                if (!requestCancel.isCanceled()) {
                    MZLog.MZStabilityLog("完成查询任务：本次查询的任务id为" +
                            aRequestTask.getSerialId() + "  图层为：" + fl.getName());
                } else {
                    MZLog.MZStabilityLog("查询任务被取消：本次查询的任务id为" +
                            aRequestTask.getSerialId() + "  图层为：" + fl.getName());
                }

                // requestCancel already holds the old id by value, so zeroing it here does not
                // change the check below.
                aRequestTask.setSerialId(0);
                if (requestCancel.isCanceled()) {
                    mapRequestData = null;
                } else {
                    AtomicInteger atomInt = aRequestTask.getAtomicInteger();
                    // The counter is shared by the tasks of one refresh, and only uncanceled
                    // queries decrement it. For example, with 3 layers the third completed query
                    // brings it to 0 and queues a single redraw.
                    int number = atomInt.decrementAndGet();

                    mapRequestData = new MapRequestData(fl);

                    if (number == 0) {
                        GISLog.sysLog("", "Refresh Track MapDataRequester-requestData drawTask.");
                        geoMap.addMapRedrawTask();
                    }
                }
            }

            return mapRequestData;
        }
    }


    /**
     * This is an inner class, so it can only be created with an enclosing service instance.
     */
    public class CantContinueException extends Exception {
        private static final long serialVersionUID = 146526524087765133L;

        /**
         * Constructs a new {@code Exception} that includes the current stack
         * trace.
         */
        public CantContinueException(String pDetailMessage) {
            super(pDetailMessage);
        }

        /**
         * Constructs a new {@code Exception} with the current stack trace and
         * the specified cause.
         *
         * @param pThrowable the cause of this exception.
         */
        public CantContinueException(Throwable pThrowable) {
            super(pThrowable);
        }
    }

}
