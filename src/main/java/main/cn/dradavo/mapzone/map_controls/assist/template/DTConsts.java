/*
 * Shared string constants for a data template: section and key labels for layers, fields and
 * dictionaries, the labels for field and geometry types, and the names of a dictionary table and
 * its columns. Implementing classes can use them without qualification. FIELD_NAMES is an array,
 * so its elements can still be reassigned even though the reference is final.
 */
package main.cn.dradavo.mapzone.map_controls.assist.template;

public interface DTConsts {
	
	String	TEMPLATE_NAME = "模板名称";
	String LYR_SECTION = "图层";
	
	String LYR_NAME = "图层名称";
	String LYR_ALIASNAME = "图层别名";
	String LYR_TYPE = "图层类型";
	String LYR_SRID = "坐标系统";
	
	String FLD_SECTION = "字段";

	
	String FLD_NAME = "字段名称";
	String FLD_ALIASNAME = "字段别名";
	String FLD_TYPE = "字段类型";
	String FLD_LEN = "字段长度";
	String FLD_DIGIT = "字段小数位";
	String FLD_DICT = "字段字典";

	String DICT_SECTION = "字典";
	String DICTSTORE_SECTION = "字典库";
	
	String DICT_NAME = "字典名称";
	String DICTSTORE_NAME = "字典库名";
	String DICT_ITEMS = "字典项";
	
	String S_FLDTYPE_INTEGER = "整型";
	String S_FLDTYPE_STRING = "文本型";
	String S_FLDTYPE_DOUBLE = "双精度型";
	String S_FLDTYPE_DATE = "日期型";
	String S_FLDTYPE_TIME = "时间型";
	String S_FLDTYPE_DATETIME = "日期时间";
	
	String GEOTYPE_POINT = "点图层";
	String GEOTYPE_POLYLINE = "线图层";
	String GEOTYPE_POLYGON = "面图层";
	
	String DICS_TABLE_NAME = "FL_SYS_BACKUPDICTS";
	

	
	String FIELD_LENGTH = "MZLENGTH";
	String FIELD_AREA = "MZAREA";
	//字典表字段名称
	String[] FIELD_NAMES = new String[]{
			"OBJECTID", 
			"L_PARENTID", 
			"L_LEVEL",
			"L_ORDERID",
			"C_DOMAINNAME",
			"C_DOMAINDESC", 
			"C_VALCODE",
			"C_VALNAME"
			};
}
