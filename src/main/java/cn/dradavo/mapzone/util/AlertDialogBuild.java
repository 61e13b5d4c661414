/*
 * Builds dialogs from one inflated layout that holds the title, the message, a custom content area
 * and two alternative button rows, instead of the platform's stock areas. The constructor picks
 * the button row from the type, and each setter then writes into views of that one tree. create()
 * keeps the built dialog in a field so the button click handlers can pass it on or dismiss it.
 * setButtonListen sets one handler directly on the button views, so it replaces any handler
 * installed earlier by setPositiveButton or setNegativeButton.
 */
package cn.dradavo.mapzone.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

/**
 * 代替AlertDialog.Builder，对样式进行了轻微修改
 */

public class AlertDialogBuild extends AlertDialog.Builder {

    /**
     * Dialog handed to the positive and negative click handlers. It is assigned in create() only
     * when at least one listener field no longer holds EmptyListen, so it stays null until
     * create() runs, and after it too if neither button setter was called.
     */
    private   AlertDialog dialog;
    private final  View dialogView;
    /**
     * Do-nothing sentinel: create() compares both listener fields against this exact instance by
     * identity to tell whether either button setter ran.
     */
    private DialogInterface.OnClickListener EmptyListen = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };
    private DialogInterface.OnClickListener negativeButtonListen = EmptyListen;
    private DialogInterface.OnClickListener positiveButtonListen = EmptyListen;


    public static final int DIALOG_TYPE_CONFIRM_AND_CANCEL = 0;//只有两个按钮：确定和取消
    public static final int DIALOG_TYPE_ONLY_SHOW_CONFIRM = 1;//只有一个确认按钮

    /**
     * Holds one of the DIALOG_TYPE_ constants. Any value other than DIALOG_TYPE_ONLY_SHOW_CONFIRM
     * is treated as the two-button layout everywhere in this class.
     */
    private int dialogType;//弹框类型


    public AlertDialogBuild(Context context, String title, int type) {
        super(context);
        dialogType = type;
        // Inflated without a parent. This tree is the whole dialog body, and every setter below
        // edits views inside it.
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_container_view, null);
        TextView tvTitle = dialogView.findViewById(R.id.dialog_title_tv);


        if (dialogType == DIALOG_TYPE_ONLY_SHOW_CONFIRM) {
            dialogView.findViewById(R.id.dialog_sure_and_cancel_ll).setVisibility(View.GONE);
            dialogView.findViewById(R.id.dialog_only_sure_ll).setVisibility(View.VISIBLE);
        } else {
            dialogView.findViewById(R.id.dialog_sure_and_cancel_ll).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.dialog_only_sure_ll).setVisibility(View.GONE);
        }
        // A null or empty title hides the title view rather than leaving a blank line.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        // super is called explicitly because this class overrides setView to add content inside
        // the body instead of replacing the body.
        super.setView(dialogView);
        setCancelable(true);
    }


    /**
     * 设置dialog的显示view
     * 内容放入ll中
     */
    @Override
    public AlertDialogBuild setView(View view) {
        // Null is ignored. Each non-null call appends another child to the content area, so two
        // calls show both views stacked.
        if (view != null) {
            LinearLayout contentView = dialogView.findViewById(R.id.dialog_content_ll);
            contentView.setVisibility(View.VISIBLE);
            contentView.addView(view);
        }
        return this;
    }

    @Override
    public AlertDialogBuild setMessage(int messageId) {
        return setMessage(getContext().getResources().getText(messageId));
    }

    @Override
    public AlertDialogBuild setMessage(CharSequence message) {
        // Hides the custom content area, so a view added by an earlier setView is no longer shown.
        // A setView made after this call shows both the view and the message.
        dialogView.findViewById(R.id.dialog_content_ll).setVisibility(View.GONE);//设置自定义view

        TextView tvMessage = dialogView.findViewById(R.id.dialog_message_tv);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(message);
        return this;
    }

    public AlertDialogBuild setSingleButtonText(String text) {
        Button button = this.dialogView.findViewById(R.id.dialog_sure_btn);
        button.setText(text);
        return this;
    }

    /**
     * Puts the same handler on the buttons of both layouts, replacing whatever setPositiveButton
     * or setNegativeButton installed. The handler receives the clicked view, which is how it can
     * tell the buttons apart.
     */
    public void setButtonListen(View.OnClickListener btnListen) {
        this.dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(btnListen);
        this.dialogView.findViewById(R.id.dialog_sure).setOnClickListener(btnListen);
        this.dialogView.findViewById(R.id.dialog_sure_btn).setOnClickListener(btnListen);
    }

    @Override
    public AlertDialogBuild setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getResources().getText(textId), listener);
    }

    @Override
    public AlertDialogBuild setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        // The confirm button sits in a different row in each layout, so the id follows the
        // dialogType fixed in the constructor.
        TextView button = dialogView.findViewById(dialogType == DIALOG_TYPE_ONLY_SHOW_CONFIRM ? R.id.dialog_sure_btn : R.id.dialog_sure);
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        // Kept in a field rather than captured, so the click reads the latest listener. A null
        // listener makes the click only dismiss the dialog.
        positiveButtonListen = listener;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveButtonListen != null) {
                    // Passes the view id as the which argument and the dialog stored by create(),
                    // and does not dismiss, so the listener has to close the dialog itself.
                    positiveButtonListen.onClick(dialog, v.getId());
                } else {
                    dialog.dismiss();
                }
            }
        });
        return this;
    }

    @Override
    public AlertDialogBuild setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getResources().getText(textId), listener);
    }

    @Override
    public AlertDialogBuild setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        TextView button = dialogView.findViewById(R.id.dialog_cancel);
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        negativeButtonListen = listener;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeButtonListen != null) {
                    negativeButtonListen.onClick(dialog, v.getId());
                }
                // Unlike the positive button, the cancel button dismisses after the listener in
                // every case, including when the listener is null.
                dialog.dismiss();
            }
        });
        return this;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        if (positiveButtonListen != EmptyListen || negativeButtonListen != EmptyListen) {
            this.dialog = dialog;
        }

        // Always sets cancel-on-outside-touch to false. Callers that want otherwise change it on
        // the returned dialog, as showBaseDialog does.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    //设置取消按钮
    public AlertDialogBuild setCancelText(String cancelText) {
        TextView btnCancel = dialogView.findViewById(R.id.dialog_cancel);
        if (!TextUtils.isEmpty(cancelText)) {
            btnCancel.setText(cancelText);
        }

        return this;
    }

    //设置确定按钮
    public AlertDialogBuild setConfirmText(String sureText) {
        // Writes to whichever confirm button is visible for the chosen type. Null or empty text
        // keeps the layout's own label.
        if (dialogType == DIALOG_TYPE_ONLY_SHOW_CONFIRM) {
            TextView btnSure = dialogView.findViewById(R.id.dialog_sure_btn);
            if (!TextUtils.isEmpty(sureText)) {
                btnSure.setText(sureText);
            }
        } else {
            TextView btnSure = dialogView.findViewById(R.id.dialog_sure);
            if (!TextUtils.isEmpty(sureText)) {
                btnSure.setText(sureText);
            }
        }

        return this;
    }


    /**
     * 获取dialog中心布局
     * 方便给内容设置监听或者修改内容
     */
    public View getDialogView() {
        return dialogView;
    }


}
