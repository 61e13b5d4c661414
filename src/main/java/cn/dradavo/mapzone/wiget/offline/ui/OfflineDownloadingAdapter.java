/*
 * Binds offline tile download tasks to swipeable list rows, each showing name, time, source icon,
 * a progress bar and a state button whose label names the next action. A map from task id to view
 * holder lets progress callbacks update one row directly instead of rebuilding the list. State
 * changes and tile-count events reach the UI thread either as a rebind of the rows or as the
 * owner's refresh callback. registerDownloadTaskListen must be called before any callbacks arrive,
 * and close detaches them again. The context must be an Activity, because results are posted
 * through runOnUiThread.
 */
package cn.dradavo.mapzone.wiget.offline.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.wiget.offline.MzOfflineService;

import com.draderio.mapzone.swipelistview.Menu;
import com.draderio.mapzone.swipelistview.SlideAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.MzTaskDownloadListen;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc.CalcTileCountManager;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc.ICalcTileCountListen;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineDownloadTask;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineTaskManager;

public class OfflineDownloadingAdapter extends SlideAdapter implements MzTaskDownloadListen, MzOfflineTaskManager.ICalcTilesListen {
    /**
     * Supplied by the owner and run by refreshItems; the owner is expected to reload the task list
     * and call setData again.
     */
    private final Runnable refreshListen;
    /**
     * Holds only holders bound since the last notifyDataSetChanged. Access is synchronized because
     * progress callbacks read it through getViewHolder while getItemView writes it.
     */
    private HashMap<Long, ViewHolder> viewHolders = new HashMap<>();
    /**
     * The four labels below double as button text and as the switch keys in viewListen, so
     * changing one changes both what is shown and which branch a click takes.
     */
    public final static String TASK_STATE_WAITING = "等待";
    public final static String TASK_STATE_START_DOWNLOAD = "开始";
    public final static String TASK_STATE_PAUSE = "暂停";
    public final static String TASK_STATE_FINISH = "完成";

    private ArrayList<MzOfflineDownloadTask> taskList = new ArrayList<>();

    @Override
    public void notifyDataSetChanged() {
        // Clearing first means no progress update can reach a holder whose row may be rebound to a
        // different task; rows re-enter the map as getItemView binds them again.
        synchronized (viewHolders) {
            viewHolders.clear();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself rather than a copy and does not notify, so callers must call
     * notifyDataSetChanged afterwards.
     */
    public void setData(ArrayList<MzOfflineDownloadTask> tasks) {
        this.taskList = tasks;
    }

    @Override
    public int getCount() {
        return this.taskList.size();
    }

    @Override
    public MzOfflineDownloadTask getItem(int position) {
        return this.taskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder implements Runnable {
        public ImageView image;
        public TextView name;
        public TextView tvState;
        public TextView tvTime;
        public TextView progressBarText;
        public ProgressBar progressBar;
        /**
         * Stored in tenths of a percent, or -1 while the tile total is still being calculated;
         * written by setProgress and read later by run on the UI thread.
         */
        private double progress;
        private long downloadCount;
        private int position;

        public ViewHolder() {
        }

        /**
         * 初始化进度条
         *
         * @param totalCount    总数
         * @param downloadCount 下载数
         */
        public void initProgress(long taskId, long totalCount, long downloadCount) {
            // A total of -1 means the tile count is unknown. The label then shows the tiles
            // downloaded so far, plus a calculating note only for the task CalcTileCountManager is
            // counting now, and a waiting note for the rest.
            if (totalCount == -1) {
                long currentCalcTaskId = CalcTileCountManager.getInstance().getCalcTaskId();
                progressBar.setProgress(0);
                progressBarText.setText(downloadCount + (taskId == currentCalcTaskId ? "/ 计算中……" : "/等待中……"));

            } else {
                // Rounds to one decimal place. For example, 37 of 200 tiles gives round(185.0) /
                // 10 = 18.5, shown as "18.5 %", and the bar is set to 185, in units of 0.1 %.
                double progress = Math.round(downloadCount * 1000D / totalCount) / 10D;
                progressBarText.setText(Double.toString(progress) + " %");

                int iProgress = (int) (progress * 10D);
                progressBar.setProgress(iProgress);
            }
        }

        /**
         * May be called off the UI thread, so it only stores the values and posts this holder to
         * the progress bar, which runs run on the UI thread.
         */
        public void setProgress(long totalCount, long downloadCount) {
            if (totalCount == -1) {
                //说明正在计算数量
                this.downloadCount = downloadCount;
                progress = -1;
                progressBar.post(this);
            } else {
                // Kept as tenths of a percent without dividing, so 37 of 200 stores 185 and run
                // shows 18.5 %.
                progress = Math.round(downloadCount * 1000D / totalCount);
                progressBar.post(this);
            }
        }

        @Override
        public void run() {
            // While counting, only the text changes and the bar keeps its last value. The
            // calculating note is shown even for tasks that initProgress would label as waiting.
            if (progress == -1) {
                //正在计算数量
                progressBarText.setText(downloadCount + "/ 计算中……");
            } else {
                progressBarText.setText(Double.toString(progress / 10) + " %");
                progressBar.setProgress((int) (progress));
            }
        }

        public void refreshState() {
            // The tag is the task set in getItemView. The current state is re-read from
            // MzOfflineTaskManager because the bound copy may be stale; if the manager no longer
            // has the task, the old label is kept.
            MzOfflineDownloadTask t = (MzOfflineDownloadTask) tvState.getTag();
            // Undoes the disabling done in viewListen after a click, so the button becomes usable
            // again once the row is rebound.
            tvState.setEnabled(true);
            MzOfflineDownloadTask tempTask = MzOfflineTaskManager.getInstance().getTask(t.getId());
            if (tempTask != null) {
                tvState.setText(getStateStr(tempTask.getState()));
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    public OfflineDownloadingAdapter(Context context, Runnable refreshListen) {
        super(context);
        this.refreshListen = refreshListen;
    }

    private boolean isDownloading() {
        MzOfflineService s = MzOfflineService.getInstance();
        return s != null && s.isDownloading();
    }

    private View.OnClickListener viewListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            final MzOfflineDownloadTask task = (MzOfflineDownloadTask) tv.getTag();
            String text = tv.getText().toString();
            // Dispatches on the visible label, not on the task's stored state. A finished task or
            // an empty label matches no case, so clicking it does nothing.
            switch (text) {
                case TASK_STATE_START_DOWNLOAD:
                    // Only one task downloads at a time, so while the service is busy the task is
                    // just marked waiting locally and nothing is started.
                    if (isDownloading()) {
                        task.setState(MzOfflineDownloadTask.TASK_STATE_WAITING);
                        tv.setText(TASK_STATE_WAITING);
                    } else {
                        boolean startSuccess = MzOfflineService.startDownload(context, task.getId());
                        if (startSuccess) {
                            // The button stays disabled until a state callback triggers a rebind,
                            // and refreshState then re-enables it with the new label.
                            tv.setEnabled(false);
                        }
                    }
                    break;
                case TASK_STATE_WAITING:
                    if (isDownloading()) {
                        Toast.makeText(v.getContext(), "等待任务下载中", Toast.LENGTH_LONG).show();
                    } else {
                        boolean startSuccess = MzOfflineService.startDownload(context, task.getId());
                        if (startSuccess) {
                            tv.setEnabled(false);
                            tv.setText(TASK_STATE_PAUSE);
                        }
                    }
                    break;
                case TASK_STATE_PAUSE:
                    // With no running service there is nothing to pause, so the click is ignored.
                    if (MzOfflineService.getInstance() != null) {
                        tv.setEnabled(false);
                        MzOfflineService.getInstance().pauseTask(task);
                    }
                    break;
            }
        }
    };

    private ICalcTileCountListen calcListen = new ICalcTileCountListen() {
        @Override
        public void onStartCalcTileCount(long taskId) {
            syncRefresh();
        }


        @Override
        public boolean onCalcTileCountFinish(long taskId, long tilesCount) {
            // Only the start and end of calculation matter here; per-task results arrive through
            // onCalcTilesFinish instead.
            return false;
        }

        @Override
        public void onAllTaskFinish() {
            syncRefresh();
        }
    };

    @Override
    protected ArrayList<Menu> getMenus() {
        ArrayList<Menu> menus = new ArrayList<>();
        // Menu id 1 is the only id onMenuClick acts on.
        menus.add(new Menu(1, "删除", -1, 0xFFFF3B30));
        return menus;
    }

    @Override
    protected void onMenuClick(int position, Menu menu) {
        final MzOfflineDownloadTask item = getItem(position);
        if (menu.getId() == 1) {
            AlertDialogs.DialogOnClickListener listen = new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener(View v, Dialog dialog) {
                    // Any dialog button other than cancel counts as confirming the delete.
                    if (v.getId() == R.id.dialog_cancel) {
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                        if (MzOfflineService.getInstance() != null) {
                            // The task is detached from a running service before its record is
                            // deleted, and then the owner reloads the list.
                            MzOfflineService.getInstance().removeTask(item);
                        }
                        MzOfflineTaskManager.getInstance().deleteTask(item);
                        refreshItems();
                    }
                }
            };
            AlertDialogs.getInstance().showDialog(context, Constances.app_name, "确定删除离线影像下载任务：" + item.getTaskName() + "?", listen);
        }
    }

    private void refreshItems() {
        if (this.refreshListen != null) {
            this.refreshListen.run();
        }
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_download_task_map_activity, parent, false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MzOfflineDownloadTask item = getItem(position);
        synchronized (viewHolders) {
            // A recycled holder may still be mapped under the task it showed before. Removing it
            // first keeps two task ids from pointing at the same row.
            viewHolders.values().remove(holder);
            viewHolders.put(item.getId(), holder);
        }
        holder.setPosition(position);
        // Uses the stored tile count, which may be -1 while the total is still being calculated,
        // so initProgress picks the matching label.
        holder.initProgress(item.getId(), item.getTileCount(), getDownloadProgress(item));
        holder.name.setText(item.getTaskName());
        holder.tvTime.setText(item.getStrTime());
        holder.tvState.setTag(item);
        holder.refreshState();
        holder.image.setBackgroundResource(getBackgroundResource(item.getSourceKey()));
        return convertView;
    }

    private long getDownloadProgress(MzOfflineDownloadTask item) {
        // A stopped service no longer exists, so the stored download count is shown.
        MzOfflineService s = MzOfflineService.getInstance();
        return s != null ? s.getDownloadProgress(context, item)
                : MzOfflineTaskManager.getInstance().getTaskDataBase(item).getDownloadCount();
    }

    /**
     * Maps a stored state to the action the button offers: a downloading task shows the pause
     * label and a paused task shows the start label. Unknown states yield an empty label, which
     * viewListen ignores.
     */
    private String getStateStr(int state) {
        String r = "";
        switch (state) {
            case MzOfflineDownloadTask.TASK_STATE_WAITING:
                r = TASK_STATE_WAITING;
                break;
            case MzOfflineDownloadTask.TASK_STATE_DOWNLOADING:
                r = TASK_STATE_PAUSE;
                break;
            case MzOfflineDownloadTask.TASK_STATE_PAUSE:
                r = TASK_STATE_START_DOWNLOAD;
                break;
            case MzOfflineDownloadTask.TASK_STATE_FINISH:
                r = TASK_STATE_FINISH;
                break;
        }
        return r;
    }

    private int getBackgroundResource(String sourceKey) {
        Map<String, Integer> mzWebTileLayerIcons = Constances.mzWebTileLayerIcons;
        // Keys are matched after upper-casing. Sources missing from Constances.mzWebTileLayerIcons
        // fall back to the Google imagery drawable.
        Integer v = mzWebTileLayerIcons.get(sourceKey.toUpperCase());
        return v == null ? R.drawable.ic_google_imager : v;
    }

    private ViewHolder createViewHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.image = (ImageView) convertView.findViewById(R.id.im_item_offline);
        holder.name = (TextView) convertView.findViewById(R.id.tv_name_item_offline_map);
        holder.tvState = (TextView) convertView.findViewById(R.id.tv_state_item_offline_map);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time_offline_activity);
        holder.progressBarText = (TextView) convertView.findViewById(R.id.tv_download_progress_offline_map);
        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_download_listen_offline_map);
        // A single listener is shared by all rows; it finds its task through the tag set in
        // getItemView.
        holder.tvState.setOnClickListener(viewListen);
        return holder;
    }

    public void registerDownloadTaskListen() {
        // The three registrations are undone one by one in close, which must be called before this
        // adapter is dropped so that it stops receiving updates.
        MzOfflineService.setDownloadTaskListen(this);
        MzOfflineTaskManager.getInstance().setCalcTileListen(this);
        CalcTileCountManager.getInstance().registerTileCountListen(calcListen);
    }


    public void close() {
        MzOfflineService.setDownloadTaskListen(null);
        MzOfflineTaskManager.getInstance().setCalcTileListen(null);
        CalcTileCountManager.getInstance().unRegisterTileCountListen(calcListen);
    }

    @Override
    public boolean onCalcTilesFinish(long taskId, long tilesCount) {
        // A finished count changes a task's tile total, so the rows are rebound on the UI thread
        // and switch from the count label to a percentage.
        syncDataChange();
        return false;
    }

    private void syncDataChange() {
        Activity a = (Activity) context;
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onStateChangeListen(MzOfflineDownloadTask task, int state) {
        // Finishing triggers the owner's full refresh, while other state changes only rebind rows
        // to update button labels.
        if (state == MzOfflineDownloadTask.TASK_STATE_FINISH) {
            syncRefresh();
        } else {
            syncDataChange();
        }
    }

    private void syncRefresh() {
        Activity a = (Activity) context;
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshItems();
            }
        });
    }

    @Override
    public void onTileCountChange(MzOfflineDownloadTask task, long totalCount, long downloadCount) {
        ViewHolder holder = getViewHolder(task.getId());
        // Updates only rows that are currently bound, and only when SlideAdapter reports state 0
        // for that position; otherwise the update is dropped and the next rebind shows current
        // progress.
        if (holder != null && getItemState(holder.getPosition()) == 0){
            holder.setProgress(totalCount, downloadCount);
        }
    }

    @Override
    protected void onMenuClose(int position) {
        // Closing a swipe menu reloads the list through the owner's callback.
        refreshItems();
    }

    private ViewHolder getViewHolder(long id) {
        synchronized (viewHolders) {
            return viewHolders.get(id);
        }
    }
}
