/*
 * Runs a subclass's doingOperate off the UI thread behind an indeterminate ProgressDialog, then
 * handles the outcome on the UI thread. A thrown Exception goes to uncaughtException, or else to
 * an alert with its stack trace; a normal result goes to resultOperate, whose return value decides
 * who closes the dialog. Any dismissal reaches onDismiss, which cancels the task and calls
 * resultCancel.
 */
package com.calvira.dradavo.commontask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.calvira.dradavo.utils.MapzoneConfig;

/**
 * 封装的带dialog的异步操作，但是请读者解析底层实现，在使用过程种可能遇到的问题
 */
public abstract class MzCommonTask  extends AsyncTask<Void, Void, Object> implements
DialogInterface.OnDismissListener
{
	private Context mContext;
	private String message = "";
	private ProgressDialog dialog;
	// 对话框可否关闭的，默认false(即不可关闭)
	private boolean isClosed;
	/**
	 * 异步执行时捕捉的异常对象
	 */
	private Exception exception;
	
	public MzCommonTask(Context context, String message, boolean isClosed)
	{
		this.mContext = context;
		this.message = message;
		this.isClosed = isClosed;
	}
	
	public MzCommonTask(Context context, String message){
		this(context,message,false);
		
		}
	public MzCommonTask(Context context, int resId) {
		this(context,context.getResources().getString(resId),false);
		
	}
	
	public MzCommonTask(Context context, int resId, boolean isClosed) {
		this(context,context.getResources().getString(resId),isClosed);
		
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// 弹出显示对话框
		dialog = new ProgressDialog(mContext);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		// With isClosed true, pressing back dismisses the dialog, which through onDismiss cancels
		// the task.
		dialog.setCancelable(isClosed);
		dialog.show();

		// 注册监听
		dialog.setOnDismissListener(this);
	}

	/**
	 * Returns true once the update is posted to the UI thread; it returns false before
	 * onPreExecute, after closeDialog, or when the context is not an Activity. The message field
	 * stays unchanged.
	 */
	public boolean setMessage(final String message){
		boolean result = false;
		if(dialog!=null&&mContext instanceof Activity){
			((Activity)mContext).runOnUiThread(new Runnable(){
				@Override
				public void run() {
					    dialog.setMessage(message);
					}
				});
			result = true;
			}
		
		    return result;
		}
	
	@Override
	protected Object doInBackground(Void... params)
	{
		exception = null;
		Object object = null;
		
		try{
			// Only Exception is caught; the returned value is then null, and onPostExecute tells
			// failure apart by the exception field, not by the null.
			return doingOperate();
		}catch(Exception ex){
			exception = ex;
			ex.printStackTrace();
		}
		
		return object;
	}
	
	/**
	 * 进度框关闭时回调，子类可重写该方法做清理操作
	 */
	protected void resultCancel(Context context){
	}
	
	/**
	 * 
	* @Description: 用于异步的时候抛出的异常对象
	* @return
	 */
	public Exception getException(){
		return exception;
	}
	

	@Override
	protected void onPostExecute(Object result)
	{
		// 判断doInBackground是否报错，即当exception不为空时候，则认为doInBackground报错
		if(exception!=null){
			//如果出现发送错误则分为两种情况，先尝试是否有子类实现的异常处理，否则封装的异常处理
			closeDialog();
			// 子类实现异常处理失败，则执行MzCommonTask中实现的的异常
			if(!uncaughtException(mContext,exception)){
				String message = Log.getStackTraceString(exception);		
		        message = "错误信息：\n" + message;
				showMessage(mContext,message);
			}
		}else{
			//1、如果resultOperate返回false，说明没有对dialog进行处理，所以要关闭dialog
			//2、如果resultOperate如果存在，但是嵌套里面的子类中的代码中存在显示dialog，因为嵌套，已经逮不到该dialog了，需要手动关闭
			try {
				// A false return means the subclass left the dialog alone, so it is closed here;
				// true means the subclass has taken it over, for example through getDialog.
				if(!resultOperate(mContext,result)){
					closeDialog();
				}
			} catch(Exception e){
				e.printStackTrace();
				closeDialog();
				
				
				// 子类的resultOperate方法报错时，直接将错误信息显示出来
				String message = Log.getStackTraceString(e);
				message = "错误信息：\n" + message;
				showMessage(mContext, message);
			}
		}
	}
	
	/**
	 * 显示消息
	 * 
	 * @param context
	 * @param message
	 */
	protected void showMessage(Context context, String message)
	{
		String appName = MapzoneConfig.getInstance().getAppName();
		AlertDialog.Builder tempBuilder = new AlertDialog.Builder(context)
				.setTitle(appName).setMessage(message)
				.setPositiveButton("确定", null);
		AlertDialog dialog = tempBuilder.create();
		dialog.show();
	}
	
	/**
	 * 
	* @Description: 在异步操作中捕捉到了异常，子类对该异常进行处理，并返回true,否则返回false
	* @return
	 */
	protected abstract boolean uncaughtException(Context _context,Exception _exception);
	/**
	 * 
	* @Description: 异步操作执行完后处理结果
	* @param result 
	* @return:false表示由本类关闭对话框，true表示对话框已经被嵌套在子类中自行处理
	 */
	protected abstract boolean resultOperate(Context _context,Object result);
	/**
	 * 
	* @Description: 使用需要注意该类或者其嵌套的类，在进度框显示期间所做的操作，以及对于返回值得处理。
	* 建议对既可以在当前类中完成的操作，不要放到嵌套的子类中执行
	* @return
	 */
	protected abstract Object doingOperate();
	
	/**
	 * Clears the field only when the dialog was still showing, so getDialog returns null
	 * afterwards. The dismiss listener stays attached, so onDismiss and resultCancel also follow a
	 * normal or a failed finish.
	 */
	protected void closeDialog(){
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
			dialog = null;
		}
	}
	
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		
		
		// If the dismissal comes before the work finishes, cancel(true) interrupts the background
		// thread and AsyncTask then skips onPostExecute, so neither resultOperate nor
		// uncaughtException runs.
		if (this != null && !this.isCancelled())
		{
			this.cancel(true);
		}
		
		resultCancel(mContext);
		
	}
	
	protected ProgressDialog getDialog(){
		return dialog;
	}
}
