package main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem;

/**
 * 指示ellipsoid的转换参数的类型
 */
public enum EllipsoidTransParamType {
	//没有转换参数，即没有进行过椭球间的转换
	EllipsoidTransNull,
	//3参数转换
	EllipsoidTrans3,
	//四参数转换
	EllipsoidTrans4,
	//五参数转换
	EllipsoidTrans5,
	//七参数转换
	EllipsoidTrans7;
	
}
