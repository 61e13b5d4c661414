/*
 * Click handler for a dialog's buttons that sends a click to whichever listener type it was built
 * with, or simply dismisses the dialog when it has none. Each constructor stores the dialog and at
 * most one listener kind; only the three-argument custom-listener constructor can turn on
 * hasCancelEvent, which decides whether the cancel button also notifies the listener.
 */
package main.com.mapzone_utils_camera.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.lorvetec_utils_camera.R;

/**
 * 默认的Dialog按钮按下事件 处理
 */
public class DefaultDialogButtonListen implements View.OnClickListener{

    private DialogInterface.OnClickListener dialogListen;           //指定类型的Dialog点击事件监听
    private View.OnClickListener buttonListen;                      //不指定View的按钮点击事件监听监听
    private AlertDialog dialog;                                     //指定类型的Dialog
    private AlertDialogs.DialogOnClickListener customDialogListen;  //自定义的DialogOnClickListener监听
    /**
     * While false, the cancel button closes the dialog without calling any listener.
     */
    private boolean hasCancelEvent = false;

    public DefaultDialogButtonListen(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public DefaultDialogButtonListen(DialogInterface.OnClickListener dialogListen, AlertDialog dialog) {
        this.dialogListen = dialogListen;
        this.dialog = dialog;
    }

    public DefaultDialogButtonListen(View.OnClickListener buttonListen, AlertDialog dialog) {
        this.buttonListen = buttonListen;
        this.dialog = dialog;
    }

    public DefaultDialogButtonListen(AlertDialogs.DialogOnClickListener customDialogListen, AlertDialog dialog) {
        this.customDialogListen = customDialogListen;
        this.dialog = dialog;
    }

    public DefaultDialogButtonListen(AlertDialogs.DialogOnClickListener customDialogListen, AlertDialog dialog, boolean hasCancelEvent) {
        this.customDialogListen = customDialogListen;
        this.dialog = dialog;
        this.hasCancelEvent = hasCancelEvent;
    }

    @Override
    public void onClick(View v) {
        // This branch also covers a listener argument that was null at construction, so any button
        // then just closes the dialog.
        if(buttonListen == null && customDialogListen == null && dialogListen == null){
            dialog.dismiss();
        }else if(v.getId() == R.id.dialog_cancel){
            // The listener runs before dismissal so it still sees the dialog open; it may close
            // the dialog itself, which is why isShowing is checked first.
            if (hasCancelEvent){
                onClickListen(v);
            }
            if (dialog.isShowing()){
                dialog.dismiss();
            }
        }else {
            // Buttons other than cancel do not dismiss; the listener must close the dialog if it
            // should go away.
            onClickListen(v);
        }
    }

    /**
     * Every non-null listener is called, in the order custom, view, then dialog listener.
     */
    private void onClickListen(View v) {
        if(customDialogListen != null){
            customDialogListen.onClickListener(v, dialog);
        }
        if(buttonListen != null){
            buttonListen.onClick(v);
        }
        if(dialogListen != null){
            // Passes the clicked view's resource id as the which argument.
            dialogListen.onClick(dialog, v.getId());
        }
    }

}
