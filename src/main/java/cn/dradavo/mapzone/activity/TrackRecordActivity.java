/*
 * Screen for recording a GPS track and managing saved tracks. Checking the box starts TrackService
 * (as a foreground service on Android O and later) and a one-second Timer; each tick posts to
 * mHandler, which shows the start time, distance and elapsed time. Saved tracks are loaded off the
 * main thread by MAsyncTask, which first deletes any tracks passed to it, and are shown through
 * HistoryTrackAdapter. TrackRecordEvent messages on EventBus trigger export (code 0) or show or
 * hide a track on the map (code 1). Batch mode hides the list header and shows a ButtonBar for
 * select-all, invert, delete or export.
 */
package cn.dradavo.mapzone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.HistoryTrackAdapter;
import cn.dradavo.mapzone.adapter.MListAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.listen.event.TrackRecordEvent;
import cn.dradavo.mapzone.service.TrackService;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.Utils;
import cn.dradavo.mapzone.view.MListPopupWindow;
import cn.dradavo.mapzone.wiget.ButtonBar;

import com.calvira.dradavo.systemDB.ExternalDBHelper;
import com.calvira.dradavo.systemDB.SystemDBHelper;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.HistoryTrackOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackBean;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.alternativevision.gpx.GPXParser;
import org.alternativevision.gpx.beans.GPX;
import org.alternativevision.gpx.beans.Track;
import org.alternativevision.gpx.beans.Waypoint;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * State shared across callbacks: trackList is replaced each time a background task finishes, and
 * timer, startTime and mHandler are used together by startGpsRecord and the tick handler.
 */
public class TrackRecordActivity extends BaseActivity {
    private final String TAG = "TrackRecordActivity";
    private TextView history_track_rl;

    /**
     * Dash-and-underscore pattern used for timestamps in exported .tra files; tranDateFormat and
     * transStringtoLong pick the same pattern whenever a stored time contains "-".
     */
    public String DATE_TO_STRING_DETAIAL_PATTERN = "yyyy-MM-dd_HH-mm-ss";
    public String DATE_TO_STRING_DETAIAL_PATTERN2 = "yyyyMMddHHmmss";
    private static final String PROJECTNAME = "Mapzone";
    private static final String TRACKNAME = "trackFile";
    private static final String LINE = "/";
    /**
     * Stays null until batch mode is first opened, which is why keycodeBack checks it for null.
     */
    private ButtonBar buttonBar;
    /**
     * At most one live Timer: startGpsRecord and stopGpsRecord cancel the previous one before
     * replacing or clearing it.
     */
    private Timer timer;


    private MapControl mapControl;
    private CheckBox gps_start_track;
    private TextView trackrecord_main_tv;
    private ListView history_track_listView;
    private List<TrackBean> trackList;
    private MapzoneConfig mzConfig;

    /**
     * Snapshot of the adapter's selection, taken just before export() runs.
     */
    private ArrayList<TrackBean> exporttrack;
    /**
     * Set at construction to the activity itself; used for system services and dialogs.
     */
    private Context context = this;
    private HistoryTrackAdapter trackAdapter;
    private Handler mHandler;
    /**
     * Epoch milliseconds of the current recording's start; each tick subtracts it from the current
     * time.
     */
    private long startTime;


    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_trackrecord);
        setTitle("轨迹");
        initView();
        addMenuButton(R.drawable.icon_more_bg, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMorePop(v);
            }
        });
        // Started with no argument, so the task only queries saved tracks and fills the list.
        new MAsyncTask().execute();
        // Registered here and unregistered in onDestroy; subscribers run on the main thread.
        EventBus.getDefault().register(this);
        MZLog.MZStabilityLog("TrackRecordActivity，轨迹记录");
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        mzConfig = MapzoneConfig.getInstance();
        gps_start_track = (CheckBox) findViewById(R.id.gps_start_track);
        history_track_rl = (TextView) findViewById(R.id.history_track_tv);
        trackrecord_main_tv = (TextView) findViewById(R.id.trackrecord_main_tv);
        history_track_listView = (ListView) findViewById(R.id.history_track_listview);
        mapControl = MapzoneApplication.getInstance().getMainMapControl();
        // The box is checked before the listener is attached on the next lines, so restoring an
        // ongoing recording does not start the service a second time.
        if (mapControl.getTrackStatus()) {
            gps_start_track.setChecked(true);
        }

        gps_start_track.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    protected boolean keycodeBack() {
        // Back first leaves batch mode and restores the normal list. Only when the bar is hidden
        // does it close the screen. Returning true consumes the key in both cases.
        if (null != buttonBar && buttonBar.isShown()) {
            trackAdapter.setState(MListAdapter.STATE_NORMAL);
            buttonBar.setVisibility(View.GONE);
            findViewById(R.id.piliang_rl).setVisibility(View.GONE);
            findViewById(R.id.history_track_view).setVisibility(View.VISIBLE);
        } else {
            MapzoneApplication.getInstance().removeStack(0);
            finish();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop cancels the timer, so an active recording restarts its ticks here. setChecked
        // calls the listener only when the state actually changes.
        if (gpsIsOpen(context)) {
            if (mapControl.getTrackStatus()) {
                startGpsRecord();
                gps_start_track.setChecked(true);
            } else {
                gps_start_track.setChecked(false);
            }
        } else {
            // GPS is off: the recording flag is cleared. If the box was checked, unchecking it
            // runs the listener's stop branch, which stops the timer and the service.
            mapControl.setTrackStatus(false);
            gps_start_track.setChecked(false);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 数据库数据。gpx文件生成
     */
    private void export() {
        // Does nothing for an empty selection. Otherwise each selected track produces a .tra text
        // file and a .gpx file, both named after the track's create time.
        if (exporttrack.size() > 0) {
            String path = Environment.getExternalStorageDirectory() + "/" + Constances.app_name + "/GPX/";
            File fileGPX = new File(path);
            if (!fileGPX.exists()) {
                fileGPX.mkdirs();
            }
            // The return value is discarded; the database actually used comes from the static
            // SystemDBHelper.getDb().
            MapzoneConfig.getInstance().getSystemDBHelper();
            ExternalDBHelper db = SystemDBHelper.getDb();
            for (int i = 0; i < exporttrack.size(); i++) {
                String tracktime = exporttrack.get(i).getTrackCreateTime();
                Waypoint waypoint;
                ArrayList<Waypoint> waypoints = new ArrayList<>();
                String[] columns = {"point_id", "point_lon", "point_lat", "point_gpstime"};
                // Points are matched by track_create_time, the key that identifies a track
                // throughout this screen.
                Cursor cursor = db.query("trackPoint", columns, "track_create_time=?", new String[]{tracktime});
                if (cursor != null) {
                    File txtFile = new File(path, tracktime + ".tra");
                    try {
                        FileOutputStream txtOut = new FileOutputStream(txtFile);
                        while (cursor.moveToNext()) {
                            double point_lon = cursor.getDouble(cursor.getColumnIndex("point_lon"));
                            double point_lat = cursor.getDouble(cursor.getColumnIndex("point_lat"));
                            String point_gpstime = cursor.getString(cursor.getColumnIndex("point_gpstime"));
                            waypoint = new Waypoint();
                            waypoint.setLatitude(point_lat);
                            waypoint.setLongitude(point_lon);
                            // Stored GPS times use the compact yyyyMMddHHmmss form. They are
                            // parsed to epoch milliseconds, then the same formatter is switched to
                            // the dashed pattern to write each "lon,lat,time" line ending in CRLF.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                            long time = sdf.parse(point_gpstime).getTime();
                            waypoint.setTime(new Date(time));
                            waypoints.add(waypoint);
                            //txt 生成
                            sdf.applyPattern(DATE_TO_STRING_DETAIAL_PATTERN);
                            byte[] bytes = (point_lon + "," + point_lat + "," + sdf.format(time) + "\r\n").getBytes();
                            txtOut.write(bytes, 0, bytes.length);
                        }
                        txtOut.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.close();
                    Track track = new Track();
                    track.setTrackPoints(waypoints);
                    GPX gpx = new GPX();
                    gpx.addTrack(track);
                    GPXParser p = new GPXParser();
                    File file = new File(path, tracktime + ".gpx");
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        p.writeGPX(gpx, out);
                        out.close();
                        // A toast is shown once for each track written.
                        Toast.makeText(getApplicationContext(), "导出至:" + path, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        }
    }

    /**
     * Turns a stored start time into the display form with Chinese year, month and day markers. An
     * empty input gives the current time. A "-" in the string selects the dashed pattern, and no
     * "-" selects the compact one. If parsing fails the value stays 0, so the epoch instant is
     * shown.
     */
    private String tranDateFormat(String string) {
        SimpleDateFormat format;
        if (TextUtils.isEmpty(string)) {
            format = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
            string = format.format(new Date());
        } else {
            format = new SimpleDateFormat("yyyyMMddHHmmss");
            if (string.contains("-")) {
                format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            }
            long startTime = 0;
            try {
                startTime = format.parse(string).getTime();
            } catch (ParseException e) {
                Log.e(TAG, "ParseException:" + e.getMessage());
            }
            // The same formatter is reused, with its pattern switched for output.
            format.applyPattern("yyyy年MM月dd日HH:mm:ss");
            string = format.format(startTime);
        }
        return string;
    }

    private void showGPSDialog() {
        // Any button other than cancel opens the location settings.
        AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "当前功能需要使用手机GNSS,是否打开手机GNSS", false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener(View v, Dialog dialog) {
                dialog.dismiss();
                if (R.id.dialog_cancel != v.getId()) {
                    openGPS((Activity) TrackRecordActivity.this);
                }
            }
        });
    }

    /**
     * Checks only the GPS provider; network location does not count.
     */
    public boolean gpsIsOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    /**
     * If no activity handles the location-settings action, it falls back to the general settings
     * screen, ignoring any further failure.
     */
    public void openGPS(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showMorePop(View v) {
        ArrayList<Integer> image = new ArrayList<Integer>();
        image.add(R.drawable.ic_batch_export);
        image.add(R.drawable.ic_batch_delete);
        ArrayList<String> memuStrs = new ArrayList<String>();
        memuStrs.add("批 量 导 出");
        memuStrs.add("批 量 删 除");
        new MListPopupWindow(this, v, image, memuStrs, false, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long paramLong) {
                // Position 0 is batch export and position 1 is batch delete. Only export refuses
                // an empty list, showing a toast instead of entering select mode.
                switch (position) {
                    case 0:

                        if (trackList.size() == 0) {
                            Toast.makeText(getApplicationContext(), "没有轨迹记录", Toast.LENGTH_SHORT).show();
                        } else if (trackList.size() > 0) {
                            //批量导出 state 2
                            trackAdapter.setState(MListAdapter.STATE_SELECT);
                            showDeleteOrSelect(2);
                        }
                        break;
                    case 1:
                        //批量删除 state 1
                        trackAdapter.setState(MListAdapter.STATE_DELETE);
                        showDeleteOrSelect(1);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * Code 0 exports the adapter's current selection. Code 1 redraws the list and shows or hides
     * the track at event.checkedPosition.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TrackRecordEvent event) {
        switch (event.eventCode) {
            case 0:
                exporttrack = trackAdapter.getSelect();
                export();
                break;
            case 1:
                trackAdapter.notifyDataSetChanged();
                drawHistoryTrack(event.isShow, event.checkedPosition);
                break;
            default:
                break;
        }

    }

    /**
     * @param flag:是否显示
     * @param position:添加显示历史轨迹
     */
    protected void drawHistoryTrack(boolean flag, int position) {
        // The position indexes trackList, and the map identifies the track by its create time.
        String currentTrackName = trackList.get(position).getTrackCreateTime();
        refreshHistoryTrack(flag, currentTrackName);
    }

    /**
     * Adds or removes the overlay for that track, reapplies the line width from config and the
     * yellow colour, then redraws from the map cache.
     */
    private void refreshHistoryTrack(boolean flag, String currentTrackName) {
        mapControl.addorRemoveHistoryTrack(flag, currentTrackName);
        mapControl.getGeoMap().setHistoryTrackLineWidth(FileUtils.convertStringToFloat(mzConfig.getTrackLineWidth()));
        mapControl.getGeoMap().setHistoryTrackLineColor(Color.YELLOW);
        mapControl.refreshByCache();
    }

    /**
     * @return 历史轨迹条数
     */
    private int getCount() {
        // Returns 0 until the first background query has set trackList.
        return trackList != null ? trackList.size() : 0;
    }


    /**
     * 读取轨迹文件夹中全部轨迹文件
     *
     * @param filePath:轨迹文件路径
     * @return 轨迹文件名集合
     */
    private List<String> getAllHistoryTrackList(String filePath) {
        // Collects only the names of regular files directly inside the folder. Subfolders are
        // skipped, and a missing folder gives an empty list.
        List<String> trackNameList = new ArrayList<String>();
        File file = new File(filePath);
        // 判断读取的文件路径对象是否存在
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files.length != 0) {
                for (File temp : files) {
                    if (temp.isFile()) {
                        trackNameList.add(temp.getName());
                    }
                }
            }
        }
        return trackNameList;
    }


    /**
     * 获得正在读取的历史轨迹文件集合。
     */
    public static HashMap<String, HistoryTrackOverlayLayer> getShowHistoryTrackList() {
        GeoMap mainGeoMap = MapzoneApplication.getInstance().getGeoMap();
        if (null != mainGeoMap) {
            return mainGeoMap.getHisTrackOverlayerMap();
        }
        return null;
    }


    /**
     * Checking the box with GPS on starts the service if it is not running, sets the track status,
     * starts the timer and saves TRACKISOPEN. With GPS off, unchecking the box re-enters this
     * listener through the unchecked branch; the dialog, timer stop and list reload follow.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.gps_start_track:
                    if (isChecked) {
                        if (gpsIsOpen(context)) {
                            if (!Utils.isServiceRunning(TrackRecordActivity.this, TrackService.class.getName())) {
                                Intent startIntent = new Intent(TrackRecordActivity.this, TrackService.class);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startForegroundService(startIntent);
                                } else {
                                    startService(startIntent);
                                }
                                mapControl.setTrackStatus(isChecked);
                                mapControl.refreshByCache();
                                startGpsRecord();
                                MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", true);
                            } else {
                                startGpsRecord();
                                mapControl.setTrackStatus(isChecked);
                                MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", true);
                            }
                        } else {
                            // Runs the unchecked branch below (stop timer, stop service task)
                            // before the rest of this block continues.
                            gps_start_track.setChecked(false);
                            showGPSDialog();
                            stopGpsRecord();
                            MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", false);
                            MapzoneConfig.getInstance().putString("TRACKCREATETIME", "");
                            new MAsyncTask().execute();
                        }
                    } else {
                        // Clears the saved flag and start time, stops the timer (possibly
                        // discarding a short track), then StopServiceAsyncTask reloads the list
                        // and stops the service.
                        MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", false);
                        MapzoneConfig.getInstance().putString("TRACKCREATETIME", "");
                        stopGpsRecord();
                        mapControl.setTrackStatus(false);
                        mapControl.refreshByCache();
                        new StopServiceAsyncTask().execute();
                    }
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * State 1 gives a delete button; any other value gives export. Bar clicks are dispatched by
     * button label, so each label must match its case in the switch below.
     */
    private void showDeleteOrSelect(int state) {
        View history_track_view = findViewById(R.id.history_track_view);
        history_track_view.setVisibility(View.GONE);
        final RelativeLayout piliang_rl = (RelativeLayout) findViewById(R.id.piliang_rl);
        piliang_rl.setVisibility(View.VISIBLE);
        buttonBar = (ButtonBar) findViewById(R.id.list_history_bar);
        ArrayList<ButtonBar.ButtonContent> btns = new ArrayList<>();
        ButtonBar.ButtonContent buttonContent = new ButtonBar.ButtonContent(1, "全选", (R.drawable.ic_all_select_pressed) + "");
        btns.add(buttonContent);
        ButtonBar.ButtonContent buttonContent1 = new ButtonBar.ButtonContent(1, "反选", (R.drawable.ic_inverse_pressed) + "");
        btns.add(buttonContent1);
        ButtonBar.ButtonContent buttonContent2;
        if (state == 1) {
            buttonContent2 = new ButtonBar.ButtonContent(1, "删除", (R.drawable.ic_sketch_delete_pressed) + "");
        } else {
            buttonContent2 = new ButtonBar.ButtonContent(1, "导出", (R.drawable.ic_export_shape_normal) + "");
        }
        btns.add(buttonContent2);
        ButtonBar.ButtonContent buttonContent3 = new ButtonBar.ButtonContent(1, "取消", (R.drawable.ic_sketch_giveup) + "");
        btns.add(buttonContent3);
        buttonBar.setContent(btns);
        buttonBar.setOnBarClickListener(new ButtonBar.OnBarClickListener() {
            @Override
            public void onBarClick(View view, int position) {
                ButtonBar.ButtonContent tag = (ButtonBar.ButtonContent) view.getTag();
                switch (tag.text) {
                    case "全选":
                        trackAdapter.selectAll();
                        break;
                    case "反选":
                        trackAdapter.reverseSelect();
                        break;
                    case "删除":
                        if (trackAdapter.hasSelecte()) {
                            AlertDialogs.getInstance().showCustomViewDialog(TrackRecordActivity.this, Constances.app_name, "是否删除？", false, new AlertDialogs.DialogOnClickListener() {
                                @Override
                                public void onClickListener(View v, Dialog dialog) {
                                    dialog.dismiss();
                                    if (R.id.dialog_cancel != v.getId()) {
                                        // The delete runs in the background. refreshMapcontrol
                                        // reads the selection to remove those tracks from the map,
                                        // so it must run before clearSelect empties it.
                                        new MAsyncTask().execute(trackAdapter.getSelect());
                                        refreshMapcontrol();
                                        trackAdapter.clearSelect();
                                    }
                                }
                            });
                        } else {
                            AlertDialogs.getInstance().showCustomViewDialog(TrackRecordActivity.this, "请先选择要删除的文件。");
                        }
                        break;
                    case "导出":
                        trackAdapter.exportSelect();
                        break;
                    case "取消":
                        // Cancel restores normal list mode, the same as pressing back in batch
                        // mode.
                        trackAdapter.setState(MListAdapter.STATE_NORMAL);
                        buttonBar.setVisibility(View.GONE);
                        piliang_rl.setVisibility(View.GONE);
                        history_track_view.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onBarClosed() {

            }
        });
        buttonBar.setVisibility(View.VISIBLE);
    }


    /**
     * 从地图上移除已选中的历史轨迹并刷新地图
     */
    private void refreshMapcontrol() {
        // Removes each selected track's overlay by its create time, redrawing after each one.
        ArrayList<TrackBean> tracks = trackAdapter.getSelect();
        for (TrackBean track : tracks) {
            String trackCreateTime = track.getTrackCreateTime();
            refreshHistoryTrack(false, trackCreateTime);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        // Stops the ticks while the screen is not visible; onResume restarts them if recording is
        // still on.
        if (null != timer) {
            timer.cancel();
        }
        super.onStop();
    }

    /**
     * Cancels the ticks and resets the label. A current track with fewer than 3 points is deleted
     * with a notice; for example, a track stopped after 2 points is not kept.
     */
    private void stopGpsRecord() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        trackrecord_main_tv.setText("记录轨迹");
        if (!TextUtils.isEmpty(TrackManager.getInstance().getCurrentTrackName()) && TrackManager.getInstance().getTrackPointsCount() < 3) {
            TrackManager.getInstance().deleteTrack();
            AlertDialogs.getInstance().showCustomViewDialog(TrackRecordActivity.this, "本次轨迹记录点过少，不做保存");
        }
    }


    /**
     * 读取实时轨迹开始时间
     *
     * @return 轨迹开始时间
     */
    private long transStringtoLong(String string) {
        // An empty value or "0" gives the current time, so the elapsed time starts at zero. A
        // parse failure returns 0, making the elapsed time equal to the full epoch milliseconds.
        long time = 0;
        if (TextUtils.isEmpty(string) || string.equals("0")) {
            time = System.currentTimeMillis();
        } else {
            DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            if (string.contains("-")) {
                format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            }
            time = 0;
            try {
                time = format.parse(string).getTime();
            } catch (ParseException e) {
                Log.e(TAG, "ParseException:" + e.getMessage());
            }
        }
        return time;
    }

    /**
     * 时间格式化
     * @param mss
     * @return
     */
    public String formatDuring(long mss) {
        // Formats milliseconds as HH:mm:ss with zero padding. Hours are taken modulo 24, so whole
        // days are dropped: 90061000 ms (1 day, 1 h, 1 min, 1 s) gives "01:01:01".
        StringBuffer sb = new StringBuffer();
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        if (hours<10) {
            sb.append("0");
        }
        sb.append(hours).append(":");
        if (minutes<10) {
            sb.append("0");
        }
        sb.append(minutes).append(":");
        if (seconds<10) {
            sb.append("0");
        }
        sb.append(seconds);
        return sb.toString();
    }

    /**
     * 更新列表
     */
    private void updateHistoryTrack() {
        // The header count reflects trackList at the moment it is called.
        history_track_rl.setText("历史轨迹" + " (" + getCount() + ") 条");
        // The adapter is created on the first load; later loads pass the new list to appendData
        // with true.
        if (null == trackAdapter) {
            trackAdapter = new HistoryTrackAdapter(this, trackList);
            history_track_listView.setAdapter(trackAdapter);
        } else {
            trackAdapter.appendData(trackList, true);
        }
    }

    private void stopTrackService() {
        Intent stopIntent = new Intent(getApplicationContext(), TrackService.class);
        stopService(stopIntent);
    }


    /**
     * Queries tracks in the background. After the list is refreshed on the main thread, the
     * service is stopped.
     */
    private class StopServiceAsyncTask extends AsyncTask<Void, Void, List<TrackBean>> {

        @Override
        protected List<TrackBean> doInBackground(Void... params) {
            return TrackManager.getInstance().queryTrack();
        }

        @Override
        protected void onPostExecute(List<TrackBean> result) {
            super.onPostExecute(result);
            trackList = result;
            updateHistoryTrack();
            stopTrackService();
        }
    }

    /**
     * An optional first argument lists tracks to delete by create time before the query. With no
     * argument, it only reloads.
     */
    private class MAsyncTask extends AsyncTask<List<TrackBean>, Void, List<TrackBean>> {

        @Override
        protected List<TrackBean> doInBackground(List<TrackBean>... params) {
            if (params.length > 0) {
                List<TrackBean> list = params[0];
                for (TrackBean trackBean : list) {
                    TrackManager.getInstance().deleteTrack(trackBean.getTrackCreateTime());
                }
            }
            return TrackManager.getInstance().queryTrack();
        }

        @Override
        protected void onPostExecute(List<TrackBean> result) {
            super.onPostExecute(result);
            trackList = result;
            updateHistoryTrack();
        }


    }

    /**
     * Replaces any running timer and takes startTime from TrackManager. The first tick comes after
     * 1 s and then every 1 s on the Timer thread, which is why it only posts a message for
     * mHandler to handle.
     */
    private void startGpsRecord() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        startTime = transStringtoLong(TrackManager.getInstance().getStartTime());
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        }, 1000, 1000);
    }

    {

        // Built in an instance initializer at construction. The no-argument Handler binds to the
        // constructing thread's looper, so handleMessage can update views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each tick recomputes the elapsed time from startTime and reads the current
                // distance from TrackManager.
                long endTime = System.currentTimeMillis();
                long formatTime = endTime - startTime;
                trackrecord_main_tv.setText("开始时间：" + tranDateFormat(TrackManager.getInstance().getStartTime()) + "\n长度：" + TrackManager.getInstance().getTrackDistanceStr() + "  时长：" + formatDuring(formatTime));
            }

        };
    }
}
