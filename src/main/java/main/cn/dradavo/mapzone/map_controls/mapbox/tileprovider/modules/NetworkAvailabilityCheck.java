package main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.modules;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells which kind of network is connected, as ConnectivityManager types.
 */
public class NetworkAvailabilityCheck {

    private final ConnectivityManager mConnectionManager;

    public NetworkAvailabilityCheck(final Context aContext) {
        mConnectionManager = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * @return the type of the active network (1 is ConnectivityManager.TYPE_WIFI), or -1 when none
     * is connected
     */
    public int getConnectedType() {
        final NetworkInfo networkInfo = mConnectionManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() ? networkInfo.getType() : -1;
    }
}
