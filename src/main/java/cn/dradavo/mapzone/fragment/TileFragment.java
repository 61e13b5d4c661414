/*
 * Lists the tile layers held by the main map control's tile layer manager, local tile layers first
 * and web tile layers after, and preselects the first visible one by name. initTileMapData is
 * static and depends only on the application's map control. onStop reports to LayerManagerActivity
 * whether the adapter recorded a change.
 */
package cn.dradavo.mapzone.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.LayerManagerActivity;
import cn.dradavo.mapzone.adapter.TileLayerMapAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;

import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class TileFragment extends Fragment {

    private TileLayerMapAdapter onLineMapAdapter;
    private LayerManagerActivity activity;
    private List<ILayer> typeList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = (LayerManagerActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout's root is the ListView itself, inflated without a parent.
        ListView webTile_listview = (ListView) inflater.inflate(R.layout.fragment_webtile, null);

        getWebTileListViewContent(webTile_listview);

        MZLog.MZStabilityLog("矢量数据");

        return webTile_listview;
    }

    private void getWebTileListViewContent(ListView webTile_listview) {

        MZLog.MZStabilityLog("");
        typeList = initTileMapData();
        int selectedIndex = getDefaultCheckedIndex(typeList);

        onLineMapAdapter = new TileLayerMapAdapter(activity, typeList, selectedIndex);

        webTile_listview.setAdapter(onLineMapAdapter);
    }

    /**
     * 获取默认选中图层
     *
     * @param typeList
     * @return
     */
    private int getDefaultCheckedIndex(List<ILayer> typeList) {
        MZLog.MZStabilityLog("");
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        List<ILayer> backLayers = mapControl.getTileLayerManager().getLayers();
        // Takes the name of the first visible background layer, upper-cased so the match below
        // ignores case.
        String selectedBack = "";
        for (ILayer layer : backLayers) {
            if (layer.getLayerVisible()) {
                selectedBack = layer.getName().toUpperCase();
                break;
            }
        }

        // Stays -1 when no listed layer matches the visible layer's name.
        int selectedIndex = -1;
        for (int i = 0; i < typeList.size(); i++) {
            ILayer type = typeList.get(i);
            if (selectedBack.equals(type.getName().toUpperCase())) {
                selectedIndex = i;
                break;
            }
        }
        return selectedIndex;
    }

    /**
     * 获取瓦片图层
     * list 添加顺序: 先本地瓦片, 后在线地图
     *
     * @return
     */
    public static List<ILayer> initTileMapData() {
        MZLog.MZStabilityLog("");
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();

        List<ILayer> mzTileLayerList = mapControl.getTileLayerManager().getLayers();

        List<ILayer> typeList = new ArrayList<ILayer>();

        List<ILayer> online = new ArrayList<ILayer>();
        List<ILayer> zhuji = new ArrayList<ILayer>();

        // Web layers are checked first, so they go to the online list; layers of neither type are
        // left out of the result.
        for (ILayer layer : mzTileLayerList) {
            if (layer instanceof MzWebTileLayer) {
                online.add(layer);
            } else if (layer instanceof MzTileLayer) {
                zhuji.add(layer);
            }
        }
        typeList.addAll(zhuji);
        typeList.addAll(online);
        return typeList;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The adapter is created in onCreateView, so this call assumes the view was built.
        activity.setWebLayerChange(onLineMapAdapter.isChange());
    }
}
