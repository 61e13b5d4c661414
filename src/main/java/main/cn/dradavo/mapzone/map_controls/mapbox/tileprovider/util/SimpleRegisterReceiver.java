/*
 * Forwards broadcast receiver registration and unregistration to the Context given at
 * construction, so code holding only an IRegisterReceiver can manage receivers.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.IRegisterReceiver;

public class SimpleRegisterReceiver implements IRegisterReceiver {

	private final Context mContext;

	public SimpleRegisterReceiver(final Context pContext) {
		this.mContext = pContext;
	}

	@Override
	public Intent registerReceiver(final BroadcastReceiver aReceiver, final IntentFilter aFilter) {
		// Android returns the first sticky intent that matches the filter, or null when there is
		// none.
		return this.mContext.registerReceiver(aReceiver, aFilter);
	}

	@Override
	public void unregisterReceiver(final BroadcastReceiver aReceiver) {
		this.mContext.unregisterReceiver(aReceiver);
	}
}
