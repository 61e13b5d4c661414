package main.cn.dradavo.mapzone.map_controls.mapcontrol.events;

import main.cn.dradavo.mapzone.map_controls.mapbox.api.ILatLng;

/**
 * Gets map taps already converted to ILatLng rather than screen pixels.
 */
public interface MapEventsReceiver {
	/**
	 * 地图点击事件
	 * 
	 * @param iLatLng
	 * @return
	 */
	boolean singleTapUpHelper(ILatLng iLatLng);

	/**
	 *长按事件 点击某一点。
	 * @param iLatLng 
	 * @return true表示已经消费该事件，false 将继续传递
	 */
	boolean longPressHelper(ILatLng iLatLng);
}
