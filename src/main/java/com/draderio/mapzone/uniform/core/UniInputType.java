/*
 * Lists the kinds of value a cell can be entered as, such as text, date, time, integer, double,
 * dictionary picks, categories and GPS readings.
 */
package com.draderio.mapzone.uniform.core;

public enum UniInputType { // 录入类型
	UniValueFormatText,
	UniValueFormatDate,
	UniValueFormatDateAndTime,
	UniValueFormatTime,
	UniValueFormatInt,
	UniValueFormatDouble,
	UniValueFormatLevelDictionary,   // 具有层级关系的数据字典
	UniValueFormatNoLevelDictionary, // 没有层级关系的数据字典
	UniValueFormatGPSX,
	UniValueFormatGPSY,
	UniValueFormatGPSZ,
	UniValueFormatLayoutDictionary,
	UniValueFormatTreeCategorg,
	UniValueFormatGPSTime,
	UniValueFormatGPSX80,
	UniValueFormatGPSY80
}
