// The host's GpsStatus API: Robolectric 4.18.1's ShadowLocationManager refuses addGpsStatusListener,
// removeGpsStatusListener and getGpsStatus at every API level above 30, whatever the app targets. A
// device refuses them only to an app that targets above 30; to one that targets 30 or lower it tells
// each GpsStatus listener of the satellites of the GNSS engine, and getGpsStatus answers the last
// satellites that reached such a listener. This shadow does that from the satellites the host gives
// (simulateGnssStatus; the app reads no first fix, so none is kept), and refuses above 30 as a device does.
package cn.dradavo.standin;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {

    /** Each listener with the handler of the thread that added it, as a device calls it back. */
    private final Map<GpsStatus.Listener, Handler> gpsStatusListeners = new LinkedHashMap<>();
    private GnssStatus gnssStatus = new GnssStatus.Builder().build();

    private static void refuseAboveR() {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.R) {
            throw new UnsupportedOperationException("GpsStatus APIs not supported, please use GnssStatus APIs instead");
        }
    }

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        refuseAboveR();
        gpsStatusListeners.put(listener, new Handler());
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        refuseAboveR();
        gpsStatusListeners.remove(listener);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        refuseAboveR();
        return GpsStatus.create(gnssStatus, 0);
    }

    @Override
    public void simulateGnssStatus(GnssStatus status) {
        super.simulateGnssStatus(status);
        if (!gpsStatusListeners.isEmpty()) {
            gnssStatus = status;
        }
        for (Map.Entry<GpsStatus.Listener, Handler> entry : new LinkedHashMap<>(gpsStatusListeners).entrySet()) {
            entry.getValue().post(() -> entry.getKey().onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS));
        }
    }
}
