package main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure;

/**
 * @function:算面积、长度的单位枚举
 */
public enum Unit {

	/**
	 * @function:米
	 */
	Meter,

	/**
	 * @function:公里
	 */
	Kilometer
};
