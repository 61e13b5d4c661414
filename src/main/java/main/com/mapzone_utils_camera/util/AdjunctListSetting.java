/*
 * Holds the photo list's display settings in static fields shared by the whole process, so a value
 * set by one caller is seen by all. It also sizes a PopupWindows from the caller's width and
 * height, or from a default dimension resource.
 */
package main.com.mapzone_utils_camera.util;

import android.app.Activity;

import com.lorvetec_utils_camera.R;

import main.com.mapzone_utils_camera.wiget.PopupWindows;

public class AdjunctListSetting {

	/**
	 * Starts at -1 and keeps that value until setAdjucntListColumns is called; the getter returns
	 * it unchanged.
	 */
	private static int adjunctListColums = -1;

	private static boolean adjunctListShowName = true;

	private AdjunctListSetting() {
	};

	/**
	 * Public and starts at 0; nothing in this class assigns it.
	 */
	public static int screenWidthPx = 0;

	public static int screenHeightPx = 0;

	public static void setShowPopupSize(PopupWindows popupWindows, int width, int height) {
		// The popup's content view must come from an Activity context, or this cast throws
		// ClassCastException.
		Activity activity = (Activity) popupWindows.getContentView().getContext();

		// 设置弹出的高度和宽度
		if (height == 0) {
			// A height of 0 means "use the default": the dimension resource is converted to
			// pixels. Width follows the same rule below.
			height = activity.getResources().getDimensionPixelSize(R.dimen.common_dialog_size_middle);
			popupWindows.setHeight(height);
		} else {
			popupWindows.setHeight(height);
		}

		if (width == 0) {
			width = activity.getResources().getDimensionPixelSize(R.dimen.common_dialog_size_middle);
			popupWindows.setWidth(width);
		} else {
			popupWindows.setWidth(width);
		}

	}

	/**
	 * 设置显示列数
	 */
	public static void setAdjucntListColumns(int adjucntListColumns) {
		adjunctListColums = adjucntListColumns;
	}

	public static int getAdjucntListColumns() {
		return adjunctListColums;
	}

	/**
	 * 是否在列表中显示照片名称
	 */
	public static void setAdjunctListShowName(boolean adjunctListShowName) {
		AdjunctListSetting.adjunctListShowName = adjunctListShowName;
	}

	public static boolean isAdjunctListShowName() {
		return adjunctListShowName;
	}
}
