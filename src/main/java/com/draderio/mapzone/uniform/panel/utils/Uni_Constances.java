/*
 * Shared constants: a registration info key, the path separator, and the input history file name
 * with its limits of 30 kept and 20 shown.
 */
package com.draderio.mapzone.uniform.panel.utils;

public class Uni_Constances {
	private Uni_Constances() {
		super();
	}

	/** 用户注册信息 */
	public static final String APP_REGIST_INFO = "app_regist_info";

	/** 文件分隔符 */
	public static final String SLASH = "/";

	/** 输入历史记录最大数 */
	public static final int TEXT_RECORD_MAX_COUNT = 30;
	/** 可显示输入历史记录最大数 */
	public static final int TEXT_RECORD_DISP_COUNT = 20;
	/** 输入历史记录文件名 */
	public static final String FILE_HIST_RCD_NAME = "input_history.cfg";
}
