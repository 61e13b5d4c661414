package com.calvira.dradavo.asynctask;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

public class CommonTask extends AsyncTask<Void, Void, Object> implements
		DialogInterface.OnDismissListener
{
	private Context mContext;
	private int resId;
	CustomProgressDialog dialog;
	private CommonTaskListener commonTaskListener;
	// 对话框可否关闭
	private boolean isClosable;

	public CommonTask(Context context, int resId, boolean isClosable,
			CommonTaskListener commonTaskListener)
	{
		this.mContext = context;
		this.resId = resId;
		this.commonTaskListener = commonTaskListener;
		this.isClosable = isClosable;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// 弹出显示对话框
		dialog = new CustomProgressDialog(mContext);
		dialog.setMessage(mContext.getResources().getString(resId));
		dialog.setIndeterminate(true);
		// isClosable decides whether the user can dismiss the dialog, and a dismiss in turn cancels
		// the task.
		dialog.setCancelable(isClosable);
		dialog.show();
		// 注册监听
		dialog.setOnDismissListener(this);
	}

	@Override
	protected Object doInBackground(Void... params)
	{
		// This runs on the worker thread, so the listener must not touch views here.
		return commonTaskListener.doingOperate();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		super.onPostExecute(result);

		commonTaskListener.resultOperate(mContext, result);

		try
		{
			if (dialog != null && dialog.isShowing())
			{
				// The dismiss listener is removed first, so resultCancel does not run after a
				// normal finish.
				dialog.setOnDismissListener(null);
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e)
		{
			dialog = null;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{

		if (this != null && !this.isCancelled())
		{
			this.cancel(true);
		}

		commonTaskListener.resultCancel(mContext);
	}
}
