/*
 * Click handler for the map selection toolbar. It keeps a selection state (single or region) and
 * an append flag, and maps them onto the shared SelectTool, the map control's touch handling and a
 * full-window FrameSelectionView. Every click ends in setState or clear. setState first notifies
 * the activity, then rebuilds the tool setup for the new state. setTools must supply the button
 * map before a region drag can finish, because the frame view's callback looks up the region
 * button there.
 */
package cn.dradavo.mapzone.listen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.wiget.FrameSelectionView;
import cn.dradavo.mapzone.wiget.ImageTextView;

import java.util.ArrayList;
import java.util.HashMap;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.tool.SelectTool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 地图选择状态监听事件
 */
public class MapSelectListen implements View.OnClickListener {
    public static final String SELECT_ACTION_REGION = "框选";
    public static final String SELECT_ACTION_ADD = "追加";
    public static final String SELECT_ACTION_CLEAR = "清空";
    public static final int SELECT_STATE_SINGLE_SELECT = 1;
    public static final int SELECT_STATE_REGION_SELECT = 2;
    /**
     * Toolbar buttons keyed by their text, supplied through setTools; only used to unselect the
     * region button after a drag.
     */
    private HashMap<String, ImageTextView> buttons;
    private BaseMainActivity activity;
    /**
     * Created lazily on the first region selection and then reused. It is attached to the window's
     * decor view only while in region state.
     */
    private FrameSelectionView frameView;
    private MapControl mapControl;
    private SelectTool selectTool;
    private MainPageStateBiz stateBiz;
    /**
     * Written last in setState, so during the activity callback getState still returns the old
     * state.
     */
    private int state = 1;
    /**
     * Append flag, toggled by the SELECT_ACTION_ADD button and kept across state changes.
     */
    private boolean isAdd = false;


    public MapSelectListen(BaseMainActivity context) {
        activity = context;
        mapControl = MapzoneApplication.getInstance().getMainMapControl();
        stateBiz = MainPageStateBiz.getInstance();

        selectTool = stateBiz.getSelectTool();
        // Applies the initial setup; isAdd is still false here, so the tool starts in SelectOne
        // mode and the activity is notified during construction.
        setState(SELECT_STATE_SINGLE_SELECT);
    }

    public int getState() {
        return state;
    }

    public void setState(int selectState) {
        // Keeps the current append flag.
        setState(selectState, isAdd);
    }

    public void setState(int selectState, boolean isAdd) {

        activity.onSelectionStateChanged(selectState, isAdd);

        // The frame view is detached before either branch runs. Region mode re-adds it, and
        // removing it first avoids adding a view that already has a parent, which Android rejects.
        if (frameView != null) {
            ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            root.removeView(frameView);
        }

        switch (selectState) {
            case SELECT_STATE_SINGLE_SELECT:
                mapControl.suspendTouchScrollOrScale(false);
                selectTool.setLongPressListener(null);
                // With append, single select uses SelectNew and also reports state 11 to the page
                // state object. Without append, it uses SelectOne and leaves the page state
                // unchanged.
                if (isAdd) {
                    stateBiz.onStateChange(stateBiz.getState(), 11);
                    selectTool.setSelectMode(SelectMode.SelectNew);
                } else {
                    selectTool.setSelectMode(SelectMode.SelectOne);
                }
                break;
            case SELECT_STATE_REGION_SELECT:
                stateBiz.onStateChange(stateBiz.getState(), 11);
                // Map scrolling and scaling are suspended so touch drags go to the frame view
                // rather than moving the map.
                mapControl.suspendTouchScrollOrScale(true);
                showSelectBoundView();
                selectTool.setLongPressListener(frameView);
                if (isAdd) {
                    selectTool.setSelectMode(SelectMode.SelectNew);
                } else {
                    // Region without append uses SelectXOR; with append, both states use
                    // SelectNew.
                    selectTool.setSelectMode(SelectMode.SelectXOR);
                }
                break;
        }

        state = selectState;
    }


    @Override
    public void onClick(View view) {
        ImageTextView itv = (ImageTextView) view;
        String t = itv.getText();
        if (t.equals(SELECT_ACTION_REGION)) {
            // Example: in state 1 the region button becomes selected and the state goes to 2;
            // clicking it again in state 2 unselects it and returns to 1.
            itv.setSelected(state != SELECT_STATE_REGION_SELECT);
            int selectState = state == SELECT_STATE_REGION_SELECT ? SELECT_STATE_SINGLE_SELECT : SELECT_STATE_REGION_SELECT;
            setState(selectState);

        } else if (t.equals(SELECT_ACTION_ADD)) {
            // Toggles append and reapplies the current state so the select mode changes at once;
            // for example, region plus append switches SelectXOR to SelectNew.
            isAdd = !isAdd;
            itv.setSelected(isAdd);
            setState(state, isAdd);
        } else {
            // Any other button text, such as SELECT_ACTION_CLEAR, clears the selection.
            clear();
        }
    }

    private void clear() {
        ArrayList<MapSelectedObject> list = (ArrayList) mapControl.getGeoMap().getMapSelectedObjects();
        // A null list counts as empty, so the loop is skipped and only the map-wide clear and
        // redraw run.
        int count = list == null ? 0 : list.size();
        for (int i = 0; i < count; i++) {
            MapSelectedObject e = list.get(i);

            ILayer layer = e.getContainer();
            if (layer instanceof FeatureLayer) {
                ((FeatureLayer) layer).clearHighlights();
                // Runs once for each selected object on a feature layer, each time returning to
                // single select with the current append flag.
                setState(SELECT_STATE_SINGLE_SELECT);
            }
        }
        // Selections are cleared after the highlights are removed, then the map redraws using its
        // cache.
        mapControl.getGeoMap().clearSelections(true);
        mapControl.getGeoMap().reRedrawUseCache();
    }

    private void showSelectBoundView() {
        if (frameView == null) {
            frameView = new FrameSelectionView(activity) {
                @Override
                public void onMoveEndAfterLongPress() {
                    // When a long-press drag ends, region mode gives way to single select and the
                    // region button is unselected; buttons must hold the SELECT_ACTION_REGION key
                    // by then.
                    super.onMoveEndAfterLongPress();
                    MapSelectListen.this.setState(SELECT_STATE_SINGLE_SELECT);
                    ImageTextView itv = MapSelectListen.this.buttons.get(SELECT_ACTION_REGION);
                    itv.setSelected(false);
                }
            };
            // Match-parent layout so the frame view covers the whole window while attached.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameView.setLayoutParams(lp);
            frameView.setSelectTool(selectTool);
        }
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        root.addView(frameView);
    }

    public void setTools(HashMap<String, ImageTextView> tools) {
        buttons = tools;
    }

    public boolean isCanISearch() {
        // True only in single-select state with append off.
        return state == SELECT_STATE_SINGLE_SELECT && !isAdd;
    }

}
