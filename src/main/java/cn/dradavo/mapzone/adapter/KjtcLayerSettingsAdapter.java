/*
 * Backs a list whose rows each show one vector layer's name, geometry-type icon and four toggle
 * buttons (visible, selectable, editable, label visible). A click flips one flag on the row's
 * StatusLayerBean and on the map layer at the same index in the GeoMap data-layer list, records
 * the change, and redraws the map. A drag reorders both the row list and the map's layer list,
 * then pushes every row's flags onto the feature layers found by name. Rows and map layers are
 * paired by position, so dataLayers must stay in the same order as the GeoMap data layers. The
 * attached StatusLayerSetting receives new data and refreshes its status after clicks.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.StatusLayerSetting;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.ViewUtils;
import cn.dradavo.mapzone.wiget.OnItemDragDropListener;
import cn.dradavo.mapzone.wiget.StatusLayerBean;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 *
 * 快捷图层管理界面适配器
 *
 * */
public class KjtcLayerSettingsAdapter extends BaseAdapter implements OnItemDragDropListener {

    /**
     * Row model; entry i is paired with entry i of dataILayers, both when binding and when
     * clicking.
     */
    private ArrayList<StatusLayerBean> dataLayers = new ArrayList<StatusLayerBean>();
    private Context context;
    /**
     * Keys are "rowIndex-changeType" and the value is always 0; a key is present only after an odd
     * number of toggles of that flag, e.g. toggling row 2's visibility adds "2-1" and a second
     * toggle removes it again.
     */
    private Map<String, Integer> settingChangeInfo;
    /**
     * Shared holder of the row currently being bound; getView assigns it first, then init and
     * initViewContent write through it.
     */
    private ViewHolder viewHolder;
    /**
     * Refetched on every getView, so the click listener uses the list from the most recent bind.
     */
    private List<ILayer> dataILayers;

    /**
     * Set on any drop and never cleared here, so after one drag isSettingChanged stays true.
     */
    private boolean isItemDragged;

    public KjtcLayerSettingsAdapter(Context context) {
        this.context = context;
        settingChangeInfo = new HashMap<String, Integer>();
        MZLog.MZStabilityLog("KjtcLayerSettingsAdapter，加载快捷图层中矢量图层");
    }

    public ArrayList<StatusLayerBean> getData() {
        return dataLayers;
    }

    /**
     * Also hands the same list to the owning StatusLayerSetting when one is attached.
     */
    public void setData(ArrayList<StatusLayerBean> dataLayers) {
        this.dataLayers = dataLayers;
        if (statusLayerSetting != null) {
            statusLayerSetting.setData(dataLayers);
        }
    }

    @Override
    public int getCount() {
        return dataLayers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated row gets a new holder, the config-based button hiding and the
        // height; recycled rows reuse the holder stored in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.title_item_shortcut_layer_setting, null);
            init(convertView);
            convertView.setTag(viewHolder);
            convertView.setVisibility(View.VISIBLE);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Pairing by position means the map must have at least as many data layers as there are
        // rows, or get(position) throws.
        dataILayers = MapzoneApplication.getInstance().getGeoMap().getDataLayers();
        initViewContent(dataLayers.get(position), dataILayers.get(position), position);

        return convertView;
    }

    private void init(View convertView) {
        viewHolder.imLayerType = (ImageView) convertView.findViewById(R.id.im_layer_type_layer_item);
        viewHolder.tvLayersName = (TextView) convertView.findViewById(R.id.layer_shortcut_content);
        viewHolder.ibVisible = (ImageButton) convertView.findViewById(R.id.layer_show_shortcut_layer_setting);
        viewHolder.ibLabelVisible = (ImageButton) convertView.findViewById(R.id.layer_labelling_shortcut_layer_setting);
        viewHolder.ibEditable = (ImageButton) convertView.findViewById(R.id.layer_edit_shortcut_layer_setting);
        viewHolder.ibSelectable = (ImageButton) convertView.findViewById(R.id.layer_select_shortcut_layer_setting);

        // INVISIBLE instead of GONE keeps the button's space, so the remaining columns stay
        // aligned with the other rows.
        if (!APPConfiguration.ShortCutLayer.layerIsVisible) {
            viewHolder.ibVisible.setVisibility(View.INVISIBLE);
        }

        if (!APPConfiguration.ShortCutLayer.layerIsDimension) {
            viewHolder.ibLabelVisible.setVisibility(View.INVISIBLE);
        }

        if (!APPConfiguration.ShortCutLayer.layerIsEdit) {
            viewHolder.ibEditable.setVisibility(View.INVISIBLE);
        }

        if (!APPConfiguration.ShortCutLayer.layerIsSelected) {
            viewHolder.ibSelectable.setVisibility(View.INVISIBLE);
        }

        if (context instanceof Activity) {
            // Row height is 80% of Constance.getItemHeight, e.g. 100 px gives 80 px; it is applied
            // only when the context is an Activity.
            int disPlayHeight = (int) ((Constance.getItemHeight((Activity) context)) * 0.8);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, disPlayHeight);
            convertView.setLayoutParams(lp);
        }
    }

    /** 初始化listView项的内容 */
    private void initViewContent(StatusLayerBean data, ILayer iLayer, int position) {
        viewHolder.tvLayersName.setText(data.getName());
        // 图层类型图标及可视、可选择、编辑、标注状态
        BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(ViewUtils.getBackgroundResource(data.getGeometryType()));
        viewHolder.imLayerType.setBackgroundDrawable(bitmapDrawable);
        setBackgroundWithSelectState(viewHolder.ibVisible, data.isVisible());
        setBackgroundWithSelectState(viewHolder.ibSelectable, data.isSelect());

        // When the table's struct reports "1" or "2" for IsDataClockValue, the edit button is
        // drawn off whatever the bean says; the click handler uses the same check to refuse edit
        // toggles.
        String tableName = data.getTableName();
        Struct structInfo = DataManager.getInstance().getTable(tableName).getStructInfo();
        String isDataClockValue = structInfo.getIsDataClockValue();

        if (isDataClockValue.equals("1") || isDataClockValue.equals("2")) {
            setBackgroundWithSelectState(viewHolder.ibEditable, false);
        } else {
            setBackgroundWithSelectState(viewHolder.ibEditable, data.isEditable());
        }
        setBackgroundWithSelectState(viewHolder.ibLabelVisible, data.isLabelVisible());

        // Each button carries its row index in the tag because the single shared listener serves
        // every row and reads that index back.
        viewHolder.ibVisible.setTag(position);
        viewHolder.ibVisible.setOnClickListener(onClickListener);
        viewHolder.ibSelectable.setTag(position);
        viewHolder.ibSelectable.setOnClickListener(onClickListener);
        viewHolder.ibEditable.setTag(position);
        viewHolder.ibEditable.setOnClickListener(onClickListener);
        viewHolder.ibLabelVisible.setTag(position);
        viewHolder.ibLabelVisible.setOnClickListener(onClickListener);
    }

    /** 设置指定图标的背景：被选中还是没被选中 */
    private void setBackgroundWithSelectState(ImageView tagertView, boolean
            isSelected) {
        // Both states use the same button; only the image changes between the selected and normal
        // drawables.
        tagertView.setImageResource(isSelected ? R.drawable.btn_shortcut_item_selected : R.drawable.btn_shortcut_item_normal);
    }

    /**
     * Caches a row's views so findViewById runs only once per inflated row.
     */
    private static class ViewHolder {
        public TextView tvLayersName;
        public ImageButton ibSelectable;
        public ImageButton ibVisible;
        public ImageButton ibLabelVisible;
        public ImageButton ibEditable;
        public ImageView imLayerType;
    }

    /** 每一个Item控件的单击事件监听器 */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        // 标记该页面操作过控件的Item
        private SparseBooleanArray hasQuarey = new SparseBooleanArray();

        @Override
        public void onClick(View v) {

            int i = v.getId();
            // Row index stored on the button during binding.
            int curIndex = (Integer) v.getTag();
            StatusLayerBean data = dataLayers.get(curIndex);
            // Clicks on a locked row are ignored completely, and the owner's status is not
            // refreshed.
            if (!data.isLocked()) {
                MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
                GeoMap geoMap = mapControl.getGeoMap();
                ILayer layer = dataILayers.get(curIndex);
                final int CHANGE_VISIBLE = 1;
                final int CHANGE_SELECTABLE = 2;
                final int CHANGE_EDITABLE = 3;
                final int CHANGE_LABEL_VISIBLE = 4;
                int changeType = 0;
                // While MainPageStateBiz reports the layer as being edited, nothing is toggled,
                // but the owner's status is still refreshed below.
                if (!MainPageStateBiz.getInstance().isEditing(data.getName(), context)) {
                    if (i == R.id.layer_show_shortcut_layer_setting) {
                        data.setVisible(!data.isVisible());
                        layer.setLayerVisible(data.isVisible());
                        changeType = CHANGE_VISIBLE;
                        if (!data.isVisible()) {
                            // Hiding a layer notifies the map that the selection changed.
                            geoMap.onSelectionChanged();
                        }
                    } else if (i == R.id.layer_select_shortcut_layer_setting) {
                        data.setSelect(!data.isSelect());
                        layer.setIsSelectable(data.isSelect());
                        changeType = CHANGE_SELECTABLE;
                        if (!data.isSelect()) {
                            // Making a layer unselectable likewise notifies the map of a selection
                            // change.
                            geoMap.onSelectionChanged();
                        }
                    } else if (i == R.id.layer_edit_shortcut_layer_setting) {

                        String tableName = data.getTableName();
                        Struct structInfo = DataManager.getInstance().getTable(tableName).getStructInfo();
                        String isDataClockValue = structInfo.getIsDataClockValue();
                        // A locked table shows the dialog and returns before the change is
                        // recorded and before initViewStatus runs.
                        if (isDataClockValue.equals("1") || isDataClockValue.equals("2")) {
                            AlertDialogs.getInstance().showCustomViewDialog(context, "属性或者图形被锁定,无法修改编辑状态,若需要修改请到高级配置中修改图层状态。");
                            return;
                        }
                        changeType = CHANGE_EDITABLE;
                        data.setEditable(!data.isEditable());
                        layer.setEditable(data.isEditable());
                    } else if (i == R.id.layer_labelling_shortcut_layer_setting) {
                        changeType = CHANGE_LABEL_VISIBLE;
                        data.setLabelVisible(!data.isLabelVisible());
                        layer.setLabelVisible(data.isLabelVisible());
                    }
                    // changeType stays 0 if the id matched no button, giving a key such as "3-0".
                    String changedKey = curIndex + "-" + changeType;
                    updateSettingChangeInfo(changedKey);
                    notifyDataSetChanged();
                    // The first change on a row whose layer is selectable triggers a full
                    // asynchronous refresh and marks that row in hasQuarey; later clicks on that
                    // row, and clicks on non-selectable rows, use the cheaper cached redraw.
                    if (!hasQuarey.get(curIndex) && data.isSelect()) {
                        MapzoneApplication.getInstance().getMainMapControl().getGeoMap().refreshAsync();
                        hasQuarey.put(curIndex, true);
                    } else {
                        MapzoneApplication.getInstance().getMainMapControl().getGeoMap().reRedrawUseCache();
                    }
                }
                // Requires setStatusLayerSetting to have been called before any row is clicked.
                statusLayerSetting.initViewStatus();
            }
        }
    };

    /** 保存图层设置变化 */
    private void updateSettingChangeInfo(String changeKey) {
        // Toggles the key in and out, so a flag flipped back to its start leaves no trace.
        if (settingChangeInfo.containsKey(changeKey)) {
            settingChangeInfo.remove(changeKey);
        } else {
            settingChangeInfo.put(changeKey, 0);
        }
    }

    /** 图层状态信息是否发生更改 */
    public boolean isSettingChanged() {
        // True after any drag, or while at least one flag differs from where it started.
        return isItemDragged || settingChangeInfo.size() != 0;
    }

    /** 将图层状态应用到地图图层并重绘 */
    public void handleLayerStatusConfirm() {
        // Feature layers are looked up by the bean's name, so each row's name must match a feature
        // layer in the map; all four flags are written, then one cached redraw follows.
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        GeoMap geoMap = mapControl.getGeoMap();
        StatusLayerBean curData = null;
        int layersCount = dataLayers.size();
        for (int i = 0; i < layersCount; i++) {
            curData = dataLayers.get(i);
            FeatureLayer featureLayer = geoMap.getFeatureLayer(curData.getName());
            featureLayer.setLayerVisible(curData.isVisible());
            featureLayer.setLabelVisible(curData.isLabelVisible());
            featureLayer.setIsSelectable(curData.isSelect());
            featureLayer.setEditable(curData.isEditable());
        }
        mapControl.getGeoMap().reRedrawUseCache();
    }

    private StatusLayerSetting statusLayerSetting; // 引用上层的

    /** 设置上层的引用 */
    public void setStatusLayerSetting(StatusLayerSetting statusLayerSetting) {
        this.statusLayerSetting = statusLayerSetting;
        // Links both ways so the owner can reach this adapter.
        this.statusLayerSetting.setShortcutLayerAdapter(this);
    }

    @Override
    public void onItemDrag(ListView parent, View view, int position, long id) {

    }

    @Override
    public void onItemDrop(ListView parent, View view, int startPosition, int endPosition, long id) {

        // Moves the bean, e.g. rows [A,B,C] with a drag from 0 to 2 become [B,C,A].
        StatusLayerBean clickItem = dataLayers.remove(startPosition);
        dataLayers.add(endPosition, clickItem);

        // Repositions the dragged map layer: it is removed, then put at map index 0 if its new row
        // is first, otherwise right after the map layer named by the row above it. In the example,
        // A's row index is 2, so the name above is C and A is inserted just after C.
        List<ILayer> layers = MapzoneApplication.getInstance().getGeoMap().getDataLayers();
        for (int i = 0; i < layers.size(); i++) {
            boolean isTop = false;
            if (layers.get(i).getName().equals(clickItem.getName())) {
                ILayer layer = layers.remove(i);
                String nextLayerName = "";
                // This scan does not stop on a match, so if two rows shared a name the last match
                // would set nextLayerName.
                for (int j = 0; j < dataLayers.size(); j++) {
                    if (dataLayers.get(j).getName().equals(clickItem.getName())) {
                        if (j == 0) {
                            layers.add(0, layer);
                            isTop = true;
                            break;
                        }
                        nextLayerName = dataLayers.get(j - 1).getName();
                    }
                }
                if (isTop) {
                    break;
                }
                for (int m = 0; m < layers.size(); m++) {
                    if (layers.get(m).getName().equals(nextLayerName)) {
                        layers.add(m + 1, layer);
                        break;
                    }
                }
            }
        }

        // Marks the order as changed before pushing all row flags to the map and redrawing.
        isItemDragged = true;
        handleLayerStatusConfirm();
    }

    @Override
    public int getDragHandler() {
        // Only the view with this id starts a drag.
        return R.id.fl_drag_view_layer_item;
    }
}
