/*
 * Shows a live positioning readout and the map's screen-center coordinate at the top of the main
 * screen, and hosts the dialogs that choose what the readout contains. The readout can hold
 * projected coordinates, GNSS coordinates, altitude, speed, accuracy and satellite counts. The
 * constructor first loads the saved settings from MapzoneConfig, then inflates the layout. All
 * clicks in the view and in its two dialogs go through the single listener coordinateStyleSelect,
 * which changes the shared fields, and closeDialog commits and saves them. The host activity then
 * pushes events in: locationChanged renders the readout through coordinatesetGetDateAndShow,
 * gpsStatusChanged records satellite counts for the next render, and onTransformChanged reprojects
 * the map center through getAndSetScreenCenter. While a setting is being edited, preview flags
 * make each render show placeholder digits in the chosen format until closeDialog clears them.
 */
package cn.dradavo.mapzone.view;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.GpsControlActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.gpsstatus.GpsStatusImageView;
import cn.dradavo.mapzone.service.LocationService;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.wiget.CoordinateSystemChooseDialog;

import com.draderio.mapzone.utils.Utils;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 工程的顶部view
 */
public class CoordinateTopView extends LinearLayout {

    /**
     * Host activity, taken by casting the constructor's context; it is used to post text updates
     * to the UI thread and to reach the window manager and system services.
     */
    private BaseMainActivity activity;
    private TextView centerpointstyleib;
    /**
     * Format-picker dialog built by showCoordinateStyle; the three format rows dismiss it once a
     * choice is made.
     */
    private android.app.AlertDialog dialog;
    /**
     * Settings dialog built by showCoordiNateSetting; closeDialog dismisses it after committing
     * the settings.
     */
    public android.app.AlertDialog alertDialog;
    private TextView gpsstyleib;
    private TextView shadowstyleib;
    /**
     * Last result of getAndSetScreenCenter, stored on every map move even when the center line is
     * hidden.
     */
    private String[] xy;

    /**
     * Signal indicator; setLocationService binds it to the GPS provider, and the first valid fix
     * or a reset sets its strength.
     */
    private GpsStatusImageView imageViewNew;
    private RelativeLayout ib_opengps;
    private TextView coordinatesetting;
    private LocationService locationService;
    /**
     * Number of satellites used in the fix, given by gpsStatusChanged and shown as the numerator
     * of the satellite line.
     */
    private int used;
    /**
     * Snapshot of all reported satellites, rebuilt on each gpsStatusChanged; while it is null the
     * satellite line is left out of the readout.
     */
    private List<GpsSatellite> satelliteList;
    /**
     * isPM is true when the projection-line system is based on WGS84, and isXY when a system is
     * geographic; the center-system handlers reuse isXY, so it holds whichever system was checked
     * last.
     */
    private boolean isPM;
    private boolean isXY;
    /**
     * Target system of the projection line; its SRID is saved on commit and rebuilt at start, and
     * the first render falls back to the map's system if it is still null.
     */
    private CoordinateSystem shadowcoordinateSystem;
    /**
     * System the map center is projected into; it falls back to the projection system or to the
     * map's own system when null.
     */
    private CoordinateSystem centerPointCoordinateSystem;
    /**
     * Labels in the settings dialog showing the names of the projection and center systems; they
     * are rebound each time that dialog is built.
     */
    private ForcedTextView coordinatecontent;
    private ForcedTextView centercoordinatecontent;
    private LinearLayout showsettingtycoorstyle;
    private CheckBox showgps;
    private CheckBox showtouying;
    private CheckBox showgaocheng;
    private CheckBox showjingdu;
    private CheckBox showsatellite;
    private CheckBox showsudu;
    private CheckBox showcenter;
    private LinearLayout showsettingcpcoorstyle;
    /**
     * Format number (1 to 3) whose label is shown and pre-checked for each row; choosing a format
     * sets it together with the matching *CoordinateStyle field.
     */
    private int selectGPS = 1;
    private int selectShadow = 1;
    private int selectCenterPoint = 1;

    /**
     * Render format of the GNSS line: 1 is decimal degrees, 2 is degrees with decimal minutes, 3
     * is degrees, minutes and seconds, matching coordinateStyle1 to coordinateStyle3.
     */
    private int gpsCoordinateStyle = 1;
    //投影坐标系的显示格式， 地理坐标系的显示格式
    private int shadowCoordinateStyle = 1;
    /**
     * Same scale as the GNSS format, plus -1, which marks a projected center system; closeDialog
     * turns -1 back into 1 before formatting.
     */
    private int centerPointCoordinateStyle = 1;
    /**
     * Row that the format picker edits, "GNSS", "CURRENTPROJECT" or "CENTERPOINT"; it must be set
     * before showCoordinateStyle, which reads it to pre-check a button.
     */
    private String coordinateMode = "GNSS";
    /**
     * Flags for which readout lines appear; the toggles in the settings dialog change them at
     * once, and closeDialog saves them.
     */
    private boolean isshowgps = true;
    private boolean isshowtouying = true;
    private boolean isshowgaocheng = false;
    private boolean isshowjingdu = false;
    private boolean isshowcenter = false;
    private boolean isshowsatellite = false;
    private boolean isshowsudu = false;

    /**
     * Loading the settings before initView means the saved flags and systems are in place before
     * any event can reach the view.
     */
    public CoordinateTopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Throws ClassCastException unless the view is inflated by a BaseMainActivity.
        this.activity = (BaseMainActivity) context;
        analysisTopViewShardPreferenseSetting();
        initView();
    }

    private boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public CoordinateTopView(Context context) {
        // Passes a null attribute set and defStyleAttr 0 down to the full constructor.
        this(context, null);
    }

    public CoordinateTopView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private TextView screencenter;
    private TextView alreadyautofix;
    //设置中相关参数
    private int shadowstyle = 1;//1 投影坐标系 2基于WGS84 3地理坐标系
    /**
     * Preview flags: a change in the settings dialog sets one, so the next render shows
     * placeholder digits in the chosen format instead of real values; closeDialog clears them all.
     */
    private boolean showgpspreview = false;
    private boolean showtouyingpreview = false;
    private boolean showgaochengpreview = false;
    private boolean showjingdupreview = false;
    private boolean showsatellitepreview = false;
    private boolean showsudupreview = false;
    /**
     * Preview flag for the center line, set by the format picker in CENTERPOINT mode.
     */
    private boolean showcenterpoint = false;
    private LinearLayout shadowstylell;
    private LinearLayout centerpointstylell;
    private LinearLayout shadowcoordinatell;
    private TextView fl_Statistics_main_activity;
    private void initView() {
        // Inflating with this view as the root attaches the layout's children directly to this
        // LinearLayout.
        View inflate = View.inflate(getContext(), R.layout.view_maincoordinatetop, this);
        imageViewNew = inflate.findViewById(R.id.gpsImage);
        ib_opengps = inflate.findViewById(R.id.ib_opengps);
        coordinatesetting = inflate.findViewById(R.id.coordinatesetting);
        screencenter = inflate.findViewById(R.id.screencenter);
        alreadyautofix = inflate.findViewById(R.id.alreadyautofix);
        fl_Statistics_main_activity = inflate.findViewById(R.id.fl_Statistics_main_activity);
        // The readout text, the center text and the GPS button all go to the shared listener,
        // which tells them apart by view id.
        coordinatesetting.setOnClickListener(coordinateStyleSelect);
        screencenter.setOnClickListener(coordinateStyleSelect);
        ib_opengps.setOnClickListener(coordinateStyleSelect);
        inflate.findViewById(R.id.fl_menu_main_activity).setOnClickListener(menuListen);

        // Captured once here; getAndSetScreenCenter and the event handlers fetch the map control
        // again on each call.
        mainMapControl = MapzoneApplication.getInstance().getMainMapControl();

        // The statistics button shows only when the app configuration enables it, and gets a
        // listener only if one is configured.
        if (APPConfiguration.MainPager.isShowStatisticsButton) {
            fl_Statistics_main_activity.setVisibility(VISIBLE);
            if (APPConfiguration.MainPager.statisticsButtonListener != null)
                fl_Statistics_main_activity.setOnClickListener(APPConfiguration.MainPager.statisticsButtonListener);
        } else {
            fl_Statistics_main_activity.setVisibility(GONE);
        }

    }

    /**
     * 点击进入一个界面
     *
     * @param quanxian
     */
    public void startActivity(Class<?> quanxian) {
        // Starts the given activity class from this view's context; the GPS button uses it to open
        // GpsControlActivity.
        Intent intent = new Intent(getContext(), quanxian);
        getContext().startActivity(intent);
    }

    private View.OnClickListener menuListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The menu button hands its own view to the activity, which uses it as the anchor for
            // the pop-up menu.
            BaseMainActivity baseMainActivity = (BaseMainActivity) getContext();
            baseMainActivity.showMorePop(v);
        }
    };

    /**
     * Serves views from three layouts: this view, the settings dialog and the format picker.
     * Fields such as coordinateStyleRB1, gpsstyleib or showgps are assigned only when their dialog
     * is built, so each branch depends on the dialog that owns the clicked view having been
     * created.
     */
    private View.OnClickListener coordinateStyleSelect = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId();

            // Format rows: the three radio buttons are kept mutually exclusive by hand, and the
            // row named by coordinateMode gets both its label number and its render format.
            if (i == R.id.coordinatestyle1) {
                coordinateStyleRB1.setChecked(true);
                coordinateStyleRB2.setChecked(false);
                coordinateStyleRB3.setChecked(false);
                // The preview flag makes the next readout render show zero placeholders in the
                // newly chosen format until the settings dialog is committed.
                if (coordinateMode.equals("GNSS")) {
                    selectGPS = 1;
                    gpsCoordinateStyle = 1;
                    gpsstyleib.setText(coordinateStyle1);
                    showgpspreview = true;
                } else if (coordinateMode.equals("CURRENTPROJECT")) {
                    selectShadow = 1;
                    shadowCoordinateStyle = 1;
                    shadowstyleib.setText(coordinateStyle1);
                    showtouyingpreview = true;
                } else if (coordinateMode.equals("CENTERPOINT")) {
                    selectCenterPoint = 1;
                    centerPointCoordinateStyle = 1;
                    centerpointstyleib.setText(coordinateStyle1);
                    showcenterpoint = true;
                    // The center text updates only on a map move or on commit, so the placeholder
                    // is written here directly.
                    screencenter.setText("中  心 : 000.0000000,00.0000000");
                }
                // Only the picker closes; the settings dialog stays open underneath.
                dialog.dismiss();
            } else if (i == R.id.coordinatestyle2) {
                coordinateStyleRB2.setChecked(true);
                coordinateStyleRB1.setChecked(false);
                coordinateStyleRB3.setChecked(false);
                if (coordinateMode.equals("GNSS")) {
                    selectGPS = 2;
                    gpsCoordinateStyle = 2;
                    gpsstyleib.setText(coordinateStyle2);
                    showgpspreview = true;
                } else if (coordinateMode.equals("CURRENTPROJECT")) {
                    selectShadow = 2;
                    shadowCoordinateStyle = 2;
                    shadowstyleib.setText(coordinateStyle2);
                    showtouyingpreview = true;
                } else if (coordinateMode.equals("CENTERPOINT")) {
                    selectCenterPoint = 2;
                    centerPointCoordinateStyle = 2;
                    centerpointstyleib.setText(coordinateStyle2);
                    showcenterpoint = true;
                    screencenter.setText("中  心 : 000°00.00000′,00°00.00000′");
                }
                dialog.dismiss();
            } else if (i == R.id.coordinatestyle3) {
                coordinateStyleRB3.setChecked(true);
                coordinateStyleRB2.setChecked(false);
                coordinateStyleRB1.setChecked(false);
                if (coordinateMode.equals("GNSS")) {
                    selectGPS = 3;
                    gpsCoordinateStyle = 3;
                    gpsstyleib.setText(coordinateStyle3);
                    showgpspreview = true;
                } else if (coordinateMode.equals("CURRENTPROJECT")) {
                    selectShadow = 3;
                    shadowCoordinateStyle = 3;
                    shadowstyleib.setText(coordinateStyle3);
                    showtouyingpreview = true;
                } else if (coordinateMode.equals("CENTERPOINT")) {
                    selectCenterPoint = 3;
                    centerPointCoordinateStyle = 3;
                    centerpointstyleib.setText(coordinateStyle3);
                    showcenterpoint = true;
                    screencenter.setText("中  心 : 000°00′00.0000″,00°00′00.0000″");
                }
                dialog.dismiss();
            } else if (i == R.id.gpsstyleib || i == R.id.showsettinggpsmageview) {
                coordinateMode = "GNSS";
                // coordinateMode is set first because showCoordinateStyle reads it to decide which
                // saved format to pre-check.
                showCoordinateStyle();
            } else if (i == R.id.shadowstyleib || i == R.id.showsettingshadowimageview) {
                coordinateMode = "CURRENTPROJECT";
                showCoordinateStyle();
            } else if (i == R.id.centerpointstyleib || i == R.id.showsettingcenterpointimageview) {
                coordinateMode = "CENTERPOINT";
                showCoordinateStyle();
            } else if (i == R.id.coordinatesetting || i == R.id.screencenter) {
                showCoordiNateSetting();
            } else if (i == R.id.showsettinggpscheckbox) {
                showgpspreview = true;
                showgps.setChecked(!showgps.isChecked());
                if (showgps.isChecked()) {
                    isshowgps = true;
                } else {
                    isshowgps = false;
                }
            } else if (i == R.id.shadowcheckbox) {
                showtouyingpreview = true;
                showtouying.setChecked(!showtouying.isChecked());

                if (showtouying.isChecked()) {
                    isshowtouying = true;
                } else {
                    isshowtouying = false;
                }
            } else if (i == R.id.centerpointcheckbox) {
                showcenter.setChecked(!showcenter.isChecked());
                if (showcenter.isChecked()) {
                    isshowcenter = true;
                    screencenter.setText("中  心 : 000.0000000,00.0000000");
                    screencenter.setVisibility(View.VISIBLE);
                } else {
                    isshowcenter = false;
                    screencenter.setVisibility(View.GONE);
                }
            } else if (i == R.id.gaocheng) {
                showgaochengpreview = true;
                showgaocheng.setChecked(!showgaocheng.isChecked());
                if (showgaocheng.isChecked()) {
                    isshowgaocheng = true;
                } else {
                    isshowgaocheng = false;
                }
            } else if (i == R.id.jingdu) {
                showjingdupreview = true;
                showjingdu.setChecked(!showjingdu.isChecked());
                if (showjingdu.isChecked()) {
                    isshowjingdu = true;
                } else {
                    isshowjingdu = false;
                }
            } else if (i == R.id.satellite) {
                showsatellitepreview = true;
                showsatellite.setChecked(!showsatellite.isChecked());
                isshowsatellite = showsatellite.isChecked();
            } else if (i == R.id.sudu) {
                showsudupreview = true;
                showsudu.setChecked(!showsudu.isChecked());
                isshowsudu = showsudu.isChecked();
            } else if (i == R.id.ib_opengps) {
                // When location is off, opens the system location settings; otherwise opens the
                // GPS control screen.
                if (!gpsIsOpen(getContext())) {
                    openGPS(getContext());
                } else {
                    startActivity(GpsControlActivity.class);
                }
            } else if (i == R.id.coordinatecontent || i == R.id.showsettingtouyingmageview) {
                CoordinateSystemChooseDialog choeseView = new CoordinateSystemChooseDialog(getContext());
                choeseView.show();
                choeseView.setOnButtonClickListener(new CoordinateSystemChooseDialog.OnButtonClickListener() {
                    @Override
                    public void onConfirm(CoordinateSystem coordinateSystemto) {
                        coordinatecontent.setText(coordinateSystemto.getName());
                        shadowcoordinateSystem = coordinateSystemto;
                        //再次判断一下坐标系类型
                        isXY = shadowcoordinateSystem.isGeographicCoordinateSystem();
                        isPM = shadowcoordinateSystem.baseOnWGS84();

                        // The three tests overlap, and the later one wins. A projected system not
                        // based on WGS84 gets 1; any WGS84-based system gets 2 and disables the
                        // projection toggle and row; a geographic system not based on WGS84 gets 3
                        // and shows the format row.
                        if (!isXY) {
                            shadowcoordinatell.setVisibility(View.VISIBLE);
                            shadowstyle = 1;
                            shadowcoordinatell.setBackgroundColor(Color.TRANSPARENT);
                            showsettingtycoorstyle.setVisibility(View.INVISIBLE);

                        }
                        if (isPM) {
                            shadowcoordinatell.setVisibility(View.VISIBLE);
                            showtouying.setClickable(false);
                            shadowcoordinatell.setClickable(false);
                            shadowcoordinatell.setBackgroundColor(Color.GRAY);
                            shadowstyle = 2;
                            showsettingtycoorstyle.setVisibility(View.INVISIBLE);
                        }
                        if (isXY && !isPM) {
                            shadowcoordinatell.setBackgroundColor(Color.TRANSPARENT);
                            shadowcoordinatell.setVisibility(View.VISIBLE);
                            shadowstylell.setVisibility(View.VISIBLE);
                            shadowstyle = 3;
                            showsettingtycoorstyle.setVisibility(View.VISIBLE);
                        }

                    }
                });
            } else if (i == R.id.centercoordinatecontent || i == R.id.showsettingcentermageview) {
                CoordinateSystemChooseDialog choeseView = new CoordinateSystemChooseDialog(getContext());
                choeseView.show();
                choeseView.setOnButtonClickListener(new CoordinateSystemChooseDialog.OnButtonClickListener() {
                    @Override
                    public void onConfirm(CoordinateSystem coordinateSystemto) {
                        centercoordinatecontent.setText(coordinateSystemto.getName());
                        centerPointCoordinateSystem = coordinateSystemto;
                        isXY = centerPointCoordinateSystem.isGeographicCoordinateSystem();
                        if (isXY) {
                            showsettingcpcoorstyle.setVisibility(View.VISIBLE);
                        } else {
                            showsettingcpcoorstyle.setVisibility(View.INVISIBLE);
                            centerPointCoordinateStyle = -1;
                        }
                    }
                });
            } else if (i == R.id.showsettingprojectmaptv) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle("提示").setMessage("是否将投影与中心点的坐标系设置为当前工程文档的坐标系");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Applies the project's system to the projection line with the same
                        // three-way rule as the projection chooser.
                        CoordinateSystem coordinateSystem = MapzoneApplication.getInstance().getGeoMap().getOriginCoordinateSystem();
                        coordinatecontent.setText(coordinateSystem.getName());
                        shadowcoordinateSystem = coordinateSystem;
                        //再次判断一下坐标系类型
                        isXY = shadowcoordinateSystem.isGeographicCoordinateSystem();
                        isPM = shadowcoordinateSystem.baseOnWGS84();

                        if (!isXY) {
                            shadowcoordinatell.setVisibility(View.VISIBLE);
                            shadowstyle = 1;
                            shadowcoordinatell.setBackgroundColor(Color.TRANSPARENT);
                            showsettingtycoorstyle.setVisibility(View.INVISIBLE);

                        }
                        if (isPM) {
                            shadowcoordinatell.setVisibility(View.VISIBLE);
                            showtouying.setClickable(false);
                            shadowcoordinatell.setClickable(false);
                            shadowcoordinatell.setBackgroundColor(Color.GRAY);
                            shadowstyle = 2;
                            showsettingtycoorstyle.setVisibility(View.INVISIBLE);
                        }
                        if (isXY && !isPM) {
                            shadowcoordinatell.setBackgroundColor(Color.TRANSPARENT);
                            shadowcoordinatell.setVisibility(View.VISIBLE);
                            shadowstylell.setVisibility(View.VISIBLE);
                            shadowstyle = 3;
                            showsettingtycoorstyle.setVisibility(View.VISIBLE);
                        }

                        // The same system also becomes the center system, with the same rule as
                        // the center chooser.
                        centercoordinatecontent.setText(coordinateSystem.getName());
                        centerPointCoordinateSystem = coordinateSystem;
                        isXY = centerPointCoordinateSystem.isGeographicCoordinateSystem();
                        if (isXY) {
                            showsettingcpcoorstyle.setVisibility(View.VISIBLE);
                        } else {
                            showsettingcpcoorstyle.setVisibility(View.INVISIBLE);
                            centerPointCoordinateStyle = -1;
                        }
                    }
                });
                builder.create().show();
            }

        }
    };

    /**
     * Format labels, also used as the picker row texts: 7 decimal places of degrees, 5 of minutes,
     * or 4 of seconds, matching the placeholders and coordinateStyleChange.
     */
    private String coordinateStyle1 = "DD.DDDDDDD°";
    private String coordinateStyle2 = "DD°MM.MMMMM′";
    private String coordinateStyle3 = "DD°MM′SS.SSSS″";
    private RadioButton coordinateStyleRB1;
    private RadioButton coordinateStyleRB2;
    private RadioButton coordinateStyleRB3;

    /**
     * Builds a new settings dialog on each call and rebinds the shared view fields to its views,
     * so the listener and closeDialog always act on the dialog now showing.
     */
    private void showCoordiNateSetting() {
        View view = View.inflate(getContext(), R.layout.coordinatesetting, null);
        LinearLayout showsettinggpscheckbox = view.findViewById(R.id.showsettinggpscheckbox);
        showsettingtycoorstyle = view.findViewById(R.id.showsettingtycoorstyle);
        showsettingcpcoorstyle = view.findViewById(R.id.showsettingcpcoorstyle);
        shadowcoordinatell = view.findViewById(R.id.shadowcoordinatell);
        LinearLayout currentscreencenter = view.findViewById(R.id.currentscreencenter);
        LinearLayout gaocheng = view.findViewById(R.id.gaocheng);
        LinearLayout jingdu = view.findViewById(R.id.jingdu);
        LinearLayout satellite = view.findViewById(R.id.satellite);
        LinearLayout sudu = view.findViewById(R.id.sudu);
        coordinatecontent = view.findViewById(R.id.coordinatecontent);
        centercoordinatecontent = view.findViewById(R.id.centercoordinatecontent);
        ImageView showsettingshadowimageview = view.findViewById(R.id.showsettingshadowimageview);
        ImageView showsettingcenterpointimageview = view.findViewById(R.id.showsettingcenterpointimageview);

        TextView showsettingprojectmaptv = view.findViewById(R.id.showsettingprojectmaptv);
        showsettingprojectmaptv.setOnClickListener(coordinateStyleSelect);
        // The shortcut for using the project's system is offered only when the map has an origin
        // system.
        CoordinateSystem coordinateSystem = MapzoneApplication.getInstance().getGeoMap().getOriginCoordinateSystem();

        if (coordinateSystem != null) {
            showsettingprojectmaptv.setVisibility(VISIBLE);
            showsettingprojectmaptv.setText("当前工程坐标系: \n" + coordinateSystem.getName());
        } else
            showsettingprojectmaptv.setVisibility(GONE);

        showsettinggpscheckbox.setOnClickListener(coordinateStyleSelect);
        shadowcoordinatell.setOnClickListener(coordinateStyleSelect);
        currentscreencenter.setOnClickListener(coordinateStyleSelect);
        gaocheng.setOnClickListener(coordinateStyleSelect);
        jingdu.setOnClickListener(coordinateStyleSelect);
        satellite.setOnClickListener(coordinateStyleSelect);
        sudu.setOnClickListener(coordinateStyleSelect);
        coordinatecontent.setOnClickListener(coordinateStyleSelect);
        centercoordinatecontent.setOnClickListener(coordinateStyleSelect);
        showsettingshadowimageview.setOnClickListener(coordinateStyleSelect);
        showsettingcenterpointimageview.setOnClickListener(coordinateStyleSelect);
        showgps = view.findViewById(R.id.isshowgps);
        showtouying = view.findViewById(R.id.isshowtouying);
        shadowstylell = view.findViewById(R.id.shadowstylell);
        centerpointstylell = view.findViewById(R.id.centerpointstylell);

        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        coordinatecontent.setVisibility(View.VISIBLE);
        // Resolves the projection system in order: the saved or chosen one, then the map's system,
        // then the first feature layer's system. The center system defaults to the projection
        // system, and if nothing resolves, the labels and isXY/isPM keep their earlier values.
        if (shadowcoordinateSystem == null) {

            shadowcoordinateSystem = mapControl.getGeoMap().getCoordinateSystem();
            if (shadowcoordinateSystem == null) {
                // In this branch isPM keeps its previous value; only isXY is recomputed from the
                // layer's system.
                if (mapControl.getGeoMap().getFeatureLayers() != null && !mapControl.getGeoMap().getFeatureLayers().isEmpty()) {
                    shadowcoordinateSystem = mapControl.getGeoMap().getFeatureLayers().get(0).getCoordinateSystem();

                    coordinatecontent.setText(shadowcoordinateSystem.getName());
                    if (centerPointCoordinateSystem == null) {
                        centerPointCoordinateSystem = shadowcoordinateSystem;
                    }
                    centercoordinatecontent.setText(centerPointCoordinateSystem.getName());
                    isXY = shadowcoordinateSystem.isGeographicCoordinateSystem();
                }
            } else {
                if (centerPointCoordinateSystem == null) {
                    centerPointCoordinateSystem = shadowcoordinateSystem;
                }
                coordinatecontent.setVisibility(View.VISIBLE);
                coordinatecontent.setText(shadowcoordinateSystem.getName());
                centercoordinatecontent.setText(centerPointCoordinateSystem.getName());
                isXY = shadowcoordinateSystem.isGeographicCoordinateSystem();
                isPM = shadowcoordinateSystem.baseOnWGS84();
            }
        } else {
            if (centerPointCoordinateSystem == null) {
                centerPointCoordinateSystem = shadowcoordinateSystem;
            }
            coordinatecontent.setText(shadowcoordinateSystem.getName());
            centercoordinatecontent.setText(centerPointCoordinateSystem.getName());
            isXY = shadowcoordinateSystem.isGeographicCoordinateSystem();
            isPM = shadowcoordinateSystem.baseOnWGS84();
        }


        // Same three-way classification as the projection chooser; for a WGS84-based system,
        // shadowstyle ends as 2.
        if (!isXY) {
            shadowcoordinatell.setVisibility(View.VISIBLE);
            shadowstyle = 1;
        }
        if (isPM) {
            shadowcoordinatell.setVisibility(View.VISIBLE);
            showtouying.setClickable(false);
            shadowcoordinatell.setClickable(false);
            shadowcoordinatell.setBackgroundColor(Color.GRAY);
            shadowstyle = 2;
            showsettingtycoorstyle.setVisibility(View.INVISIBLE);
        }
        if (isXY && !isPM) {
            shadowcoordinatell.setVisibility(View.VISIBLE);
            shadowstylell.setVisibility(View.VISIBLE);
            shadowstyle = 3;
            showsettingtycoorstyle.setVisibility(View.VISIBLE);
        }

        // A projected center system hides its format row and resets the center format to -1.
        if (centerPointCoordinateSystem != null) {
            if (centerPointCoordinateSystem.isGeographicCoordinateSystem()) {
                showsettingcpcoorstyle.setVisibility(View.VISIBLE);
            } else {
                showsettingcpcoorstyle.setVisibility(View.INVISIBLE);
                centerPointCoordinateStyle = -1;
            }
        }

        showgaocheng = view.findViewById(R.id.isshowgaocheng);
        showjingdu = view.findViewById(R.id.isshowjingdu);
        showsatellite = view.findViewById(R.id.isshowsatellite);
        showsudu = view.findViewById(R.id.isshowsudu);
        showcenter = view.findViewById(R.id.isshowcenter);
        LinearLayout centerpointcheckbox = view.findViewById(R.id.centerpointcheckbox);
        centerpointcheckbox.setOnClickListener(coordinateStyleSelect);
        // Apart from the projection checkbox, boxes are only ever checked here, so an unchecked
        // state relies on the freshly inflated layout.
        if (isshowgps) {
            showgps.setChecked(true);
        }
        showtouying.setChecked(isshowtouying);
        if (isshowgaocheng) {
            showgaocheng.setChecked(true);
        }
        if (isshowjingdu) {
            showjingdu.setChecked(true);
        }
        if (isshowcenter) {
            showcenter.setChecked(true);
        }
        if (isshowsatellite) {
            showsatellite.setChecked(true);
        }
        if (isshowsudu) {
            showsudu.setChecked(true);
        }

        // The format labels show the saved choice for each row; values outside 1 to 3 leave the
        // layout text unchanged.
        gpsstyleib = view.findViewById(R.id.gpsstyleib);
        ImageView showsettinggpsmageview = view.findViewById(R.id.showsettinggpsmageview);
        shadowstyleib = view.findViewById(R.id.shadowstyleib);
        ImageView showsettingtouyingmageview = view.findViewById(R.id.showsettingtouyingmageview);
        gpsstyleib.setOnClickListener(coordinateStyleSelect);
        showsettinggpsmageview.setOnClickListener(coordinateStyleSelect);
        if (selectGPS == 1) {
            gpsstyleib.setText(coordinateStyle1);
        } else if (selectGPS == 2) {
            gpsstyleib.setText(coordinateStyle2);
        } else if (selectGPS == 3) {
            gpsstyleib.setText(coordinateStyle3);
        }
        if (selectShadow == 1) {
            shadowstyleib.setText(coordinateStyle1);
        } else if (selectShadow == 2) {
            shadowstyleib.setText(coordinateStyle2);
        } else if (selectShadow == 3) {
            shadowstyleib.setText(coordinateStyle3);
        }

        shadowstyleib.setOnClickListener(coordinateStyleSelect);
        showsettingtouyingmageview.setOnClickListener(coordinateStyleSelect);
        centerpointstyleib = view.findViewById(R.id.centerpointstyleib);
        ImageView showsettingcentermageview = view.findViewById(R.id.showsettingcentermageview);
        showsettingcentermageview.setOnClickListener(coordinateStyleSelect);
        centerpointstyleib.setOnClickListener(coordinateStyleSelect);
        if (selectCenterPoint == 1) {
            centerpointstyleib.setText(coordinateStyle1);
        } else if (selectCenterPoint == 2) {
            centerpointstyleib.setText(coordinateStyle2);
        } else if (selectCenterPoint == 3) {
            centerpointstyleib.setText(coordinateStyle3);
        }


        new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener(View v, Dialog dialog) {
                closeDialog();
            }
        };

        // Only the confirming button runs closeDialog; the other button, back or an outside tap
        // just dismisses, leaving toggles already applied to the fields and any preview flags set.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        alertDialog = builder.setTitle("实时信息显示设置")
                .setView(view).setCancelable(true)
                .setPositiveButton("取消", null)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeDialog();
                    }
                })
                .create();
        alertDialog.show();

    }

    /**
     * Commits the settings dialog: fixes the visible lines, clears the previews, rebuilds the
     * center text and saves everything to MapzoneConfig.
     */
    private void closeDialog() {
        // With both coordinate lines unchecked, the GNSS line is switched back on so the readout
        // is never left without coordinates; the checkbox itself is not changed.
        if (!showgps.isChecked() && !showtouying.isChecked()) {
            isshowgps = true;
        }
        showgpspreview = false;
        showtouyingpreview = false;
        showgaochengpreview = false;
        showjingdupreview = false;
        showsatellitepreview = false;
        showsudupreview = false;
        showcenterpoint = false;


        // The check state of the dialog's center checkbox, not the flag, decides whether the
        // center line stays visible.
        if (showcenter.isChecked()) {
            isshowcenter = true;
            screencenter.setVisibility(View.VISIBLE);
            // Returns the map center already projected into the center system, or null when there
            // is no map control or the center is NaN or infinite; the center line is then left as
            // it is.
            String[] xy = getAndSetScreenCenter();
            if (xy != null && xy.length == 2) {
                String centerX = xy[0];
                String centerY = xy[1];

                if (isshowcenter) {
                    // -1 (projected center) runs through the decimal-degree path here, and the
                    // projected step below then cuts the result to two decimals.
                    if (centerPointCoordinateStyle == -1) {
                        centerPointCoordinateStyle = 1;
                    }
                    if (centerPointCoordinateStyle == 1) {
                        if (showcenterpoint) {
                            centerY = "000.0000000";
                            centerX = "00.0000000";
                        } else {
                            // US symbols keep '.' as the separator, so later splitting and parsing
                            // work; for example 116.39748123 becomes "116.3974812".
                            DecimalFormat df = new DecimalFormat(".#######", DecimalFormatSymbols.getInstance(Locale.US));
                            centerY = df.format(Double.parseDouble(centerY));
                            centerX = df.format(Double.parseDouble(centerX));
                        }
                    } else if (centerPointCoordinateStyle == 2) {
                        if (showcenterpoint) {
                            centerY = "000°00.00000′";
                            centerX = "00°00.00000′";
                        } else {
                            centerY = coordinateStyleChange(centerY, 2);
                            centerX = coordinateStyleChange(centerX, 2);
                        }
                    } else if (centerPointCoordinateStyle == 3) {
                        if (showcenterpoint) {
                            centerY = "000°00′00.0000″";
                            centerX = "00°00′00.0000″";
                        } else {
                            centerY = coordinateStyleChange(centerY, 3);
                            centerX = coordinateStyleChange(centerX, 3);
                        }
                    }
                }

                // Projected centers are shown with at most two decimals, for example
                // 4435678.1234567 becomes "4435678.12".
                if (!centerPointCoordinateSystem.isGeographicCoordinateSystem()) {
                    DecimalFormat df = new DecimalFormat(".##");
                    centerY = df.format(Double.parseDouble(centerY));
                    centerX = df.format(Double.parseDouble(centerX));
                }

                screencenter.setText("中  心 : " + centerX + "," + centerY);
                screencenter.setVisibility(View.VISIBLE);

            }
        } else {
            isshowcenter = false;
            screencenter.setVisibility(View.GONE);
        }
        // The settings dialog closes before saving; later renders read the updated fields.
        alertDialog.dismiss();
        // Saved as name:value pairs joined by ';', which analysisTopViewShardPreferenseSetting
        // parses by the same names, so a new setting must be added on both sides.
        MapzoneConfig.getInstance().putString("TOPCOORDINATESETTING", "selectGPS:" + selectGPS + ";selectShadow:"
                + selectShadow + ";selectCenterPoint:" + selectCenterPoint + ";gpsCoordinateStyle:" + gpsCoordinateStyle
                + ";shadowCoordinateStyle:" + shadowCoordinateStyle + ";centerPointCoordinateStyle:"
                + centerPointCoordinateStyle + ";isshowgps:" + isshowgps + ";isshowtouying:" + isshowtouying
                + ";isshowgaocheng:" + isshowgaocheng
                + ";isshowjingdu:" + isshowjingdu + ";isshowcenter:" + isshowcenter + ";isshowsatellite:"
                + isshowsatellite + ";isshowsudu:" + isshowsudu + ";shadowstyle:" + shadowstyle);
        // Systems are saved as SRIDs under their own keys; on load, 0 means none was saved.
        if (shadowcoordinateSystem != null) {
            MapzoneConfig.getInstance().putInt("TOPCOORDINATSHADOWSYSTEM", shadowcoordinateSystem.getSrid());
        }
        if (centerPointCoordinateSystem != null) {
            MapzoneConfig.getInstance().putInt("TOPCOORDINATCENTERSYSTEM", centerPointCoordinateSystem.getSrid());
        }
    }

    /**
     * Reverses the save in closeDialog: splits on ';' and then ':', and sets the field whose name
     * matches; unknown names are skipped.
     */
    private void analysisTopViewShardPreferenseSetting() {
        String topcoordinatesetting = MapzoneConfig.getInstance().getString("TOPCOORDINATESETTING");
        if (!TextUtils.isEmpty(topcoordinatesetting)) {
            String[] split = topcoordinatesetting.split(";");
            for (int i = 0; i < split.length; i++) {
                // A pair without ':' throws ArrayIndexOutOfBoundsException and a non-numeric
                // number throws NumberFormatException, and neither is caught here, so the
                // constructor would fail.
                String[] split1 = split[i].split(":");
                String name = split1[0];
                String value = split1[1];
                if (name.equals("selectGPS")) {
                    selectGPS = Integer.parseInt(value);
                } else if (name.equals("selectShadow")) {
                    selectShadow = Integer.parseInt(value);
                } else if (name.equals("selectCenterPoint")) {
                    selectCenterPoint = Integer.parseInt(value);
                } else if (name.equals("gpsCoordinateStyle")) {
                    gpsCoordinateStyle = Integer.parseInt(value);
                } else if (name.equals("shadowCoordinateStyle")) {
                    shadowCoordinateStyle = Integer.parseInt(value);
                } else if (name.equals("centerPointCoordinateStyle")) {
                    centerPointCoordinateStyle = Integer.parseInt(value);
                } else if (name.equals("isshowgps")) {
                    isshowgps = Boolean.parseBoolean(value);
                } else if (name.equals("isshowtouying")) {
                    isshowtouying = Boolean.parseBoolean(value);
                } else if (name.equals("isshowgaocheng")) {
                    isshowgaocheng = Boolean.parseBoolean(value);
                } else if (name.equals("isshowjingdu")) {
                    isshowjingdu = Boolean.parseBoolean(value);
                } else if (name.equals("isshowcenter")) {
                    isshowcenter = Boolean.parseBoolean(value);
                } else if (name.equals("isshowsatellite")) {
                    isshowsatellite = Boolean.parseBoolean(value);
                } else if (name.equals("isshowsudu")) {
                    isshowsudu = Boolean.parseBoolean(value);
                } else if (name.equals("shadowstyle")) {
                    shadowstyle = Integer.parseInt(value);
                }

            }
        }
        // CoordinateSystem.create rebuilds each saved system from its SRID, and both default to 0
        // when the key is missing.
        int shadowSrid = MapzoneConfig.getInstance().getIntValue("TOPCOORDINATSHADOWSYSTEM", 0);
        if (shadowSrid != 0) {
            shadowcoordinateSystem = CoordinateSystem.create(shadowSrid);
        }
        int centerSrid = MapzoneConfig.getInstance().getIntValue("TOPCOORDINATCENTERSYSTEM", 0);
        if (centerSrid != 0) {
            centerPointCoordinateSystem = CoordinateSystem.create(centerSrid);
        }

    }
    /**
     * Turns decimal-degree text into degrees and minutes (in == 2) or degrees, minutes and seconds
     * (in == 3), splitting at the first '.'. For example "116.625" gives "116°37.5′" and
     * "116°37′30″"; any other in returns "".
     */
    public static String coordinateStyleChange(String  content,int in){
        String s = "";
        if(in == 2){
            DecimalFormat df = new DecimalFormat(".#####");
            // The integer part is used as degrees unchanged, so a negative value keeps its sign
            // there while the minutes stay positive.
            String du = content.split("\\.")[0];
            // Text without a '.' throws ArrayIndexOutOfBoundsException. Style 2 formats with the
            // default locale's symbols, while style 3 uses US symbols.
            String fen = df.format(Double.parseDouble("0." + content.split("\\.")[1]) * 60);
            s = du + "°" + fen + "′";
        }else if(in == 3){
            String du = content.split("\\.")[0];
            // Minutes are built with Double's own toString so the seconds can be taken from its
            // fraction: 0.625 × 60 gives "37.5", then 0.5 × 60 gives 30.
            String fen = ""+ Double.parseDouble("0." + content.split("\\.")[1]) * 60;
            DecimalFormat df2 = new DecimalFormat(".####", DecimalFormatSymbols.getInstance(Locale.US));
            String miao = df2.format(Double.parseDouble("0." + fen.split("\\.")[1]) * 60);
            s = du + "°" + fen.split("\\.")[0] + "′" + miao + "″";
        }
        return s;
    }
    /**
     * Builds a new format picker on each call, rebinding the three radio buttons that the row
     * clicks check and uncheck.
     */
    private void showCoordinateStyle() {
        View view = View.inflate(getContext(), R.layout.coordinatestyleselect, null);
        dialog = new android.app.AlertDialog.Builder(getContext()).setTitle(Constances.app_name).setView(view).create();
        dialog.show();
        RelativeLayout coordinatestyle1 = view.findViewById(R.id.coordinatestyle1);
        RelativeLayout coordinatestyle2 = view.findViewById(R.id.coordinatestyle2);
        RelativeLayout coordinatestyle3 = view.findViewById(R.id.coordinatestyle3);
        coordinateStyleRB1 = view.findViewById(R.id.style1);
        coordinateStyleRB2 = view.findViewById(R.id.style2);
        coordinateStyleRB3 = view.findViewById(R.id.style3);
        // Pre-checks the saved format of the row being edited, chosen by coordinateMode.
        if (coordinateMode.equals("GNSS")) {
            if (selectGPS == 1) {
                coordinateStyleRB1.setChecked(true);
            } else if (selectGPS == 2) {
                coordinateStyleRB2.setChecked(true);
            } else if (selectGPS == 3) {
                coordinateStyleRB3.setChecked(true);
            }
        } else if (coordinateMode.equals("CURRENTPROJECT")) {
            if (selectShadow == 1) {
                coordinateStyleRB1.setChecked(true);
            } else if (selectShadow == 2) {
                coordinateStyleRB2.setChecked(true);
            } else if (selectShadow == 3) {
                coordinateStyleRB3.setChecked(true);
            }
        } else if (coordinateMode.equals("CENTERPOINT")) {
            if (selectCenterPoint == 1) {
                coordinateStyleRB1.setChecked(true);
            } else if (selectCenterPoint == 2) {
                coordinateStyleRB2.setChecked(true);
            } else if (selectCenterPoint == 3) {
                coordinateStyleRB3.setChecked(true);
            }
        }
        coordinatestyle1.setOnClickListener(coordinateStyleSelect);
        coordinatestyle2.setOnClickListener(coordinateStyleSelect);
        coordinatestyle3.setOnClickListener(coordinateStyleSelect);
    }


    /**
     * Must be called before gpsStatusChanged, which reads the satellite status through this
     * service; it also binds the signal indicator to the service's GPS provider.
     */
    public void setLocationService(LocationService s) {
        imageViewNew.initLocation(s.getGpsLocationProvider());
        this.locationService = s;
    }

    /**
     * Returns the service stored by setLocationService, or null before that call.
     */
    private LocationService getBoundService() {
        return locationService;
    }

    /**
     * Text assembled by each render and read later by the UI-thread runnable that shows it.
     */
    private String gpsCoordinateContent = "";

    /**
     * Builds the readout from a fix: a projection line chosen by shadowstyle, then the GNSS line
     * in the project's geographic system, then the optional altitude, speed, accuracy and
     * satellite parts. Each part shows placeholders while its preview flag is set, and a null
     * location leaves the text unchanged.
     */
    private void coordinatesetGetDateAndShow(Location location, GeoMap geoMap) {
        if (location != null) {
            DecimalFormat df3 = new DecimalFormat("#.000"); //保留小数点后三位
            // Seven fraction digits with US symbols give WGS84 longitude and latitude text that
            // parses back for reprojection and for splitting at '.'.
            DecimalFormat df7 = new DecimalFormat("#.0000000", DecimalFormatSymbols.getInstance(Locale.US));
            DecimalFormat gpsdf = new DecimalFormat("0.00");
            String x ;//X坐标
            x = df7.format(location.getLongitude());
            String y ;//Y坐标
			y = df7.format(location.getLatitude());
            String gC = df3.format(location.getAltitude());//高程
            gpsCoordinateContent = "";
            // When the projection line is hidden, the text starts empty, so the GNSS line below
            // begins with a line break unless shadowstyle is 2.
            if (isshowtouying) {
				//投影坐标系
                String shadowX = df7.format(location.getLongitude());//X坐标
                String shadowY = df7.format(location.getLatitude());//Y坐标
                // Style 1 projects the WGS84 fix into the projection system, falling back to the
                // map's system the first time.
                if(shadowstyle == 1){
                if (showtouyingpreview) {
                    gpsCoordinateContent = "投  影 : 00000000.00,0000000.00";
                }else {

                    // If the map also has no system, shadowcoordinateSystem stays null and the
                    // calls below on it throw NullPointerException.
                    if (shadowcoordinateSystem == null) {
                        shadowcoordinateSystem = geoMap.getCoordinateSystem();
                    }

                    // The longitude and latitude text is parsed back so the projected point uses
                    // the same values that are shown.
                    GeoPoint fromPoint = new GeoPoint(CoordinateSystem.createWGS84(), Double.parseDouble(shadowX), Double.parseDouble(shadowY));
						GeoPoint toPoint = new GeoPoint(shadowcoordinateSystem, 0, 0);
                    //处理投影坐标系的显示格式， 地理坐标系的显示格式

						DecimalFormat df = new DecimalFormat(".##");
                    // Projected results keep two decimals and geographic ones seven; for example x
                    // 500000.123 shows as "500000.12".
                    if(shadowcoordinateSystem.isGeographicCoordinateSystem()){
						df = new DecimalFormat(".#######");
                    }
                    CoordinateSystem.projectPoint(fromPoint, toPoint);
                    gpsCoordinateContent = "投  影 : " +df.format( toPoint.getX()) + "," + df.format( toPoint.getY());

                }
                }
                // Styles 2 and 3 show the WGS84 fix itself, not a projected point, in the format
                // chosen for the projection row.
                if (shadowstyle == 3 || shadowstyle == 2) {
                    //根据用户选择设置坐标显示格式
                    if(shadowCoordinateStyle==1){
                        if (showtouyingpreview) {
                            shadowY = "000.0000000";
                            shadowX = "00.0000000";
                        }else {
                            DecimalFormat df = new DecimalFormat(".#######");
                            shadowY = df.format(Double.parseDouble(shadowY));
                            shadowX = df.format(Double.parseDouble(shadowX));
                        }
                    }else if(shadowCoordinateStyle==2){
                        if (showtouyingpreview) {
                            shadowY = "000°00.00000′";
                            shadowX = "00°00.00000′";
                        }else {
                            shadowY = coordinateStyleChange(shadowY, 2);
                            shadowX = coordinateStyleChange(shadowX, 2);
                        }
                    }else if(shadowCoordinateStyle==3){
                        if (showtouyingpreview) {
                            shadowY = "000°00′00.0000″";
                            shadowX = "00°00′00.0000″";
                        }else {
                            shadowY = coordinateStyleChange(shadowY, 3);
                            shadowX = coordinateStyleChange(shadowX, 3);
                        }
                    }
                    gpsCoordinateContent = "投  影 : " +shadowX+","+shadowY;
                }
            }


			//GNSS坐标转换到工程坐标系对应的地理坐标系
			CoordinateSystem projectCoor = MapzoneApplication.getInstance().getGeoMap().getCoordinateSystem();
			// Target system: the project's own system when it is geographic, its underlying
			// geographic system when it is projected, or null when the project has none.
			CoordinateSystem from = CoordinateSystem.createWGS84();
			CoordinateSystem to;
			if(projectCoor == null || projectCoor.isGeographicCoordinateSystem()){
				to = projectCoor;
			}else {
				to = projectCoor.getGeographicCoordinateSystem();
			}
			// With no target system, the GNSS line shows the raw WGS84 values formatted by df7.
			if (to != null) {
                GeoPoint fromPoint = new GeoPoint(from, Double.parseDouble(x), Double.parseDouble(y));
                GeoPoint toPoint = new GeoPoint(to, 0, 0);
                CoordinateSystem.projectPoint(fromPoint, toPoint);
				// Double.toString text; for degree values it keeps the '.' that the formatting
				// below relies on.
				x = String.valueOf(toPoint.getX());//X坐标
				y = String.valueOf(toPoint.getY());//Y坐标
            }
			// Formats both axes the same way as the projection and center lines, with placeholders
			// while the GNSS format is being previewed.
			if (gpsCoordinateStyle == 1) {
				if (showgpspreview) {
					y = "000.0000000";
					x = "00.0000000";
				}else {
					DecimalFormat df = new DecimalFormat(".#######");
					y = df.format(Double.parseDouble(y));
					x = df.format(Double.parseDouble(x));
				}
			} else if (gpsCoordinateStyle == 2) {
				if (showgpspreview) {
					y = "000°00.00000′";
					x = "00°00.00000′";
				}else {
					y = coordinateStyleChange(y, 2);
					x = coordinateStyleChange(x, 2);
				}
			} else if (gpsCoordinateStyle == 3) {
				if (showgpspreview) {
					y = "000°00′00.0000″";
					x = "00°00′00.0000″";
				}else {
					y = coordinateStyleChange(y, 3);
					x = coordinateStyleChange(x, 3);
				}
			}
			// The GNSS line needs a bound location service with a GPS provider; otherwise it is
			// left out even when enabled.
			if (isshowgps) {
				if (locationService != null && locationService.getGpsLocationProvider() != null) {
					// A line break separates it from the projection text, except with shadowstyle
					// 2, where the two are joined on one line.
					gpsCoordinateContent = gpsCoordinateContent + (shadowstyle == 2 ? "" : "\n");
					// Both branches add the same text; only the auto-fix marker's visibility
					// differs.
					if (GpsLocationProvider.isInGPSAutoFixing()) {
						alreadyautofix.setVisibility(View.VISIBLE);
						gpsCoordinateContent = gpsCoordinateContent + "GNSS : " +x+","+y;
					} else {
						alreadyautofix.setVisibility(View.GONE);
						gpsCoordinateContent = gpsCoordinateContent + "GNSS : " +x+","+y;
					}
				}

			} else {
				// INVISIBLE, not GONE, keeps the marker's space in the layout while the GNSS line
				// is hidden.
				alreadyautofix.setVisibility(View.INVISIBLE);
			}
			// Altitude uses df3, three decimals with the default locale's symbols.
			if (isshowgaocheng) {
				if(showgaochengpreview==true){
					gpsCoordinateContent = gpsCoordinateContent + "\n海  拔 : " + "00.000";
				}else{
					gpsCoordinateContent = gpsCoordinateContent + "\n海  拔 : " + gC;
				}
			}
			// Speed shares a line with altitude when both are shown, and otherwise starts a new
			// one; the value is the raw float from Location.getSpeed.
			if (isshowsudu) {
				if(showsudupreview==true){
					if(isshowgaocheng == true){
						gpsCoordinateContent = gpsCoordinateContent + "   速  度 : " + "**km/h";
					}else{
						gpsCoordinateContent = gpsCoordinateContent + "\n速  度 : " + "**km/h";
					}
				}else if(isshowgaocheng == true){
					gpsCoordinateContent = gpsCoordinateContent + "   速  度 : " + location.getSpeed();
				}else{
					gpsCoordinateContent = gpsCoordinateContent + "\n速  度 : " + location.getSpeed();
				}
			}
			// Accuracy uses two decimals, and the satellite part below shares its line the same
			// way speed shares the altitude line.
			if (isshowjingdu) {
				if(showjingdupreview == true){
					gpsCoordinateContent = gpsCoordinateContent + "\n精  度 : " + "00.00";
				} else{
					gpsCoordinateContent = gpsCoordinateContent + "\n精  度 : " + gpsdf.format(location.getAccuracy());
				}
			}
			if (isshowsatellite == true) {
				if(showsatellitepreview == true){
					if(isshowjingdu == true){
						gpsCoordinateContent = gpsCoordinateContent + "   卫  星 : " + "(00/00)";
					}else{
						gpsCoordinateContent = gpsCoordinateContent + "\n卫  星 : " + "(00/00)";
					}
				}else if(satelliteList!=null){
					if(isshowjingdu == true){
						gpsCoordinateContent = gpsCoordinateContent + "   卫  星 : " + "(" + used + "/" + satelliteList.size() + ")";
					}else{
						gpsCoordinateContent = gpsCoordinateContent + "\n卫  星 : " + "(" + used + "/" + satelliteList.size() + ")";
					}
				}
			}
			// The text is read when the runnable runs, so if several renders are queued, the
			// latest content is shown.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					coordinatesetting.setText(gpsCoordinateContent);
				}
			});
		}
	}
	/*
	 * 判断GPS是否开启
	 */
	public boolean gpsIsOpen(Context context) {
		// Delegates the location-on check to the shared utility, which the GPS button, onResume
		// and gpsStatusChanged all rely on.
		return Utils.gpsIsOpen(context);
	}
	/*
	 * 引导用户开启GPS
	 * */
	public void openGPS(Context context) {
		// Opens the location-source settings and falls back to the general settings screen when no
		// activity handles the first action.
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the given context is not an
		// activity.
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
	 * Main map control captured in initView.
	 */
	private MapControl  mainMapControl;
	/**
	 * Returns the map center as text projected into the center system, setting that system to the
	 * map's own when it is null. It returns null when there is no map control or the center is not
	 * finite.
	 */
	private String[] getAndSetScreenCenter() {
		MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();

		if (mapControl != null) {
			// 经纬度等数据显示格式
			String folatFormatStyle_ = "#####.############";
			// Twelve fraction digits round the center only slightly before it is parsed back for
			// projection.
			DecimalFormat dFormat_ = new DecimalFormat(folatFormatStyle_, DecimalFormatSymbols.getInstance(Locale.US));
			// The pattern has no grouping and keeps up to 12 fraction digits, and the symbols are
			// US ones whatever the locale, so the text parses back with Double.parseDouble.

			GeoPoint gpCenter = mapControl.getGeoMap().getMapCenterPoint();

			String centerX = dFormat_.format(gpCenter.getX());
			String centerY = dFormat_.format(gpCenter.getY());

			//中心点坐标无效时返回null
			if (Double.isNaN(gpCenter.getX()) || Double.isInfinite(gpCenter.getX()) || Double.isNaN(gpCenter.getY()) || Double.isInfinite(gpCenter.getY())) {
				return null;
			}

			String[] xy = {centerX, centerY};

			if(centerPointCoordinateSystem == null){
				centerPointCoordinateSystem = mapControl.getGeoMap().getCoordinateSystem();
			}
			// Projects from the center point's own system, so it works whatever the system of the
			// displayed map.
			GeoPoint fromPoint = new GeoPoint(gpCenter.getCoordinateSystem(), Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
			GeoPoint toPoint = new GeoPoint(centerPointCoordinateSystem, 0, 0);
			CoordinateSystem.projectPoint(fromPoint, toPoint);
			// Double.toString switches to exponent form at or above 10^7, for example "1.2345E7";
			// parseDouble in the callers accepts that form.
			return new String[]{""+toPoint.getX(), ""+toPoint.getY()};

		}
		// A missing map control gives null, which callers treat as having no center to show.
		return null;

	}

	/**
	 * True until the first non-null fix, so the signal indicator is raised only once.
	 */
	private boolean isStart = true;
	/**
	 * Entry point for each fix from the host: null shows the not-located text, otherwise the
	 * readout is rebuilt.
	 */
	public void locationChanged(Location location) {
		if (location == null) {
			coordinatesetting.setText("未定位");
		} else {
			MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
			GeoMap geoMap = mapControl.getGeoMap();
			coordinatesetGetDateAndShow(location, geoMap);
			if (isStart) {
				isStart = false;
				// A fix at exactly 0,0 is not taken as a real position, and isStart is cleared in
				// any case.
				if (location.getLatitude() != 0.0 || location.getLongitude() != 0.0) {
					imageViewNew.setSignalStrength(2);
				}
			}
			invalidate();
		}
	}

	/**
	 * Re-renders from the location cached in the camera utility's Constances; if that is null, the
	 * readout is left unchanged.
	 */
	public void onProviderEnabled(String s) {
		MapControl mapControl =  MapzoneApplication.getInstance().getMainMapControl();
		GeoMap geoMap = mapControl.getGeoMap();
		coordinatesetGetDateAndShow(main.com.mapzone_utils_camera.util.Constances.location, geoMap);
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) {
			// When the network provider is on but the text still shows the location-off message,
			// it is replaced with the not-located text.
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
					&& coordinatesetting.getText().toString().equals(defaultValue)) {
				coordinatesetting.setText("未定位");
			}
		}
		invalidate();

	}

	public void onProviderDisabled(String s) {

	}

	/**
	 * When location is off, shows the location-off message; otherwise stores the used count and a
	 * fresh copy of the satellite list for the next render.
	 */
	public void gpsStatusChanged(int count, final int used) {
		// 判断Gps
		if (!gpsIsOpen(activity)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					coordinatesetting.setText("未开启定位，请打开GNSS");
				}
			});
		} else {
			this.used = used;
			// getBoundService returns null until setLocationService has run, so this call requires
			// it.
			GpsStatus gpsStatus = getBoundService().getGpsStatus();
			Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
			satelliteList = new ArrayList<>();
			for (GpsSatellite satellite : satellites) {
				satelliteList.add(satellite);
			}
			// With no satellites used, or none reported, the readout shows a locating message
			// until the next fix replaces it.
			if(used==0|| satelliteList.size() == 0) {
				coordinatesetting.setText("定位中...");
				coordinatesetting.invalidate();
			}
			invalidate();
		}
	}

	/**
	 * Asks the location manager for the best enabled provider that meets a low-power,
	 * fine-accuracy, altitude-capable set of criteria.
	 */
	private String getBestLocationProvider() {
		Criteria c = new Criteria();// 创建一个Criteria对象
		c.setPowerRequirement(Criteria.POWER_LOW);// 设置低耗电
		c.setAltitudeRequired(true);// 设置需要海拔
		c.setBearingAccuracy(Criteria.ACCURACY_COARSE);// 设置方位精度
		c.setAccuracy(Criteria.ACCURACY_FINE);// 设置高精度
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// 获取定位服务
		return locationManager.getBestProvider(c, true);
	}

	/**
	 * 地图移动
	 */
	public void onTransformChanged() {
		// Called on each map move; the center is recomputed even when hidden, but the text is
		// updated only when the center line is shown.
		xy = getAndSetScreenCenter();
		if (isshowcenter) {
			if (xy == null) {
				return;
			}
			if (xy.length == 2) {
				screencenter.setText("中  心 :" + xy[0] + "," + xy[1]);

				if (xy.length == 2) {
					String centerX = xy[0];
					String centerY = xy[1];

					// With format -1 (projected center) no branch runs, and the projected step
					// below formats the raw projected values.
					if (centerPointCoordinateStyle == 1) {
						if (showcenterpoint) {
							centerY = "000.0000000";
							centerX = "00.0000000";
						} else {
							DecimalFormat df = new DecimalFormat(".#######", DecimalFormatSymbols.getInstance(Locale.US));
							centerX = df.format(Double.parseDouble(centerX));
							centerY = df.format(Double.parseDouble(centerY));
						}
					} else if (centerPointCoordinateStyle == 2) {
						if (showcenterpoint) {
							centerX = "00°00.00000′";
							centerY = "000°00.00000′";
						} else {
							centerX = coordinateStyleChange(centerX, 2);
							centerY = coordinateStyleChange(centerY, 2);
						}
					} else if (centerPointCoordinateStyle == 3) {
						if (showcenterpoint) {
							centerX = "00°00′00.0000″";
							centerY = "000°00′00.0000″";
						} else {
							centerX = coordinateStyleChange(centerX, 3);
							centerY = coordinateStyleChange(centerY, 3);
						}
					}

					// Projected centers are cut to two decimals; text that cannot be parsed
					// becomes empty instead of throwing.
					if (!centerPointCoordinateSystem.isGeographicCoordinateSystem()) {
						DecimalFormat df = new DecimalFormat(".##");
						try {
							centerX = df.format(Double.parseDouble(centerX));
						} catch (NumberFormatException e) {
							centerX = "";
						}
						try {
							centerY = df.format(Double.parseDouble(centerY));
						} catch (NumberFormatException e) {
							centerY = "";
						}
					}
					screencenter.setText("中  心 : " + centerX + "," + centerY);
					screencenter.setVisibility(View.VISIBLE);

				}

			}
		}
	}
	/**
	 * Reads the platform's status bar height resource, returning 0 when the resource is not found.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Full real display height minus the usable height; the difference is the navigation bar
	 * height, and it is negative if the real height lookup fails and returns 0.
	 */
	public int getNavigationBarHeight(){
		return  getHasVirtualKey() - getNoHasVirtualKey();
	}

	/**获取屏幕原始尺寸高度，包括虚拟功能键高度 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private int getHasVirtualKey() {
		// Calls Display.getRealMetrics by reflection to get the full pixel height including the
		// navigation bar, returning 0 if the call fails.
		int dpi = 0;
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		try{
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, dm);
			dpi = dm.heightPixels;
		}catch(Exception e){
			e.printStackTrace();
		}
		return dpi;
	}

	/**获取是否存在NavigationBar */
	private String getNavBarOverride() {
		// Reads the system property through the hidden SystemProperties class by reflection; it
		// returns null below KitKat or when any step throws.
		String sNavBarOverride = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				@SuppressWarnings("rawtypes")
				Class c = Class.forName("android.os.SystemProperties");
				@SuppressWarnings("unchecked")
				Method m = c.getDeclaredMethod("get", String.class);
				m.setAccessible(true);
				sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
			} catch (Throwable e) {
			}
		}
		return sNavBarOverride;
	}

	/**获取无虚拟功能键屏幕高度 */
	public int getNoHasVirtualKey(){
		// Height of the display area available to the app, which leaves out the navigation bar.
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		return height;
	}

	/**
	 * On resume, shows the location-off message if location is off, and makes the signal indicator
	 * visible again.
	 */
	public void onResume() {
		if (!gpsIsOpen(activity)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					coordinatesetting.setText(defaultValue);
				}
			});
		}
		if (imageViewNew.getVisibility() == View.INVISIBLE || imageViewNew.getVisibility() == View.GONE)
			imageViewNew.setVisibility(VISIBLE);
	}

	/**
	 * Resets the readout to the location-off message and the signal indicator to strength 0.
	 */
	public void setDefaultValues() {
		if(coordinatesetting != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					coordinatesetting.setText(defaultValue);
				}
			});
		}
		if(imageViewNew != null){
			imageViewNew.setSignalStrength(0);
		}

		invalidate();
	}

	/**
	 * Location-off message; onProviderEnabled compares the readout against it, and
	 * gpsStatusChanged shows the same text.
	 */
	private String defaultValue = "未开启定位，请打开GNSS";
}
