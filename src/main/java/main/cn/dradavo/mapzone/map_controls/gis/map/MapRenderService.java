/*
 * Runs map redraws on a background thread pool, with a bounded pending queue of render tasks and a
 * shared AtomicInteger that hands out serial ids. executeTaskAsync queues a task and submits a
 * runnable that drains the queue. Each task moves into the working map while GeoMap.drawMapInCache
 * renders it. A task is skipped, or its result dropped, if a newer serial id has been issued by
 * the time its render starts or finishes. A completed render posts an invalidate to the map
 * control. Access to both queues is guarded by mQueueLockObject.
 */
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
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.modules.ConfigurablePriorityThreadFactory;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class MapRenderService {
    private static final String TAG = MapRenderService.class.getName();

    protected final Object mQueueLockObject = new Object();

    /**
     * Used as a FIFO keyed by the tasks themselves: popFirstPending takes the eldest entry.
     */
    protected final LinkedHashMap<MapRenderTask, MapRenderTask> mPending;

    protected final HashMap<MapRenderTask, MapRenderTask> mWorking;

    private final ExecutorService mExecutor;
    private GeoMap geoMap;

    /**
     * Each call increments the counter, so issuing an id for a new task makes every token created
     * with a smaller id report cancelled.
     */
    public int getRequestSerialId() {
        return renderSerialId.addAndGet(1);
    }

    private AtomicInteger renderSerialId;

    private String getThreadGroupName() {
        return "MapDataRequestExccutor";
    }

    /**
     * Returns null when nothing is pending. Callers need to hold mQueueLockObject, as nextTask and
     * the put in executeTaskAsync do.
     */
    public MapRenderTask popFirstPending() {
        MapRenderTask task = null;
        Iterator<MapRenderTask> iterator = mPending.keySet().iterator();
        if(iterator.hasNext())
        {
            MapRenderTask keyWGS84Geometry = iterator.next();
            task = mPending.remove(keyWGS84Geometry);
        }
        return task;
    }

    public static final int TASK_QUEUE_SIZE = 40;
    public static final int NUMBER_OF_THREADS = 1;
    public MapRenderService(GeoMap geoMap) {
        this(NUMBER_OF_THREADS, TASK_QUEUE_SIZE);
        this.geoMap = geoMap;
    }

    public MapRenderService(final int pThreadPoolSize, final int pPendingQueueSize) {
        // The pool never has more threads than the queue can hold; with the defaults this is
        // min(1, 40) = 1 thread.
        final int actualThreadPoolSize = (pPendingQueueSize < pThreadPoolSize) ? pPendingQueueSize : pThreadPoolSize;
        renderSerialId = new AtomicInteger();
        mExecutor = Executors.newFixedThreadPool(actualThreadPoolSize,
                new ConfigurablePriorityThreadFactory(Thread.NORM_PRIORITY, getThreadGroupName()));
        mWorking = new HashMap<MapRenderTask, MapRenderTask>();
        // Access order is true, so putting a task that is already queued moves it to the tail
        // instead of adding a second entry.
        mPending = new LinkedHashMap<MapRenderTask, MapRenderTask>(pPendingQueueSize + 2, 0.1f, true) {
            private static final long serialVersionUID = 6455337315681858866L;

            @Override
            protected boolean removeEldestEntry(final Map.Entry<MapRenderTask, MapRenderTask> pEldest) {
                // Runs after every put and trims from the head until at most pPendingQueueSize
                // tasks remain; with the default of 40, a 41st task pushes out the oldest.
                // Returning false stops the map from also removing the eldest entry itself.
                while (size() > pPendingQueueSize) {
                    popFirstPending();
                }
                return false;
            }
        };
    }
        /**
         * Each submission gets a new runnable; a runnable that starts after the queue is drained
         * finds no task and exits at once.
         */
        protected Runnable getTaskRunnable() {
            return new MapRender();
        }

    public void executeTaskAsync(final MapRenderTask task) {
        synchronized (mQueueLockObject) {
            mPending.put(task, task);
        }
        try {
            GISLog.sysLog("","Refresh Track MapRenderService-executeTaskAsync.");
            // A rejection, such as after detach has shut the executor down, is only logged, and
            // the task stays in mPending.
            mExecutor.execute(getTaskRunnable());
        } catch (final RejectedExecutionException e) {
            Log.w(TAG, "RejectedExecutionException", e);
        }
    }
    // ===========================================================
    // Methods
    // ===========================================================
    void removeTaskFromQueues(final MapRenderTask pTask) {
        synchronized (mQueueLockObject) {
            mPending.remove(pTask);
            mWorking.remove(pTask);
        }
    }
    protected void clearQueue() {
        synchronized (mQueueLockObject) {
            mPending.clear();
            mWorking.clear();
        }
    }
    /**
     * Worker loop: pulls tasks until the pending queue is empty, renders each one, and passes the
     * result to renderCompleted or renderFailed; both remove the task from the queues.
     */
    protected abstract class BaseMapRender implements Runnable {
        protected abstract MapRenderData renderMap(MapRenderTask task);

        protected void onTileLoaderInit() {

        }

        protected void onTileLoaderShutdown() {
        }

        @Override
        public void run() {
            // Lowers this worker thread to background priority, so drawing competes less with the
            // UI thread.
            android.os.Process
                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            onTileLoaderInit();
            MapRenderTask nextTask = null;
            while ((nextTask = nextTask()) != null) {
                final MapRenderData data = renderMap(nextTask);
                if (data == null) {
                    renderFailed(nextTask);
                } else {
                    renderCompleted(nextTask, data);
                }
            }
            onTileLoaderShutdown();
        }

        /**
         * Pops the task and records it in mWorking under the same lock, so other threads never see
         * it missing from both maps while it is being taken.
         */
        protected MapRenderTask nextTask() {
            synchronized (mQueueLockObject) {
                MapRenderTask pTask = popFirstPending();
                if (pTask != null) {
                    mWorking.put(pTask, pTask);
                }
                return pTask;
            }
        }

        protected void renderCompleted(final MapRenderTask pTask,
                                         final MapRenderData data) {
            removeTaskFromQueues(pTask);
            GISLog.sysLog("","Refresh Track BaseMapRender-renderCompleted.");
            // Only a completed render triggers a repaint; a skipped or cancelled task goes through
            // renderFailed and posts nothing.
            geoMap.postMapControlInvalidate();
        }

        protected void renderFailed(final MapRenderTask pTask) {
            removeTaskFromQueues(pTask);
        }

    }
    protected class MapRender extends BaseMapRender {

        @Override
        public MapRenderData renderMap(final MapRenderTask renderTask) {
            MapRenderData result = null;
            // The token compares the task's id with the live counter. A task queued with id 5 is
            // skipped if id 6 is issued before it starts, and its result is dropped if that
            // happens while it draws.
            MapRenderCancel cancel = new MapRenderCancel(
                    renderTask.getSerialId(), renderSerialId);
            if (!cancel.isCanceled()) {
                GISLog.sysLog("","Refresh Track MapRender-renderMap.");
                MapViewTransform transform = renderTask.getTransform();
                Long t1 = System.currentTimeMillis();
                // Draws the map into GeoMap's cache for this task's transform, passing the token
                // down so the drawing code can check it.
                geoMap.drawMapInCache(transform, cancel);
                long t2 = System.currentTimeMillis();
                boolean isCanceled = cancel.isCanceled();
                int renderID = renderTask.getSerialId();
                if(!isCanceled)
                {
                    MZLog.MZStabilityLog("完成绘制矢量层：本次任务id为" +renderID);
                }else {
                    MZLog.MZStabilityLog("本次绘制矢量层操作被取消：本次任务id为" +renderID);
                }

                // Resets the task's id to 0 after drawing, whether or not it was cancelled; the id
                // was already saved in renderID for the result.
                renderTask.setSerialId(0);
                if(isCanceled){
                    return null;
                }
                result = new MapRenderData(renderID);
            }
            return result;
        }
    }

    public class CantContinueException extends Exception {
        private static final long serialVersionUID = 146526524087765133L;

        public CantContinueException(final String pDetailMessage) {
            super(pDetailMessage);
        }

        public CantContinueException(final Throwable pThrowable) {
            super(pThrowable);
        }
    }

    /**
     * Empties both queues, then shuts the executor down. A task already drawing runs to its end,
     * and later executeTaskAsync calls are rejected and only logged.
     */
    public void detach() {
        clearQueue();
        mExecutor.shutdown();
    }

    /**
     * Performs the same increment as getRequestSerialId, so calling either one cancels older
     * tasks.
     */
    public int getSerialId() {
        return renderSerialId.addAndGet(1);
    }

}
