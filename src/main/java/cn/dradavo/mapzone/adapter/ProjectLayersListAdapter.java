/*
 * Shows the map's layers as rows with a geometry icon, name, feature count and coordinate system
 * name, and opens LayerSettingActivity when a row is tapped. A row's menu button records its
 * position and opens a two-entry popup for the field or settings screens. Dropping a dragged row
 * reorders both the adapter's list and the GeoMap's data layers. handleLayerStatusConfirm then
 * copies each listed layer's visibility, selectability and editability onto the map's layer with
 * the same name and redraws.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.LayerFieldActivity;
import cn.dradavo.mapzone.activity.LayerSettingActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.ViewUtils;
import cn.dradavo.mapzone.view.MListPopupWindow;
import cn.dradavo.mapzone.wiget.OnItemDragDropListener;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.provider.IDataProvider;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 图层列表的显示适配器
 */

public class ProjectLayersListAdapter extends MListAdapter<ILayer> implements OnItemDragDropListener {
    /**
     * Holds the views of one row, stored on its tag.
     */
    private static class ViewHolder {
        public TextView tv_tuceng_xinxi;
        public TextView tv_tuceng_zuobiaoxinxi;
        public LinearLayout dtsx_droplistview;
        public TextView layersName;
        public ImageView layersType;
    }

    /**
     * Row index recorded by onMClick and read later when a popup entry is chosen.
     */
    private int selectPosition;
    /**
     * Holder of the row being bound; getMyView sets it before init and initViewContent write
     * through it, so those helpers only work inside getMyView.
     */
    private ViewHolder viewHolder;

    public ProjectLayersListAdapter(Context context) {
        super(context, null);
        hasMore = true;
    }

    public List<ILayer> getData() {
        return data;
    }

    @Override
    protected View getMyView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.mlist_item_with_splitline, null);
            init(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ILayer mapLayers = getItem(position);
        initViewContent(mapLayers);
        return convertView;
    }

    @Override
    protected void onMClick(View v, int positon) {
        selectPosition = positon;
        showMorePop(v);
    }

    @Override
    protected void onMContainerClick(View v, int position) {
        ILayer mapLayers = getItem(position);
        goLayerProperty(mapLayers);
    }

    private void showMorePop(View v) {
        ArrayList<Integer> image = new ArrayList<>();
        image.add(R.drawable.ic_field_pressed);
        image.add(R.drawable.ic_property_detail_pressed);

        final ArrayList<String> memuStrs = new ArrayList<>();
        memuStrs.add("图 层 字 段");
        memuStrs.add("图 层 属 性");
        new MListPopupWindow(context, v, image, memuStrs, true, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choices are matched by label text, so these case strings must equal the entries
                // added to memuStrs exactly.
                String menu = memuStrs.get(position);
                switch (menu) {
                    case "图 层 字 段":
                        Intent intent = new Intent(context, LayerFieldActivity.class);
                        // 传递表格名字与图层名字
                        ILayer item = getItem(selectPosition);
                        // The layer at selectPosition must be a FeatureLayer or this cast throws.
                        FeatureLayer featureLayer = (FeatureLayer) item;
                        intent.putExtra("TableName", featureLayer.getFeatureClass().getName());
                        intent.putExtra("FeatureLayerName", featureLayer.getName());
                        context.startActivity(intent);
                        break;

                    case "图 层 属 性":
                        ILayer mapLayers = getItem(selectPosition);
                        goLayerProperty(mapLayers);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void init(View convertView) {
        viewHolder.layersType = convertView.findViewById(R.id.kjtc_layer_type);
        viewHolder.layersName = convertView.findViewById(R.id.kjtc_layer_name);
        viewHolder.tv_tuceng_xinxi = convertView.findViewById(R.id.tv_tuceng_xinxi);
        viewHolder.tv_tuceng_zuobiaoxinxi = convertView.findViewById(R.id.tv_tuceng_zuobiaoxinxi);
        viewHolder.dtsx_droplistview = convertView.findViewById(R.id.dtsx_droplistview);
    }

    private void initViewContent(ILayer iLayer) {
        viewHolder.layersName.setText(iLayer.getName());
        // Only feature layers get a geometry icon, picked by ViewUtils from their geometry type.
        if (iLayer instanceof FeatureLayer) {
            FeatureLayer featureLayer = (FeatureLayer) iLayer;
            viewHolder.layersType.setImageResource(ViewUtils.getBackgroundResource(featureLayer.getGeometryType()));
        }

        // The count runs a query against the layer's data provider on every bind.
        viewHolder.tv_tuceng_xinxi.setText((getRecordSize(iLayer) + "  "));
        viewHolder.tv_tuceng_zuobiaoxinxi.setText((iLayer.getCoordinateSystem().getName()));
    }

    /**
     * 转向图层属性编辑界面
     */
    private void goLayerProperty(ILayer iLayer) {
        Intent ysIntent = new Intent(context, LayerSettingActivity.class);
        // 传递图层名称
        ysIntent.putExtra("FeatureLayerName", iLayer.getName());
        // NEW_TASK lets the start succeed when context is not an Activity.
        ysIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(ysIntent);

    }

    /**
     * 获取图层要素个数
     */
    private int getRecordSize(ILayer iLayer) {
        // Layers that are not FeatureLayer report zero.
        int result = 0;
        if (iLayer instanceof FeatureLayer) {
            FeatureLayer featureLayer = (FeatureLayer) iLayer;
            IDataProvider dataProvider = featureLayer.getTable().getDataProvider();
            // Counts non-null pk_uid values in the feature class table; the name is wrapped in
            // brackets as a quoted identifier.
            String stringBuilder = "select count (pk_uid) from [" +
                    featureLayer.getFeatureClass().getName() + "]";


            // 获得当前图层要素的个数
            RecordSet tempDataTable = dataProvider.rawQuery(stringBuilder);
            // The single result row holds the count in column 0, narrowed to int.
            DataRow tempRow = tempDataTable.get(0);
            result = (int) tempRow.getIntValue(0);
        }


        return result;
    }

    /**
     * 触发图层状态保存
     **/
    public void handleLayerStatusConfirm() {
        MapControl mMapControl = MapzoneApplication.getInstance().getMainMapControl();
        GeoMap geoMap = mMapControl.getGeoMap();
        int count = getCount();

        for (int i = 0; i < count; i++) {
            ILayer layerBean = getItem(i);
            // Each list item is matched by name; every name must resolve to a FeatureLayer in the
            // map, or the calls below act on null.
            FeatureLayer featureLayer = geoMap.getFeatureLayer(layerBean.getName());
            featureLayer.setLayerVisible(layerBean.getLayerVisible());
            featureLayer.setIsSelectable(layerBean.isSelectable());
            featureLayer.setEditable(layerBean.isEditable());
        }

        // One redraw from cached data, after all flags are copied.
        mMapControl.getGeoMap().reRedrawUseCache();
    }

    /**
     * Nothing happens when a drag starts; all work is done on drop.
     */
    @Override
    public void onItemDrag(ListView parent, View view, int position, long id) {
    }

    @Override
    public void onItemDrop(ListView parent, View view, int startPosition, int endPosition, long id) {
        // Moves the dragged item in the list first, so the neighbour above it reflects the new
        // order.
        ILayer clickItem = data.remove(startPosition);
        data.add(endPosition, clickItem);
        List<ILayer> layers = MapzoneApplication.getInstance().getGeoMap().getDataLayers();
        // 按列表中的前一项重新确定被拖动图层在地图图层中的位置
        for (int i = 0; i < layers.size(); ++i) {
            if (layers.get(i).getName().equals(clickItem.getName())) {
                ILayer layer = layers.remove(i);
                boolean add = false;
                String lastLayerName = "";
                for (int j = 0; j < data.size(); ++j) {
                    if (data.get(j).getName().equals(clickItem.getName())) {
                        if (j==0){
                            layers.add(0, layer);
                            add = true;
                            break;
                        }
                        // Remembers the name of the item just above the dragged one.
                        lastLayerName = data.get(j - 1).getName();
                    }

                }
                //已经添加了
                if (add)
                    break;
                // Inserts just after the first map layer whose name matches that preceding list
                // item.
                for (int j = 0; j < layers.size(); ++j) {
                    if (layers.get(j).getName().equals(lastLayerName)) {
                        layers.add(j + 1, layer);
                        break;
                    }
                }
            }
        }
        // Pushes the list's status flags to the map and redraws once the order is settled.
        handleLayerStatusConfirm();
    }

    @Override
    public int getDragHandler() {
        // The view id used as the drag grip in each row.
        return R.id.layer_type;
    }
}
