/*
 * Lists the selected map objects that can be merged, keeping only features in FeatureLayers that
 * are not point or multipoint, in a popup at the bottom of the screen. Tapping a row highlights
 * that feature, then either moves the map to it or redraws from the cache, and shows a merge
 * button on that row. The button runs the merge into the chosen object and dismisses the popup.
 * Every dismissal clears the highlight, sets the page state to select, and posts an EditEvent:
 * code 1 with mergeTo after a merge, otherwise code 2.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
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
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.util.EditToolHelper;

import com.draderio.mapzone.utils.Constance;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.event.EditEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.GeometryDrawable;

import org.greenrobot.eventbus.EventBus;

public class MergePopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    private Context context;
    private View parent;
    private Activity activity;
    private int itemHeight, parentHeight;
    private float density;
    private int width, maxheight, height;
    private ListView listView;
    /**
     * selectPosition -1 means no row is chosen yet; windowSpace is the pixel gap left on each side
     * of the window.
     */
    private int selectPosition = -1, windowSpace = 2;
    View.OnClickListener closePopListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closePopWindow();
        }
    };
    private MapSelectedObject mapSelectedObject;
    private List<MapSelectedObject> data;
    private MergeListAdapter adapter;
    /**
     * The default of 2 reports a close without merging; onClick changes it to 1 before dismissing.
     */
    private int mergeEventCode = 2;

    /**
     * 合并PopWindow初始化
     *
     * @param context 上下文
     * @param parent  Popwindow依赖View
     */

    public MergePopupWindow(Context context, View parent, List<MapSelectedObject> data) {
        this.context = context;
        this.parent = parent;
        this.activity = (Activity) context;
        this.itemHeight = Constance.getItemHeight((Activity) context);
        this.parentHeight = parent.getHeight();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.density = dm.density;
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        // The popup takes the screen width minus 2px on each side.
        this.width = point.x - windowSpace * 2;
        this.maxheight = itemHeight * 5;
        // Sized from the list as passed in, before filtering, at one row more than its size and
        // capped at five rows: with itemHeight 100, 3 objects give 400 and 8 objects give 500.
        this.height = Math.min((data.size() + 1) * itemHeight, maxheight);

        setWidth(width);
        setHeight(height);
        // Filtering must run before createContentView, because the adapter is built from the
        // filtered list.
        initData(data);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = createContentView();
        setContentView(view);
        // The listener is this window itself, so every way of closing it runs onDismiss.
        setOnDismissListener(this);

    }

    /**
     * Keeps only objects whose container is a FeatureLayer with a geometry type other than point
     * or multipoint; everything else is dropped.
     */
    private void initData(List<MapSelectedObject> data) {
        List<MapSelectedObject> selectedObjects = new ArrayList<MapSelectedObject>();
        for (MapSelectedObject select : data) {
            if (select.getContainer() instanceof FeatureLayer) {
                FeatureLayer selectLayer = (FeatureLayer)select.getContainer();
                if(selectLayer.getGeometryType() == GeometryType.GeometryTypeMultiPoint || selectLayer.getGeometryType() == GeometryType.GeometryTypePoint) {
                    continue;
                }
                selectedObjects.add(select);
            }
        }
        this.data = selectedObjects;
    }

    private View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.editpop_layout, null);
        ((TextView) view.findViewById(R.id.editpop_layout_title)).setText("合并");
        ImageButton editpop_close = (ImageButton) view.findViewById(R.id.editpop_close);
        editpop_close.setOnClickListener(closePopListner);
        listView = (ListView) view.findViewById(R.id.lv_custom_popup_merge);
        adapter = new MergeListAdapter(data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int posi, long id) {
                // Tapping the row that is already selected does nothing.
                if (selectPosition != posi) {
                    selectPosition = posi;
                    // data is the filtered list that the adapter shows, so list positions match
                    // it.
                    mapSelectedObject = data.get(posi);
                    adapter.notifyDataSetChanged();
                    ILayer iLayer = mapSelectedObject.getContainer();
                    // initData kept only FeatureLayer containers, so this cast matches every row.
                    FeatureLayer featureLayer = (FeatureLayer) iLayer;
                    // Earlier highlights in the layer are cleared, so only the tapped feature
                    // stays highlighted.
                    featureLayer.clearHighlights();
                    featureLayer.setHighLight(mapSelectedObject.getId());
                    GeometryDrawable geometryDrawable = featureLayer.getGeometryDrawablesCache().get(mapSelectedObject.getId());
                    // With no cached drawable for the feature, the map moves to its geometry;
                    // otherwise the map redraws from the cache to show the new highlight.
                    if(geometryDrawable ==null) {
                        IGeometry geometry = (IGeometry) mapSelectedObject.getDataRow().getGeometry();
                        MapzoneApplication.getInstance().getMainMapControl().getGeoMap().moveTo(geometry);
                    } else {
                        MapzoneApplication.getInstance().getMainMapControl().getGeoMap().reRedrawUseCache();
                    }
                }
            }
        });
        return view;
    }

    public void closePopWindow() {
        dismiss();
    }


    public void show() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        showAtLocation(parent,Gravity.BOTTOM,0,0);
    }

    /**
     * 合并按钮点击回调
     * @param view 按钮view
     */
    @Override
    public void onClick(View view) {
        // The merge button is visible only on the selected row, but this check still shows a
        // prompt when nothing is selected.
        if(selectPosition == -1) {
            Toast.makeText(context,"请选择要合并到哪一项",Toast.LENGTH_SHORT).show();
        }
        else {
            // The code must be set before dismiss(), because onDismiss reads it to choose the
            // event it posts.
            mergeEventCode = 1;
            if(selectPosition >= 0) {
                MainPageStateBiz mainPageStateBiz = MainPageStateBiz.getInstance();
                mainPageStateBiz.setState(MainPageStateBiz.MAP_STATE_SELECT);
                // Runs the merge into the chosen filtered item on the main map control.
                EditToolHelper.executeMerge(adapter.getItem(selectPosition),MapzoneApplication.getInstance().getMainMapControl());
                dismiss();
            }
        }
    }

    @Override
    public void onDismiss() {
        closePop();
        // 发送合并消息
        EditEvent mergeEvent = new EditEvent(mergeEventCode);
        if(mergeEventCode == 1) {
            mergeEvent.mergeTo = selectPosition;
        }
        MainPageStateBiz mainPageStateBiz = MainPageStateBiz.getInstance();
        mainPageStateBiz.setState(MainPageStateBiz.MAP_STATE_SELECT);
        EventBus.getDefault().post(mergeEvent);
    }

    /**
     * Clears highlights from the layer of the last tapped object and redraws from the cache; if no
     * row was tapped, nothing changes.
     */
    private void closePop() {
        if(mapSelectedObject != null) {
            ILayer container = mapSelectedObject.getContainer();
            FeatureLayer lastSelectFeatureLayer = (FeatureLayer) container;
            lastSelectFeatureLayer.clearHighlights();
            MapzoneApplication.getInstance().getMainMapControl().getGeoMap().reRedrawUseCache();
        }
    }

    private class MergeListAdapter extends BaseAdapter {
        private List<MapSelectedObject> selectedObjects;
        private LayoutInflater inflater;

        public MergeListAdapter(List<MapSelectedObject> selectedObjects) {
            this.selectedObjects = selectedObjects;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return selectedObjects == null ? 0 : selectedObjects.size();
        }

        @Override
        public MapSelectedObject getItem(int i) {
            return selectedObjects.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row returns the same ID, 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView , ViewGroup parent)
        {
            // Recycled rows reuse the ViewHolder stored in the tag, so the views are looked up
            // only once per inflated row.
            ViewHolder viewHolder = null;
            if(convertView == null)
            {
                convertView = inflater.inflate(R.layout.editpop_item_layout, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.btnSelect = (Button) convertView.findViewById(R.id.editpop_item_select);
                viewHolder.ivArrow = (CheckBox) convertView.findViewById(R.id.editpop_item_arrow);
                convertView.setTag(viewHolder);
                // Inflating with the parent and attachToRoot set to false gives the row
                // AbsListView layout params, which are then set to itemHeight so rows match the
                // popup's height calculation.
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
                params.height = itemHeight;
                convertView.setLayoutParams(params);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            MapSelectedObject selectedObject = selectedObjects.get(position);
            // Only the selected row is checked and shows the merge button, which is wired to this
            // window's onClick.
            if(selectPosition == position) {
                viewHolder.ivArrow.setChecked(true);
                viewHolder.btnSelect.setVisibility(View.VISIBLE);
                viewHolder.btnSelect.setOnClickListener(MergePopupWindow.this);
                viewHolder.btnSelect.setText("合并");
            } else {
                viewHolder.ivArrow.setChecked(false);
                // INVISIBLE keeps the button's space, so rows keep the same layout whether
                // selected or not.
                viewHolder.btnSelect.setVisibility(View.INVISIBLE);
            }
            // The row label is the object's toString.
            viewHolder.ivArrow.setText(selectedObject.toString());
            return convertView;
        }

        class ViewHolder
        {
            private Button btnSelect;
            private CheckBox ivArrow;
        }
    }
}
