/*
 * Handler that turns tile-layer messages into map refreshes. A load-success message redraws from
 * cache through refreshByCache, a download-finish message starts an asynchronous full refresh, and
 * failed or paused messages do nothing. MzTileLayer's loop posts the success message when it
 * abandons a stale request.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

import android.os.Handler;
import android.os.Message;

import main.cn.dradavo.mapzone.map_controls.assist.log.GISLog;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class MzTileNotificationHandler extends Handler {

	public static final int MZTILE_LOAD_SUCCESS_ID		= 0x1001;
	public static final int MZTILE_LOAD_FAILED_ID		= 0x1002;
	public static final int MZTILE_DOWNLOAD_FINISH_ID	= 0x1003;
	public static final int	MZTILE_DOWNLOAD_PAUSE_ID	= 0x1004;

	private final MapControl mapControl;

	public MzTileNotificationHandler(MapControl mapControl) {
		// The no-argument Handler constructor binds to the current thread's Looper, so the
		// instance must be created on a thread that has one.
		super();
		this.mapControl = mapControl;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MZTILE_LOAD_SUCCESS_ID:
			GISLog.sysLog("", "Refresh Track MzTileNotificationHandler-handleMessage.");
			//只刷新已加载影像
			mapControl.refreshByCache();
			break;
		case MZTILE_LOAD_FAILED_ID:
			break;
		case MZTILE_DOWNLOAD_FINISH_ID:
			// 刷新地图
			this.mapControl.getGeoMap().refreshAsync();
			break;
		case MZTILE_DOWNLOAD_PAUSE_ID:
			break;
		default:
			break;
		}
	}

}
