/*
 * Holds the YN state codes and helpers for tags made of a name, "-" and a row index. These helpers
 * expect exactly one "-" in the tag, and the part after it must be an integer.
 */
package com.draderio.mapzone.uniform.core;

public class UniTagUtility {
	public static final String FIELD_TAG_FLAG = "#";
	public static final String FIELD_TAG_ROWORDERNUMBER_FLAG = "-";
	
	public static final String YN_CELL_Y_NOTNULL = "Y"; // 必输
	public static final String YN_CELL_Y_NOTNULL_WITHCLEAR = "YC"; // 有效且清空数据
	public static final String YN_CELL_N_READONLY_FORCEINPUT = "N"; // 强制输入,有输入状态可编辑
	public static final String YN_CELL_N_READONLY_FORCEINPUT_WITHCLEAR = "NC"; // 有效且清空数据
	public static final String YN_CELL_A_NORMAL = "A"; // 正常
	public static final String YN_CELL_A_NORMAL_WITHCLEAR = "AC"; // 正常且清空数据
	public static final String YN_CELL_R_READONLY = "R"; // 只读
	public static final String YN_CELL_R_READONLY_WITHCLEAR = "RC"; // 只读且清空数据
	public static final String YN_CELL_NO_CHANAGE = "nochange";

	/**
	 * Swaps the row index, so ("price-3", 5) gives "price-5". A non-numeric old index throws
	 * NumberFormatException.
	 */
	public static String getTagWithNewRowIndex(String tag, int rowIndex) {
		String[] tagPartsStrings = tag.split(UniTagUtility.FIELD_TAG_ROWORDERNUMBER_FLAG);
		Integer oldRows = Integer.parseInt(tagPartsStrings[1]);
		return tagPartsStrings[0] + UniTagUtility.FIELD_TAG_ROWORDERNUMBER_FLAG + rowIndex;
	}

	/**
	 * ("price-3") gives 3; a tag with no "-" throws ArrayIndexOutOfBoundsException.
	 */
	public static int getRowIndexInTag(String tag) {
		return Integer.parseInt(tag.split(UniTagUtility.FIELD_TAG_ROWORDERNUMBER_FLAG)[1]);
	}

	public static String getTagWithoutRowIndex(String tag) {
		return tag.split(UniTagUtility.FIELD_TAG_ROWORDERNUMBER_FLAG)[0];
	}
}
