package main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure;

/**
 * @function:量测类型
 */
public enum MeasureType {

	/**
	 * @function:量测长度
	 */
	MeasureLength,

	/**
	 * @function:量测面积
	 */
	MeasureArea,

	/**
	 * @function:量测面积和长度
	 */
	MeasureAreaAndLength

};
