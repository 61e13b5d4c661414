/*
 * Single entry point for showing toasts and dialogs, mostly built on AlertDialogBuild. A typical
 * method constructs the builder with a title and a one- or two-button type, then fills in the
 * message or a custom view and the button texts, and calls create(). It then attaches a
 * DefaultDialogButtonListen through setButtonListen and usually calls show() before returning.
 * setButtonListen works on the builder's view tree, which the created dialog displays, so calling
 * it after create() still reaches the visible buttons. A few methods use the plain platform
 * builder, DatePickerDialog or ColorPickerDialog instead.
 */
package cn.dradavo.mapzone.util;

import static cn.dradavo.mapzone.constances.Constances.app_name;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.view.ColorPickerDialog;

/**
 * 所有的Toast和Dialog的统一工具类
 */
public class AlertDialogs {
    // 短时间显示Toast
    public static final int TOAST_TIME_SHORT = 0;
    // 长时间显示Toast
    public static final int TOAST_TIME_LONG = 1;
    public static final int TOAST_TYPE_INFO = 0xffffffff;
    public static final int TOAST_TYPE_WARN = 0xff0000ff;
    // 红色
    public static final int TOAST_TYPE_ERROR = 0xffff0000;

    // 饿汉单例模式
    private static AlertDialogs instance = new AlertDialogs();

    /**
     * Private, so the eagerly created instance is the only one. The class keeps no per-call state,
     * and every method builds a fresh dialog or toast.
     */
    private AlertDialogs() {
    }

    /**
     * 返回当前唯一对象
     *
     * @return
     */
    public static AlertDialogs getInstance() {
        return instance;
    }

    /**
     * 显示基础弹框
     *
     * @param context      上下文
     * @param title        标题
     * @param detail       内容
     * @param leftBtnText  左边按钮内容
     * @param leftListen   左边按钮点击事件
     * @param rightBtnText 右边边按钮内容
     * @param rightListen  右边按钮点击事件
     * @param close        点击其它区域是否可以关闭
     */
    public void showBaseDialog(Context context, String title, String detail,
                               String leftBtnText, DialogInterface.OnClickListener leftListen,
                               String rightBtnText, DialogInterface.OnClickListener rightListen,
                               boolean close) {
        // The left text and listener go to the confirm button and the right ones to the cancel
        // button. The message replaces any custom content.
        AlertDialogBuild builder = new AlertDialogBuild(context, title, AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL);
        builder.setMessage(detail).setPositiveButton(leftBtnText, leftListen).setNegativeButton(rightBtnText, rightListen).setCancelable(close);
        AlertDialog dialog = builder.create();
        // Must come after create(), which forces this flag to false.
        dialog.setCanceledOnTouchOutside(close);
        dialog.show();
    }

    /**
     * 弹出一个自定义View的Dialog
     *
     * @param context      上下文
     * @param v            显示View
     * @param leftBtnText  左边按钮内容
     * @param leftListen   左边按钮点击事件
     * @param rightBtnText 右边按钮内容
     * @param rightListen  右边按钮点击事件
     */
    public void showViewDialog(Context context, View v, String leftBtnText,
                               DialogInterface.OnClickListener leftListen, String rightBtnText,
                               DialogInterface.OnClickListener rightListen) {
        // Titles the dialog with the statically imported app_name constant.
        showViewDialog(context, v, app_name, leftBtnText, leftListen, rightBtnText, rightListen);
    }

    public void showViewDialog(Context context, View v, String mainTitle, String leftBtnText,
                               DialogInterface.OnClickListener leftListen, String rightBtnText, DialogInterface.OnClickListener rightListen) {


        AlertDialogBuild builder = new AlertDialogBuild(context, mainTitle, AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL);
        // Back press cannot close it, and create() also blocks outside touches, so only the
        // buttons close this dialog.
        builder.setView(v).setPositiveButton(leftBtnText, leftListen).setNegativeButton(rightBtnText, rightListen).setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public AlertDialog showCustomViewDialog(Context context, View v, String mainTitle, DialogOnClickListener listener) {
        // Null button texts keep the layout's default labels, because the text setters skip empty
        // values.
        return showCustomViewDialog(context, v, mainTitle, null, null, listener);
    }

    public AlertDialog createDialog(Context context, View v, String mainTitle, DialogOnClickListener listener) {
        // Delegates to the showing variant, so the dialog returned here is already visible. The
        // six-argument createDialog below builds without showing.
        return showCustomViewDialog(context, v, mainTitle, null, null, listener);
    }

    public AlertDialog createDialog(Context context, View view, String mainTitle, String cancelButton,
                                    String yesButton, DialogOnClickListener dialogOnClickListener) {

        AlertDialogBuild builder = new AlertDialogBuild(context, mainTitle, AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL);
        builder.setView(view).setCancelText(cancelButton).setConfirmText(yesButton).setCancelable(false);

        // create() runs before setButtonListen so that the handler can be given the finished
        // dialog.
        AlertDialog dialog = builder.create();

        builder.setButtonListen(new DefaultDialogButtonListen(dialogOnClickListener, dialog));

        // Not shown yet, so the caller must call show() on it.
        return dialog;

    }

    public AlertDialog showCustomViewDialog(Context context, View v, String mainTitle, String cancelButton, String yesButton, DialogOnClickListener dialogOnClickListener) {
        AlertDialogBuild builder = new AlertDialogBuild(context, mainTitle, AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL);
        builder.setView(v).setCancelText(cancelButton).setConfirmText(yesButton).setCancelable(false);

        AlertDialog dialog = builder.create();

        builder.setButtonListen(new DefaultDialogButtonListen(dialogOnClickListener, dialog));
        dialog.show();
        return dialog;

    }

    public AlertDialog showCustomViewDialog(Context context, View v, boolean cancelable) {
        // Single confirm button titled with app_name. cancelable drives both back-press and
        // outside-touch dismissal.
        AlertDialogBuild builder = new AlertDialogBuild(context, app_name, AlertDialogBuild.DIALOG_TYPE_ONLY_SHOW_CONFIRM);
        builder.setView(v).setCancelable(cancelable);

        AlertDialog dialog = builder.create();

        builder.setButtonListen(new DefaultDialogButtonListen(dialog));
        // Set after create(), because create() clears this flag.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        return dialog;
    }

    public AlertDialog showCustomViewDialog(Context context, String mainTitle, String message, boolean isOnlyShowSureBtn, DialogOnClickListener onSureListener) {

        // true gives one confirm button, false gives the confirm-and-cancel pair.
        int type = (isOnlyShowSureBtn ? AlertDialogBuild.DIALOG_TYPE_ONLY_SHOW_CONFIRM : AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL);
        AlertDialogBuild builder = new AlertDialogBuild(context, mainTitle, type);
        builder.setMessage(message);
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();

        builder.setButtonListen(new DefaultDialogButtonListen(onSureListener, dialog, true));
        dialog.show();
        return dialog;
    }

    public AlertDialog showDialog(Context context, String mainTitle, String message, DialogOnClickListener listener) {
        // Empty texts leave both button labels as the layout defines them, since setCancelText and
        // setConfirmText skip empty strings.
        return showDialog(context, mainTitle, message, "", "", listener);
    }

    public AlertDialog showDialog(Context context, String mainTitle, String message, String cancelButton,
                                  String yesButton, DialogOnClickListener listener) {

        AlertDialogBuild builder = new AlertDialogBuild(context, mainTitle, AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL);
        builder.setMessage(message).setCancelText(cancelButton).setConfirmText(yesButton).setCancelable(false);

        AlertDialog dialog = builder.create();

        builder.setButtonListen(new DefaultDialogButtonListen(listener, dialog, true));

        dialog.show();
        return dialog;
    }

    /**
     * 只有一个确认按钮
     *
     * @param context
     * @param mainTitle
     * @param message
     * @param confirmButton
     * @param cancelable
     * @param listener
     * @return
     */
    public AlertDialog showDialog(Context context, String mainTitle, String message, String confirmButton,
                                  boolean cancelable, DialogOnClickListener listener) {

        // Unlike the two-button message variants, cancelable here comes from the caller instead of
        // being fixed to false.
        AlertDialogBuild builder = new AlertDialogBuild(context, mainTitle, AlertDialogBuild.DIALOG_TYPE_ONLY_SHOW_CONFIRM);
        builder.setMessage(message).setConfirmText(confirmButton).setCancelable(cancelable);

        AlertDialog dialog = builder.create();

        builder.setButtonListen(new DefaultDialogButtonListen(listener, dialog, true));
        dialog.show();
        return dialog;
    }

    public AlertDialog showDialog(Context context, String mainTitle, String message, View v, String cancelButton,
                                  String yesButton, DialogOnClickListener listener) {

        AlertDialogBuild builder = new AlertDialogBuild(context, mainTitle, AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL);
        builder.setMessage(message).setCancelText(cancelButton).setConfirmText(yesButton).setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.setView(v);
        builder.setButtonListen(new DefaultDialogButtonListen(listener, dialog, true));

        dialog.show();
        return dialog;
    }


    public AlertDialog showCustomViewDialog(Context context, String detail) {
        // The title falls back to the app_name constant.
        return showCustomViewDialog(context, app_name, detail);
    }

    public AlertDialog showCustomViewDialog(Context context, String mainTitle, String detail) {
        // The null listener is passed on to the shared button handler.
        return showCustomViewDialog(context, mainTitle, detail, null);
    }

    /**
     * The parameter named app_name shadows the statically imported constant, so the title is
     * whatever the caller passes.
     */
    public AlertDialog showCustomViewDialog(Context context, String app_name, String detail, View.OnClickListener listener) {
        AlertDialogBuild builder = new AlertDialogBuild(context, app_name, AlertDialogBuild.DIALOG_TYPE_ONLY_SHOW_CONFIRM);
        builder.setMessage(detail).setCancelable(false);

        AlertDialog dialog = builder.create();

        builder.setButtonListen(new DefaultDialogButtonListen(listener, dialog));
        dialog.show();
        return dialog;
    }

    /**
     * 自定义view的确定按钮弹框
     */
    public AlertDialog showCustomViewDialog(Context context, String app_name, View view) {
        // Defaults to a single confirm button and no listener.
        return showCustomViewDialog(context, app_name, true, null, view);
    }

    public AlertDialog showCustomViewDialog(Context context, String app_name, boolean isOnlyShowSureBtn, DialogOnClickListener onSureListener, View view) {

        int type = (isOnlyShowSureBtn ? AlertDialogBuild.DIALOG_TYPE_ONLY_SHOW_CONFIRM : AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL);
        AlertDialogBuild builder = new AlertDialogBuild(context, app_name, type);
        // No setCancelable call, so the constructor's cancelable true still lets the back key
        // close it, while create() still blocks outside touches.
        builder.setView(view);

        AlertDialog dialog = builder.create();

        builder.setButtonListen(new DefaultDialogButtonListen(onSureListener, dialog, true));
        dialog.show();
        return dialog;
    }

    public AlertDialog showCustomViewDialog(Context context, String app_name, boolean isOnlyShowSureBtn, boolean cancelable, DialogOnClickListener onSureListener, View view) {

        int type = (isOnlyShowSureBtn ? AlertDialogBuild.DIALOG_TYPE_ONLY_SHOW_CONFIRM : AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL);
        AlertDialogBuild builder = new AlertDialogBuild(context, app_name, type);
        builder.setCancelable(cancelable);
        builder.setView(view);

        AlertDialog dialog = builder.create();

        builder.setButtonListen(new DefaultDialogButtonListen(onSureListener, dialog, true));
        dialog.show();
        return dialog;
    }

    /**
     * 自定义view，只有一个取消按钮的弹框
     */
    public AlertDialog showCustomViewDialog(Context context, String mainTitle, DialogOnClickListener onSureListener, View view) {
        AlertDialogBuild builder = new AlertDialogBuild(context, mainTitle, AlertDialogBuild.DIALOG_TYPE_ONLY_SHOW_CONFIRM);
        // The lone button keeps the confirm button's view but gets the fixed label "取消".
        builder.setSingleButtonText("取消").setView(view);

        AlertDialog dialog = builder.create();

        builder.setButtonListen(new DefaultDialogButtonListen(onSureListener, dialog, true));
        dialog.show();
        return dialog;
    }

    /**
     * 显示弹出消息
     *
     * @param context 上下文
     * @param message 显示的内容
     */
    public void showAlertDialog(Context context, int message) {
        // Resolves the string resource and titles the dialog with app_name.
        showAlertDialog(context, app_name, context.getResources().getString(message));
    }

    public void showAlertDialog(Context context, int title,
                                int message) {
        showAlertDialog(context, context.getResources().getString(title), context.getResources().getString(message));
    }

    public void showAlertDialog(Context context, String title, String message) {
        AlertDialogBuild builder = new AlertDialogBuild(context, title, AlertDialogBuild.DIALOG_TYPE_ONLY_SHOW_CONFIRM);
        builder.setMessage(message).setCancelable(false);

        AlertDialog dialog = builder.create();
        // The handler is built from the dialog alone, with no caller listener.
        builder.setButtonListen(new DefaultDialogButtonListen(dialog));
        dialog.show();
    }

    /**
     * 显示弹出消息
     *
     * @param context        上下文
     * @param message        显示的内容
     * @param onclickListner 默认的点击确认进行一些处理,设置null表示不处理东西
     */
    public void showNoCancelDialog(Context context, String message, DialogInterface.OnClickListener onclickListner) {
        // The button label comes from R.string.confirm.
        showNoCancelDialog(context, message, context.getResources().getString(R.string.confirm), onclickListner);
    }

    public void showNoCancelDialog(Context context, int message, int confirmText, DialogInterface.OnClickListener onclickListner) {
        showNoCancelDialog(context, context.getResources().getString(message), context.getResources().getString(confirmText), onclickListner);
    }

    public void showNoCancelDialog(Context context, String message, String confirmText, DialogInterface.OnClickListener onclickListner) {

        AlertDialogBuild builder = new AlertDialogBuild(context, app_name, AlertDialogBuild.DIALOG_TYPE_ONLY_SHOW_CONFIRM);
        // setSingleButtonText writes unconditionally, so null or empty confirmText leaves the
        // button blank, unlike setConfirmText.
        builder.setMessage(message).setSingleButtonText(confirmText).setCancelable(false);

        AlertDialog dialog = builder.create();

        builder.setButtonListen(new DefaultDialogButtonListen(onclickListner, dialog));
        dialog.show();
    }

    /**
     * 显示默认弹框
     *
     * @param context
     * @param mainTitle
     * @param message
     * @param confirmListener
     */
    public void showDefaultDialog(Context context, String mainTitle, String message, DialogInterface.OnClickListener confirmListener) {

        AlertDialogBuild builder = new AlertDialogBuild(context, mainTitle, AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL);
        // setCancelable is not called here, so the back key can close this dialog. Outside touches
        // cannot, because create() blocks them.
        builder.setMessage(message);

        AlertDialog dialog = builder.create();

        builder.setButtonListen(new DefaultDialogButtonListen(confirmListener, dialog));
        dialog.show();

    }

    public void showListDialog(Context context, String title, CharSequence[] items,
                               DialogInterface.OnClickListener clickListener) {
        // Plain platform builder, so it uses system styling rather than the custom layout. Both
        // the back key and outside touches close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setCancelable(true).setItems(items, clickListener);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public AlertDialog showListDialog(Context context, String title, BaseAdapter adapter,
                                      DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Same as the variant above, but the rows come from the adapter and the dialog is returned
        // to the caller.
        builder.setTitle(title).setCancelable(true).setAdapter(adapter, clickListener);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /**
     * 自定义三个按钮show
     *
     * @param context
     * @param v
     * @param leftBtnText
     * @param leftListen
     * @param midBtnText
     * @param midListen
     * @param rightBtnText
     * @param rightListen
     */
    public void showTreeBtnDialog(Context context, View v, String leftBtnText,
                                  DialogInterface.OnClickListener leftListen, String midBtnText,
                                  DialogInterface.OnClickListener midListen, String rightBtnText,
                                  DialogInterface.OnClickListener rightListen) {
        // Platform builder. Left, middle and right map to the positive, neutral and negative
        // buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        if (v != null) {
            builder.setView(v);
        }
        // A button whose text is null or empty is left out entirely, so the dialog may show
        // anywhere from zero to three buttons.
        if (!TextUtils.isEmpty(leftBtnText)) {
            builder.setPositiveButton(leftBtnText, leftListen);
        }
        if (!TextUtils.isEmpty(midBtnText)) {
            builder.setNeutralButton(midBtnText, midListen);
        }
        if (!TextUtils.isEmpty(rightBtnText)) {
            builder.setNegativeButton(rightBtnText, rightListen);
        }

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void showColorPickDialog(Context context, String title, String leftBtnStr,
                                    String rightBtnStr, ColorPickerDialog.OnColorPickerListener listener) {
        // The picker opens on white.
        ColorPickerDialog cpd = new ColorPickerDialog(context, Color.WHITE,// 这里设置默认显示的颜色
                title, leftBtnStr, rightBtnStr, listener);
        cpd.show();
    }


    // 显示系统Toast
    public void showShortToast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    public void showShortToast(Context context, int content) {
        // Resolves the resource id to a string first, then uses the String overload.
        AlertDialogs.getInstance().showShortToast(context, context.getResources().getString(content));
    }

    public void showLongToast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }

    public void showLongToast(Context context, int content) {
        AlertDialogs.getInstance().showLongToast(context, context.getResources().getString(content));
    }


    /**
     * Gravity.NO_GRAVITY keeps the platform's default placement and ignores both offsets. showTime
     * goes straight to setDuration, where TOAST_TIME_SHORT and TOAST_TIME_LONG equal
     * Toast.LENGTH_SHORT (0) and Toast.LENGTH_LONG (1).
     */
    private Toast createCustomToast(Context context, View v, int showTime, int gravity,
                                    int xOffset, int yOffset) {
        Toast toast = new Toast(context);
        if (gravity != Gravity.NO_GRAVITY) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        toast.setDuration(showTime);
        toast.setView(v);
        return toast;
    }

    /**
     * 显示日期选择器
     *
     * @param context         上下文
     * @param onDateNetListen 点击确认按钮监听函数
     * @param default_year    默认年
     * @param default_month   默认月
     * @param default_day     默认天
     */
    public void showDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener onDateNetListen,
                                     int default_year, int default_month, int default_day) {
        // default_month follows DatePickerDialog's zero-based months, so 0 means January and 11
        // means December.
        MyDatePickerDialog dataDialog = new MyDatePickerDialog(context, onDateNetListen,
                default_year, default_month, default_day);
        dataDialog.show();
    }

    // 处理弹出日期选择器问题的类
    class MyDatePickerDialog extends DatePickerDialog {


        public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year,
                                  int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        /**
         * Empty override, so none of DatePickerDialog's own onStop logic runs when this dialog
         * stops.
         */
        @Override
        protected void onStop() {
        }
    }

    /**
     * Callback type handed to DefaultDialogButtonListen. It receives a view and the dialog, so a
     * single implementation can serve every button the handler is attached to.
     */
    public interface DialogOnClickListener {
        void onClickListener(View v, Dialog dialog);
    }
}
