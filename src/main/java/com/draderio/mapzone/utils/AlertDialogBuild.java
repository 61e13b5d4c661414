/*
 * Builds dialogs from the inflated mz_dialog_container_view layout instead of the platform's own
 * title, message and button areas, while keeping the AlertDialog.Builder chaining API. The
 * constructor inflates the layout, shows either the one-button or the two-button row, and hands
 * the whole view to the superclass once; later setView, setMessage and button calls only edit
 * views inside it. Button clicks go through View listeners that call the stored DialogInterface
 * listeners with the dialog kept by create(), so create() has to run before any click.
 * setButtonListen replaces those routes with one shared View listener.
 */
package com.draderio.mapzone.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;

public class AlertDialogBuild extends AlertDialog.Builder {

    /**
     * Any dialogType other than DIALOG_TYPE_ONLY_SHOW_CONFIRM, not only this value, selects the
     * two-button row in the constructor.
     */
    public static final int DIALOG_TYPE_CONFIRM_AND_CANCEL = 0;// 确定按和取消按钮
    public static final int DIALOG_TYPE_ONLY_SHOW_CONFIRM = 1;// 只显示确定按钮

    /**
     * Dialog handed to the button listeners; create() stores it only when a positive or negative
     * listener was set, otherwise it stays null.
     */
    private AlertDialog dialog;
    /**
     * No-op sentinel: create() compares the listener fields against this exact instance by
     * reference to tell whether setPositiveButton or setNegativeButton ran, so a null listener
     * passed there also counts as set.
     */
    private DialogInterface.OnClickListener EmptyListen = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };
    private DialogInterface.OnClickListener negativeButtonListen = EmptyListen;
    private DialogInterface.OnClickListener positiveButtonListen = EmptyListen;
    /**
     * Root of the inflated layout; it is the only view given to the superclass, and every setter
     * edits children found in it by id.
     */
    private final View dialogView;

    public AlertDialogBuild(Context context, String title, int dialogType) {
        super(context);
        dialogView = LayoutInflater.from(context).inflate(
                R.layout.mz_dialog_container_view, null);
        TextView tvTitle = (TextView) dialogView
                .findViewById(R.id.dialog_title_tv);
        // 判断是否只显示一个按钮
        if (dialogType == DIALOG_TYPE_ONLY_SHOW_CONFIRM) {
            // Only one button row is visible; for example dialogType 1 hides the
            // confirm-and-cancel row and shows the single confirm row.
            dialogView.findViewById(R.id.dialog_sure_and_cancel_ll)
                    .setVisibility(View.GONE);
            dialogView.findViewById(R.id.dialog_only_sure_ll).setVisibility(
                    View.VISIBLE);
        } else {
            dialogView.findViewById(R.id.dialog_sure_and_cancel_ll)
                    .setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.dialog_only_sure_ll).setVisibility(
                    View.GONE);
        }
        // A null or empty title hides the title view instead of leaving a blank line.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        // Called through super so the overridden setView below, which only appends into the
        // content container, is bypassed for the root view.
        super.setView(dialogView);
        // Back-key cancel is on by default; callers change it with setCancelable after
        // construction.
        setCancelable(true);
    }

    @Override
    public AlertDialogBuild setView(View view) {
        // Appends into dialog_content_ll rather than replacing the dialog view, so repeated calls
        // stack views; a null view leaves the layout unchanged.
        if (view != null) {
            LinearLayout contentView = (LinearLayout) dialogView
                    .findViewById(R.id.dialog_content_ll);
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
        // Hides the custom-view container and shows the message text, so a message and views added
        // through setView are not shown together.
        dialogView.findViewById(R.id.dialog_content_ll).setVisibility(View.GONE);
        TextView tvMessage = (TextView) dialogView
                .findViewById(R.id.dialog_message_tv);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(message);
        return this;
    }

    public AlertDialogBuild setSingleButtonText(String text) {
        // Only relabels the single confirm button; the two-button row keeps its texts.
        Button button = (Button) dialogView.findViewById(R.id.dialog_sure_btn);
        button.setText(text);
        return this;
    }

    /**
     * Puts one listener on the cancel, confirm and single-confirm buttons. A view holds only one
     * click listener, so a later call replaces the routes from setPositiveButton and
     * setNegativeButton, and the reverse also holds; the listener can tell the buttons apart by
     * view id.
     */
    public void setButtonListen(View.OnClickListener btnListen) {
        dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(
                btnListen);
        dialogView.findViewById(R.id.dialog_sure).setOnClickListener(btnListen);
        dialogView.findViewById(R.id.dialog_sure_btn).setOnClickListener(
                btnListen);
    }

    @Override
    public AlertDialogBuild setPositiveButton(int textId,
                                              DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getResources().getText(textId),
                listener);
    }

    @Override
    public AlertDialogBuild setPositiveButton(CharSequence text,
                                              DialogInterface.OnClickListener listener) {
        TextView button = (TextView) dialogView.findViewById(R.id.dialog_sure);
        TextView singleButton = (TextView) dialogView.findViewById(R.id.dialog_sure_btn);
        // Null or empty text keeps the layout's default label; both confirm buttons get the same
        // text and handler, so the positive action works in either layout.
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
            singleButton.setText(text);
        }
        positiveButtonListen = listener;
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveButtonListen != null) {
                    // The button's view id is passed as the which argument, not a DialogInterface
                    // button constant; when a listener is set the dialog is not dismissed here, so
                    // that listener must dismiss it itself.
                    positiveButtonListen.onClick(dialog, v.getId());
                } else {
                    // With a null listener the click only dismisses; create() has stored the
                    // dialog in this case because null differs from EmptyListen.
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
        TextView button = (TextView) dialogView.findViewById(R.id.dialog_cancel);
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        negativeButtonListen = listener;
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (negativeButtonListen != null) {
                    // Unlike the positive path, the dialog is dismissed after the listener runs,
                    // whether or not a listener was given.
                    negativeButtonListen.onClick(dialog, v.getId());
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        // Example: if neither button method was called, both fields still hold EmptyListen and the
        // field stays null; after setNegativeButton("x", null) the field is set.
        if (positiveButtonListen != EmptyListen
                || negativeButtonListen != EmptyListen) {
            this.dialog = dialog;
        }
        // Touch-outside cancel is always turned off here; callers that want it must re-enable it
        // on the returned dialog after create().
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public AlertDialogBuild setCancelText(String cancelText) {
        TextView btnCancel = (TextView) dialogView.findViewById(R.id.dialog_cancel);
        // Null or empty text keeps the layout's default label; AlertDialogs relies on this when it
        // passes null or empty strings.
        if (!TextUtils.isEmpty(cancelText)) {
            btnCancel.setText(cancelText);
        }
        return this;
    }

    public AlertDialogBuild setConfirmText(String sureText) {
        TextView btnSure = (TextView) dialogView.findViewById(R.id.dialog_sure);
        if (!TextUtils.isEmpty(sureText)) {
            btnSure.setText(sureText);
        }
        return this;
    }

    public View getDialogView() {
        return dialogView;
    }
}
