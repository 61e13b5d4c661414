package com.draderio.mapzone.ansyctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

public class CommonTask extends AsyncTask<Void, Void, Object> implements
		DialogInterface.OnDismissListener {

	private ProgressDialog dialog;
	private CommonTaskListener commonTaskListener;
	private Context mContext;
	private String message = "";
	private int resId;
	private boolean isClosable = false;

	/**
	 * The message is resolved from resources at construction. The dialog is not cancelable unless
	 * isClosable is passed as true.
	 */
	public CommonTask(Context context, int resId,
			CommonTaskListener commonTaskListener) {
		this(context, context.getResources().getString(resId), false,
				commonTaskListener);
	}

	public CommonTask(Context context, int resId, boolean isClosable,
			CommonTaskListener commonTaskListener) {
		this(context, context.getResources().getString(resId), isClosable,
				commonTaskListener);
	}

	public CommonTask(Context context, String message,
			CommonTaskListener commonTaskListener) {
		this(context, message, false, commonTaskListener);
	}

	public CommonTask(Context context, String message, boolean isClosable,
			CommonTaskListener commonTaskListener) {
		this.mContext = context;
		this.message = message;
		this.commonTaskListener = commonTaskListener;
		this.isClosable = isClosable;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(mContext);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		// isClosable decides whether the user can dismiss the dialog. Any dismissal cancels the task
		// through onDismiss.
		dialog.setCancelable(isClosable);
		dialog.show();
		dialog.setOnDismissListener(this);
	}

	@Override
	protected Object doInBackground(Void... params) {
		Object result = null;
		try {
			// Exceptions from doingOperate are printed and swallowed, so resultOperate receives
			// null and must handle it.
			result = commonTaskListener.doingOperate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The dismiss listener is removed first, so resultCancel does not run after a normal
		// finish, whoever closes the dialog.
		if (dialog != null) {
			dialog.setOnDismissListener(null);
		}
		// Returning true from resultOperate leaves the dialog showing. The caller can then close
		// it via getDialog().
		if (!commonTaskListener.resultOperate(mContext, result)) {
			try {
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
				}
			} catch (Exception e) {
				dialog = null;
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (this != null && this.isCancelled() == false) {
			this.cancel(true);
		}
		commonTaskListener.resultCancel(mContext);
	}

	public ProgressDialog getDialog() {
		return dialog;
	}
}
