/*
 * Drives the main map screen: it prepares the map control with defaults, opens a project (a .mzmap
 * map document beside a .zdb database) in a staged task, and then binds the loaded data to the
 * map. asyncOpenProject runs a pre-open hook and an optional validity check, then openProject
 * walks numbered stages through a switch that falls through. Each stage is recorded in the shared
 * OpenProjectExecuteStep singleton, so a failed open can resume where it stopped. On success
 * loadData builds layers from the parsed XmlMap and the workspace pooled under its zdb path,
 * restores the view and notifies listeners. On failure showErrorMessage uses the error code to
 * choose between aborting, closing and continuing.
 */
package cn.dradavo.mapzone.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.CoordinateParameterActivity;
import cn.dradavo.mapzone.activity.MapManageActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.GPSCoordinateParameterBean;
import cn.dradavo.mapzone.bean.TileOffsetBean;
import cn.dradavo.mapzone.bussiness.FormBussinessInit;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.listen.ProjectOperationListen;

import com.lorvetec.api.geometry.mzPoint;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.utils.Constance;
import com.velreria.data_update.UpdateData;
import com.velreria.data_update.UpdateDataCallback;
import com.calvira.dradavo.commontask.MzCommonTask;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.assist.pool.BaseObjectPool;
import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.EllipsoidTransParamType;
import main.cn.dradavo.mapzone.map_controls.gis.giscore.InitGISCore;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.PhotoOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzLocalTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMap;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean.XmlLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean.XmlLayerDataSource;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.SnapHelper;
import main.java.com.mz_map_adjunct.AdjunctManager;

/**
 * 主页面帮助类
 */

public class HomeScreenHelper {

    /**
     * Holds the most recently constructed helper; it stays null until the constructor has run
     * once, and each new construction replaces it.
     */
    private static HomeScreenHelper singleInstance = null;
    private MapControl mapControl;
    private FormBussinessInit formBussinessInit;
    private Context context;
    /**
     * Callbacks notified at stage 5 of openProject and again near the end of loadData;
     * registDataOpenListener keeps duplicates out.
     */
    private ArrayList<IDataOpenListener> dataOpenListeners;

    public FormBussinessInit getFormBussinessInit() {
        return formBussinessInit;
    }


    public HomeScreenHelper(@NonNull MapControl mapControl, @NonNull Context context) {
        this.context = context;
        this.mapControl = mapControl;
        formBussinessInit = new FormBussinessInit(context);
        dataOpenListeners = new ArrayList<>();
        // Last construction wins: after this, getInstance returns this object until another helper
        // is built.
        singleInstance = this;
    }

    public static HomeScreenHelper getInstance() {
        return singleInstance;
    }

    /**
     * 定位
     *
     * @param myLocation
     */
    public void loction(Location myLocation) {
        // A null location means there is no fix yet, so only a toast is shown and the view is left
        // unchanged.
        if (myLocation != null) {
            this.mapControl.setCenterToMyLocation();
            // Centering goes through this helper's control, but the 1:30000 zoom and the redraw go
            // through the control registered on the application, which initMapControl and loadData
            // set to this same control.
            MapControl mainMapControl = MapzoneApplication.getInstance().getMainMapControl();
            mainMapControl.setMapScale(30000);
            mainMapControl.refreshAll();
        } else {
            Toast.makeText(context, "正在搜索GNSS信号", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化GeoMap
     */
    public void initMapControl() {
        // Paths are passed to the GIS core first, then the GeoMap is created and given the default
        // coordinate system, center and 1:50000 scale; loadData later replaces these with the
        // project's own settings.
        MZLog.MZStabilityLog("");
        //初始化Jni
        initJni();

        //初始化参数
        mapControl.initGeoMap();

        // 显示遥感影像
        mapControl.setShowPhotoLayer(MapzoneConfig.getInstance().getBoolean("photolayer_is_open"), false);

        //设置默认坐标系
        mapControl.getMapTransform().setCoordinateSystem(CoordinateSystem.createCGCS2000());

        //设置默认位置
        mapControl.getGeoMap().SetMapCenter(116.391083, 39.907333);
        mapControl.getGeoMap().setMapScale(50000);

        // Registers this control as the application's main map control, which loction reads back.
        MapzoneApplication.getInstance().setMainMapControl(mapControl);

        mapControl.getGeoMap().onTransformChanged();

        //保存GNSS坐标参数
        ArrayList<GPSCoordinateParameterBean> gpsParamList = CoordinateParameterActivity.getSettingGPSCoordinateParameterList();
        // Every saved shift is registered with CoordinateSystem before any project opens, and the
        // GNSSISMODIFICATION flag is then stored as true.
        saveGPSCoordinate(gpsParamList);
        MapzoneConfig.getInstance().putBoolean("GNSSISMODIFICATION", true);

        //设置捕捉信息
        int intValue = MapzoneConfig.getInstance().getIntValue("snaptype", 0);
        // Maps the stored snaptype: 0 gives SnapNone, 1 gives SnapVertex, and any other value, for
        // example 2 or -1, gives SnapRoute; a missing key reads as 0.
        SnapHelper.SnapType snapType = intValue == 0 ? SnapHelper.SnapType.SnapNone : intValue == 1 ? SnapHelper.SnapType.SnapVertex : SnapHelper.SnapType.SnapRoute;
        mapControl.getSnapHelper().setSnapType(snapType);
    }

    /**
     * 初始化Jni
     */
    private void initJni() {
        // Both the spatial-reference path and the data backup path point at the MapzoneConfig root
        // directory.
        InitGISCore.setSpatialRefPath(MapzoneConfig.getInstance().getMZRootPath());
        InitGISCore.setDataBackupPath(MapzoneConfig.getInstance().getMZRootPath());
    }

    /**
     * 保存GPS坐标系转换参数
     *
     * @param gpsParamList
     */
    public static void saveGPSCoordinate(ArrayList<GPSCoordinateParameterBean> gpsParamList) {
        MZLog.MZStabilityLog("");
        // Each entry registers one three-parameter ellipsoid transformer; parseInt throws
        // NumberFormatException for a blank or non-numeric srid, and that stops the loop.
        for (int i = 0; i < gpsParamList.size(); i++) {
            GPSCoordinateParameterBean gpsCoordinateParameterBean = gpsParamList.get(i);
            int source = Integer.parseInt(gpsCoordinateParameterBean.getSourceSrid());
            int target = Integer.parseInt(gpsCoordinateParameterBean.getTargetSrid());
            if (TextUtils.isEmpty(source + "") || TextUtils.isEmpty(target + "")) {
                continue;
            }

            // The three listed source/target pairs are registered as given with (dx, dy, dz). Any
            // other pair is registered in the opposite direction with negated shifts. For example,
            // source 4490, target 4214 and dx 12 is stored as 4214 to 4490 with dx -12, which is a
            // listed direction.
            if ((source == 4214 && target == 4610) ||
                    (source == 4214 && target == 4490) ||
                    (source == 4610 && target == 4490)) {
                CoordinateSystem.registTransformer(CoordinateSystem.create(source), CoordinateSystem.create(target),
                        EllipsoidTransParamType.EllipsoidTrans3, new double[]{gpsCoordinateParameterBean.getDx(),
                                gpsCoordinateParameterBean.getDy(), gpsCoordinateParameterBean.getDz()});
            } else {
                CoordinateSystem.registTransformer(CoordinateSystem.create(target), CoordinateSystem.create(source),
                        EllipsoidTransParamType.EllipsoidTrans3, new double[]{-gpsCoordinateParameterBean.getDx(),
                                -gpsCoordinateParameterBean.getDy(), -gpsCoordinateParameterBean.getDz()});
            }
        }
    }

    /**
     * 确保地图正常打开：
     * * 比例尺为NaN或0，或中心点X、Y都为NaN或0时，重设中心点和比例尺并全图显示
     * * 比例尺为负时取绝对值
     *
     * @param mapControl
     */
    public static void ensureMapOpenedNormally(MapControl mapControl) {
        MZLog.MZStabilityLog("");
        GeoMap g = mapControl.getGeoMap();
        // Nothing can be checked before a GeoMap exists.
        if (g == null) return;

        double scale = g.getMapScale();
        double x = g.getMapCenterX();
        double y = g.getMapCenterY();

        // The view is invalid when the scale is NaN or 0, or when both center coordinates are NaN
        // or 0. A center of (0, 5) with scale 25000 passes untouched, scale 0 resets the view and
        // fits the full extent, and a valid center with scale -25000 gets scale 25000.
        if (Double.isNaN(scale) || scale == 0 || ((Double.isNaN(x) || x == 0) && (Double.isNaN(y) || y == 0))) {
            //----保存过的坐标信息无效。
            //设置临时坐标
            mapControl.setMapCenter(1, 1);
            mapControl.setMapScale(50000);
            FullExtent(mapControl);

        } else if (scale < 0) {
            //比例尺为负时取绝对值
            mapControl.setMapScale(Math.abs(scale));
        }
    }

    private static void FullExtent(MapControl mapControl) {
        // Fits the view to getFullExtent(true), passing 1.2 as the zoomToEnvelope factor.
        mapControl.zoomToEnvelope(mapControl.getGeoMap().getFullExtent(true), 1.2);
    }

    /**
     * 打开工程
     *
     * @param context
     * @param mzmapPath
     * @return
     */
    private List<ProjectCheckErrorBean> openProject(Context context, String mzmapPath,
                                                    UpdateProgressListen updateProgressListen, int executeStep) {
        MZLog.MZStabilityLog("mzmapPath = " + mzmapPath);

        // context must be an Activity because updateData needs runOnUiThread; any other Context
        // makes this cast throw ClassCastException.
        Activity activity = (Activity) context;

        //工程错误列表
        List<ProjectCheckErrorBean> errorList = new ArrayList<>();

        // 当前xml xmlMap
        XmlMap xmlMap = null;

        // The switch has no break before case 9, so execution enters at executeStep and runs every
        // later stage in turn. Each stage first stores its own number. When a stage returns
        // errors, the singleton therefore still names that stage, and a resumed call from
        // showErrorMessage starts at the next number. Cases 0 and 1 belong to asyncOpenProject and
        // simply fall into the backup stage.
        OpenProjectExecuteStep openProjectExecuteStep = OpenProjectExecuteStep.getInstance();

        switch (executeStep) {
            case 0:
            case 1:
            case 2:
                //数据备份
                openProjectExecuteStep.setExecuteStep(2);
                updateProgressListen.showMessage("数据备份中……");
                // A failed backup ends the open here, returning whatever errors autoBackupProject
                // added to errorList.
                if (!AutoBackupProject.getInstance().autoBackupProject(context, mzmapPath, errorList, false)) {
                    return errorList;
                }
            case 3:
                openProjectExecuteStep.setExecuteStep(3);
                // The update check runs only when either upgrade option is on; updateData tests
                // the same flags again.
                if (APPConfiguration.ProjectConfig.isAllowAutoDownloadDataConfigUpgrade
                        || APPConfiguration.ProjectConfig.isAllowLoadLocalDataConfigUpgrade) {
                    //检查更新
                    updateProgressListen.showMessage("检测数据更新中……");
                    updateData(mzmapPath, activity);
                }
            case 4:
                openProjectExecuteStep.setExecuteStep(4);
                //打开地图文档
                updateProgressListen.showMessage("打开地图文档中……");
                // A null map means the document could not be opened, and the errors openMzmap
                // recorded are returned.
                xmlMap = XmlMapManager.getInstance(context).openMzmap(mzmapPath, errorList);
                if (xmlMap == null) {
                    return errorList;
                }

            case 5:
                // Listeners' beforeDataOpen runs here, inside the open task, before the form and
                // the database are loaded.
                openProjectExecuteStep.setExecuteStep(5);
                //开始处理打开数据前的工作
                beforeDataOpen(mzmapPath);

            case 6:
                openProjectExecuteStep.setExecuteStep(6);
                //读取表单
                updateProgressListen.showMessage("加载表单中……");
                formBussinessInit.loadForm(mzmapPath);

            case 7:
                openProjectExecuteStep.setExecuteStep(7);
                //打开要素工作空间
                updateProgressListen.showMessage("打开数据库中……");
                // openZdbConnect returns false in two cases: when no zdb path was found, where
                // getZdbPath has already recorded why, and when the workspace fails to open, where
                // it adds a -200 error.
                if (openZdbConnect(context, mzmapPath, xmlMap, errorList) == false) {
                    return errorList;
                }
            case 8:
                openProjectExecuteStep.setExecuteStep(8);
                //载入专题方案
                updateProgressListen.showMessage("加载专题方案中……");
                // Plan loading uses the workspace that openZdbConnect pooled under the zdb path,
                // so it has to follow stage 7; any errors it adds do not stop the switch.
                loadProjectPlan(context, mzmapPath, xmlMap, errorList);

            case 9:
                openProjectExecuteStep.setExecuteStep(9);
                //载入数据
                updateProgressListen.showMessage("打开数据中……");
                break;
            // A step above 9 only posts the final message.
            default:
                //载入数据
                updateProgressListen.showMessage("打开数据中……");
                break;

        }
        // Reaching the end means every stage passed; null, not an empty list, signals success to
        // asyncOpenProject.
        return null;
    }

    /**
     * 更新数据
     */
    private void updateData(String mzmapPath, Activity activity) {
        // onFinish posts the toast through runOnUiThread, so it is shown on the activity's UI
        // thread whatever thread reports completion.
        UpdateDataCallback updateDataCallback = new UpdateDataCallback() {
            @Override
            public void onFinish(String s, String s1, int i, int i1) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "数据更新完毕", Toast.LENGTH_LONG).show();
                    }
                });
            }
        };

        if (APPConfiguration.ProjectConfig.isAllowAutoDownloadDataConfigUpgrade ||
                APPConfiguration.ProjectConfig.isAllowLoadLocalDataConfigUpgrade) {
            File openXml = new File(mzmapPath);
            // The database name is derived from the document name: /data/p/p.mzmap gives p.zdb,
            // which is passed with the parent folder /data/p and the MapzoneConfig root path.
            String zdbFileName = openXml.getName().replace(".mzmap", ".zdb");
            UpdateData mUpdateData = new UpdateData();
            mUpdateData.updateData(MapzoneConfig.getInstance().getMZRootPath(),
                    openXml.getParent(), zdbFileName, updateDataCallback);
        }
    }

    /**
     * Posts the text to the progress dialog through runOnUiThread, so callers need not be on the
     * UI thread.
     */
    public void showOpenMessage(Activity activity, ProgressDialog progressDialog, String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage(message);
            }
        });
    }

    /**
     * 打开要素工作空间
     *
     * @param context
     * @param mzmapPath
     * @param xmlMap
     * @return
     */
    private boolean openZdbConnect(Context context, String mzmapPath, XmlMap xmlMap,
                                   List<ProjectCheckErrorBean> errorList) {
        MZLog.MZStabilityLog("mzmapPath = " + mzmapPath);

        //获取zdb路径
        String zdbPath = getZdbPath(mzmapPath, xmlMap, errorList);
        // An empty path means getZdbPath found no usable database and already added an error, so
        // false is returned without adding another.
        if (!TextUtils.isEmpty(zdbPath)) {
            IFeatureWorkspace workSpace = new ZDBWorkspace();
            if (workSpace.open(zdbPath)) {
                xmlMap.initGemotryType(workSpace);//设置要素集合的类型，0为点，1为线，2为面

                //放入对象池
                BaseObjectPool.getDefault().putObject(zdbPath, workSpace);

                DataManager.getInstance().setZDBDataProvider(workSpace.getDataProvider());
                //数据库初始化，初始化数据表结构
                DataManager.getInstance().initProject(context, workSpace.getSourcePath(), workSpace.getDBHandle());

                // After initProject builds the table structures, each table is linked to the
                // workspace feature class that has the same name.
                List<Table> tlist = DataManager.getInstance().getTables();
                for (Table t : tlist) {
                    //返回工作空间的图层
                    t.setFeatureClass(workSpace.getFeatureClass(t.getTableName()));
                }

                // Storing the path on xmlMap gives later stages the key under which the workspace
                // was pooled: loadProjectPlan and loadData both call
                // lockObject(xmlMap.getZdbPath()).
                xmlMap.setZdbPath(zdbPath);

                //设置zdb路径
                MapzoneConfig.getInstance(context).setDataZdbPath(zdbPath);
                // The same path is written twice to MapzoneConfig: through setDataZdbPath and
                // under the ZDBPATH key.
                MapzoneConfig.getInstance(context).putString("ZDBPATH", zdbPath);
                return true;
            } else {
                String errorMessage = "打开数据库失败(ZDBWorkspace)：数据库路径 " + zdbPath;
                errorList.add(new ProjectCheckErrorBean("打开数据库失败", errorMessage, -200));
            }
        }
        return false;
    }

    /**
     * 载入专题方案
     *
     * @param context
     * @param mzmapPath
     * @param xmlMap
     */
    private void loadProjectPlan(Context context, String mzmapPath, XmlMap xmlMap,
                                 List<ProjectCheckErrorBean> errorList) {
        MZLog.MZStabilityLog("mzmapPath = " + mzmapPath);

        Map<String, String> projectPlans = getPlans(mzmapPath);
        // The workspace pooled by openZdbConnect is fetched with the path stored on xmlMap; the
        // plans map holds plan names as keys and absolute .mzmap paths as values.
        IFeatureWorkspace iFeatureWorkspace = (IFeatureWorkspace) BaseObjectPool.getDefault().lockObject(xmlMap.getZdbPath());
        XmlMapManager.getInstance(context).loadProjectPlan(projectPlans, iFeatureWorkspace, errorList);
    }

    /**
     * 获取zdb的路径
     *
     * @param xmlPath
     * @param xmlMap
     * @return
     */
    private String getZdbPath(String xmlPath, XmlMap xmlMap, List<ProjectCheckErrorBean> errorList) {
        String zDbFilePath = null;
        // With at least one layer, the database is named by the first layer's data source.
        // Otherwise XmlMapManager scans the project folder and answers with either a path or a
        // negative code string.
        if (xmlMap.getLayers() != null && xmlMap.getLayers().size() > 0) {
            XmlLayer layer = xmlMap.getLayers().get(0);
            XmlLayerDataSource layerDataSource = layer.getDataSource();
            String dbName = layerDataSource.getFile();
            File openXml = new File(xmlPath);
            String parentPath = openXml.getParent();
            File zDbFile = new File(parentPath, dbName);
            // Only the file name of the data source is kept, and it is resolved against the
            // document's folder: a source of sub/data.zdb next to /x/p.mzmap becomes /x/data.zdb.
            File RealZDbFile = new File(parentPath, zDbFile.getName());
            zDbFilePath = RealZDbFile.getAbsolutePath();
        } else {
            //获取工程目录下的DB路径
            zDbFilePath = XmlMapManager.getInstance(null).getZdbPath(xmlPath);
            // Code strings become errors: -1 means no zdb (code -200), -2 means several zdb files
            // (-201), and any other leading '-' gives a generic error (-202); each case leaves
            // null. showErrorMessage takes the absolute value, so all three go to
            // ProjectValidityCheck.
            if (zDbFilePath.equals("-1")) {
                errorList.add(new ProjectCheckErrorBean("getZdbPath", "当前工程目录下没有.zdb 文件，无法打开工程。", -200));
                zDbFilePath = null;
            } else if (zDbFilePath.equals("-2")) {
                errorList.add(new ProjectCheckErrorBean("getZdbPath", "当前工程目录下有多个.zdb 文件，无法打开工程。", -201));
                zDbFilePath = null;
            } else if (zDbFilePath.startsWith("-")) {
                errorList.add(new ProjectCheckErrorBean("getZdbPath", "获取zdb失败", -202));
                zDbFilePath = null;
            }
        }
        return zDbFilePath;
    }

    /**
     * 得到方案地址
     *
     * @param xmlPath
     * @return
     */
    private Map<String, String> getPlans(String xmlPath) {
        MZLog.MZStabilityLog("");
        Map<String, String> projectPlans = new HashMap<>();
        File file = new File(xmlPath);
        // The opened document's name is lower-cased so that siblings can be compared with it
        // without regard to case.
        final String openXmlName = file.getName().toLowerCase();
        // 过滤时记录目录下zdb文件的名称（不含扩展名）
        final String[] zdbName = new String[]{""};
        // The filter selects sibling .mzmap files other than the opened one. As a side effect it
        // records the base name of a .zdb file: when there are several, the last one the listing
        // visits wins, and when there are none it stays empty.
        File[] fileArray = file.getParentFile().listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isFile()) {
                    String fileName = pathname.getName();
                    String lowerFileName = fileName.toLowerCase();
                    if (lowerFileName.endsWith(".zdb")) {
                        zdbName[0] = fileName.substring(0, fileName.length() - 4);
                    }
                    return lowerFileName.endsWith(".mzmap") && !openXmlName.equals(lowerFileName);
                }
                return false;
            }
        });
        String dbName = zdbName[0];
        // Each remaining document becomes a plan. The one named after the database is skipped, a
        // leading database name plus underscore is cut (case-sensitively), and the six-character
        // extension is dropped. With forest.zdb, forest_plan1.mzmap maps to plan1 and other.mzmap
        // maps to other. With no zdb, dbName is empty, so _a.mzmap maps to a.
        for (File planXml : fileArray) {
            String name = planXml.getName();
            if (name.equalsIgnoreCase(dbName + ".mzmap")) {
                continue;
            }
            if (name.startsWith(dbName + "_")) {
                name = name.substring(dbName.length() + 1);
            }
            //去掉.mzmap
            name = name.substring(0, name.length() - 6);
            // Two files that reduce to the same name share one key; for example, forest_x.mzmap
            // and x.mzmap both map to x, and the later one overwrites the earlier.
            projectPlans.put(name, planXml.getAbsolutePath());
        }
        return projectPlans;
    }

    /**
     * 把当前工程保存到MapzoneConfig配置中,并再次载入数据
     */
    private void loadData(String xmlPath, boolean isOpenNewProject, XmlMap xmlMap) {
        MZLog.MZStabilityLog("xmlPath = " + xmlPath + ", isOpenNewProject = " + isOpenNewProject);

        File openXml = new File(xmlPath);
        // The data name stored in MapzoneConfig is the folder that holds the document, e.g. projA
        // for /data/projA/p.mzmap.
        MapzoneConfig.getInstance().setDataName(openXml.getParentFile().getName());
        // A fresh GeoMap is created before initGeoMap fills it with the project's layers from the
        // workspace pooled under the zdb path.
        mapControl.initGeoMap();
        //初始化图层
        initGeoMap(xmlMap, (IFeatureWorkspace) BaseObjectPool.getDefault().lockObject(xmlMap.getZdbPath()));
        //初始化地图中心点
        initMapCenter();

        AdjunctManager.reset();

        // afterDataOpen listeners run once layers and view are set, but before the control is
        // registered, refreshed and given selection listeners.
        afterDataOpen(xmlPath);

        MapzoneApplication.getInstance().setMainMapControl(mapControl);
        mapControl.getGeoMap().refreshAsync();
        // Selection listeners are attached only for a BaseMainActivity, but the region and state
        // calls at the end cast context without a check, so this method expects context to be such
        // an activity.
        if (context instanceof BaseMainActivity) {
            mapControl.addSelectionChangedListener((BaseMainActivity) context);

            mapControl.addSelectionChangedListener(MainPageStateBiz.getInstance());
        }

        mapControl.getGeoMap().onSelectionChanged();

        mapControl.getGeoMap().onTransformChanged();


        // ensureMapOpenedNormally repairs a zero, NaN or negative scale, or an empty center, left
        // by the restored settings.
        ensureMapOpenedNormally(mapControl);

        //手动添加地图偏移量
        File offsetFile = new File(openXml.getParent() + "/" + openXml.getParentFile().getName() + ".offset");
        // The offset file is named after the project folder: /data/projA/p.mzmap reads
        // /data/projA/projA.offset.
        List<TileOffsetBean> tileOffsetBeans = FileUtils.loadTileOffsetFile(offsetFile);
        List<ILayer> backstageLayers = mapControl.getTileLayerManager().getLayers();
        for (int i = 0; i < backstageLayers.size(); i++) {
            if (backstageLayers.get(i) instanceof MzLocalTileLayer) {
                MzLocalTileLayer mzLocalTileLayer = (MzLocalTileLayer) backstageLayers.get(i);
                // Every local tile layer is reset to zero offset first, so a layer not listed in
                // the file keeps no earlier offset. The first entry whose layer name matches then
                // supplies its X and Y offsets.
                mzLocalTileLayer.getTileSchema().setOriginXOffset(0);
                mzLocalTileLayer.getTileSchema().setOriginYOffset(0);
                for (TileOffsetBean tileOffsetBean : tileOffsetBeans) {
                    if (backstageLayers.get(i).getName().equals(tileOffsetBean.getLayerName())) {
                        mzLocalTileLayer.getTileSchema().setOriginXOffset(tileOffsetBean.getOffsetX());
                        mzLocalTileLayer.getTileSchema().setOriginYOffset(tileOffsetBean.getOffsetY());
                        break;
                    }
                }
            }
        }

        // 检测视图内的照片点
        PhotoOverlayLayer photoOverlayLayer = mapControl.getGeoMap().getPhotoOverlayLayer();
        if (photoOverlayLayer != null) {
            photoOverlayLayer.checkAsynGetMarkersInView();
        }

        // A newly created project broadcasts the openData action; any other open broadcasts
        // MapManageActivity's open-project action.
        if (isOpenNewProject) {
            MZLog.MZStabilityLog("自动打开创建的工程后，跳到工程属性页面");
            // 发送创建工程的广播
            Intent intent = new Intent("openData");
            context.sendBroadcast(intent);

        } else {
            context.sendBroadcast(new Intent(MapManageActivity.INTENT_ACTION_OPEN_PROJECT));
        }

        // 区域定位
        if (APPConfiguration.MainPager.isShowRegionLocation) {
            ((BaseMainActivity) context).initRegionRelation();
        }

        ((BaseMainActivity) context).setState(MainPageStateBiz.MAP_STATE_SELECT);
    }

    /**
     * 配置中没有有效的地图中心点时全图显示
     */
    private void initMapCenter() {
        double[] mapCenter = MapzoneConfig.getInstance().getMapCenter(); // 读取地图中心点
        // Only a missing center or one at exactly (0, 0) triggers the full-extent view. Unlike
        // setMapCenterAndScale, a single zero coordinate is accepted here.
        if (mapCenter == null || (mapCenter[0] == 0 && mapCenter[1] == 0)) {
            mapControl.FullExtent();
            return;
        }
    }


    /**
     * 初始化GeoMap
     *
     * @param xmlMap
     * @param workSpace
     */
    public void initGeoMap(XmlMap xmlMap, IFeatureWorkspace workSpace) {
        MZLog.MZStabilityLog("");
        GeoMap geoMap = mapControl.getGeoMap();
        // Without a GeoMap nothing is built. Otherwise the order is: map settings from the
        // document, features from the workspace, feature-layer settings, tile layers, and finally
        // the document paths saved to MapzoneConfig.
        if (geoMap != null) {
            //初始化GeoMap设置
            initGeoMapSettings(xmlMap, geoMap);

            //创建要素
            XmlMapManager.createFeature(xmlMap, workSpace, geoMap);

            //初始化FeatureLayer设置
            XmlMapManager.initFeatureLayerSettings(mapControl, xmlMap, workSpace);

            //设置TileLayerManager
            XmlMapManager.setTileLayerManager(mapControl, xmlMap);

            //设置MapzoneConfig
            setMapzoneConfig(xmlMap);
        }
    }

    /**
     * 设置MapzoneConfig
     *
     * @param xmlMap
     */
    private void setMapzoneConfig(XmlMap xmlMap) {
        MZLog.MZStabilityLog("");

        String mzmapPath = xmlMap.getXmlPath();

        MapzoneConfig mapzoneConfig = MapzoneConfig.getInstance();

        mapzoneConfig.setMapTransparent(xmlMap.getMapTransparent());

        mapzoneConfig.saveLastMzmapPath(mzmapPath);

        mapzoneConfig.setDataMzmapPath(mzmapPath);

        mapzoneConfig.setDataZdbPath(xmlMap.getZdbPath());

        // The data root is the document path up to its last File.separator: /data/projA/p.mzmap
        // gives /data/projA. A path with no separator makes substring throw
        // StringIndexOutOfBoundsException.
        mapzoneConfig.setDataRootDir(mzmapPath.substring(0, mzmapPath.lastIndexOf(File.separator)));

        mapzoneConfig.putString("XMLPATH", xmlMap.getXmlPath());
    }

    /**
     * 初始化GeoMap设置
     *
     * @param xmlMap
     * @param geoMap
     */
    private void initGeoMapSettings(XmlMap xmlMap, GeoMap geoMap) {
        MZLog.MZStabilityLog("");

        geoMap.setMapName(xmlMap.getName());
        geoMap.setMapUid(xmlMap.getUid());
        geoMap.setCoordinateSystem(CoordinateSystem.create(xmlMap.getSrid()), false);
        geoMap.setOriginCoordinateSystem(CoordinateSystem.create(xmlMap.getSrid()));

        // 设置地图比例尺和中心点
        setMapCenterAndScale(xmlMap, geoMap);
    }

    /**
     * 优先用配置中的比例尺和中心点来设置地图，配置无效时用XmlMap的中心点和比例尺
     */
    public static void setMapCenterAndScale(XmlMap xmlMap, GeoMap geoMap) {
        MZLog.MZStabilityLog("");

        // The saved center is read as [x, y, srid], so the array must hold at least three values.
        double[] mapCenter = MapzoneConfig.getInstance().getMapCenter(); // 读取地图中心点
        double scale = MapzoneConfig.getInstance().getMapScale(); // 地图比例尺

        // Any zero among x, y, srid or the scale discards the saved view and uses the document's
        // scale and center; for example, a saved center of (500000, 0, 4490) falls back. Otherwise
        // the saved point is tagged with its srid and wrapped in a GeoPoint of that coordinate
        // system.
        if (mapCenter == null || mapCenter[0] == 0 || mapCenter[1] == 0 || mapCenter[2] == 0 || scale == 0) {
            geoMap.setMapScale(xmlMap.getMapscale());
            geoMap.SetMapCenter(xmlMap.getCenterx(), xmlMap.getCentery());
        } else {
            //设置上次的中心点
            mzPoint p = new mzPoint(mapCenter[0], mapCenter[1]);
            p.setSrid((int) (mapCenter[2]));
            GeoPoint mapCenterPoint = new GeoPoint(CoordinateSystem.create((int) mapCenter[2]), p);

            //设置上次的比例尺
            geoMap.setMapScale(scale);
            geoMap.SetMapCenter(mapCenterPoint);
        }

        // saveMapInfo runs on both branches, after the scale and center have been set.
        geoMap.saveMapInfo();
    }

    /**
     * 检查是否有高级设置
     */
    private void checkAdvanceSetting(String xmlPath) {
        // With a non-empty path, advanced_settings.cus is copied into the document's folder, with
        // Constance.FORM_TEXT_SIZE passed as the last argument.
        if (!TextUtils.isEmpty(xmlPath)) {
            File f = new File(xmlPath);
            TransmissionFileUtils.copyXmlToSdCard(context, "advanced_settings.cus", f.getParent(), Constance.FORM_TEXT_SIZE);
        }
    }

    /**
     * 显示最后一次打开项目的提示
     */
    public void showProjectPrompt() {
        MZLog.MZStabilityLog("");
        String path = MapzoneConfig.getInstance().getLastMzmapPath();
        // With no remembered document there is no prompt.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File openXml = new File(path);
        File dataDir = openXml.getParentFile();
        // A removed data folder only produces a toast; a missing document file alone is handled
        // further down by clearing path.
        if (!dataDir.exists()) {
            Toast.makeText(context, "上次加载的数据已被删除", Toast.LENGTH_LONG).show();
        } else {
            // The folder is cut at the last '/', so the path must use forward slashes; without
            // one, nothing is shown.
            if (path.lastIndexOf("/") != -1) {
                String fileDir = path.substring(0, path.lastIndexOf("/"));
                String zdbName = GetFileName(fileDir);
                if (zdbName != null) {
                    File zdbFile = new File(fileDir + "/" + zdbName);
                    // A missing document still shows the dialog, but with a null path the dialog
                    // shows the zdb's time and its button only warns.
                    if (!openXml.exists()) { // 如果这个文件不存在， 就把这个路径清成null
                        path = null;
                    }

                    showProjectPromptDialog(path, zdbFile);

                } else {
                    Toast.makeText(context, "数据目录下没有zdb文件", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * 获取目录下第一个zdb文件的文件名，没有时返回null
     */
    public static String GetFileName(String fileAbsolutePath) {
        MZLog.MZStabilityLog("");
        File file = new File(fileAbsolutePath);
        File[] subFiles = file.listFiles();
        // Returns the first non-directory whose trimmed, lower-cased name ends with .zdb, in the
        // order listFiles gives, which is not sorted.
        for (File subFile : subFiles) {
            if (!subFile.isDirectory()) {
                String fileName = subFile.getName();
                if (fileName.trim().toLowerCase().endsWith(".zdb") || fileName.trim().toLowerCase().endsWith(".ZDB")) {
                    return fileName;
                }
            }
        }
        return null;
    }

    /**
     * 显示上次打开工程的弹框提示
     */
    private void showProjectPromptDialog(final String mzmapPath, File zdbFile) {
        MZLog.MZStabilityLog("");
        long lastTime;
        // The time shown is the document's last-modified time, or the zdb's when the document is
        // gone.
        if (mzmapPath != null) {
            File openXml = new File(mzmapPath);
            lastTime = openXml.lastModified();

        } else {
            lastTime = zdbFile.lastModified();
        }
        // Formatted with a Chinese-locale pattern of year, month, day and 24-hour time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss",
                Locale.CHINA);
        String lastTimeStr = formatter.format(lastTime);


        View contentview = LayoutInflater.from(context).inflate(
                R.layout.dialog_open_data__layout, null);
        TextView mapNameTv = contentview.findViewById(R.id.tv_map_name);
        mapNameTv.setText(getLastProjectName(zdbFile));

        TextView timeTv = contentview.findViewById(R.id.tv_last_open_time);
        timeTv.setText(lastTimeStr);
        //版本信息
        TextView versionInfoView = contentview.findViewById(R.id.dialog_versionname_tv);
        versionInfoView.setText("版本:" + MapzoneApplication.getInstance().getVersionName());
        AlertDialog dialog = AlertDialogs.getInstance().createDialog(context,
                contentview, Constances.app_name,
                new AlertDialogs.DialogOnClickListener() {

                    @Override
                    public void onClickListener(View v, Dialog dialog) {
                        if (mzmapPath != null) {
                            MZLog.MZStabilityLog("打开最近一次使用的工程数据");
                            // Reopening from the prompt always runs the validity check.
                            asyncOpenProject(context, mzmapPath, true);
                        } else {
                            MZLog.MZStabilityLog("mzmap文件丢失，请重新打开工程");
                            AlertDialogs.getInstance().showShortToast(context,
                                    "mzmap文件丢失，请重新打开工程");
                        }
                        dialog.dismiss();
                    }
                });

        ViewUtils.adaptiveAialogHeight(dialog, 370);
        dialog.show();
    }

    /**
     * 异步打开项目
     *
     * @param context
     * @param mzmapPath
     */
    public void asyncOpenProject(Context context, String mzmapPath, boolean isCheckProject) {
        // Opens without marking the project as newly created.
        asyncOpenProject(context, mzmapPath, isCheckProject, false);
    }

    /**
     * 异步打开项目
     *
     * @param context
     * @param mzmapPath
     */
    public void asyncOpenProject(Context context, String mzmapPath, boolean isCheckProject,
                                 boolean isCreateProject) {
        MZLog.MZStabilityLog("打开工程 : mzmapPath = " + mzmapPath);
        MzCommonTask mzCommonTask = new MzCommonTask(context, "打开工程中……") {

            @Override
            protected List<ProjectCheckErrorBean> doingOperate() {
                // Stage 0 runs the application's pre-open hook and stage 1 runs the optional
                // validity check. Each runs only when the shared step equals its number, so a
                // resumed open that starts later skips them. A hook or check error returns at once
                // and leaves the step unchanged.
                List<ProjectCheckErrorBean> errorList = new ArrayList<>();
                String projectPath = new File(mzmapPath).getParent();

                UpdateProgressListen updateProgressListen = new UpdateProgressListen() {
                    @Override
                    public boolean showMessage(String message) {
                        setMessage(message);
                        return false;
                    }
                };
                OpenProjectExecuteStep openProjectExecuteStep = OpenProjectExecuteStep.getInstance();
                //打开工程之前的操作
                if (openProjectExecuteStep.getExecuteStep() == 0) {
                    ProjectOperationListen projectOperationListen = MapzoneApplication.getInstance().getProjectOperationListen();
                    if (projectOperationListen != null) {
                        OpenProjectExecuteStep.getInstance().setExecuteStep(0);
                        List<ProjectCheckErrorBean> beforeProjectOpenOperationErrorList = projectOperationListen.beforeProjectOpenOperation(projectPath, context);
                        if (beforeProjectOpenOperationErrorList != null && beforeProjectOpenOperationErrorList.size() > 0) {
                            errorList.addAll(beforeProjectOpenOperationErrorList);
                            return errorList;
                        }
                    }
                    OpenProjectExecuteStep.getInstance().setExecuteStep(1);
                }

                //检查工程
                if (openProjectExecuteStep.getExecuteStep() == 1) {
                    if (isCheckProject) {
                        // errorList is replaced by the checker's result, which may be null; both
                        // null and empty let the open continue.
                        errorList = ProjectValidityCheck.getInstance().projectCheck(projectPath, updateProgressListen);
                        if (errorList != null && errorList.size() > 0) {
                            return errorList;
                        }
                    }
                    OpenProjectExecuteStep.getInstance().setExecuteStep(2);
                }

                //打开工程
                errorList = openProject(context, mzmapPath, updateProgressListen, openProjectExecuteStep.getExecuteStep());

                // Only full success resets the shared step to 0. After a failure it still names
                // the failed stage, so the next open resumes from there.
                if (errorList == null || errorList.size() == 0) {
                    OpenProjectExecuteStep.getInstance().setExecuteStep(0);
                }

                return errorList;
            }

            @Override
            protected boolean resultOperate(Context context, Object o) {
                List<ProjectCheckErrorBean> errorList = new ArrayList<>();
                // A null result, which openProject returns on success, is treated as an empty list
                // and leads to loadData with the map that XmlMapManager holds.
                if (o != null) {
                    errorList = (List<ProjectCheckErrorBean>) o;
                }
                if (errorList.size() > 0) {
                    showErrorMessage(context, errorList, mzmapPath, isCheckProject, isCreateProject);
                } else {
                    loadData(mzmapPath, isCreateProject, XmlMapManager.getInstance(null).getXmlMap());
                }
                return false;
            }

            @Override
            protected boolean uncaughtException(Context context, Exception e) {
                return false;
            }
        };
        mzCommonTask.execute();
    }

    @NonNull
    public static String getExceptionMessage(Exception e) {
        // Joins the text of each stack frame with two spaces; the exception's own message is not
        // included.
        StringBuffer buffer = new StringBuffer();
        StackTraceElement[] stackTraceElements = e.getStackTrace();
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            buffer.append(stackTraceElement).append("  ");
        }
        return buffer.toString();
    }

    /**
     * 显示错误信息
     *
     * @param context
     * @param errorList
     * @param mzmapPath
     */
    private void showErrorMessage(Context context, List<ProjectCheckErrorBean> errorList,
                                  String mzmapPath, boolean isCheckProject, boolean isCreateProject) {
        String title = MapzoneConfig.getInstance().getAppName();
        // Only the first error decides the reaction, using the absolute value of its code. 500
        // shows a dialog that closes the project database if data is loaded, 400 closes the
        // application, and below 200 offers to continue. Anything else, such as 200 to 202 from
        // getZdbPath, goes to ProjectValidityCheck with the whole list.
        ProjectCheckErrorBean projectCheckErrorBean = errorList.get(0);
        String message = projectCheckErrorBean.getCheckErrorMesage();
        int errorCode = Math.abs(projectCheckErrorBean.getCheckErrorCode());
        if (errorCode == 500) {
            AlertDialogs.getInstance().showCustomViewDialog(context, title, message, true,
                    new AlertDialogs.DialogOnClickListener() {
                        @Override
                        public void onClickListener(View v, Dialog dialog) {
                            dialog.dismiss();
                            if (DataManager.getInstance().isLoadData()) {
                                String zdbPath = MapzoneConfig.getInstance().getDataZdbPath();
                                OpenProjectHelper.closeProjectDB(zdbPath);
                            }
                        }
                    });
        } else if (errorCode == 400) {
            AlertDialogs.getInstance().showCustomViewDialog(context, title, message, true,
                    new AlertDialogs.DialogOnClickListener() {
                        @Override
                        public void onClickListener(View v, Dialog dialog) {
                            dialog.dismiss();
                            MapzoneApplication.getInstance().closeApp();
                        }
                    });
        } else if (errorCode < 200) {
            message += "\n错误提醒不影响工程的正常打开，是否要继续打开工程？";
            AlertDialogs.getInstance().showDialog(context, title, message, "继续打开", false, new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener(View v, Dialog dialog) {
                    dialog.dismiss();
                    // Continuing advances the shared step past the failed stage and restarts the
                    // task. For example, a warning from the validity check at step 1 makes the
                    // retry skip the check and enter openProject at stage 2.
                    if (v.getId() != R.id.dialog_cancel) {
                        int executeStep = OpenProjectExecuteStep.getInstance().getExecuteStep();
                        executeStep++;
                        OpenProjectExecuteStep.getInstance().setExecuteStep(executeStep);

                        asyncOpenProject(context, mzmapPath, isCheckProject, isCreateProject);
                    }
                }
            });
        } else {
            ProjectValidityCheck.showErrorMessage(context, errorList);
        }
    }

    /**
     * 得到最后使用工程的名字
     *
     * @param zdbFile
     * @return
     */
    private String getLastProjectName(File zdbFile) {
        MZLog.MZStabilityLog("");
        // The shown name is identify-folder, e.g. X01-projA, or just the zdb's folder name when no
        // identify is found.
        String dataName = zdbFile.getParentFile().getName();
        String identify = FileUtils.getProjectIdentify(zdbFile.getAbsolutePath());
        if (!TextUtils.isEmpty(identify)) {
            dataName = identify + "-" + dataName;
        }
        return dataName;
    }

    /**
     * Implementations receive the opened document path: beforeDataOpen is called from inside the
     * open task at stage 5, and afterDataOpen from loadData once layers are built.
     */
    public interface IDataOpenListener {
        void beforeDataOpen(String mzmapPath);

        void afterDataOpen(String mzmapPath);
    }

    private void afterDataOpen(String mzmapPath) {
        for (IDataOpenListener dataOpenListener : dataOpenListeners) {
            dataOpenListener.afterDataOpen(mzmapPath);
        }
    }

    private void beforeDataOpen(String mzmapPath) {
        for (IDataOpenListener dataOpenListener : dataOpenListeners) {
            dataOpenListener.beforeDataOpen(mzmapPath);
        }
    }

    public void registDataOpenListener(IDataOpenListener dataOpenListener) {
        // contains uses equals, so registering the same listener twice keeps one entry.
        if (!dataOpenListeners.contains(dataOpenListener)) {
            dataOpenListeners.add(dataOpenListener);
        }
    }

    public void removeDataOpenListener(IDataOpenListener dataOpenListener) {
        if (dataOpenListeners.contains(dataOpenListener)) {
            dataOpenListeners.remove(dataOpenListener);
        }
    }

}
