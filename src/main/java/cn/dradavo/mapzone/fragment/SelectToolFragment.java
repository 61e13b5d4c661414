/*
 * Builds the bottom editing toolbar for the current map selection: one equal-width icon button for
 * each tool switched on in APPConfiguration.MainBottomEditingToolbar, plus a popup grid of extra
 * tools. Buttons are kept in a map keyed by their label text, and both click handling and enabling
 * look buttons up by that same text. The host passes the selection to updateButtonState(List),
 * which counts the selected objects whose container is editable, works out an enabled flag per
 * tool from layer geometry types, and applies it. setStates2 can then replace those flags with a
 * caller-supplied array. Both inputs are cached, so values set before the view exists are applied
 * when initView creates the buttons.
 */
package cn.dradavo.mapzone.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.adapter.PropertyToolAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.DetailsMenusBean;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.EditToolHelper;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzone.wiget.ImageTextView;

import com.draderio.mapzone.data.core.DataRow;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class SelectToolFragment extends Fragment {

    /**
     * Index constants into the states array filled by skecthToolState; they do not match the index
     * order used by updateButtonState(boolean[]).
     */
    private final int SPILT_STATE = 0;//分割
    private final int RESHAP_STATE = 1;//修边
    private final int MERGE_STATE = 2;//合并
    private final int PICTURE_STATE = 3;// 拍照
    private final int NAV_STATE = 4;//导航
    private final int MORE_TOOLS = 5; // 更多

    /**
     * Created again each time the more-tools popup opens while it is not showing; item clicks
     * dismiss it.
     */
    private PopupWindow moreToosPopupWindow;

    private TextView tvSelectCount;

    /**
     * Number of selected objects from the last updateButtonState(List) call, or 0 for a null list.
     */
    private int selectCount = 0;

    /**
     * Last selection passed to updateButtonState(List), cached so initView can apply it once the
     * buttons exist.
     */
    private List<MapSelectedObject> mapSelectedObjects;

    // 控件状态
    private boolean[] states;

    /**
     * Toolbar buttons keyed by their label text; only tools enabled in the configuration have an
     * entry, so every lookup below is guarded by the same configuration flag.
     */
    private HashMap<String, ImageTextView> buttons = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_tools, container, false);

        initView(view);
        MZLog.MZStabilityLog("SelectToolFragment，底部属性工具栏");
        return view;
    }

    /**
     * Clears the map first so a recreated view does not keep buttons from a previous view.
     */
    private void initView(View view) {
        buttons.clear();
        LinearLayout llTools = view.findViewById(R.id.ll_select_tools_bar);
        tvSelectCount = view.findViewById(R.id.tv_select_count_select_toolbar);
        if (!APPConfiguration.MainBottomEditingToolbar.isShowProperty) {
            tvSelectCount.setVisibility(View.GONE);
        }

        List<MenuBean> menuBeans = getMenus();
        // Zero width with weight 1 gives every visible tool an equal share of the bar, whatever
        // the number of tools.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        for (MenuBean bean : menuBeans) {
            llTools.addView(getIconButton(bean), params);
        }
        // Reapplies any selection cached before the view existed; before this point
        // updateButtonState returned early because the map was empty.
        updateButtonState(mapSelectedObjects);

        initCustomizeButtons();
    }

    /**
     * Runs after the selection-based update, so a stored override array wins over the computed
     * states.
     */
    private void initCustomizeButtons() {
        if (states2 != null) {
            updateButtonState(states2);
        }

    }

    /**
     * Optional caller-supplied enable flags, applied on top of the selection-derived states and
     * kept for when the view is rebuilt.
     */
    public boolean[] states2 = null;

    /**
     * May be called before onCreateView; the array is then stored and applied later by
     * initCustomizeButtons.
     */
    public void setStates2(boolean[] states) {
        this.states2 = states;

        if (states2 != null) {
            updateButtonState(states2);
        }
    }

    /**
     * Menu order follows the configuration checks; each label doubles as the key in the button map
     * and as the value tested in the click handler.
     */
    public List<MenuBean> getMenus() {
        List<MenuBean> menuBeans = new ArrayList<>();
        if (APPConfiguration.MainBottomEditingToolbar.isShowProperty) {
            menuBeans.add(new MenuBean("属性", R.drawable.ic_select_detail, defaultViewListen));
        }
        if (APPConfiguration.MainBottomEditingToolbar.isShowDeburring) {
            menuBeans.add(new MenuBean("修边", R.drawable.ic_sketch_reshape, defaultViewListen));
        }
        if (APPConfiguration.MainBottomEditingToolbar.isShowSegmentation) {
            menuBeans.add(new MenuBean("分割", R.drawable.ic_sketch_split, defaultViewListen));
        }
        if (APPConfiguration.MainBottomEditingToolbar.isShowMerge) {
            menuBeans.add(new MenuBean("合并", R.drawable.ic_sketch_merge, defaultViewListen));
        }
        if (APPConfiguration.MainBottomEditingToolbar.isShowPhoto) {
            menuBeans.add(new MenuBean("拍照", R.drawable.ic_picture_pressed, defaultViewListen));
        }
        if (APPConfiguration.MainBottomEditingToolbar.isShowNavigation) {
            menuBeans.add(new MenuBean("导航", R.drawable.ic_nav_pressed, defaultViewListen));
        }
        if (APPConfiguration.MainBottomEditingToolbar.isShowMoreTools) {
            menuBeans.add(new MenuBean("更多", R.drawable.ic_tool_more_pressed, defaultViewListen));
        }
        return menuBeans;
    }

    /**
     * Shared by all toolbar buttons; it dispatches on the button's visible text, so the strings
     * here must match the labels in getMenus exactly.
     */
    private View.OnClickListener defaultViewListen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ImageTextView imageTextView = (ImageTextView) v;
            String text = imageTextView.getText();
            BaseMainActivity baseMainActivity = (BaseMainActivity) getActivity();

            if (text.equals("属性")) {
                EditToolHelper.showDetails(getActivity());
            } else if (text.equals("修边")) {
                EditToolHelper.startReshap();
                baseMainActivity.closeSideFragment();
            } else if (text.equals("分割")) {
                EditToolHelper.startSplit();

                baseMainActivity.closeSideFragment();
            } else if (text.equals("合并")) {
                EditToolHelper.startMerge();
                baseMainActivity.closeSideFragment();
            } else if (text.equals("拍照")) {
                // Uses the first selected object from the main map control as the photo target.
                MapSelectedObject selectRow = MapzoneApplication.getInstance().getMainMapControl().getGeoMap().getSelections().get(0);
                DataRow dataRow = selectRow == null ? null : selectRow.getDataRow();
                // The photo is keyed by the row's mzguid value; when that value is empty, the
                // row's own id is used instead.
                String ID = dataRow == null ? null : dataRow.getValue("mzguid");
                if (dataRow != null && TextUtils.isEmpty(ID)) {
                    ID = dataRow.getId();
                }
                String tableName = selectRow == null ? null : ((FeatureLayer) selectRow.getContainer()).getFeatureClass().getName();
                ToolBoxHelper.takePicture(getActivity(), ID, tableName, dataRow);
            } else if (text.equals("导航")) {
                // Only starts navigation and closes the side panel when a target point is
                // returned.
                GeoPoint point = EditToolHelper.navigationToGeometry(getActivity());
                if (point != null) {
                    EditToolHelper.startNavigation(point);
                    baseMainActivity.closeSideFragment();
                }
            } else if (text.equals("更多")) {
                openToolListView(v);
            }
        }
    };


    /**
     * Registers each button under its title, so two menus with the same title would leave only the
     * last one in the map.
     */
    private View getIconButton(MenuBean bean) {
        String title = bean.getText();
        ImageTextView imageTextView = new ImageTextView(getActivity(), null);
        imageTextView.initData(title, bean.getImageId());
        imageTextView.setOnClickListener(bean.getListener());
        // With the three-argument MenuBean constructor the id is -1.
        imageTextView.setId(bean.getId());
        imageTextView.setTag(bean);

        buttons.put(title, imageTextView);
        return imageTextView;
    }

    /**
     * Describes one toolbar entry: label, optional view id, icon resource and click listener.
     */
    public class MenuBean {
        private String text;
        private int id;
        private int imageId;
        private View.OnClickListener listener;

        /**
         * Uses -1 as the id when none is given.
         */
        public MenuBean(String text, int imageId, View.OnClickListener listener) {
            this(-1, text, imageId, listener);
        }

        public MenuBean(int id, String text, int imageId, View.OnClickListener listener) {
            this.text = text;
            this.id = id;
            this.imageId = imageId;
            this.listener = listener;
        }

        public String getText() {
            return text;
        }

        public int getId() {
            return id;
        }

        public int getImageId() {
            return imageId;
        }

        public View.OnClickListener getListener() {
            return listener;
        }
    }

    /**
     * Returns null for a label that has no button, such as a tool turned off in the configuration.
     */
    public ImageTextView getButton(String tag) {
        return buttons.get(tag);
    }


    /**
     * The count and list are stored before the empty-map check, so a call made before the view is
     * built is still applied later.
     */
    public void updateButtonState(List<MapSelectedObject> mapSelectedObjects) {
        selectCount = mapSelectedObjects == null ? 0 : mapSelectedObjects.size();

        this.mapSelectedObjects = mapSelectedObjects;

        if (buttons == null || buttons.isEmpty()) {
            return;
        }
        skecthToolState();

        // When the count is 0, neither the count text nor the button states are changed here.
        if (selectCount != 0 && tvSelectCount != null) {
            tvSelectCount.setText(String.valueOf(selectCount));
            // Property has no state entry and is never disabled by this method.
            if (APPConfiguration.MainBottomEditingToolbar.isShowDeburring) {
                getButton("修边").setEnabled(states[RESHAP_STATE]);
            }
            if (APPConfiguration.MainBottomEditingToolbar.isShowSegmentation) {
                getButton("分割").setEnabled(states[SPILT_STATE]);
            }
            if (APPConfiguration.MainBottomEditingToolbar.isShowPhoto) {
                getButton("拍照").setEnabled(states[PICTURE_STATE]);
            }
            if (APPConfiguration.MainBottomEditingToolbar.isShowNavigation) {
                getButton("导航").setEnabled(states[NAV_STATE]);
            }
            if (APPConfiguration.MainBottomEditingToolbar.isShowMerge) {
                getButton("合并").setEnabled(states[MERGE_STATE]);
            }
            if (APPConfiguration.MainBottomEditingToolbar.isShowMoreTools) {
                getButton("更多").setEnabled(states[MORE_TOOLS]);
            }

        }
    }


    // 顺序：修边、分割、拍照、导航、合并、更多
    public void updateButtonState(boolean[] booleans) {
        // Ignored until the buttons exist; setStates2 keeps the array so it can be applied then.
        if (buttons == null || buttons.isEmpty() || booleans == null) {
            return;
        }

        if (APPConfiguration.MainBottomEditingToolbar.isShowDeburring) {
            getButton("修边").setEnabled(booleans[0]);
        }
        if (APPConfiguration.MainBottomEditingToolbar.isShowSegmentation) {
            getButton("分割").setEnabled(booleans[1]);
        }
        if (APPConfiguration.MainBottomEditingToolbar.isShowPhoto) {
            getButton("拍照").setEnabled(booleans[2]);
        }
        if (APPConfiguration.MainBottomEditingToolbar.isShowNavigation) {
            getButton("导航").setEnabled(booleans[3]);
        }
        if (APPConfiguration.MainBottomEditingToolbar.isShowMerge) {
            getButton("合并").setEnabled(booleans[4]);
        }
        if (APPConfiguration.MainBottomEditingToolbar.isShowMoreTools) {
            getButton("更多").setEnabled(booleans[5]);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Emptying the map makes later update calls return early instead of touching the destroyed
        // views.
        buttons.clear();
    }

    /**
     * Creates a fresh six-entry array on each call, so flags not set below stay false. Editable
     * containers are counted: none enables only photo, navigation and more; exactly one is judged
     * by its geometry; two or more are judged for merging.
     */
    private void skecthToolState() {
        states = new boolean[6];
        if (mapSelectedObjects == null || mapSelectedObjects.size() < 1) {
            states[SPILT_STATE] = false;
            states[RESHAP_STATE] = false;
            states[MERGE_STATE] = false;
            states[PICTURE_STATE] = false;
            states[NAV_STATE] = false;
            states[MORE_TOOLS] = false;
            return;
        }
        int flagEdit = 0;
        MapSelectedObject editableRow = null;
        for (int i = 0; i < mapSelectedObjects.size(); i++) {
            MapSelectedObject selectRow = mapSelectedObjects.get(i);

            // editableRow keeps the last editable object found, which is the only one when the
            // count is 1.
            if (selectRow.getContainer().isEditable()) {
                flagEdit++;
                editableRow = selectRow;
            }
        }
        switch (flagEdit) {
            case 0:
                states[SPILT_STATE] = false;
                states[RESHAP_STATE] = false;
                states[MERGE_STATE] = false;
                states[PICTURE_STATE] = true;
                states[NAV_STATE] = true;
                states[MORE_TOOLS] = true;
                break;
            case 1:
                checkStateOneEditable(editableRow);
                break;
            default:
                checkStateSomeEditable(mapSelectedObjects);
                break;
        }
    }

    /**
     * One editable object: photo, navigation and more are on and merge is off; split and reshape
     * depend on geometry. Points allow neither, polylines allow split only, and any other type
     * allows both. A container that is not a FeatureLayer leaves split and reshape false from the
     * new array.
     */
    private void checkStateOneEditable(MapSelectedObject selectRow) {
        states[PICTURE_STATE] = true;
        states[NAV_STATE] = true;
        states[MORE_TOOLS] = true;
        states[MERGE_STATE] = false;
        if (!(selectRow.getContainer() instanceof FeatureLayer)) {
            return;
        }
        FeatureLayer selectLayer = (FeatureLayer) selectRow.getContainer();
        GeometryType type = selectLayer.getGeometryType();
        switch (type) {
            case GeometryTypeMultiPoint:
            case GeometryTypePoint:
                states[SPILT_STATE] = false;
                states[RESHAP_STATE] = false;
                break;

            case GeometryTypeMultiPolyline:
            case GeometryTypePolyline:
                states[SPILT_STATE] = true;
                states[RESHAP_STATE] = false;
                break;
            default:
                states[RESHAP_STATE] = true;
                states[SPILT_STATE] = true;
                break;

        }
    }

    /**
     * Several editable objects: only merge can be enabled. It is on when more than one selected
     * object sits in a FeatureLayer with non-point geometry. For example, two polygons and one
     * point give a count of 2, so merge is on; one polygon and two points give 1, so it is off.
     * Every selected object is counted, not only the editable ones.
     */
    private void checkStateSomeEditable(List<MapSelectedObject> selectRows) {
        states[SPILT_STATE] = false;
        states[RESHAP_STATE] = false;
        states[PICTURE_STATE] = false;
        states[NAV_STATE] = false;
        states[MORE_TOOLS] = false;
        int flagIsnotPoint = 0;
        for (int i = 0; i < selectRows.size(); i++) {
            MapSelectedObject selectRow = selectRows.get(i);
            if (!(selectRow.getContainer() instanceof FeatureLayer)) {
                continue;
            }
            FeatureLayer selectLayer = (FeatureLayer) selectRow.getContainer();

            if ((selectLayer.getGeometryType() != GeometryType.GeometryTypePoint) && selectLayer.getGeometryType() != GeometryType.GeometryTypeMultiPoint) {
                flagIsnotPoint++;
            }
        }
        states[MERGE_STATE] = flagIsnotPoint > 1;
    }

    private void openToolListView(View v) {
        // Builds a new popup only when none is showing, so tapping More while it is open does not
        // stack a second window.
        if ((moreToosPopupWindow == null) || !moreToosPopupWindow.isShowing()) {
            Context context = v.getContext();
            float scale = context.getResources().getDisplayMetrics().density;
            View contentView = createToolWindowView(context);
            // Size in dp times screen density; at density 2 the window is 480 by 320 pixels.
            int windowWidth = (int) (240 * scale);
            int windowHeight = (int) (160 * scale);
            // Centres the popup under the button: a 100-pixel button with a 480-pixel window gives
            // -(380 / 2) = -190.
            int xoffInPixels = -((windowWidth - v.getWidth()) / 2);
            moreToosPopupWindow = new PopupWindow(contentView, windowWidth, windowHeight, true);
            // A background drawable is set so outside touches can dismiss the popup; the
            // transparent color keeps it invisible.
            moreToosPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

            // Closes the popup window when touch outside.
            moreToosPopupWindow.setOutsideTouchable(true);
            moreToosPopupWindow.setTouchable(true);
            moreToosPopupWindow.showAsDropDown(v, xoffInPixels, 0);
        }
    }

    private View createToolWindowView(final Context context) {

        View contentView = LayoutInflater.from(context).inflate(R.layout.select_tool_view_layout, null, false);

        GridView toolGridView = (GridView) contentView.findViewById(R.id.select_tools_view_gridview);

        // Numbers 1 to 5 are passed to each entry, but clicks are matched by menu name.
        List<DetailsMenusBean> menusBeanList = new ArrayList<>();
        if (APPConfiguration.MainBottomEditingToolbar.isShowCopyValue) {
            menusBeanList.add(new DetailsMenusBean(1, "属性复制", R.drawable.ic_tool_copy_value_normal));
        }
        if (APPConfiguration.MainBottomEditingToolbar.isShowPasteValue) {
            menusBeanList.add(new DetailsMenusBean(2, "属性粘贴", R.drawable.ic_tool_paste_value_normal));
        }
        if (APPConfiguration.MainBottomEditingToolbar.isShowCopyGeometry) {
            menusBeanList.add(new DetailsMenusBean(3, "复制到", R.drawable.ic_tool_copy_geometry_normal));
        }
        if (APPConfiguration.MainBottomEditingToolbar.isShowSelectSplit) {
            // Reads the geometry type of the first selected object; split-by-feature is offered
            // only when it is not a point or multipoint.
            GeometryType geometryType = MapzoneApplication.getInstance().getGeoMap().getMapSelectedObjects().get(0).getGeometry().getGeometryType();
            if (!GeometryType.GeometryTypePoint.equals(geometryType) && !GeometryType.GeometryTypeMultiPoint.equals(geometryType)) {
                menusBeanList.add(new DetailsMenusBean(4, "选择要素分割", R.drawable.ic_tool_select_split_normal));
            }
        }
        if (APPConfiguration.MainBottomEditingToolbar.isShowNodeList) {
            menusBeanList.add(new DetailsMenusBean(5, "节点列表", R.drawable.ic_tool_node_list_normal));
        }
        PropertyToolAdapter toolAdapter = new PropertyToolAdapter(context, menusBeanList);
        toolGridView.setAdapter(toolAdapter);

        toolGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Entries the adapter reports as empty are ignored and leave the popup open.
                DetailsMenusBean detailsMenusBean = (DetailsMenusBean) adapterView.getAdapter().getItem(i);
                if (detailsMenusBean.isEmpty()) {
                    return;
                }

                // The context comes from the clicked button's view, which is expected to be hosted
                // in a BaseMainActivity.
                BaseMainActivity baseMainActivity = (BaseMainActivity) context;
                switch (detailsMenusBean.getMenuName()) {
                    case "复制到":
                        // Copying geometry to another layer needs at least one selected feature;
                        // otherwise an alert with the app name is shown.
                        if (isSelect(baseMainActivity.getMapControl())) {

                            EditToolHelper.startCopyLayer();
                            baseMainActivity.closePasteView();
                            baseMainActivity.closeNodeList();
                        } else {
                            String appName = MapzoneConfig.getInstance().getAppName();
                            AlertDialogs.getInstance().showAlertDialog(context, appName, "请先选一个要素。");
                        }
                        break;
                    case "属性粘贴":
                        baseMainActivity.pasteAttributes();
                        break;
                    case "属性复制":
                        baseMainActivity.copyAttributes();
                        baseMainActivity.closePasteView();
                        break;
                    case "选择要素分割":
                        EditToolHelper.startSelectSplit();
                        baseMainActivity.closeNodeList();
                        break;
                    case "节点列表":
                        baseMainActivity.nodeListFragment();
                        break;
                }
                // Runs after each handled or unmatched name, so any non-empty item closes the
                // popup.
                moreToosPopupWindow.dismiss();
            }
        });
        return contentView;
    }

    /**
     * True when the map control's geo map reports at least one selected object; a null list counts
     * as no selection.
     */
    private boolean isSelect(MapControl mapControl) {
        List<MapSelectedObject> mapSelectedObjects = mapControl.getGeoMap().getMapSelectedObjects();
        if (mapSelectedObjects != null && mapSelectedObjects.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
}
