/*
 * Runs the main map screen as an abstract base activity: subclasses supply the map control through
 * initMapControl and must call setContentView before onResume, because onResume, the broadcast
 * receiver and selection handling all use the map control, the HomeScreenHelper and the state
 * machine created there. onCreate applies first-run defaults, checks GNSS and registers a
 * broadcast receiver whose action is the process id, so other screens can ask this one to open a
 * project or start a tool. Map selection changes flow from onSelectionChanged to a bottom tool
 * fragment and either the sidebar form (landscape) or the identify popup (portrait). Back presses
 * walk the application's object stack, then the fragment manager and the state machine, and end in
 * a two-press exit.
 */
package cn.dradavo.mapzone.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.ParentTableBean;
import cn.dradavo.mapzone.bean.TextIconButtonBean;
import cn.dradavo.mapzone.bussiness.CopyAttributesBiz;
import cn.dradavo.mapzone.bussiness.FormBussinessInit;
import cn.dradavo.mapzone.command.FragmentManager;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.command.UniBottomFragmentManager;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.fragment.CreateToolFragment;
import cn.dradavo.mapzone.fragment.IdentifyFragment;
import cn.dradavo.mapzone.fragment.NodeListFragment;
import cn.dradavo.mapzone.fragment.SelectToolFragment;
import cn.dradavo.mapzone.fragment.SettingFragmentPortrait;
import cn.dradavo.mapzone.fragment.SidebarChildListFragment;
import cn.dradavo.mapzone.fragment.SidebarFormFragment;
import cn.dradavo.mapzone.fragment.query.QueryFragment;
import cn.dradavo.mapzone.listen.MapEditListen;
import cn.dradavo.mapzone.listen.MapSelectListen;
import cn.dradavo.mapzone.listen.OnCompleteClicklister;
import cn.dradavo.mapzone.service.LocationService;
import cn.dradavo.mapzone.service.MzLocationCallBack;
import cn.dradavo.mapzone.service.TrackService;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.EditToolHelper;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.HomeScreenHelper;
import cn.dradavo.mapzone.util.OpenProjectExecuteStep;
import cn.dradavo.mapzone.util.XmlUtils;
import cn.dradavo.mapzone.view.NavigationPopupWindow;
import cn.dradavo.mapzone.view.PopupMenuWindow;
import cn.dradavo.mapzone.view.UpdateAdjunctRelshipPopupWindow;
import cn.dradavo.mapzone.wiget.ImageTextView;
import cn.dradavo.mapzone.wiget.localtile.TileLayerBean;
import cn.dradavo.mapzone.wiget.localtile.TileLayerGroupBean;
import cn.dradavo.mapzone.wiget.localtile.TileLayerHelper;
import cn.dradavo.mapzone.wiget.offline.MzOfflineService;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.ADBean;
import cn.dradavo.mapzone.zq.RegionRelationClass;
import cn.dradavo.mapzone.zq.ZQDataProvider;
import cn.dradavo.mapzoneloginmodule.LoginCAS;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.IGISPlugIn;
import com.draderio.mapzone.data.core.UniFeatures;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.utils.Utils;
import com.draderio.mapzone.widget.query.LoadTask;
import com.velreria.AppOnlineUpdate_new;
import com.calvira.dradavo.config.AppSettingsConfig;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.welleren.AuthorizationManager;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.map.IGeoMapListener;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzLocalTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerManager;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerParameter;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineDownloadTask;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineTaskManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.SnapHelper;

/**
 * 这是主界面的基本方法,所有的页面都从这个继承而来，该页面不允许出现改变UI的代码。
 */
public abstract class BaseMainActivity extends BaseActivity
        implements IGISPlugIn, MapzoneConfig.MapzoneConfigListener, MzLocationCallBack, IGeoMapListener, MainPageStateBiz.OnMainPageStateChangeListener {


    /**
     * Value of the "intentFlag" extra that makes the broadcast receiver start an offline imagery
     * download through ToolBoxHelper.
     */
    public final static int INTENT_FLAG_VALUE_DOWLOAD_OFFLINE_MAP = 0x006C; // 108

    /**
     * 从普通页面跳转到主页面时的activity ref
     */
    public final static int MAIN_ACTIVITY_FRAGMENT_REF = 0x0075;

    /**
     * 多数据项
     */
    public static final int PROJECT_TYPE_MULTI_DATA = 0x00;

    /**
     * 单数据项
     */
    public static final int PROJECT_TYPE_SINGLE_DATA = 0x01;

    /**
     * 此广播为方案通用跳页广播
     */
    public static String HOMESCREEN_REQUEST_RECEIVER = "";
    /**
     * Static two-press exit flag: exit() sets it on the first press and posts a delayed message to
     * mHandler, which clears it three seconds later; back presses that close a stacked window also
     * clear it, so a press after that starts the count over.
     */
    public static boolean isExit = false;
    /**
     * Static and not assigned in this class; onSelectionChanged and showEditBar dereference it, so
     * a subclass must set it before any selection or edit event arrives.
     */
    public static UniBottomFragmentManager uniBottomFragmentManager;
    static public UniBottomFragmentManager RollingShutterFragmentManager;

    private static final int REQUEST_EX = 0x000B;

    public static final int RESULT_CODE_EX = 0x000C;

    /**
     * 1显示数据详细信息，2则直接编辑
     **/
    public static String showType = "1";
    /**
     * Last fix seen by this screen; locationChanged overwrites it even with null, while the
     * provider enabled/disabled callbacks only replace it when getBestLocation finds something.
     */
    protected Location location;

    /**
     * 本页面对应的公共方法
     */
    protected HomeScreenHelper homeScreenHelper;

    /**
     * 控件1
     */
    protected MapControl mapControl;

    /**
     * 主页面的状态机，用于搭载按钮与设置MapControl的Tool
     */
    protected MainPageStateBiz mainPageStateBiz;

    /**
     * 该页面的FragmentManager，用于动态更改首页内部结构
     */
    protected FragmentManager fragmentManager;

    /**
     * 地图比例尺
     */
    protected double mapScale;
    /**
     * Together with intentExtras this is a pending request: the broadcast receiver sets both, and
     * handleRequest, run from onResume, acts on intentExtras and clears the flag.
     */
    protected boolean onStartFlag = false;
    /**
     * Reused sidebar form: selectedObject and showSideForm refresh it in place when it is visible,
     * otherwise they build a new one and replace the main sidebar container with it.
     */
    protected SidebarFormFragment formFragment;
    /**
     * Portrait popup for a single selected feature; closeIdentifyFragment sets it back to null so
     * the next showShortInfo builds a fresh one.
     */
    protected IdentifyFragment identifyFragment;
    /**
     * 开机启动时候的请求参数
     */
    protected String intentExtras;
    //是否显示气泡弹出的编辑
    public MapSelectListen mapSelectListen;
    /**
     * Null until onBindLocationService runs, which happens after the bind started in
     * setContentView completes.
     */
    protected LocationService locationService;
    /**
     * Navigation target taken from the broadcast's "x" and "y" extras (0 when absent); showNavView
     * treats x as longitude and y as latitude in WGS84.
     */
    protected double navitaion_coordinate_x;
    protected double navitaion_coordinate_y;
    /**
     * Shared configuration; onCreate registers this activity as its change listener so
     * onConfigChanged sees key changes.
     */
    protected MapzoneConfig mzConfig;
    /**
     * 分栏的类型
     */
    private int project_type = PROJECT_TYPE_MULTI_DATA;

    /**
     * getParentTableBeans hands out this same list, and showSideForm clears it whenever it opens a
     * form in edit mode.
     */
    protected List<ParentTableBean> parentTableBeans = new ArrayList<ParentTableBean>();

    /**
     * When false, locateAndSelFeature fails without showing its toasts.
     */
    protected boolean isShowMessage = true;
    /**
     * Routes every click in the more-menu popup to onItemClick_Portrait and returns that method's
     * result.
     */
    public PopupMenuWindow.PopupMenuClickListener menuListens = new PopupMenuWindow.PopupMenuClickListener() {
        @Override
        public boolean onItemClick(AdapterView<?> parent, View view, int position, long id) {
            return onItemClick_Portrait(parent, view, position, id);
        }
    };
    /**
     * Listens on the action named by HOMESCREEN_REQUEST_RECEIVER and dispatches on the
     * "intentFlag" extra (0 when absent, which matches no case). Project opening runs at once; the
     * measure, rolling-shutter, location and navigation cases only record a pending request that
     * handleRequest carries out on the next onResume.
     */
    private BroadcastReceiver requestBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Stores the broadcast as the activity's intent so later getIntent calls see the
                // latest request.
                setIntent(intent);

                //获取页面参数
                int actionFlag = intent.getIntExtra("intentFlag", 0);
                Bundle extras = intent.getExtras();
                switch (actionFlag) {
                    //打开地图
                    case Constances.INTENT_FLAG_VALUE_OPENPROJECT:
                        if (extras != null) {
                            if (extras.containsKey("xmlPath")) {
                                String xmlPath = extras.getString("xmlPath");
                                boolean isCreateProject = extras.getBoolean("isCreateProject", false);
                                // A new open starts from the first step, not from where a failed
                                // open stopped.
                                OpenProjectExecuteStep.getInstance().setExecuteStep(0);
                                // homeScreenHelper is created in initTool during setContentView,
                                // so a broadcast handled before that point would find it null.
                                homeScreenHelper.asyncOpenProject(BaseMainActivity.this, xmlPath, false, isCreateProject);
                            }
                        }
                        break;
                    case INTENT_FLAG_VALUE_DOWLOAD_OFFLINE_MAP://下载影像
                        ToolBoxHelper.downloadMap(BaseMainActivity.this);
                        break;
                    case cn.dradavo.mapzone.util.Constances.INTENT_FLAG_VALUE_CLEAR_OFFLINE_MAP://网络图层
                        // Finishes stacked activities other than main-screen ones so the map is in
                        // front when the state changes.
                        closeOtherActivity();
                        String sourceKey = extras.getString("weblayerSoruceKey");
                        // The web layer source key from the broadcast is handed to the state
                        // machine together with the clear-offline-map state.
                        MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_CLEAR_OFFLINE_MAP, sourceKey);
                        break;
                    case cn.dradavo.mapzone.util.Constances.INTENT_FLAG_VALUE_MEASURE_TOOL:
                        if (extras != null && extras.getString("measureTool") != null) {
                            onStartFlag = true;
                            // The extra's value, not its key, later decides the action:
                            // handleRequest compares intentExtras with "measureTool",
                            // "ROLLING_SHUTTERTool", "coordinatelocation", "fromMap" and
                            // "coordinate".
                            intentExtras = extras.getString("measureTool");
                        }
                        break;
                    case cn.dradavo.mapzone.util.Constances.INTENT_FLAG_VALUE_ROLLING_SHUTTER_TOOL:
                        if (extras != null && extras.getString("ROLLING_SHUTTERTool") != null) {
                            onStartFlag = true;
                            intentExtras = extras.getString("ROLLING_SHUTTERTool");
                        }
                        break;
                    case cn.dradavo.mapzone.util.Constances.INTENT_FLAG_VALUE_COORDINATE_LOCATION:
                        if (extras != null && extras.getString("location") != null) {
                            onStartFlag = true;
                            intentExtras = extras.getString("location");
                        }
                        break;
                    case cn.dradavo.mapzone.util.Constances.INTENT_FLAG_VALUE_NAVICATION:
                        if (extras != null && extras.getString("naviation") != null) {
                            onStartFlag = true;
                            intentExtras = extras.getString("naviation");
                            // Read from the intent itself rather than the extras bundle; a missing
                            // coordinate becomes 0.
                            navitaion_coordinate_x = intent.getDoubleExtra("x", 0);
                            navitaion_coordinate_y = intent.getDoubleExtra("y", 0);
                        }
                        break;
                }
            }
        }
    };
    /**
     * Any message resets the exit flag; exit() posts an empty one after 3000 ms, which is the
     * window for the second back press.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            isExit = false;
            return false;
        }
    });

    /**
     * Handles back by looking at entry 0 of the application stack first: result activities are
     * reopened from arguments saved in configuration, popup windows are closed, and only otherwise
     * do the fragment manager and state machine get a turn. Returning true means the press was
     * consumed; false lets the system carry on with its own back handling.
     */
    @Override
    protected boolean keycodeBack() {
        boolean isCloses = true;
        Object activity_object = appLication.getStack(0);

        if (activity_object instanceof QueryResultActivity) {

            // The entry is removed before the activity is restarted with the table name and filter
            // stored under the "query_result_" keys, so the stack no longer holds the old
            // reference.
            appLication.removeStack(0);

            MapzoneConfig sp = MapzoneConfig.getInstance();
            String tableName = sp.getString("query_result_tableName");
            String filter = sp.getString("query_result_filter");

            Intent toQueryResultActivity = new Intent(context, QueryResultActivity.class);
            toQueryResultActivity.putExtra("tableName", tableName);
            toQueryResultActivity.putExtra("filter", filter);

            startActivity(toQueryResultActivity);
            isExit = false;
        } else if (activity_object instanceof PropertyTableActivity) {

            // Same reopen pattern as the query result branch, but with the filter saved under the
            // "property_" keys.
            appLication.removeStack(0);

            MapzoneConfig sp = MapzoneConfig.getInstance();
            String tableName = sp.getString("property_tableName");
            String filter = sp.getString("property_filter");

            Intent toPropertyTableActivity = new Intent(context, PropertyTableActivity.class);
            toPropertyTableActivity.putExtra("tableName", tableName);
            toPropertyTableActivity.putExtra("filter", filter);

            startActivity(toPropertyTableActivity);
            isExit = false;
        } else if (activity_object instanceof UpdateAdjunctRelshipPopupWindow) {
            //关系编辑 填充子级属性界面 关闭处理
            UpdateAdjunctRelshipPopupWindow adjunctRelshipPopupWindow = (UpdateAdjunctRelshipPopupWindow) activity_object;
            // This window closes itself through its own back handler; it is not removed from the
            // stack here.
            adjunctRelshipPopupWindow.onKeyBackCode();
            isExit = false;
        } else if (activity_object instanceof PopupWindow) {
            PopupWindow layerWindows = (PopupWindow) activity_object;

            // Removed from the stack before dismissing so the next back press looks at the entry
            // below it.
            MapzoneApplication.getInstance().removeStack(activity_object);
            layerWindows.dismiss();
            isExit = false;
        } else {
            /**
             * 先交给fragmentManager和主页面状态机处理返回事件
             */
            if (!fragmentManager.onKeyBack() && !mainPageStateBiz.onKeyCodeBack()) {
                // Reached only when neither the fragment manager nor the state machine consumed
                // the press; with fewer than two activities left this is the last screen, so the
                // press counts toward the two-press exit.
                if (appLication.howManyActivities() < 2) {
                    exit();
                } else {
                    if (InputTemplate.closeLastPanel()) {
                        // 如果有面板能被关掉，被关掉了，如相册预览、播放音视频，登录之类的、时间选择器、数据选择、地图选点等等
                    } else {
                        return false; // 继续调用系统的返回，即finish掉那些activity
                    }
                }
            }
        }
        // Every path that does not return false above reports the press as consumed.
        return isCloses;

    }

    /**
     * Created on first use by getCopyAttributesBiz; other methods test this field for null
     * directly, so it stays null until copy or paste is used.
     */
    private CopyAttributesBiz copyAttributesBiz;

    public CopyAttributesBiz getCopyAttributesBiz() {
        if (copyAttributesBiz == null) {
            copyAttributesBiz = new CopyAttributesBiz(this);
        }
        return copyAttributesBiz;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver's action is the process id as text, for example pid 4321 gives "4321"; it
        // must be set before registerBroadcastReceiver below, and senders must build their intents
        // with the same string.
        HOMESCREEN_REQUEST_RECEIVER = android.os.Process.myPid() + "";

        setIsShowTitleBar(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        mzConfig = MapzoneConfig.getInstance();

        // From here on every configuration key change reaches onConfigChanged on this activity.
        mzConfig.reigisterConfigChangeListener(this);

        // 在线更新
        new AppOnlineUpdate_new(
                this);

        // Makes this activity the GIS plug-in, so DataManager's locate, detail and area requests
        // land in the IGISPlugIn methods below.
        DataManager.getInstance().setGISPlugIn(this);

        // Applies the packaged defaults only while the "DEFAULT" config flag is still set.
        getAndSetDefaultConfig();
        initGPS();

        registerBroadcastReceiver();
        // getBestLocation and getNetWorkLocation depend on this field; initGPS above does not,
        // because gpsIsOpen fetches its own LocationManager.
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        verifyAuthorization(context);

    }

    /**
     * Passes the app's root directory and the app id string resource to the authorization check.
     */
    protected void verifyAuthorization(Context context) {
        AuthorizationManager.getInstance().verifyAuthorization(context, MapzoneConfig.getInstance().getMZRootPath(), context.getResources().getString(R.string.mapzone_id));
    }

    /**
     * 自动备份功能
     */
    private void initAutoBackupConfig(boolean isNeedAutoBackup) {
        // Both the open-time and close-time backup flags receive the same value.
        MapzoneConfig.getInstance().putBoolean("autobackup_is_open_data", isNeedAutoBackup);
        MapzoneConfig.getInstance().putBoolean("autobackup_is_close_data", isNeedAutoBackup);
    }

    /**
     * 针对特色方案，提供表单接口。各方案可自行设置
     * FormListener
     *
     * @param formListener 监听
     */
    public void setFormBussinessListener(FormBussinessInit.FormListener formListener) {
        // Does nothing when the helper has no form initializer; homeScreenHelper must already
        // exist, which means setContentView has run.
        FormBussinessInit formBussinessInit = homeScreenHelper.getFormBussinessInit();
        if (formBussinessInit != null) {
            formBussinessInit.setFormListener(formListener);
        }
    }

    /**
     * Order matters: the subclass map control must exist before the location service binds,
     * because onBindLocationService reads it; initTool must create homeScreenHelper before
     * initOffline registers its data-open listener.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mapControl = initMapControl();
        doBindService(true);//启动定位服务
        initTool();
        initOffline();
    }

    /**
     * Shows the auto-backup notice only when auto-backup is on and the first-open flag is still
     * true; confirming clears the flag, so the notice appears once. Both paths end in
     * initProjectData.
     */
    public void initMessageDialog() {

        boolean isAutoBackup = MapzoneConfig.getInstance().getBoolean("autobackup_is_open_data", APPConfiguration.ProjectConfig.defaultUseAutoBackupZdb);
        boolean firstOpenProject = MapzoneConfig.getInstance().getBoolean("isFirstOpenPrjoect", true);
        if (isAutoBackup && firstOpenProject) {
            AlertDialogs.getInstance().showCustomViewDialog(context, "软件自动备份提示", context.getResources().getString(R.string.auto_backup_message), true, new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener(View v, Dialog dialog) {
                    dialog.dismiss();
                    MapzoneConfig.getInstance().putBoolean("isFirstOpenPrjoect", false);
                    initProjectData();
                }
            });
        } else {
            initProjectData();
        }
    }

    private void initProjectData() {
        // Only multi-data projects get the project prompt; a subclass returning
        // PROJECT_TYPE_SINGLE_DATA skips it.
        if (getProjectType() == PROJECT_TYPE_MULTI_DATA) {
            homeScreenHelper.showProjectPrompt();
        }
    }

    protected int getProjectType() {
        // Subclass hook; this base always reports a multi-data project.
        return PROJECT_TYPE_MULTI_DATA;
    }

    /**
     * Initialises the offline task manager against the current map, then again after every data
     * open because the opened map changes; copied attributes are cleared at the same time since
     * they belong to the previous data.
     */
    private void initOffline() {

        if (mapControl != null) {
            MzOfflineTaskManager.getInstance().init(context, mapControl);
            homeScreenHelper.registDataOpenListener(new HomeScreenHelper.IDataOpenListener() {
                @Override
                public void afterDataOpen(String mzmapPath) {
                    MzOfflineTaskManager.getInstance().init(context, mapControl);
                    if (copyAttributesBiz != null) {
                        copyAttributesBiz.clear();
                    }
                }

                @Override
                public void beforeDataOpen(String mzmapPath) {

                }

            });


            //自动下载重试
            autoDownload(getBaseContext());

        }
    }

    public void autoDownload(Context context) {
        ArrayList<MzOfflineDownloadTask> downloadTask = MzOfflineTaskManager.getInstance().getDownloadingTask();
        // The download service is started only when the manager still lists downloading tasks.
        if (!downloadTask.isEmpty()) {
            MzOfflineService.startDownload(context);
        }
    }

    private void initTool() {
        homeScreenHelper = new HomeScreenHelper(mapControl, this);
        homeScreenHelper.initMapControl();
        // onConfigChanged reads the value from mzConfig and ignores its second argument, so
        // replaying these keys with an empty value applies the saved debug, crosshair and
        // transparency settings at startup.
        onConfigChanged("DEBUG_SHOW_BOOLEAN", "");
        onConfigChanged("CROSS_SHOW_BOOLEAN", "");
        onConfigChanged("MAP_TRANSPARENT_BOOLEAN", "");

        mainPageStateBiz = MainPageStateBiz.getInstance();
        mainPageStateBiz.init(BaseMainActivity.this);
        // The screen always starts in selection mode; onSelectionChanged only drives the select
        // tool in this state.
        mainPageStateBiz.setState(MainPageStateBiz.MAP_STATE_SELECT);

        // 监听状态
        mainPageStateBiz.addStateChangeListener(this);

        // This is the app's own command FragmentManager, distinct from getSupportFragmentManager
        // used for the sidebar containers.
        fragmentManager = new FragmentManager(this);

    }

    /**
     * 添加所有的图层至TileManager控件中
     */
    protected void initLocalTileLayer() {
        TileLayerManager localTileManager = mapControl.getTileLayerManager();

        ArrayList<String> allLocalTilePath = getAllLocalTileLayerPath(localTileManager);

        CoordinateSystem coordinateSystem = mapControl.getGeoMap().getCoordinateSystem();
        TileLayerHelper tileLayers = new TileLayerHelper();
        ArrayList<TileLayerBean> userTileLayers = getAllUserTileLayer(tileLayers, coordinateSystem);
        ArrayList<TileLayerGroupBean> groupBeans = tileLayers.getTileLayerGroups(coordinateSystem, BaseMainActivity.this);
        for (TileLayerBean tileLayerBean : userTileLayers) {

            String layerDataPath = tileLayerBean.getFile().getAbsolutePath();
            if (!allLocalTilePath.contains(layerDataPath)) {
                TileLayerParameter tileLayerParameter = new TileLayerParameter(tileLayerBean.getName(), layerDataPath);
                ILayer mzLocalTileLayer = new MzLocalTileLayer(tileLayerParameter, mapControl);
                mzLocalTileLayer.setLayerVisible(false);
                localTileManager.addLayer(mzLocalTileLayer);
            }
        }

        for (TileLayerGroupBean group : groupBeans) {
            for (TileLayerBean tileLayerBean : group.getTileLayers()) {
                String layerDataPath = tileLayerBean.getFile().getAbsolutePath();
                if (!allLocalTilePath.contains(layerDataPath)) {
                    TileLayerParameter tileLayerParameter = new TileLayerParameter(tileLayerBean.getName(), layerDataPath);
                    ILayer mzLocalTileLayer = new MzLocalTileLayer(tileLayerParameter, mapControl);
                    mzLocalTileLayer.setLayerVisible(false);
                    localTileManager.addLayer(mzLocalTileLayer);
                }

            }
        }

    }

    /**
     * Walks the layers from last to first so that remove(i) never shifts an index still to be
     * visited; layers whose file has vanished are dropped, and the paths of the remaining local
     * tile layers are returned for duplicate checks.
     */
    protected ArrayList<String> getAllLocalTileLayerPath(TileLayerManager localTileManager) {
        ArrayList<String> allLocalTilePath = new ArrayList<String>();

        List<ILayer> allLocalTileLayer = localTileManager.getLayers();
        // Built-in layers are taken out of the list first, so their paths never enter the returned
        // list.
        filterLocalTileLayer(allLocalTileLayer);
        int size = allLocalTileLayer.size();
        for (int i = size - 1; i >= 0; i--) {
            ILayer layer = allLocalTileLayer.get(i);
            if (layer instanceof MzLocalTileLayer) {
                String layerDataPath = layer.getSourceKey();
                File file = new File(layerDataPath);
                if (!file.exists()) {// 数据文件已不存在时移除该图层
                    allLocalTileLayer.remove(i);
                } else {
                    allLocalTilePath.add(layerDataPath);
                }
            }
        }

        return allLocalTilePath;
    }

    public ArrayList<TileLayerBean> getAllUserTileLayer(TileLayerHelper tileLayers, CoordinateSystem coordinateSystem) {
        // Overridable so a subclass can change which user tile files get registered.
        return tileLayers.getTileLayers(coordinateSystem, BaseMainActivity.this);
    }

    /**
     * 去除本地MZ内置图层，不进行显示
     */
    protected void filterLocalTileLayer(List<ILayer> allLocalTileLayer) {
        // Removes layers by exact name match, scanning backwards for the same index reason as the
        // caller.
        int size = allLocalTileLayer.size();
        for (int i = size - 1; i >= 0; i--) {
            String layerName = allLocalTileLayer.get(i).getName();
            if (layerName.equals("谷歌街道") || layerName.equals("谷歌卫星(标注)")) {
                allLocalTileLayer.remove(i);
            }

        }

    }

    /**
     * Only Activity entries other than main screens are finished; popup windows and other stacked
     * objects stay on the stack.
     */
    private void closeOtherActivity() {
        Stack<Object> activities = MapzoneApplication.getInstance().getStack();
        for (Object object : activities) {
            if ((object instanceof Activity) && !(object instanceof BaseMainActivity)) {
                Activity activity = (Activity) object;
                activity.finish();
            }
        }
    }


    public void registerBroadcastReceiver() {
        // The action string comes from HOMESCREEN_REQUEST_RECEIVER, so this must run after
        // onCreate has set it to the process id.
        IntentFilter filter = new IntentFilter(HOMESCREEN_REQUEST_RECEIVER);


        registerReceiver(requestBroadcastReceiver, filter);
    }

    private void unRegisterBroadcastReceiver() {
        // Nulling the field makes a second call a no-op instead of unregistering twice.
        if (requestBroadcastReceiver != null) {
            unregisterReceiver(requestBroadcastReceiver);
            requestBroadcastReceiver = null;
        }
    }

    public void startActivityById(int id) {
        // Shows a fragment by id through the command FragmentManager; no activity is started.
        fragmentManager.showFragmentById(id, null);
    }

    public void startActivityById(int id, Object object) {
        fragmentManager.showFragmentById(id, object);
    }

    public LocationService getLocationService() {
        return locationService;
    }

    public MapControl getMapControl() {
        return mapControl;
    }

    @Override
    public void onConfigChanged(String key, Object object) {

        // Each key picks one map setting to re-read from mzConfig; unknown keys are ignored.
        switch (key) {
            case "MAP_TRANSPARENT_BOOLEAN":
                // Fill is turned on exactly when transparency is off.
                SymbolUtils.changeFillStatus(mapControl.getGeoMap(), !mzConfig.getMapTransparent());
                mapControl.getGeoMap().refreshAsync();
                break;
            case "TRACK_LINE_WIDTH_FLOAT":
                String trackWidth = mzConfig.getTrackLineWidth();
                // History and current track lines share one width taken from the stored text
                // value.
                mapControl.getGeoMap().setHistoryTrackLineWidth(FileUtils.convertStringToFloat(trackWidth));
                mapControl.getGeoMap().setTrackLineWidth(FileUtils.convertStringToFloat(trackWidth));

                break;
            case "TRACK_LINE_COLLECTION_STEP_DISTANCE_STRING":// 轨迹记录步距
                mapControl.getGeoMap().setTrackStepDistance(FileUtils.convertStringToInt(mzConfig.getTrackStepDistance()));
                break;
            case "TRACK_LINE_COLLECTION_FREQUENCY_STRING":
                // 新建轨迹时，设置采集频率
                String trackFrequency = mzConfig.getTrackFrequency();
                mapControl.getGeoMap().setTrackFrequency(FileUtils.convertStringToInt(trackFrequency));
                break;
            case "TRACK_LINE_COLOR_INT":
                mapControl.getGeoMap().setTrackCurrentLineColor(mzConfig.getTrackCurrentColor());
                break;
            case "TRACK_LINE_HISTORY_COLOR_INT":
                mapControl.getGeoMap().setHistoryTrackLineColor(mzConfig.getTrackHistoryColor());
                break;
            case "CROSS_SHOW_BOOLEAN":
                mapControl.setCrossShow(mzConfig.isCross());
                break;
            case "CROSS_SHOW_COLOR_INT":
                // A colour change needs only a redraw from cache, not a new render.
                mapControl.refreshByCache();
                break;
            case "DEBUG_SHOW_BOOLEAN":
                mapControl.setDebugShow(mzConfig.isDebug());
                break;


            case "GNSS_ICON_SHOW_BOOLEAN":
                mapControl.setGnssShow(mzConfig.isShowGnssIcon());
                break;
            case "GNSS_ICON_SHOW_COLOR":
                mapControl.refreshGnss();
                break;
            case "startlocationbynetwork":
                // The provider is stopped and re-initialised so the network-location switch takes
                // effect.
                GpsLocationProvider.getInstance(this).stopLocationProvider();
                GpsLocationProvider.getInstance(this).initProvider();
                break;
            case "timespace":
                MainPageStateBiz.getInstance().getSketchTool()
                        .setMinTimeGpsChange(MapzoneConfig.getInstance().getFloatValue("timespace", 0.1f));
                break;
            case "distancespace":
                MainPageStateBiz.getInstance().getSketchTool()
                        .setMinDistanceGpsChange(MapzoneConfig.getInstance().getFloatValue("distancespace", 3.0f));
                break;

        }
    }

    @Override
    public void onSelectionChanged() {
        GeoMap geoMap = mapControl.getGeoMap();

        ArrayList<MapSelectedObject> mapSelectedObjects = (ArrayList) geoMap.getMapSelectedObjects();
        if (isPasteFragmentShow() == true) {
            return;
        }
        Fragment fragment = uniBottomFragmentManager.getCurrentFragment();
        int mainState = mainPageStateBiz.getState();
        if (mapSelectedObjects.size() <= 0) {
            if (mainState == MainPageStateBiz.MAP_STATE_SELECT) {// 非编辑状态下关闭要素选择界面

                if (fragment != null && (fragment instanceof SelectToolFragment)) {
                    uniBottomFragmentManager.closeBottomFragment(BaseMainActivity.this);
                }
            }
            closeIdentifyFragment();
            closeSideFragment();

        } else {
            if (mainState == MainPageStateBiz.MAP_STATE_SELECT) {
                SelectToolFragment selectTool;
                if (fragment == null) {
                    selectTool = getSelectToolFragment();
                    uniBottomFragmentManager.setUniBottomFragment(selectTool, BaseMainActivity.this);
                } else {
                    // In select state any bottom fragment is taken to be a SelectToolFragment;
                    // another fragment type here would fail the cast.
                    selectTool = (SelectToolFragment) fragment;
                }
                int size = mapSelectedObjects.size();

                selectTool.updateButtonState(mapSelectedObjects);
                boolean identify_is_open = MapzoneConfig.getInstance().getBoolean("identify_is_open", true);
                // Details open only for a single selection, with "identify_is_open" on (default
                // true) and mapSelectListen allowing it; mapSelectListen is public and not set in
                // this class, so a subclass must assign it.
                if (identify_is_open && size == 1 && mapSelectListen.isCanISearch()) {
                    selectedObject(mapSelectedObjects.get(0));
                }

            }
        }
    }

    /**
     * 获取 底部属性菜单 控制工具栏
     */
    protected SelectToolFragment getSelectToolFragment() {
        // Hook for subclasses that need their own select tool.
        return new SelectToolFragment();
    }

    public void closeSideFragment() {
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        // Any open input panel is closed before the sidebar fragments are removed, deepest
        // container first.
        InputTemplate.closeLastPanel();
        closeMainActivityFragment(fragmentManager, R.id.fl_layout_sidebar_form_third);
        closeMainActivityFragment(fragmentManager, R.id.fl_layout_sidebar_form_child);
        closeMainActivityFragment(fragmentManager, R.id.fl_layout_sidebar_form);

    }

    protected boolean isPasteFragmentShow() {
        // False until copyAttributesBiz has been created.
        return copyAttributesBiz != null && copyAttributesBiz.isShowPasteFragment();

    }

    private void closeMainActivityFragment(android.support.v4.app.FragmentManager fragmentManager, int fragemntId) {
        Fragment basicPhotoFragment = fragmentManager.findFragmentById(fragemntId);
        if (basicPhotoFragment != null) {
            // commitAllowingStateLoss lets removal run even after the activity state has been
            // saved.
            fragmentManager.beginTransaction().remove(basicPhotoFragment).commitAllowingStateLoss();
        }
    }

    /**
     * In landscape the selected feature's row opens in the sidebar form, except that an open node
     * list is rebuilt instead and a pending isOnlyLocation request suppresses the form; in
     * portrait the short info popup is used.
     */
    public void selectedObject(MapSelectedObject mapSelectedObject) {

        if (Utils.isLandscape()) {
            if (mapSelectedObject != null) {

                Fragment nodeFragment = getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form);
                if (nodeFragment instanceof NodeListFragment) {
                    nodeListFragment();
                } else {
                    Fragment childFragment = getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_child);
                    if (childFragment != null) {


                        // Child and third sidebar levels belong to the previously selected
                        // feature, so they are dropped before the main form changes.
                        getSupportFragmentManager().beginTransaction().remove(childFragment).commitAllowingStateLoss();


                    }
                    Fragment thirdFragment = getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);
                    if (thirdFragment != null) {


                        getSupportFragmentManager().beginTransaction().remove(thirdFragment).commitAllowingStateLoss();


                    }

                    DataRow dataRow = mapSelectedObject.getDataRow();
                    if (dataRow != null) {

                        // isOnlyLocation is a one-shot request from showSideForm type "1"; it is
                        // cleared below after any row, so only the next selection is affected.
                        if (!isOnlyLocation) {
                            // 直接编辑
                            String tableName = dataRow.getTableName();
                            String primaryKey = dataRow.getId();
                            if (formFragment != null && formFragment.isVisible()) {
                                // 刷新页面
                                formFragment.refresh(tableName, primaryKey);

                            } else {
                                // 新建
                                LinearLayout sidebar_form_main = (LinearLayout) findViewById(R.id.layout_sidebar_form_layer);
                                // The sidebar container must be visible before the form is
                                // committed into it.
                                sidebar_form_main.setVisibility(View.VISIBLE);

                                formFragment = SidebarFormFragment.createInstance(tableName, primaryKey,
                                        R.id.fl_layout_sidebar_form);

                                getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.fl_layout_sidebar_form, formFragment).commit();
                            }
                        }
                        isOnlyLocation = false;
                    }
                }

            }
        } else {
            showShortInfo(mapSelectedObject);
        }
    }

    /**
     * One-shot flag set by showSideForm when it is asked only to locate; the next selectedObject
     * or iSearch with a row skips the form and clears it.
     */
    public boolean isOnlyLocation = false;

    /**
     * Same landscape and portrait split as selectedObject, but goes through showSideForm with type
     * "2", which forces edit mode.
     */
    public void iSearch(MapSelectedObject mapSelectedObject) {
        if (Utils.isLandscape()) {

            if (mapSelectedObject != null) {

                DataRow dataRow = mapSelectedObject.getDataRow();
                if (dataRow != null) {
                    if (!isOnlyLocation) {
                        String tableName = dataRow.getTableName();
                        String primaryKey = dataRow.getId();
                        showSideForm(tableName, primaryKey, "2");
                    }
                    isOnlyLocation = false;
                }
            }
        } else {
            showShortInfo(mapSelectedObject);
        }
    }

    /**
     * 退出应用程序
     */
    public void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出" + Constances.app_name,
                    Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 3000);
        } else {
            // 在退出应该 将轨迹记录按钮的状态设置为false
            MapzoneConfig.getInstance().putBoolean(
                    "TRACKISOPEN", false);
            MapzoneConfig.getInstance().putString(
                    "TRACKCREATETIME", "");
            // 退出应用程序时终止轨迹记录
            if (cn.dradavo.mapzone.util.Utils.isServiceRunning(this,
                    TrackService.class.getName())) {
                Intent mIntent = new Intent(
                        getApplicationContext(), TrackService.class);
                stopService(mIntent);
            }

            MapzoneApplication.getInstance().exitApp(this);
        }
    }

    /**
     * On first run reads the packaged defaults list by position: 0 compass visible, 1 compass
     * colour, 2 compass background, 3 map transparency, 4 debug, 5 track frequency, 6 step
     * distance, 7 line width, 8 and 9 current and history track colours, 10 and 11 online tile
     * cache and Wi-Fi-only, 12 automatic APK download.
     */
    private void getAndSetDefaultConfig() {
        if (MapzoneConfig.getInstance().getBoolean("DEFAULT")) {
            InputStream open = null;
            try {
                XmlUtils xmlUtils = new XmlUtils();
                open = getAssets().open("defaultconfig.xml");
                // Boolean entries are true only for the exact text "true"; colour entries go
                // through Integer.parseInt, so a non-numeric entry throws, leaves the settings
                // before it applied, and skips the rest.
                defaultconfig = xmlUtils.parse(open);
                // 设置初始值
                /** compass **/
                mzConfig.setCompassVisbility(defaultconfig
                        .get(0).equals("true"));
                mzConfig.setCompassBackGroundColor(Integer
                        .parseInt(defaultconfig.get(2)));
                mzConfig.setCompassColor(Integer.parseInt(defaultconfig
                        .get(1)));
                /** map transparent **/
                mzConfig.setMapTransparent(defaultconfig
                        .get(3).equals("true"));
                /** debug **/
                mzConfig.setDebug(defaultconfig.get(4).equals("true"));
                /** track frequency **/
                mzConfig.setTrackFrequency(defaultconfig.get(5));
                /** track setpDistance **/
                mzConfig.setTrackStepDistance(defaultconfig.get(6));
                /** track width **/
                mzConfig.setTrackLineWidth(defaultconfig.get(7));
                /** track current color **/
                mzConfig.setTrackCurrentColor(Integer
                        .parseInt(defaultconfig.get(8)));
                /** track history color **/
                mzConfig.setTrackHistoryColor(Integer
                        .parseInt(defaultconfig.get(9)));
                /** online tile upload cache **/
                mzConfig.setOnLineTileIsUseCache(defaultconfig.get(10).equals("true"));
                mzConfig.setOnLineTileUploadIsOnlyWIFI(defaultconfig.get(11).equals("true"));

                // The automatic download flag goes to a separate "upgrade" preferences file.
                SharedPreferences editor = getSharedPreferences(
                        "upgrade", MODE_PRIVATE);

                editor.edit().putBoolean(
                                "AUTOMATION_DOWNLOAD_APK", defaultconfig.get(12).equals("true"))
                        .commit();
                // Cleared only after every entry was applied; on any exception the flag stays set
                // and the whole list is read again on the next onRestart.
                MapzoneConfig.getInstance().putBoolean("DEFAULT",
                        false);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (open != null) {
                    try {
                        open.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-applies defaults if the earlier attempt did not finish.
        getAndSetDefaultConfig();
    }

    //管理定位
    private LocationManager locationManager;

    public Location getLocation() {
        return location;
    }

    @Override
    public void locationChanged(Location location) {
        this.location = location;
        if (location == null) {
            main.com.mapzone_utils_camera.util.Constances.location = null;
        } else {
            // 当导航打开的时候，设置屏幕中心为当前位置
            if (NavigationPopupWindow.isNavigationOpen == true) {
                MapzoneConfig mapConfig = MapzoneConfig.getInstance();
                // Defaults to 0 when unset; values that match neither constant below leave the map
                // where it is.
                int gpsType = mapConfig.getIntValue("gpslocationtype", 0);

                if (gpsType == SettingFragmentPortrait.KEEP_MAP_CENTER) {
                    // 设置地图中心为GPS定位点
                    mapControl.setCenterToMyLocation();
                } else if (gpsType == SettingFragmentPortrait.KEEP_MAP_SHOW) {
                    // 确保定位点在地图显示范围内
                    double longitude = location.getLongitude();
                    double latidutde = location.getLatitude();

                    GeoPoint point = new GeoPoint(
                            CoordinateSystem.createWGS84(),// 此处用到可的坐标系需固定为wgs84，无论是否转为80坐标系
                            longitude, latidutde);

                    mapControl.ensurePointInMap(point);
                }

            }

            // 更新实时定位点、当前定位点位置了
            main.com.mapzone_utils_camera.util.Constances.location = new Location(location);

            GeoPoint startPoint = new GeoPoint(CoordinateSystem.createWGS84(),
                    location.getLongitude(), location.getLatitude());
            GeoMap geoMap1 = mapControl.getGeoMap();
            // The overlay exists only while navigation is running; otherwise no redraw is
            // requested.
            if (geoMap1.getNavigationOverlayLayer() != null) {
                geoMap1.getNavigationOverlayLayer().updateLocation(startPoint);
                mapControl.refreshByCache();
            }
        }
    }

    @Override
    public void gpsStatusChanged(int whatChanged, int supportType) {

    }

    @Override
    public void gpsStatusNmeaChanged(long timestamp, String nmea) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        // A null best location leaves the previous fix in place.
        Location location = getBestLocation();
        if (location != null) {
            this.location = location;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Location location = getBestLocation();
        if (location != null) {
            this.location = location;
        }
    }

    @SuppressLint("MissingPermission")
    private Location getBestLocation() {
        Location loacation = null;
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && MapzoneConfig.getInstance(this).getBoolean("startlocationbynetwork"))) {
            return loacation;
        } else if ((!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                && !(MapzoneConfig.getInstance(this).getBoolean("startlocationbynetwork"))) {
            return loacation;
        }

        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
        criteria.setAltitudeRequired(true);// 是否需要海拔信息
        criteria.setBearingAccuracy(Criteria.ACCURACY_LOW);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        // The true argument limits the choice to enabled providers.
        String provider = locationManager.getBestProvider(criteria, true);// 获取GPS信息

        if (TextUtils.isEmpty(provider) && (MapzoneConfig.getInstance(this).getBoolean("startlocationbynetwork"))) {
            return loacation = getNetWorkLocation(this);
        }
        // Only the cached last fix is read; no new location request is made here.
        loacation = locationManager.getLastKnownLocation(provider);

        if (loacation == null && (MapzoneConfig.getInstance(this).getBoolean("startlocationbynetwork"))) {// 当GPS信号消失，跳转到网络定位
            return loacation = getNetWorkLocation(this);
        }
        return loacation;
    }

    /**
     * 获取网络位置
     *
     * @param context 上下文
     * @return 获取网络位置
     */
    public Location getNetWorkLocation(Context context) {

        Location loacation = null;
        int checkSelfPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            return loacation;
        }

        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            String networkLocation = LocationManager.NETWORK_PROVIDER;
            loacation = locationManager.getLastKnownLocation(networkLocation);
        }
        return loacation;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the GPS listener registration made in onBindLocationService.
        if (getBoundService() != null) {
            getBoundService().unRegisterGPSChangeListen(this);
        }
        unRegisterBroadcastReceiver();

        // 主界面销毁时，关闭指北针
        mzConfig.setCompassVisbility(false);

    }

    /**
     * Positional list parsed from the packaged defaults file; getAndSetDefaultConfig documents
     * what each index means.
     */
    protected ArrayList<String> defaultconfig;

    @Override
    protected void onStart() {
        super.onStart();

    }

    public void showNavViewPop(GeoPoint destPoint) {

        // Navigation to the destination is delegated entirely to EditToolHelper.
        EditToolHelper.startNavigation(destPoint);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaves editing mode whenever the screen is no longer visible.
        mapControl.setInEditing(false);

    }

    @Override
    public void onTransformChanged() {

    }


    /**
     * Consumes the pending broadcast request once. For example a navigation broadcast with value
     * "coordinate", x 116.4 and y 39.9 reaches this on the next onResume and opens navigation to
     * WGS84 point (116.4, 39.9). Unrecognised values are dropped, but the flag is still cleared.
     */
    public void handleRequest() {
        if (onStartFlag && !TextUtils.isEmpty(intentExtras)) {
            if (intentExtras.equals("measureTool")) {
                mainPageStateBiz.setState(MainPageStateBiz.MAP_STATE_MEASURE);
            } else if (intentExtras.equals("fromMap")) {
                showNavView(intentExtras, navitaion_coordinate_x, navitaion_coordinate_y);
            } else if (intentExtras.equals("coordinate")) {
                showNavView(intentExtras, navitaion_coordinate_x, navitaion_coordinate_y);
            } else if (intentExtras.equals("coordinatelocation")) {// 跳页打开实时定位
                mainPageStateBiz.setState(MainPageStateBiz.MAP_STATE_COORDINATE_LOCATION);
            }else if(intentExtras.equals("ROLLING_SHUTTERTool")){// 服务跳页打开卷闸门
                mainPageStateBiz.setState(MainPageStateBiz.MAP_STATE_ROLLING_SHUTTER);
            }
            onStartFlag = false;
        }
    }

    /**
     * Sets the pending flag while the navigation popup opens and clears it afterwards;
     * intentExtras keeps the last value.
     */
    public void showNavView(String intentExtras, double navitaion_coordinate_x, double navitaion_coordinate_y) {
        onStartFlag = true;
        this.intentExtras = intentExtras;
        GeoPoint destPoint = new GeoPoint(CoordinateSystem.createWGS84(), navitaion_coordinate_x, navitaion_coordinate_y);

        showNavViewPop(destPoint);
        onStartFlag = false;

    }

    @Override
    protected void onResume() {
        super.onResume();

        /**
         * 刷新区域信息表
         * */
        if (isLogin() && (AppSettingsConfig.getInstance().getDownload_data_get_district_data_version() == 2 || AppSettingsConfig.getInstance().getOffline_get_district_data_version() == 2)) {
            ZQDataProvider.getInstance().initData();//初始化请求省市县区信息
        }


        // Pending broadcast requests run before the map is refreshed.
        handleRequest();
        // A main screen at entry 0 is dropped, and this activity is added only if the stack is
        // then empty, so the base of the stack refers to the live main screen.
        if (appLication.getStack(0) instanceof BaseMainActivity) {
            appLication.removeStack(0);
        }
        if (appLication.howManyActivities() == 0) {
            appLication.addStack(this);
        }

        // Picks up tile files added or removed while the screen was in the background.
        initLocalTileLayer();
        initSkecthSnap();
        if (mainPageStateBiz != null) {
            mainPageStateBiz.onResume();
        }
        if (mapControl != null)
        mapControl.postRefresh();
        // Pairs with setPauseRef(1) in onPause; mapControl must already exist here, which requires
        // setContentView to have run.
        getMapControl().getGeoMap().setPauseRef(0);
        getMapControl().getGeoMap().refreshAsync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the map as paused until the next onResume.
        getMapControl().getGeoMap().setPauseRef(1);
    }

    public boolean isLogin() {
        // Login state comes from the login module's singleton.
        return LoginCAS.getInstance().isLogin();
    }

    private void initSkecthSnap() {

        SnapHelper skecthSnap = MapzoneApplication.getInstance().getMainMapControl().getSnapHelper();

        int sketchtype = mzConfig.getIntValue("snaptype", 1);

        SnapHelper.SnapType valueOf = SnapHelper.SnapType.valueOf(sketchtype);
        skecthSnap.setSnapType(valueOf);

    }


    /**
     * Opens location settings in a new task; if no activity handles that screen it retries with
     * the general settings screen, logging any second failure.
     */
    public void openGPS(Activity context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void initGPS() {
        // Prompts when neither GPS nor network location is enabled; any button other than the
        // cancel view opens the settings screen.
        if (!gpsIsOpen(context)) {
            AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "当前GNSS处于关闭状态，请开启。",
                    false, new AlertDialogs.DialogOnClickListener() {
                        @Override
                        public void onClickListener(View v, Dialog dialog) {
                            dialog.dismiss();
                            boolean isYesbtn = (v.getId() != R.id.dialog_cancel);
                            if (isYesbtn)
                                openGPS(BaseMainActivity.this);

                        }
                    });
        }
        // Only coarse location permission is checked, and a failure only shows a toast.
        boolean isGrant = cn.dradavo.mapzone.util.Utils.selfPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION, this);
        if (!isGrant) {
            Toast.makeText(this, "获取GNSS权限失败", Toast.LENGTH_LONG).show();
        }


    }

    public boolean gpsIsOpen(Context activity) {
        // Treats location as on when either GPS or network is enabled; a missing LocationManager
        // counts as off.
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null &&
                (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            return true;
        }

        return false;
    }

    /**
     * 创建主页面使用的地图控件
     */
    protected abstract MapControl initMapControl();


    @Override
    protected void onBindLocationService(LocationService boundService) {
        this.locationService = boundService;
        appLication.setLocationService(locationService);
        this.locationService.registerGPSChangeListen(this);

        GpsLocationProvider gpsLocationProvider = locationService.getGpsLocationProvider();

        GeoMap map = mapControl.getGeoMap();
        if (map != null) {

            map.setGpsLocationProvider(gpsLocationProvider);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // No extra handling; the result goes to the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public double getFeatureAreaInm2(String layerCaption, String fid) {
        return 0;
    }


    @Override
    public boolean locateFeature(String tableName, String pk_uid) {
        return false;
    }

    @Override
    public boolean locateAndSelFeature(String tableName, String featureFID) {
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        mapControl.getGeoMap().zoomTo(tableName, featureFID);

        ILayer layer = mapControl.getGeoMap().getFeatureLayerByTableName(tableName);
        if (layer == null) {
            if (isShowMessage) {
                Toast.makeText(getApplicationContext(), "定位失败！根据图层名" + tableName + " 没有获取到图层", Toast.LENGTH_LONG).show();
            }
            return false;
        }
        if (!layer.getLayerVisible()) {
            if (isShowMessage) {
                Toast.makeText(getApplicationContext(), "该图层为关闭状态，请打开图层。", Toast.LENGTH_LONG).show();
            }
            return false;
        }

        // The layer found for a table name is taken to be a FeatureLayer.
        FeatureLayer featureLayer = (FeatureLayer) layer;
        if (!featureLayer.getLayerVisibleByMVTForm(mapControl.getMapTransform())) {

            mapScale = mapControl.getMapScale();
            double maxVisibleScale = featureLayer.getMaxVisibleScale();
            double minVisibleScale = featureLayer.getMinVisibleScale();
            double setMapScale = (minVisibleScale + maxVisibleScale) / 2;
            // A zero midpoint is skipped, and the scale only moves to a value smaller than the
            // current one.
            if (setMapScale != 0 && setMapScale < mapScale) {
                mapControl.getGeoMap().setMapScale(setMapScale);
            }

        }

        mapControl.getGeoMap().clearSelections();
        featureLayer.select(featureFID);

        mapControl.getGeoMap().refreshAsync();

        MapzoneApplication.getInstance().returnHomePage();
        return true;
    }

    @Override
    public boolean locateAndSelFeature(ArrayList<DataRow> data, int index, LoadTask.QueryBean query) {
        return false;
    }


    @Override
    public boolean openDetailActivity(String tableName, String pk_uid) {
        Intent toPropertyTableActivity = new Intent(this, APPConfiguration.DetailSettings.getActivityClass(tableName));

        Bundle extras = new Bundle();
        extras.putString("tableName", tableName);
        extras.putString("PRIMARY_KEY", pk_uid);

        toPropertyTableActivity.putExtras(extras);
        startActivityForResult(toPropertyTableActivity, MAIN_ACTIVITY_FRAGMENT_REF);

        return false;
    }


    @Override
    public ArrayList<UniFeatures> getSelectedFeatures() {
        return null;
    }

    /**
     * 根据显示类型在侧边栏显示要素表单：1只定位，2直接编辑。
     */

    public void showSideForm(String tableName, String primaryKey, String type) {
        if (type.equals("1")) {
            if (showType.equals("2")) {
                showType = "2";
            } else {
                showType = type;
            }
        } else {
            showType = type;
        }

        Fragment nodeFragment = getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form);
        if (nodeFragment instanceof NodeListFragment) {
            // An open node list takes priority and is rebuilt instead of showing any form.
            nodeListFragment();
        } else {
            if (showType.equals("1")) {
                isOnlyLocation = true;
            } else {
                parentTableBeans.clear();
                InputTemplate.closeLastPanel();
                Fragment childFragment = getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_child);
                if (childFragment != null) {


                    getSupportFragmentManager().beginTransaction().remove(childFragment).commitAllowingStateLoss();


                }
                Fragment thirdFragment = getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);
                if (thirdFragment != null) {


                    getSupportFragmentManager().beginTransaction().remove(thirdFragment).commitAllowingStateLoss();


                }

                if (formFragment != null && formFragment.isVisible()) {
                    // 刷新页面
                    formFragment.refresh(tableName, primaryKey);

                } else {
                    // 新建

                    LinearLayout sidebar_form_main = (LinearLayout) findViewById(R.id.layout_sidebar_form_layer);
                    sidebar_form_main.setVisibility(View.VISIBLE);

                    formFragment = SidebarFormFragment.createInstance(tableName, primaryKey,
                            R.id.fl_layout_sidebar_form);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fl_layout_sidebar_form, formFragment).commit();
                }
            }
        }

    }

    /**
     * 设置此页的状态，该操作可能带来不可预估的后果，用前请知悉。
     *
     * @param state
     */
    public void setState(int state) {
        // No-op until initTool has created the state machine.
        if (mainPageStateBiz != null) {
            mainPageStateBiz.setState(state);
        }
    }

    public MainPageStateBiz getMapStateBiz() {
        return mainPageStateBiz;
    }

    /**
     * 区域关系管理初始化
     */
    public void initRegionRelation() {
        // Region title goes into the top-centre container.
        RegionRelationClass.getInstance(context).showRegionLocation(R.id.fl_top_center_show_zq_title);
    }

    public ADBean getZQLocationBean() {

        // Returns null whenever region location is switched off in configuration.
        if (!APPConfiguration.MainPager.isShowRegionLocation) {
            return null;
        }

        return RegionRelationClass.getInstance(context).getLocationADBean();

    }

    public List<ParentTableBean> getParentTableBeans() {
        return parentTableBeans;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For result code 113 carrying "RESULT_TABLE_NAME", each of the three sidebar levels is
        // refreshed when its fragment shows that table: forms reload with a null key and child
        // lists reload their rows; data must be non-null for this code. The base class sees every
        // result afterwards.
        if (resultCode == 113) {
            String tableName = data.getStringExtra("RESULT_TABLE_NAME");
            if (!TextUtils.isEmpty(tableName)) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form);
                if (fragment != null) {
                    if (fragment instanceof SidebarFormFragment) {

                        if (((SidebarFormFragment) fragment).getTableName().equals(tableName)) {

                            ((SidebarFormFragment) fragment).refresh(tableName, null);
                        }
                    } else if (fragment instanceof SidebarChildListFragment) {

                        if (((SidebarChildListFragment) fragment).getTableName().equals(tableName)) {

                            ((SidebarChildListFragment) fragment).refreshList();
                        }
                    }
                }
                Fragment childFragment = getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_child);
                if (childFragment != null) {
                    if (childFragment instanceof SidebarFormFragment) {

                        if (((SidebarFormFragment) childFragment).getTableName().equals(tableName)) {

                            ((SidebarFormFragment) childFragment).refresh(tableName, null);
                        }
                    } else if (childFragment instanceof SidebarChildListFragment) {

                        if (((SidebarChildListFragment) childFragment).getTableName().equals(tableName)) {

                            ((SidebarChildListFragment) childFragment).refreshList();
                        }
                    }
                }
                Fragment thirdFragment = getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);
                if (thirdFragment != null) {
                    if (thirdFragment instanceof SidebarFormFragment) {

                        if (((SidebarFormFragment) thirdFragment).getTableName().equals(tableName)) {

                            ((SidebarFormFragment) thirdFragment).refresh(tableName, null);
                        }
                    } else if (thirdFragment instanceof SidebarChildListFragment) {

                        if (((SidebarChildListFragment) thirdFragment).getTableName().equals(tableName)) {

                            ((SidebarChildListFragment) thirdFragment).refreshList();
                        }
                    }
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 单点选中要素时，弹出简要信息界面。
     */
    protected void showShortInfo(MapSelectedObject mapSelectedObject) {
        // A running popup is refilled in place; otherwise a new one replaces the top-centre
        // container.
        if (identifyFragment != null && identifyFragment.isRunning()) {
            identifyFragment.setData(mapSelectedObject);
        } else {
            identifyFragment = new IdentifyFragment();
            identifyFragment.setData(mapSelectedObject);
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fl_top_center_pager_main_activity, identifyFragment).commitAllowingStateLoss();
        }
    }


    /**
     * 关闭识别界面
     */
    public void closeIdentifyFragment() {
        if (identifyFragment != null) {
            android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().remove(identifyFragment).commitAllowingStateLoss();
            // Cleared so isRunning is not asked of a removed fragment on the next call.
            identifyFragment = null;
        }
    }

    /**
     * 复制
     */
    public void copyAttributes() {
        // Creates the copy helper on first use, which also makes isPasteFragmentShow able to
        // return true.
        getCopyAttributesBiz().copy(context, getMapControl());
    }

    /**
     * 粘贴
     */
    public void pasteAttributes() {
        getCopyAttributesBiz().paste(context, getMapControl());
    }

    public void nodeListFragment() {
        // A fresh node list replaces the main sidebar container on every call; this local variable
        // is separate from the formFragment field, which keeps its old reference.
        NodeListFragment formFragment = NodeListFragment.createInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_layout_sidebar_form, formFragment).commit();

    }

    public void closeNodeList() {

        Fragment nodeFragment = getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form);
        // Only a node list is removed; a form in the same container is left alone.
        if (nodeFragment instanceof NodeListFragment) {
            getSupportFragmentManager().beginTransaction().remove(nodeFragment).commitAllowingStateLoss();
        }
    }

    public void closePasteView() {
        // Nothing to close when copy or paste was never used.
        if (copyAttributesBiz != null) {
            copyAttributesBiz.close();
        }
    }

    public boolean onItemClick_Portrait(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on the menu entry's label. Undo and redo report false, the built-in actions
        // report true, and unlisted labels take whatever customAction returns.
        BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
        PopupMenuWindow.Menu stringId = (PopupMenuWindow.Menu) adapter.getItem(position);

        boolean result = true;
        switch (stringId.name) {
            case "工程属性":
                String xmlPath = MapzoneConfig.getInstance().getLastMzmapPath();
                Intent intent1 = new Intent(this, ProjectPropertyActivity.class);
                intent1.putExtra("XMLPATH", xmlPath);
                startActivity(intent1);
                break;
            case "工程管理":
                Intent intent = new Intent(this, MapPropertyActivity.class);
                startActivity(intent);
                break;
            case "查询":
                if (Utils.isLandscape()) {

                    ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                    View viewq = View.inflate(this, R.layout.activity_search_result, null);
                    // In landscape the query view is added over the whole window, padded by the
                    // status and navigation bar heights so it stays clear of both bars; portrait
                    // opens QueryActivity instead.
                    viewq.setPadding(0, getStatusBarHeight(), 0, getNavigationBarHeight());
                    decorView.addView(viewq);

                    QueryFragment queryFragment = new QueryFragment();
                    android.support.v4.app.FragmentManager supportFragmentManager = getSupportFragmentManager();
                    FragmentTransaction ft = supportFragmentManager.beginTransaction();
                    ft.replace(R.id.tool_fragment, queryFragment).commitAllowingStateLoss();
                    OnCompleteClicklister completeClicklister = new OnCompleteClicklister() {
                        @Override
                        public void OnCompleteClick(String choose, ArrayList<String> strings, String sort, HashMap<String, String> hashMap) {

                        }

                        @Override
                        public void OnResetClick(String versionCode) {

                        }
                    };
                    // Both query callbacks are empty here, so the query fragment's complete and
                    // reset actions have no effect on this screen.
                    queryFragment.setOnCompleteClicklister(completeClicklister);
                } else {
                    startActivity(QueryActivity.class);
                }
                break;
            case "我的":
                startActivity(MoreSettingsActivity.class);
                break;
            case "撤销":
                getMapStateBiz().requestUndo();
                result = false;
                break;
            case "重做":
                getMapStateBiz().requestRedo();
                result = false;
                break;
            default:
                result = customAction(parent, stringId);

                break;
        }
        return result;
    }

    protected boolean customAction(AdapterView<?> parent, PopupMenuWindow.Menu stringId) {

        return true;
    }

    public void showMorePop(View view) {

        // Menus are rebuilt on every call, so their enabled states reflect the current data and
        // undo history.
        ArrayList<PopupMenuWindow.Menu> menus = getMainMenus(this);

        PopupMenuWindow popupMenuWindow = new PopupMenuWindow(view, menus,false,true);
        popupMenuWindow.setItemListen(menuListens);
        popupMenuWindow.show();
    }

    public ArrayList<PopupMenuWindow.Menu> getMainMenus(BaseMainActivity homeScreenActivity) {


        ArrayList<PopupMenuWindow.Menu> menus = new ArrayList<>();
        menus.add(new PopupMenuWindow.Menu("工程管理", R.drawable.ic_main_map_pressed, true));

        boolean isHasData = !TextUtils.isEmpty(DataManager.getInstance().getDataName());
        if (isHasData)
            menus.add(new PopupMenuWindow.Menu("工程属性", R.drawable.ic_main_map_pressed, true));

        if (APPConfiguration.MainPager.isShowQuery)
            menus.add(new PopupMenuWindow.Menu("查询", R.drawable.ic_main_search_pressed, isHasData));

        if (APPConfiguration.MoreSettings.isShowMoreSettings)
            menus.add(new PopupMenuWindow.Menu("我的", R.drawable.ic_main_my_pressed, true));


        MapControl mapControl = homeScreenActivity.getMapControl();

        if (APPConfiguration.MainPager.isShowUnDoButton)
            menus.add(new PopupMenuWindow.Menu("撤销", R.drawable.ic_sketch_undo, mapControl.getUndoRedoManager().canUndo()));

        if (APPConfiguration.MainPager.isShowReDoButton)
            menus.add(new PopupMenuWindow.Menu("重做", R.drawable.ic_sketch_redo, mapControl.getUndoRedoManager().canRedo()));


        return menus;
    }

    /***显示进入编辑右侧的图标
     * HashMap<String,ImageTextView> 放在此处，主要为了将button引出，方便后续的toggle以及更换icon*/
    public HashMap<String, ImageTextView> showEditBar() {

        ArrayList<TextIconButtonBean> editToolList = new ArrayList<TextIconButtonBean>();
        editToolList.add(new TextIconButtonBean("手绘", R.drawable.ic_sketch_freehand));
        editToolList.add(new TextIconButtonBean("轨迹", R.drawable.ic_sketch_gnss_track));

        MapEditListen mapEditListen = new MapEditListen();
        HashMap<String, ImageTextView> editMapItems = setRightBar(editToolList, mapEditListen);
        editMapItems.get("手绘").performClick();

        if (mainPageStateBiz.getCurrentLayerType() == 1) {
            editMapItems.get("轨迹").setEnabled(false);
        } else {
            editMapItems.get("轨迹").setEnabled(true);
        }

        //编辑状态-工具item点击时的bottomfragment
        CreateToolFragment createToolFragment = new CreateToolFragment();
        createToolFragment.setSketchTool(mainPageStateBiz.getSketchTool());
        uniBottomFragmentManager.setUniBottomFragment(createToolFragment, BaseMainActivity.this);

        return editMapItems;
    }

    //主界面右侧工具条
    protected HashMap<String, ImageTextView> setRightBar(ArrayList<TextIconButtonBean> editToolList, View.OnClickListener editListener) {
        // Rebuilds the right tool bar from scratch and hides it for an empty list. Buttons are
        // keyed by label, so a repeated label keeps both views on the bar but only the last one in
        // the map.
        HashMap<String, ImageTextView> editMapItems = new HashMap<>();


        LinearLayout ll_right_tool = (LinearLayout) findViewById(R.id.right_tool_bar_main_activity);

        ll_right_tool.removeAllViews();
        if (editToolList.size() == 0) {
            ll_right_tool.setVisibility(View.GONE);
        } else {

            ll_right_tool.setVisibility(View.VISIBLE);
            // Six density-independent pixels of vertical padding; on a density of 2.0 this is 12
            // pixels.
            int layoutpadding = (int) (getResources().getDisplayMetrics().density * 6);


            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (TextIconButtonBean textIconButtonBean : editToolList) {
                ImageTextView item = new ImageTextView(context, null);
                item.initData(textIconButtonBean.text, textIconButtonBean.imageId);

                item.setPadding(0, layoutpadding, 0, layoutpadding);

                item.setOnClickListener(editListener);
                ll_right_tool.addView(item, layoutParams);
                editMapItems.put(textIconButtonBean.text, item);
            }
        }
        return editMapItems;
    }

    /***隐藏底部编辑框*/
    public void closeBottomFragment() {
        // Safe to call before a subclass has assigned the static bottom manager.
        if (uniBottomFragmentManager != null) {
            uniBottomFragmentManager.closeBottomFragment(BaseMainActivity.this);
        }
    }

    /**
     * Selection-count callback; this base ignores it.
     */
    public void onSelectionStateChanged(int numOfSelected, boolean hasTree) {

    }

}
