/*
 * Builds a popup that lists the names of the given feature layers. Each name has an icon chosen
 * from the layer's geometry type, and a tapped row is handled by this window as the list's
 * item-click listener. Both constructors fill the parallel icon and name lists first, then size
 * the window from the name count, then build the list view, so the lists must exist before
 * createContentView runs. showReslut opens the window only when at least one name exists.
 * getSelectName maps a clicked position back to its layer name.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.PopAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;

public class ShowLayersPopupWindow extends MListPopupWindow {
    /**
     * Both constructors multiply the width by density; the second one first replaces this value
     * with a dimension resource read from the context.
     */
    private int widthUintWithPx = 220;     //宽度220像素
    private int heightUintWithPx = 45;      //高度45像素
    /**
     * Caps the height at five rows. With more layers the height stops growing and the list holds
     * the extra rows.
     */
    private int itemMaxCount = 5;
    /**
     * Index of the last visible layer whose name equals currentLayerName; it stays 0 when no layer
     * matches.
     */
    private int currentLayerPosition;       //当前图层名称在列表中第几个
    private String currentLayerName;        //当前图层名称

    public ShowLayersPopupWindow(Context context, View v, List<FeatureLayer> getEditableLayers, AdapterView.OnItemClickListener itemListen) {
        super(context, v, itemListen);
        getEditableLayers(getEditableLayers);
        // 计算宽、高
        width = (int) (widthUintWithPx * density);
        maxheight = (int) (itemMaxCount * heightUintWithPx * density);
        // With density 2 and 3 layers, height is min(3*45*2, 5*45*2) = min(270, 450) = 270 px;
        // with 8 layers, 720 is capped to 450.
        height = (int) Math.min(data.size() * heightUintWithPx * density, maxheight);
        // 加载布局
        setWidth(width);
        setHeight(height);
        setContentView(createContentView());
    }


/**
 * 构造方法
 * @param context
 * @param currentLayerName 当前图层名称信息
 * @param v
 * @param getEditableLayers  原始layers
 * @param itemListen
 */
    public ShowLayersPopupWindow(Context context, String currentLayerName, View v, List<FeatureLayer> getEditableLayers, AdapterView.OnItemClickListener itemListen) {
        super(context, v, itemListen);
        widthUintWithPx = context.getResources().getDimensionPixelOffset(R.dimen.sketch_create_menu_width_px);
        // Must be assigned before getEditableLayers, otherwise the loop cannot find the current
        // layer and currentLayerPosition stays 0.
        this.currentLayerName = currentLayerName;
        getEditableLayers(getEditableLayers);
        // 计算宽、高
        width = (int) (widthUintWithPx * density);
        maxheight = (int) (itemMaxCount * heightUintWithPx * density);
        height = (int) Math.min(data.size() * heightUintWithPx * density, maxheight);
        // 加载布局
        setWidth(width);
        setHeight(height);
        setContentView(createContentView());
    }


    /**
     * Only stores the name; currentLayerPosition is computed once during construction and is not
     * recomputed by this setter.
     */
    public void setCurrentLayerName(String layerName) {
        this.currentLayerName = layerName;
    }

    /**
     * 获取可编辑图层
     * @param originalLayers
     */
    private void getEditableLayers(List<FeatureLayer> originalLayers) {
        // Every layer is added whatever its editability or visibility; visibility only decides
        // whether the layer can become currentLayerPosition. Icons and names are appended in the
        // same order, so index i of imag matches index i of data. A null list leaves both lists
        // unassigned by this method.
        if (originalLayers != null) {
            int i = 0;
            imag = new ArrayList<>();
            data = new ArrayList<>();
            for (FeatureLayer layer : originalLayers) {
                imag.add(ViewUtils.getBackgroundResource(layer.getGeometryType()));
                boolean layerVisible = layer.getLayerVisibleByMVTForm(MapzoneApplication.getInstance().getMainMapControl().getMapTransform());
                // If several visible layers share the name, the later one overwrites the position.
                if (layerVisible && currentLayerName!=null && currentLayerName.equals(layer.getName())) {
                    currentLayerPosition = i;
                }
                data.add(layer.getName());
                i++;
            }
        }
    }

    @Override
    public void show() {
        // Keeps the activity at full opacity instead of dimming it behind this popup.
        ViewUtils.setWindowAlpha(1.0f, (Activity) context);
        float density = context.getResources().getDisplayMetrics().density;
        // The y offset lifts the popup by its own height plus one 48dp row. At density 2 with
        // height 270 the offset is -(270+96) = -366, so the popup's bottom sits one row above the
        // anchor's bottom.
        int itemHeight = (int) (48F * density);
        //改变显示的位置
        this.showAsDropDown(parent, 0, -(height + itemHeight));
    }

    /**
     * Returns the number of layer names, counting null data as 0, and shows the window only when
     * that count is positive.
     */
    public int showReslut(){
        int result;
        if (data == null) {
            result = 0;
        } else {
            result = data.size();
        }
        if (result > 0) {
            show();
        }
        return result;
    }


    //创建View内容
    @Override
    protected View createContentView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_lvadapter_layout, null);
        lv_group = (ListView) view.findViewById(R.id.lv_listadapter_popup);
        ShowLayersListAdapter adapter = new ShowLayersListAdapter(context, imag, data);
        lv_group.setAdapter(adapter);
        // This window receives the clicks, and positions index the same data list that
        // getSelectName reads.
        lv_group.setOnItemClickListener(this);

        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity on every dismissal, matching what show sets.
                ViewUtils.setWindowAlpha(1.0f, (Activity) context);
            }
        });
        return view;
    }

    public String getSelectName(int selectPosition) {
        // The position must be within data; anything else throws IndexOutOfBoundsException.
        return data.get(selectPosition);
    }

    /**
     * Rows show an icon from the inherited image list and a name taken directly from the outer
     * window's data list.
     */
    private class ShowLayersListAdapter extends PopAdapter {
        private final LayoutInflater inflater;
        private int paddingLeft;

        public ShowLayersListAdapter(Context context, ArrayList<Integer> image, ArrayList<String> data) {
            super(context, image, data);
            inflater = LayoutInflater.from(context);
            paddingLeft = (int) SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 2.0F);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShowLayersListAdapter.ViewHolder holder;
            // View-holder pattern: the three child views are looked up once per inflated row and
            // reused through the tag on recycled rows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_show_layer_adapter, parent, false);
                holder = new ShowLayersListAdapter.ViewHolder();
                holder.ivArrow = (CheckBox) convertView.findViewById(R.id.pop_item_selectedidentify);  //选择图层复选框
                holder.pop_iv = (ImageView) convertView.findViewById(R.id.pop_iv);
                holder.pop_text = (TextView) convertView.findViewById(R.id.pop_text);

                convertView.setTag(holder);
            } else {
                holder = (ShowLayersListAdapter.ViewHolder) convertView.getTag();
            }
            
            Integer imageId = image.get(position);
            // Only positive resource ids are applied. clearColorFilter drops any tint left on the
            // shared drawable.
            if (imageId != null && imageId > 0) {
                holder.pop_iv.setImageResource(imageId);
                holder.pop_iv.getDrawable().clearColorFilter();
            }
            holder.pop_text.setText(ShowLayersPopupWindow.this.data.get(position));

            return convertView;
        }

        class ViewHolder {
            private CheckBox ivArrow;
            private ImageView pop_iv;
            private TextView pop_text;
        }
    }
}
