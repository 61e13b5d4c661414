/*
 * Shows a non-focusable, near full-width popup that lists picked map features plus a trailing
 * coordinate row. Tapping a row only previews it: a feature row is highlighted on its
 * FeatureLayer, and the map redraws from cache or moves to the feature's geometry; the coordinate
 * row is just checked. Pressing a row's button stores an event code and the row index, then
 * dismisses the popup. onDismiss clears the preview highlight and posts a
 * LongPressSelectBar.LongPressEvent with both values on the default EventBus. The list is never
 * modified, and its last item is always treated as the coordinate entry.
 */
package cn.dradavo.mapzone.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.GeometryDrawable;
import main.cn.dradavo.mapzone.map_controls.gis.map.LocationPickObject;

import org.greenrobot.eventbus.EventBus;

public class LongPressSelectShowPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {
    private Context context;
    private View parent;
    private int parentHeight;
    private int width;
    private int height;
    private int maxheight;
    private float density;
    private ArrayList<MapSelectedObject> data;
    /**
     * Same list object as data; the adapter constructor assigns it, and both the adapter and the
     * row-tap handler read it.
     */
    private ArrayList<MapSelectedObject> selectedObjects;
    /**
     * Row index sent with the event; it stays 0 unless a row button was pressed.
     */
    private int position;
    private ListView listView;
    private SelectListAdapter adapter;
    /**
     * Last row tapped; closePop clears its highlight when the popup is dismissed.
     */
    private MapSelectedObject selectedObject;
    /**
     * Last feature row previewed; its highlight is cleared when a different row is tapped.
     */
    private MapSelectedObject selectedLastObject;
    private GeoPoint geoPoint;
    /**
     * getView compares every feature row's id with this to decide which row is checked and
     * highlighted.
     */
    private String selectionId;
    /**
     * 选中的位置 默认无选中位置
     */
    private int selectPosition = -1;
    /**
     * 与窗口边的间隔
     */
    private int windowSpace = 2;
    /**
     * 关闭按钮点击事件
     */
    View.OnClickListener closePopListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closePopWindow();
        }
    };
    /**
     * 事件选择标记
     */
    private int selectEventCode = -1;

    public LongPressSelectShowPopupWindow(Context context, View parent, ArrayList<MapSelectedObject> data, GeoPoint geoPoint) {
        this.context = context;
        this.parent = parent;

        parentHeight = parent.getHeight();
        density = context.getResources().getDisplayMetrics().density;
        this.data = data;
        this.geoPoint = geoPoint;

        // The context must be an Activity. The popup width is the display width less windowSpace
        // on each side, so 1080 px becomes 1076 px.
        Point point = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(point);
        width = point.x - windowSpace * 2;
        maxheight = (int) (215 * density);
        // One 48 dp row per item plus one, capped at 215 dp. At density 2, 3 items give min(4 ×
        // 96, 430) = 384 px, while 5 items (576 px) are capped at 430 px.
        height = (int) Math.min((data.size() + 1) * 48 * density, maxheight);
        setWidth(width);
        setHeight(height);

        // Neither focusable nor closed by outside touches, so the map behind keeps receiving
        // input; the popup closes through the close button or a row button.
        setFocusable(false);

        setOutsideTouchable(false);

        setBackgroundDrawable(new BitmapDrawable());

        // Replaces the previous background with a fully transparent ColorDrawable; only this last
        // call takes effect.
        setBackgroundDrawable(new ColorDrawable(Color.alpha(0)));


        View view = createContentView();

        setContentView(view);

        // Every dismissal, whatever triggers it, passes through onDismiss, so an event is always
        // posted.
        setOnDismissListener(this);

    }

    @SuppressLint("SetTextI18n")
    private View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.editpop_layout, null);

        TextView title = (TextView) contentView.findViewById(R.id.editpop_layout_title);

        title.setText("属  性");

        ImageButton tb = (ImageButton) contentView.findViewById(R.id.editpop_close);

        tb.setOnClickListener(closePopListner);

        listView = (ListView) contentView.findViewById(R.id.lv_custom_popup_merge);

        adapter = new SelectListAdapter(data);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedObject = LongPressSelectShowPopupWindow.this.selectedObjects.get(position);

                // Set before notifyDataSetChanged so getView checks and highlights the matching
                // row.
                selectionId = selectedObject.getId();

                //上次 清理图上高亮
                if (selectedLastObject != null && selectPosition != position) {
                    ILayer vectorLayer = selectedLastObject.getContainer();
                    FeatureLayer lastFeatureLayer = (FeatureLayer) vectorLayer;
                    lastFeatureLayer.clearHighlights();
                }
                // The last row is the coordinate entry. It is only checked and redrawn, and
                // selectedLastObject keeps the earlier feature.
                if (position == parent.getCount() - 1) {
                    selectPosition = position;
                    adapter.notifyDataSetChanged();
                    //刷新
                    MapzoneApplication.getInstance().getMainMapControl().getGeoMap().reRedrawUseCache();
                } else if (selectPosition != position) {
                    ILayer vectorLayer = selectedObject.getContainer();
                    FeatureLayer featureLayer = (FeatureLayer) vectorLayer;
                    // Drops any other highlight on this layer before highlighting the tapped
                    // feature.
                    featureLayer.clearHighlights();
                    featureLayer.setHighLight(selectionId);
                    //刷新
                    GeometryDrawable geometryDrawable = featureLayer.getGeometryDrawablesCache().get(selectionId);
                    if (geometryDrawable == null) {
                        //缓存中没有该图形时 移动地图到其几何
                        IGeometry iGeometry = (IGeometry) selectedObject.getDataRow().getGeometry();
                        MapzoneApplication.getInstance().getMainMapControl().getGeoMap().moveTo(iGeometry);
                    } else {
                        MapzoneApplication.getInstance().getMainMapControl().getGeoMap().reRedrawUseCache();
                    }

                    // Recorded after the preview, so tapping this row again skips the whole
                    // branch.
                    selectPosition = position;
                    selectedLastObject = selectedObject;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        return contentView;
    }

    private void closePopWindow() {
        // Taken off the application's stack before dismissing; dismiss still runs onDismiss and
        // posts the event.
        MapzoneApplication.getInstance().removeStack(this);
        this.dismiss();
    }

    /**
     * 定位选择位置
     *
     * @param selectId
     */
    public void setSelectPosition(String selectId) {
        this.selectionId = selectId;
    }

    /**
     * Resets the event code so a popup shown again does not repeat an earlier button's event, then
     * anchors the popup to the bottom-right of parent with no offset.
     */
    public void show() {
        //重置事件选择表示
        selectEventCode = -1;

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        showAtLocation(parent, Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
    }

    private void closePop() {
        //清理图上高亮
        if (selectedObject != null) {
            ILayer vectorLayer = selectedObject.getContainer();

            if (vectorLayer == null) {
                // When the last tapped row has no container, both the highlight clearing and the
                // redraw are skipped.
                return;
            }

            FeatureLayer lastSelectFeatureLayer = (FeatureLayer) vectorLayer;
            lastSelectFeatureLayer.clearHighlights();


            //刷新
            MapzoneApplication.getInstance().getMainMapControl().getGeoMap().reRedrawUseCache();
        }
    }

    @Override
    public void onDismiss() {
        closePop();
        // A dismissal without a row button posts code -1 with position 0.
        LongPressSelectBar.LongPressEvent clickSourceEvent = new LongPressSelectBar.LongPressEvent(selectEventCode);
        clickSourceEvent.selectPos = position;
        EventBus.getDefault().post(clickSourceEvent);
    }

    class SelectListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public SelectListAdapter(ArrayList<MapSelectedObject> selectedObject) {
            // Stores the list on the enclosing popup rather than in the adapter; the row-tap
            // handler reads it from there.
            LongPressSelectShowPopupWindow.this.selectedObjects = selectedObject;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return selectedObjects == null ? 0 : selectedObjects.size();
        }

        @Override
        public MapSelectedObject getItem(int position) {
            return selectedObjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; every row reports 0.
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The final item is always rendered as the coordinate row, whatever object it holds.
            int lastViewPos = getCount() - 1;

            if (position == lastViewPos) {
                // Always inflated fresh. getItemView tags its holder with the last position, which
                // lets feature rows refuse to reuse this view.
                convertView = getItemView(position, parent);
                ViewHolder holder = (ViewHolder) convertView.getTag();
                holder.ivArrow.setChecked(false);
                if (geoPoint != null) {
                    LocationPickObject locationPickObject = new LocationPickObject(geoPoint);
                    // Label is the long-press point's description in parentheses; when geoPoint is
                    // null it keeps the layout's default text.
                    holder.ivArrow.setText("(" + locationPickObject.getDescription() + ")坐标");
                }
                // Checked only when the coordinate row was the last row tapped.
                if (position == lastViewPos && selectPosition == lastViewPos) {
                    holder.ivArrow.setChecked(true);
                }

                //控件 点击事件
                holder.btnSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //设置事件选择标记
                        selectEventCode = LongPressSelectBar.LongPressEvent.LONG_PRESS_EVENT_COORDICATION_SELECT;
                        LongPressSelectShowPopupWindow.this.position = position;
                        LongPressSelectShowPopupWindow.this.dismiss();
                    }
                });

            } else {
                ViewHolder holder;
                //复用的是末尾坐标项时重新加载item
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();
                    // Discards a recycled view that was first built as the coordinate row, since
                    // only its holder's stored position shows that. Views built for feature rows
                    // are reused.
                    if (holder.getSelectPos() == getCount() - 1) {
                        convertView = null;
                    }
                }

                if (convertView == null) {
                    convertView = getItemView(position, parent);
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                MapSelectedObject mapSelectedObject = selectedObjects.get(position);
                holder.ivArrow.setText(mapSelectedObject.toString());
                holder.ivArrow.setChecked(false);

                // getId must not be null here. Binding the matching row re-applies its highlight
                // each time, in addition to checking the box.
                if (mapSelectedObject.getId().equals(selectionId)) {
                    ILayer vectorLayer = mapSelectedObject.getContainer();
                    FeatureLayer featureLayer = (FeatureLayer) vectorLayer;
                    featureLayer.setHighLight(mapSelectedObject.getId());

                    holder.ivArrow.setChecked(true);
                }

                //控件 点击事件
                holder.btnSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //设置事件选择标记
                        selectEventCode = LongPressSelectBar.LongPressEvent.LONG_PRESS_EVENT_SELECT;
                        LongPressSelectShowPopupWindow.this.position = position;
                        LongPressSelectShowPopupWindow.this.dismiss();
                    }
                });
            }

            return convertView;
        }

        /**
         * 动态解析item布局获取item
         *
         * @param position
         * @param parent
         * @return
         */
        private View getItemView(int position, ViewGroup parent) {

            //初始化 view
            View convertView = inflater.inflate(R.layout.editpop_item_layout, parent, false);
            ViewHolder holder = new ViewHolder();

            holder.ivArrow = (CheckBox) convertView.findViewById(R.id.editpop_item_arrow);

            holder.btnSelect = (Button) convertView.findViewById(R.id.editpop_item_select);
            // Stops the button from taking focus, so ListView still delivers row taps to
            // onItemClick.
            holder.btnSelect.setFocusable(false);
            holder.btnSelect.setText("选中");

            // Records the position at inflation time; rebinding to other rows does not update it.
            holder.setSelectPos(position);

            //存放到tag中
            convertView.setTag(holder);

            // Fixed 48 dp row height, the same unit used to size the popup.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (48 * density));
            convertView.setLayoutParams(layoutParams);

            return convertView;
        }

        /**
         * 保存item下所有控件视图的类
         */
        private class ViewHolder {
            private CheckBox ivArrow;
            private Button btnSelect;

            private int selectPos;

            public ViewHolder() {

            }

            public int getSelectPos() {
                return selectPos;
            }

            public void setSelectPos(int selectPos) {
                this.selectPos = selectPos;
            }
        }
    }
}
