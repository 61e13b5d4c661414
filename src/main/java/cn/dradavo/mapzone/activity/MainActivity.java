/*
 * Runs the app's main map screen. onCreate sets up the compass, hides it when there is no
 * orientation sensor, wires the side buttons, finds the coordinate header and registers GPS and
 * network monitors. If a track was left open it then asks whether to resume recording. Map state
 * codes reported to onStateChange decide which bottom fragment and side buttons are shown, and
 * showSelectBar restores the default select layout. Location callbacks and the bound location
 * service are passed on to the coordinate header. A settings observer and a connectivity receiver
 * reset that header when neither GPS nor the allowed network source is on, and onDestroy
 * unregisters both.
 */
package cn.dradavo.mapzone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bean.QueryData;
import cn.dradavo.mapzone.bean.TextIconButtonBean;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.command.UniBottomFragmentManager;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.fragment.MeasureFragment;
import cn.dradavo.mapzone.fragment.QueryItemFragment;
import cn.dradavo.mapzone.fragment.RollingShutterFragment;
import cn.dradavo.mapzone.fragment.SelectToolFragment;
import cn.dradavo.mapzone.gpsstatus.GpsStatusProxy;
import cn.dradavo.mapzone.listen.MapSelectListen;
import cn.dradavo.mapzone.service.LocationService;
import cn.dradavo.mapzone.service.TrackService;
import cn.dradavo.mapzone.util.Utils;
import cn.dradavo.mapzone.view.CompassViewSmall;
import cn.dradavo.mapzone.view.CompassWindow;
import cn.dradavo.mapzone.view.CoordinateTopView;
import cn.dradavo.mapzone.view.DebugView;
import cn.dradavo.mapzone.view.ShortcutLayerManagerPopupWindow;
import cn.dradavo.mapzone.wiget.ImageTextView;
import cn.dradavo.mapzone.wiget.ScaleView;
import cn.dradavo.mapzone.wiget.SelectLayerButton;
import cn.dradavo.mapzone.wiget.localtile.TileLayerBean;
import cn.dradavo.mapzone.wiget.localtile.TileLayerHelper;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.utils.AlertDialogs;
import com.draderio.mapzone.widget.query.LoadTask;
import com.velreria.NetWorkUtils;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackBean;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackPoint;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.GPSLocationView;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;

/**
 * app的主界面
 */
public class MainActivity extends BaseMainActivity {

  private final int CODE_LOCATION_PERMISSION = 1;

  /**
   * Side buttons whose visibility showSelectBar, showCreateBar and showMeasureBar switch; they are
   * only assigned in initMenuButton, so none of those methods may run before it.
   */
  protected View btnDelete, btnCreate, btnEditLayer;
  private MapControl mapControl;

  private TextView open_project_name;

  /**
   * 指南针
   */
  private CompassViewSmall mPointer;
  /**
   * Singleton taken from CompassWindow.getInstance(); the back key hides it when it is the top
   * entry of the app stack, and onResume shows or hides it from the saved compass setting.
   */
  private CompassWindow compasswindow;


  /**
   * Static so they outlive the instance; onDestroy clears them only when their context is this
   * activity, so destroying an older MainActivity does not wipe a newer one's buttons.
   */
  public static View btnZoomIn, btnZoomOut;
  private ScaleView scaleView;

  public GpsStatusProxy proxy;
  public CoordinateTopView coordinateTopView;
  /**
   * Non-null only while the popup is open: its dismiss listener resets the field, and onResume
   * refreshes it only if it is still showing.
   */
  private ShortcutLayerManagerPopupWindow shortcutLayerManagerPopupWindow;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The order matters: initResources creates mPointer before initServices may hide it, and
    // initMenuButton ends in showSelectBar, which uses mapControl, so mapControl must already be
    // set by then.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main_layout);
    MZLog.MZStabilityLog("MainActivity，MainActivity界面入口");
    initResources();
    initServices();
    initMenuButton();
    initCoordinateSetting();
    initMessageDialog();
    registerGPSAndNorkChangedListener();
    resetLastTimeTrack();
  }

  @Override
  public ArrayList<TileLayerBean> getAllUserTileLayer(TileLayerHelper database, CoordinateSystem coordinateSystem) {
    return super.getAllUserTileLayer(database, coordinateSystem);
  }


  @Override
  protected boolean keycodeBack() {
    // The compass window is hidden and the key is consumed (true) only when it is the top stack
    // entry; otherwise the base class decides.
    Object topStack = appLication.getStack(0);
    boolean ret = true;
    if (topStack instanceof CompassWindow) {
      ((CompassWindow) topStack).setVisibility(View.GONE);
    } else {
      ret = super.keycodeBack();
    }

    return ret;
  }

  @Override
  protected MapControl initMapControl() {
    mapControl = (MapControl) findViewById(R.id.localOSMMapView);
    return mapControl;
  }

  public void updateScale() {
    // Passes the current map scale and zoom level to the lazily found scale view;
    // onTransformChanged calls this after every map transform.
    getScaleView().changeScale(mapControl.getMapScale(), mapControl.getGeoMap().getMapLevel());
  }

  /**
   * 侧边工具栏菜单
   */
  private void initMenuButton() {

    // Two managers for two containers, so the rolling-shutter fragment can be shown without
    // replacing the shared bottom tool fragment.
    uniBottomFragmentManager = new UniBottomFragmentManager(R.id.main_bottom_uni_tool_fragment);
    RollingShutterFragmentManager = new UniBottomFragmentManager(R.id.main_rollingshutter_fragment);

    int[] buttonIds = new int[]{
        R.id.main_to_location,
        R.id.kuaijietuceng,
        R.id.create_feature_main_activity,
        R.id.zoom_in_main_activity,
        R.id.zoom_out_main_activity,
        R.id.btn_delete_main_activity
    };

    // One listener serves all six buttons; onClick tells them apart by view id.
    findViewAndSetListen(mapControlButtonListener, buttonIds);

    btnDelete = findViewById(R.id.btn_delete_main_activity);
    btnCreate = findViewById(R.id.create_feature_main_activity);
    btnEditLayer = findViewById(R.id.editlayer_detail_layout);
    btnZoomIn = findViewById(R.id.zoom_in_main_activity);
    btnZoomOut = findViewById(R.id.zoom_out_main_activity);

    // These INVISIBLE settings are overridden right after by showSelectBar, which uses GONE for
    // disabled buttons.
    if (APPConfiguration.MainPager.isShowDeleteButton) {
      btnDelete.setVisibility(View.VISIBLE);
    } else {
      btnDelete.setVisibility(View.INVISIBLE);
    }

    if (APPConfiguration.MainPager.isShowCreateButton) {
      btnCreate.setVisibility(View.VISIBLE);
    } else {
      btnCreate.setVisibility(View.INVISIBLE);
    }

    showSelectBar();

  }

  /**
   * 显示创建底栏
   */
  public void showCreateBar(){
    // Swaps to the create layout: the edit-layer area appears, delete hides, and a new
    // SelectLayerButton checks the default layer, opens creation and receives the buttons built by
    // showEditBar.
    btnEditLayer.setVisibility(View.VISIBLE);
    btnDelete.setVisibility(View.INVISIBLE);

    SelectLayerButton btnSelectLayer = new SelectLayerButton(this,mainPageStateBiz);
    btnSelectLayer.checkDefaultLayerAndOpenCreate();
    btnSelectLayer.setCreateButtons(showEditBar());
    btnSelectLayer.setVisibility(View.VISIBLE);
  }

  public void showSelectBar(){
    // Restores the default select layout: hides the edit-layer area, shows create and delete as
    // configured, turns map editing back on, rebuilds the right bar and picks the bottom fragment
    // from the current selection.
    btnEditLayer.setVisibility(View.GONE);

    if (APPConfiguration.MainPager.isShowCreateButton){
      btnCreate.setVisibility(View.VISIBLE);
    }else {
      btnCreate.setVisibility(View.GONE);
    }

    if (APPConfiguration.MainPager.isShowDeleteButton){
      btnDelete.setVisibility(View.VISIBLE);
    }else {
      btnDelete.setVisibility(View.GONE);
    }

    mapControl.setInEditing(true);

    // Only actions whose APPConfiguration flag is on are added; if all three flags are off the
    // right bar gets an empty list.
    ArrayList<TextIconButtonBean> tools = new ArrayList<>();
    if (APPConfiguration.MainPager.isShowSelectActionRegion){
      tools.add(new TextIconButtonBean("框选", R.drawable.ic_select_frame));
    }
    if (APPConfiguration.MainPager.isShowSelectActionAdd){
      tools.add(new TextIconButtonBean("追加", R.drawable.ic_sketch_selectadd));
    }
    if (APPConfiguration.MainPager.isShowSelectActionClear){
      tools.add(new TextIconButtonBean("清空", R.drawable.ic_select_clear));
    }

    // A fresh MapSelectListen is made on each call and given the buttons setRightBar returns,
    // keyed by string, so it can drive their state.
    mapSelectListen = new MapSelectListen(this);
    HashMap<String, ImageTextView> selectButtons = setRightBar(tools, mapSelectListen);
    mapSelectListen.setTools(selectButtons);

    ArrayList<MapSelectedObject> objs = (ArrayList<MapSelectedObject>) mapControl.getGeoMap().getMapSelectedObjects();
    // For example, with 2 selected objects the select tool fragment is shown and its buttons are
    // updated from those 2; with 0 the bottom fragment is closed.
    int objsCount = objs.size();
    if (objsCount>0){
      SelectToolFragment selectTool = getSelectToolFragment();
      uniBottomFragmentManager.setUniBottomFragment(selectTool,this);
      selectTool.updateButtonState(objs);
    }else {
      uniBottomFragmentManager.closeBottomFragment(this);
    }
  }

  private void showRollingShutter(){
    // A new fragment is created on each call and goes into the rolling-shutter container, not the
    // shared bottom area.
    RollingShutterFragment RSFragment = new RollingShutterFragment();
    RollingShutterFragmentManager.setUniBottomFragment(RSFragment,this);
  }

  public void showMeasureBar(){
    // Hides create, delete, edit-layer and the whole right toolbar, then puts the measure fragment
    // in the bottom area; showSelectBar does not make the right toolbar visible again.
    btnEditLayer.setVisibility(View.GONE);
    btnCreate.setVisibility(View.GONE);
    btnDelete.setVisibility(View.GONE);
    findViewById(R.id.right_tool_bar_main_activity).setVisibility(View.GONE);

    MeasureFragment measureFragment = new MeasureFragment();
    uniBottomFragmentManager.setUniBottomFragment(measureFragment,this);
  }


  /**
   * 菜单按钮点击侦听
   */
  private View.OnClickListener mapControlButtonListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int id = v.getId();
      // The create and delete buttons only change the map state; the matching layout change
      // arrives later through onStateChange.
      if (id == R.id.main_to_location) {
        homeScreenHelper.loction(location);
      } else if (id == R.id.kuaijietuceng) {
        // A new popup is built on every tap; the field keeps it only until it is dismissed.
        shortcutLayerManagerPopupWindow = new ShortcutLayerManagerPopupWindow(MainActivity.this, mapControl);
        shortcutLayerManagerPopupWindow.showShortcutLayerPop();
        shortcutLayerManagerPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
          @Override
          public void onDismiss() {
            shortcutLayerManagerPopupWindow = null;
          }
        });
      } else if (id == R.id.zoom_out_main_activity) {
        mapControl.ZoomOut();
      } else if (id == R.id.zoom_in_main_activity) {
        mapControl.ZoomIn();
      } else if (id == R.id.create_feature_main_activity) {
        mainPageStateBiz.setState(MainPageStateBiz.MAP_STATE_CREATE);
      } else if (id == R.id.btn_delete_main_activity) {
        mainPageStateBiz.setState(MainPageStateBiz.MAP_STATE_EDIT_DELETE);
      }
    }
  };


  @Override
  public MapControl getMapControl() {
    return mapControl;
  }

  /**显示查询数据底栏*/
  public void showQueryDataBar(QueryData queryData) {
    // The fragment is built with index 0 from the query data, shown in the bottom area, and only
    // then is the query-location state set.
    QueryItemFragment fragment = QueryItemFragment.newInstance(0, this, queryData);
    uniBottomFragmentManager.setUniBottomFragment(fragment, this);
    mainPageStateBiz.setState(MainPageStateBiz.MAP_STATE_QUERY_LOCATION);
  }

  /**
   * 定位并高亮要素
   *
   * @param dataRows
   * @param pos
   * @param bean
   */
  @Override
  public boolean locateAndSelFeature(ArrayList<DataRow> dataRows, int pos, LoadTask.QueryBean bean) {
    // Takes the row at pos and locates it by table name and id; the query bar opens with the whole
    // row list and position only when that lookup succeeds. The method returns false in both
    // cases.
    DataRow addrow = dataRows.get(pos);
    if (locateAndSelFeature(addrow.getTableName(), addrow.getId())) {
      QueryData queryData = new QueryData(dataRows, pos, bean);
      showQueryDataBar(queryData);
    }
    return false;
  }

  @Override
  public void locationChanged(Location location) {
    super.locationChanged(location);
    coordinateTopView.locationChanged(location);
  }

  @Override
  public void onProviderEnabled(String provider) {
    super.onProviderEnabled(provider);
    coordinateTopView.onProviderEnabled(provider);
  }

  @Override
  public void onProviderDisabled(String provider) {
    super.onProviderDisabled(provider);
    coordinateTopView.onProviderDisabled(provider);
  }

  @Override
  public void gpsStatusChanged(int count, int usedInFix) {
    // With the network-location setting on and a network connected, updates with usedInFix 0 are
    // dropped: (8, 0) leaves the header unchanged while (8, 5) updates it. In every other case
    // each update is passed on.
    boolean pointIsNetWorks = MapzoneConfig.getInstance().getBoolean("startlocationbynetwork");
    if (pointIsNetWorks){
      boolean netWorkIsOpen = NetWorkUtils.isNetworkConnected(this);
      if (netWorkIsOpen){
        if (usedInFix != 0)
          coordinateTopView.gpsStatusChanged(count, usedInFix);
      }else {
        coordinateTopView.gpsStatusChanged(count, usedInFix);
      }
    }else {
      coordinateTopView.gpsStatusChanged(count, usedInFix);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Undoes the registrations: connectionReceiver and mGpsMonitor come from
    // registerGPSAndNorkChangedListener in onCreate.
    EventBus.getDefault().unregister(mainPageStateBiz);
    unregisterReceiver(connectionReceiver);
    getContentResolver().unregisterContentObserver(mGpsMonitor);
    if (btnZoomIn != null && btnZoomIn.getContext() == this) {
      btnZoomIn = null;
      btnZoomOut = null;
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Editing is turned off when the screen stops; showSelectBar is what sets it back to true.
    mapControl.setInEditing(false);
  }

  @Override
  public void onTransformChanged() {
    super.onTransformChanged();
    // After a map transform, refreshes the scale bar, the coordinate header and the project name
    // read from MapzoneConfig.
    updateScale();
    coordinateTopView.onTransformChanged();
    open_project_name.setText(MapzoneConfig.getInstance().getDataName());
  }

  public void initCoordinateSetting() {
    // Looks the view up only once; later calls keep the existing reference.
    if (coordinateTopView == null) {
      coordinateTopView = (CoordinateTopView) findViewById(R.id.coordinate_top_view_main_activity);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The compass window follows the saved setting each time the screen resumes, so a change made
    // on another screen takes effect here.
    if (mzConfig.getCompassVisbility()){
      compasswindow.setVisibility(View.VISIBLE);
    }else {
      if (compasswindow.getVisibility() == View.VISIBLE){
        compasswindow.setVisibility(View.GONE);
      }
    }
    coordinateTopView.onResume();
    // The debug view is set up again on every resume.
    DebugView debugView = (DebugView) findViewById(R.id.debugview);
    debugView.initDebugView();
    if (shortcutLayerManagerPopupWindow != null) {
      shortcutLayerManagerPopupWindow.refresh();
    }

  }

  private void resetLastTimeTrack() {
    // The flag defaults to false, so the dialog only appears when TRACKISOPEN was saved as true.
    boolean trackisopen = MapzoneConfig.getInstance().getBoolean("TRACKISOPEN", false);
    if (trackisopen) {
      AlertDialogs.DialogOnClickListener listener = new AlertDialogs.DialogOnClickListener() {
        @Override
        public void onClickListener(View view, Dialog dialog) {
          dialog.dismiss();
          if (view.getId() == R.id.dialog_sure) {
            // The dialog_sure branch waits one second on a worker thread, then moves to the UI
            // thread. If GPS is off at that point nothing starts and TRACKISOPEN stays set.
            new Thread(new Runnable() {
              @Override
              public void run() {
                try {
                  Thread.sleep(1000);
                  runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      if (gpsIsOpen(context)) {
                        if (!Utils.isServiceRunning(MainActivity.this, TrackService.class.getName())) {
                          Intent startIntent = new Intent(MainActivity.this, TrackService.class);
                          // From API 26 (Android 8.0) the service is started with
                          // startForegroundService; older versions use startService.
                          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(startIntent);
                          } else {
                            startService(startIntent);
                          }
                          mapControl.setTrackStatus(true);
                          mapControl.refreshByCache();
                        } else {
                          // The service is already running, so only the map's track flag is set
                          // and the cached redraw is skipped.
                          mapControl.setTrackStatus(true);
                        }
                      }

                    }
                  });
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
              }
            }).start();
          } else {
            // Any button other than dialog_sure drops the saved flag and cleans up stored tracks.
            MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", false);
            checkTrackException();
          }

        }
      };
      AlertDialogs.getInstance().showDialog(context, getString(R.string.app_name),
          "程序上次关闭时有未结束的轨迹，是否继续记录轨迹？", "结束", "继续", listener);
    }
  }

  @Override
  public boolean gpsIsOpen(Context context) {
    return com.draderio.mapzone.utils.Utils.gpsIsOpen(context);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  private void initResources() {
    // The pointer is bound to the shared compass window here; initServices relies on mPointer
    // already being set.
    mPointer = (CompassViewSmall) findViewById(R.id.compass_pointer);
    mPointer.initService();
    compasswindow=CompassWindow.getInstance();
    mPointer.bindDetailView(compasswindow);
    open_project_name = findViewById(R.id.open_project_name);
  }


  private void initServices() {
    // Hides the compass pointer (INVISIBLE, keeping its space) when there is no sensor manager or
    // no default orientation sensor.
    SensorManager mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    if (mSensorManager == null) {
      if (mPointer != null) {
        mPointer.setVisibility(View.INVISIBLE);
      }
    } else {
      Sensor mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
      if (mOrientationSensor == null) {
        if (mPointer != null) {
          mPointer.setVisibility(View.INVISIBLE);
        }
      }
    }
  }

  /**
   * 实现服务绑定接口的方法
   *
   * @param mBoundService
   */
  @Override
  protected void onBindLocationService(LocationService mBoundService) {
    super.onBindLocationService(mBoundService);
    // Gives the location service's GPS provider to the location view, the compass pointer and the
    // coordinate header, and gives the location view the map control.
    GPSLocationView gpsLocation = findViewById(R.id.v_location_map_control);
    GpsLocationProvider gpsLocationProvider = locationService.getGpsLocationProvider();
    gpsLocation.setmMyLocationProvider(gpsLocationProvider);
    gpsLocation.setMapControl(mapControl);
    if (mPointer != null) {
      mPointer.setmMyLocationProvider(gpsLocationProvider);
    }
    if (coordinateTopView != null) {
      coordinateTopView.setLocationService(mBoundService);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }


  /**
   * 获取比例尺
   *
   * @return
   */
  public ScaleView getScaleView() {
    // The first call looks up the view and makes it the click listener of the main_scale_click
    // text; later calls return the cached view.
    if (scaleView == null) {
      scaleView = (ScaleView) findViewById(R.id.main_scale);
      TextView main_scale_click = (TextView) findViewById(R.id.main_scale_click);
      main_scale_click.setOnClickListener(scaleView);
    }
    return scaleView;
  }

  @Override
  public void setState(int state) {
    mainPageStateBiz.setState(state);
  }

  @Override
  public MainPageStateBiz getMapStateBiz() {
    return mainPageStateBiz;
  }

  @Override
  public void onStateChange(int oldStae, int newState) {

    // Only the listed codes change the layout; any other newState is logged and ignored.
    MZLog.MZStabilityLog("MainActivity，执行onStateChange  状态oldStae："+oldStae+"   newState: "+ newState);

    switch (newState) {
      case 2:
        showCreateBar();
        break;
      case 31:
      case 32:
        showEditBar();
        break;
      case 5:
        closeIdentifyFragment();
        break;
      case 11:
        closeIdentifyFragment();
        break;
      case 6://测量工具
        showMeasureBar();
        break;
      case 7:
        setOtherViewVisible(View.GONE);
        break;
      case 0:
        showSelectBar();
        break;
      case 18:
        // Clears selections and redraws from cache before the rolling shutter appears; when coming
        // from state 0, the state is set back to 0 through the singleton.
        mapControl.getGeoMap().clearSelections(true);
        mapControl.getGeoMap().reRedrawUseCache();
        this.showRollingShutter();
        if (oldStae == 0) {
          MainPageStateBiz.getInstance().setState(oldStae);
        }
        break;
    }
  }

  /**
   * 编辑状态下,要隐藏其他view
   *
   * @param visibility
   */
  public void setOtherViewVisible(int visibility) {

    // Casts the base class's context to Activity and sets the same visibility on the five main bar
    // containers; state 7 uses it with GONE.
    Activity mainActivity = (Activity) context;
    mainActivity.findViewById(R.id.fl_bottom_bar_main_activity)
        .setVisibility(visibility);
    mainActivity.findViewById(R.id.rl_right_bar_main_activity)
        .setVisibility(visibility);
    mainActivity.findViewById(R.id.rl_left_bar_main_activity)
        .setVisibility(visibility);
    mainActivity.findViewById(R.id.rl_top_area_main_content)
        .setVisibility(visibility);
    mainActivity.findViewById(R.id.fl_menu_main_activity)
        .setVisibility(visibility);
  }

  /**
   * gps和网络的监听
   */
  private void registerGPSAndNorkChangedListener() {
    // Watches the secure setting LOCATION_PROVIDERS_ALLOWED for GPS switches and listens for
    // connectivity broadcasts for network changes; onDestroy removes both.
    getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, mGpsMonitor);
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    registerReceiver(connectionReceiver, intentFilter);
  }

  BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // A receiver registered this way runs on the main thread, so it can reset the header
      // directly.
      boolean simpleGNSSIsOpen = simpleGNSSisOpen();
      boolean newWorkIsOpen = newtworkIsOpen();
      if (!simpleGNSSIsOpen && !newWorkIsOpen) {
        coordinateTopView.setDefaultValues();
      }
    }
  };

  /**
   * Built with a null handler, so onChange may arrive off the main thread; that is why the header
   * reset goes through runOnUiThread.
   */
  private final ContentObserver mGpsMonitor = new ContentObserver(null) {
    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      boolean simpleGNSSIsOpen = simpleGNSSisOpen();
      boolean newWorkIsOpen = newtworkIsOpen();
      if (!simpleGNSSIsOpen && !newWorkIsOpen) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            coordinateTopView.setDefaultValues();
          }
        });
      }
    }
  };

  /**
   * True only when a LocationManager exists and its GPS provider is enabled.
   */
  private boolean simpleGNSSisOpen() {
    LocationManager locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
    if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      return true;
    }
    return false;
  }

  private boolean newtworkIsOpen() {
    // Returns false whenever the network-location setting is off, even if Wi-Fi is connected; then
    // the header reset depends on GPS alone. Otherwise it returns true if the mobile or Wi-Fi
    // network is connected.
    boolean netWorkCOnnet = false;
    boolean pointIsNetWorks = MapzoneConfig.getInstance().getBoolean("startlocationbynetwork");
    if (pointIsNetWorks) {
      ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      if (mobNetInfo != null) {
        if (mobNetInfo.isConnected()) {
          netWorkCOnnet = true;
        }
      }
      if (wifiNetInfo != null) {
        if (wifiNetInfo.isConnected()) {
          netWorkCOnnet = true;
        }
      }
    }
    return netWorkCOnnet;
  }

  /**
   * 检查未结束的轨迹：删除点数过少的轨迹，为未结束的轨迹补上结束时间，
   * 然后停止仍在运行的轨迹服务
   */
  private void checkTrackException() {
    // Runs on a worker thread. A track with 2 points is deleted while one with 3 is kept. A kept
    // track whose end time is empty or "0" gets the GPS time of its last point.
    new Thread() {
      @Override
      public void run() {
        TrackManager track = TrackManager.getInstance();
        List<TrackBean> tracks = track.queryTrack();
        for (TrackBean trackBean : tracks) {
          String trackCreateTime = trackBean.getTrackCreateTime();
          if (track.getTrackPointsCount(trackCreateTime) < 3) {
            track.deleteTrack(trackCreateTime);
            continue;
          }
          if (TextUtils.isEmpty(trackBean.getEndTime()) || "0".equals(trackBean.getEndTime())) {
            List<TrackPoint> points = TrackManager.getInstance().queryTrackPoints(trackBean);
            track.updateData(points.get(points.size() - 1).getPointGpsTime());
          }
        }
        // After the scan, the manager's onDestroy is called, and TrackService is stopped if it is
        // still running.
        track.onDestroy();
        if (Utils.isServiceRunning(context, TrackService.class.getName())) {
          Intent startIntent2 = new Intent(getApplicationContext(), TrackService.class);
          stopService(startIntent2);
        }
      }
    }.start();
  }
}
