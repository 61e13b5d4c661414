/*
 * Holds the main map page's current mode and switches between modes. setState checks the requested
 * mode against selection and layer rules, closes the previous mode's views through clear, opens
 * the tool or popup for the new mode, records it, and notifies listeners. The edit modes share
 * currentLayerName and two stacks of layer names that track the map control's undo/redo manager,
 * so an undo or redo is refused when its layer is locked. init(BaseMainActivity) must run before
 * setState or the back handling, because it supplies the activity, the map control and the
 * listener map. Finished edits arrive as EditEvent objects through EventBus, and back presses come
 * in through onKeyCodeBack.
 */
package cn.dradavo.mapzone.command;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.MainActivity;
import cn.dradavo.mapzone.activity.ParameterCalculationLayout;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.view.CoordinateLocationDialog;
import cn.dradavo.mapzone.view.CopyLayerWindow;
import cn.dradavo.mapzone.view.DeletePopupWindow;
import cn.dradavo.mapzone.view.MergePopupWindow;
import cn.dradavo.mapzone.view.NavigationPopupWindow;
import cn.dradavo.mapzone.view.SelectSplitWindow;
import cn.dradavo.mapzone.wiget.offline.DownloadOfflineView;
import cn.dradavo.mapzone.wiget.offline.ui.ClearOfflineMapView;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.event.EditEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.map.IGeoMapListener;
import main.cn.dradavo.mapzone.map_controls.gis.tool.SelectTool;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainPageStateBiz implements IGeoMapListener {
    /**
     * Starts at -1, the same value as MAP_STATE_ORIGIN. The first setState call with any other
     * code therefore passes the same-state check, and clear(-1) matches no branch.
     */
    private int state = -1;


    /**
     * Mode codes are plain ints compared with ==. The values have gaps (3 and 13 to 17 are not
     * defined), so they cannot be used as array indexes.
     */
    public static final int MAP_STATE_SELECT = 0;//选择状态
    public static final int MAP_STATE_ISEARCH = 1;//属性查询，空间查询
    public static final int MAP_STATE_CREATE = 2;//图形采集和图斑绘制
    public static final int MAP_STATE_NAVIGATION = 4; // 导航状态
    public static final int MAP_STATE_QUERY_LOCATION = 5; // 查询定位
    public static final int MAP_STATE_MEASURE = 6; // 量算
    public static final int MAP_STATE_DOWNLOAD_OFFLINE = 7; // 地图下载
    public static final int MAP_STATE_COORDINATE_LOCATION = 8; // 坐标定位
    public static final int MAP_STATE_PARAMETER_CALCULATION = 9; // 参数计算
    public static final int MAP_STATE_OPEN_IDENTIFY = 10; // 开启查看
    public static final int MAP_STATE_CLOSE_IDENTIFY = 11; // 关闭查看
    public static final int MAP_STATE_CLEAR_OFFLINE_MAP = 12; // 清除离线地图
    public static final int MAP_STATE_ROLLING_SHUTTER = 18; // 卷帘
    public static final int MAP_STATE_ORIGIN = -1;//最开始启动地图的状态

    public static final int MAP_STATE_EDIT_MATTING = 31;//图形编辑
    public static final int MAP_STATE_EDIT_SPLIT = 32;//图形编辑
    public static final int MAP_STATE_EDIT_MERGE = 33;//合并
    public static final int MAP_STATE_EDIT_DELETE = 34;//删除

    public static final int MAP_STATE_EDIT_SELECT_SPLIT = 35;//图形编辑
    public static final int MAP_STATE_EDIT_COPY_LAYER = 36;//图形编辑
    /**
     * These are the results of getCurrentLayerType, not mode codes. Their values 1 to 3 overlap
     * mode codes, so they must not be passed to setState.
     */
    public static final int LAYER_TYPE_POINT = 1;//点layer
    public static final int LAYER_TYPE_LINE = 2;//线layer
    public static final int LAYER_TYPE_PLANE = 3;//面layer

    /**
     * Written by checkLayerState, changeEditState and setCurrentLayerName. Read by isEditing,
     * getCurrentLayerType and afterDo, which pushes it onto the undo stack.
     */
    private String currentLayerName;//处于编辑状态的layerName
    private DownloadOfflineView downloadHelper;
    private SelectTool selectTool;

    private Context context;

    /**
     * These stacks follow the map control's undo/redo manager. afterDo pushes a name onto the undo
     * stack, preUndo moves the top name from undo to redo, and preRedo moves it back. Each top
     * names the layer that the next undo or redo would change.
     */
    private Stack<String> redoLayerTableNames,undoLayerTableNames;

    private NavigationPopupWindow navigationPopupWindow; // 导航pop

    private static MainPageStateBiz singleInstance;
    private MergePopupWindow mergePopupWindow;//合并pop
    private SelectSplitWindow selectSplitWindow;//选择分割
    private CopyLayerWindow copyLayerWindow;//批量复制

    private MapControl mapControl;
    private SketchTool sketchTool;

    private CoordinateLocationDialog coordinateLocationDialog; // 坐标定位

    private ParameterCalculationLayout parameterCalculationLayout; // 参数计算

    private ClearOfflineMapView clearOfflineMapView;

    private BaseMainActivity activity;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private MainPageStateBiz() {

    }

    /**
     * Creates the instance on the first call. Until init(BaseMainActivity) runs, the returned
     * object has no activity, map control or listener map.
     */
    public static MainPageStateBiz getInstance() {
        if (singleInstance == null)
            singleInstance = new MainPageStateBiz();
        return singleInstance;
    }

    /**
     * The isRegistered guard is needed because EventBus throws when the same subscriber registers
     * twice. Each call replaces stateChangeListeners with a new empty map, so listeners added
     * before a repeated init are dropped.
     */
    public void init(BaseMainActivity activity) {
        singleInstance = this;
        this.activity = activity;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        context = activity;
        mapControl = MapzoneApplication.getInstance().getMainMapControl();
        stateChangeListeners = new HashMap<>();
        // The stacks are created only once, so undo/redo names survive repeated init calls.
        init();
    }

    private void init() {
        if (redoLayerTableNames == null) {
            redoLayerTableNames = new Stack<>();
        }

        if (undoLayerTableNames == null) {
            undoLayerTableNames = new Stack<>();
        }
    }



    public int getState() {
        return state;
    }

    public boolean setState(int state) {
        return setState(state, null);
    }

    /**
     * The checks run before clear, so a refused request leaves the previous mode's views open and
     * state unchanged. Example: going from MAP_STATE_SELECT to MAP_STATE_EDIT_MERGE with one
     * feature selected fails in checkSelectCount, which shows a dialog and returns false. The tag
     * is cast to String for the two offline cases, so it must be a String or null there.
     */
    public boolean setState(int state, Object tag) {
        MZLog.MZStabilityLog("MainPageStateBiz，执行setState状态 " + state);
        if (this.state == state) // 状态相同，直接返回
            return true;
        if (!checkMapState(state, activity))
            return false;
        int oloState = this.state;
        // Runs before the switch so that the old mode's popups and fragments close before the new
        // mode opens its own.
        clear(oloState);

        // Cases that only break, and codes with no case such as MAP_STATE_ROLLING_SHUTTER, just
        // record the mode and notify listeners.
        switch (state) {
            case MAP_STATE_SELECT:
                mapControl.setCurrentTool(getSelectTool());
                break;
            case MAP_STATE_QUERY_LOCATION: // 查询定位
                break;
            case MAP_STATE_NAVIGATION: // 导航

                break;
            case MAP_STATE_MEASURE: // 量算
                break;
            case MAP_STATE_DOWNLOAD_OFFLINE: // 地图下载离线
                // The selection is cleared and the map redrawn from cache before the offline
                // download view opens. The parameter-calculation and clear-offline cases below do
                // the same.
                mapControl.getGeoMap().clearSelections(true);
                mapControl.getGeoMap().reRedrawUseCache();
                downloadOfflineMap((String) tag);
                break;
            case MAP_STATE_COORDINATE_LOCATION: // 坐标定位
                showCoordinateLocationFragment();
                break;
            case MAP_STATE_PARAMETER_CALCULATION: // 参数计算
                mapControl.getGeoMap().clearSelections(true);
                mapControl.getGeoMap().reRedrawUseCache();
                showParameterCalculation();
                break;
            case MAP_STATE_OPEN_IDENTIFY: // 开启查看
                break;
            case MAP_STATE_CLOSE_IDENTIFY: // 关闭查看
                break;
            case MAP_STATE_CLEAR_OFFLINE_MAP: // 清除离线地图
                mapControl.getGeoMap().clearSelections(true);
                mapControl.getGeoMap().reRedrawUseCache();
                clearOfflineMap((String) tag);
                break;
            case MAP_STATE_CREATE://图形编辑
                // changeEditState with MAP_STATE_CREATE matches neither of its branches, so for
                // this mode it only resets the undo/redo name stacks. clearSelect then drops the
                // current selection.
                changeEditState(state);
                clearSelect();
                break;
            case MAP_STATE_EDIT_MATTING://打开图形修边
                changeEditState(state);
                break;
            case MAP_STATE_EDIT_SPLIT://分割图形
                changeEditState(state);
                break;
            case MAP_STATE_EDIT_MERGE://合并
                showMergeWindow();
                break;

            case MAP_STATE_EDIT_DELETE://删除
                // clear has already closed the previous mode's views by this point. If this
                // returns false, state keeps its old value and listeners are not notified.
                if (!showDeleteView()) {
                    return false;
                }
                break;
            case MAP_STATE_EDIT_SELECT_SPLIT:
                showSelectSplit();
                break;
            case MAP_STATE_EDIT_COPY_LAYER:
                showCopyLayer();
                break;
        }
        // The field is assigned only after the new mode's views have opened, and listeners then
        // receive the old and new codes as a pair.
        this.state = state;
        onStateChange(oloState, state);
        return true;
    }

    /**
     * The window is anchored on the activity's decor view. Each call builds a new window and
     * replaces the stored reference, which clear and onKeyCodeBack use to close it.
     */
    private void showCopyLayer() {
        View rootView = activity.getWindow().getDecorView();
        copyLayerWindow = new CopyLayerWindow(context, rootView);
        copyLayerWindow.show();
    }

    private void showSelectSplit() {
        View rootView = activity.getWindow().getDecorView();
        selectSplitWindow = new SelectSplitWindow(context, rootView);
        selectSplitWindow.show();
    }

    /**
     * sourceKey comes from the setState tag unchanged.
     */
    private void clearOfflineMap(String sourceKey) {
        clearOfflineMapView = new ClearOfflineMapView(context, mapControl, sourceKey);
        clearOfflineMapView.show();
        MZLog.MZStabilityLog("MainPageStateBiz，执行clearOfflineMap ");
    }

    private void showParameterCalculation() {
        parameterCalculationLayout = new ParameterCalculationLayout(activity);
        parameterCalculationLayout.startParameterCalculation();
    }

    private void showCoordinateLocationFragment() {
        coordinateLocationDialog = new CoordinateLocationDialog(activity);
        coordinateLocationDialog.show();
    }

    /**
     * Listeners are told of a move to MAP_STATE_CLOSE_IDENTIFY while state still holds the
     * previous mode, because setState has not assigned it yet. The field itself is not changed
     * here.
     */
    private void clearSelect() {
        GeoMap geoMap = mapControl.getGeoMap();
        if (geoMap.hasSelections()) {
            onStateChange(state, MAP_STATE_CLOSE_IDENTIFY);
            geoMap.clearSelections();
            geoMap.reRedrawUseCache();
        }
    }

    private void downloadOfflineMap(String sourceKey) {
        downloadHelper = new DownloadOfflineView(activity, mapControl, sourceKey);
        downloadHelper.show();
    }


    /**
     * Uses the first selected object. For matting and split, checkSelectCount has already required
     * exactly one selection. Matting passes the whole selected object to the sketch tool, split
     * passes only its data row, and both record the object's layer name.
     */
    private void changeEditState(int state) {
        //修边
        if (state == MAP_STATE_EDIT_MATTING) {
            mapControl.setCurrentTool(getSketchTool());
            MapSelectedObject obj = getFirstSelectObj();
            getSketchTool().startReshapeFeatureSketch(obj);
            currentLayerName = obj.getContainer().getName();

            //分割
        } else if (state == MAP_STATE_EDIT_SPLIT) {
            mapControl.setCurrentTool(getSketchTool());
            MapSelectedObject obj = getFirstSelectObj();
            getSketchTool().startSplitFeatureSketch(obj.getDataRow());
            currentLayerName = obj.getContainer().getName();
        }
        //撤销，重做
        initUndoRedo();
    }

    /**
     * Created lazily on first use and then reused for every later selection mode.
     */
    @NonNull
    public SelectTool getSelectTool() {
        if (selectTool == null) {
            selectTool = new SelectTool(activity, mapControl);
        }
        return selectTool;
    }

    /**
     * @param state 进入相应状态之前，先判断有没有选中编辑图层
     */
    private boolean checkMapState(int state, Activity activity) {
        // The selection-count rules run first, followed by the delete-needs-a-selection rule, and
        // then checkLayerState for every mode. MAP_STATE_CREATE passes checkSelectCount with any
        // number of selected features.
        if (state == MAP_STATE_CREATE || state == MAP_STATE_EDIT_MATTING || state == MAP_STATE_EDIT_SPLIT) {
            if (!checkSelectCount(state, activity)) {
                return false;
            }
        } else if (state == MAP_STATE_EDIT_MERGE) {
            if (!checkSelectCount(state, activity)) {
                return false;
            }
        } else if (state == MAP_STATE_EDIT_DELETE && !mapControl.getGeoMap().hasSelections()) {
            AlertDialogs.getInstance().showCustomViewDialog(activity, "请选择要删除的项");
            return false;
        }
        return checkLayerState(state, activity);

    }

    /**
     * MAP_STATE_SELECT always passes. MAP_STATE_CREATE needs loaded project data and at least one
     * editable layer. Merge, matting and split need editable layers and an unlocked first layer,
     * and merge also needs all features on one layer. Other modes pass. The get(0) is safe because
     * checkSelectCount has already refused an empty selection for these three modes.
     */
    private boolean checkLayerState(int state, Activity activity) {
        if (state == MAP_STATE_SELECT) {
            return true;
        } else if (state == MAP_STATE_CREATE) {
            if (!DataManager.getInstance().isLoadData()) {
                AlertDialogs.getInstance().showCustomViewDialog(activity, "没有可编辑的图层，请先打开工程数据");
                return false;
            } else if (mapControl.getEditLayerNames().size() == 0) {
                AlertDialogs.getInstance().showCustomViewDialog(activity, "没有可编辑的图层，请检查图层设置");
                return false;
            }

        } else {
            if (state == MAP_STATE_EDIT_MERGE || state == MAP_STATE_EDIT_MATTING || state == MAP_STATE_EDIT_SPLIT) {
                if (mapControl.getEditLayerNames().size() == 0) {
                    AlertDialogs.getInstance().showCustomViewDialog(activity, "没有可编辑的图层，请检查图层设置");
                    return false;
                }
                ArrayList<MapSelectedObject> objectList = getSelectObject();
                FeatureLayer layer = (FeatureLayer) objectList.get(0).getContainer();
                // Only the first object's layer is checked for a lock. For merge, the same-layer
                // test below ensures the other objects share that layer.
                if (isLayerLocked(layer)) {
                    AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "\u201c" + layer.getName() + "\u201d图层被锁定，无法编辑");
                    return false;
                }
                currentLayerName = layer.getName();
            }

            if (state == MAP_STATE_EDIT_MERGE && isSameLayerSelectFeatures() == false) {
                AlertDialogs.getInstance().showShortToast(context, "\u6240选要素不在同一图层，请重新选择");
                return false;
            }
        }
        return true;
    }

    public void setCurrentLayerName(String currentLayerName) {
        this.currentLayerName = currentLayerName;
    }

    /**
     * 内部有弹出对话框
     */
    public boolean isEditing(String layerName, Context context) {
        // Returns true, and shows a dialog, only in the create, split or matting modes when
        // layerName equals currentLayerName. layerName must not be null, because equals is called
        // on it.
        boolean isEditing = false;
        if ((state == MAP_STATE_CREATE || state == MAP_STATE_EDIT_SPLIT || state == MAP_STATE_EDIT_MATTING)
                && layerName.equals(currentLayerName)) {
            isEditing = true;
        }

        if (isEditing) {
            AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "\u201c" + layerName + "\u201d图层正在编辑中，请关闭编辑状态，再进行设置");
        }
        return isEditing;
    }


    public String getCurrentLayerName() {
        return currentLayerName;
    }




    /**
     * 展开合并控件
     */
    private void showMergeWindow() {
        // The merge window receives the current selection list taken from the map.
        View rootView = activity.getWindow().getDecorView();
        mergePopupWindow = new MergePopupWindow(context, rootView, getSelectObject());
        mergePopupWindow.show();
    }


    /**
     * Also called from setState for the delete mode. There, a false result stops the mode change
     * after the previous mode has already been cleared.
     */
    public boolean showDeleteView() {
        if (mapControl.getGeoMap().hasSelections()) {
            DeletePopupWindow deletePopupWindow = new DeletePopupWindow(activity, mapControl.getGeoMap().getMapSelectedObjects());
            deletePopupWindow.show();
            return true;
        } else {
            AlertDialogs.getInstance().showCustomViewDialog(activity, "请选择要删除的项");
            return false;
        }
    }

    /**
     * Throws IndexOutOfBoundsException when nothing is selected, so callers need a prior selection
     * check.
     */
    private MapSelectedObject getFirstSelectObj() {
        return mapControl.getGeoMap().getMapSelectedObjects().get(0);
    }

    /**
     * The GPS thresholds are read from the config only when the tool is first created, with
     * defaults of 3 and 0.1. The tool is never rebuilt, so later config changes do not reach it.
     */
    public SketchTool getSketchTool() {
        if (sketchTool == null) {
            sketchTool = new SketchTool("SketchTool",
                    "图形采集");
            MapzoneConfig config = MapzoneConfig.getInstance(context);
            sketchTool.setMinDistanceGpsChange(config.getFloatValue("distancespace", 3));
            sketchTool.setMinTimeGpsChange(config.getFloatValue("timespace", 0.1f));
        }
        return sketchTool;
    }

    /**
     * Clears a name stack whenever the manager has nothing to undo or redo, keeping the two stacks
     * in line with the manager. Example: if the manager cannot undo but the undo stack holds two
     * names, that stack is emptied.
     */
    private void initUndoRedo() {
        boolean canUndo = mapControl.getUndoRedoManager().canUndo();
        if (!canUndo)
            if (undoLayerTableNames != null)
                undoLayerTableNames.clear();


        boolean canRedo = mapControl.getUndoRedoManager().canRedo();
        if (!canRedo)
            if (redoLayerTableNames != null)
                redoLayerTableNames.clear();
    }

    /**
     * Returns whether the back press was handled. The cases that call setState(MAP_STATE_SELECT)
     * also go through clear for the current mode.
     */
    public boolean onKeyCodeBack() {
        boolean isOperated = false;
        switch (state) {
            case MAP_STATE_NAVIGATION:
                exitNavigation();
                isOperated = true;
                break;
            case MAP_STATE_QUERY_LOCATION:
                closeQueryLocationFragment();
                isOperated = true;
                break;
            case MAP_STATE_MEASURE:
                closeMeasure();
                isOperated = true;
                break;
            case MAP_STATE_DOWNLOAD_OFFLINE: {
                // closeMapDownload always returns true. The helper reference is dropped only when
                // its back() reports true.
                isOperated = closeMapDownload();
                break;
            }
            // isOperated stays false here and in the select-split and copy-layer cases, so the
            // caller sees the press as not handled even though a view closed.
            case MAP_STATE_COORDINATE_LOCATION: //如果是坐标定位，则直接关闭
                setState(MAP_STATE_SELECT);
                break;
            case MAP_STATE_PARAMETER_CALCULATION:
                // Uses exit(true), while clear uses inVisibleView and closeParameterCalculation
                // uses exit(false). The state stays MAP_STATE_PARAMETER_CALCULATION after this.
                parameterCalculationLayout.exit(true);
                parameterCalculationLayout = null;
                isOperated = true;
                break;
            case MAP_STATE_CLEAR_OFFLINE_MAP:
                if (clearOfflineMapView != null) {
                    clearOfflineMapView.back();
                }
                isOperated = true;
                break;
            case MAP_STATE_EDIT_MERGE:
                if (mergePopupWindow != null) {
                    mergePopupWindow.closePopWindow();
                }
                isOperated = true;
                break;
            case MAP_STATE_ROLLING_SHUTTER://卷帘关闭
                setState(MAP_STATE_SELECT);
                isOperated = true;
                // Restores the static zoom buttons on MainActivity when the rolling-shutter mode
                // is left with back.
                MainActivity.btnZoomOut.setVisibility(View.VISIBLE);
                MainActivity.btnZoomIn.setVisibility(View.VISIBLE);
                break;
            case MAP_STATE_EDIT_SELECT_SPLIT:
                if (selectSplitWindow != null) {
                    selectSplitWindow.closePopWindow();
                }
                break;
            case MAP_STATE_EDIT_COPY_LAYER:
                if (copyLayerWindow != null) {
                    copyLayerWindow.closePopWindow();
                }
                break;

        }
        return isOperated;
    }

    private boolean closeMapDownload() {
        if (downloadHelper != null)
            if (downloadHelper.back())
                downloadHelper = null;
        return true;
    }

    private void closeQueryLocationFragment() {
        setState(MAP_STATE_SELECT);
    }

    private void closeMeasure() {
        setState(MAP_STATE_SELECT);
    }

    @Override
    public void onSelectionChanged() {
        if (state == MAP_STATE_NAVIGATION) {
        }
    }

    /**
     * The parameter is the mode being left and shadows the field. Most branches null their view
     * reference so the next entry builds a fresh one. The navigation popup is kept, and only its
     * bottom pop is closed when navigation is open. Merge and delete have no branch here.
     */
    private void clear(int state) {
        if (state == MAP_STATE_QUERY_LOCATION) {
            activity.closeBottomFragment();
        } else if (state == MAP_STATE_MEASURE) {
            activity.closeBottomFragment();
        } else if (state == MAP_STATE_COORDINATE_LOCATION) {
            if (coordinateLocationDialog != null) {
                coordinateLocationDialog.close();
                coordinateLocationDialog = null;
            }
        } else if (state == MAP_STATE_NAVIGATION) {
            if (navigationPopupWindow != null && NavigationPopupWindow.isNavigationOpen) {
                navigationPopupWindow.closeBottomPop();
            }
        } else if (state == MAP_STATE_PARAMETER_CALCULATION) {
            if (parameterCalculationLayout != null) {
                parameterCalculationLayout.inVisibleView();
                parameterCalculationLayout = null;
            }
        } else if (state == MAP_STATE_DOWNLOAD_OFFLINE) {
            if (downloadHelper != null) {
                downloadHelper.closeView();
                downloadHelper = null;
            }
        } else if (state == MAP_STATE_CLEAR_OFFLINE_MAP) {
            if (clearOfflineMapView != null) {
                clearOfflineMapView.closeView();
                clearOfflineMapView = null;
            }
        } else if (state == MAP_STATE_CREATE || state == MAP_STATE_EDIT_MATTING || state == MAP_STATE_EDIT_SPLIT) {
            activity.closeBottomFragment();
        } else if (state == MAP_STATE_EDIT_SELECT_SPLIT) {
            if (selectSplitWindow != null) {
                selectSplitWindow.closePopWindow();
            }
        } else if (state == MAP_STATE_EDIT_COPY_LAYER) {
            if (copyLayerWindow != null) {
                copyLayerWindow.closePopWindow();
            }
        }
    }

    @Override
    public void onTransformChanged() {

    }

    /**
     * @return 选择的要素是不是都是同一张图层的
     */
    private boolean isSameLayerSelectFeatures() {
        // Compares features by their container's name, and an empty or null list gives false.
        // Example: layers [A, A, B] return false when the third object is reached.
        List<MapSelectedObject> objects = getSelectObject();
        if (objects == null || objects.size() <= 0) {
            return false;
        }
        String layerName = objects.get(0).getContainer().getName();
        for (MapSelectedObject selectedObject : objects) {
            String name = selectedObject.getContainer().getName();
            if (!name.equals(layerName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Zero selected fails matting, split and merge. One selected fails only merge. Two or more
     * fail matting and split. MAP_STATE_CREATE passes in every case.
     */
    private boolean checkSelectCount(int state, Activity activity) {
        ArrayList<MapSelectedObject> selectObj = getSelectObject();
        boolean result = true;
        if (selectObj.size() == 0) {
            if (state == MAP_STATE_EDIT_MATTING || state == MAP_STATE_EDIT_SPLIT
                    || state == MAP_STATE_EDIT_MERGE) {
                showDialog(activity, "请选择图形后再进行操作！");
                result = false;
            }
        } else if (selectObj.size() == 1) {

            if (state == MAP_STATE_EDIT_MERGE) {

                showDialog(activity, "最少选择两个才可以进行合并操作！");
                result = false;

            }
        } else {
            if (state == MAP_STATE_EDIT_MATTING || state == MAP_STATE_EDIT_SPLIT) {

                // The message names the matting or the split operation to match the requested
                // mode.
                showDialog(activity, "只能选择一个图形进行" + (state == MAP_STATE_EDIT_MATTING ? "修边" : "分割") + "操作");
                result = false;
            }
        }
        return result;
    }

    private void showDialog(Activity activity, String content) {
        AlertDialogs.getInstance().showCustomViewDialog(activity, Constances.app_name, content);
    }

    private ArrayList<MapSelectedObject> getSelectObject() {
        // The unchecked cast throws ClassCastException if the map returns a List that is not an
        // ArrayList.
        return (ArrayList) mapControl.getGeoMap().getMapSelectedObjects();
    }


    /**
     * A missing struct, an empty lock value or "0" means unlocked, and any other value means
     * locked. Example: "1" returns true.
     */
    public boolean isLayerLocked(FeatureLayer layer) {
        Struct table = layer.getTable().getStructInfo();
        if (table == null || TextUtils.isEmpty(table.getIsDataClockValue()) || table.getIsDataClockValue().equals("0")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Looks the table up by name, and a missing table counts as unlocked. When the layer is locked
     * and isShow is true, the dialog shows the layer's display name found by the same table name.
     */
    private boolean isLayerLocked(String layerName, boolean isShow) {
        Table table = DataManager.getInstance().getTable(layerName);
        Struct struct = table == null ? null : table.getStructInfo();
        if (struct == null || TextUtils.isEmpty(struct.getIsDataClockValue()) || struct.getIsDataClockValue().equals("0")) {
            return false;
        } else {
        if (isShow) {
            String name = MapzoneApplication.getInstance().getGeoMap().getFeatureLayerByTableName(layerName).getName();
            AlertDialogs.getInstance().showCustomViewDialog(activity, Constances.app_name, "\u201c" + name + "\u201d图层被锁定，无法编辑");
        }
        return true;

        }
    }

    /**
     * @return 1点；2线；3面
     */
    public int getCurrentLayerType() {
        // In MAP_STATE_SELECT the type comes from the first selected object's layer, and in other
        // modes from currentLayerName. A missing layer, or an unlisted geometry type, gives
        // LAYER_TYPE_POINT. Example: a multi-polyline layer returns 2.
        FeatureLayer layer = null;
        if (state == MAP_STATE_SELECT) {
            List<MapSelectedObject> selectedObjects = mapControl.getGeoMap().getSelections();
            if (selectedObjects != null && !selectedObjects.isEmpty()) {
                layer = (FeatureLayer) selectedObjects.get(0).getContainer();
            }
        } else {
            layer = mapControl.getGeoMap().getFeatureLayer(currentLayerName);
        }
        if(layer==null){
            return MainPageStateBiz.LAYER_TYPE_POINT;
        }
        switch (layer.getGeometryType()) {
            case GeometryTypePoint:
            case GeometryTypeMultiPoint:
                return MainPageStateBiz.LAYER_TYPE_POINT;
            case GeometryTypePolyline:
            case GeometryTypeMultiPolyline:
                return MainPageStateBiz.LAYER_TYPE_LINE;
            case GeometryTypePolygon:
            case GeometryTypeMultiPolygon:
                return MainPageStateBiz.LAYER_TYPE_PLANE;
            default:
                return MainPageStateBiz.LAYER_TYPE_POINT;
        }
    }

    /**
     * Events are delivered only after init has registered this object with the default EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EditEvent event) {
        switch (event.eventCode) {
            // Only a finished edit is handled. Other codes are ignored. The
            // subscription delivers events on the main thread.
            case EditEvent.Edit_FINISHED:
                afterEditFinished(event);
                break;
        }
    }

    /**
     * A successful edit records currentLayerName on the undo stack through afterDo. The three
     * failure results redraw the map from cache, and only two of them show a message.
     */
    private void afterEditFinished(EditEvent event) {
        switch (event.getEditResultType()) {
            case EditSuccessfull:
                afterDo();
                onSelectionChanged();
                break;
            case EditDataInvalid://数据无效
                AlertDialogs.getInstance().showCustomViewDialog(context, "合并失败！\n失败原因:所选要素不相连");
                mapControl.getGeoMap().reRedrawUseCache();
                break;
            case EditBeyondBoundary://超出边界
                AlertDialogs.getInstance().showCustomViewDialog(context, "合并失败！\n失败原因:合并后图形超出边界");
                mapControl.getGeoMap().reRedrawUseCache();
                break;
            case EditBusinessError:
                mapControl.getGeoMap().reRedrawUseCache();
                break;
            default:

                break;
        }
        // Runs for every result; the merge window is closed whenever one has been opened. The
        // failure texts also refer to a merge.
        if (mergePopupWindow != null) {
            mergePopupWindow.closePopWindow();
        }

    }


    /**
     * True only when the sketch tool has been created and holds sketch steps that it can undo.
     */
    public boolean isSketching() {
        return sketchTool != null && sketchTool.canUndo();
    }

    /**
     * The window attributes are written back only when alpha differs from 1.
     */
    private void recoverWindowAlpha() {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp.alpha != 1) {
            lp.alpha = 1;
            window.setAttributes(lp);
        }
    }

    /**
     * 撤销
     */
    public void requestUndo() {
        // canUndo shows a message when there is nothing to undo. After confirmation, undo runs
        // only when the clicked view is not the cancel button.
        if (canUndo()) {
            AlertDialogs.getInstance().showCustomViewDialog(activity, Constances.app_name, "是否确定进行撤销？", false,
                    new AlertDialogs.DialogOnClickListener() {

                        @Override
                        public void onClickListener(View v, Dialog dialog) {
                            dialog.dismiss();
                            recoverWindowAlpha();
                            if (v.getId() != R.id.dialog_cancel) {
                                undo();
                            }

                        }
                    });
        }
    }

    /**
     * 重做
     */
    public void requestRedo() {
        if (canRedo()) {
            AlertDialogs.getInstance().showCustomViewDialog(activity, Constances.app_name, "是否确定进行重做？", false,
                    new AlertDialogs.DialogOnClickListener() {

                        @Override
                        public void onClickListener(View v, Dialog dialog) {
                            dialog.dismiss();
                            recoverWindowAlpha();
                            if (v.getId() != R.id.dialog_cancel) {
                                redo();
                            }
                        }
                    });
        }
    }

    private boolean canUndo() {
        if (!mapControl.getUndoRedoManager().canUndo()) {

            setGroup2Default("没有要撤销的数据");
            return false;
        }
        return true;
    }

    /**
     * The manager is checked again because its state may change while the dialog is open. The
     * manager's undo runs only if preUndo accepts the layer, so when the layer is locked neither
     * the manager nor the stacks change.
     */
    private void undo() {
        if (mapControl.getUndoRedoManager().canUndo()) {
            if (preUndo()) {
                mapControl.getUndoRedoManager().undo();
            }

        } else {
            setGroup2Default("没有要撤销的数据");
        }
    }

    private boolean canRedo() {
        if (!mapControl.getUndoRedoManager().canRedo()) {
            setGroup2Default("没有要重做的数据");
            return false;
        }
        return true;
    }

    /**
     * Unlike undo, an empty redo history at this point shows no message.
     */
    private void redo() {
        if (mapControl.getUndoRedoManager().canRedo()) {
            if (preRedo()) {
                mapControl.getUndoRedoManager().redo();
            }

        }
    }

    /**
     * 表编辑完成后的操作（添加记录）
     */
    public void afterDo() {
        // The name is pushed even when it is null or empty. preUndo then refuses while that entry
        // is on top, leaving both stacks unchanged.
        undoLayerTableNames.push(currentLayerName);
    }

    /**
     * 图层未锁定时才可撤销
     */
    private boolean preUndo() {
        // Stack.peek throws EmptyStackException on an empty stack, so this stack needs an entry
        // whenever the manager can undo. Example: undo holds [A, B] and redo is empty, and B is
        // unlocked. After this, undo holds [A] and redo holds [B].
        String topName = undoLayerTableNames.peek();
        if (!TextUtils.isEmpty(topName) && !isLayerLocked(topName, true)) {
            redoLayerTableNames.push(undoLayerTableNames.pop());
            return true;
        }
        return false;
    }

    private boolean preRedo() {
        // This mirrors preUndo. The top redo name moves back to the undo stack only when its layer
        // is unlocked.
        String topName = redoLayerTableNames.peek();
        if (!TextUtils.isEmpty(topName) && !isLayerLocked(topName, true)) {
            undoLayerTableNames.push(redoLayerTableNames.pop());
            return true;
        }
        return false;
    }

    /**
     * 显示导航popwindow
     *
     * @param targetPoint
     */
    public void showNavViewPop(GeoPoint targetPoint) {
        // A null target does nothing. An existing popup is reused with the new target instead of
        // being rebuilt.
        if(targetPoint==null){
            return;
        }
            if (navigationPopupWindow == null) {
                navigationPopupWindow = new NavigationPopupWindow(context,targetPoint);
            }else{
                navigationPopupWindow.setTargetPoint(targetPoint);
            }
            navigationPopupWindow.show();
    }

    // 关闭导航数据
    private void closeNavigation() {

        // Closes the popup only while navigation is open and then drops it. The public overload
        // below closes it whenever the popup exists and then shows a toast.
        if (navigationPopupWindow != null && NavigationPopupWindow.isNavigationOpen) {
            navigationPopupWindow.closeNavigation();
            navigationPopupWindow = null;
        }
    }

    /**
     *  @param message tips
     *
     */
    public void closeNavigation(String message) {
        MZLog.MZStabilityLog("message = " + message);
        if (navigationPopupWindow != null) {
            navigationPopupWindow.closeNavigation();
            navigationPopupWindow = null;
            AlertDialogs.getInstance().showLongToast(context, message);
        }
    }


    /**
     * 导航的时候退出
     */
    private void exitNavigation() {
        // Reached from onKeyCodeBack while in the navigation mode.
        navigationPopupWindow.exit();
    }

    /**
     * @param title 提示内容
     */
    private void setGroup2Default(String title) {
        // The text is used as the message of a plain dialog.
        AlertDialogs.getInstance().showCustomViewDialog(context, title);
    }

    /**
     * 关闭导航、量算和参数计算
     */

    public void close() {
        // closeMeasure calls setState(MAP_STATE_SELECT), which clears whatever mode is current
        // unless it is already select. If that mode was parameter calculation, clear has already
        // nulled the layout, so closeParameterCalculation then does nothing.
        closeNavigation();
        closeMeasure();
        closeParameterCalculation();
    }

    private void closeParameterCalculation() {
        if (parameterCalculationLayout != null) {
            parameterCalculationLayout.exit(false);
            parameterCalculationLayout = null;
        }
    }

    /**
     * Null until init runs. Keys are class names, so only one listener per class is held: a second
     * instance of the same class is ignored, and removing any instance of that class removes the
     * stored one.
     */
    private Map<String, OnMainPageStateChangeListener> stateChangeListeners;

    public void addStateChangeListener(OnMainPageStateChangeListener listener) {
        String strName = listener.getClass().getName();
        if (!stateChangeListeners.containsKey(strName))
            stateChangeListeners.put(strName, listener);
    }

    public void removeStateChangeListener(OnMainPageStateChangeListener listener) {
        stateChangeListeners.remove(listener.getClass().getName());
    }

    public interface OnMainPageStateChangeListener {
        void onStateChange(int oldState, int newState);
    }

    /**
     * HashMap iteration order is unspecified. A listener that adds or removes listeners during
     * this loop causes ConcurrentModificationException.
     */
    public void onStateChange(int oloStae, int state) {
        for (String key : stateChangeListeners.keySet()) {
            OnMainPageStateChangeListener listener = stateChangeListeners.get(key);
            listener.onStateChange(oloStae, state);
        }
    }

    /**
     * Forwards resume to the download view only while one is open.
     */
    public void onResume() {
        if (downloadHelper != null) {
            downloadHelper.onResume();
        }
    }
}
