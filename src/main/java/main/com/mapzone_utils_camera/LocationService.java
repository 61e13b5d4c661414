/*
 * A bound service that listens to GPS location updates and GPS satellite status, and passes both
 * to registered callbacks. It starts requesting updates as soon as it is created. Clients bind and
 * call LocalBinder.getService to get the instance. Each fix is stored as the latest location and
 * sent to every callback. Each satellite-status event is reduced to a satellite count and a
 * used-in-fix count, also sent to every callback. startLocation, pauseLocation and resumeLocation
 * switch updates on and off and keep isLocation in step. onDestroy removes both listeners.
 */
package main.com.mapzone_utils_camera;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Iterator;

public class LocationService extends Service implements LocationListener {

    /**
     * With a zero interval and a zero distance, every fix the GPS provider delivers is passed on.
     */
    private long mLocationUpdateMinTime = 0;// 位置更新的最小时间间隔
    private float mLocationUpdateMinDistance = 0;// 位置更新的最小距离


    private LocationManager mLocationManager;
    private boolean isLocation;
    /**
     * The same callback list receives both location changes and satellite-status changes.
     */
    private final ArrayList<LocationCallBack> callBackList = new ArrayList<LocationCallBack>();
    /**
     * This stays null until the first fix arrives. getLastKnownLocation returns it.
     */
    private Location mLocation;

    private final IBinder mBinder = new LocalBinder();



    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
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
    public void onLocationChanged(Location location) {
        this.mLocation = location;

        // The loop iterates over a copy, so a callback can register or unregister during
        // notification without disturbing the iteration.
        for (LocationCallBack callBack : new ArrayList<LocationCallBack>(callBackList)) {
            callBack.locationChanged(this.mLocation);
        }
    }

    public class LocalBinder extends Binder {
        /**
         * The binder is for the same process and returns the service object itself.
         */
        public LocationService getService() {
            return LocationService.this;
        }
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
        // Updates are requested here, so they run before any client calls startLocation.
        initLocation();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        closeGPS();
        super.onDestroy();
    }

    public void initLocation() {
        mLocationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        startLocationProvider();
    }

    public boolean startLocationProvider() {
        // Without location permission, requestLocationUpdates throws SecurityException. It is
        // swallowed, isLocation becomes false and the method returns false.
        try {
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, mLocationUpdateMinTime,
                    mLocationUpdateMinDistance, this);
            mLocationManager.addGpsStatusListener(gpsStatusListener);
            isLocation = true;
            return isLocation;
        } catch (SecurityException e) {

        }
        isLocation = false;
        return isLocation;
    }

    public synchronized void startLocation() {
        // Updates are re-requested only when they are not already active.
        if (!isLocation()) {
            resumeLocation();
        }
    }

    public GpsStatus getGpsStatus() {
        GpsStatus gpsStatus = null;
        try {
            // Returns null when location permission is missing.
            gpsStatus = mLocationManager.getGpsStatus(null);
        } catch (SecurityException e) {

        }
        return gpsStatus;
    }

    public synchronized void pauseLocation() {
        // The status listener is removed first. isLocation is cleared even if removing the updates
        // throws.
        mLocationManager.removeGpsStatusListener(gpsStatusListener);
        try {
            mLocationManager.removeUpdates(LocationService.this);
        } catch (SecurityException e) {

        }
        isLocation = false;
    }

    public synchronized void resumeLocation() {
        try {
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, mLocationUpdateMinTime,
                    mLocationUpdateMinDistance, LocationService.this);
            mLocationManager.addGpsStatusListener(gpsStatusListener);
            isLocation = true;
        } catch (SecurityException e) {
            isLocation = false;
        }
    }

    public boolean closeGPS() {
        try {
            // Returns true also when the manager was never obtained. Returns false only if some
            // other exception escapes.
            if (mLocationManager != null) {
                try {
                    mLocationManager.removeUpdates(LocationService.this);
                } catch (SecurityException e) {

                }
                mLocationManager.removeGpsStatusListener(gpsStatusListener);
                return true;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized boolean isLocation() {
        return isLocation;
    }

    public void closeLocation() {
        // This stops location updates but leaves the GPS status listener registered, unlike
        // pauseLocation.
        isLocation = false;

        try {
            mLocationManager.removeUpdates(LocationService.this);
        } catch (SecurityException e) {
        }
    }

    public synchronized boolean gpsIsOpen() {
        // This needs the manager set in onCreate. The static overload below needs only a Context.
        boolean gps = mLocationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gps;
    }

    public static synchronized boolean gpsIsOpen(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE); // 取得定位服务
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gps;
    }

    /**
     * 注册 GPS状态变化监听。
     */
    public void registerGPSChangeListen(LocationCallBack listen) {
        // Null callbacks and callbacks already in the list are ignored.
        if (listen != null) {
            if (!callBackList.contains(listen)) {
                callBackList.add(listen);
            }
        }
    }

    /**
     * 取消 GPS状态变化监听
     */
    public void unRegisterGPSChangeListen(LocationCallBack listen) {
        unRegisterCallBack(listen);
    }

    public Location getCurrentGPSLoction() {
        return getLastKnownLocation();
    }


    public synchronized Location getLastKnownLocation() {
        return mLocation;
    }

    public interface LocationCallBack {
        /**
         * paramInt receives the number of satellites the listener counted. numUsedInFix receives
         * how many of them were used in the fix.
         */
        void gpsStatusChanged(int paramInt, int numUsedInFix);
        void locationChanged(Location mLocation);
    }

    private final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    GpsStatus gpsStatus = getGpsStatus();
                    // maxSatellites bounds the iteration. For example, five reported satellites
                    // with three marked usedInFix send gpsStatusChanged(5, 3) to each callback.
                    int maxSatellites = gpsStatus.getMaxSatellites();

                    Iterator<GpsSatellite> iters = gpsStatus.getSatellites()
                            .iterator();
                    int count = 0;
                    int numUsedInFix = 0;
                    while (iters.hasNext() && count <= maxSatellites) {
                        count++;
                        GpsSatellite gpsSatellite = iters.next();
                        if (gpsSatellite.usedInFix()) {
                            numUsedInFix++;
                        }
                    }
                    // This loop walks the live callback list, not a copy like onLocationChanged
                    // uses.
                    Iterator<LocationCallBack> iter = callBackList.iterator();
                    while (iter.hasNext()) {
                        LocationCallBack callBack = iter.next();
                        callBack.gpsStatusChanged(count, numUsedInFix);
                    }
                    break;
            }
        }

    };


    public synchronized boolean unRegisterCallBack(LocationCallBack callBack) {
        // A null callback or one not in the list returns true. Otherwise the result of remove is
        // returned.
        if (callBack != null) {
            if (callBackList.contains(callBack)) {
                return callBackList.remove(callBack);
            }
        }
        return true;
    }

    public synchronized void registerCallBack(LocationCallBack callBack) {
        if (callBack != null) {
            if (!callBackList.contains(callBack)) {
                callBackList.add(callBack);
            }
        }
    }

}
