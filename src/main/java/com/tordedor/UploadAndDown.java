/*
 * Runs a download or upload on a worker thread behind a modal progress dialog, then reports the
 * outcome in an alert. DataService reports to dialogMessage, which passes results on to
 * updownHandler, and the handler builds the alert. A start method must run before any callback,
 * because the handler takes its context from progressdialog.
 */
package com.tordedor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tornelor.AttachmentBean;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UploadAndDown {
	
	
	private ProgressDialog progressdialog;
	
	
	
	/**
	 * Caller's listener; only its onSuccess is called, and only after the user confirms the
	 * success alert.
	 */
	private UploadAndDownMessage message;
	
	
	private DataService dataService;
	
	private Thread thread;
	
	private Lock lock = new ReentrantLock();
	
	
	/**
	 * Adapter handed to DataService: it sends what 1 for success and what 2 for failure to
	 * updownHandler, with the text under the key message.
	 */
	private UploadAndDownMessage dialogMessage = new UploadAndDownMessage() {
		
		@Override
		public void onSuccess(String message, Object otherMessage) {
			// The progress dialog closes before the result alert is queued.
			progressdialog.dismiss();
			Message mes = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("message", message);
			mes.setData(bundle);
			mes.what = 1;
			updownHandler.sendMessage(mes);
		}

		@Override
		public void onReceiveMessage(int schedule, final String message, Object otherMessage) {
			// schedule goes straight to a bar whose maximum is 100. The text is set on the UI
			// thread; the bar posts its own update there.
			updownHandler.post(new Runnable() {
				@Override
				public void run() {
					progressdialog.setMessage(message);
				}
			});
			progressdialog.setProgress(schedule);
		}

		@Override
		public void onFail(String message, Object otherMessage) {
			progressdialog.dismiss();
			Message mes = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("message", message);
			mes.setData(bundle);
			mes.what = 2;
			updownHandler.sendMessage(mes);
		}
	};
	
	
	
	/**
	 * 文件上传下载界面的处理
	 */
	public Handler updownHandler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that builds this object, so
		// the alerts appear on that thread.
		@Override
		public void handleMessage(Message msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(progressdialog.getContext());

			switch (msg.what) {
			case 1:
			{
            	final String log = msg.getData().getString("message");
				builder
						.setCancelable(true)
						.setMessage(log)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The caller's onSuccess runs only once the button is tapped, with
								// the same text and a null extra.
								message.onSuccess(log, null);
							}
						});
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}

				break;
			// Failure alert: its button only closes it, and the caller's listener is not called.
			case 2:
				AlertDialog.Builder builder1 = new AlertDialog.Builder(progressdialog.getContext());
            {
            	builder1
                .setCancelable(true)
                .setMessage(msg.getData().getString("message"))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
               AlertDialog dialog = builder1.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
            }
                break;
			}

			super.handleMessage(msg);
		}
	};
	

	/**
	 * Both start methods reuse the DataService built here for path.
	 */
	public UploadAndDown(UploadAndDownMessage message, String path) {
		this.message = message;
		dataService = new DataService(path);
	}
	
	public int getRequestDataVersion(){
		return dataService.getRequestDataVersion();
	}
	
	public void setRequestDataVersion(int requestDataVersion){
		dataService.setRequestDataVersion(requestDataVersion);
	}
	
	/**
	 * Shows the download dialog on the calling thread, then starts a worker that calls requestData
	 * with a fresh random UUID; each call replaces the thread and dialog fields.
	 */
	public void RequestBlockActivity(final String zdbName, final String ip, final String project, final Map<String, Object> param, Context context){
		thread = new Thread(){
			@Override
			public void run() {
				// The listener is set inside the worker right before the request, so this run's
				// callbacks reach dialogMessage.
				dataService.setMessage(dialogMessage);
				String uuid = UUID.randomUUID().toString();
				dataService.requestData(zdbName, ip, project, uuid, param);
			}
		};
		
		
		progressdialog = new ProgressDialog(context);
		progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressdialog.setCancelable(false);
		progressdialog.setCanceledOnTouchOutside(false);
		progressdialog.setTitle("数据下载");
		progressdialog.setMax(100);
		progressdialog.show();
		thread.start();
	}
	
	
	/**
	 * Same flow as the download, except that the worker calls createDiff and the dialog carries
	 * the upload title.
	 */
	public void upLoadBlockActivity(final String zdbPath, final String ip, final String project, Context context, final String table, final AttachmentBean attachmentBean){
		thread = new Thread(){
			@Override
			public void run() {
				dataService.setMessage(dialogMessage);
				String uuid = UUID.randomUUID().toString();
				dataService.createDiff(zdbPath, ip, project, uuid, table, attachmentBean);
			}
		};
		progressdialog = new ProgressDialog(context);
		progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressdialog.setCancelable(false);
		progressdialog.setCanceledOnTouchOutside(false);
		progressdialog.setTitle("数据上传");
		progressdialog.setMax(100);
		progressdialog.show();
		thread.start();
	}

}
