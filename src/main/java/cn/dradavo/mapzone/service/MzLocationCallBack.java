/*
 * Listener contract for LocationService clients, with one method for each event the service
 * relays: fixes, GPS status, NMEA and provider changes.
 */
package cn.dradavo.mapzone.service;

import android.location.Location;
import android.os.Bundle;

public interface MzLocationCallBack {
    public void locationChanged(Location location);

    public void gpsStatusChanged(int event, int satellites);

    public void gpsStatusNmeaChanged(long timestamp, String nmea);

    public void onStatusChanged(String provider, int status, Bundle extras);

    public void onProviderEnabled(String provider);

    public void onProviderDisabled(String provider);

}
