/*
 * Click listener for AlertDialog buttons that forwards a click to whichever of three callback
 * styles it was built with, passing the dialog where the callback accepts it. With no callback at
 * all, any click simply dismisses the dialog. A click on the cancel button dismisses the dialog
 * and forwards the click only when hasCancelEvent is set.
 */
package cn.dradavo.mapzone.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import cn.dradavo.mapzone.R;

public class DefaultDialogButtonListen implements View.OnClickListener {

    private DialogInterface.OnClickListener dialogListen;
    private View.OnClickListener buttonListen;
    private AlertDialog dialog;
    private AlertDialogs.DialogOnClickListener customDialogListen;
    /**
     * Only the three-argument custom-listener constructor sets this, so with any other constructor
     * the cancel button never reaches a callback.
     */
    private boolean hasCancelEvent = false;

    //取消事件监听(带AlertDialog参数可对Dialog进行取消)
    public DefaultDialogButtonListen(AlertDialog dialog) {
        this.dialog = dialog;
    }

    //对话框按钮事件监听(带AlertDialog参数可对Dialog进行取消)
    public DefaultDialogButtonListen(DialogInterface.OnClickListener dialogListen, AlertDialog dialog) {
        this.dialogListen = dialogListen;
        this.dialog = dialog;
    }

    //按钮事件监听
    public DefaultDialogButtonListen(View.OnClickListener listen, AlertDialog dialog) {
        buttonListen = listen;
        this.dialog = dialog;
    }

    //自定义对话框按钮监听
    public DefaultDialogButtonListen(AlertDialogs.DialogOnClickListener listen, AlertDialog dialog) {
        customDialogListen = listen;
        this.dialog = dialog;
    }

    //自定义对话框按钮监听
    public DefaultDialogButtonListen(AlertDialogs.DialogOnClickListener listen, AlertDialog dialog, boolean hasCancelEvent) {
        customDialogListen = listen;
        this.dialog = dialog;
        this.hasCancelEvent = hasCancelEvent;
    }


    @Override
    public void onClick(View view) {
        if (buttonListen == null && customDialogListen == null && dialogListen == null) {
            dialog.dismiss();
            return;
        }
        // Other buttons forward the click but do not dismiss, so closing the dialog is left to the
        // callback. For cancel, isShowing is checked because a forwarded callback may already have
        // closed the dialog.
        if (view.getId() == R.id.dialog_cancel) {
            if (hasCancelEvent) {
                onClickListen(view);
            }
            if (dialog.isShowing())
                dialog.dismiss();
        } else {
            onClickListen(view);
        }
    }

    /**
     * Each constructor sets one callback, but every callback that is set runs in this order. The
     * DialogInterface callback receives the clicked view's id as its "which" argument.
     */
    private void onClickListen(View view) {
        if (customDialogListen != null) {
            customDialogListen.onClickListener(view, dialog);
        }
        if (buttonListen != null) {
            buttonListen.onClick(view);
        }
        if (dialogListen != null) {
            dialogListen.onClick(dialog, view.getId());
        }
    }
}
