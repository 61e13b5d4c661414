/*
 * Android service that runs offline tile download tasks one at a time. Tasks come from
 * MzOfflineTaskManager, and each one gets a MzTileDownloadController that is cached by task id;
 * currentController is the one now running. startDownload sends an intent, and onStartCommand
 * hands the chosen task to downloadTask. The service listens to its controllers, and when a task
 * reaches FINISH it shows a notification, drops that controller and starts the next waiting task,
 * or stops itself if there is none. An EnvironmentalHelper puts the running controller into
 * waiting when the network or the setting forbids download, and starts a waiting task again when
 * download is allowed. The static instance and downloadListener let other code reach the service
 * and mirror its callbacks.
 */
package cn.dradavo.mapzone.wiget.offline;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.Notify;
import cn.dradavo.mapzone.wiget.offline.ui.OfflineMapActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.MzTaskDownloadListen;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.MzTileDownloadController;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineDownloadTask;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineTaskManager;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.TaskTilesDataHelper;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.NetworkUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import okhttp3.OkHttpClient;

/*

 * @Description 离线下载服务类
 * 

 */
public class MzOfflineService extends Service implements MzTaskDownloadListen {
	/**
	 * Keeps one controller per task id so a resumed task uses the same controller. Entries are
	 * removed on finish or removeTask, and all are closed in onDestroy.
	 */
	private HashMap<Long, MzTileDownloadController> controllerCache = new HashMap<Long, MzTileDownloadController>();

	private OkHttpClient client;

	/**
	 * Built lazily, then shared by every controller the service creates.
	 */
	public OkHttpClient getClient() {
		if (client == null) {
			client = new OkHttpClient.Builder()
					.connectTimeout(60, TimeUnit.SECONDS)
					.readTimeout(60, TimeUnit.SECONDS)
					.writeTimeout(60, TimeUnit.SECONDS)
					.retryOnConnectionFailure(true)
					.build();
		}
		return client;
	}

	/**
	 * Set in onCreate and cleared in onDestroy only when it still refers to this service, so it is
	 * null while no service is running.
	 */
	private static MzOfflineService instance;

	public static MzOfflineService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		isClose = false;
		// A service started through startForegroundService must call startForeground, so this is
		// done as soon as the service is created.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			setForegroundService();
		}
		// The helper's constructor does not call the listener, so the first allow or forbid
		// decision comes from a later network or config event.
		onEnvironmentalChangeListen = new EnvironmentalHelper(getBaseContext(), environmentalListen);
		onEnvironmentalChangeListen.registerReceiver();
	}

	private EnvironmentalHelper onEnvironmentalChangeListen;
	private EnvironmentalHelper.IEnvironmentalChangeListen environmentalListen = new EnvironmentalHelper.IEnvironmentalChangeListen() {
		@Override
		public void onEnvironmentalChange(int state, boolean downloadEnable) {
			if (downloadEnable) {
				// 下载可以继续
				if (downloadNextTask()) {
					// Posted to the main looper so the toast appears on the UI thread, whichever
					// thread delivered the event.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "离线影像在后台开始下载", Toast.LENGTH_LONG)
									.show();
						}
					});
				}
			} else {
				// 下载禁止
				if (isDownloading()) {
					// Only the running controller is told to wait; currentController stays set, so
					// isDownloading then depends on that controller's own state.
					currentController.waitDownload();
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(
									getApplicationContext(),
									(state == EnvironmentalHelper.OFFLINE_USER_SETTING_CHANGE ? "由于设置变化"
											: "由于网络变化")
											+ "，离线影像已停止下载",
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
	};

	@RequiresApi(api = Build.VERSION_CODES.O)
	public void setForegroundService() {
		String channelId = "10000";
		String serviceName = "离线影像下载服务";
		String channelName = getString(R.string.app_name) + serviceName;
		//构造NotificationChannel
		NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,
				NotificationManager.IMPORTANCE_LOW);
		notificationChannel.setDescription(serviceName);
		//获取一个Notification构造器
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
		builder.setSmallIcon(R.drawable.ic_launcher) // 设置状态栏内的小图标
				.setContentTitle(serviceName)
				.setContentText(serviceName)
				.setAutoCancel(true)
				.setOngoing(true);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(notificationChannel);
		// The foreground notification id differs from DEFAULT_DOWLOAD_NOTIFY_ID, which the
		// progress and completion notifications use.
		startForeground(21000, builder.build());
	}

	public static final String TASK_ID_DOWNLOAD = "taskId";
	private final static String TASK_DOWNLOADING_TOAST = "离线影像在后台开始下载";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The default result is kept. A null intent starts nothing.
		int result = super.onStartCommand(intent, flags, startId);
		if (intent != null) {
			// When the extra is missing the value is -1, which means taking the next waiting task.
			long taskId = intent.getLongExtra(TASK_ID_DOWNLOAD, -1);
			MzOfflineDownloadTask task = getDownloadTask(taskId);
			if (downloadTask(task)) {
				Toast.makeText(getBaseContext(), TASK_DOWNLOADING_TOAST,
						Toast.LENGTH_LONG).show();
			}
		}
		return result;
	}

	private MzOfflineDownloadTask getDownloadTask(long taskId) {
		MzOfflineDownloadTask task;
		if (taskId == -1) {
			task = getNextDownloadTask();
		} else {
			// An unknown id yields null, and downloadTask then does nothing.
			task = MzOfflineTaskManager.getInstance().getTask(taskId);
		}

		return task;
	}

	private boolean downloadNextTask() {
		MzOfflineDownloadTask task = getNextDownloadTask();
		return downloadTask(task);
	}

	/**
	 * @Description 开始下载一个任务，返回是否可以下载
	 */
	private boolean downloadTask(MzOfflineDownloadTask task) {
		// isDownloading is checked before the class lock and again inside it, so two callers
		// cannot both install a controller. The controller is started outside the lock. If the
		// network is not allowed or another task is running, the task is marked WAITING. Example:
		// B is requested while A runs, so B waits, and A's FINISH then picks up B through
		// downloadNextTask.
		boolean result = false;
		if (task != null) {
			if (checkNetwork(getBaseContext(), false) && !isDownloading()) {
				synchronized (MzOfflineService.class) {
					if (isDownloading()) {
						return result;
					}
					currentController = getDownloadController(task);
					task.setState(MzOfflineDownloadTask.TASK_STATE_DOWNLOADING);
				}
				// Created once per service lifetime and reused; until it exists,
				// onStateChangeListen skips notification updates.
				if (downloadNotify == null) {
					downloadNotify = createProgressNotify(getBaseContext());
				}
				// The listener is set before start so the first state callbacks reach the service.
				currentController.setDownloadTaskListen(this);
				currentController.start();
				result = true;
			} else {
				task.setState(MzOfflineDownloadTask.TASK_STATE_WAITING);
				Toast.makeText(getBaseContext(), "等待下载中",
						Toast.LENGTH_LONG).show();
			}
		}
		return result;
	}

	private MzTileDownloadController getDownloadController(MzOfflineDownloadTask task) {
		MzTileDownloadController controller = controllerCache.get(task.getId());
		if (controller == null) {
			controller = new MzTileDownloadController(getBaseContext(), getClient(), task);
			controllerCache.put(task.getId(), controller);
		}
		return controller;
	}

	private static MzTaskDownloadListen downloadListener = null;

	public static void setDownloadTaskListen(MzTaskDownloadListen downloadListen) {
		downloadListener = downloadListen;
	}

	/**
	 * Returns the first WAITING task in the order the manager's list gives, or null if there is
	 * none.
	 */
	private MzOfflineDownloadTask getNextDownloadTask() {
		ArrayList<MzOfflineDownloadTask> taskList = MzOfflineTaskManager.getInstance()
				.getDownloadingTask();
		for (MzOfflineDownloadTask task : taskList) {
			if (task.getState() == MzOfflineDownloadTask.TASK_STATE_WAITING) {
				return task;
			}
		}
		return null;
	}

	@Override
	public void onDestroy() {
		Log.i("offline", "关闭离线下载服务");
		// The environment listener is detached first, so no event can start a task during
		// teardown.
		onEnvironmentalChangeListen.unregisterReceiver();
		if(currentController != null){
			currentController.waitDownload();
			currentController = null;
		}
		// Every cached controller is closed and the cache emptied; the static listener is cleared
		// too.
		Set<Long> taskIds = controllerCache.keySet();
		for (Long taskId : taskIds) {
			MzTileDownloadController controller = controllerCache.get(taskId);
			controller.close();
		}
		controllerCache.clear();
		downloadListener = null;
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private boolean isClose = false;

	/**
	 * isClose is set first so callbacks that arrive after this are dropped by the listener
	 * methods; onCreate resets it.
	 */
	public void close() {
		isClose = true;
		if(currentController != null){
			currentController.waitDownload();
			currentController = null;
		}
		Intent intent = new Intent(this, MzOfflineService.class);
		stopService(intent);
	}

	private MzTileDownloadController currentController;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void startDownload(Context context) {
		startDownload(context, -1);
	}

	/**
	 * A specific task id triggers a network check with error display, but its result does not stop
	 * the start; -1 skips the check. The method returns true in every case.
	 */
	public static boolean startDownload(Context context, long taskId) {
		if (taskId != -1) {
			checkNetwork(context, true);
		}
		Intent intent = new Intent(context, MzOfflineService.class);
		intent.putExtra(TASK_ID_DOWNLOAD, taskId);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
		return true;
	}

	public boolean isDownloading() {
		synchronized (MzOfflineService.class) {
			// Uses the same class lock as downloadTask.
			return (currentController != null && currentController.isDownloading());
		}
	}

	public boolean isDownloading(MzOfflineDownloadTask task) {
		// True whenever the current controller belongs to this task, even if that controller is
		// waiting rather than downloading.
		if (currentController != null && currentController.getTask().getId() == task.getId()) {
			return true;
		}
		return false;
	}

	@Override
	public void onStateChangeListen(MzOfflineDownloadTask offlineTask, int state) {
		// Callbacks for deleted tasks, or after close, reach neither the static listener nor the
		// notification.
		if (isClose || offlineTask.isDelete()) {
			return;
		}
		if (downloadListener != null) {
			downloadListener.onStateChangeListen(offlineTask, state);
		}
		if (downloadNotify == null) {
			return;
		}

		// WAITING and PAUSE make the notification clearable and show it. DOWNLOADING resets
		// progress to 0 of 1000 and makes it non-clearable. FINISH chains to the next task.
		switch (state) {
		case MzOfflineDownloadTask.TASK_STATE_WAITING:
			downloadNotify.setNoClear(false);
			downloadNotify.setTicker("");
			downloadNotify.show(DEFAULT_DOWLOAD_NOTIFY_ID);
			break;
		case MzOfflineDownloadTask.TASK_STATE_DOWNLOADING:
			downloadNotify.setTicker("影像开始下载");
			downloadNotify.setProgress(1000, 0);
			downloadNotify.setNoClear(true);
			break;
		case MzOfflineDownloadTask.TASK_STATE_PAUSE:
			downloadNotify.setNoClear(false);
			downloadNotify.setTicker("下载已暂停");
			downloadNotify.show(DEFAULT_DOWLOAD_NOTIFY_ID);
			break;
		case MzOfflineDownloadTask.TASK_STATE_FINISH:
			onDownloadTaskFinish();
			currentController = null;
			controllerCache.remove(offlineTask.getId());
			// Each finished task starts the next WAITING one; when none is left, close stops the
			// service.
			if (!downloadNextTask()) {
				close();
			}
			break;
		}
	}

	private final static int DEFAULT_DOWLOAD_NOTIFY_ID = 100023;

	private void onDownloadTaskFinish() {
		//当下载完成时，发了一条消息
		MapControl mainMapControl = MapzoneApplication.getInstance().getMainMapControl();
		// Relies on the main map control's context being an Activity. The completion notification
		// reopens that activity's class, or the offline map screen when no main map control exists.
		Class<?> activityClass = OfflineMapActivity.class;
		if (mainMapControl != null) {
			activityClass = ((Activity) mainMapControl.getContext()).getClass();
		}
		Context mContext = getBaseContext();
		PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, activityClass),
				0);
		Notify mNotify = new Notify(mContext, "",
				"下载完成", "离线地图下载完成", mPendingIntent);
		// Shown under the same id that the progress notification uses.
		mNotify.show(DEFAULT_DOWLOAD_NOTIFY_ID);

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(MapzoneApplication.getInstance().getBaseContext(), "离线任务下载完成",
						Toast.LENGTH_LONG).show();

				MapControl mainMap = MapzoneApplication.getInstance().getMainMapControl();
				if (null != mainMap) {
					mainMap.refreshAll();
				}
			}
		});
	}

	@Override
	public void onTileCountChange(MzOfflineDownloadTask offlineTask, long zoneTileCount,
								  long zoneDownloadTile) {
		if (isClose || offlineTask.isDelete()) {
			return;
		}
		if (downloadListener != null) {
			downloadListener.onTileCountChange(offlineTask, zoneTileCount,
					zoneDownloadTile);
		}
		// Arguments are total tiles first, then downloaded tiles.
		downloadNotify.setProgress(zoneTileCount, zoneDownloadTile);
	}

	private Notify downloadNotify;

	private Notify createProgressNotify(Context content) {
		PendingIntent mPendingIntent = PendingIntent.getActivity(content, 0,
				new Intent(content, OfflineMapActivity.class), 0);
		Notify mNotify = new Notify(content, "进入后台下载",
				"下载离线地图", "下载离线数据", mPendingIntent);
		mNotify.setNoClear(true);
		mNotify.setAutoCancel(false);
		mNotify.closeShake();
		mNotify.show(DEFAULT_DOWLOAD_NOTIFY_ID);
		return mNotify;
	}

	public void pauseTask(MzOfflineDownloadTask task) {
		// The task is paused only if it is the running one; afterwards any WAITING task may start.
		pause(task);
		downloadNextTask();
	}

	private void pause(MzOfflineDownloadTask task) {
		if (currentController != null) {
			MzOfflineDownloadTask downloadTask = currentController.getTask();
			if (downloadTask.getId() == task.getId()) {
				currentController.pauseDownload();
				currentController = null;
			}
		}
	}

	public static boolean checkNetwork(Context context, boolean isShowError) {
		return NetworkUtils.isAllowedDownloadOffline(context, isShowError);
	}

	public void removeTask(MzOfflineDownloadTask task) {
		// Pauses the task if it is running, forgets its controller, resets and closes the
		// notification, then tries the next waiting task.
		pause(task);
		controllerCache.remove(task.getId());
		if (downloadNotify != null) {
			downloadNotify.setNoClear(false);
			downloadNotify.setTicker("");
			downloadNotify.setProgress(100, 0);
			downloadNotify.show(DEFAULT_DOWLOAD_NOTIFY_ID);
			downloadNotify.close();
		}
		downloadNextTask();
	}

	public long getDownloadProgress(Context context, MzOfflineDownloadTask task) {
		// A cached controller reports live progress; otherwise the downloaded count is read from
		// the task's tile database.
		MzTileDownloadController controller = controllerCache.get(task.getId());
		long progress;
		if (controller != null) {
			progress = controller.getDownloadProgress();
		} else {
			TaskTilesDataHelper taskDataBase = MzOfflineTaskManager.getInstance().getTaskDataBase(task);
			progress = taskDataBase.getDownloadCount();
		}
		return progress;
	}
}
