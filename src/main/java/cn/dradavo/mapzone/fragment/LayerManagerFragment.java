/*
 * Lists the map's data layers in a drag-and-drop list for layer management. getBeanDataLayer takes
 * a snapshot of each layer's name, visibility, selectability, editability and label visibility,
 * and for feature layers also its table name and geometry type, each in a StatusLayerBean.
 * refreshView wraps those beans in a LayerSettingsAdapter. It then connects the adapter to a
 * StatusLayerSetting that also holds the header row, so the header and the rows work on the same
 * list. The host activity is cast once in onCreate.
 */
package cn.dradavo.mapzone.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.LayerManagerActivity;
import cn.dradavo.mapzone.adapter.LayerSettingsAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.StatusLayerSetting;
import cn.dradavo.mapzone.wiget.DragDropListView;
import cn.dradavo.mapzone.wiget.StatusLayerBean;

import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.TableBean;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;

public class LayerManagerFragment extends Fragment {
    private LayerManagerActivity activity;

    private View titleItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the fragment to be hosted by LayerManagerActivity.
        activity = (LayerManagerActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layermanager, null);
        titleItem = view.findViewById(R.id.title_item_shortcut_layer_setting);
        // The header row reuses a list item layout, so its "more" button is hidden but still takes
        // up its space.
        titleItem.findViewById(R.id.mlist_item_more).setVisibility(View.INVISIBLE);
        layer_drag_listview = view.findViewById(R.id.layer_drag_listview);
        // refreshView needs titleItem and layer_drag_listview, so it runs only after both are
        // bound.
        refreshView();
        MZLog.MZStabilityLog("LayerManagerFragment，图层管理列表");
        return view;
    }

    private DragDropListView layer_drag_listview;

    private LayerSettingsAdapter layerAdapter;

    public void refreshView() {
        ArrayList<StatusLayerBean> dataLayer = getBeanDataLayer();
        // With no map or no layers, the method returns and the list keeps whatever adapter it had
        // before.
        if (dataLayer == null || dataLayer.size() == 0)
            return;
        layerAdapter = new LayerSettingsAdapter(getContext(), dataLayer);
        layer_drag_listview.setDragDropAdapter(layerAdapter);
        // The same bean list and adapter are given to both the header and the list, so a change
        // made in either one affects the list the other sees.
        StatusLayerSetting statusLayerSetting = new StatusLayerSetting(titleItem, dataLayer, layerAdapter);
        layerAdapter.setStatusLayerSetting(statusLayerSetting);
    }
    /**
     * Returns null when the application has no GeoMap, and an empty list when the map has no data
     * layers. Otherwise it returns one bean for each data layer, in the map's order.
     */
    public static ArrayList<StatusLayerBean> getBeanDataLayer() {
        GeoMap geoMap = MapzoneApplication.getInstance().getGeoMap();
        if (geoMap == null) {
            return null;
        }
        ArrayList<StatusLayerBean> beanLayer = new ArrayList<>();
        List<ILayer> dataLayers = geoMap.getDataLayers();
        if (dataLayers == null || dataLayers.size() == 0) {
            return beanLayer;
        }

        int size = dataLayers.size();
        for (int i = 0; i < size; i++) {
            StatusLayerBean statusLayerBean = new StatusLayerBean();
            ILayer iLayer = dataLayers.get(i);
            // Only feature layers get a table name and geometry type. Other layers keep the bean's
            // defaults for these fields.
            if (iLayer instanceof FeatureLayer) {
                FeatureLayer featureLayer = (FeatureLayer) iLayer;
                statusLayerBean.setTableName(featureLayer.getFeatureClass().getName());
                statusLayerBean.setGeometryType(featureLayer.getGeometryType());
            }
            statusLayerBean.setEditable(iLayer.isEditable());
            statusLayerBean.setName(iLayer.getName());
            statusLayerBean.setVisible(iLayer.getLayerVisible());
            statusLayerBean.setSelect(iLayer.isSelectable());
            statusLayerBean.setEditable(iLayer.isEditable());
            statusLayerBean.setLabelVisible(iLayer.getLabelVisible());

            beanLayer.add(statusLayerBean);
        }
        return beanLayer;
    }

    private static final int REQUEST_EX = 11;

    private static boolean isLocked(FeatureLayer featureLayer) {
        MapzoneApplication appLication = MapzoneApplication.getInstance();
        GeoMap geoMap = appLication.getGeoMap();
        FeatureLayer featureLayerByTableName = geoMap.getFeatureLayerByTableName("dsa");
        TableBean tableBean =
                new TableBean(DataTypes.TableType.TableOrdinary, "", "", "", "", "", "", "", "");
        Table table = new Table(tableBean);
        FeatureLayer featureClass = (FeatureLayer) table.getBaseFeatureClass();

        // The result depends only on the table's Struct. It is true only when the data lock value
        // is the string "1", and false when there is no Struct.
        Struct structInfo = featureLayer.getTable().getStructInfo();
        boolean locked =
                structInfo != null && "1".equals(structInfo.getIsDataClockValue());
        return locked;
    }

    public static final int RESULT_CODE_EX = 12;
}
