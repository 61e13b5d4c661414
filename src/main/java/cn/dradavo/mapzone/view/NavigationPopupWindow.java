/*
 * A full-width bottom popup that lets the user pick a navigation destination and shows start and
 * end coordinates, straight-line distance, estimated time and bearing. It can start or end an
 * in-app navigation drawn on the shared map, or hand the route to one of two external map apps.
 * GPS fixes arrive through locationChanged, map selections through onSelectionChanged, and heading
 * and fitted direction through the sensor and config listeners; each refreshes startPoint or
 * targetPoint and recomputes the text. The plain fields describe the target selected in this
 * bottom panel, while the ...OfStartedNav fields are snapshots taken by startNavigation that feed
 * a separate top info popup. The static isNavigationOpen flag and instance are shared app-wide,
 * and show() must run before stopLocationListen because it sets the location provider.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.listen.MzSensorChangedListener;
import cn.dradavo.mapzone.service.TrackService;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.wiget.PopMzIconButton;

import com.draderio.mapzone.utils.Utils;
import com.calvira.dradavo.systemDB.ExternalDBHelper;
import com.calvira.dradavo.systemDB.SystemDBHelper;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.location.LocationCallBack;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.map.IGeoMapListener;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.DateUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 下方弹窗
 */
public class NavigationPopupWindow extends PopupWindow
        implements View.OnClickListener, LocationCallBack, IGeoMapListener, PopupWindow.OnDismissListener,
        MzSensorChangedListener, MapzoneConfig.MapzoneConfigListener {

    /**
     * tvStartPoint and tvEndPoint show degree-minute-second text from
     * getLonLatOfGeoPointWithStrForms, longitude first.
     */
    private TextView tvStartPoint;
    private TextView tvEndPoint;
    /**
     * Shows total distance when isShowDistance is true and the target bearing otherwise;
     * tvRemainingOrFinshTime below switches in step between remaining duration and arrival time.
     */
    private TextView tvRemainingDistanceOrAngle; // 路程/目标方位
    private TextView tvRemainingOrFinshTime; //
    /**
     * Prefix placed before the end coordinates when a target is picked from the point-select list.
     */
    private String prefixStr = "已设置";
    private View view;
    private View anchorView;

    /**
     * Current position. Replaced by a WGS84 point on each GPS fix in locationChanged; setShowInfo
     * reloads it from the map control only while no navigation is running.
     */
    private GeoPoint startPoint;
    private GeoPoint targetPoint;
    /**
     * Destination of the running navigation, copied from targetPoint in startNavigation and
     * cleared in closeNavigation; null means this popup has no navigation running.
     */
    private GeoPoint targetPointOfStartedNav;

    /**
     * currentDistance and the remaining, finish and angle strings describe the selected target for
     * the bottom panel; the ...OfStartedNav twins describe targetPointOfStartedNav for the top
     * info popup.
     */
    private double currentDistance; // 临时变量：目标与我的位置的距离
    private double currentDistanceOfStartedNav; // 临时变量：开始导航后，目标与我的位置的距离
    private String currentAngle; // 临时变量：目的方位角度/开始导航后，目的方位角度
    private String remainingDistance;
    private String remainingTime;
    private String finshTime;
    private String remainingDistanceOfStartedNav;
    private String remainingTimeOfStartedNav;
    private String currentAngleOfStartedNav;
    private String finshTimeOfStartedNav;
    /**
     * Set by startLocationListen; stopLocationListen dereferences it, so show() must have run
     * first.
     */
    private GpsLocationProvider gpsLocationProvider;
    /**
     * Flipped by tapping navigation_information; picks distance plus duration or bearing plus
     * arrival time in changeNavigationInfoShow.
     */
    private boolean isShowDistance = true;
    private boolean isShowDistanceOfStartedNav = true;
    private Context context;
    private GeoMap geoMap;
    private MapControl mapControl;
    private ExternalDBHelper db;
    /**
     * 估算剩余时间用的基准速度（米/小时）
     */
    private int speedUintWithM = 5000;

    private static final float minDistance = 1;
    private static final long minTime = 2 * 1000;

    /**
     * Top info popup used while navigating; built lazily in showNavigationInfoPop and reset to
     * null in closeNavigationInfoPop so the next show inflates a new one.
     */
    private PopupWindow navigationInfoPop;

    /**
     * Mirrors whether vNavTopInfo is visible; toggled by the navigation_info_popcontrol click.
     */
    private boolean isNavTopInfoOpen = true;
    private TextView tvRemainingDistanceOrAngleOfStartedNav; // 路程/目标方位（开始导航）
    private TextView tvRemainingOrFinshTimeOfStartedNav; // （开始导航）
    /**
     * The 't' views sit in the info popup beside the plain ones: the plain pair shows duration and
     * total distance, the 't' pair arrival time and bearing, all at the same time.
     */
    private TextView tvRemainingDistanceOrAngleOfStartedNavt; // 路程/目标方位（开始导航）
    private TextView tvRemainingOrFinshTimeOfStartedNavt; // （开始导航）
    private TextView navigation_facility_direcation;// 设备方向
    private TextView navigation_matching_direction;// 拟合方向
    private PopMzIconButton popButton;
    private View vNavTopInfo;
    private TextView navigation_deflection_direction; // 偏转方向
    /**
     * Shared with the rest of the app; initialised in the constructor from whether the map already
     * carries a navigation overlay layer, set true in startNavigation and false in
     * closeNavigation.
     */
    public static boolean isNavigationOpen = false;
    private View vCloseNavTopInfo;
    /**
     * Most recently constructed popup; each constructor call overwrites it and getInstance returns
     * it.
     */
    private static NavigationPopupWindow instance;

    /**
     * The context must be an Activity, because its window's decor view becomes the anchor, and a
     * BaseActivity for showNavigationInfoPop; the map control comes from the application
     * singleton.
     */
    public NavigationPopupWindow(Context context, GeoPoint targetPoint) {
        this.context = context;
        instance = this;
        mapControl = MapzoneApplication.getInstance().getMainMapControl();
        geoMap = mapControl.getGeoMap();
        // Deriving the flag from the map lets a popup reopened during an active navigation keep
        // startPoint frozen in setShowInfo.
        isNavigationOpen = geoMap.getNavigationOverlayLayer() == null ? false : true;
        this.targetPoint = targetPoint;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight((int) context.getResources().getDimension(R.dimen.nva_main_height));
        setContentView(createView());
        // Popups are placed relative to the whole activity window, so the offsets in show() and
        // showNavigationInfoPop are measured from the screen edges.
        anchorView = ((Activity) context).getWindow().getDecorView();
        // Registers for heading changes; onSensorChangedListener then updates the device direction
        // row and the turn hint.
        CompassViewSmall.addMzSensorChangedListener(this);
    }

    public static NavigationPopupWindow getInstance() {
        return instance;
    }

    /**
     * initViews must run before setShowInfo, because setShowInfo writes into the text views that
     * initViews looks up.
     */
    private View createView() {
        view = LayoutInflater.from(context).inflate(R.layout.fragment_navigation_layout, null);
        initViews();
        setShowInfo();

        return view;
    }

    /**
     * A non-null target is taken only when it differs from the current one, which skips
     * recomputation for the same point; a null argument during navigation falls back to the
     * running destination, and a null argument otherwise changes nothing.
     */
    public void setTargetPoint(GeoPoint targetPoint) {
        if (targetPoint != null && !isSameLocation(targetPoint)) {
            this.targetPoint = targetPoint;
            setShowInfo();
        } else if (targetPoint == null && isNavigationOpen) {
            this.targetPoint = targetPointOfStartedNav;
            setShowInfo();
        }

    }

    /**
     * Fills the start and end rows and, once a fix exists, the distance figures; the selected
     * target wins, and the running navigation's target is used only when nothing is selected.
     */
    private void setShowInfo() {
        MZLog.MZStabilityLog("");
        // 显示起点
        if (!isNavigationOpen) {
            // While navigating, startPoint stays as the last GPS fix instead of being replaced by
            // the map control's location.
            startPoint = mapControl.getMyLocationGeoPoint();
        }
        // A missing or (0,0) start shows the locating placeholder instead of coordinates.
        String startGPSShow = isMyLocationReady() ? getLonLatOfGeoPointWithStrForms(startPoint) : "定位中";
        tvStartPoint.setText(startGPSShow);
        // 显示终点
        if (targetPoint != null) {
            tvEndPoint.setText(getLonLatOfGeoPointWithStrForms(targetPoint));
            if (isMyLocationReady()) {
                // Straight-line distance; travel time and bearing are derived from it in
                // showNavugetionInformation.
                currentDistance = FileUtils.distance(startPoint, targetPoint);
                showNavugetionInformation();
            }
        } else if (targetPointOfStartedNav != null) {
            // With no selected target but a running navigation, the end row and top popup figures
            // follow the navigation's destination.
            tvEndPoint.setText(getLonLatOfGeoPointWithStrForms(targetPointOfStartedNav));
            if (isMyLocationReady()) {
                currentDistanceOfStartedNav = FileUtils.distance(startPoint, targetPointOfStartedNav);
                showNavugetionInformationOfStartedNav();
            }
        }
    }

    /**
     * Every button here routes through this class's onClick, which branches on the view id.
     */
    private void initViews() {
        tvStartPoint = (TextView) view.findViewById(R.id.navigation_startpoint);
        tvEndPoint = (TextView) view.findViewById(R.id.navigation_endpoint);
        tvRemainingDistanceOrAngle = (TextView) view.findViewById(R.id.navigation_distance);
        tvRemainingOrFinshTime = (TextView) view.findViewById(R.id.navigation_residual_duration);
        view.findViewById(R.id.start_nav).setOnClickListener(this);
        view.findViewById(R.id.start_baidu_nav).setOnClickListener(this);
        view.findViewById(R.id.start_gaode_nav).setOnClickListener(this);
        view.findViewById(R.id.stop_nav).setOnClickListener(this);
        view.findViewById(R.id.navigation_end_container).setOnClickListener(this);
        view.findViewById(R.id.navigation_information).setOnClickListener(this);
        view.findViewById(R.id.navigation_closepop).setOnClickListener(this);
    }

    // 关闭导航
    public void closeNavigation() {
        targetPointOfStartedNav = null;
        geoMap.removeNavBubbleLayer();
        geoMap.removeNavigationPath();
        mapControl.getGeoMap().reRedrawUseCache();
        isNavigationOpen = false;
        // Stops GPS callbacks; onDismiss does not, so closing only the bottom panel leaves
        // location updates flowing to the top popup.
        stopLocationListen();
        closeFragment();
    }

    /**
     * Closes the top info popup and this bottom popup without touching navigation state or map
     * overlays.
     */
    public void closeFragment() {

        closeNavigationInfoPop();

        dismiss();
    }

    /**
     * Dismisses only the bottom panel; the top info popup and location listening stay as they are.
     */
    public void closeBottomPop() {

        dismiss();
    }

    /**
     * Three outcomes: GPS off asks to open the system settings and starts nothing; no position yet
     * asks for confirmation before starting; otherwise navigation starts at once and the map state
     * returns to selection.
     */
    public void createStartNavPanel() {
        MZLog.MZStabilityLog("");
        if(!gpsIsOpen(context)){
            showGPSDialog();
        }else if (startPoint == null) {
            // Cancel leaves everything unchanged; confirm starts navigation with a null
            // startPoint, and later fixes move the overlay through locationChanged.
            final String content = "未获取当前位置，系统会自动获取GPS信号导航并开启轨迹，确定要继续么？";
            AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, content, false,
                    new AlertDialogs.DialogOnClickListener() {

                        @Override
                        public void onClickListener(View v, Dialog dialog) {
                            dialog.dismiss();
                            if (v.getId() == R.id.dialog_cancel) {
                            } else { // 确定
                                startNav();
                                showNavigationInfoPop();
                            }
                        }
                    });

        } else {
            startNav();
            showNavigationInfoPop();
            MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
        }
    }

    /**
     * Any button other than dialog_cancel counts as confirmation and opens the location settings.
     */
    private void showGPSDialog() {
        String message = "当前功能需要使用手机GPS,是否打开手机GPS";
        AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name,
                message, false, new AlertDialogs.DialogOnClickListener() {
                    public void onClickListener(View v, Dialog dialog) {
                        dialog.dismiss();
                        if (v.getId() != R.id.dialog_cancel) {
                            openGPS(context);
                        }
                    }
                });
    }

    /**
     * 判断Gps是否是打开的
     */
    private boolean gpsIsOpen(Context context){
        return Utils.gpsIsOpen(context);
    }

    /**
     * 打开GPS设置界面
     */
    private void openGPS(Context context){
        // Tries the location-source settings screen first and falls back to the general settings
        // screen when no activity handles it; a second failure is only printed.
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context.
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

    /**
     * The bottom panel is dismissed before navigation starts, so its onDismiss removes the
     * selection listener while GPS listening continues.
     */
    private void startNav() {
        dismiss();
        startNavigation();
    }

    /**
     * Confirming ends navigation through closeNavigation and resets the map state; cancel only
     * closes the dialog.
     */
    public void showDialogBeforeClose(final String title, final String message) {
        AlertDialogs.getInstance().showCustomViewDialog(context, title, message, false,
                new AlertDialogs.DialogOnClickListener() {

            @Override
            public void onClickListener(View v, Dialog dialog) {
                dialog.dismiss();
                if (v.getId() == R.id.dialog_cancel) {
                    // 取消

                } else { // 确定
                    MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
                    closeNavigation();
                }
            }
        });

    }

    /**
     * Removing the bubble layer before adding it keeps a single bubble when navigation restarts
     * for a new target.
     */
    public void addNavBubble() {
        MZLog.MZStabilityLog("");
        geoMap.removeNavBubbleLayer();
        geoMap.addNavBubbleLayer();
        geoMap.updatePointBubbleLayer(targetPoint);
        mapControl.getGeoMap().reRedrawUseCache();
    }

    /**
     * Replaces any previous path, draws a new one from startPoint to targetPoint stamped with the
     * current time, then snapshots the bottom panel's figures into the ...OfStartedNav fields so
     * the top popup opens with the same values.
     */
    private void startNavigation() {
        MZLog.MZStabilityLog("");
        geoMap.removeNavigationPath();
        // Fetches the system database and reinitialises it when the returned handle is closed,
        // before the path is added.
        SystemDBHelper.getInstance();
        db = SystemDBHelper.getDb();
        if (!db.isOpen()) {
            SystemDBHelper.init();
            db = SystemDBHelper.getDb();
        }
        geoMap.addNavigationPath(startPoint, targetPoint, System.currentTimeMillis());
        // From here on the running destination is independent of targetPoint, which the user may
        // keep changing in the bottom panel.
        targetPointOfStartedNav = targetPoint;
        currentDistanceOfStartedNav = currentDistance;
        currentAngleOfStartedNav = currentAngle;
        remainingDistanceOfStartedNav = remainingDistance;
        remainingTimeOfStartedNav = remainingTime;
        finshTimeOfStartedNav = finshTime;
        addNavBubble();
        isNavigationOpen = true;
    }

    private void startTrack() {
        if (!cn.dradavo.mapzone.util.Utils.isServiceRunning(context, TrackService.class.getName())) {
            return;
        }
        mapControl.setTrackStatus(true);
        context.startService(new Intent(context, TrackService.class));
    }

    /**
     * Clears the map control's track flag and stops the track service.
     */
    public void stopTrack() {
        mapControl.setTrackStatus(false);

        context.stopService(new Intent(context, TrackService.class));

    }

    /**
     * Exactly 0 gives '0m'; above 1000 switches to kilometres, e.g. 1500 becomes 1.5 with 2
     * decimals plus 公里; 1000 or less stays in metres with 1 decimal, so 1000 itself prints as
     * metres.
     */
    private String getStringFormsOfDistance(double distance) {
        return distance == 0 ? "0m"
                : distance > 1000 ? FileUtils.doubleToString(distance / 1000, 2, false) + "公里"
                        : FileUtils.doubleToString(distance, 1, false) + "米";
    }

    /**
     * Converts the straight-line distance into hours and minutes at speedUintWithM, 5000 m per
     * hour. Example: 12500 m gives hour 2 and, from the 2500 m remainder, min (2500/5000)*60 = 30,
     * so remainingTime is '2小时30分'; 3000 m gives hour 0 and min 36, printed as '36分'.
     */
    private void showNavugetionInformation() {
        int hour = Double.valueOf(currentDistance / speedUintWithM).intValue();
        int min;
        if (hour >= 1) {
            min = Double.valueOf(((currentDistance % speedUintWithM) / speedUintWithM) * 60).intValue();
        } else {
            min = Double.valueOf(((currentDistance / speedUintWithM)) * 60).intValue();
        }
        finshTime = getFinishTime(hour, min);
        currentAngle = getAzimuthByPlaneCoordinate();
        remainingDistance = getStringFormsOfDistance(currentDistance);
        // The hour part is omitted when zero; minutes are truncated, not rounded.
        remainingTime = (hour == 0 ? "" : (hour + "小时")) + min + "分";
        changeNavigationInfoShow();
    }

    /**
     * Same time calculation as showNavugetionInformation, applied to the running navigation's
     * distance.
     */
    private void showNavugetionInformationOfStartedNav() {
        int hour = Double.valueOf(currentDistanceOfStartedNav / speedUintWithM).intValue();
        int min;
        if (hour >= 1) {
            min = Double.valueOf(((currentDistanceOfStartedNav % speedUintWithM) / speedUintWithM) * 60).intValue();
        } else {
            min = Double.valueOf(((currentDistanceOfStartedNav / speedUintWithM)) * 60).intValue();
        }
        finshTimeOfStartedNav = getFinishTime(hour, min);
        // getAzimuthByPlaneCoordinate reads targetPoint, so it is swapped for the navigation
        // destination and restored afterwards; without the restore the bottom panel would switch
        // targets. This call also stores NAVIGATIONANGLE for the running destination.
        GeoPoint selectedTargetPoint = targetPoint;
        targetPoint = targetPointOfStartedNav;
        currentAngleOfStartedNav = getAzimuthByPlaneCoordinate();
        targetPoint = selectedTargetPoint;
        remainingDistanceOfStartedNav = getStringFormsOfDistance(currentDistanceOfStartedNav);
        remainingTimeOfStartedNav = (hour == 0 ? "" : (hour + "小时")) + min + "分";
        changeNavigationInfoShowOfStartedNav();
    }

    /**
     * 当前时间加上剩余时间，得到“到达时间”，格式为 HH:mm
     *
     * @return 完成时间
     */
    private String getFinishTime(int remainingHour, int remainingMin) {
        MZLog.MZStabilityLog("");
        // Calendar handles the rollover past midnight: at 23:50 with 0 h 20 min remaining the
        // result is '00:10'.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, remainingHour);
        calendar.add(Calendar.MINUTE, remainingMin);
        StringBuffer buffer = new StringBuffer();
        int hourOfday = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours and minutes are zero-padded to two digits, e.g. '09:05' rather than '9:5'.
        if (hourOfday < 10) {
            buffer.append(0);
        }
        buffer.append(hourOfday).append(":");
        int minute = calendar.get(Calendar.MINUTE);
        if (minute < 10) {
            buffer.append(0);
        }
        buffer.append(minute);
        return buffer.toString();
    }

    /**
     * 获取起点到目标点的方位角
     *
     * @return 方位角
     */
    private int getAzimuthByWGS84() {
        int azimuth = 0;
        if (startPoint == null) {
            return azimuth;
        }
        GeoPoint geoPointWGS84 = new GeoPoint(CoordinateSystem.createWGS84(), 0, 0);
        // 将目标点转换为84坐标系
        CoordinateSystem.projectPoint(targetPoint, geoPointWGS84);
        double myLat = startPoint.getY();
        double targetLat = geoPointWGS84.getY();
        double myLon = startPoint.getX();
        double targetLon = geoPointWGS84.getX();

        double temValue = Math.cos(90 - targetLat) * Math.cos(90 - myLat)
                + Math.sin(90 - targetLat) * Math.sin(90 - myLat) * Math.cos(targetLon - myLon);
        temValue = Math.sqrt(1 - temValue * temValue);
        double azimuthAngle = Math.toDegrees(Math.asin(Math.sin(90 - targetLat) * Math.sin(targetLon - myLon)
                / temValue));
        azimuth = Double.valueOf(azimuthAngle).intValue();
        return azimuth;
    }

    /**
     * Projects both points into one plane coordinate system, a 3-degree zone chosen from the
     * target's X, and takes the bearing from the coordinate differences. Returns '0度' when either
     * point is null.
     */
    private String getAzimuthByPlaneCoordinate() {
        MZLog.MZStabilityLog("");
        // 判断平面坐标
        String angelStr = "0度";
        if (startPoint != null && targetPoint != null) {
            CoordinateSystem coordinaSystem = targetPoint.getCoordinateSystem();
            CoordinateSystem planeCoordinaSystem = CoordinateSystem.getPlaneCoordinaSystem(coordinaSystem,
                    targetPoint.getX(), ZoneType.ZoneType3, false);
            GeoPoint targetPointPlane = new GeoPoint(planeCoordinaSystem, 0, 0);
            CoordinateSystem.projectPoint(targetPoint, targetPointPlane);

            GeoPoint myLocationPointPlane = new GeoPoint(planeCoordinaSystem, 0, 0);
            CoordinateSystem.projectPoint(startPoint, myLocationPointPlane);

            // Despite the names, these are plane X/Y values after projection, not latitude and
            // longitude.
            double myLat = myLocationPointPlane.getY();
            double targetLat = targetPointPlane.getY();
            double myLon = myLocationPointPlane.getX();
            double targetLon = targetPointPlane.getX();

            double a11 = myLon;
            double b11 = myLat;
            double a22 = targetLon;
            double b22 = targetLat;
            double xx = a22 - a11;
            double yy = b22 - b11;
            double azimuth = 0;
            // Math angle measured from east, counter-clockwise. Example: xx=1, yy=1 gives
            // atan(1)/PI = 0.25, so (2+0.25)*180 = 405, +360 = 765, mod 360 = 45; xx=-1, yy=1
            // gives (1-0.25)*180 = 135. This math angle, truncated to int, is what is stored under
            // NAVIGATIONANGLE before the compass conversion.
            if (xx != 0) {
                /*
                 * atan 的取值范围为[-90,90]，按 xx 的正负补到 0-360 度（以正东为0，逆时针）
                 */
                azimuth = (((xx < 0 ? 1 : 2) + Math.atan(yy / xx) / Math.PI) * 180d + 360d) % 360d;
            } else {
                // Vertical offsets avoid dividing by zero: straight up is 90, straight down 270,
                // identical points 0.
                azimuth = (yy > 0 ? 90 : (yy < 0 ? 270 : 0));
            }

            // 方位角
            MapzoneConfig.getInstance().putString("NAVIGATIONANGLE", "" + (int) azimuth);
            // 转换为指北针风格的度数 从正北开始顺时针展示00°-90°-180°-270°
            azimuth = (90 - azimuth + 360d) % 360d;
            // azimuth is now a compass bearing, (90 - math angle) mod 360: math 45 stays 45,
            // giving 北偏东45, and math 135 becomes 315, giving 北偏西45.
            StringBuffer stringBuffer = new StringBuffer();
            // Each quadrant becomes an offset from north or south toward east or west, e.g. 120
            // turns into 南偏东60 and 200 into 南偏西20.
            if (azimuth > 0 && azimuth <= 90) {
                stringBuffer.append("北偏东").append(azimuth);
            } else if (azimuth > 90 && azimuth <= 180) {
                stringBuffer.append("南偏东").append(180 - azimuth);
            } else if (azimuth > 180 && azimuth <= 270) {
                stringBuffer.append("南偏西").append(azimuth - 180);
            } else {
                stringBuffer.append("北偏西").append(360 - azimuth);
            }
            // Keeps one digit after the last dot by truncation: '北偏东56.30993...' becomes '北偏东56.3'
            // before 度 is appended.
            int lastIndexOfDot = stringBuffer.lastIndexOf(".");
            angelStr = stringBuffer.substring(0, lastIndexOfDot == -1 ? stringBuffer.length() : (lastIndexOfDot + 2))
                    + "度";
        }
        return angelStr;
    }

    /**
     * Start coordinates are converted to WGS84 once per click for the external apps; start stays
     * null when there is no fix and is passed on as null.
     */
    @Override
    public void onClick(View v) {
        // 转换为地理坐标
        final CoordinateSystem to = CoordinateSystem.createWGS84();
        double[] start = null;
        if (startPoint != null) {
            start = new double[]{startPoint.getX(), startPoint.getY()};
            CoordinateSystem.getTransformer(startPoint.getCoordinateSystem(), to).transform(start);
        }

        int id = v.getId();
        // Opens the list of candidate destinations.
        if (id == R.id.navigation_end_container) { // 终点
            showPointSelectPop();
        } else if (id == R.id.start_nav) { // 开始导航

            if (targetPoint == null) {
                AlertDialogs.getInstance().showCustomViewDialog(context, "请选择导航目标");
                return;
            }
            // Pressing start for the destination already being navigated just closes the panel
            // without restarting.
            if (targetPointOfStartedNav != null && isSameLocation(targetPointOfStartedNav)) {
                this.dismiss();
                return;
            }

            // 变更导航地址
            String content = "确定变更目的地吗？";
            // A first start goes straight to createStartNavPanel; changing the destination of a
            // running navigation asks for confirmation first.
            if (targetPointOfStartedNav == null) {
                double[] end = new double[]{targetPoint.getX(), targetPoint.getY()};
                CoordinateSystem.getTransformer(targetPoint.getCoordinateSystem(), to).transform(end);
                createStartNavPanel();
            } else {
                AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, content, false,
                        new AlertDialogs.DialogOnClickListener() {
                            @Override
                            public void onClickListener(View v, Dialog dialog) {
                                // Confirm restarts navigation toward the new target through
                                // createStartNavPanel, which replaces the previous path.
                                if (v.getId() == R.id.dialog_sure) { // 确定
                                    double[] end = new double[]{targetPoint.getX(), targetPoint.getY()};
                                    CoordinateSystem.getTransformer(targetPoint.getCoordinateSystem(), to)
                                            .transform(end);
                                    createStartNavPanel();
                                } else { // 取消

                                    // Cancel puts the selected target back to the running
                                    // destination so both panels agree.
                                    targetPoint = targetPointOfStartedNav;
                                    MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);

                                }
                                dialog.dismiss();
                            }
                        });
            }

        } else if (id == R.id.start_baidu_nav) { // 百度导航
            // Each external app receives the target converted to WGS84; with no target chosen the
            // user is prompted instead.
            if (targetPoint != null) {
                double[] end = new double[]{targetPoint.getX(), targetPoint.getY()};
                CoordinateSystem.getTransformer(targetPoint.getCoordinateSystem(), to).transform(end);
                ExternalNav externalNav = new ExternalNav(context, ExternalNav.EXTERNAL_NAV_TYPE_BAIDUAPP, start,
                        end);
                externalNav.startNav();
            } else {
                AlertDialogs.getInstance().showCustomViewDialog(context, "请选择导航目标");
            }
        } else if (id == R.id.start_gaode_nav) { // 高德导航
            if (targetPoint != null) {
                double[] end = new double[]{targetPoint.getX(), targetPoint.getY()};
                CoordinateSystem.getTransformer(targetPoint.getCoordinateSystem(), to).transform(end);
                ExternalNav externalNav = new ExternalNav(context, ExternalNav.EXTERNAL_NAV_TYPE_GAODEAPP, start,
                        end);
                externalNav.startNav();
            } else {
                AlertDialogs.getInstance().showCustomViewDialog(context, "请选择导航目标");
            }
        } else if (id == R.id.stop_nav) {
            // While navigating, stop asks for confirmation through exit; otherwise it ends
            // listening, closes both popups and resets the map state directly.
            if (isNavigationOpen) {
                exit();
            } else {
                stopLocationListen();
                closeFragment();
                MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
            }
        } else if (id == R.id.navigation_information) {
            // Toggles between the two display modes and redraws from the stored strings without
            // recomputing them.
            isShowDistance = !isShowDistance;
            changeNavigationInfoShow();
        } else if (id == R.id.navigation_closepop) {
            // Location listening is kept while navigating because the top info popup still needs
            // updates.
            if (!isNavigationOpen) {
                stopLocationListen();
            }
            dismiss();
            MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
        }
    }

    private boolean isTargetPointHaveValue() {
        return false;
    }

    /**
     * A fix at exactly (0,0) counts as no fix.
     */
    private boolean isMyLocationReady() {
        return startPoint != null && (startPoint.getY() != 0 || startPoint.getX() != 0);
    }

    /**
     * Writes only stored strings; nothing appears until both a target and a usable fix exist.
     */
    private void changeNavigationInfoShow() {
        // 判断导航目标是否确认、GPS位置是否准备好，确定就显示
        if (targetPoint != null && isMyLocationReady()) {
            if (isShowDistance) {
                tvRemainingOrFinshTime.setText(remainingTime);
                tvRemainingDistanceOrAngle.setText("全程:" + remainingDistance);
            } else {
                tvRemainingOrFinshTime.setText("到达时间:" + finshTime);
                tvRemainingDistanceOrAngle.setText("目标方位:" + currentAngle);
            }
        }
    }

    /**
     * Fills all four figure rows of the top popup, then the device heading, the fitted direction
     * and the turn hint from values kept in MapzoneConfig. The guard checks targetPoint, the
     * selected target, rather than targetPointOfStartedNav.
     */
    private void changeNavigationInfoShowOfStartedNav() {
        // 判断导航目标是否确认、GPS位置是否准备好，确定就显示
        if (targetPoint != null && isMyLocationReady()) {
            tvRemainingOrFinshTimeOfStartedNav.setText(remainingTimeOfStartedNav);
            tvRemainingDistanceOrAngleOfStartedNav.setText("全程:" + remainingDistanceOfStartedNav);
            tvRemainingOrFinshTimeOfStartedNavt.setText("到达时间:" + finshTimeOfStartedNav);
            tvRemainingDistanceOrAngleOfStartedNavt.setText("目标方位:" + currentAngleOfStartedNav);
            // 设置设备方向
            String sensorDirection = MapzoneConfig.getInstance().getString("SensorDirection", "");
            // SensorDirection holds JSON with a 方位角 field; a parse failure is printed and the row
            // keeps its old text.
            if (!TextUtils.isEmpty(sensorDirection)) {
                try {
                    String 方位角 = (String) new JSONObject(sensorDirection).get("方位角");
                    navigation_facility_direcation.setText("设备自身:" + 方位角);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // 设置拟合方向
            String matchingDirection = MapzoneConfig.getInstance().getString("MATCHINGDIRECTION", "");
            // An empty fitted direction leaves the previous text in place.
            if (!TextUtils.isEmpty(matchingDirection)) {
                navigation_matching_direction.setText("拟合方向:" + matchingDirection);
            }
            setDeflectionDirection();
        }
    }

    /**
     * Inflates and wires the popup only on first use, then shows it near the top-left and
     * refreshes its figures from the running destination on every call.
     */
    public void showNavigationInfoPop() {
        if (navigationInfoPop == null) {
            View infoView = LayoutInflater.from(context).inflate(R.layout.navigation_information_layout, null);
            // Width wraps its content; height is three times the btn_size dimension.
            navigationInfoPop = new PopupWindow(infoView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ((int) context.getResources().getDimension(R.dimen.btn_size)) * 3);
            //距离
            tvRemainingDistanceOrAngleOfStartedNav = (TextView) infoView.findViewById(R.id.navigation_distance);
            //时间
            tvRemainingOrFinshTimeOfStartedNav = (TextView) infoView
                    .findViewById(R.id.navigation_residual_duration);
            //距离t
            tvRemainingDistanceOrAngleOfStartedNavt = (TextView) infoView.findViewById(R.id.navigation_distancet);
            //时间t
            tvRemainingOrFinshTimeOfStartedNavt = (TextView) infoView
                    .findViewById(R.id.navigation_residual_durationt);
            //设备方向
            navigation_facility_direcation = (TextView) infoView.findViewById(R.id.navigation_facility_direcation);
            //拟合方向
            navigation_matching_direction = (TextView) infoView.findViewById(R.id.navigation_matching_direction);
            //偏转方向
            navigation_deflection_direction = (TextView) infoView.findViewById(R.id.navigation_deflection_direction);
            
            // The root's second child is the detail block that navigation_info_popcontrol
            // collapses and expands.
            vNavTopInfo = ((ViewGroup) infoView).getChildAt(1);

            // Root, exit and collapse views share one listener that branches on view id; taps on
            // the root match neither id and do nothing.
            infoView.setOnClickListener(infoPopClickListener);
            vCloseNavTopInfo = infoView.findViewById(R.id.nav_info_showmain);
            vCloseNavTopInfo.setVisibility(View.VISIBLE);
            vCloseNavTopInfo.setOnClickListener(infoPopClickListener);
            View infoControl = infoView.findViewById(R.id.navigation_info_popcontrol);
            infoControl.setVisibility(View.VISIBLE);
            infoControl.setOnClickListener(infoPopClickListener);
        }
        // Both offsets come from the status bar height: x equals it and y is six times it, e.g. 24
        // px gives (24, 144).
        navigationInfoPop.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT,
                ((BaseActivity) context).getStatusBarHeight(),
                ((BaseActivity) context).getStatusBarHeight() * 6);
        showNavugetionInformationOfStartedNav();
    }

    /**
     * nav_info_showmain asks to end navigation; navigation_info_popcontrol collapses or expands
     * vNavTopInfo.
     */
    private View.OnClickListener infoPopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.nav_info_showmain) { // 退出
                exit();
            } else if (id == R.id.navigation_info_popcontrol) {
                if (isNavTopInfoOpen) {
                    vNavTopInfo.setVisibility(View.GONE);
                } else {
                    vNavTopInfo.setVisibility(View.VISIBLE);
                }
                // The flag flips after the visibility change so it matches the new state.
                isNavTopInfoOpen = isNavTopInfoOpen ? false : true;
            }
        }
    };

    /**
     * Ending navigation from either popup goes through this confirmation dialog.
     */
    public void exit() {
        showDialogBeforeClose(Constances.app_name, "确定结束导航吗?");
    }

    public PopupWindow getNavigationInfoPop() {
        return navigationInfoPop;
    }

    /**
     * Nulling the field makes showNavigationInfoPop inflate a fresh popup with new view references
     * next time.
     */
    public void closeNavigationInfoPop() {
        if (navigationInfoPop != null) {
            navigationInfoPop.dismiss();
            navigationInfoPop = null;
        }
    }

    /**
     * Lists the current target when one exists, plus the map centre; tapping the centre entry
     * makes it the new target and recomputes the bottom figures.
     */
    private void showPointSelectPop() {
        MZLog.MZStabilityLog("");
        ArrayList<String> contents = new ArrayList<>();
        // icons runs parallel to contents, so the tapped position maps to an icon id, and the id
        // decides the action; position 0 is either entry depending on whether a target exists.
        final ArrayList<Integer> icons = new ArrayList<>();
        if (targetPoint != null) {
            contents.add(prefixStr + getLonLatOfGeoPointWithStrForms(targetPoint));
            icons.add(R.drawable.ic_location);
        }

        contents.add("当前中心点:" + getLonLatOfGeoPointWithStrForms(mapControl.getPointCollector().getMapCenterPoint()));
        icons.add(R.drawable.ic_sketch_center);

        NavSelectEndPopupWinow popupWindow = new NavSelectEndPopupWinow(context, anchorView, contents, icons,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        int iconId = icons.get(position);
                        if (iconId == R.drawable.ic_location) { // 已设置的目标
                        } else if (iconId == R.drawable.ic_sketch_center) { // 地图中心
                            // The centre becomes targetPoint directly, without the isSameLocation
                            // check used by setTargetPoint.
                            targetPoint = mapControl.getCenterPoint();
                            tvEndPoint.setText(prefixStr + getLonLatOfGeoPointWithStrForms(targetPoint));
                            currentDistance = FileUtils.distance(startPoint, targetPoint);
                            showNavugetionInformation();
                        } else if (iconId == R.drawable.ic_input_coordinate) { // 坐标输入
                        }
                    }
                });
        popupWindow.show();

    }

    /**
     * 转换地址为经纬度单位格式为：x°x′xx.xxx″
     *
     * @return 经纬度
     */
    private String getLonLatOfGeoPointWithStrForms(GeoPoint geoPoint) {
        MZLog.MZStabilityLog("");
        // Projects the point into WGS84 first, so the text shows geographic degrees whatever the
        // point's source system.
        GeoPoint geoPointWGS84 = new GeoPoint(CoordinateSystem.createWGS84(), 0, 0);
        // 将目标点转换为84坐标系
        CoordinateSystem.projectPoint(geoPoint, geoPointWGS84);
        // Longitude comes first, then latitude, separated by a comma.
        return getStrFormsOfLonLat(geoPointWGS84.getX()) + "," + getStrFormsOfLonLat(geoPointWGS84.getY());
    }

    /**
     * 输入得到的是度为单位的经度或纬度，得到格式为：x°x′xx.xxx″
     *
     * @param lonlat 经度或纬度
     * @return 度-分-秒式的字符串
     */
    private String getStrFormsOfLonLat(double lonlat) {
        MZLog.MZStabilityLog("");
        // 度
        int degree = new Double(Math.floor(lonlat)).intValue();
        // 分
        int min = new Double(Math.floor((lonlat - degree) * 60)).intValue();
        // 秒
        double second = (((lonlat - degree) * 60) - min);
        // Floor-based split: 116.51 gives degree 116, minutes floor(0.51*60 = 30.6) = 30, seconds
        // 0.6*60 = 36 with floating-point noise. Negative inputs floor downward, so -0.5 becomes
        // -1 degree and 30 minutes.
        String secondStr = DateUtils.doubleToString(second * 60, 3, false);
        return degree + "°" + min + "′" + secondStr + "″";
    }

    private void showInputDialog() {
    }

    private void handleCoorTrans(String coordinateX, String coordinateY) {
        // 判断是否为空
        if (coordinateX.length() == 0) {
            AlertDialogs.getInstance().showLongToast(context, R.string.error_x_plane_coor_length_degree);
            return;
        }
        if (coordinateY.length() == 0) {
            AlertDialogs.getInstance().showLongToast(context, R.string.error_y_plane_coor_length_degree);
            return;
        }
        double xCoorDeg = Double.parseDouble(coordinateX);
        double yCoorDeg = Double.parseDouble(coordinateY);
        // 保存小数点后6位
        String xCoorDegStr = FileUtils.doubleToString(xCoorDeg, 6, false);
        String yCoorDegStr = FileUtils.doubleToString(yCoorDeg, 6, false);
        xCoorDeg = Double.parseDouble(xCoorDegStr);
        yCoorDeg = Double.parseDouble(yCoorDegStr);
        if (xCoorDeg < -180 || xCoorDeg > 180) {
            AlertDialogs.getInstance().showLongToast(context, R.string.error_x_plane_coor_input_degree);
            return;
        }
        if (yCoorDeg < -90 || yCoorDeg > 90) {
            AlertDialogs.getInstance().showLongToast(context, R.string.error_y_plane_coor_input_degree);
            return;
        }
        targetPoint = new GeoPoint(CoordinateSystem.createWGS84(), xCoorDeg, yCoorDeg);
        tvEndPoint.setText(prefixStr + getLonLatOfGeoPointWithStrForms(targetPoint));
    }

    /**
     * Adds this popup to the application stack and starts GPS callbacks, then shows it at the
     * bottom and listens for map selections; onDismiss undoes the stack and selection steps.
     */
    public void show() {
        MapzoneApplication.getInstance().addStack(this);
        startLocationListen();
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        mapControl.getGeoMap().addSelectionChangedListener(this);
        setOnDismissListener(this);
    }

    /**
     * The provider comes from the shared map; stopLocationListen relies on this field being set
     * here.
     */
    private void startLocationListen() {
        gpsLocationProvider = geoMap.getGpsLocationProvider();
        gpsLocationProvider.registerCallBack(this);
    }

    private void stopLocationListen() {
        gpsLocationProvider.unRegisterCallBack(this);
    }

    /**
     * Each fix replaces startPoint in WGS84 and moves the navigation overlay when one exists, then
     * refreshes the bottom panel and, during navigation, the top popup.
     */
    @Override
    public void locationChanged(Location location) {
        if (location == null) {
            return;
        } else {
            startPoint = new GeoPoint(CoordinateSystem.createWGS84(), location.getLongitude(), location.getLatitude());
            if (geoMap.getNavigationOverlayLayer() != null) {
                geoMap.getNavigationOverlayLayer().updateLocation(startPoint);
                mapControl.refreshByCache();
            }
        }
        // Refreshes the bottom panel when not navigating or when a target is selected.
        if (!isNavigationOpen || targetPoint != null) { // 没开始导航 或者导航终点不为空，需刷新底下的信息条（去导航的底部页面）
            currentDistance = FileUtils.distance(startPoint, targetPoint);
            showNavugetionInformation();
            tvStartPoint.setText(getLonLatOfGeoPointWithStrForms(startPoint));
        }
        // Recomputes the top popup from the running destination, which stays independent of the
        // selected target.
        if (isNavigationOpen) { // 已开启导航，刷新顶部信息条
            currentDistanceOfStartedNav = FileUtils.distance(startPoint, targetPointOfStartedNav);
            showNavugetionInformationOfStartedNav();
        }

    }

    /**
     * GPS status, NMEA and provider callbacks here are required by LocationCallBack but have no
     * effect.
     */
    @Override
    public void gpsStatusChanged(int event, int result) {

    }

    @Override
    public void gpsStatusNmeaChanged(long l, String s) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Uses the centre of the first selected feature's envelope as the new target; an empty
     * selection or the same location leaves it unchanged.
     */
    @Override
    public void onSelectionChanged() {
        List<MapSelectedObject> selectedObjects = mapControl.getGeoMap().getSelections();
        if (!selectedObjects.isEmpty()) {
            MapSelectedObject selectedObject = selectedObjects.get(0);
            IGeometry geometry = (IGeometry) selectedObject.getDataRow().getGeometry();
            GeoPoint newTargetPoint = geometry.getEnvelope().getCentrePoint();

            if (!isSameLocation(newTargetPoint)) {
                targetPoint = newTargetPoint;
                setShowInfo();
            }
        }
    }

    /**
     * 是否和targetPoint是同一位置
     *
     * @param geoPoint
     * @return 是否
     */
    private boolean isSameLocation(GeoPoint geoPoint) {
        // Exact comparison after bringing geoPoint into targetPoint's system when the SRIDs
        // differ; returns false whenever targetPoint is null.
        boolean isSame = false;
        if (targetPoint != null) {
            CoordinateSystem from = geoPoint.getCoordinateSystem();
            CoordinateSystem to = targetPoint.getCoordinateSystem();
            if (from.getSrid() != to.getSrid()) {
                CoordinateSystem.getTransformer(from, to).transform(geoPoint);
            }
            // Plain floating-point equality, so any rounding from projection makes two nearby
            // points count as different.
            if (geoPoint.getX() == targetPoint.getX() && geoPoint.getY() == targetPoint.getY()) {
                isSame = true;
            }
        }
        return isSame;
    }

    /**
     * Map transform changes need no action here.
     */
    @Override
    public void onTransformChanged() {
    }

    /**
     * Only the selection listener and the stack entry are removed; GPS callbacks and the top info
     * popup outlive this dismissal.
     */
    @Override
    public void onDismiss() {
        mapControl.getGeoMap().removeSelectionChangedListener(this);
        MapzoneApplication.getInstance().removeStack(this);
    }

    // 方位发送变化时
    @Override
    public void onSensorChangedListener() {
        // Reads the same SensorDirection JSON as the top popup refresh.
        String sensorDirection = MapzoneConfig.getInstance().getString("SensorDirection", "");
        if (!TextUtils.isEmpty(sensorDirection)) {
            try {
                String 方位角 = (String) new JSONObject(sensorDirection).get("方位角");
                // 信息弹窗未创建时为空
                if (navigation_facility_direcation != null) {

                    // Uses a different label than changeNavigationInfoShowOfStartedNav for the
                    // same view, so the text shows whichever update ran last.
                    navigation_facility_direcation.setText("屏幕顶端朝向:" + 方位角);
                }
                // Heading changes also re-evaluate the turn hint; setDeflectionDirection
                // null-checks its view for when the info popup is absent.
                setDeflectionDirection();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the fitted-angle, navigation-angle and fitted-direction keys trigger work; other keys
     * are ignored.
     */
    @Override
    public void onConfigChanged(String key, final Object value) {
        // 监听拟合方向和导航方位的变化，重新计算偏转方向
        if (key.equals("MATCHINGANGLE") || key.equals("NAVIGATIONANGLE")) {
            setDeflectionDirection();
        }
        if (key.equals("MATCHINGDIRECTION")) {
            String matchingDirection = MapzoneConfig.getInstance().getString("MATCHINGDIRECTION", "");
            if (!TextUtils.isEmpty(matchingDirection)) {
                navigation_matching_direction.setText("拟合方向:" + matchingDirection);
            }
        }

    }

    /**
     * 计算拟合方向和导航方位的差值
     */
    private void setDeflectionDirection() {
        // Compares the fitted angle MATCHINGANGLE with the navigation angle stored by
        // getAzimuthByPlaneCoordinate, picks a turn side from the quadrant of the navigation
        // angle, and shows 前进 when the smaller difference is under 3 degrees. Missing values count
        // as 0.
        String matchingangle = MapzoneConfig.getInstance().getString("MATCHINGANGLE", "");
        String navigationangle = MapzoneConfig.getInstance().getString("NAVIGATIONANGLE", "");

        int mzmatchingangle = 0;
        if (!TextUtils.isEmpty(matchingangle)) {
            // MATCHINGANGLE may hold a decimal and is truncated; NAVIGATIONANGLE is written as an
            // int and parsed as one.
            mzmatchingangle = (int) Double.parseDouble(matchingangle);
        }
        int mznavigationangle = 0;
        if (!TextUtils.isEmpty(navigationangle)) {
            mznavigationangle = Integer.parseInt(navigationangle);
        }

        String pianzhuan = "";
        // 为了计算偏差角度，得到绝对值
        int abs = Math.abs(mzmatchingangle - mznavigationangle);

        // 按导航方位所在象限（0-90为第一象限，90-180为第二象限..）判断拟合方向偏左还是偏右
        if (abs == 0) {
        } else if (mznavigationangle >= 0 && mznavigationangle < 90) {
            // Examples: nav 45 and fit 60 give abs 15 and 右; nav 10 and fit 358 give abs 348,
            // which is over 180, so 左.
            if (abs <= 180 && mzmatchingangle > mznavigationangle) {
                pianzhuan = "右";
            } else {
                pianzhuan = "左";
            }
        } else if (mznavigationangle >= 90 && mznavigationangle < 180) {
            if (abs <= 180 && mzmatchingangle > mznavigationangle) {
                pianzhuan = "右";
            } else {
                pianzhuan = "左";
            }
        } else if (mznavigationangle >= 180 && mznavigationangle < 270) {
            // In the lower two quadrants a fitted angle more than 180 below the navigation angle
            // also counts as right, e.g. nav 300 and fit 10: 10 < 120, so 右.
            if ((mzmatchingangle > mznavigationangle) || (mzmatchingangle < mznavigationangle && mzmatchingangle < (mznavigationangle - 180))) {
                pianzhuan = "右";
            } else {
                pianzhuan = "左";
            }
        } else if (mznavigationangle >= 270 && mznavigationangle < 360) {
            if ((mzmatchingangle > mznavigationangle) || (mzmatchingangle < mznavigationangle && mzmatchingangle < (mznavigationangle - 180))) {
                pianzhuan = "右";
            } else {
                pianzhuan = "左";
            }

        }
        // 偏差小于3度视为前进
        if (abs > 180) {
            // Folds to the smaller arc: 348 becomes 12 and 290 becomes 70.
            abs = 360 - abs;
        }
        // Small differences, e.g. fit 11 against nav 10, override the side with 前进.
        if (abs < 3) {
            pianzhuan = "前进";
        }

        // The view exists only after showNavigationInfoPop has built the info popup.
        if (navigation_deflection_direction != null) {
            if (pianzhuan.equals("前进")) {
                navigation_deflection_direction.setText("导航方向：" + pianzhuan);
            } else {
                navigation_deflection_direction.setText("导航方向：" + "向" + pianzhuan + "转");
            }

        }
    }

    /**
     * Launches an external navigation app for a start and end given as [longitude, latitude] WGS84
     * arrays, after checking that the app's package is installed.
     */
    class ExternalNav {
        public static final int EXTERNAL_NAV_TYPE_BAIDUAPP = 1;
        public static final int EXTERNAL_NAV_TYPE_BAIDUBROWSER = 2;
        public static final int EXTERNAL_NAV_TYPE_GAODEAPP = 3;
        // 外部导航的类型，1-百度app，2-百度网页，3-高德app
        int mNavType = EXTERNAL_NAV_TYPE_BAIDUAPP;
        /**
         * Index 0 is longitude and index 1 latitude, as built in onClick.
         */
        double[] mStartPoint;
        double[] mEndPoint;
        Context context;

        public ExternalNav(Context context, int mNavType, double[] mStartPoint, double[] mEndPoint) {
            this.context = context;
            this.mNavType = mNavType;
            this.mStartPoint = mStartPoint;
            this.mEndPoint = mEndPoint;
        }

        /**
         * Only two types have a case and any other value does nothing; when the app is missing, a
         * long toast replaces the intent.
         */
        public void startNav() {
            switch (mNavType) {
                case EXTERNAL_NAV_TYPE_BAIDUAPP: {
                    boolean isInstall = isExistApp(context, "com.baidu.BaiduMap");
                    if (!isInstall) {
                        Toast.makeText(context, "需要安装百度地图APP！", Toast.LENGTH_LONG).show();
                    } else {
                        startNative_Baidu(mStartPoint, mEndPoint);
                    }
                    break;
                }
                case EXTERNAL_NAV_TYPE_GAODEAPP: {
                    boolean isInstall = isExistApp(context, "com.autonavi.minimap");
                    if (!isInstall) {
                        Toast.makeText(context, "需要安装高德地图APP！", Toast.LENGTH_LONG).show();
                    } else {
                        startNative_Gaode(context, mEndPoint);
                    }
                    break;
                }
            }
        }

        /**
         * Only the destination is sent; a null array does nothing.
         */
        public void startNative_Gaode(Context context, double[] loc) {
            if (loc != null) {
                try {
                    // Latitude and longitude are taken from the [lon, lat] array into named query
                    // parameters; any launch failure shows a short 地址解析错误 toast.
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse("androidamap://navi?sourceApplication="
                                    + "mapzone" + "&poiname=" + "mapzone" + "&lat="
                                    + loc[1] + "&lon=" + loc[0] + "&dev=1&style=2"));
                    // Setting the package restricts the VIEW intent to that single app.
                    intent.setPackage("com.autonavi.minimap");
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context,
                            "地址解析错误", Toast.LENGTH_SHORT).show();
                }
            }

        }

        /**
         * Builds a driving-directions intent URI with origin and destination as lat,lng pairs and
         * coord_type=wgs84, matching the WGS84 conversion done in onClick; any exception shows the
         * same short toast.
         */
        public void startNative_Baidu(double[] startPoint, double[] endPoint) {
            try {
                // 驾车模式
                Intent intent = Intent.getIntent("intent://map/direction?" + "origin=latlng:" + startPoint[1] + ","
                        + startPoint[0] + "|name:" + "我的位置" + "&" + "destination=latlng:" + endPoint[1] + ","
                        + endPoint[0] + "|name:" + "目的地" + "&mode=driving&coord_type=wgs84" + "&src=mapzone"
                        + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end"
                );

                context.startActivity(intent); // 启动调用

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context,
                        "地址解析错误", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Scans the full installed package list for an exact package-name match.
         */
        public boolean isExistApp(Context context, String packageName) {
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            for (PackageInfo info : packageInfos) {
                if (packageName.equals(info.packageName))
                    return true;
            }
            return false;
        }
    }

}
