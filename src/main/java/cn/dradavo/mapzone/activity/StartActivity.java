/*
 * Splash screen that prepares storage, configuration and data, and holds the hand-off to auto
 * sign-in. onCreate records the screen orientation, shows a blank layout and checks a fixed list
 * of nine runtime permissions. doBackup runs only once all of them are granted, reached in one of
 * three ways: directly, from the permission-request result, or from onRestart after the user
 * returns from the app settings page. doBackup builds the directory tree and copies default files
 * from assets, applies configuration and initialises the system database. It then starts a
 * background thread that repairs saved tracks; any refusal instead shows a dialog leading to
 * system settings.
 */
package cn.dradavo.mapzone.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.LinearLayout;

import cn.dradavo.mapzone.bussiness.AutoLoginBiz;
import cn.dradavo.mapzone.config.APPConfigReflection;
import cn.dradavo.mapzone.config.APPReleaseFileConfig;
import cn.dradavo.mapzone.config.APPSettingsReflection;
import cn.dradavo.mapzone.util.FileUtils;

import com.draderio.mapzone.uniform.panel.utils.TextHistoryManager;
import com.draderio.mapzone.utils.Utils;
import com.calvira.dradavo.systemDB.SystemDBHelper;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.track.TrackBean;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackPoint;

/**
 * @desc: 展示闪屏界面
 */
public class StartActivity extends Activity {
	/**
	 * Ties requestPermissions to onRequestPermissionsResult; results arriving with any other
	 * request code are ignored.
	 */
	private static final int MY_PERMISSION_REQUEST_CODE = 10000;
	/**
	 * Kept as a field so onRestart can re-check exactly the same list.
	 */
	private String[] strings;
	/**
	 * Once-only guard for doBackup, needed because both the permission result and onRestart can
	 * reach it.
	 */
	private boolean backupStarted;
	/**
	 * Hands on to the auto sign-in, which opens the main screen the application names and finishes
	 * the splash, so Back does not return to it. It only runs when a Message reaches this handler.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			AutoLoginBiz.getInstance().autoLogin(StartActivity.this);
			return false;
		}
	});

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置横竖屏
		initScreenOrientation();
		// 根据模式设置显示界面
		LinearLayout localLinearLayout = new LinearLayout(this);
		// An empty layout leaves a blank window while the setup work runs.
		setContentView(localLinearLayout);
		// 检查权限
		strings = new String[]{
				Manifest.permission.READ_CONTACTS, //R/W联系人
				Manifest.permission.GET_ACCOUNTS,  //获取账号信息
				Manifest.permission.READ_EXTERNAL_STORAGE,  //读取外部存储
				Manifest.permission.WRITE_EXTERNAL_STORAGE, //写入外部存储存储
				Manifest.permission.CAMERA,  // 相机
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE,  //读取手机信息、状态权限
				Manifest.permission.CALL_PHONE,  //打电话
		};
		// Runs synchronously, so when all permissions are already granted the whole file setup in
		// doBackup finishes on the main thread before onCreate returns.
		checkPermissionAllGranteds(strings);
	}


	private void checkPermissionAllGranteds(String[] permissions) {
		boolean isAllGranted = checkPermissionAllGranted(permissions);
		if (isAllGranted) {
			//如果所有的权限都授予了, 则直接初始化
			doBackup();
		} else {
			// 一次请求多个权限, 如果有权限没有被授予, 则向用户请求
			ActivityCompat.requestPermissions(this, permissions, MY_PERMISSION_REQUEST_CODE);
		}
	}

	//检查是否所有的权限都授予了
	private boolean checkPermissionAllGranted(String[] permissions) {
		// The first denied permission ends the check with false; an empty array would count as all
		// granted.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				// 只要有一个权限没有被授予, 则直接返回 false
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == MY_PERMISSION_REQUEST_CODE) {
			// Starts true, so an empty grantResults array, which the loop never enters, is also
			// treated as all granted.
			boolean isAllGranted = true;
			// 判断是否所有的权限都已经授予了
			for (int grant : grantResults) {
				if (grant != PackageManager.PERMISSION_GRANTED) {
					isAllGranted = false;
					break;
				}
			}
			// After a refusal, coming back from the settings page triggers onRestart, which checks
			// the permissions again.
			if (isAllGranted) {
				// 如果所有的权限都授予了, 则直接初始化
				doBackup();
			} else {
				// 如果所有的权限没有都授予, 则给出提示, 打开系统设置界面.
				openAppDetails();
			}
		}

	}

	/**
	 * 安装数据备份包
	 */
	private void doBackup() {
		if (backupStarted) {
			return;
		}
		// Set before any work, so if a later step throws, the setup is not retried by this
		// activity instance.
		backupStarted = true;
		this.initMZDir();
		new APPReleaseFileConfig(this).releaseConfig();
		new APPConfigReflection(this).reflectionConfig();
		new APPSettingsReflection(this).reflectionConfig();
		SystemDBHelper.getInstance();
		SystemDBHelper.init();
		handler.postDelayed(null, 500L);

		// Started after SystemDBHelper.init, and the only step here that does its work off the
		// main thread.
		checkTrackException();
	}

	/**
	 * @desc:初始化目录及默认文件
	 */
	public void initMZDir() {
		// Files fall into two groups. The tile schema and data_backup.zdb are copied only when
		// absent. spatialreference.cfg, the gdal folder and the three update notes are deleted and
		// rewritten on every run, so any edits to them are lost at the next start.
		MapzoneConfig config = MapzoneConfig.getInstance();
		String mz_Root_String = config.getMZ_DIR_ROOT();
		File mz_root_file = new File(mz_Root_String); // 根目录
		if (!mz_root_file.exists()) {
			mz_root_file.mkdirs();
		}
		String mz_Data_String = config.getMZDataPath();
		File mz_root_Data = new File(mz_Data_String); // 数据目录

		if (!mz_root_Data.exists()) {
			mz_root_Data.mkdirs();
		}
		// --------------新建历史记录存放目录
		String mz_History_String = config.getMZHistoryPath();
		notExistMkdirs(mz_History_String);

		// Plain concatenation with no separator: a history path of "/x/history/" gives
		// "/x/history/表单历史录入", so the history path must end with a separator.
		String mz_TextHistory_String = mz_History_String + "表单历史录入";
		TextHistoryManager.getInstance().setHistoryDir(mz_TextHistory_String);

		notExistMkdirs(mz_TextHistory_String);

		String mz_Log_String = config.getMZLogPath();
		notExistMkdirs(mz_Log_String);

		String mz_attachment_String = config.getMZAttachmentPath();
		notExistMkdirs(mz_attachment_String);
		// 保存FormData表的目录,模板文件
		String mz_FORM_String = config.getMZFORMPath();
		notExistMkdirs(mz_FORM_String);
		// 放置config文件
		String mz_System_String = config.getConfigPath();
		File file = new File(mz_System_String);
		if (!file.exists()) {
			file.mkdirs();
		}
		//-----------------判断程序外rootPath目录中是否已经有app_tilelist.schema,没有则创建
		File tileList = new File(config.getConfigPath() + "/app_tilelist.schema");
		if (!tileList.exists()) {
			try {
				tileList.createNewFile();
				BufferedInputStream tileListIts;
				FileOutputStream tileListfots;
				byte[] tileListData = new byte[1024];
				// 从assets中复制默认文件
				boolean isFileExist = isFileExists("app_tilelist.schema");
				if (isFileExist == true) {
					tileListIts = new BufferedInputStream(getAssets().open("app_tilelist.schema"));
					tileListfots = new FileOutputStream(tileList, true);
					int tileListRead;
					// Copies in 1024-byte chunks and writes exactly the count read; a 2500-byte
					// file goes out as 1024, 1024 and 452 bytes.
					while ((tileListRead = tileListIts.read(tileListData, 0, 1024)) != -1) {
						tileListfots.write(tileListData, 0, tileListRead);
					}
					tileListfots.close();
					tileListIts.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String mz_offlinemap_String = config.getOfflineMapPath();
		notExistMkdirs(mz_offlinemap_String);

		String mz_tile_String = config.getMZTILEPath();
		notExistMkdirs(mz_tile_String);//地图瓦片路径

		config.setInternalSDCardAppScreenageDir(config.getMZTILEPath());

		String extFileStatus = Environment.getExternalStorageState();
		// The public image folder is configured only when external storage is mounted; otherwise
		// that setting is left unchanged.
		if (extFileStatus.equals(Environment.MEDIA_MOUNTED)) {
			// 手机公共目录
			File rootDir = Environment.getExternalStorageDirectory();
			File mPublicDir = new File(rootDir, "MAPZONE影像");
			if (!mPublicDir.exists()) {
				mPublicDir.mkdir();
			}
			config.setInternalSDCardPublicScreenageDir(mPublicDir.getAbsolutePath());
		}

		//得到外置sd卡路径
		String extSdcardPath = FileUtils.getStoragePath(this, true);

		config.setExternalSDCardAppScreenageDir(extSdcardPath + "/影像/");
		String pName = "MAPZONE影像";
		config.setExternalSDCardPublicScreenageDir(extSdcardPath + "/" + pName + "/");

		String Spatialreference = config.getMZSpatialreferenceCFGPath();
		File spatialreferencefile = new File(Spatialreference);
		// Deleted and recreated on each start, so the copy from assets always replaces the
		// previous file.
		if (spatialreferencefile.exists()) {
			spatialreferencefile.delete();
		}
		try {
			spatialreferencefile.createNewFile();
			BufferedInputStream cfgIts;
			FileOutputStream cfgfots;
			byte[] cfgData = new byte[1024];
			// 从assets中复制spatialreference.cfg默认文件
			boolean isFileExist = isFileExists("spatialreference.cfg");
			if (isFileExist == true) {
				cfgIts = new BufferedInputStream(getAssets().open("spatialreference.cfg"));
				cfgfots = new FileOutputStream(spatialreferencefile, true);
				int cfgRead;
				while ((cfgRead = cfgIts.read(cfgData, 0, 1024)) != -1) {
					cfgfots.write(cfgData, 0, cfgRead);
				}
				cfgfots.close();
				cfgIts.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		File gdalFile = new File(config.getMZGDALPath());

		// The whole gdal folder is removed and rebuilt from assets/gdal_data on every start.
		if (gdalFile.exists()) {
			FileUtils.deleteDir(gdalFile.getAbsolutePath());
		}
		gdalFile.mkdirs();
		AssetManager assetManager = this.getAssets();
		try {
			String[] gdalDatafiles = assetManager.list("gdal_data");
			// A single IOException leaves the loop, so files after the failing one are not copied
			// on this run.
			for (String filestring : gdalDatafiles) {
				// The file name is appended directly, so getMZGDALPath must end with a separator.
				File gdalFile1 = new File(config.getMZGDALPath() + filestring);
				gdalFile1.createNewFile();
				BufferedInputStream gdalIts;
				FileOutputStream gdalfots;
				byte[] cfgData = new byte[1024];
				// 从assets的gdal_data目录复制文件
				gdalIts = new BufferedInputStream(getAssets().open("gdal_" + "data" + "/" + filestring));
				gdalfots = new FileOutputStream(gdalFile1, true);
				int cfgRead;
				while ((cfgRead = gdalIts.read(cfgData, 0, 1024)) != -1) {
					gdalfots.write(cfgData, 0, cfgRead);
				}
				gdalfots.close();
				gdalIts.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		String datebackup = config.getMZRootPath() + "/" + "data_backup.zdb";
		File datebackupfile = new File(datebackup);
		// Copied only when absent, so an existing data_backup.zdb is never replaced here.
		if (!datebackupfile.exists()) {
			try {
				datebackupfile.createNewFile();
				BufferedInputStream its;
				FileOutputStream fots;
				byte[] data = new byte[1024];
				// 从assets中复制data_backup.zdb默认文件
				boolean isFileExist = isFileExists("data_backup.zdb");
				if (isFileExist == true) {
					its = new BufferedInputStream(getAssets().open("data_backup.zdb"));

					fots = new FileOutputStream(datebackupfile, true);

					int read;

					while ((read = its.read(data, 0, 1024)) != -1) {

						fots.write(data, 0, read);

					}

					fots.close();

					its.close();

				}

			} catch (IOException e) {

				e.printStackTrace();

			}

		}
		//-------------添加更新说明文档-----------------------------------
		String updatestate = config.getMZRootPath() + "/" + "更新说明";
		File updateStatefile = new File(updatestate);
		if (!updateStatefile.exists()) {
			updateStatefile.mkdirs();
		}
		if (updateStatefile.exists()) {
			//assets\\updatestate\\
			BufferedInputStream its;
			try {
				String[] versionFileName = {"newversiondescribe.html", "oldversiondescribe.html", "versiondescribe.html"};
				for (String fileName : versionFileName) {
					// Read through the class loader under /assets/updatestate/ rather than through
					// AssetManager.
					InputStream abpath = getClass().getResourceAsStream("/assets/updatestate/" + fileName);
					byte[] data = new byte[1024];
					its = new BufferedInputStream(abpath);
					//更新说明目录
					String versiondescribe = MapzoneConfig.getInstance().getMZRootPath() + "/更新说明/" + fileName;
					File versionFile = new File(versiondescribe);
					// Each of the three notes is rewritten on every start.
					if (versionFile.exists()) {
						versionFile.delete();
					}
					versionFile.createNewFile();
					FileOutputStream fots = new FileOutputStream(versionFile, true);
					int read;
					while ((read = its.read(data, 0, 1024)) != -1) {
						fots.write(data, 0, read);
					}
					fots.close();
					its.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	//-------------如果文件夹不存在,则创建-----------------------------------
	private void notExistMkdirs(String offlinePath) {
		// mkdirs also creates missing parents; its boolean result is ignored.
		File offlinefile = new File(offlinePath);
		if (!offlinefile.exists()) {
			offlinefile.mkdirs();
		}
	}

	/**
	 * 打开APP具体设置
	 */
	private void openAppDetails() {
		// Cancel only dismisses the dialog, leaving the blank splash until the activity restarts
		// and re-checks.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("请到 “应用信息 -> 权限” 中授予！");
		builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse("package:" + getPackageName()));
				// NO_HISTORY keeps the settings page off the back stack, so leaving it returns
				// here and fires onRestart.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	private void initScreenOrientation() {
		// The stored value is read back by UpdateActivity.lockInitScreenOrientation.
		int mOri = this.getResources().getConfiguration().orientation;
		//记录当前屏幕方向
		Utils.setAppScreenOrientation(mOri);

	}

	//检查数据库中是否有轨迹时间为0的轨迹（可能是异常退出导致的），若后时间为0，则查询出该轨迹下的最后一个轨迹点，用最后一个轨迹点的gps时间作为轨迹的结束时间
	private void checkTrackException() {
		// Runs on its own thread, so the track queries and deletions do not block the splash.
		new Thread() {
			public void run() {
				TrackManager trackManager = TrackManager.getInstance();
				List<TrackBean> trackList = trackManager.queryTrack();
				for (TrackBean trackBean : trackList) {
					String trackCreateTime = trackBean.getTrackCreateTime();
					int count = trackManager.getTrackPointsCount(trackCreateTime);
					// Tracks with fewer than three points are deleted and skip the end-time
					// repair; a track with 2 points is removed.
					if (count < 3) {
						trackManager.deleteTrack(trackCreateTime);
						continue;
					}
					String endString = trackBean.getEndTime();
					// A null, empty or "0" end time marks a track as unfinished.
					if (TextUtils.isEmpty(endString) || "0".equals(endString)) {
						List<TrackPoint> trackPointsList = TrackManager.getInstance().queryTrackPoints(trackBean);
						// The final element of the point list supplies the GPS time passed to
						// updateData.
						TrackPoint trackPoint = trackPointsList.get(trackPointsList.size() - 1);
						trackManager.updateData(trackPoint.getPointGpsTime());
					}
				}
			}
		}.start();

	}

	/**
	 * 判定assets中指定文件是否存在
	 */
	public boolean isFileExists(String str) {
		boolean isExist = false;
		AssetManager localAssetsManager = this.getAssets();
		String[] fileList;
		try {
			// Lists only the top level of assets, so names inside subfolders never match; the
			// argument is trimmed but the listed names are not.
			fileList = localAssetsManager.list("");
			int i = 0;
			while (i < fileList.length) {
				if (fileList[i].equals(str.trim())) {
					return true;
				}
				i++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached on no match or after an IOException, giving false in both cases.
		return isExist;
	}


	@Override
	protected void onRestart() {
		// Runs again after coming back from the settings page. When everything is granted,
		// doBackup runs only if it has not already run.
		super.onRestart();
		// 检查权限
		checkPermissionAllGranteds(strings);
	}
}
