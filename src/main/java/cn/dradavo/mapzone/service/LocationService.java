/*
 * Android service that owns the shared GPS provider and fans its events out to registered
 * MzLocationCallBack listeners. onCreate, and each start after the first, call initLocation. On
 * Android 8.0 and above, initLocation puts the service in the foreground, then it (re)starts the
 * provider and registers this service as its callback. Each LocationCallBack method forwards its
 * event to every listener in registration order, though each listener gets its own copy of the
 * Location. Clients bind to reach the instance through LocalBinder and then use the control
 * methods, which delegate to the provider set up in initLocation.
 */
package cn.dradavo.mapzone.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.location.LocationCallBack;

public class LocationService extends Service implements LocationCallBack {
    private final IBinder mBinder = new LocalBinder();

    /**
     * True from onCreate until the first onStartCommand, so that first start does not repeat the
     * provider setup that onCreate just did.
     */
    private boolean isFirstStart = false;

    private GpsLocationProvider gpsLocationProvider;

    /**
     * Listeners in registration order, each held at most once; adding or removing one from inside
     * a callback would make the iterating loops below throw ConcurrentModificationException.
     */
    private ArrayList<MzLocationCallBack> mzlocationCallBack = new ArrayList<>();


    @Override
    public void locationChanged(Location location) {
        Iterator<MzLocationCallBack> iterator = mzlocationCallBack.iterator();
        while (iterator.hasNext()) {
            MzLocationCallBack listener = iterator.next();
            // The copy constructor gives each listener its own Location, so one listener changing
            // it does not affect the others.
            listener.locationChanged(new Location(location));
        }

    }

    @Override
    public void gpsStatusChanged(int event, int satellites) {
        Iterator<MzLocationCallBack> iterator = mzlocationCallBack.iterator();
        while (iterator.hasNext()) {
            MzLocationCallBack listener = iterator.next();
            listener.gpsStatusChanged(event, satellites);
        }
    }

    @Override
    public void gpsStatusNmeaChanged(long timestamp, String nmea) {
        Iterator<MzLocationCallBack> iterator = mzlocationCallBack.iterator();
        while (iterator.hasNext()) {
            MzLocationCallBack listener = iterator.next();
            listener.gpsStatusNmeaChanged(timestamp, nmea);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Iterator<MzLocationCallBack> iterator = mzlocationCallBack.iterator();
        while (iterator.hasNext()) {
            MzLocationCallBack listener = iterator.next();
            listener.onStatusChanged(provider, status, extras);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        Iterator<MzLocationCallBack> iterator = mzlocationCallBack.iterator();
        while (iterator.hasNext()) {
            MzLocationCallBack listener = iterator.next();
            listener.onProviderEnabled(provider);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Iterator<MzLocationCallBack> iterator = mzlocationCallBack.iterator();
        while (iterator.hasNext()) {
            MzLocationCallBack listener = iterator.next();
            listener.onProviderDisabled(provider);
        }
    }


    /**
     * Returned from onBind; an in-process client casts the IBinder to this class and calls
     * getService to reach the running instance directly.
     */
    public class LocalBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }

    }

    /** method for clients */
    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        isFirstStart = true;
        initLocation();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starts after the first reinitialise the provider; the first start was already covered by
        // onCreate.
        if (!isFirstStart) {
            initLocation();
        }
        if (isFirstStart == true) {
            isFirstStart = false;
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void initLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setForegroundService();
        }
        // The provider comes from GpsLocationProvider.getInstance on first use; on later calls the
        // running provider is stopped before initProvider starts it again.
        if (gpsLocationProvider == null) {
            gpsLocationProvider = GpsLocationProvider.getInstance(this);
        } else {
            gpsLocationProvider.stopLocationProvider();
        }
        gpsLocationProvider.initProvider();
        gpsLocationProvider.registerCallBack(this);
    }

    /**
     * android 8.0以上这样初始化
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setForegroundService() {//定义NotificationChannel
        // The channel id is also used by TrackService; notification id 20000 differs from
        // TrackService's ids, 20020 and 1222, so the notifications do not replace each other.
        String CHANNEL_ID = "10000";
        String channelName = getString(R.string.app_name) + "定位服务";
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, importance);
        channel.setDescription("定位服务");//创建通知
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID);
        notification.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("定位服务")
                .setContentText("定位服务")
                .setAutoCancel(true)
                .setOngoing(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);//绑定通知
        startForeground(20000, notification.build());
    }


    /**
     * Like the other methods below that use gpsLocationProvider, this needs initLocation to have
     * run; it restarts the provider only when it is not already locating.
     */
    public synchronized void startLocation() {
        if (!gpsLocationProvider.isLocation()) {
            resumeLocation();
        }
    }

    public synchronized void pauseLocation() {
        gpsLocationProvider.stopLocationProvider();
    }

    public synchronized void resumeLocation() {
        gpsLocationProvider.initProvider();
    }

    public boolean closeGPS(){
        return gpsLocationProvider.closeGPS();
    }

    public synchronized boolean isLocation(){
        return gpsLocationProvider.isLocation();
    }

    public synchronized Location getLocation(){
        return gpsLocationProvider.getLastKnownLocation();
    }


    public void closeLocation() {
        gpsLocationProvider.closeLocation();
    }

    public synchronized boolean gpsIsOpen() {
        return gpsLocationProvider.isProviderEnabled();
    }

    /**
     * Checks through Utils with any Context and needs no running service; being static
     * synchronized, it locks the class and not the instance.
     */
    public synchronized static boolean gpsIsOpen(Context context) {
        return Utils.gpsIsOpen(context);
    }

    /**
     * Adding a listener that is already registered does nothing, so repeated registration does not
     * cause duplicate callbacks.
     */
    public void registerGPSChangeListen(MzLocationCallBack listen) {
        if (mzlocationCallBack == null) {
            return;
        }
        if (!mzlocationCallBack.contains(listen)) {
            mzlocationCallBack.add(listen);
        }
    }

    public void unRegisterGPSChangeListen(MzLocationCallBack listen) {
        if (mzlocationCallBack == null) {
            return;
        }
        if (mzlocationCallBack.contains(listen)) {
            mzlocationCallBack.remove(listen);
        }
    }

    /**
     * Returns the same value as getLocation, without taking the lock.
     */
    public Location getCurrentGPSLoction() {
        return gpsLocationProvider.getLastKnownLocation();
    }

    public GpsStatus getGpsStatus() {
        return gpsLocationProvider.getGpsStatus();
    }

    public GpsLocationProvider getGpsLocationProvider() {
        return gpsLocationProvider;
    }

}
