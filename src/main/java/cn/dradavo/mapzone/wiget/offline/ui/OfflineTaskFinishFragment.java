/*
 * Lists finished downloads as one row per source key. On each resume it groups the task manager's
 * finished tasks by source key and names each group after the matching map layer. It then hands
 * the list to the adapter, which starts size calculation; onPause and onDestroy close the adapter
 * to stop that work.
 */
package cn.dradavo.mapzone.wiget.offline.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.wiget.offline.ui.OfflineFinishAdapter.OfflineWebLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineDownloadTask;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineTaskManager;

public class OfflineTaskFinishFragment extends Fragment {
    private OfflineFinishAdapter finishTaskAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View localView = inflater.inflate(R.layout.fragment_offline_finish, container, false);
        initView(localView, getActivity());
        return localView;
    }

    private void initView(View localView, Context context) {
        ListView lv = (ListView) localView.findViewById(R.id.lv_task_download_finish_fragment);
        finishTaskAdapter = new OfflineFinishAdapter(context);
        lv.setAdapter(finishTaskAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rebuilds the groups and, through setData, restarts background size
        // calculation.
        ArrayList<OfflineFinishAdapter.OfflineWebLayer> datas = getItemDatas();
        finishTaskAdapter.setData(datas);
        finishTaskAdapter.notifyDataSetChanged();
    }

    /**
     * Grouping uses exact HashMap keys, while name lookup ignores case. Task keys "a", "a", "b"
     * give two rows, the first holding two tasks. Row order follows HashMap iteration, not task
     * order.
     */
    private ArrayList<OfflineWebLayer> getItemDatas() {
        ArrayList<MzOfflineDownloadTask> datas = MzOfflineTaskManager.getInstance().getFinishedTask();
        HashMap<String, OfflineWebLayer> hash = new HashMap<String, OfflineWebLayer>();

        for (MzOfflineDownloadTask data : datas) {
            OfflineWebLayer layer = hash.get(data.getSourceKey());
            if (layer == null) {
                layer = new OfflineWebLayer(getWebLayerName(data.getSourceKey()), data.getSourceKey());
                hash.put(data.getSourceKey(), layer);
            }
            layer.addChildTask(data);
        }
        return new ArrayList<OfflineFinishAdapter.OfflineWebLayer>(hash.values());
    }

    /**
     * Compares upper-cased keys and takes the first match; with no matching layer the source key
     * itself becomes the name.
     */
    private String getWebLayerName(String sourceKey) {
        String name = sourceKey;
        String key = sourceKey.toUpperCase();
        List<MzWebTileLayer> list = MapzoneApplication.getInstance().getGeoMap().getWebTileLayers();
        for (MzWebTileLayer layer : list) {
            String k2 = layer.getSourceKey();
            if (k2.toUpperCase().equals(key)) {
                name = layer.getName();
                break;
            }
        }
        return name;
    }

    @Override
    public void onPause() {
        super.onPause();
        finishTaskAdapter.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPause has already closed the adapter, so this call only clears its flags again before
        // the field is dropped.
        if (finishTaskAdapter != null) {
            finishTaskAdapter.close();
            finishTaskAdapter = null;
        }
    }


}
