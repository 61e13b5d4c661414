/*
 * Helper reached through a single eagerly built instance that offers ready-made dialogs, toasts
 * and a date picker. Most dialog methods build an AlertDialogBuild with a title, a message or a
 * custom view and a one-button or two-button layout. They then call create(), attach a
 * DefaultDialogButtonListen holding the created dialog through setButtonListen, and show the
 * dialog; that listener needs the dialog, which is why it is attached only after create().
 * Overloads that take resource ids or no title resolve the strings or the configured application
 * name and delegate. List and three-button dialogs use the plain platform builder instead.
 */
package com.draderio.mapzone.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.calvira.dradavo.utils.MapzoneConfig;

public class AlertDialogs {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static AlertDialogs instance = new AlertDialogs();
    /**
     * 信息类型吐司
     */
    public static final int TOAST_TYPE_INFO = 0xffffffff;
    /**
     * 告警类型吐司
     */
    public static final int TOAST_TYPE_WARN = 0xff0000ff;
    /**
     * 错误类型吐司
     */
    public static final int TOAST_TYPE_ERROR = 0xffff0000;
    /**
     * 短显示吐司
     */
    public static final int TOAST_TIME_SHORT = 0;
    /**
     * 长显示吐司
     */
    public static final int TOAST_TIME_LONG = 1;

    /**
     * Private, so the static instance is the only one.
     */
    private AlertDialogs() {
    }

    public static AlertDialogs getInstance() {
        return instance;
    }

    /**
     * 通用dialog(title文本+content文本+two Button)
     *
     * @param flag       是否设置显示后手动取消
     */
    public void showBaseDialog(Context context, String title, String content,
                               String ltbtxt, DialogInterface.OnClickListener lfListener,
                               String rightbtxt,
                               DialogInterface.OnClickListener rgListener, boolean flag) {
        // The left text and listener go to the positive (confirm) button and the right ones to the
        // negative (cancel) button; the negative button dismisses after its listener runs, the
        // positive one does not.
        AlertDialogBuild builder = new AlertDialogBuild(context, title,
                AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL);
        builder.setMessage(content).setPositiveButton(ltbtxt, lfListener)
                .setNegativeButton(rightbtxt, rgListener).setCancelable(flag);
        AlertDialog dialog = builder.create();
        // Must come after create(), which turns touch-outside cancel off; flag then sets back-key
        // cancel and touch-outside cancel the same way.
        dialog.setCanceledOnTouchOutside(flag);
        dialog.show();
    }

    /**
     * 自定义VIEW的dialog(app名作为title)
     */
    public void showViewDialog(Context context, View view, String ltbtxt,
                               DialogInterface.OnClickListener lfListener, String rightbtxt,
                               DialogInterface.OnClickListener rgListener) {
        // The title comes from MapzoneConfig's application name.
        showViewDialog(context, view, getAppName(), ltbtxt, lfListener,
                rightbtxt, rgListener);
    }

    /**
     * 自定义VIEW的dialog
     */
    public void showViewDialog(Context context, View view, String title,
                               String ltbtxt, DialogInterface.OnClickListener lfListener,
                               String rightbtxt,
                               DialogInterface.OnClickListener rgListener) {
        AlertDialogBuild builder = new AlertDialogBuild(context, title, AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL);
        // The view is appended to the content container; back-key cancel is off and create()
        // leaves touch-outside cancel off, so only the buttons close this dialog.
        builder.setView(view).setPositiveButton(ltbtxt, lfListener)
                .setNegativeButton(rightbtxt, rgListener).setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 自定义视图dialog
     */
    public AlertDialog showCustomViewDialog(Context context, View view,
                                            String title, DialogOnClickListener dialogOnClickListener) {
        // Null texts keep the layout's default cancel and confirm labels.
        return showCustomViewDialog(context, view, title, null, null,
                dialogOnClickListener);
    }

    /**
     * 自定义视图dialog(可设置取消和确认按钮文字)
     */
    public AlertDialog showCustomViewDialog(Context context, View view,
                                            String title, String cancel, String ensure,
                                            DialogOnClickListener dialogOnClickListener) {
        AlertDialogBuild builder = new AlertDialogBuild(context, title,
                AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL);
        builder.setView(view).setCancelText(cancel).setConfirmText(ensure)
                .setCancelable(false);
        AlertDialog dialog = builder.create();
        // Attached after create() because the listener takes the created dialog; it replaces any
        // earlier button wiring on all three buttons.
        builder.setButtonListen(new DefaultDialogButtonListen(
                dialogOnClickListener, dialog));
        dialog.show();
        return dialog;
    }

    /**
     * 自定义视图弹框(标题使用默认的应用程序名字)
     */
    public AlertDialog showCustomViewDialog(Context context, View view) {
        // Defaults to a dialog that neither the back key nor an outside touch can cancel.
        return showCustomViewDialog(context, view, false);
    }

    /**
     * 自定义视图弹框(标题使用默认的应用程序名字)
     *
     * @param flag     true:显示后可以取消 false 显示后不可以取消
     */
    public AlertDialog showCustomViewDialog(Context context, View view,
                                            boolean flag) {
        // Confirm-only layout with the application name as title.
        AlertDialogBuild builder = new AlertDialogBuild(context,
                getAppName(), AlertDialogBuild.DIALOG_TYPE_ONLY_SHOW_CONFIRM);
        builder.setView(view).setCancelable(flag);
        AlertDialog dialog = builder.create();
        builder.setButtonListen(new DefaultDialogButtonListen(dialog));
        dialog.setCanceledOnTouchOutside(flag);
        dialog.show();
        return dialog;
    }

    /**
     * 消息dialog
     *
     * @param single  true:表示显示一个按钮按钮，只有确认
     */
    public AlertDialog showCustomViewDialog(Context context, String title,
                                            String content, boolean single,
                                            DialogOnClickListener dialogOnClickListener) {
        // When single is true the confirm-only layout stays; when false the layout switches to
        // confirm and cancel.
        int typeInt = AlertDialogBuild.DIALOG_TYPE_ONLY_SHOW_CONFIRM;
        if (!single) {
            typeInt = AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL;
        }
        AlertDialogBuild builder = new AlertDialogBuild(context, title, typeInt);
        // Message mode hides the custom-view container; back-key cancel stays at the builder
        // default of on.
        builder.setMessage(content);
        AlertDialog dialog = builder.create();
        builder.setButtonListen(new DefaultDialogButtonListen(
                dialogOnClickListener, dialog, true));
        dialog.show();
        return dialog;
    }

    /**
     * 信息showDialog
     */
    public AlertDialog showDialog(Context context, String title,
                                  String msg, DialogOnClickListener listener) {
        // Empty strings, like null, leave the default button labels.
        return showDialog(context, title, msg, "", "", listener);
    }

    /**
     * showDialog
     */
    public AlertDialog showDialog(Context context, String title,
                                  String msg, String cancel, String ensure,
                                  DialogOnClickListener listener) {
        AlertDialogBuild builder = new AlertDialogBuild(context, title,
                AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL);
        // The dialog is not cancelable by the back key, and create() blocks outside-touch cancel,
        // so only the buttons close it.
        builder.setMessage(msg).setCancelText(cancel).setConfirmText(ensure)
                .setCancelable(false);
        AlertDialog dialog = builder.create();
        builder.setButtonListen(new DefaultDialogButtonListen(listener, dialog, true));
        dialog.show();
        return dialog;
    }

    public AlertDialog showCustomViewDialog(Context context, String content) {
        // Uses the application name as title and reaches the View.OnClickListener overload with a
        // null listener.
        return showCustomViewDialog(context, getAppName(), content);
    }

    public AlertDialog showCustomViewDialog(Context context, String title, String content) {
        // The null argument matches only the View.OnClickListener overload, because the other
        // four-argument overloads take a View second or a DialogOnClickListener third.
        return showCustomViewDialog(context, title, content, null);
    }

    /**
     * 消息弹框(只显示确认按钮)
     *
     * @param title     title
     * @param content   消息内容
     * @param onClickListener 确认按钮事件监听
     */
    public AlertDialog showCustomViewDialog(Context context, String title,
                                            String content, android.view.View.OnClickListener onClickListener) {
        // Confirm-only message dialog that neither the back key nor an outside touch closes; the
        // View listener is handed to DefaultDialogButtonListen.
        AlertDialogBuild builder = new AlertDialogBuild(context, title,
                AlertDialogBuild.DIALOG_TYPE_ONLY_SHOW_CONFIRM);
        builder.setMessage(content).setCancelable(false);
        AlertDialog dialog = builder.create();
        builder.setButtonListen(new DefaultDialogButtonListen(onClickListener, dialog));
        dialog.show();
        return dialog;
    }

    /**
     * 自定义视图弹框(只显示确认按钮)
     *
     * @param title   title
     * @param view    内容视图
     */
    public AlertDialog showCustomViewDialog(Context context, String title,
                                            View view) {
        // Sets single to true with a null listener, so one confirm button shows below the view.
        return showCustomViewDialog(context, title, true, null, view);
    }

    public AlertDialog showCustomViewDialog(Context context, String title,
                                            boolean single,
                                            DialogOnClickListener dialogOnClickListener, View view) {
        int typeInt = AlertDialogBuild.DIALOG_TYPE_ONLY_SHOW_CONFIRM;
        if (!single) {
            typeInt = AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL;
        }
        AlertDialogBuild builder = new AlertDialogBuild(context, title,
                typeInt);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        builder.setButtonListen(new DefaultDialogButtonListen(
                dialogOnClickListener, dialog, true));
        dialog.show();
        return dialog;
    }

    /**
     * 自定义视图弹框(只显示取消按钮)
     */
    public AlertDialog showCustomViewDialog(Context context, String title,
                                            DialogOnClickListener dialogOnClickListener, View view) {
        AlertDialogBuild builder = new AlertDialogBuild(context, title,
                AlertDialogBuild.DIALOG_TYPE_ONLY_SHOW_CONFIRM);
        // Uses the confirm-only layout with its single button relabelled, so that one button
        // serves as the cancel button; its clicks go to the listener attached below.
        builder.setSingleButtonText("取消").setView(view);
        AlertDialog dialog = builder.create();
        builder.setButtonListen(new DefaultDialogButtonListen(
                dialogOnClickListener, dialog, true));
        dialog.show();
        return dialog;
    }

    /**
     * 警告类的Dialog
     */
    public void showAlertDialog(Context context, int contentID) {
        // The int overloads resolve their strings from resources and discard the returned dialog.
        showAlertDialog(context, getAppName(), context.getResources().getString(contentID));
    }

    /**
     * 警告类的Dialog
     */
    public void showAlertDialog(Context context, int titleID, int contentID) {
        showAlertDialog(context, context.getResources().getString(titleID), context.getResources().getString(contentID));
    }

    /**
     * 警告类的Dialog
     *
     * @param title 标题名称
     */
    public AlertDialog showAlertDialog(Context context, String title, String content) {
        AlertDialogBuild builder = new AlertDialogBuild(context,
                title, AlertDialogBuild.DIALOG_TYPE_ONLY_SHOW_CONFIRM);
        // The back key cannot cancel it, and outside touch is already off from create().
        builder.setMessage(content).setCancelable(false);
        AlertDialog dialog = builder.create();
        builder.setButtonListen(new DefaultDialogButtonListen(dialog));
        dialog.show();
        return dialog;
    }

    /**
     * 警告类的Dialog
     */
    public void showNoCancelDialog(Context context, int content, int btnContent, DialogInterface.OnClickListener onclickListener) {
        // Resource-id form; it resolves both strings and delegates.
        showNoCancelDialog(context, context.getResources().getString(content), context.getResources().getString(btnContent), onclickListener);
    }

    public void showNoCancelDialog(Context context, String content, String btnContent, DialogInterface.OnClickListener onclickListener) {
        // The title is the application name and the single button shows btnContent; neither the
        // back key nor an outside touch cancels the dialog.
        AlertDialogBuild builder = new AlertDialogBuild(context,
                getAppName(), AlertDialogBuild.DIALOG_TYPE_ONLY_SHOW_CONFIRM);
        builder.setMessage(content).setSingleButtonText(btnContent)
                .setCancelable(false);
        AlertDialog dialog = builder.create();
        builder.setButtonListen(new DefaultDialogButtonListen(onclickListener, dialog));
        dialog.show();
    }

    // 获取程序名称
    private String getAppName() {
        // Default title shared by every overload that takes no title.
        return MapzoneConfig.getInstance().getAppName();
    }

    // 弹出一般常用dialog
    public void showDefaultDialog(Context context, String title, String content, DialogInterface.OnClickListener confirmListener) {
        // The back key can cancel by the builder default.
        AlertDialogBuild builder = new AlertDialogBuild(context, title, AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL);
        // The constructor leaves back-key cancel on, while create() turns outside-touch cancel
        // off.
        builder.setMessage(content);
        AlertDialog dialog = builder.create();
        // confirmListener is a DialogInterface listener here, so the DefaultDialogButtonListen
        // constructor that takes that type is used.
        builder.setButtonListen(new DefaultDialogButtonListen(confirmListener, dialog));
        dialog.show();
    }

    // 列表Dialog
    public void showListDialog(Context context, String title,
                               CharSequence[] items, DialogInterface.OnClickListener listener) {
        // Plain platform builder, so the list has the standard dialog look rather than the custom
        // layout; both the back key and an outside touch cancel it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The listener's which argument is the index of the tapped item.
        builder.setTitle(title).setCancelable(true).setItems(items, listener);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // 列表Dialog
    public AlertDialog showListDialog(Context context, String title,
                                      BaseAdapter adapter, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The adapter supplies the rows, and which in the listener is the tapped position.
        builder.setTitle(title).setCancelable(true)
                .setAdapter(adapter, listener);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /**
     * 自定义View的dialog:左边,中间,右边按钮
     *
     * @param lfListener 左边点击事件
     * @param midListener 中间点击事件
     * @param rgListener 右边点击事件
     */
    public void showTreeBtnDialog(Context context, View view, String ltbtxt,
                                  DialogInterface.OnClickListener lfListener, String rmbtxt,
                                  DialogInterface.OnClickListener midListener, String rightbtxt,
                                  DialogInterface.OnClickListener rgListener) {
        // Platform builder; each button is added only when its text is non-empty, so empty text
        // leaves that button out and its listener unused.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        if (view != null) {
            builder.setView(view);
        }
        if (!TextUtils.isEmpty(ltbtxt)) {
            // Left maps to the positive slot, middle to neutral and right to negative; the
            // platform decides where each slot appears on screen.
            builder.setPositiveButton(ltbtxt, lfListener);
        }
        if (!TextUtils.isEmpty(rmbtxt)) {
            builder.setNeutralButton(rmbtxt, midListener);
        }

        if (!TextUtils.isEmpty(rightbtxt)) {
            builder.setNegativeButton(rightbtxt, rgListener);
        }
        AlertDialog dialog = builder.create();
        // Unlike the AlertDialogBuild dialogs, this one cancels on an outside touch.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 短显示
     *
     * @param content ：消息内容
     */
    public void showShortToast(Context context, String content) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * 短显示
     *
     * @param resId: 消息内容对应资源的id
     */
    public void showShortToast(Context context, int resId) {
        // Resolves the string resource and then shows it briefly; an unknown id makes getString
        // throw Resources.NotFoundException.
        showShortToast(context, context.getResources().getString(resId));
    }

    /**
     * 长显示
     */
    public void showLongToast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }

    /**
     * 长显示
     *
     * @param resId： 消息内容对应资源的id
     */
    public void showLongToast(Context context, int resId) {
        showLongToast(context, context.getResources().getString(resId));
    }

    /**
     * 创建自定义的Toast
     *
     * @param v         Toast 要显示的view
     * @param aduration Toast的显示时长 ===0为显示短，1为长
     * @param agravity  Toast的显示位置
     */
    private Toast createCustomToast(Context context, View v, int aduration,
                                    int agravity, int axOffset, int ayOffset) {
        // An agravity of 0 skips setGravity, so the offsets are ignored and the default position
        // is kept; aduration is passed straight through, where 0 and 1 match Toast.LENGTH_SHORT
        // and LENGTH_LONG.
        Toast toast = new Toast(context);
        if (agravity != 0) {
            toast.setGravity(agravity, axOffset, ayOffset);
        }
        // 设置此Toast显示的时长
        toast.setDuration(aduration);
        toast.setView(v);
        return toast;
    }

    public void showDatePickerDialog(Context context,
                                     DatePickerDialog.OnDateSetListener callBack, int year,
                                     int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, as DatePickerDialog expects; for example 0 is January.
        MyDatePickerDialog dataDialog = new MyDatePickerDialog(context,
                callBack, year, monthOfYear, dayOfMonth);
        dataDialog.show();
    }

    /**
     * onStop 为空实现的DatePickerDialog
     */
    class MyDatePickerDialog extends DatePickerDialog {

        public MyDatePickerDialog(Context context,
                                  DatePickerDialog.OnDateSetListener callBack, int year,
                                  int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        /**
         * The empty body replaces DatePickerDialog's onStop without calling super, so none of the
         * superclass stop handling runs when the dialog stops.
         */
        @Override
        protected void onStop() {

        }
    }

    /**
     * Receives the clicked button view and the dialog; the methods above pass it into
     * DefaultDialogButtonListen.
     */
    public interface DialogOnClickListener {
        public void onClickListener(View view, Dialog dialog);
    }
}
