/*
 * Shows in-progress download tasks. The adapter is built with the view and given refreshListen so
 * it can request a reload. Every onResume registers the adapter's task listener and reloads from
 * the task manager, and every onPause closes the adapter.
 */
package cn.dradavo.mapzone.wiget.offline.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.swipelistview.SlideListView;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineDownloadTask;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineTaskManager;

public class OfflineTaskDownloadingFragment extends Fragment {
    private OfflineDownloadingAdapter downloadTaskAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View localView = inflater.inflate(R.layout.fragment_offline_download, container, false);
        initView(localView, getActivity());
        return localView;
    }

    private void initView(View localView, Context context) {
        SlideListView lvDownloadTask = (SlideListView) localView.findViewById(R.id.lv_task_downloading_fragment);
        downloadTaskAdapter = new OfflineDownloadingAdapter(context, refreshListen);
        lvDownloadTask.setAdapter(downloadTaskAdapter);
    }

    private Runnable refreshListen = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registration and reload repeat on every resume because onPause closes the adapter.
        downloadTaskAdapter.registerDownloadTaskListen();
        refresh();
    }

    /**
     * Pulls the current downloading tasks each time, replaces the adapter data and redraws; it
     * also runs when the adapter triggers refreshListen.
     */
    private void refresh() {
        ArrayList<MzOfflineDownloadTask> datas = MzOfflineTaskManager.getInstance().getDownloadingTask();
        downloadTaskAdapter.setData(datas);
        downloadTaskAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        downloadTaskAdapter.close();
    }
}
