/*
 * Dispatches dialog button clicks to whichever of three listener kinds it was built with, or
 * dismisses the dialog when it holds none. A click on the dialog_cancel view always dismisses, and
 * it reaches the listener only when hasCancelEvent is set. Any other click goes to the listener
 * and leaves the dialog open.
 */
package com.draderio.mapzone.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.draderio.R;

/**
 * 提示框按钮监听事件类
 */

public class DefaultDialogButtonListen implements View.OnClickListener {
    private View.OnClickListener buttonListen;
    private AlertDialog dialog;
    private DialogInterface.OnClickListener dialogListen;
    private AlertDialogs.DialogOnClickListener customDialogListen;
    /**
     * Only the last constructor sets this. With the default false, cancel just closes the dialog.
     */
    private boolean hasCancelEvent=false;

    public DefaultDialogButtonListen(AlertDialog dialog){
        this.dialog=dialog;
    }

    public DefaultDialogButtonListen(DialogInterface.OnClickListener listen, AlertDialog dialog){
        this.dialogListen=listen;
        this.dialog=dialog;
    }

    public DefaultDialogButtonListen(View.OnClickListener listen, AlertDialog dialog){
        this.buttonListen=listen;
        this.dialog=dialog;
    }

    public DefaultDialogButtonListen(AlertDialogs.DialogOnClickListener listen, AlertDialog dialog){
        this.customDialogListen=listen;
        this.dialog=dialog;
    }

    public DefaultDialogButtonListen(AlertDialogs.DialogOnClickListener customListen, AlertDialog dialog, boolean hasCancelEvent){
        this.customDialogListen=customListen;
        this.dialog=dialog;
        this.hasCancelEvent=hasCancelEvent;
    }

    @Override
    public void onClick(View v) {
        if(null==buttonListen && null==customDialogListen && null==dialogListen){
            //如果监听事件为空，则取消即关闭
            dialog.dismiss();
        }else if(v.getId()==R.id.dialog_cancel){
            //取消
            if(hasCancelEvent) {
                onClickListen(v);
            }
            // The callback may already have dismissed the dialog, so the state is checked first.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }else{
            onClickListen(v);
        }

    }

    /**
     * Every non-null delegate is called, in the order custom, button, dialog. The dialog listener
     * gets the view id as its "which" argument.
     */
    private void onClickListen(View v){
        if(null!=customDialogListen){
            customDialogListen.onClickListener(v,dialog);
        }
        if(null!=buttonListen){
            buttonListen.onClick(v);
        }
        if(null!=dialogListen){
            dialogListen.onClick(dialog,v.getId());
        }
    }
}
