/*
 * Builds an AlertDialog whose whole body is an inflated container layout holding a title, a
 * content area, a message view and two button rows. The constructor picks which button row is
 * visible from the type. Later setters edit the inflated views directly: setView appends to the
 * content area, and setMessage hides that area and shows the message text. The button setters
 * attach click handlers to the layout buttons. Those handlers call the stored DialogInterface
 * listeners with the dialog field and the clicked view's id as "which". create assigns that dialog
 * field only if a button setter was called first, which is why the handlers depend on
 * configuration happening before create.
 */
package main.com.mapzone_utils_camera.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvetec_utils_camera.R;

public class AlertDialogBuild extends AlertDialog.Builder {

    private final View dialogView;
    /**
     * A no-op sentinel. create compares both listener fields to it by identity to detect whether
     * either button setter ran, even one given a null listener.
     */
    private DialogInterface.OnClickListener EmptyListen = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };
    private DialogInterface.OnClickListener negativeButtonListen = EmptyListen;

    private DialogInterface.OnClickListener positiveButtonListen = EmptyListen;

    private AlertDialog dialog;

    /**
     * 显示“确定”和“取消”两个选项
     */
    public static final int DIALOG_TYPE_CONFIRM_AND_CANCEL = 0X00;

    /**
     * 只显示“确定”
     */
    public static final int DIALOG_TYPE_ONLY_SHOW_CONFIRM = 0X01;

    public AlertDialogBuild(Context context, String title, int type) {
        super(context);
        dialogView = LayoutInflater.from(context).inflate(
                R.layout.uni_dialog_container_view, null);

        final TextView tvTitle = (TextView) dialogView
                .findViewById(R.id.dialog_title_tv);
        // Any type other than DIALOG_TYPE_ONLY_SHOW_CONFIRM shows the two-button row.
        if (type == DIALOG_TYPE_ONLY_SHOW_CONFIRM) {// 只显示确定按钮
            dialogView.findViewById(R.id.dialog_sure_and_cancel_ll)
                    .setVisibility(View.GONE);
            dialogView.findViewById(R.id.dialog_only_sure_ll).setVisibility(
                    View.VISIBLE);
        } else {// 显示确定和取消按钮
            dialogView.findViewById(R.id.dialog_sure_and_cancel_ll)
                    .setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.dialog_only_sure_ll).setVisibility(
                    View.GONE);
        }
        // A null or empty title hides the title view entirely.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        // Calls super.setView directly because this class's setView is overridden to add children
        // into the content area instead.
        super.setView(dialogView);

        setCancelable(true);

    }

    @Override
    public AlertDialogBuild setView(View view) {
        // A null view is ignored. Repeated calls append views one after another.
        if (view != null) {
            final LinearLayout contentView = (LinearLayout) dialogView
                    .findViewById(R.id.dialog_content_ll);
            contentView.addView(view);
        }
        return this;
    }

    @Override
    public AlertDialogBuild setMessage(int messageId) {
        return setMessage(getContext().getResources().getText(messageId));
    }

    /*
     * (non-Javadoc)
     * @see android.app.AlertDialog.Builder#setMessage(java.lang.CharSequence)
     */
    @Override
    public AlertDialogBuild setMessage(CharSequence message) {

        // 隐藏原有组件
        dialogView.findViewById(R.id.dialog_content_ll).setVisibility(
                View.GONE);
        // 显示消息组件
        final TextView tvMessage = (TextView) dialogView
                .findViewById(R.id.dialog_message_tv);
        // Because the content area was just hidden, any views added through setView will not be
        // shown.
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(message);

        return this;
    }

    /**
     * 设置弹出框的确定按钮上的文字
     *
     * @return AlertDialogBuild
     */
    public AlertDialogBuild setSingleButtonText(String text) {

        // Changes only the single-button row's button; the two-button row is left as it is.
        Button button = (Button) dialogView
                .findViewById(R.id.dialog_sure_btn);
        button.setText(text);
        return this;
    }

    /**
     * The same listener goes on all three buttons and replaces any handlers set by
     * setPositiveButton or setNegativeButton, so whichever call comes last wins.
     */
    public void setButtonListen(View.OnClickListener btnListen) {
        // 取消按钮
        dialogView.findViewById(R.id.dialog_cancel)
                .setOnClickListener(btnListen);
        // 确定按钮
        dialogView.findViewById(R.id.dialog_sure)
                .setOnClickListener(btnListen);

        dialogView.findViewById(R.id.dialog_sure_btn)
                .setOnClickListener(btnListen);
    }

    @Override
    public AlertDialogBuild setPositiveButton(int textId,
                                              DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getResources().getText(textId),
                listener);
    }

    @Override
    public AlertDialogBuild setPositiveButton(CharSequence text,
                                              android.content.DialogInterface.OnClickListener listener) {
        final TextView button = (TextView) dialogView.findViewById(R.id.dialog_sure);
        final TextView singleButton = (TextView) dialogView.findViewById(R.id.dialog_sure_btn);

        // Empty text keeps the layout's default label. The listener and handler below apply to
        // both the two-button and the single-button confirm buttons.
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
            singleButton.setText(text);
        }
        positiveButtonListen = listener;

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null listener gets the click and must dismiss the dialog itself. Only a
                // null listener triggers an automatic dismiss.
                if (positiveButtonListen != null) {
                    positiveButtonListen.onClick(dialog, v.getId());
                } else {
                    dialog.dismiss();
                }

            }
        };
        button.setOnClickListener(clickListener);
        singleButton.setOnClickListener(clickListener);

        return this;
    }

    @Override
    public AlertDialogBuild setNegativeButton(int textId,
                                              DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getResources().getText(textId),
                listener);
    }

    @Override
    public AlertDialogBuild setNegativeButton(CharSequence text,
                                              DialogInterface.OnClickListener listener) {
        final TextView button = (TextView) dialogView
                .findViewById(R.id.dialog_cancel);

        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        negativeButtonListen = listener;

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the positive button, the dialog is always dismissed after the listener
                // runs.
                if (negativeButtonListen != null) {
                    negativeButtonListen.onClick(dialog, v.getId());
                }
                dialog.dismiss();
            }
        });

        return this;
    }

    @Override
    public AlertDialog create() {
        final AlertDialog dialog = super.create();

        // The dialog field that the click handlers use is assigned only when a button setter ran
        // before create.
        if (positiveButtonListen != EmptyListen || negativeButtonListen != EmptyListen) {
            this.dialog = dialog;
        }

        // Touches outside never close the dialog, but it stays cancelable through back because
        // setCancelable(true) was called in the constructor.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public AlertDialogBuild setCancelText(String cancelText) {
        final TextView btnCancel = (TextView) dialogView
                .findViewById(R.id.dialog_cancel);
        if (!TextUtils.isEmpty(cancelText)) {
            btnCancel.setText(cancelText);
        }
        return this;
    }

    public AlertDialogBuild setConfirmText(String sureText) {
        // Affects only the two-button row's confirm button; setSingleButtonText covers the
        // single-button row.
        final TextView btnSure = (TextView) dialogView
                .findViewById(R.id.dialog_sure);
        if (!TextUtils.isEmpty(sureText)) {
            btnSure.setText(sureText);
        }
        return this;
    }

    public View getDialogView() {
        return dialogView;
    }
}
