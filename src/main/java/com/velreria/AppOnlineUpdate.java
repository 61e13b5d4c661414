/*
 * Checks a remote server for a newer build of this app and downloads what that server lists. A
 * background thread fetches config.txt from the test or official base chosen by VersionMode and
 * finds this app's line to get spacename. It then fetches <appName>.txt and parses its key:value
 * lines into an AppInformation, comparing appversion with the installed versionCode. A config zip
 * is then downloaded and unzipped, and the entries in its index.txt are moved into place by
 * IndexBean, while an apk download goes through DownloadManager and a completion broadcast raises
 * an install dialog. spacename, information, isUpdate and the preferences file named by UPGRADE
 * are shared across these threads and steps.
 */
package com.velreria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 在线更新：配置文件、zip 与 apk 的下载
 * **/

public class AppOnlineUpdate {
	private static final String TAG = "InstallReceiver";
	/**zip*/
	private String zipName;
	/**
	 * Full local path of the downloaded config zip, storageUrl plus appName plus "Config.zip".
	 */
	private String loaclZipUrl;
	/**
	 * Directory the zip is unpacked into, storageUrl followed by the value of TEST.
	 */
	private String jieyaURl;
	/**bean*/
	private AppInformation information;
	private IndexBean indexBean;
	/**http utils*/
	private TokenUtils tokenUtils;
	private IoUtils ioUtils;
	/**app info*/
	private ApplicationInfo applicationInfo;
	private int versionCode;
	private String applicationName;
	private String versionName; 
	private String spacename;
	/**
	 * Filled by initDate, either copied from versionName or built from versionCode+1.
	 */
	private String newVersionName="";
	
	/**network status*/
	private int apnType;
	/**
	 * Written by the background parsers and read by download() and automateDownload(), so its
	 * value depends on whether a check thread has finished.
	 */
	private boolean isUpdate;
	/**path*/
	private String downLoadURl;
	private String apkUrl;
	private String targetUrl;
	private String storageUrl;

	private String appName;
	private SharedPreferences preferences;
	private Activity activity;
	/**
	 * When false, zip results are sent to fragmentHandler, so setHandler must be called before any
	 * zip download starts.
	 */
	private boolean isOnclic=true;
	private Handler fragmentHandler;
	private Handler moreSettingHandler;
	private boolean isFromUpdate;
	
	/** AutoUpdate  apkPath*/
	private boolean isAutomation=false;
	/**
	 * Picks the test or official base path and also serves as a preference key in parserTxt.
	 */
	private String VersionMode="official";
	private String AUTOMATION_DOWNLOAD_APK="AUTOMATION_DOWNLOAD_APK";
	private String UPGRADE="upgrade";
	private String SWITCHMODEL="SWITCHMODEL";
	private String OFFICIAL="official";
	private String TESTPATH="http://test-bucket.example/";
	private String OFFICIALPATH="http://official-bucket.example/";
	private String TEST="test";
	private String CONFIGTXT="config.txt";
	private String configSpacePath="";
	private String apkPath="";
	
	/**
	 * 
	 * AppOnlineUpdate 的构造方法
	 * 按保存的模式检查更新
	 * 
	 */
	public AppOnlineUpdate(Activity activity) {
		this.activity=activity;
		isFromUpdate=true;
		tokenUtils= new TokenUtils();
		ioUtils= new IoUtils();
		indexBean =new IndexBean();
		
		preferences = activity.getSharedPreferences(UPGRADE, activity.MODE_PRIVATE);
		SharedPreferences.Editor edit=preferences.edit();
		preferences = activity.getSharedPreferences(UPGRADE, activity.MODE_PRIVATE);
		VersionMode=preferences.getString(SWITCHMODEL, "");
		// When no mode is stored yet, official is saved for later runs, but VersionMode stays
		// empty for this instance, so getConfigSpacePath and getAppTxt fall back to OFFICIALPATH.
		if (VersionMode.equals("")) {
			edit.putString(SWITCHMODEL, OFFICIAL);
			edit.putBoolean(OFFICIAL, false);
		}
		edit.commit();
		
		// Must run before download(), because getAppTxt receives applicationName and every
		// download writes under storageUrl, and both are set here.
		initDate();
		targetUrl=Environment.getExternalStorageDirectory()+"/";
		
		/**AutoUpdate  apkPath*/
		isAutomation=preferences.getBoolean(AUTOMATION_DOWNLOAD_APK, false);
		
		// Starts the check on a background thread and returns at once.
		download();
	}
	
	/**
	 * 
	 * AppOnlineUpdate  的构造方法
	 * 检查更新，开启自动下载且为 wifi 时自动下载，
	 * 并移除上次保存的下载任务
	 */
	public AppOnlineUpdate(Activity activity,String configpath) {
		this.activity=activity;
		isFromUpdate=false;
		tokenUtils= new TokenUtils();
		ioUtils= new IoUtils();
		indexBean =new IndexBean();
		preferences = activity.getSharedPreferences(UPGRADE, activity.MODE_PRIVATE);
		SharedPreferences.Editor edit=preferences.edit();
		preferences = activity.getSharedPreferences(UPGRADE, activity.MODE_PRIVATE);
		VersionMode=preferences.getString(SWITCHMODEL, "");
		if (VersionMode.equals("")) {
			edit.putString(SWITCHMODEL, OFFICIAL);
			edit.putBoolean(OFFICIAL, false);
		}
		edit.commit();
		
		initDate();
		targetUrl=Environment.getExternalStorageDirectory()+"/";
		
		/** AutoUpdate  apkPath*/
		isAutomation=preferences.getBoolean(AUTOMATION_DOWNLOAD_APK, false);
		// The automatic path runs only when the flag is set and the APN type is 1;
		// automateDownload then starts its own check through getCurrentModelState instead of
		// download().
		if (isAutomation&&NetWorkUtils.getAPNType(activity)==1) {
			automateDownload();
		}else {
			download();
		}
		
		
		// A download id saved by the install dialog's confirm button is removed from
		// DownloadManager here, which drops that earlier task together with its downloaded file.
		long downloadid=preferences.getLong("DOWNLOADID", 0);
		if (downloadid!=0) {
			downloadManager = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
			downloadManager.remove(downloadid);
			SharedPreferences.Editor edit1=preferences.edit();
			edit1.putLong("DOWNLOADID", downloadId);
			edit1.commit();
		}
		
	}
	
	/**
	 * Takes the mode from the caller and writes no preferences. It only runs getCurrentModelState,
	 * which reports a newer version to moreSettingHandler with message 666.
	 */
	public AppOnlineUpdate(Activity activity,String versionMode,Handler moreSettingHandler) {
		this.activity=activity;
		this.VersionMode=versionMode;
		this.moreSettingHandler=moreSettingHandler;
		isFromUpdate=false;
		tokenUtils= new TokenUtils();
		ioUtils= new IoUtils();
		indexBean =new IndexBean();
		
		initDate();
		getCurrentModelState();
	}
	
	/**
	 * Reads the app label, versionName and versionCode, and sets storageUrl to the external
	 * storage root with a trailing slash.
	 */
	private void initDate() {
		storageUrl=Environment.getExternalStorageDirectory()+"/";
		PackageManager packageManager =activity.getPackageManager();
		String packageName =activity.getPackageName();
		try {
			applicationInfo= packageManager.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			applicationName= (String) packageManager.getApplicationLabel(applicationInfo );
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			versionName=packageInfo.versionName;
			versionCode=packageInfo.versionCode;
			// When the "更新说明" folder exists, the digits of versionCode+1 are poured into the
			// segment lengths of versionName. For example, versionName "1.2.3" and versionCode 123
			// give c2 "124" and newVersionName "1.2.4".
			String forms=Environment.getExternalStorageDirectory() + "/"+applicationName+"/更新说明";
			File file=new File(forms);
			if (file.exists()) {
				char[] c2=(""+(versionCode+1)).toCharArray();
				String[] s1 =versionName.split("[.]");
				int s1length=s1.length;
				// n walks c2 across all segments, while i picks whether a dot comes first;
				// segments past the sixth add no characters.
				int n=0;
				for (int i=0;i<s1length;i++) {
					int s1i=s1[i].toCharArray().length;
					for (int j=0;j<s1i;j++) {
						if(i==0){
							newVersionName=newVersionName+c2[n];
						}
						if (i==1) {
							if (j==0) {
								newVersionName=newVersionName+"."+c2[n];
							}else {
								newVersionName=newVersionName+c2[n];
							}
						}
						if (i==2) {
							if (j==0) {
								newVersionName=newVersionName+"."+c2[n];
							}else {
								newVersionName=newVersionName+c2[n];
							}
						}
						if (i==3) {
							if (j==0) {
								newVersionName=newVersionName+"."+c2[n];
							}else {
								newVersionName=newVersionName+c2[n];
							}
						}
						if (i==4) {
							if (j==0) {
								newVersionName=newVersionName+"."+c2[n];
							}else {
								newVersionName=newVersionName+c2[n];
							}
						}
						if (i==5) {
							if (j==0) {
								newVersionName=newVersionName+"."+c2[n];
							}else {
								newVersionName=newVersionName+c2[n];
							}
						}
						n++;
					}
				}
				
			}else {
				newVersionName=versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		appName=applicationName;
	}
	
	/**
	 * 获取AppInformation
	 * */
	public AppInformation getAppInformation() {
		return information;
	}
	
	/**
	 * 设置handler
	 * */
	public void setHandler(Handler fragmentHandler) {
		this.fragmentHandler=fragmentHandler;
	}
	
	/**
	 * 设置是否为点击触发
	 * */
	public void setIsOnclic(boolean isOnclic) {
		this.isOnclic=isOnclic;
	}
	
	/***
	 * 检查更新
	 * 方法
	 * */
	public boolean download(){
		// Returns isUpdate as it is now, not the result of the check just started, so a new
		// instance returns false until a thread sets it.
		getAppTxt(applicationName);
		return isUpdate;
	}
	/***
	 * 自动下载数据 
	 *   apk,zip 下载
	 * */
	public void automateDownload() {
		getCurrentModelState();
		new Thread(){

			@Override
			public void run() {
				try {
					// Waits 15 seconds so the thread started by getCurrentModelState can set
					// information and isUpdate. If that thread has not finished, isUpdate is still
					// false and nothing is downloaded; a null information would throw and be
					// caught below.
					sleep(15000);
					if (isUpdate&&NetWorkUtils.getAPNType(activity)==1) {
						String zipFileName = information.getConfigzip();
						if (!TextUtils.isEmpty(zipFileName)) 
							downLoadZipAndDecomPression(zipFileName);
						
						String apkname = information.getApkname();
						if (!TextUtils.isEmpty(apkname)) 
							downLoadApkAndInstall(apkname);
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}.start();
		
	}
	
	/**获取配置文件路径*/
	private String getConfigSpacePath() {
		// Any mode other than test falls back to the official base.
		configSpacePath = OFFICIALPATH;
		if (VersionMode.equals(TEST))
			configSpacePath = TESTPATH;
		else if (VersionMode.equals(OFFICIAL))
			configSpacePath = OFFICIALPATH;
		return configSpacePath;
	}
	/***
	 * 获取apk包路径 
	 *   apk包路径
	 * */
	public String getApkDownLoadPath() {
		// Returns apkPath as left by an earlier call. The new path is only written to the
		// "NewApkPath" preference, and only on Wi-Fi when the server's appversion is higher than
		// versionCode.
		configSpacePath = getConfigSpacePath();
		
		if (NetWorkUtils.isWifiConnected(activity)) {
			new Thread(){
				public void run() {
					String downLoadURlConfig=tokenUtils.obtainTokenByUrl2(configSpacePath, CONFIGTXT,VersionMode);
					try {
						ioUtils.writeOutByUriAndName(new URL(downLoadURlConfig), storageUrl, CONFIGTXT, activity,1);
						FileInputStream fi = new FileInputStream(new File(storageUrl,CONFIGTXT));
						DataInputStream dataIO = new DataInputStream(fi);
						String strLine = null;
						while ((strLine = dataIO.readLine()) != null) {
							// readLine turns each byte into one char, so re-encoding as ISO-8859-1
							// gets the raw bytes back and decoding them as UTF-8 restores the
							// text.
							strLine = new String(strLine.getBytes("ISO-8859-1"),"UTF-8");
							// Config lines are colon-separated with the app name first. For
							// appName Demo, the line "Demo:alpha:beta" gives spacename
							// "alpha:beta", and a later matching line overwrites an earlier one.
							String[] split=strLine.split(":");
							String strSplit=split[0];
							if (strSplit.equals(appName)) 
								spacename=split[1]+":"+split[2];
						}
						dataIO.close();
						fi.close();
						
						if (spacename!=null&&!TextUtils.isEmpty(spacename)){
							
							downLoadURl =tokenUtils.obtainTokenByUrl2(spacename,appName+".txt",VersionMode);
							ioUtils.writeOutByUriAndName(new URL(downLoadURl), storageUrl, appName+".txt", activity,1);
							Log.e("DOWNLOAD", appName+".txt 下载完毕-------------------");
							FileInputStream fi1 = new FileInputStream(new File(storageUrl,appName+".txt"));
							DataInputStream dataIO1 = new DataInputStream(fi1);
							String strLine1 = null;
							String apkname="";
							int appversion = 0;
							// Only the apkname and appversion keys are read here; a non-numeric
							// appversion throws and is caught below, leaving apkPath unchanged.
							while ((strLine1 = dataIO1.readLine()) != null) {
								strLine1 = new String(strLine1.getBytes("ISO-8859-1"),"UTF-8");
								String[] split=strLine1.split(":");
								String strSplit=split[0];
								if (strSplit.equals("apkname")) 
									apkname=split[1];
								else if (strSplit.equals("appversion")) 
									appversion=Integer.parseInt(split[1]);
							}
							
							if (appversion>versionCode) {
								apkPath=tokenUtils.obtainTokenByUrl2(spacename, apkname,VersionMode);
								preferences=activity.getSharedPreferences(UPGRADE, Activity.MODE_PRIVATE);
								preferences.edit().putString("NewApkPath", apkPath).commit();
							}
								
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
		return apkPath;
	}
	
	/**
	 * 	getAppTxt(String appName)
	 * 	appName
	 * 	读取配置并解析该应用的更新文件
	 * */
	private String getAppTxt(String appName){
		// Does nothing without a connection or with an APN type of 0 or less. The returned
		// downLoadURl comes from an earlier run, because the thread sets it afterwards.
		if (NetWorkUtils.isNetworkConnected(activity)){
		apnType = NetWorkUtils.getAPNType(activity);
			if (apnType>0) {
				new Thread(){
					@Override
					public void run() {
						String configSpacePath = OFFICIALPATH;
						if (VersionMode.equals(TEST)) 
							configSpacePath = TESTPATH;
						else if (VersionMode.equals(OFFICIAL)) 
							configSpacePath = OFFICIALPATH;
						String downLoadURlConfig=tokenUtils.obtainTokenByUrl2(configSpacePath, CONFIGTXT,VersionMode);
						try {
							ioUtils.writeOutByUriAndName(new URL(downLoadURlConfig), storageUrl, CONFIGTXT, activity,1);
							FileInputStream fi = new FileInputStream(new File(storageUrl,CONFIGTXT));
							DataInputStream dataIO = new DataInputStream(fi);
							String strLine = null;
							while ((strLine = dataIO.readLine()) != null) {
								strLine = new String(strLine.getBytes("ISO-8859-1"),"UTF-8");
								// A matching line with fewer than three fields throws
								// ArrayIndexOutOfBoundsException, which the catch below swallows,
								// so the check ends silently.
								String[] split=strLine.split(":");
								String strSplit=split[0];
								if (strSplit.equals(appName)) 
									spacename=split[1]+":"+split[2];
							}
							dataIO.close();
							fi.close();
							
							// With no matching line, spacename keeps its earlier value or stays
							// null, and no app file is parsed.
							if (spacename!=null&&!TextUtils.isEmpty(spacename)){
								downLoadURl =tokenUtils.obtainTokenByUrl2(spacename,appName+".txt",VersionMode);
								parserTxt(downLoadURl);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}.start();
				
			}
		}
		return downLoadURl;
	}
	
	/**
	 * 解析键值对
	 **/
	public void parserTxt(String apkurl)throws IOException,
	MalformedURLException, FileNotFoundException,
	UnsupportedEncodingException {
		// Each call starts a fresh AppInformation, so values from an earlier parse never carry
		// over.
		information = new AppInformation();
		information.setAppoldversion(""+versionCode);
		information.setAppoldversionname(versionName);
		ioUtils.writeOutByUriAndName(new URL(apkurl), storageUrl, appName+".txt", activity,1);
		Log.e("DOWNLOAD", appName+".txt 下载完毕-------------------");
		FileInputStream fi = new FileInputStream(new File(storageUrl,appName+".txt"));
		DataInputStream dataIO = new DataInputStream(fi);
		try {
		String strLine = null;
		int appversion = 0;
		while ((strLine = dataIO.readLine()) != null) {
			strLine = new String(strLine.getBytes("ISO-8859-1"),"UTF-8");
			// Splitting on every colon keeps only the second field, so any value text after a
			// further colon is dropped.
			String[] split=strLine.split(":");
			String strSplit=split[0];
			if (strSplit.equals("apkname")) {
				information.setApkname(split[1]);
			}else if (strSplit.equals("configzip")) {
				information.setConfigzip(split[1]);
			}else if (strSplit.equals("appversionname")) {
				information.setAppversionname(split[1]);
			}else if (strSplit.equals("updatecontent")) {
				// Repeated updatecontent lines are joined with newlines; "updatecontent:a" then
				// "updatecontent:b" give "a\nb\n".
				String updatecontent=null;
				if (information.getUpdatecontent()!=null) 
					updatecontent=information.getUpdatecontent()+split[1]+"\n";
				if (information.getUpdatecontent()==null) 
					updatecontent=split[1]+"\n";
				information.setUpdatecontent(updatecontent);
			}else if (strSplit.equals("appname")) {
				information.setAppname(split[1]);
			}else if (strSplit.equals("appversion")) {
				information.setAppversion(split[1]);
				appversion=Integer.parseInt(split[1]);
				SharedPreferences.Editor edit=preferences.edit();
				// Both the "isUpdate" key and the key named by the current VersionMode are set, so
				// each mode keeps its own update flag.
				if (appversion>versionCode) {
					isUpdate=true;
					edit.putBoolean("isUpdate", true);
					edit.putBoolean(VersionMode, true);
				}else {
					isUpdate=false;
					edit.putBoolean("isUpdate", false);
					edit.putBoolean(VersionMode, false);
				}
				edit.commit();
			}
		}
		} finally {
			dataIO.close();
			fi.close();
		}
		// The zip is fetched whether or not a newer version was found; an empty configzip goes to
		// the failure path of downLoadZipAndDecomPression.
		zipName = information.getConfigzip();
		downLoadZipAndDecomPression(zipName);
	}
	
	/**
	 * 获取config中服务器当前值
	 * */
	public void getCurrentModelState(){
		// Like getAppTxt, but an unknown mode falls back to TESTPATH here, and the parse step
		// reports to moreSettingHandler instead of downloading the zip.
		if (NetWorkUtils.isNetworkConnected(activity)){
			apnType = NetWorkUtils.getAPNType(activity);
			if (apnType>0) {
				new Thread(){
					@Override
					public void run() {
						String configSpacePath = TESTPATH;
						if (VersionMode.equals(TEST)) 
							configSpacePath = TESTPATH;
						else if (VersionMode.equals(OFFICIAL)) 
							configSpacePath = OFFICIALPATH;
						String downLoadURlConfig=tokenUtils.obtainTokenByUrl2(configSpacePath, CONFIGTXT,VersionMode);
						try {
							ioUtils.writeOutByUriAndName(new URL(downLoadURlConfig), storageUrl, CONFIGTXT, activity,1);
							FileInputStream fi = new FileInputStream(new File(storageUrl,CONFIGTXT));
							DataInputStream dataIO = new DataInputStream(fi);
							String strLine = null;
							while ((strLine = dataIO.readLine()) != null) {
								strLine = new String(strLine.getBytes("ISO-8859-1"),"UTF-8");
								String[] split=strLine.split(":");
								String strSplit=split[0];
								if (strSplit.equals(appName)) {
									spacename=split[1]+":"+split[2];
								}
							}
							dataIO.close();
							fi.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
							
							// Runs even when reading the config failed, and then uses any
							// spacename left from an earlier run.
							try {
								
								if (spacename!=null&&!TextUtils.isEmpty(spacename)){
									downLoadURl =tokenUtils.obtainTokenByUrl2(spacename,appName+".txt",VersionMode);
									parserForGetCurrentModelState(downLoadURl);
								}
								
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
				}.start();
				
			} 
		}
	}
	
	/**
	 * 解析 键值对，有新版本时通知 moreSettingHandler
	 **/
	public void parserForGetCurrentModelState( String apkurl)throws IOException,
	MalformedURLException, FileNotFoundException,
	UnsupportedEncodingException {
		// Sets isUpdate in memory only and downloads no zip. Message 666 is sent for each
		// appversion line above versionCode when moreSettingHandler is set.
		preferences=activity.getSharedPreferences(UPGRADE, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit=preferences.edit();
		information = new AppInformation();
		information.setAppoldversion(""+versionCode);
		information.setAppoldversionname(versionName);
		ioUtils.writeOutByUriAndName(new URL(apkurl), storageUrl, appName+".txt", activity,1);
		Log.e("DOWNLOAD", appName+".txt 下载完毕-------------------");
		FileInputStream fi = new FileInputStream(new File(storageUrl,appName+".txt"));
		DataInputStream dataIO = new DataInputStream(fi);
		try {
		String strLine = null;
		while ((strLine = dataIO.readLine()) != null) {
			strLine = new String(strLine.getBytes("ISO-8859-1"),"UTF-8");
			String[] split=strLine.split(":");
			String strSplit=split[0];
			if (strSplit.equals("apkname")) {
				information.setApkname(split[1]);
			}else if (strSplit.equals("configzip")) {
				information.setConfigzip(split[1]);
			}else if (strSplit.equals("appversion")) {
				information.setAppversion(split[1]);
				int appversion=Integer.parseInt(split[1]);
				isUpdate=appversion>versionCode;
				
				if (appversion>versionCode && moreSettingHandler!=null) {
					Message message = Message.obtain();
					message.what=666;
					moreSettingHandler.sendMessage(message);
				}
			}
		}
		} finally {
			dataIO.close();
			fi.close();
		}
	}
	
	
	
	/**
	 * 下载zip zip解压后 根据 index.txt 将文件放到对应位置
	 * */
	public void downLoadZipAndDecomPression(String name) {
		// The token URL is built before the name is checked; an empty name throws, so the failure
		// path runs.
		String downLoadURl=tokenUtils.obtainTokenByUrl2(spacename,name,VersionMode);
		try {
			if (TextUtils.isEmpty(name))
				throw new IOException("configzip");
			ioUtils.writeOutByUriAndName(new URL(downLoadURl), storageUrl, appName+"Config.zip", activity,1);
			loaclZipUrl= storageUrl + appName+"Config.zip";
			Log.e("DOWNLOAD", "ZIP文件下载完毕-------------------");
			// Unpacks into a directory named by TEST under storageUrl, which is the same path
			// jieyaURl is set to below.
			ioUtils.unzipToTarget(loaclZipUrl, storageUrl, TEST);
		} catch (Exception e) {
			e.printStackTrace();
			// The failure is reported as message 16 only for runs not started by a click, and
			// fragmentHandler must be set for that.
			if (!isOnclic)
				fragmentHandler.sendEmptyMessage(16);
			return;
		}
		
		Log.e("DOWNLOAD", "ZIP文件解压到指定路\ufffd?-------------------");
		
		jieyaURl = storageUrl + TEST;
		System.out.println("jieyaURl"+ jieyaURl);
		readIndexFileAndPutContentToList(jieyaURl);
	}
	
	/**
	 * 读取index文件 将源文件路径和目的文件路径放入List
	 * */
	private void readIndexFileAndPutContentToList(String jYurl) {
		// Reads index.txt from the unzipped folder, records each listed file with one fixed
		// destination, and has IndexBean move them, reporting the result in finally.
		File jYfile=null;
		// 标识：下载成功or失败
		boolean success=false;
		try {
			//第一步 读取 jYurl 下的 index.txt 文件
			HashMap<String, String> map = new HashMap<String, String>();
			jYfile = new File(jYurl+"/"+"index.txt");
			FileInputStream jieya = new FileInputStream(jYfile);
			DataInputStream ds = new DataInputStream(jieya);
			String len=null;
			while ((len = ds.readLine()) != null) {
				// Only the first comma-separated field is kept as the key. Every value is the same
				// "/<applicationName>/更新说明" path, and a name listed twice ends up as one entry in
				// the map.
				String[] split=len.split(",");
				map.put(split[0], "/"+applicationName+"/更新说明");
			}
				ds.close();
				jieya.close();
				Log.e("DOWNLOAD", "读取 Index文件 并将其中的文件名与路径以键\ufffd?对形式放到了map集合\ufffd?------------------");
				
				//第二部 将map中存放的key value放到了bean类中对应的集合中		
				int count = 0;
				Set<Map.Entry<String, String>> set = map.entrySet();
				Iterator<Map.Entry<String, String>> it = set.iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> mm = it.next();
					String key = mm.getKey();
					String value = mm.getValue();
					indexBean.getKeyList().add(count, key);
					indexBean.getValueList().add(count, value);
					count += 1;
				}
				Log.e("DOWNLOAD", "将map中存放的key value放到了bean类中对应的集合中-------------------");
				System.out.println("jieyaURl, targetUrl" + jieyaURl+ "          " + targetUrl);
				
				//第三部 根据bean类中两个集合 将对应的文件放到了对应的位置上
				indexBean.moveAndCopy(jieyaURl, targetUrl);
				Log.e("DOWNLOAD", "根据bean类中两个集合 将对应的文件放到了对应的位置\ufffd?------------------");
				
				//下载成功标识
				success=true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Sends 15 on success and 16 on any exception, but only for runs not started by a
			// click.
			if (!isOnclic){
				Message message = Message.obtain();
				if (success)
					message.what=15;
				else 
					message.what=16;
				fragmentHandler.sendMessage(message);
			}
		}
	}
	
	
	/**
	 * Shared between the download thread and the install dialog; downloadId is saved on confirm so
	 * the second constructor can remove the task on a later launch.
	 */
	DownloadManager downloadManager ;
	long downloadId ;
	DownloadManager.Request request;
	/**
	 * Enqueues the apk download on a new thread and registers InstallReceiver first, so a
	 * completed download can trigger installApk.
	 */
	public void downLoadApkAndInstall(String name) {
		new Thread(){
			public void run() {
				//监听下载状态
				IntentFilter filter=new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
				// Drops any earlier receiver, so only one InstallReceiver is registered at a time.
				unregisterInstallReceiver();
				installReceiver=new InstallReceiver();
				activity.registerReceiver(installReceiver, filter);
				
				String apknname=name;
				
				// Must point at the same file that setDestinationInExternalFilesDir writes below,
				// because installApk opens apkUrl.
				apkUrl=storageUrl+"/Android/data/"+activity.getPackageName()+"/files"+"/"+apknname;
				System.out.println(apkUrl);
				
				String dradavoZmnApk=tokenUtils.obtainTokenByUrl2(spacename,apknname,VersionMode);
                try {
                	request= new DownloadManager.Request(Uri.parse(dradavoZmnApk));
	            	request.allowScanningByMediaScanner();
	            	request.setNotificationVisibility( DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
	            	
	            	request.setDestinationInExternalFilesDir(activity, "/",  apknname);
	            	
	            	downloadManager= (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    // enqueue returns the id that the dialog later stores under "DOWNLOADID".
                    downloadId = downloadManager.enqueue(request);
                } catch (Exception e) {
                	e.printStackTrace();
                }
			};
			
		}.start();
	}
	
	/** 
	 *  安装 apk 
	 *  需要弹出对话框 
	 *  以及对话框确认事件
	 * */
    private void installApk() {
        // Confirm opens the package installer on apkUrl, unregisters the receiver and stores
        // downloadId; cancel only unregisters, so the downloaded task stays.
        try {
            if (activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("提示");
                builder.setMessage("已下载最新版本 是否安装？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	File apkfile = new File(apkUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile(apkfile),"application/vnd.android.package-archive");
                        activity.startActivity(intent); 
                        
                        unregisterInstallReceiver();
                        SharedPreferences.Editor edit2=preferences.edit();
                		edit2.putLong("DOWNLOADID", downloadId);
                		edit2.commit();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        unregisterInstallReceiver();
                    }
                });
                builder.create().show();
            }
        } catch (Exception e) {
            Log.e(TAG, "安装失败");
            e.printStackTrace();
        }
    }
    
	private InstallReceiver installReceiver;
	/**
	 * The null check and the reset make repeated calls harmless, as happens when a new download
	 * starts after a dialog has closed.
	 */
	private void unregisterInstallReceiver() {
		if (installReceiver != null) {
			activity.unregisterReceiver(installReceiver);
			installReceiver = null;
		}
	}
	/**
	 * Checks only the broadcast action, not the download id, so any DownloadManager download that
	 * completes while the receiver is registered raises the install dialog.
	 */
	public class InstallReceiver extends BroadcastReceiver{
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
    			System.out.print(apkUrl);
    			installApk();
    	   	}
    	}
    }
	
}
