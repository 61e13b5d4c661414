/*
 * Classifies the active network as Wi-Fi, mobile, none or unknown, reading the ConnectivityManager
 * through the context that MapzoneConfig holds.
 */
package com.calvira.dradavo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the device is on, read through the context the configuration holds.
 */
public class NetworkUtils {

	public enum NetworkType {
		NETWORK_WIFI, NETWORK_MOBILE, NETWORK_NO, NETWORK_UNKNOWN
	}

	public static NetworkType getNetworkType() {
		Context context = MapzoneConfig.getInstance().getmContext();
		if (context == null) {
			// Without a stored context the state can't be read, so the result is unknown rather
			// than no network.
			return NetworkType.NETWORK_UNKNOWN;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, counts as no network.
		if (info == null || !info.isConnected()) {
			return NetworkType.NETWORK_NO;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetworkType.NETWORK_WIFI;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return NetworkType.NETWORK_MOBILE;
		}
		// Any other connected type, such as Ethernet or Bluetooth, is reported as unknown.
		return NetworkType.NETWORK_UNKNOWN;
	}
}
