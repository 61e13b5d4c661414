package com.calvira.dradavo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's waiting dialog: a spinner with an optional message.
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	public CustomProgressDialog(Context context, String message) {
		this(context);
		setMessage(message);
	}
}
