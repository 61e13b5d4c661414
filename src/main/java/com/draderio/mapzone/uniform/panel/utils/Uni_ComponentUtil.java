/*
 * Static helpers that size and center Uni_PopupWindows popups and reset a radio group or list
 * view. Each popup method reads its host from the popup's content view, picks a height and width
 * where zero means use a default from a dimension resource or the display size, then shows the
 * popup centered with no offset. Four of them cast that context to Activity, so the content view
 * must belong to one.
 */
package com.draderio.mapzone.uniform.panel.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 组件封装工具
 *
 */
public class Uni_ComponentUtil {

	/** 屏幕宽度Pixel */
	public static int screenWidthPx = 0;
	/** 屏幕高度Pixel */
	public static int screenHeightPx = 0;
	/** 手机当前DPI */
	public static float deviceDPI = 0f;

	private Uni_ComponentUtil() {
		super();
	}

	/**
	 * 初始化RadioGroup，取消初始固定选中
	 *
	 * @param group
	 */
	public static void initialRadioGroup(RadioGroup group) {
		// Read the checked id before anything changes, so it can be compared with the first child.
		int radioButtonID = group.getCheckedRadioButtonId();

		// Assumes the group has at least one child and that the first child is a RadioButton;
		// otherwise the cast or getId fails.
		RadioButton firstBtn = (RadioButton) group.getChildAt(0);
		int firstViewId = firstBtn.getId();

		// Checking an already checked button changes nothing, so clearing first makes the
		// following check a real state change that listeners see.
		if (firstViewId == radioButtonID) {
			group.clearCheck();
		}
		firstBtn.setChecked(true);
	}

	/**
	 * 在指定视图中居中显示封装为PopupWindow的组件
	 *
	 * @param view
	 * @param height
	 * @param width
	 * @param llytView
	 */
	public static void showMenuInCenter(Uni_PopupWindows view, int height, int width,
			View llytView) {
		final Context context = view.getContentView().getContext();

		// Only zero selects the default; any other value, including a negative layout constant, is
		// passed through unchanged.
		if (height == 0) {
			view.setHeight(context.getResources().getDimensionPixelSize(
					Uni_ResourceUtil.getDimenId(context, "common_dialog_size_middle")));
		} else {
			view.setHeight(height);
		}

		if (width == 0) {
			view.setWidth(context.getResources().getDimensionPixelSize(
					Uni_ResourceUtil.getDimenId(context, "common_dialog_size_middle")));
		} else {
			view.setWidth(width);
		}

		view.showAtLocation(llytView, Gravity.CENTER, 0, 0);
	}

	/**
	 * 在主界面中显示封装为PopupWindow的组件
	 *
	 * @param view
	 * @param height
	 * @param width
	 */
	public static void showMenuInCenterMain(Uni_PopupWindows view, int height, int width) {
		Activity activity = (Activity) view.getContentView().getContext();

		if (height == 0) {
			view.setHeight(activity.getResources().getDimensionPixelSize(
					Uni_ResourceUtil.getDimenId(activity, "common_dialog_size_middle")));
		} else {
			view.setHeight(height);
		}

		if (width == 0) {
			view.setWidth(activity.getResources().getDimensionPixelSize(
					Uni_ResourceUtil.getDimenId(activity, "common_dialog_size_middle")));
		} else {
			view.setWidth(width);
		}

		// The anchor is the view with id main_layout in the host activity, so that layout must be
		// on screen.
		view.showAtLocation((View) activity
				.findViewById(Uni_ResourceUtil.getId(activity, "main_layout")), Gravity.CENTER, 0, 0);
	}

	/**
	 * 显示封装为PopupWindow的组件的最佳尺寸
	 *
	 * @param view
	 * @param height
	 * @param width
	 */
	public static void showMenuInCenterWindow(Uni_PopupWindows view, int height, int width) {

		Activity activity = (Activity) view.getContentView().getContext();

		DisplayMetrics outMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		if (height == 0) {
			height = activity.getResources().getDimensionPixelSize(
					Uni_ResourceUtil.getDimenId(activity, "panel_popupwindow_default_height"));
			// Only the default is clamped to the display: a 900px default on a 720px tall display
			// gives 720, while an explicit height is never clamped.
			height = Math.min(outMetrics.heightPixels, height);
		}
		view.setHeight(height);

		if (width == 0) {
			width = activity.getResources().getDimensionPixelSize(
					Uni_ResourceUtil.getDimenId(activity, "panel_popupwindow_default_width"));
			width = Math.min(outMetrics.widthPixels, width);
		}
		view.setWidth(width);

		view.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * 显示自适应的封装为PopupWindow的组件
	 *
	 * @param view
	 * @param height
	 * @param width
	 */
	public static void showMenuInCenterWindowAutoSize(Uni_PopupWindows view, int height, int width) {

		Activity activity = (Activity) view.getContentView().getContext();
		int heightReal = activity.getWindowManager().getDefaultDisplay().getHeight();
		int widthReal = activity.getWindowManager().getDefaultDisplay().getWidth();

		// The shorter side sets the height and the longer side the width, so the size is the same
		// in either orientation: 1920x1080 gives height 864 and width 1280, with integer division
		// truncating.
		if (height == 0) {
			if (widthReal > heightReal) {
				view.setHeight(heightReal * 4 / 5);
			} else {
				view.setHeight(widthReal * 4 / 5);
			}
		} else {
			view.setHeight(height);
		}

		if (width == 0) {
			if (widthReal > heightReal) {
				view.setWidth(widthReal * 2 / 3);
			} else {
				view.setWidth(heightReal * 2 / 3);
			}
		} else {
			view.setWidth(width);
		}

		view.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * 设置封装为PopupWindow的组件的显示尺寸
	 *
	 * @param view
	 * @param height
	 * @param width
	 */
	public static void setShowPopupSize(Uni_PopupWindows view, int width, int height) {
		// Arguments come as width then height here, unlike the show methods, which take height
		// first.
		Activity activity = (Activity) view.getContentView().getContext();

		if (height == 0) {
			view.setHeight(activity.getResources().getDimensionPixelSize(
					Uni_ResourceUtil.getDimenId(activity, "common_dialog_size_middle")));
		} else {
			view.setHeight(height);
		}

		if (width == 0) {
			view.setWidth(activity.getResources().getDimensionPixelSize(
					Uni_ResourceUtil.getDimenId(activity, "common_dialog_size_middle")));
		} else {
			view.setWidth(width);
		}
	}

	/**
	 * 将ListView返回到顶部
	 *
	 * @param listView
	 */
	public static void backTopForListView(ListView listView) {
		// Turning bottom stacking on and then off makes the list lay out again from its first
		// item.
		if (!listView.isStackFromBottom()) {
			listView.setStackFromBottom(true);
		}
		listView.setStackFromBottom(false);
	}
}
