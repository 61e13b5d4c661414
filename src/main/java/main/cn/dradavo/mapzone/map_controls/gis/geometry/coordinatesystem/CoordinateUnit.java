package main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem;

/***
 * 坐标单位
 */
public enum CoordinateUnit {
	/**
	 * 米
	 */
	CoordinateMeter, 
	/**
	 * 度
	 */
	CoordinateDegree;
}
