/*
 * Turns messages whose what code is 1 into a full refresh of the given MapControl, run on the
 * Looper this handler was bound to when created; every other code is ignored.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.views;

import android.os.Handler;
import android.os.Message;

import main.cn.dradavo.mapzone.map_controls.assist.log.GISLog;

public class InvalidateMapControlHandler extends Handler {

	private final MapControl mapControl;

	public InvalidateMapControlHandler(MapControl mapControl) {

		this.mapControl = mapControl;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {

			case 1:
				GISLog.sysLog("", "Refresh Track InvalidateMapControlHandler-handleMessage.");

				mapControl.refreshAll();
				break;

			default:
				break;
		}

	}
}
