package main.com.mapzone_utils_camera.util;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.utils.MapzoneConfig;

/**
 * 带通用属性的对话框工具类
 *
 */
public class AlertDialogs {

    /**
     * Created eagerly at class load. The class keeps no per-dialog state, so this one shared
     * instance serves every caller.
     */
    private static AlertDialogs instance = new AlertDialogs();

    private AlertDialogs() {
    }

    public static AlertDialogs getInstance() {
        return instance;
    }

    /**
     * 显示带左右按钮的通用对话框
     *
     * @param context       上下文
     * @param title         标题
     * @param detail        内容详情
     * @param leftBtnText   左按钮文本
     * @param leftListener  左按钮点击事件监听
     * @param rightBtnText  右按钮文本
     * @param rightListener 右按钮点击事件监听
     */
    public void showBaseDialog(Context context, String title, String detail,
                               String leftBtnText,
                               DialogInterface.OnClickListener leftListener,
                               String rightBtnText,
                               DialogInterface.OnClickListener rightListener,
                               boolean close) {
        AlertDialogBuild builder = new AlertDialogBuild(context,title, AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL);
        // Left text goes to the positive button and right text to the negative one. With
        // AlertDialog's own buttons, the dialog dismisses itself after the listener runs, and a
        // null listener just closes it.
        builder.setMessage(detail)
                .setPositiveButton(leftBtnText, leftListener)
                .setNegativeButton(rightBtnText, rightListener)
                .setCancelable(close);

        AlertDialog dialog = builder.create();
        // close drives both the back key (setCancelable above) and touches outside the window.
        dialog.setCanceledOnTouchOutside(close);
        dialog.show();
    }

    /**
     * 展示自定View对话框 标题默认为app的名称
     *
     * @param context       上下文
     * @param view          dialog的布局View
     * @param leftBtnText   左按钮文本
     * @param leftListener  左按钮点击事件监听
     * @param rightBtnText  右按钮文本
     * @param rightListener 右按钮点击事件监听
     */
    public void showViewDialog(Context context, View view, String leftBtnText, DialogInterface.OnClickListener leftListener, String rightBtnText, DialogInterface.OnClickListener rightListener) {
        // The title falls back to the app name configured in MapzoneConfig.
        showViewDialog(context, view, getAppName(), leftBtnText, leftListener, rightBtnText, rightListener);
    }

    private String getAppName() {
        return MapzoneConfig.getInstance().getAppName();
    }

    /**
     * 展示自定View对话框
     *
     * @param context       上下文
     * @param view          dialog的布局View
     * @param title         標題
     * @param leftBtnText   左按钮文本
     * @param leftListener  左按钮点击事件监听
     * @param rightBtnText  右按钮文本
     * @param rightListener 右按钮点击事件监听
     */
    public void showViewDialog(Context context, View view, String title, String leftBtnText, DialogInterface.OnClickListener leftListener, String rightBtnText, DialogInterface.OnClickListener rightListener) {
        AlertDialogBuild builder = new AlertDialogBuild(context,title, AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL);
        // Not cancelable, so the back key and outside touches do nothing and only a button closes
        // the dialog. AlertDialog's own buttons dismiss after their listener runs.
        builder.setView(view)
                .setPositiveButton(leftBtnText, leftListener)
                .setNegativeButton(rightBtnText, rightListener)
                .setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * 展示自定View对话框
     *
     * @param context                    上下文
     * @param view                       dialog的布局View
     * @param title                      標題
     * @param dialogOnClickListener      确定监听，返回dialog
     */
    public AlertDialog showCustomViewDialog(Context context, View view, String title, DialogOnClickListener dialogOnClickListener) {
        return showCustomViewDialog(context, view, title, null, null,dialogOnClickListener);
    }

    /**
     * 展示自定View对话框
     *
     * @param context                    上下文
     * @param view                       dialog的布局View
     * @param title                      標題
     * @param cancelButton               取消文本
     * @param dialogOnClickListener      确定/取消监听，返回dialog
     */
    public AlertDialog showCustomViewDialog(Context context, View view, String title, String cancelButton, String ensureButton, DialogOnClickListener dialogOnClickListener) {
        AlertDialogBuild builder = new AlertDialogBuild(context,title, AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL);
        builder.setView(view)
                .setCancelText(cancelButton)
                .setConfirmText(ensureButton)
                .setCancelable(false);
        AlertDialog dialog = builder.create();
        // The button listener needs the dialog object, which exists only after create(), so it is
        // attached here, before show(). hasCancelEvent is false: the cancel button only dismisses,
        // and any other button calls dialogOnClickListener but leaves the dialog open, so that
        // listener must dismiss the Dialog it receives.
        builder.setButtonListen(new DefaultDialogButtonListen(dialogOnClickListener, dialog));
        dialog.show();
        return dialog;
    }

    /**
     * 展示自定View对话框(只有右按钮)
     */
    public AlertDialog showCustomViewDialog(Context context, View view) {
        return showCustomViewDialog(context, view, false);
    }

    /**
     * 展示自定View对话框(只有右按钮)
     *
     * @param context    上下文
     * @param view       dialog的布局View
     * @param isCancelable 点击外部的时候是否隐藏tab
     */
    public AlertDialog showCustomViewDialog(Context context, View view, boolean isCancelable) {
        // Titled with the app name. No listener is given, so any button simply dismisses.
        AlertDialogBuild builder = new AlertDialogBuild(context, getAppName(), AlertDialogBuild.DIALOG_TYPE_ONLY_SHOW_CONFIRM);
        builder.setView(view)
                .setCancelable(isCancelable);
        AlertDialog dialog = builder.create();

        builder.setButtonListen(new DefaultDialogButtonListen(dialog));
        // isCancelable governs both the back key and touches outside the window.
        dialog.setCanceledOnTouchOutside(isCancelable);
        dialog.show();

        return dialog;
    }

    /**
     * 展示自定义对话框(左右按钮自定义)，自定义内容，设有标题
     *
     * @param context                    上下文引用
     * @param title                      标题
     * @param message                    消息内容
     * @param isOnlyShowSureBtn          true：只显示确定按钮 false：即显示取消又显示确定
     * @param dialogOnClickListener      接口监听，返回dialog
     */
    public AlertDialog showCustomViewDialog(Context context, String title, String message, boolean isOnlyShowSureBtn, DialogOnClickListener dialogOnClickListener) {

        // isOnlyShowSureBtn becomes the builder's third argument: true gives 1, false gives 0.
        int directeventButton;
        if (isOnlyShowSureBtn) {
            directeventButton = 1;
        } else {
            directeventButton = 0;
        }
        AlertDialogBuild builder = new AlertDialogBuild(context, title, directeventButton);
        builder.setMessage(message);
        AlertDialog dialog = builder.create();
        // hasCancelEvent is true, so the listener also hears the cancel button and has to tell
        // buttons apart by v.getId(). A cancel click then dismisses the dialog, and any other
        // click leaves it open. setCancelable is not called, so AlertDialog's default cancelable
        // state applies.
        builder.setButtonListen(new DefaultDialogButtonListen(dialogOnClickListener, dialog, true));
        dialog.show();
        return dialog;
    }

    /**
     * 展示自定义对话框，详情设置，设置标题，使用默认按钮文本
     *
     * @param context                    上下文引用
     * @param title                      标题
     * @param message                    消息内容
     * @param dialogOnClickListener      接口监听，返回dialog
     * @return 返回dialog
     */
    public AlertDialog showDialog(Context context, String title, String message, DialogOnClickListener dialogOnClickListener) {
        // Empty strings, not null, are passed as both button texts.
        return showDialog(context, title, message, "", "", dialogOnClickListener);
    }

    /**
     * 展示自定义对话框，详情设置，设置标题，自定义左右按钮
     *
     * @param context                    上下文引用
     * @param title                      标题
     * @param message                    消息内容
     * @param cancelText                 取消按钮文本
     * @param sureText                   确定按钮文本
     * @param dialogOnClickListener      接口监听，返回dialog
     * @return 返回dialog
     */
    public AlertDialog showDialog(Context context, String title, String message, String cancelText, String sureText, DialogOnClickListener dialogOnClickListener) {
        AlertDialogBuild builder = new AlertDialogBuild(context, title, AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL);

        builder.setMessage(message)
                .setCancelText(cancelText)
                .setConfirmText(sureText)
                .setCancelable(false);
        AlertDialog dialog = builder.create();
        builder.setButtonListen(new DefaultDialogButtonListen(dialogOnClickListener, dialog, true));
        dialog.show();
        return dialog;
    }

    /**
     * 展示自定义对话框，详情设置(标题默认app名称)
     *
     * @param context 上下文引用
     * @param message 消息内容
     */
    public AlertDialog showCustomViewDialog(Context context, String message) {
        return showCustomViewDialog(context, getAppName(), message);
    }

    /**
     * 展示自定义对话框，详情设置
     *
     * @param context 上下文引用
     * @param title   标题
     * @param message 消息内容
     */
    public AlertDialog showCustomViewDialog(Context context, String title, String message) {
        return showCustomViewDialog(context, title, message, null);
    }

    /**
     * 展示自定义对话框，详情设置
     *
     * @param context         上下文引用
     * @param title           标题
     * @param message         消息内容
     * @param leftOnClickView 左按钮点击事件处理
     */
    public AlertDialog showCustomViewDialog(Context context, String title, String message, View.OnClickListener leftOnClickView) {
        // With a null leftOnClickView every button just dismisses. Otherwise non-cancel buttons
        // call it and the dialog stays open until it is dismissed elsewhere.
        AlertDialogBuild builder = new AlertDialogBuild(context, title, AlertDialogBuild.DIALOG_TYPE_ONLY_SHOW_CONFIRM);
        builder.setMessage(message)
                .setCancelable(false);
        AlertDialog dialog = builder.create();
        builder.setButtonListen(new DefaultDialogButtonListen(leftOnClickView, dialog));
        dialog.show();
        return dialog;
    }

    /**
     * 展示自定义对话框，标题自定义，具体子View，自定义左右单个按钮，触摸自定义
     *
     * @param context               上下文引用
     * @param title                 标题
     * @param isOnlyShowSureBtn     true：只显示确定按钮 false：即显示取消又显示确定
     * @param dialogOnClickListener 按下接口监听，返回dialog
     * @param view                  子视图view
     */
    public AlertDialog showCustomViewDialog(Context context, String title, boolean isOnlyShowSureBtn, DialogOnClickListener dialogOnClickListener, View view) {
        int directeventButton;
        if (isOnlyShowSureBtn) {
            directeventButton = 1;
        } else {
            directeventButton = 0;
        }
        AlertDialogBuild builder = new AlertDialogBuild(context, title, directeventButton);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        builder.setButtonListen(new DefaultDialogButtonListen(dialogOnClickListener, dialog, true));
        dialog.show();
        return dialog;
    }

    /**
     * 展示自定义子视图的对话框，只有确定按钮，按下即关闭
     */
    public AlertDialog showCustomViewDialog(Context context, String title, View view) {
        return showCustomViewDialog(context, title, true, null, view);
    }

    public AlertDialog showCustomViewDialog(Context context, String title, DialogOnClickListener dialogOnClickListener, View view) {
        AlertDialogBuild builder = new AlertDialogBuild(context, title, AlertDialogBuild.DIALOG_TYPE_ONLY_SHOW_CONFIRM);
        // The single button gets a fixed literal label rather than a string resource. If that
        // button carries the dialog_cancel id, the listener runs and the dialog then closes.
        // Otherwise the listener runs and the dialog stays open.
        builder.setSingleButtonText("取消").setView(view);
        AlertDialog dialog = builder.create();
        builder.setButtonListen(new DefaultDialogButtonListen(dialogOnClickListener, dialog, true));
        dialog.show();
        return dialog;
    }


    /**
     * 显示提示对话框
     *
     * @param context    上下文
     * @param contentID res中声明的message文本ID值
     */
    public void showAlertDialog(Context context, int contentID) {
        // getString throws Resources.NotFoundException for an id that is not a string resource.
        showAlertDialog(context, getAppName(), context.getResources().getString(contentID));
    }

    /**
     * 显示提示对话框
     *
     * @param context   上下文
     * @param titleID   res中声明的Title文本ID值
     * @param contentID res中声明的message文本ID值
     */
    public void showAlertDialog(Context context, int titleID, int contentID) {
        showAlertDialog(context, context.getResources().getString(titleID), context.getResources().getString(contentID));
    }

    /**
     * 显示提示对话框
     *
     * @param context 上下文
     * @param title   标题
     * @param content 显示内容
     */
    public void showAlertDialog(Context context, String title, String content) {
        AlertDialogBuild builder = new AlertDialogBuild(context, title, AlertDialogBuild.DIALOG_TYPE_ONLY_SHOW_CONFIRM);
        builder.setMessage(content)
                .setCancelable(false);

        AlertDialog dialog = builder.create();
        // Single button, not cancelable, and no listener, so any click dismisses.
        builder.setButtonListen(new DefaultDialogButtonListen(dialog));
        dialog.show();
    }

    /**
     * 显示无取消的对话框
     *
     * @param context         上下文
     * @param content         内容
     * @param onclickListener 点击事件监听
     */
    public void showNoCancelDialog(Context context, String content, DialogInterface.OnClickListener onclickListener) {
        // The button label comes from R.string.confirm.
        showNoCancelDialog(context, content, context.getResources().getString(R.string.confirm), onclickListener);
    }

    /**
     * 显示无取消的对话框
     *
     * @param context         上下文
     * @param content         内容
     * @param btnContent      显示按钮的文本
     * @param onclickListener 点击事件监听
     */
    public void showNoCancelDialog(Context context, int content, int btnContent, DialogInterface.OnClickListener onclickListener) {
        showNoCancelDialog(context, context.getResources().getString(content), context.getResources().getString(btnContent), onclickListener);
    }


    /**
     * 显示无取消的对话框
     *
     * @param context         上下文
     * @param content         内容
     * @param btnContent      显示按钮的文本
     * @param onclickListener 点击事件监听
     */
    public void showNoCancelDialog(Context context, String content, String btnContent, DialogInterface.OnClickListener onclickListener) {

        AlertDialogBuild builder = new AlertDialogBuild(context, getAppName(), AlertDialogBuild.DIALOG_TYPE_ONLY_SHOW_CONFIRM);
        builder.setMessage(content)
                .setSingleButtonText(btnContent)
                .setCancelable(false);
        AlertDialog dialog = builder.create();
        // The listener receives the clicked view's id as its which argument, not a
        // DialogInterface.BUTTON_* constant. A click on a non-cancel button does not close the
        // dialog while a listener is set.
        builder.setButtonListen(new DefaultDialogButtonListen(onclickListener, dialog));
        dialog.show();

    }

    /**
     * 显示默认的对话框
     *
     * @param context         上下文
     * @param titile          对话框标题
     * @param message         对话框消息
     * @param confirmListener 确定按钮监听 为null时点击关闭对话框
     */
    public void showDefaultDialog(Context context, String titile, String message, DialogInterface.OnClickListener confirmListener) {
        AlertDialogBuild builder = new AlertDialogBuild(context, titile, AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL);
        builder.setMessage(message);
        AlertDialog dialog = builder.create();
        // With confirmListener null, all listener fields are null and any button dismisses.
        // Otherwise a cancel-id button only dismisses and other buttons call confirmListener
        // without closing. setCancelable is not called, so the back key still cancels.
        builder.setButtonListen(new DefaultDialogButtonListen(confirmListener, dialog));
        dialog.show();
    }

    /**
     * 显示展示列表内容对话框
     *
     * @param context         上下文
     * @param title           对话框标题
     * @param list            列表数据
     * @param onclickListener 点击事件监听
     */
    public void showListDialog(Context context, String title, CharSequence[] list, DialogInterface.OnClickListener onclickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Tapping an item passes its index as which and dismisses the dialog, as setItems does in
        // AlertDialog. The back key or an outside touch cancels without calling the listener.
        builder.setTitle(title)
                .setCancelable(true)
                .setItems(list, onclickListener);

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * 显示展示列表内容对话框
     *
     * @param context         上下文
     * @param title           对话框标题
     * @param adapter         显示列表
     * @param onclickListener 点击事件监听
     */
    public AlertDialog showListDialog(Context context, String title, BaseAdapter adapter, DialogInterface.OnClickListener onclickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setCancelable(true)
                .setAdapter(adapter, onclickListener);

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        // Returned so the caller can dismiss the dialog or refresh the adapter while it is shown.
        return alertDialog;
    }

    /**
     * 显示带有三个按钮的对话框
     *
     * @param context       上下文
     * @param view          视图
     * @param leftBtnText   左按钮文本
     * @param leftListener  左按钮点击事件监听
     * @param midBtnText    中间按钮文本
     * @param midListener   中间按钮点击事件监听
     * @param rightBtnText  右按钮文本
     * @param rightListener 右按钮点击事件监听
     */
    public void showTreeBtnDialog(Context context, View view, String leftBtnText, DialogInterface.OnClickListener leftListener, String midBtnText, DialogInterface.OnClickListener midListener, String rightBtnText, DialogInterface.OnClickListener rightListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        // Each button is added only when its text is non-empty. A null or "" text drops that
        // button and its listener is ignored. Left maps to positive, middle to neutral, right to
        // negative.
        if (view != null) builder.setView(view);
        if (!TextUtils.isEmpty(leftBtnText))
            builder.setPositiveButton(leftBtnText, leftListener);
        if (!TextUtils.isEmpty(midBtnText))
            builder.setNeutralButton(midBtnText, midListener);
        if (!TextUtils.isEmpty(rightBtnText))
            builder.setNegativeButton(rightBtnText, rightListener);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 展示 短时间 Toast
     *
     * @param context           上下文
     * @param text              Toast 文本
     */
    public void showShortToast(Context context, String text) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 展示 短时间 Toast
     *
     * @param context       上下文
     * @param resId         string 文件中的ID
     */
    public void showShortToast(Context context, int resId) {
        showShortToast(context, context.getResources().getString(resId));
    }

    /**
     * 展示 长时间 Toast
     *
     * @param context           上下文
     * @param text              Toast 文本
     */
    public void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * 展示 长时间 Toast
     *
     * @param context           上下文
     * @param resId             string 文件中的ID
     */
    public void showLongToast(Context context, int resId) {
        showLongToast(context, context.getResources().getString(resId));
    }

    /**
     * 生成一个自定义的Toast
     *
     * @param context
     * @param v           自定义View
     * @param showTime    显示时间，0或1
     * @param gravity     显示的位置
     * @param xOffset
     * @param yOffset
     * @return Toast 控件
     */
    private Toast createCustomToast(Context context, View v, int showTime, int gravity, int xOffset, int yOffset) {
        Toast toast = new Toast(context);
        // A gravity of 0 keeps the platform default position, and the offsets are then ignored.
        if (0 != gravity) toast.setGravity(gravity, xOffset, yOffset);
        // showTime goes straight to setDuration, so it should be TOAST_TIME_SHORT or
        // TOAST_TIME_LONG.
        toast.setDuration(showTime);
        toast.setView(v);
        return toast;
    }

    /**
     * 不调用父类 onStop 的日期对话框
     */
    class MyDatePickerDialog extends DatePickerDialog {
        public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year,
                                  int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        /**
         * super.onStop() is never called, so DatePickerDialog's own stop handling is skipped
         * whenever this dialog stops.
         */
        @Override
        protected void onStop() {
        }
    }

    /**
     * 设置日期对话框
     *
     * @param context   上下文
     * @param listener  事件监听
     * @param year      初始年份
     * @param month     初始月份
     * @param dayOfMonth 初始天数
     */
    public void showDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener listener, int year, int month, int dayOfMonth) {
        // month is zero-based, as DatePickerDialog expects: 0 is January and 11 is December.
        MyDatePickerDialog dataDialog = new MyDatePickerDialog(context, listener, year, month, dayOfMonth);
        dataDialog.show();
    }

    /**
     * These are colour ints taken from Color. They are not Toast types the platform knows.
     */
    public static final int TOAST_TYPE_ERROR = Color.RED;
    public static final int TOAST_TYPE_WARN = Color.BLUE;
    public static final int TOAST_TYPE_INFO = Color.WHITE;

    /**
     * These hold the same values as the Toast durations, so they can be used as
     * createCustomToast's showTime.
     */
    public static final int TOAST_TIME_SHORT = Toast.LENGTH_SHORT;
    public static final int TOAST_TIME_LONG = Toast.LENGTH_LONG;

    public interface DialogOnClickListener {
        /**
         * 对话框点击事件监听
         *
         * @param v      view
         * @param dialog 对话框
         */
        void onClickListener(View v, Dialog dialog);
    }
}
