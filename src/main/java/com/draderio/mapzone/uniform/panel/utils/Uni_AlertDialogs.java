package com.draderio.mapzone.uniform.panel.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.draderio.R;

/**
 * 对话框工具.
 *
 */
public class Uni_AlertDialogs {

	/**
	 * Created eagerly with the class. No method reads or writes instance state, so every caller
	 * shares this one object. Each dialog method needs an Activity context, because the dialog
	 * window has to attach to an activity.
	 */
	private static Uni_AlertDialogs instance = new Uni_AlertDialogs();

	/** 使用Toast时类型:警告 */
	public static final int TOAST_TYPE_WARN = Color.BLUE;
	/** 使用Toast时类型:错误 */
	public static final int TOAST_TYPE_ERROR = Color.RED;
	/** 使用Toast时类型:消息 */
	public static final int TOAST_TYPE_INFO = Color.WHITE;
	/** 使用Toast时消息显示时间 */
	public static final int TOAST_TIME_SHORT = Toast.LENGTH_SHORT;
	/** 使用Toast时消息显示时间 */
	public static final int TOAST_TIME_LONG = Toast.LENGTH_LONG;

	private Uni_AlertDialogs() {
		super();
	}

	public static Uni_AlertDialogs getInstance() {
		return instance;
	}

	/**
	 * 显示列表对话框.
	 *
	 * @param context
	 *            对话框依赖的Activity
	 * @param title
	 *            标题
	 * @param list
	 *            列表内容
	 * @param listener
	 *            列表点击事件监听器
	 */
	public void showListDialog(Context context, String title, CharSequence[] list,
			DialogInterface.OnClickListener listener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// Tapping an item calls the listener with its index and then closes the dialog. There are
		// no buttons.
		builder.setTitle(title).setCancelable(true).setItems(list, listener);

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 显示列表对话框.
	 *
	 * @param context
	 *            对话框依赖的Activity
	 * @param title
	 *            标题
	 * @param adapter
	 *            数据适配器
	 * @param listener
	 *            列表点击事件监听器
	 */
	public AlertDialog showListDialog(Context context, String title, BaseAdapter adapter,
			DialogInterface.OnClickListener listener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// Works like the array version, but returns the dialog so the caller can dismiss it later.
		builder.setTitle(title).setCancelable(true).setAdapter(adapter, listener);

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		return dialog;
	}

	/**
	 * 显示基本对话框.
	 *
	 * @param context
	 *            对话框依赖的Activity
	 * @param title
	 *            标题
	 * @param detail
	 *            详细说明
	 * @param leftBtnText
	 *            左按钮内容
	 * @param leftListener
	 *            左按钮点击事件监听器
	 * @param rightBtnText
	 *            右按钮内容
	 * @param rightListener
	 *            右按钮点击事件监听器
	 */
	public void showBaseDialogCloseByTouchOutside(Context context, String title, String detail,
			String leftBtnText, DialogInterface.OnClickListener leftListener, String rightBtnText,
			DialogInterface.OnClickListener rightListener) {
		showBaseDialog(context, title, detail, leftBtnText, leftListener, rightBtnText,
				rightListener, true);
	}

	/**
	 * 显示基本对话框且触摸外框时不关闭.
	 */
	public void showBaseDialogIgnoreTouchOutside(Context context, String title, String detail,
			String leftBtnText, DialogInterface.OnClickListener leftListener, String rightBtnText,
			DialogInterface.OnClickListener rightListener) {
		showBaseDialog(context, title, detail, leftBtnText, leftListener, rightBtnText,
				rightListener, false);
	}

	/**
	 * 显示基本对话框.
	 */
	private void showBaseDialog(Context context, String title, String detail, String leftBtnText,
			DialogInterface.OnClickListener leftListener, String rightBtnText,
			DialogInterface.OnClickListener rightListener, boolean close) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// The dialog.setCancelable(close) call after create() overrides this, so this value does
		// not decide the result.
		builder.setCancelable(true);

		if (title != null) {
			builder.setTitle(title);
		}

		if (detail != null) {
			builder.setMessage(detail);
		}

		// An empty or null text leaves that button out. A null listener still shows the button,
		// which then just closes the dialog. The left button is the positive one and the right
		// button is the negative one.
		if (!TextUtils.isEmpty(leftBtnText)) {
			builder.setPositiveButton(leftBtnText, leftListener);
		}

		if (!TextUtils.isEmpty(rightBtnText)) {
			builder.setNegativeButton(rightBtnText, rightListener);
		}

		AlertDialog dialog = builder.create();
		// When close is false, both outside touches and the back key are ignored, so only a button
		// closes the dialog.
		dialog.setCanceledOnTouchOutside(close);
		dialog.setCancelable(close);
		dialog.show();
	}

	/**
	 * 显示View内容框.
	 *
	 * @param context
	 *            对话框依赖的Activity
	 * @param view
	 *            视图
	 * @param leftBtnText
	 *            左按钮内容
	 * @param leftListener
	 *            左按钮点击事件监听器
	 * @param midBtnText
	 *            中间按钮内容
	 * @param midListener
	 *            中间间按钮点击事件监听器 null：无
	 * @param rightBtnText
	 *            右按钮内容
	 * @param rightListener
	 *            右按钮点击事件监听器
	 */
	public void showTreeBtnDialog(Context context, View view, String leftBtnText,
			DialogInterface.OnClickListener leftListener, String midBtnText,
			DialogInterface.OnClickListener midListener, String rightBtnText,
			DialogInterface.OnClickListener rightListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setCancelable(true);

		if (view != null) {
			builder.setView(view);
		}

		// A button appears only when both its text and its listener are non-null. In
		// showBaseDialog, by contrast, a null listener still shows the button. The middle button
		// is the neutral one.
		if (leftBtnText != null && leftListener != null) {
			builder.setPositiveButton(leftBtnText, leftListener);
		}

		if (midBtnText != null && midListener != null) {
			builder.setNeutralButton(midBtnText, midListener);
		}

		if (rightBtnText != null && rightListener != null) {
			builder.setNegativeButton(rightBtnText, rightListener);
		}

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 显示View内容框.
	 *
	 * @param context
	 *            对话框依赖的Activity
	 * @param view
	 *            视图
	 * @param leftBtnText
	 *            左按钮内容
	 * @param leftListener
	 *            左按钮点击事件监听器
	 * @param rightBtnText
	 *            右按钮内容
	 * @param rightListener
	 *            右按钮点击事件监听器
	 */
	public void showViewDialog(Context context, View view, String leftBtnText,
			DialogInterface.OnClickListener leftListener, String rightBtnText,
			DialogInterface.OnClickListener rightListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setCancelable(true);

		if (view != null) {
			builder.setView(view);
		}

		if (leftBtnText != null && leftListener != null) {
			builder.setPositiveButton(leftBtnText, leftListener);
		}

		if (rightBtnText != null && rightListener != null) {
			builder.setNegativeButton(rightBtnText, rightListener);
		}

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 显示警告框.
	 *
	 * @param context
	 *            对话框依赖的Activity
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 */
	public void showAlertDialog(Context context, String title, String content) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// The confirm button only dismisses the dialog. Use showBaseDialog when the press must be
		// handled.
		builder.setTitle(title).setCancelable(true).setMessage(content)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 显示日期选择对话框.
	 *
	 * @param context
	 *            对话框依赖的Activity
	 * @param listener
	 *            回调监听器
	 * @param yerar
	 *            初始显示年
	 * @param month
	 *            初始显示月
	 * @param day
	 *            初始显示日
	 */
	public void showDatePickerDialog(Context context,
			DatePickerDialog.OnDateSetListener listener, int yerar, int month, int day) {
		// The month is zero-based, as in DatePickerDialog, so 0 is January and 11 is December.
		MyDatePickerDialog dataDialog = new MyDatePickerDialog(context, listener, yerar, month, day);
		dataDialog.show();
	}

	class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year,
				int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		/**
		 * Leaving out the base onStop stops its closing logic from running. On some platform
		 * versions that logic hands the date to the listener even when the dialog is cancelled.
		 */
		@Override
		protected void onStop() {
			// 不调用父类的onStop
		}
	}

	/**
	 * 显示警告框.
	 *
	 * @param context
	 *            对话框依赖的Activity
	 * @param titleID
	 *            标题
	 * @param contentID
	 *            内容
	 */
	public void showAlertDialog(Context context, int titleID, int contentID) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// Both IDs must be existing string resources, or the builder throws a NotFoundException.
		builder.setTitle(titleID).setCancelable(true).setMessage(contentID)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 显示警告框.
	 *
	 * @param context
	 *            对话框依赖的Activity
	 * @param contentID
	 *            内容
	 */
	public void showAlertDialog(Context context, int contentID) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setCancelable(true).setMessage(contentID)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 显示警告框.
	 *
	 * @param context
	 *            对话框依赖的Activity
	 * @param content
	 *            内容
	 */
	public void showAlertDialog(Context context, String content) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setCancelable(true).setMessage(content).setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 显示不可取消的警告框.
	 *
	 * @param context
	 *            对话框依赖的Activity
	 * @param content
	 *            内容
	 */
	public void showNoCancelDialog(Context context, String content,
			DialogInterface.OnClickListener onclickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Neither the back key nor an outside touch closes this dialog. Only the confirm button
		// does, after calling onclickListener, which may be null.
		builder.setCancelable(false).setMessage(content)
				.setPositiveButton(R.string.confirm, onclickListener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 显示不可取消的警告框.
	 *
	 * @param context
	 *            对话框依赖的Activity
	 * @param content
	 *            内容
	 */
	public void showNoCancelDialog(Context context, int content, int btnContent,
			DialogInterface.OnClickListener onclickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false).setMessage(content)
				.setPositiveButton(btnContent, onclickListener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 生成定制化的Toast.
	 *
	 * @param context
	 *            上下文
	 * @param v
	 *            视图
	 * @param showTime
	 *            显示时间
	 * @param gravity
	 *            位置不调整： 0
	 * @param xOffset
	 *            x偏移量
	 * @param yOffset
	 *            y偏移量
	 * @return 生成定制化的Toast
	 */
	private Toast createCustomToast(Context context, View v, int showTime, int gravity, int xOffset,
			int yOffset) {
		Toast toast = new Toast(context);

		// A gravity of 0 keeps the platform's default position and ignores both offsets.
		if (gravity != 0) {
			toast.setGravity(gravity, xOffset, yOffset);
		}

		toast.setDuration(showTime);
		toast.setView(v);

		return toast;
	}

	/**
	 * 生成定制化的Toast.
	 *
	 * @param context
	 *            上下文
	 * @param v
	 *            视图
	 * @param showTime
	 *            显示时间
	 */
	public Toast createCustomToast(Context context, View v, int showTime) {

		// Passing 0 for gravity keeps the default Toast position.
		return createCustomToast(context, v, showTime, 0, 0, 0);
	}

	/**
	 * 显示定制化的Toast.
	 *
	 * @param context
	 *            上下文
	 * @param v
	 *            视图
	 * @param showTime
	 *            显示时间
	 */
	public void showCustomToast(Context context, View v, int showTime) {

		createCustomToast(context, v, showTime, 0, 0, 0).show();
	}

	/**
	 * 显示单选列表对话框.
	 *
	 * @param context
	 *            上下文
	 * @param title
	 *            标题
	 * @param adapter
	 *            数据适配器
	 * @param checkedItem
	 *            默认选中项
	 * @param canCancel
	 *            是否可取消
	 * @param listener
	 *            回调监听器
	 */
	public AlertDialog showSingleListDialog(Context context, String title, BaseAdapter adapter,
			int checkedItem, boolean canCancel, DialogInterface.OnClickListener listener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// canCancel controls both the back key and outside touches.
		builder.setTitle(title).setCancelable(canCancel);

		// A checkedItem of -1 starts with nothing selected. Picking an item calls the listener but
		// does not close the dialog, so the listener or the holder of the returned dialog must
		// dismiss it.
		builder.setSingleChoiceItems(adapter, checkedItem, listener);

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(canCancel);
		dialog.show();

		return dialog;
	}

	/**
	 * 显示可取消的单选列表对话框.
	 *
	 * @param context
	 *            上下文
	 * @param title
	 *            标题
	 * @param adapter
	 *            数据适配器
	 * @param checkedItem
	 *            默认选中项
	 * @param listener
	 *            回调监听器
	 */
	public AlertDialog showSingleListDialog(Context context, String title, BaseAdapter adapter,
			int checkedItem, DialogInterface.OnClickListener listener) {
		return showSingleListDialog(context, title, adapter, checkedItem, true, listener);
	}

	/**
	 * 显示View内容框.
	 *
	 * @param context
	 *            对话框依赖的Activity
	 * @param view
	 *            视图
	 */
	public AlertDialog showViewDialog(Context context, View view) {

		// No buttons are added. The dialog closes by an outside touch, the back key, or a dismiss
		// call on the returned reference.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setCancelable(true);

		if (view != null) {
			builder.setView(view);
		}

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}

	/**
	 * 显示错误提示框
	 *
	 * @param context
	 *            上下文
	 * @param content
	 *            内容
	 */
	public void showErrorToast(Context context, String content) {
		// This shows an alert dialog with a fixed title, not a Toast.
		showAlertDialog(context, "错误", content);
	}
}
