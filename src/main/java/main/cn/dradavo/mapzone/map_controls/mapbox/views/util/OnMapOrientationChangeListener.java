package main.cn.dradavo.mapzone.map_controls.mapbox.views.util;

/**
 * 地图方向改变
 */
public interface OnMapOrientationChangeListener {
	/**
	 * Callback when a map orientation was changed (ie compass orientation).
	 * 
	 * @param orientation
	 *            地图方向 0～360
	 */
	void onMapOrientationChange(float orientation);

}
