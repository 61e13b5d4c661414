/*
 * A process-wide singleton. initProvider registers a location listener, a satellite-status
 * listener and an NMEA listener, and stopLocationProvider removes all three; the locating flag
 * makes both idempotent. Each system callback is fanned out to the registered callbacks. The
 * newest fix is cached for getLastKnownLocation. The static auto-fix offsets apply only in
 * getGeoPointFromLocation, not to Locations passed to callbacks.
 */
package main.cn.dradavo.mapzone.map_controls.gis.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

/**
 * The one GPS source of the app: it listens to the GPS provider of the location manager and hands
 * every callback on to the registered LocationCallBacks. GNSS auto-fix shifts later positions by
 * the offset between the map centre and the position at the moment it was started.
 */
@SuppressLint("MissingPermission")
public class GpsLocationProvider implements LocationListener {

    private static final String TAG = "GpsLocationProvider";
    private static GpsLocationProvider instance;

    /**
     * Offsets in degrees added to GPS positions while GNSS auto-fix is on.
     */
    public static double gpsOffsetLat = 0;
    public static double gpsOffsetLng = 0;
    /**
     * Only reports state; getGeoPointFromLocation adds the offsets regardless, and they are zero
     * after clearAutoFixGPS.
     */
    private static boolean inGPSAutoFixing = false;

    private final LocationManager locationManager;
    /**
     * Iteration runs over a snapshot, so a callback may register or unregister during a dispatch
     * without a ConcurrentModificationException.
     */
    private final List<LocationCallBack> callBacks = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Location lastLocation;
    private boolean locating;

    private final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            if (event != GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                return;
            }
            int used = 0;
            // Fetches a fresh status on each satellite event; for example, 12 visible satellites
            // with 7 usedInFix report 7.
            for (GpsSatellite satellite : getGpsStatus().getSatellites()) {
                if (satellite.usedInFix()) {
                    used++;
                }
            }
            for (LocationCallBack callBack : callBacks) {
                callBack.gpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS, used);
            }
        }
    };

    private final OnNmeaMessageListener nmeaListener = new OnNmeaMessageListener() {
        @Override
        public void onNmeaMessage(String message, long timestamp) {
            for (LocationCallBack callBack : callBacks) {
                callBack.gpsStatusNmeaChanged(timestamp, message);
            }
        }
    };

    private GpsLocationProvider(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized GpsLocationProvider getInstance(Context context) {
        if (instance == null) {
            // The application context is passed so no Activity is held; the context matters only
            // on the first call.
            instance = new GpsLocationProvider(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Starts listening to the GPS provider, once.
     */
    public synchronized void initProvider() {
        if (locating) {
            return;
        }
        try {
            // A minimum of 1000 ms and 0 m gives roughly one fix per second even when stationary,
            // delivered on the main thread.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
            locationManager.addGpsStatusListener(gpsStatusListener);
            locationManager.addNmeaListener(nmeaListener, handler);
            // Set only after all three calls return, so a thrown exception leaves it false and the
            // next call tries again.
            locating = true;
        } catch (SecurityException | IllegalArgumentException e) {
            // SecurityException means the location permission is missing; IllegalArgumentException
            // is thrown when the provider does not exist.
            Log.e(TAG, "GPS not started: " + e);
        }
    }

    public void startLocationProvider() {
        initProvider();
    }

    public synchronized void stopLocationProvider() {
        if (!locating) {
            return;
        }
        // Removal works only with the same listener objects, which is why they are final fields.
        locationManager.removeUpdates(this);
        locationManager.removeGpsStatusListener(gpsStatusListener);
        locationManager.removeNmeaListener(nmeaListener);
        locating = false;
    }

    /**
     * Stops the GPS; returns whether it was running.
     */
    public synchronized boolean closeGPS() {
        // Read before stopping, since stopLocationProvider clears the flag.
        boolean wasLocating = locating;
        stopLocationProvider();
        return wasLocating;
    }

    /**
     * Stops the GPS and forgets the last position.
     */
    public synchronized void closeLocation() {
        stopLocationProvider();
        // The next getLastKnownLocation falls back to the location manager.
        lastLocation = null;
    }

    public synchronized boolean isLocation() {
        return locating;
    }

    public boolean isProviderEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void registerCallBack(LocationCallBack callBack) {
        // Null and duplicate callbacks (by equals) are ignored, so a callback is never called
        // twice per event.
        if (callBack != null && !callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }

    public void unRegisterCallBack(LocationCallBack callBack) {
        callBacks.remove(callBack);
    }

    /**
     * The last position the GPS gave, or the location manager's last known one.
     */
    public Location getLastKnownLocation() {
        if (lastLocation != null) {
            // This is the raw GPS fix, without the auto-fix offset.
            return lastLocation;
        }
        try {
            return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    public GpsStatus getGpsStatus() {
        // A null argument makes the location manager allocate a new GpsStatus on each call.
        return locationManager.getGpsStatus(null);
    }

    /**
     * The last position as a WGS84 point (x longitude, y latitude), with the auto-fix offset, or
     * null without a position.
     */
    public GeoPoint getGeoPointFromLocation() {
        Location location = getLastKnownLocation();
        if (location == null) {
            return null;
        }
        // Example: longitude 116.300 with gpsOffsetLng 0.002 gives x 116.302.
        return new GeoPoint(CoordinateSystem.createWGS84(), location.getLongitude() + gpsOffsetLng,
                location.getLatitude() + gpsOffsetLat);
    }

    /**
     * From now on positions are moved by the offset from the current position to the given map
     * centre.
     */
    public void startAutoFixGPS(GeoPoint center) {
        Location location = getLastKnownLocation();
        if (location == null || center == null) {
            // Without a fix or a centre, nothing changes and any earlier offsets stay.
            return;
        }
        double[] lonLat = new double[]{center.getX(), center.getY()};
        // After this call, the array is read as WGS84 longitude and latitude.
        CoordinateSystem.projectPoint(center.getCoordinateSystem(), CoordinateSystem.createWGS84(), lonLat);
        gpsOffsetLng = lonLat[0] - location.getLongitude();
        // Example: a centre at (116.305, 39.990) and a fix at (116.300, 39.985) give offsets of
        // 0.005 each, so a later fix at (116.301, 39.986) is reported as (116.306, 39.991).
        gpsOffsetLat = lonLat[1] - location.getLatitude();
        inGPSAutoFixing = true;
    }

    public void clearAutoFixGPS() {
        gpsOffsetLat = 0;
        gpsOffsetLng = 0;
        inGPSAutoFixing = false;
    }

    public static boolean isInGPSAutoFixing() {
        return inGPSAutoFixing;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Cached before dispatch so callbacks that call getLastKnownLocation see this fix.
        lastLocation = location;
        for (LocationCallBack callBack : callBacks) {
            // Each callback gets its own copy, so changes it makes reach neither the cache nor
            // other callbacks.
            callBack.locationChanged(new Location(location));
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        for (LocationCallBack callBack : callBacks) {
            callBack.onStatusChanged(provider, status, extras);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        for (LocationCallBack callBack : callBacks) {
            callBack.onProviderEnabled(provider);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        for (LocationCallBack callBack : callBacks) {
            callBack.onProviderDisabled(provider);
        }
    }
}
