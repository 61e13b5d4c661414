/*
 * Runs tile-count calculations for offline download tasks one at a time through a process-wide
 * singleton. Tasks whose tile count is already positive are ignored. Other tasks start at once
 * when the manager is idle, or wait in taskList. Each run is a CalcTileCountTask on a shared pool;
 * when it reports through onCalcTileCountFinish, the manager clears its run state, notifies
 * listeners and starts the head of the queue, or reports that all tasks are done. isRunning is
 * guarded by the instance monitor and taskList by its own monitor.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.MzThreadFactory;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineDownloadTask;

public class CalcTileCountManager implements CalcTileCountTask.OnCalcFinishListen {
    private static CalcTileCountManager instance = new CalcTileCountManager();
    private ThreadPoolExecutor executorService;
    private CalcTileCountTask calcTilesCountTask;
    /**
     * Volatile so that getCalcTaskId and switchWork, called on other threads, read the latest
     * value.
     */
    private volatile MzOfflineDownloadTask currentTask;
    private List<MzOfflineDownloadTask> taskList = new ArrayList<>();

    /**
     * Copy-on-write, so listeners can be iterated while another thread registers or removes one.
     */
    private List<ICalcTileCountListen> calcTileCountListens = new CopyOnWriteArrayList<>();
    private boolean isRunning = false;

    private CalcTileCountManager() {
    }

    public static CalcTileCountManager getInstance() {
        return instance;
    }

    /**
     * Moves a task to the front. If a different task is counting, it is stopped and put back at
     * the head of the queue, and the requested task is taken out of the queue and counted now.
     * Example: with A running and queue [B, C], switchWork(C) leaves C running and the queue as
     * [A, B]. A's count then restarts from the beginning.
     */
    public void switchWork(MzOfflineDownloadTask task) {
        if (task.getTileCount() <= 0) {
            MzOfflineDownloadTask runningTask = currentTask;
            if (isRunning() && runningTask != null) {
                // Switching to the task that is already being counted does nothing.
                if (runningTask.equals(task)) {
                    return;
                }
                close();
                addTask(0, runningTask);
            }
            removeTask(task);
            calcTileCount(task);
        }

    }

    private void removeTask(MzOfflineDownloadTask task) {
        synchronized (taskList) {
            if (taskList.contains(task)) {
                taskList.remove(task);
            }
        }
    }

    /**
     * While another count runs, the task is appended to the queue. Otherwise it starts
     * immediately.
     */
    public void calcTileCount(MzOfflineDownloadTask task) {
        if (task.getTileCount() <= 0) {
            if (isRunning()) {
                addTask(task);
            } else {
                syncCalcTileCount(task);
            }
        }
    }

    private boolean isRunning() {
        synchronized (this) {
            return isRunning;
        }
    }

    private void addTask(MzOfflineDownloadTask task) {
        addTask(-1, task);
    }

    private void addTask(int index, MzOfflineDownloadTask task) {
        synchronized (taskList) {
            // Duplicates, judged by equals, are ignored, so a task appears in the queue at most
            // once.
            if (!taskList.contains(task)) {
                if (index >= 0) {
                    taskList.add(index, task);
                } else {
                    taskList.add(task);
                }
            }
        }
    }

    public void registerTileCountListen(ICalcTileCountListen listen) {
        if (!calcTileCountListens.contains(listen)) {
            calcTileCountListens.add(listen);
        }
    }

    public void unRegisterTileCountListen(ICalcTileCountListen listen) {
        if (calcTileCountListens.contains(listen)) {
            calcTileCountListens.remove(listen);
        }
    }

    private void syncCalcTileCount(MzOfflineDownloadTask task) {
        // The check and the set happen under one lock, so only one caller can start a run. A
        // second caller returns here.
        synchronized (this) {  //当前是否有在工作中的线程
            if (isRunning) {
                return;
            }
            isRunning = true;
        }
        currentTask = task;
        ThreadPoolExecutor executorService = getExecutorService();
        // The same pool runs the loop and every bound job it submits.
        calcTilesCountTask = new CalcTileCountTask(currentTask, executorService, this);
        executorService.execute(calcTilesCountTask);

        for (ICalcTileCountListen listen : calcTileCountListens) {
            listen.onStartCalcTileCount(task.getId());
        }
    }

    private MzOfflineDownloadTask getTask(int index) {
        synchronized (taskList) {
            return taskList.get(index);
        }
    }

    private MzOfflineDownloadTask nextTask() {
        synchronized (taskList) {
            return taskList.size() > 0 ? taskList.remove(0) : null;
        }
    }

    public ThreadPoolExecutor getExecutorService() {
        if (executorService == null) {
            int poolSize = getAvailableProcessors();
            // Creates a fixed pool with one thread per available processor and no idle timeout. It
            // is built lazily and rebuilt after close clears it.
            executorService = new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS, new CustomBlockingQueue());
            executorService.setThreadFactory(new MzThreadFactory("计算瓦片总数", Thread.MAX_PRIORITY));
        }
        return executorService;
    }

    private static int getAvailableProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }

    public void deleteTask(long deleteId) {
        synchronized (taskList) {
            // Breaking right after remove keeps the for-each loop from going on over the modified
            // list.
            for (MzOfflineDownloadTask task : taskList) {
                if (task.getId() == deleteId) {
                    taskList.remove(task);
                    break;
                }
            }
        }
        // If the running job matches, it is only stopped, and its flag makes its workers return
        // early.
        if(calcTilesCountTask != null && calcTilesCountTask.getTask().getId() == deleteId){
            calcTilesCountTask.stop();
        }
    }

    public void close() {
        // Stops the current job, then shutdownNow interrupts the pool's threads. Nulling the
        // executor makes the next run build a fresh pool.
        if (executorService != null) {  //已有线程存在的时候，停止线程存在的线程，并移除自己
            if (calcTilesCountTask != null) {
                calcTilesCountTask.stop();
            }
            try {
                executorService.shutdownNow();
                executorService = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            setRunState(false);
        }
    }

    @Override
    public boolean onCalcTileCountFinish(long taskId, long tilesCount) {
        currentTask = null;
        calcTilesCountTask = null;
        // This runs on a pool thread of the finished job. The run state is cleared before
        // calcNextTask so that syncCalcTileCount can start the next task.
        setRunState(false);
        for (ICalcTileCountListen listen : calcTileCountListens) {
            listen.onCalcTileCountFinish(taskId, tilesCount);
        }
        calcNextTask();
        return false;
    }

    private void setRunState(boolean isRunning) {
        synchronized (this) {  //当前是否有在工作中的线程
            this.isRunning = isRunning;
        }
    }

    private void calcNextTask() {
        MzOfflineDownloadTask task = nextTask();
        if (task != null) {
            syncCalcTileCount(task);
        } else {
            for (ICalcTileCountListen listen : calcTileCountListens) {
                listen.onAllTaskFinish();
            }
        }
    }

    public long getCalcTaskId(){
        MzOfflineDownloadTask task = currentTask;
        // Returns -1 when no count is running. The field is read once, so the null check and getId
        // see the same task.
        return isRunning() && task != null ? task.getId() : -1;
    }
}
