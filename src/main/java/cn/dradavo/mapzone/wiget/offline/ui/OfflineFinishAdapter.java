/*
 * Lists finished offline tile downloads as one row per source key and works out each row's disk
 * usage in the background. setData stores the rows and starts calcFileSize. That queues one
 * CalcLayerTileCountTask per row on a single-thread manager executor. Each task walks the key's
 * folder with a FileSizeTask on a six-thread worker pool, polls until the walk ends, then reports
 * through onGetFileInfo. The callback fills sizeCache and countCache by folder path and redraws
 * the list on the UI thread, where getSize reads them. close clears the shared isRunning flag and
 * the static FileSizeTask.isStop flag so loops and callbacks end early.
 */
package cn.dradavo.mapzone.wiget.offline.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.ParameterCalculationLayout;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.wiget.offline.DownloadOfflineView;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

import main.cn.dradavo.mapzone.map_controls.assist.log.GISLog;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.MzThreadFactory;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineDownloadTask;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 以Task的SorceKey为唯一标准
 *
 */
public class OfflineFinishAdapter extends BaseAdapter implements FileUtils.OnGetFileInfo {
    /**
     * Extra key for the broadcast sent on click; it carries the source key of the chosen row.
     */
    public static final String INTENT_KEY_WEBLAYER_SORUCEKEY = "weblayerSoruceKey";
    private Context context;
    /**
     * Read by CalcLayerTileCountTask on executor threads; calcFileSize sets it and close clears
     * it, which ends polling and stops results from being published.
     */
    private boolean isRunning = false;
    private ArrayList<OfflineWebLayer> items = new ArrayList<OfflineWebLayer>();
    /**
     * Folder path to formatted size text; a missing or empty entry makes getSize return the
     * pending text.
     */
    private HashMap<String, String> sizeCache = new HashMap<String, String>();
    /**
     * Tile counts under the same folder-path keys, written together with sizeCache in
     * onGetFileInfo.
     */
    private HashMap<String, Long> countCache = new HashMap<String, Long>();
    private ExecutorService taskManagerExecutor;
    private ThreadPoolExecutor workerExecutor;

    public OfflineFinishAdapter(Context context) {
        this.context = context;
    }

    /**
     * One handler shared by every row's clear button; the row comes from the Integer position tag
     * written in getView.
     */
    private View.OnClickListener viewListen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // While ParameterCalculationLayout.isCalulatutioning is set, only a warning dialog is
            // shown and nothing else happens.
            if (ParameterCalculationLayout.isCalulatutioning) {
                AlertDialogs.getInstance().showCustomViewDialog(context, "正在进行地图配准，请不要切换底图");
                return;
            }

            // getView rewrites the tag on each bind, so the position follows view recycling.
            int pos = (Integer) v.getTag();
            OfflineWebLayer offLine = getItem(pos);
            MzWebTileLayer layer = getLayer(offLine.getSourceKey());
            // Only a hidden layer is switched on and the map saved to XML; a null or already
            // visible layer skips this, but the activity still finishes and the broadcast is still
            // sent.
            if (layer != null && !layer.getLayerVisible()) {
                MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
                MapzoneApplication.getInstance()
                        .getMainMapControl()
                        .getTileLayerManager()
                        .setLayerVisible(layer.getName(), true);
                XmlMapManager.getInstance(context).saveXml(mapControl);
            }
            ((Activity) context).finish();

            Intent intent = new Intent(BaseMainActivity.HOMESCREEN_REQUEST_RECEIVER);
            intent.putExtra("intentFlag", 110);
            intent.putExtra(INTENT_KEY_WEBLAYER_SORUCEKEY, offLine.getSourceKey());
            context.sendBroadcast(intent);
        }
    };

    /**
     * Linear search of the main map's web tile layers by case-insensitive source key; returns the
     * first match or null.
     */
    private MzWebTileLayer getLayer(String sourceKey) {
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        List<MzWebTileLayer> tileLayers = mapControl.getGeoMap().getWebTileLayers();
        for (MzWebTileLayer layer : tileLayers) {
            if (layer.getSourceKey().equalsIgnoreCase(sourceKey)) {
                return layer;
            }
        }
        return null;
    }

    /**
     * Replaces the list reference and at once starts size calculation, creating a new executor
     * pair whenever the list is non-empty.
     */
    public void setData(ArrayList<OfflineWebLayer> datas) {
        items = datas;
        calcFileSize();
    }

    /**
     * An empty list starts nothing. The static stop flag is reset here because close leaves it
     * set. The manager is single-threaded, so rows are measured one after another, while each
     * row's walk fans out over six workers.
     */
    private void calcFileSize() {
        if (getCount() > 0) {
            isRunning = true;
            FileSizeTask.isStop = false;
            taskManagerExecutor = Executors.newSingleThreadExecutor();
            workerExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(6);
            // No worker thread exists yet, so every worker comes from this factory.
            workerExecutor.setThreadFactory(new MzThreadFactory("计算影像大小"));
            for (OfflineWebLayer layer : items) {
                taskManagerExecutor.execute(new CalcLayerTileCountTask(workerExecutor, layer));
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public OfflineWebLayer getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * View-holder reuse: a recycled row keeps its holder and only the tag and data are rebound.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_finish_task_map_activity, parent,
                    false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.btnClear.setTag(Integer.valueOf(position));
        OfflineWebLayer task = getItem(position);
        holder.initData(task);
        return convertView;
    }

    /**
     * Called with the source key, upper-cased for the icon map; an unknown key falls back to the
     * default drawable.
     */
    private int getBackgroundResource(String sourceName) {
        Integer id = Constances.mzWebTileLayerIcons.get(sourceName.toUpperCase());
        if (id == null) {
            return R.drawable.ic_google_imager;
        }
        return id.intValue();
    }

    private ViewHolder createViewHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.image = (ImageView) convertView.findViewById(R.id.im_item_offline);
        holder.name = (TextView) convertView.findViewById(R.id.tv_name_item_offline_map);
        holder.tvSize = (TextView) convertView.findViewById(R.id.tv_size_offline_activity);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_last_time_offline_activity);
        holder.btnClear = (TextView) convertView.findViewById(R.id.tv_clear_offline_item_offline_map);
        holder.btnClear.setOnClickListener(viewListen);
        return holder;
    }

    /**
     * Until onGetFileInfo stores a size for this row's folder, returns the pending text; after
     * that, the size text followed by the tile count in parentheses.
     */
    public String getSize(OfflineWebLayer layer) {
        String path = getOfflinePath(layer.getSourceKey());
        String size = sizeCache.get(path);
        if (TextUtils.isEmpty(size)) {
            return "计算中……";
        } else {
            return size + "(" + String.valueOf(countCache.get(path)) + "张)";
        }

    }

    private class ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView tvTime;
        public TextView tvSize;
        public TextView btnClear;

        /**
         * Last time is always empty from OfflineWebLayer, so that label stays blank.
         */
        public void initData(OfflineWebLayer layer) {
            name.setText(layer.getName());
            tvTime.setText(layer.getLastTime());
            tvSize.setText("占用内存：" + getSize(layer));
            image.setBackgroundResource(getBackgroundResource(layer.getSourceKey()));
        }
    }

    /**
     * Groups downloaded tasks sharing one source key; the adapter treats the source key as a row's
     * identity.
     */
    public static class OfflineWebLayer {

        private String name;

        private ArrayList<MzOfflineDownloadTask> tasks = new ArrayList<MzOfflineDownloadTask>();
        private String sourceKey;

        public OfflineWebLayer(String name, String sourceKey) {
            this.name = name;
            this.sourceKey = sourceKey;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<MzOfflineDownloadTask> getTasks() {
            return tasks;
        }

        public void setTasks(ArrayList<MzOfflineDownloadTask> tasks) {
            this.tasks = tasks;
        }

        public String getLastTime() {
            return "";
        }

        public String getSourceKey() {
            return sourceKey;
        }

        public void addChildTask(MzOfflineDownloadTask task) {
            tasks.add(task);
        }

    }

    /**
     * Configured offline map path, a separator, then the key; the result is also the key into both
     * caches.
     */
    private String getOfflinePath(String sourceKey) {
        String folderPath = MapzoneConfig.getInstance().getOfflineMapPath() + File.separator + sourceKey;
        return folderPath;
    }

    /**
     * Runs on the single manager thread and blocks it until this row's walk is done.
     */
    private class CalcLayerTileCountTask implements Runnable {
        private ThreadPoolExecutor workerExecutor;
        private OfflineWebLayer layer;

        public CalcLayerTileCountTask(ThreadPoolExecutor workerExecutor, OfflineWebLayer layer) {
            this.workerExecutor = workerExecutor;
            this.layer = layer;
        }

        @Override
        public void run() {
            long t1 = System.currentTimeMillis();
            if (isRunning) {
                String path = getOfflinePath(layer.getSourceKey());
                FileSizeTask task = new FileSizeTask(this.workerExecutor);
                try {
                    // The walk starts asynchronously; the loop polls every 200 ms while the walk
                    // has pending tasks and the adapter is open. An exception, such as an
                    // interrupt during sleep, is printed and control falls through to the flag
                    // check below.
                    task.calcFileSize(new File(path));
                    while (task.isRunning() && isRunning) {
                        Thread.sleep(200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                long t2 = System.currentTimeMillis();
                GISLog.sysLog("TAG", path + " ： 获取瓦片总数耗时：" + (t2 - t1));
                // Totals are published only if close was not called meanwhile, so an early exit
                // after close discards partial sums.
                if (isRunning) {
                    onGetFileInfo(path, task.getSize(), task.getCount());
                }
            }
        }
    }

    /**
     * Sums byte lengths and counts regular files in a directory tree in parallel. Each listing is
     * split into chunks of at most taskMaxCount entries, and every chunk and subdirectory becomes
     * a CalcTask on the shared pool. runnableSize counts tasks submitted but not finished, so
     * isRunning turns false once the whole tree is done.
     */
    public static class FileSizeTask {
        private AtomicLong size = new AtomicLong();
        private AtomicLong count = new AtomicLong();
        private ThreadPoolExecutor service;
        private int taskMaxCount = 500;
        /**
         * Raised before a task is submitted and lowered after it finishes, so it cannot reach zero
         * while child tasks are still queued.
         */
        private AtomicLong runnableSize = new AtomicLong();
        /**
         * Static, so it is shared by every instance; close sets it to halt submission and loops,
         * and calcFileSize clears it.
         */
        public static boolean isStop = false;

        public FileSizeTask(ThreadPoolExecutor service) {
            this.service = service;
            size.set(0);
            count.set(0);
            runnableSize.set(0);
        }

        public long getSize() {
            return this.size.get();
        }

        public long getCount() {
            return count.get();
        }

        public class CalcTask implements Runnable {
            private int min;
            private int max;
            private String prefixPath;
            private String[] filesPath;

            public CalcTask(String prefixPath, String[] filesPath, int min, int max) {
                this.prefixPath = prefixPath;
                this.filesPath = filesPath;
                this.min = min;
                this.max = max;
            }

            @Override
            public void run() {
                exploreDir(prefixPath, filesPath, min, max);
                // Lowered only after exploreDir returns, by which time this task's children are
                // already counted.
                runnableSize.decrementAndGet();
            }

        }

        /**
         * The counter rises before the stop check, so a task skipped here leaves it raised; the
         * poller then ends only when close clears the adapter's flag.
         */
        private void startExploreDir(String prefixPath, String[] filesPath, int min, int max) {
            runnableSize.incrementAndGet();
            Runnable task = new CalcTask(prefixPath, filesPath, min, max);
            if (!isStop) {
                try {
                    service.execute(task);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public boolean isRunning() {
            return runnableSize.get() > 0;
        }

        /**
         * Handles indices min to max inclusive; a null list, which File.list gives for a
         * non-directory or unreadable path, returns at once.
         */
        private void exploreDir(String prefixPath, String[] filesPath, int min, int max) {
            if (filesPath == null) {
                return;
            }
            int max_index = max;
            int count = max - min + 1;
            // For 1200 entries, min 0 and max 1199: count 1200 exceeds 500, so this call handles
            // 0–499 and submits 500–1199. That task handles 500–999 and submits 1000–1199, which
            // fits.
            if (count > taskMaxCount) {
                max_index = taskMaxCount + min - 1;
                startExploreDir(prefixPath, filesPath, max_index + 1, max);
            }
            for (int i = min; i <= max_index && !isStop; i++) {
                final String path = filesPath[i];
                final File file = new File(prefixPath + path);
                if (file.isDirectory()) {
                    String fileList[] = file.list();
                    // An empty directory passes max -1, so count is 0 and the loop does nothing; a
                    // null list also passes -1 and returns at the null check.
                    startExploreDir(file.getAbsolutePath() + File.separator, fileList, 0,
                            fileList == null ? -1 : fileList.length - 1);
                } else {
                    size.addAndGet(file.length());
                    this.count.incrementAndGet();
                }
            }
        }

        /**
         * Paths keep a trailing separator so entry names can be appended directly; returns right
         * after queuing the root listing.
         */
        public void calcFileSize(final File pathFile) {
            String[] fileList = pathFile.list();
            startExploreDir(pathFile.getAbsolutePath() + File.separator, fileList, 0, fileList.length - 1);
        }
    }

    @Override
    public void onGetFileInfo(String path, long fileSize, long count) {
        String fs = DownloadOfflineView.getTitleSize(fileSize);
        sizeCache.put(path, fs);
        countCache.put(path, count);
        Activity act = (Activity) context;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The flag is cleared first, so queued row tasks skip their work and no further results are
     * published. The manager shuts down gracefully; the worker pool is interrupted only after the
     * static stop flag is set. Fields are nulled, so a second call only clears the flags again.
     */
    public void close() {
        isRunning = false;
        if (taskManagerExecutor != null) {
            taskManagerExecutor.shutdown();
            taskManagerExecutor = null;
        }
        if (workerExecutor != null) {
            FileSizeTask.isStop = true;
            workerExecutor.shutdownNow();
            workerExecutor = null;
        }
    }
}
