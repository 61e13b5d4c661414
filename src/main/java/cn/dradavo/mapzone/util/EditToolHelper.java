/*
 * Static helpers behind the map editing tools, acting on the features currently selected in the
 * application's GeoMap. The detail and photo actions read the selection and open another screen.
 * Navigation moves the map to the first selected feature and returns its envelope centre for
 * startNavigation. The start methods only switch MainPageStateBiz into an edit state. The execute
 * methods later perform merge, select-split or copy through EditCommand or the sketch tool, then
 * call afterDo on success. Several of them read the first selected object without checking, so a
 * selection must exist first.
 */
package cn.dradavo.mapzone.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.service.LocationService;
import cn.dradavo.mapzone.view.SelectShowPopupWindow;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands.EditCommand;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.com.mapzone_utils_camera.CameraActivity;

public class EditToolHelper {


    // 查看单个要素的属性信息
    public static void showDetails(final Activity activity) {
        MZLog.MZStabilityLog("");
        GeoMap geoMap = MapzoneApplication.getInstance().getGeoMap();
        // The selection is cast to ArrayList, so any other list type returned here would throw
        // ClassCastException.
        final ArrayList<MapSelectedObject> selectObjects = (ArrayList<MapSelectedObject>) geoMap.getMapSelectedObjects();
        // No selection shows a toast, one selected feature opens its detail directly, and several
        // open a popup whose pick is passed to jumpToDetail.
        if (selectObjects == null || selectObjects.size() == 0) {
            Toast.makeText(activity, "请先选择要素", Toast.LENGTH_SHORT).show();
        } else if (selectObjects.size() == 1) {//如果当前屏幕中只有一个要素，进入属性明细界面
            jumpToDetail(selectObjects.get(0), activity);
        } else {//如果当前屏幕有多个要素,弹出选择窗口
            View mainView = activity.getWindow().getDecorView();
            SelectShowPopupWindow showPopupWindow = new SelectShowPopupWindow(activity, mainView, selectObjects);
            showPopupWindow.setOpenDetaileListen(new SelectShowPopupWindow.IOpenDetailedListen() {
                @Override
                public void openDetailed(MapSelectedObject selectedObject) {
                    jumpToDetail(selectedObject, activity);
                }
            });
            showPopupWindow.show();
        }
    }

    private static void jumpToDetail(MapSelectedObject mapSelectedObject, Activity activity) {
        MZLog.MZStabilityLog("");
        // In landscape on the main activity, the record opens in the side form, keyed by table
        // name and row id, with "2" passed through unchanged. Otherwise a separate detail activity
        // is started.
        if (com.draderio.mapzone.utils.Utils.isLandscape() && activity instanceof BaseMainActivity) {
            BaseMainActivity mainActivity = ((BaseMainActivity) activity);
            if(mapSelectedObject != null) {
                DataRow dataRow = mapSelectedObject.getDataRow();
                String tableName = dataRow.getTableName();
                String id = dataRow.getId();
                mainActivity.showSideForm(tableName, id, "2");
                return;
            }
        }
        //获取图层及数据id
        ILayer container = mapSelectedObject.getContainer();
        String id = mapSelectedObject.getDataRow().getId();

        // Only feature layers are handled, so other containers open nothing. The activity class is
        // chosen per table by DetailSettings, and the result returns under request code 117.
        if (container instanceof FeatureLayer) {
            FeatureLayer layer = (FeatureLayer) container;
            String tableName = layer.getFeatureClass().getName();
            Intent intent = new Intent(activity, APPConfiguration.DetailSettings.getActivityClass(tableName));
            Bundle bundle = new Bundle();
            bundle.putString("tableName", tableName);
            bundle.putString("PRIMARY_KEY", id);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 117);
        }

    }

    // 照相
    public static void takePicture(Context context) {
        GeoMap geoMap = MapzoneApplication.getInstance().getGeoMap();
        ArrayList<MapSelectedObject> selectObjects = (ArrayList<MapSelectedObject>) geoMap.getMapSelectedObjects();
        // Acts only when exactly one feature is selected; with none or several it does nothing.
        // The container is cast to FeatureLayer.
        if (selectObjects.size() == 1) {
            FeatureLayer layer = (FeatureLayer) selectObjects.get(0).getContainer();
            DataRow dataRow = selectObjects.get(0).getDataRow();
            String mTableName = layer.getFeatureClass().getName();
            // The mzguid value names the photo folder, and PK_UID is used instead when mzguid is
            // empty.
            String mPk_uid = dataRow.getValue("mzguid");
            String pk_uid = dataRow.getValue("PK_UID");
            // Camera permission is checked first, then free space. The size is parsed and divided
            // by 1024 twice, so if it is in bytes, 10485759 gives 9 and blocks the photo while
            // 10485760 gives 10 and passes.
            if (!Utils.selfCameraPermissionGranted(context))
                AlertDialogs.getInstance().showCustomViewDialog(context, cn.dradavo.mapzone.constances.Constances.app_name, "获取照相机权限失败");
            else if (Long.parseLong(FileUtils.getSDAvailableSize()) / 1024 / 1024 < 10)// SD空间不足判断
                AlertDialogs.getInstance().showCustomViewDialog(context, cn.dradavo.mapzone.constances.Constances.app_name, "设备剩余空间不足");
            else {
                Intent intentToCamera = new Intent(context, CameraActivity.class);
                // 调用相机需要传递的参数
                String cameraPictureName = DataManager.getInstance().getTable(mTableName).getStructInfo().getAttachmentFileName(dataRow);
                int unique = DataManager.getInstance().getTable(mTableName).getStructInfo().getAttachmentFileUnique();
                String sourceDir = MapzoneConfig.getInstance().getMZPicturePath(TextUtils.isEmpty(mPk_uid) ? ("" + pk_uid) : mPk_uid, mTableName);
                // The folder is created before the camera starts so the camera screen can write
                // into it.
                if (!new File(sourceDir).exists()) {
                    new File(sourceDir).mkdirs();
                }
                intentToCamera.putExtra("camera_picture_dir", sourceDir);
                intentToCamera.putExtra("camera_picture_name", cameraPictureName);
                intentToCamera.putExtra("camera_picture_name_unique", unique);
                context.startActivity(intentToCamera);
            }
        }
    }

    //导航
    public static GeoPoint navigationToGeometry(Context mContext) {
        // Returns null when GNSS is off, when there is no map control or own location, or when
        // nothing is selected; each case shows its own toast.
        GeoPoint geoPoint = null;
        MZLog.MZStabilityLog("");
        if (!LocationService.gpsIsOpen(mContext)) {
            AlertDialogs.getInstance().showLongToast(mContext,"GNSS没有打开，请开启GNSS");
        } else if (MapzoneApplication
                .getInstance().getMainMapControl() == null ||
                MapzoneApplication
                        .getInstance().getMainMapControl().getMyLocationGeoPoint() == null) {
            AlertDialogs.getInstance().showLongToast(mContext,"无法定位当前位置");
        } else {
            GeoMap geoMap = MapzoneApplication.getInstance().getGeoMap();
            ArrayList<MapSelectedObject> selectObjects = (ArrayList<MapSelectedObject>) geoMap.getMapSelectedObjects();
            if (selectObjects != null && selectObjects.size() > 0) {
                DataRow selectRow = selectObjects.get(0).getDataRow();
                IGeometry geometry = (IGeometry) selectRow.getGeometry();

                // Only the first selected feature is used: the map moves to its geometry, and the
                // centre of its bounding envelope is returned as the navigation target.
                MapzoneApplication.getInstance().getMainMapControl().getGeoMap().moveTo(geometry);
                Envelope env = geometry.getEnvelope();
                geoPoint = env.getCentrePoint();
            }else {
                AlertDialogs.getInstance().showLongToast(mContext,"请先选择需要定位的要素");
            }
        }
        return geoPoint;
    }

    public static void startNavigation(GeoPoint geoPoint) {
        // The navigation state is set before the popup is shown for the target point.
        MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_NAVIGATION);
        MainPageStateBiz.getInstance().showNavViewPop(geoPoint);
    }

    //要素分割
    public static void startSplit() {
        // Each start method only changes the main page state, and the actual edit happens later
        // through the matching execute method.
        MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_EDIT_SPLIT);
    }

    //要素重塑
    public static void startReshap() {
        MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_EDIT_MATTING);
    }

    //要素选择分割
    public static void startSelectSplit() {
        MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_EDIT_SELECT_SPLIT);
    }

    //要素复制
    public static void startCopyLayer() {
        MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_EDIT_COPY_LAYER);
    }

    //要素合并
    public static void startMerge() {
        MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_EDIT_MERGE);
    }

    //执行要素合并
    public static void executeMerge(MapSelectedObject mergeTo, MapControl control) {
        // The merge runs as an EditCommand: startMergeFeatureEdit takes the id of the object to
        // merge into, then the "CommandFinish" sub-command completes it.
        String strId = mergeTo.getId();
        MZLog.MZStabilityLog("开始执行合并操作，合并对象ID[" + strId + "]");

        EditCommand editCommand = new EditCommand(control);
        editCommand.startMergeFeatureEdit(strId);
        editCommand.doSubCommand("CommandFinish");
    }

    //执行要素选择分割
    public static void executeSelectSplit(FeatureLayer editingFeatureLayer, MapControl control) {
        MZLog.MZStabilityLog("");
        //获取选中对象
        GeoMap geoMap = control.getGeoMap();
        // Reads the first selected object without checking, so a selection must exist.
        MapSelectedObject mapSelectedObject = geoMap.getMapSelectedObjects().get(0);

        mapSelectedObject.getDataRow();
        // The current layer name is set to the editing layer before the sketch tool runs, and
        // afterDo runs only when the split reports success.
        MainPageStateBiz.getInstance().setCurrentLayerName(editingFeatureLayer.getFeatureClass().getName());
        //开始执行选择分割操作
        if (MainPageStateBiz.getInstance().getSketchTool().startSelectSplitFeatureSketch
                (editingFeatureLayer, control)) {
            MainPageStateBiz.getInstance().afterDo();
        }
    }

    //执行要素复制
    public static boolean executeCopyLayer(Context context, FeatureLayer editingFeatureLayer, MapControl control) {
        MZLog.MZStabilityLog("执行复制到...");
        //获取选中对象
        GeoMap geoMap = control.getGeoMap();
        MapSelectedObject mapSelectedObject = geoMap.getMapSelectedObjects().get(0);
        DataRow dataRow = mapSelectedObject.getDataRow();
        // Unlike the select split, the current layer name comes from the source row's table, not
        // from the editing layer. Returns true after afterDo on success, and false without calling
        // it on failure.
        MainPageStateBiz.getInstance().setCurrentLayerName(dataRow.getTableName());
        //开始执行复制操作
        if (MainPageStateBiz.getInstance().getSketchTool().startCopyLayerFeatureSketch
                (editingFeatureLayer, control)) {
            MZLog.MZStabilityLog("执行复制到已完成");
            MainPageStateBiz.getInstance().afterDo();
            return true;
        } else {
            MZLog.MZStabilityLog("复制过程出错，复制失败");
            return false;
        }
    }

    //执行要素复制
    public static boolean executeCopyLayer(Context context, FeatureLayer editingFeatureLayer, MapControl control, DataRow dataRow) {
        MZLog.MZStabilityLog("执行复制到...");
        MainPageStateBiz.getInstance().setCurrentLayerName(dataRow.getTableName());
        //开始执行复制操作
        if (MainPageStateBiz.getInstance().getSketchTool().startCopyLayerFeatureSketch
                (editingFeatureLayer, control, dataRow)) {
            MZLog.MZStabilityLog("执行复制到已完成");
            MainPageStateBiz.getInstance().afterDo();
            return true;
        } else {
            MZLog.MZStabilityLog("复制过程出错，复制失败");
            return false;
        }
    }

}
