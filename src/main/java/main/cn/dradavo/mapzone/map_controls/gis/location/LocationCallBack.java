package main.cn.dradavo.mapzone.map_controls.gis.location;

import android.location.Location;
import android.os.Bundle;

/**
 * Listener of GpsLocationProvider: each method relays one callback of the location manager.
 */
public interface LocationCallBack {
    void locationChanged(Location location);

    void gpsStatusChanged(int event, int satellites);

    void gpsStatusNmeaChanged(long timestamp, String nmea);

    void onStatusChanged(String provider, int status, Bundle extras);

    void onProviderEnabled(String provider);

    void onProviderDisabled(String provider);
}
