package main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers broadcast receivers on behalf of the tile provider.
 */
public interface IRegisterReceiver {
    Intent registerReceiver(BroadcastReceiver aReceiver, IntentFilter aFilter);

    void unregisterReceiver(BroadcastReceiver aReceiver);
}
