/*
 * Hosts two tabs, in-progress and finished offline downloads, in one fragment container. Tab
 * clicks call setState, which highlights the chosen tab and replaces the container content with a
 * lazily created fragment; the screen opens on the downloading tab.
 */
package cn.dradavo.mapzone.wiget.offline.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseActivity;

public class OfflineMapActivity extends BaseActivity {
    public static final int STATE_OFFLINE_TASK_FINISHED = 0;
    public static final int STATE_OFFLINE_TASk_DOWNLOAD = 1;

    private Fragment taskDownloadingFragment, taskFinishFragment;

    private TextView tvFinishOffline, tvDownloadOffline;
    /**
     * -1 matches neither constant, so the first setState call always runs.
     */
    private int state = -1;

    private View.OnClickListener listen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_finished_offline_tab) {
                setState(STATE_OFFLINE_TASK_FINISHED);
            } else if (v.getId() == R.id.tv_downloading_offline_tab) {
                setState(STATE_OFFLINE_TASk_DOWNLOAD);
            }
        }
    };

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_map);
        setTitle("离线影像管理");
        initView();
    }

    private void initView() {
        tvFinishOffline = (TextView) findViewById(R.id.tv_finished_offline_tab);
        tvDownloadOffline = (TextView) findViewById(R.id.tv_downloading_offline_tab);
        tvDownloadOffline.setOnClickListener(listen);
        tvFinishOffline.setOnClickListener(listen);
        // Called after both labels are found, because setState changes both backgrounds.
        setState(STATE_OFFLINE_TASk_DOWNLOAD);
    }

    /**
     * Repeating the current state does nothing, so tapping the active tab rebuilds nothing; any
     * value other than the download constant shows the finished tab.
     */
    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            Fragment f = null;
            if (state == STATE_OFFLINE_TASk_DOWNLOAD) {
                // A resource id of 0 removes the background.
                tvFinishOffline.setBackgroundResource(0);
                tvDownloadOffline.setBackgroundResource(R.color.gps_blue);
                f = getTaskDownloadingFragment();
            } else {
                tvDownloadOffline.setBackgroundResource(0);
                tvFinishOffline.setBackgroundResource(R.color.gps_blue);
                f = getTaskFinishFragment();
            }
            showFragment(f);
        }
    }

    /**
     * Each fragment is cached in a field, so switching tabs back reuses the same instance rather
     * than creating a new one.
     */
    public Fragment getTaskDownloadingFragment() {
        if (taskDownloadingFragment == null) {
            taskDownloadingFragment = new OfflineTaskDownloadingFragment();
        }
        return taskDownloadingFragment;
    }

    private Fragment getTaskFinishFragment() {
        if (taskFinishFragment == null) {
            taskFinishFragment = new OfflineTaskFinishFragment();
        }
        return taskFinishFragment;
    }

    /**
     * replace removes whatever fragment is in the container, and commit schedules the change
     * rather than applying it at once.
     */
    private void showFragment(Fragment f) {

        int id = R.id.fl_content_offline_manager_activity;
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // 开始一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(id, f);
        // 提交修改
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        // Drops the cached fragments so they are not held past the activity's end.
        taskFinishFragment = null;
        taskDownloadingFragment = null;
        super.onDestroy();
    }
}
