/*
 * Builds an Android status-bar notification through one Notification.Builder kept for the object's
 * lifetime, and reposts it under a remembered id so later calls change the same entry. The
 * constructor gets the NotificationManager, registers a channel first on API 26 and above, and
 * sets the ticker, title and text only when they are non-empty. show(id) builds from the builder,
 * adds the ongoing and no-clear flags when setNoClear(true) was called, posts the result and
 * stores the id. setProgress, update and close act on that stored id, so show must run first. The
 * setters only change the builder, and their effect appears at the next show or update.
 */
package cn.dradavo.mapzone.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.dradavo.mapzone.R;

/**
 * 一个方便弹出进度通知的辅助类
 */
public class Notify {
	
	/**
	 * Used only as the request code of the PendingIntent in setContentIntent_Activity, not as a
	 * notification id.
	 */
	private static final int DEFAULT_NOTIFYID = 1;    
	private static final String CHANNEL_ID = "notify1";
	/**
	 * -1 means the notification has not been shown yet; update and close do nothing while it stays
	 * -1.
	 */
	private int notifyId = -1;    
	/** 滚动条最大值 */
	private static final int MAX_PROGRESS = 1000;
	private NotificationManager notificationManager;
	/** 表示该Notification不能被取消，只有程序GG再会消失 */
	private boolean noClear = false;
	/** 默认的状态栏Icon，取得是自己程序的图标 */
	private static final int DEFAULT_SMALL_ICON_ID = R.drawable.ic_notification;
	private NotificationChannel channel;
	
	private Notification.Builder builder = null;
	
	public Notify(Context context, String tickerText, String title, String content, PendingIntent contentIntent) {
		notificationManager = (NotificationManager) context.
				getSystemService(Context.NOTIFICATION_SERVICE);
		// From API 26 a notification must name a registered channel, so the channel is created
		// before the builder that uses CHANNEL_ID.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			createNotificationChannel();
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}

		if(!TextUtils.isEmpty(tickerText)) {
			builder.setTicker(tickerText);
		} 
		if(!TextUtils.isEmpty(title)) {
			builder.setContentTitle(title);
		}
		if(!TextUtils.isEmpty(content)) {
			builder.setContentText(content);
		}
		
		// Tapping the notification removes it by default; setAutoCancel(false) turns this off
		// before the next show.
		builder.setAutoCancel(true);	
		builder.setWhen(System.currentTimeMillis());
		// Vibration is on by default until closeShake clears it; on API 26 and above the channel's
		// settings decide sound and vibration instead.
		builder.setDefaults(Notification.DEFAULT_VIBRATE);
		builder.setSmallIcon(DEFAULT_SMALL_ICON_ID);
		if(contentIntent != null) {
			builder.setContentIntent(contentIntent);
		}
	}
	
	public Notify(Context context, String title, String content) {
		this(context, null, title, content, null);  
	}
	
	public Notify(Context context, String tickerText, String title, String content) {
		this(context, tickerText,title,content,null);
	}
	
	@TargetApi(26)
	private void createNotificationChannel() {
		// 创建NotificationChannel
		channel = new NotificationChannel(CHANNEL_ID,"Channel1", NotificationManager.IMPORTANCE_DEFAULT);
		// A silent channel with vibration off, so notifications on it make no sound and do not
		// vibrate.
		channel.setSound(null, null);
		channel.enableLights(true);
		channel.enableVibration(false);
		notificationManager.createNotificationChannel(channel);
	}
	
	/**
	 * 显示通知
	 * @param notifyId 当前通知的id
	 * @return Notify实例
	 */
	@TargetApi(16)
	public Notify show(int notifyId) {  
		Notification notify;
        // build() exists from API 16; older versions fall back to the deprecated
        // getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	builder.setPriority(Notification.PRIORITY_DEFAULT);
        	notify = builder.build();
        } else {
        	notify = builder.getNotification();
        }

        // 设置通知不能被清除
        if (this.noClear) {
        	//FLAG_ONGOING_EVENT--将通知放到通知栏的"Ongoing"即"正在运行"组中
        	//FLAG_NO_CLEAR--表明该通知不能被清除
        	notify.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		}
		// 把Notification传递给NotificationManager
		notificationManager.notify(notifyId, notify);
		
		// Stored so setProgress, update and close repost or cancel this same entry.
		this.notifyId = notifyId;
		return this;
	}
	
	/**
	 * 设置进度条
	 * @param max 进度条的最大数值，-1表示总数未知
	 * @param progress 进度条已走的进度，取值范围 [0, max]
	 */
	public void setProgress(long max, long progress){
		// A max of -1 means the total is unknown, so no bar is set and the text shows only the raw
		// count.
		if(max==-1) {
			builder.setContentText("下载进度："+progress+"/计算中……");
			this.show(notifyId);
		} else {
			// Scales to the 0..1000 bar: progress 250 of max 800 gives 250*1000/800 = 312.5, which
			// rounds to 313.
			double percent = Math.round(progress * 1.0 * MAX_PROGRESS / max);			
			builder.setProgress(MAX_PROGRESS, (int)percent, false);	
			
			// Dividing the 0..1000 value by 10 gives a percentage with one decimal, e.g. 313
			// becomes "31.3%".
			percent = percent / 10;
			builder.setContentText("下载进度："+Double.toString(percent)+"%");
			this.show(notifyId);
		}
	}
	
	/**
	 * 获取当前通知的 RemoteViews
	 */
	@TargetApi(16)
	public RemoteViews getContentView() {
		// Builds a new Notification only to read its contentView; nothing is posted.
		return builder.build().contentView;
	}
	
	/** 重新刷新一次当前的通知 */
	public void update() {
		// Reposts only after a show has stored an id.
		if(this.notifyId != -1) {  
			this.show(this.notifyId); 
		}
	}
	
	public void closeShake(){       
		// Clears the DEFAULT_VIBRATE set in the constructor; this applies from the next show.
		builder.setDefaults(0);
	}  
	
	/**
	 *  取消通知 
	 */
	public void close() {
		if(this.notifyId != -1) {  
			// With noClear set, cancelAll removes every notification the app has posted, not only
			// this id.
			if(this.noClear == true) {
				notificationManager.cancelAll(); 
			} else {
				notificationManager.cancel(this.notifyId);
			}
		}
	}
	
	/**
	 * 设置通知是否不能被清除，默认可以清除
	 * @param isNoClear 是否断定通知不能取消
	 * @return Notify实例
	 */
	public Notify setNoClear(boolean isNoClear) {
		// Only read in show, so a change applies when the notification is next shown.
		this.noClear = isNoClear;
		return this;
	}
	
	/**
	 * 设置通知事件，打开指定的Activity
	 * @param activity 启动的Activity
	 */
	public void setContentIntent_Activity(Context context, Class<? extends Activity> activity) {
		// FLAG_ONE_SHOT lets this intent be sent only once; it replaces any content intent given
		// to the constructor.
		PendingIntent pendIntent = PendingIntent.getActivity(
				context, DEFAULT_NOTIFYID, 
				new Intent(context, activity), 
				PendingIntent.FLAG_ONE_SHOT);
		builder.setContentIntent(pendIntent);
	}
	
	public void setTicker(String sTicker) {
		builder.setTicker(sTicker);
	}
	
	/**
	 * 设置是否点击通知后清楚
	 * @param autoCancel true，点击通知后会清除通知，false则不会
	 */
	public void setAutoCancel(boolean autoCancel) {
		// Overrides the true that the constructor sets.
		builder.setAutoCancel(autoCancel);
	}

}
