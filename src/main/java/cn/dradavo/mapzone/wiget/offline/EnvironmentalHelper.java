/*
 * Tracks two inputs, the user's offline-download network setting held in MapzoneConfig and the
 * current connection type, and works out from them whether offline download may run. The
 * constructor reads both inputs once but does not decide, so downloadEnable stays false until the
 * first event. registerReceiver attaches a connectivity broadcast receiver and a config-change
 * listener. Each of them refreshes its own input and then calls updateState, which recomputes the
 * flag and passes it to the listener with a code naming the trigger. unregisterReceiver detaches
 * both.
 */
package cn.dradavo.mapzone.wiget.offline;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.calvira.dradavo.utils.MapzoneConfig;

/*

 * @Description 离线下载环境帮助类，
 * 
 */
public class EnvironmentalHelper {

	/**
	 * Codes returned by getNetworkState; NULL also stands for any connected type other than mobile
	 * or Wi-Fi.
	 */
	public static final int NET_WORK_STATE_NULL = 0;
	public static final int NET_WORK_STATE_MOBILE = 1;
	public static final int NET_WORK_STATE_WIFI = 2;

	/**
	 * Allowed values of configState; if the setting holds some other value, updateState leaves
	 * downloadEnable as it was but still notifies the listener.
	 */
	public static final int OFFLINE_DOWNLOAD_ONLY_WIFI = 1;
	public static final int OFFLINE_DOWNLOAD_ALL_NETWORK = 2;

	/**
	 * Trigger codes passed as the first argument of onEnvironmentalChange.
	 */
	public static final int OFFLINE_USER_SETTING_CHANGE = 1;
	public static final int OFFLINE_NET_WORKER_CHANGE = 2;

	private Context context;
	private IEnvironmentalChangeListen environmentalListen;

	/**
	 * Both the constructor and the config listener read this instance field, so changing it
	 * changes which setting is followed.
	 */
	public String OFFLINE_DOWNLOAD_TYPE_PREFERENCES_KEY = "offlineDownloadType";

	private int configState = OFFLINE_DOWNLOAD_ONLY_WIFI;
	private int netWorkState = NET_WORK_STATE_NULL;
	private boolean downloadEnable = false;

	public EnvironmentalHelper(Context context, IEnvironmentalChangeListen environmentalListen) {
		super();
		this.context = context;
		this.configState = MapzoneConfig.getInstance().getIntValue(OFFLINE_DOWNLOAD_TYPE_PREFERENCES_KEY,
				OFFLINE_DOWNLOAD_ONLY_WIFI);
		this.netWorkState = getNetworkState(context);
		this.environmentalListen = environmentalListen;
	}

	public void setEnvironmentalListen(IEnvironmentalChangeListen environmentalListen) {
		this.environmentalListen = environmentalListen;
	}

	/**
	 * Rereads the setting from MapzoneConfig instead of using the value argument, and ignores case
	 * when matching the key.
	 */
	private MapzoneConfig.MapzoneConfigListener listener = new MapzoneConfig.MapzoneConfigListener() {
		@Override
		public void onConfigChanged(String name, Object value) {
			if (name.equalsIgnoreCase(OFFLINE_DOWNLOAD_TYPE_PREFERENCES_KEY)) {
				configState = MapzoneConfig.getInstance().getIntValue(OFFLINE_DOWNLOAD_TYPE_PREFERENCES_KEY,
						OFFLINE_DOWNLOAD_ONLY_WIFI);
				updateState(OFFLINE_USER_SETTING_CHANGE);
			}
		}
	};

	/**
	 * Example: with ALL_NETWORK on mobile the flag becomes true; with ONLY_WIFI on mobile it
	 * becomes false. The listener is called even when the flag has not changed.
	 */
	private void updateState(int state) {
		if (configState == OFFLINE_DOWNLOAD_ALL_NETWORK) {
			downloadEnable = netWorkState == NET_WORK_STATE_NULL ? false : true;
		} else if (configState == OFFLINE_DOWNLOAD_ONLY_WIFI) {
			downloadEnable = netWorkState == NET_WORK_STATE_WIFI ? true : false;
		}
		if (environmentalListen != null) {
			environmentalListen.onEnvironmentalChange(state, downloadEnable);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP) // 声明版本
	public void registerReceiver() {
		// The receiver object is created lazily and reused, and unregisterReceiver sets it back to
		// null.
		if (mNetWorkStateReceiver == null) {
			mNetWorkStateReceiver = new NetWorkStateReceiver();
		}
		context.registerReceiver(mNetWorkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		MapzoneConfig.getInstance().reigisterConfigChangeListener(listener);
	}

	private NetWorkStateReceiver mNetWorkStateReceiver;

	public class NetWorkStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The outer getNetworkState is called with the context the broadcast delivers, not the
			// helper's own context.
			netWorkState = EnvironmentalHelper.this.getNetworkState(context);
			updateState(OFFLINE_NET_WORKER_CHANGE);
		}
	}

	@SuppressLint("NewApi")
	public void unregisterReceiver() {
		// The null check makes a repeated unregister safe for the receiver; the config listener is
		// unregistered on every call.
		if (mNetWorkStateReceiver != null) {
			context.unregisterReceiver(mNetWorkStateReceiver);
			mNetWorkStateReceiver = null;
		}
		MapzoneConfig.getInstance().unReigisterConfigChangeListener(listener);
	}

	private int getNetworkState(Context context) {
		int netWorkState = NET_WORK_STATE_NULL;
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// No active network, or one that is not available, counts as no network.
		if (info == null || !info.isAvailable()) {
			netWorkState = NET_WORK_STATE_NULL;
		} else {
			// The switch has no default branch, so types other than mobile or Wi-Fi keep the NULL
			// value set above.
			switch (info.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				netWorkState = NET_WORK_STATE_MOBILE;
				break;
			case ConnectivityManager.TYPE_WIFI:
				netWorkState = NET_WORK_STATE_WIFI;
				break;
			}

		}
		return netWorkState;
	}

	public interface IEnvironmentalChangeListen {
		/**
		 * @Description 环境状态改变监听事件
		 * @param state          改变状态
		 * @param downloadEnable 是否可以下载
		 */
		public void onEnvironmentalChange(int state, boolean downloadEnable);
	}
}
