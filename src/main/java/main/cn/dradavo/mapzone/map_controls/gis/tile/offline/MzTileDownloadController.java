/*
 * Drives the download of one offline tile task. start resets the counters from the task database,
 * creates a fixed worker pool, and starts a single updater thread running UpdateProgressTask,
 * which loads batches of pending tiles as MzTileDownloadWork items. Each work reports back through
 * onFinish, which records the tile and retries a failure up to five attempts. onTileDownloadFinish
 * then throttles progress callbacks and either refills the queue or finishes the task.
 * pauseDownload and waitDownload tear down the pool and the updater, and lock keeps the isStop
 * flag consistent with submission.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import main.cn.dradavo.mapzone.map_controls.assist.log.GISLog;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileConstants;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TilesIndexBound;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc.CalcTileCountManager;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineDownloadTask;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineTaskManager;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.TaskTilesDataHelper;

import okhttp3.OkHttpClient;

public class MzTileDownloadController implements MzTileConstants, MzTileDownloadListener {

    public static int MAXIMUM_POOLSIZE = 10;
    /**
     * 最小队列长度
     **/
    private static  int MIN_QUEUE_COUNT = (int) (MAXIMUM_POOLSIZE * 1.5);

    /**
     * Counts tiles finished, whether they succeeded or finally failed. start seeds it from the
     * task database's download count.
     */
    private AtomicLong counter = new AtomicLong(0);
    /**
     * Counts works submitted but not yet reported, including resubmitted retries. The finish check
     * in onTileDownloadFinish waits for it to reach zero.
     */
    private AtomicLong taskCount = new AtomicLong(0);
    private final String url;
    private final OkHttpClient client;
    private final TaskTilesDataHelper taskDataBase;
    private MzOfflineDownloadTask task;
    private Context context;
    private MzThreadPoolExecutor executor;
    private BlockingQueue<Runnable> workQueue;
    /**
     * Opened lazily by saveErrorDataRecord and closed by close.
     */
    private FileWriter writer;
    private final String tileDir;

    private List<TilesIndexBound> bounds = new ArrayList<>();
    private TileSchema schema;
    private ITileFilter filter;
    private ExecutorService updateThreadPool;
    private UpdateProgressTask updateProgressTask;

    private MzTaskDownloadListen downloadListener = null;
    /**
     * Read and written under lock. commit checks it under the same lock, so no work enters the
     * pool once stop has set it.
     */
    private boolean isStop = false;
    private Object lock = new Object();

    /**
     * Only copies settings from the task; no threads exist until start.
     */
    public MzTileDownloadController(Context context, OkHttpClient client, MzOfflineDownloadTask task) {
        this.context = context;
        this.task = task;
        this.client = client;

        this.url = task.getUrl();
        this.tileDir = task.getDownloadPath();

        this.schema = task.getSchema();
        IGeometry geometry = task.getGeometry();
        filter = new MzTileFilter(schema, geometry);
        bounds = task.getDownloadBound();
        taskDataBase = MzOfflineTaskManager.getInstance().getTaskDataBase(task);
    }

    /**
     * May be called before or after start. A running updater receives the listener too, and the
     * new listener is at once told the current total and count.
     */
    public void setDownloadTaskListen(MzTaskDownloadListen listen) {
        this.downloadListener = listen;
        if (updateProgressTask != null) {
            updateProgressTask.setDownloadListener(downloadListener);
        }
        if (downloadListener != null)
            downloadListener.onTileCountChange(task, task.getTileCount(), counter.get());
    }

    public void setState(int state) {
        GISLog.sysLog("offline", "setState(" + state + ")");
        // The state is stored on the task before listeners are called, so a listener reading
        // task.getState() sees the new value.
        task.setState(state);
        if (downloadListener != null)
            downloadListener.onStateChangeListen(task, state);
    }

    /**
     * 开始下载
     */
    public void start() {
        setState(MzOfflineDownloadTask.TASK_STATE_DOWNLOADING);
        // isStop must be cleared before the updater thread calls addWorks, or commit would drop
        // every work.
        setDownloadStop(false);
        //切换切片数量计算的任务
        CalcTileCountManager.getInstance().switchWork(task);
        taskCount.set(0);
        taskDataBase.clear();//清空
        // counter resumes from the stored download count, so a restarted task continues its
        // progress instead of starting at zero.
        counter.set(taskDataBase.getDownloadCount());//获取当前下载进度
        GISLog.sysLog("offline", "initTitleCount : counter = "+counter.get());
        // stop shuts the previous pool down, so each start builds a new one.
        executor = MzThreadPoolExecutor.newFixedThreadPool(MAXIMUM_POOLSIZE);
        executor.setThreadFactory(new MzThreadFactory("离线影像下载", -19));
        // Keeps the pool's queue so onTileDownloadFinish can pass the number of waiting works to
        // the updater for refill decisions.
        workQueue = executor.getQueue();
        updateThreadPool = Executors.newSingleThreadExecutor();
        updateProgressTask = new UpdateProgressTask(downloadListener, task);
        // The updater starts in its add state, so its first pass loads the first batch without
        // waiting for a signal.
        updateThreadPool.execute(updateProgressTask);
    }



    private void setDownloadStop(boolean isStop) {
        synchronized (lock) {
            this.isStop = isStop;
        }
    }

    /**
     * 暂停下载
     */
    public void pauseDownload() {
        setState(MzOfflineDownloadTask.TASK_STATE_PAUSE);
        stop();
        GISLog.sysLog("offline", "pauseDownload()");
    }

    /**
     * 等待中
     */
    public void waitDownload() {
        setState(MzOfflineDownloadTask.TASK_STATE_WAITING);
        stop();
        GISLog.sysLog("offline", "waitDownload()");
    }

    private void stop() {
        // Setting isStop and calling shutdownNow under one lock means a concurrent commit either
        // gets in before the shutdown or is dropped.
        synchronized (lock) {
            try {
                isStop = true;
                executor.shutdownNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (updateProgressTask != null) {
            // close clears isRunning, and shutdownNow interrupts the updater out of its wait. Its
            // final progress call then sends nothing.
            updateProgressTask.close();
            updateThreadPool.shutdownNow();
        }
        // 暂停任务更新缓存
        taskDataBase.updateCache();
    }

    public void commit(MzTileDownloadWork work) {
        // The work is counted as outstanding only when it is actually submitted; after a stop it
        // is dropped and taskCount is unchanged.
        synchronized (lock) {
            if (!isStop) {
                taskCount.incrementAndGet();
                this.executor.execute(work);
            }
        }
    }


    /**
     * 下载完成回调
     */
    @Override
    public synchronized void onFinish(MzTileDownloadWork work, MzTileBean tile, boolean bSuccess) {
        if (isStop) return;
        // The decrement comes before a possible retry, and commit increments again, so a
        // resubmitted work stays counted as outstanding.
        taskCount.decrementAndGet();
        if (bSuccess) {
            //更新下载缓存
            tile.setState(1);
            taskDataBase.updateCache(tile);
            counter.incrementAndGet();
            onTileDownloadFinish();
        } else {
            //如果失败可以多试几次
            work.downloadErrorTime +=1;
            // downloadErrorTime counts the failures of this work. Failures 1 to 4 resubmit it, and
            // the fifth ends the retries, for five attempts in all.
            if (work.downloadErrorTime < 5) {
                commit(work);
            } else {
                // After the fifth failure the tile is recorded as failed only when a network is
                // available. Without one the tile is left waiting, as the loss of the network puts
                // the task on hold.
                if (checkNetWork(context)) {
                    //失败
                    tile.setState(2);
                    taskDataBase.updateCache(tile);
                    // Failed tiles also advance counter, so counter equal to the tile count means
                    // every tile ended one way or the other.
                    counter.incrementAndGet();
                    onTileDownloadFinish();
                    long tilesCount = task.getTileCount();
                    GISLog.sysLog("offline", "下载失败 : counter = "+counter.get()+"/"+tilesCount + " level = " + tile.level + " x=" + tile.x
                            + " y=" + tile.y);

                    saveErrorDataRecord(tile);
                }
            }
        }
    }

    /**
     * 检测网络连接
     *
     * @param context
     * @return
     */
    private boolean checkNetWork(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkINfo = connManager.getActiveNetworkInfo();
        // Any active network that reports itself available counts as connected. No active network
        // gives false.
        return networkINfo != null && networkINfo.isAvailable();
    }

    /**
     * 下载完成操作<br>
     * 1、更新缓存<br>
     * 2、更新UI<br>
     * 3、退出判断
     */
    private void onTileDownloadFinish() {
        long tilesCount = task.getTileCount();
        long downloadCount = counter.get();

        if (updateProgressTask != null) {
            // Hands the counts to the updater, which limits UI callbacks and requests another
            // batch when fewer than MIN_QUEUE_COUNT works are waiting.
            updateProgressTask.setProgress(tilesCount, downloadCount, workQueue.size());
        }
        // While works are still outstanding, more reports will arrive, so neither a refill nor a
        // finish is decided here.
        if (tilesCount < 0 || taskCount.get() > 0) {
            //计算切片数量还在进行中。。。
        } else {
            GISLog.i("offline", "tilesCount = " + tilesCount + ", downloadCount = " + downloadCount + " taskCount = "
                    + taskCount.get());
            // With a total of 100, a counter of 97 and pending tiles left in the database, the
            // queue is refilled. A counter of 100, or no pending tiles, finishes the task.
            if (downloadCount < tilesCount && taskDataBase.hasDownloadTask()) {
                // 还有未下载成功的切片
                taskDataBase.clear();           //清理一下
                addWorks(); //继续执行下载
            } else {
                // 下载完成
                taskDataBase.downloadFinish();
                // The pool and updater stop first, then FINISH is reported to listeners, then
                // close drops the listener and closes the error log.
                stop();
                setState(MzOfflineDownloadTask.TASK_STATE_FINISH);
                close();
            }
        }
    }



    /**
     * 添加任务队列
     */
    private void addWorks() {
        try {
            // Asks the task database for a batch, passing 1000, and turns each returned tile into
            // one work.
            final ArrayList<MzTileBean> downloadTiles = taskDataBase.getDownloadTask(1000);

            if (downloadTiles.size() > 0) {
                // Uses the same monitor as onFinish, so a batch is never submitted while a
                // completion is being handled. Since onFinish already holds that monitor when it
                // calls this method, the nested lock is re-entrant.
                synchronized (this) {

                    for (MzTileBean next : downloadTiles) {
                        final MzTileDownloadWork work = new MzTileDownloadWork(next, url, tileDir, client, this);
                        commit(work);
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载失败的切片信息以文件形式保存
     * @param tile
     */
    private void saveErrorDataRecord(MzTileBean tile) {
        try {
            if (null == writer) {
                // Opened once in append mode and reused, so earlier entries in ErrorList.txt under
                // the download path are kept.
                writer = new FileWriter(tileDir + "/ErrorList.txt", true);
            }
            // Fills the same template as the workers: ".../{z}/{x}/{y}.png" at level 5, x 3, y 7
            // gives ".../5/3/7.png".
            String url_ = url.replace("{z}", Integer.toString(tile.level))
                    .replace("{x}", Long.toString(tile.x))
                    .replace("{y}", Long.toString(tile.y));
            // 每条记录单独一行
            writer.write(url_ + "\n");
            // Flushed after each line, so the records are on disk even if close is never reached.
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 正在下载
     *
     * @return
     */
    public boolean isDownloading() {
        return task.getState() == 1;
    }

    /**
     * 退出下载，在stop()之后执行
     */
    public void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Clears only the controller's own reference, so later setState calls notify no one. The
        // updater keeps its own copy.
        downloadListener = null;
    }

    /**
     * 获取下载进度
     *
     * @return
     */
    public long getDownloadProgress() {
        // Reads the database's count rather than counter, so it reflects the tiles actually
        // recorded.
        return taskDataBase.getDownloadCount();
    }

    public MzOfflineDownloadTask getTask() {
        return task;
    }

    /**
     * Runs on the updater thread as a small state machine. setProgress sets work_state and calls
     * notifyAll, and each wake-up performs at most one batch add and one UI update before the loop
     * waits again.
     */
    private class UpdateProgressTask implements Runnable {

        private boolean isRunning = false;
        private static final int WORK_STATE_EMPTY = 0;
        private static final int WORK_STATE_UPDATE_UI = 1;
        private static final int WORK_STATE_ADD_TASK = 2;
        private int work_state = WORK_STATE_ADD_TASK;

        /**
         * The time of the last UI request, used for the 200 ms limit in setProgress.
         */
        private long lastUpdateTime;

        private MzTaskDownloadListen downloadListener;
        private MzOfflineDownloadTask task;

        private Progress progress;

        public UpdateProgressTask(MzTaskDownloadListen download, MzOfflineDownloadTask task) {
            this.downloadListener = download;
            this.task = task;
        }

        @Override
        public void run() {
            isRunning = true;
            try {
                lastUpdateTime = System.currentTimeMillis();
                // close clears isRunning from another thread, but the loop only sees that after it
                // wakes, which happens through the interrupt from shutdownNow.
                while (isRunning) {
                    if (work_state == WORK_STATE_ADD_TASK) {
                        addWorks();
                        work_state = WORK_STATE_EMPTY;
                    }
                    if (work_state == WORK_STATE_UPDATE_UI) {
                        updateProgress(getProgress());
                        work_state = WORK_STATE_EMPTY;
                    }
                    synchronized (this) {
                        // wait releases the monitor that setProgress synchronises on, letting it
                        // change work_state and notify this loop.
                        wait();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // When reached after close, isRunning is false and this call sends nothing.
            updateProgress(getProgress());
        }

        private void updateProgress(Progress progress) {
            if (!isRunning || progress == null)
                return;
            if (downloadListener != null)
                downloadListener.onTileCountChange(task, progress.tilesCount, progress.downloadCount);
        }

        /**
         * Always stores the latest counts, but requests a UI update only when 200 ms or more have
         * passed since the last request: calls at 150 ms and 210 ms after one trigger only the 210
         * ms call.
         */
        public synchronized void setProgress(long tilesCount, long downloadCount, int queueSiz) {
            progress = new Progress(tilesCount, downloadCount);
            if ((System.currentTimeMillis() - lastUpdateTime) >= 200) {
                work_state = WORK_STATE_UPDATE_UI;
                notifyAll();
                lastUpdateTime = System.currentTimeMillis();
            }
            // A pending add request is never overwritten. Otherwise a queue shorter than
            // MIN_QUEUE_COUNT switches to adding, which replaces a UI request set just above for
            // that pass.
            if (work_state != WORK_STATE_ADD_TASK) {
                // 若下载队列长度不足，则添加新任务
                if (queueSiz < MIN_QUEUE_COUNT) {
                    work_state = WORK_STATE_ADD_TASK;
                    notifyAll();
                }
            }
        }

        private Progress getProgress() {
            // Null until the first setProgress; updateProgress ignores a null snapshot.
            Progress temp = progress;
            return temp;
        }

        private class Progress {
            long tilesCount;
            long downloadCount;

            public Progress(long tilesCount, long downloadCount) {
                this.tilesCount = tilesCount;
                this.downloadCount = downloadCount;
            }
        }

        public void close() {
            isRunning = false;
        }

        public void setDownloadListener(MzTaskDownloadListen downloadListener) {
            this.downloadListener = downloadListener;
        }
    }
}
