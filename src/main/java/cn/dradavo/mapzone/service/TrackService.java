/*
 * Foreground service that records a GPS track while it runs. Each start command sets up the shared
 * GPS provider with this service as its callback, starts a one-second timer and begins a track in
 * TrackManager. Every fix goes to TrackManager.addPoint, and kept points are saved and the main
 * map redrawn. The timer posts to a Handler that rewrites the elapsed time and distance in a
 * custom notification, id 1222, built in onCreate. onDestroy stops the track, unregisters the
 * callback, cancels the timer and pending updates, removes the notification and clears the static
 * instance.
 */
package cn.dradavo.mapzone.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.TrackRecordActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;

import com.calvira.dradavo.utils.MZLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.location.LocationCallBack;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackPoint;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class TrackService extends Service implements LocationCallBack {

    private final String TAG = "TrackService";
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the service, and the timer thread's ticks are handled there. Each message redraws
     * time and distance into remoteView and re-posts notification 1222; while remoteView is still
     * null, a tick does nothing.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // Example: a startTime 3,725,000 ms before now is shown through formatDuring as
            // 01:02:05.
            long time = System.currentTimeMillis() - startTime;
            if (remoteView != null) {
                remoteView.setTextViewText(
                        R.id.notification_bar_detail_track_time, getString(
                                R.string.notification_bar_detail_track_time,
                                formatDuring(time)));
                remoteView.setTextViewText(
                        R.id.notification_bar_detail_track_distances,
                        getString(
                                R.string.notification_bar_detail_track_distances,
                                TrackManager.getInstance().getTrackDistanceStr()));

                notificationManager.notify(1222, builder.build());

            }

        }

    };
    private final IBinder mBinder = new GPSServiceBinder();

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
     */
    public static TrackService instanse;
    private GpsLocationProvider gpsLocationProvider;

    private NotificationManager notificationManager;

    private NotificationCompat.Builder builder;
    private RemoteViews remoteView;

    private TrackManager track;

    /**
     * Epoch milliseconds that the displayed elapsed time counts from, taken from TrackManager's
     * start time string in startGpsRecord.
     */
    private long startTime;

    private Notification notification;

    private Timer timer;

    public void initLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setForegroundService();
        }
        // Unlike LocationService, an existing provider is not restarted here: only the first call
        // runs initProvider, but the callback is registered and the timer restarted on every call.
        if (gpsLocationProvider == null) {
            gpsLocationProvider = GpsLocationProvider.getInstance(this);
            gpsLocationProvider.initProvider();
        }
        gpsLocationProvider.registerCallBack(this);
        startGpsRecord();
    }

    private void startGpsRecord() {
        // Cancelling the old timer first keeps a single ticker when the service gets several start
        // commands.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // This is read during initLocation, before onStartCommand calls startTrack.
        startTime = transStringtoLong(TrackManager.getInstance().getStartTime());
        timer = new Timer();
        // First tick after one second, then one every second; each goes to mHandler because the
        // timer runs on its own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        }, 1000, 1000);
    }

    public void endService() {
        // Setting track to null makes locationChanged ignore any fix that still arrives.
        if (track != null) {
            track.stopTrack();
            track = null;
        }
        if (gpsLocationProvider != null) {
            gpsLocationProvider.unRegisterCallBack(this);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 8.0以上这样初始化
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setForegroundService() {//定义NotificationChannel
        // Same channel id as LocationService; foreground id 20020 is kept apart from
        // LocationService's 20000 and from the track notification's 1222.
        String CHANNEL_ID = "10000";
        String channelName = getString(R.string.app_name) + "轨迹服务";
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, importance);
        channel.setDescription("轨迹服务");//创建通知
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID);
        notification.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("轨迹服务")
                .setContentText("轨迹服务")
                .setAutoCancel(true)
                .setOngoing(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);//绑定通知
        startForeground(20020, notification.build());
    }

    @Override
    public void onCreate() {
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        if (mapControl != null) {
            if (mapControl.getGeoMap() != null) {
                mapControl.getGeoMap().setTrackCurrentLineColor(Color.YELLOW);
            }

        }

        // Must be set before registerNotificationBar, which posts through it.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        instanse = this;
        registerNotificationBar();
    }

    public static TrackService getInstanse() {
        return instanse;
    }

    /**
     * 起动通知栏的入口接口
     */
    private void registerNotificationBar() {

        // The layout starts with zero time and distance until the first timer tick replaces both.
        remoteView = new RemoteViews(getPackageName(),
                R.layout.track_notification_bar);
        remoteView.setTextViewText(R.id.notification_bar_detail_track_time,
                getString(R.string.notification_bar_detail_track_time, "0分钟"));
        remoteView.setTextViewText(
                R.id.notification_bar_detail_track_distances,
                getString(R.string.notification_bar_detail_track_distances,
                        "0公里"));

        Intent openMainActivityIntent = new Intent(TrackService.this,
                TrackRecordActivity.class);

        openMainActivityIntent.setAction("OPEN_FROM_NOTICE_BAR");

        // Tapping the notification opens TrackRecordActivity with the action above;
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                TrackService.this, 1, openMainActivityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Kept in a field because every tick rebuilds the notification from this builder, whose
        // content view is remoteView.
        builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContent(remoteView)
                .setTicker("轨迹通知栏启动")
                .setOngoing(true)
                .setContentIntent(pendingIntent);

        notification = builder.build();
        notificationManager
                .notify(1222, builder.build());
    }

    public RemoteViews getRemoteViews() {
        return remoteView;
    }

    public NotificationCompat.Builder getNotificationBuild() {
        return builder;
    }


    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // initLocation registers the callback before track is set below, and locationChanged drops
        // fixes until then.
        initLocation();
        track = TrackManager.getInstance();
        // the points also go to a file in the open project's 轨迹 folder, which 轨迹上传 sends
        track.initTrackFile(TrackManager.projectTrackPath(), null);
        track.startTrack();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void locationChanged(Location location) {
        if (track != null) {
            String stability = "TrackService，轨迹记录中";
            MZLog.MZStabilityLog(stability);
            // addPoint returns null for a discarded fix, and addPointErrorString holds the reason
            // logged below; only kept points are saved and trigger a full map refresh.
            TrackPoint point = track.addPoint(location);
            Log.i("LOG_TAG", "x=" + location.getLongitude() + ", y=" + location.getLatitude() + ", point is discard:" + track.addPointErrorString.toString());
            if (point != null) {
                track.saveTrackPoint(point);
                MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
                if (mapControl != null) {
                    mapControl.refreshAll();
                }
            }
        }
    }

    /**
     * The other provider events are not used while recording.
     */
    @Override
    public void gpsStatusChanged(int event, int satellites) {

    }

    @Override
    public void gpsStatusNmeaChanged(long timestamp, String nmea) {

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

    @Override
    public void onDestroy() {
        endService();
        // Clearing queued messages stops a tick that is already waiting from re-posting
        // notification 1222 after the cancel below.
        mHandler.removeCallbacksAndMessages(null);
        notificationManager.cancel(1222);
        instanse = null;
        super.onDestroy();
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returned by onBind so an in-process client can call getService for direct access.
     */
    public class GPSServiceBinder extends Binder {
        public TrackService getService() {
            return TrackService.this;
        }

    }

    /**
     * Converts TrackManager's start time to epoch milliseconds. An empty value or "0" means now. A
     * string containing '-' is parsed as yyyy-MM-dd_HH-mm-ss, and any other as yyyyMMddHHmmss,
     * both in the default time zone. A parse failure is logged and returns 0.
     */
    private long transStringtoLong(String strTime) {
        long time = 0;
        if (TextUtils.isEmpty(strTime) || strTime.equals("0")) {
            time = System.currentTimeMillis();
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            if (strTime.contains("-")) {
                sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            }
            try {
                Date date = sdf.parse(strTime);
                time = date.getTime();
            } catch (ParseException e) {
                Log.e(TAG, "ParseException:" + e.getMessage());
            }
        }
        return time;
    }

    /**
     * Formats a duration as HH:MM:SS with two-digit fields; hours are taken modulo one day, so 25
     * hours (90,000,000 ms) shows as 01:00:00.
     */
    public String formatDuring(long mss) {
        StringBuffer sb = new StringBuffer();
        long hours = mss % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
        long minutes = mss % (1000 * 60 * 60) / (1000 * 60);
        long seconds = mss % (1000 * 60) / 1000;
        if (hours < 10) {
            sb.append("0");
        }
        sb.append(hours).append(":");
        if (minutes < 10) {
            sb.append("0");
        }
        sb.append(minutes).append(":");
        if (seconds < 10) {
            sb.append("0");
        }
        sb.append(seconds);
        return sb.toString();
    }

}
