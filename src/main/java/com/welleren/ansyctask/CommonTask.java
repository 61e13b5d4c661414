/*
 * Runs a CommonTaskListener's doingOperate on a background thread behind an indeterminate
 * ProgressDialog, then passes its result to resultOperate on the UI thread. The dialog is closed
 * only when resultOperate returns false. Any dismissal of the dialog reaches onDismiss, which
 * cancels the task and calls resultCancel. That includes the dismissal after a false result and a
 * user cancel when isClosed is true.
 */
package com.welleren.ansyctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

public class CommonTask extends AsyncTask<Void, Void, Object>
		implements DialogInterface.OnDismissListener {

	private ProgressDialog dialog;
	private boolean isClosed;
	private int resId;
	private String message = "";
	private com.welleren.ansyctask.CommonTaskListener commonTaskListener;
	private Context mContext;

	public CommonTask(Context context, String message, boolean isClosed,
			CommonTaskListener commonTaskListener) {
		mContext = context;
		this.message = message;
		this.commonTaskListener = commonTaskListener;
		this.isClosed = isClosed;
	}

	public CommonTask(Context context, String message,
			CommonTaskListener commonTaskListener) {
		this(context, message, false, commonTaskListener);
	}

	public CommonTask(Context context, int resId,
			CommonTaskListener commonTaskListener) {
		this(context, context.getResources().getString(resId), false,
				commonTaskListener);
	}

	public CommonTask(Context context, int resId, boolean flag,
			CommonTaskListener commonTaskListener) {

		this(context, context.getResources().getString(resId), flag,
				commonTaskListener);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(mContext);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		// isClosed decides whether the back key can close the dialog and so cancel the task.
		dialog.setCancelable(isClosed);
		dialog.show();
		dialog.setOnDismissListener(this);
	}

	@Override
	protected Object doInBackground(Void... params) {
		return commonTaskListener.doingOperate();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		boolean flag = commonTaskListener.resultOperate(mContext, result);
		// 操作成功不取消
		if (!flag) {
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			} catch (Exception e) {
				dialog = null;
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// cancel(true) interrupts doInBackground if it is still running. resultCancel is called on
		// every dismiss, even after a normal finish.
		if (this != null && !this.isCancelled()) {
			this.cancel(true);
		}
		commonTaskListener.resultCancel(mContext);
	}
}
