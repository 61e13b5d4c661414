/*
 * Holds the app's map settings as one shared instance: most options are read from and written to a
 * private SharedPreferences file, while project paths, the attachment folder name and the login
 * validity period live only in fields of the instance. Every put method stores its value with
 * apply and then calls each registered MapzoneConfigListener in registration order, so typed
 * setters such as setCross feed the same change stream as raw key writes. Storage paths are built
 * from the external storage directory plus MZ_DIR_ROOT, and attachment paths also depend on
 * dataName and getDataRootDir. Login getters clear their values once validTime days have passed
 * since lastLoginTime.
 */
package com.calvira.dradavo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;

import com.calvira.dradavo.systemDB.SystemDBHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Constructors are private, so callers reach the single instance through getInstance.
 */
public class MapzoneConfig implements Serializable ,MapzoneConfigConstants{
	/**
	 * 采用内置sd卡公共目录存储离线地图数据
	 */
	public final static int DEFAULT_OFFLINE_PATH = 1;
	private static final long serialVersionUID = -5289941759518265832L;
	/**
	 * Path of the open project's map document, held in memory only and set through
	 * setDataMzmapPath.
	 */
	private String dataMzmapPath;
	private String dataZdbPath;
	/**
	 * dataName prefixes the per-project keys for map centre and scale; dataRootDir is filled
	 * lazily by getDataRootDir when it is empty.
	 */
	private String dataName,dataRootDir;
	private String appName;
	/**
	 * Set only by the Context constructor; getLastMzmapPath needs it for the package name.
	 */
	private Context mContext;
	/** 内置sd卡APP目录*/
	private String internalSDCardAppScreenageDir;
	/** 外置sd卡APP目录*/
	private String externalSDCardAppScreenageDir;
	/** 内置sd卡公共目录*/
	private String internalSDCardPublicScreenageDir;
	/** 外置sd卡公共目录*/
	private String externalSDCardPublicScreenageDir;
	
	public String getInternalSDCardAppScreenageDir() {
		return internalSDCardAppScreenageDir;
	}
	public void setInternalSDCardAppScreenageDir(String screenageDir) {
		this.internalSDCardAppScreenageDir = screenageDir;
	}
	public String getExternalSDCardAppScreenageDir() {
		return externalSDCardAppScreenageDir;
	}
	public void setExternalSDCardAppScreenageDir(String sdcardscreenageDir) {
		this.externalSDCardAppScreenageDir = sdcardscreenageDir;
	}
	public String getInternalSDCardPublicScreenageDir() {
		return internalSDCardPublicScreenageDir;
	}
	public void setInternalSDCardPublicScreenageDir(String internalScreenageDir) {
		this.internalSDCardPublicScreenageDir = internalScreenageDir;
	}
	public String getExternalSDCardPublicScreenageDir() {
		return externalSDCardPublicScreenageDir;
	}
	public void setExternalSDCardPublicScreenageDir(String sdcardAppScreenageDir) {
		this.externalSDCardPublicScreenageDir = sdcardAppScreenageDir;
	}
	public Context getmContext() {
		return mContext;
	}
	public String getMZ_DIR_ROOT() {
		return MZ_DIR_ROOT;
	}
	public void setMZ_DIR_ROOT(String mZ_DIR_ROOT) {
		// Changing the root moves every path derived from getMZRootPath, including the attachment
		// and offline map folders; the field is not stored in preferences, so it returns to
		// "mapzone3" in a new process.
		MZ_DIR_ROOT = mZ_DIR_ROOT;
	}

	private String MZ_DIR_ROOT  = "mapzone3";
	/**
	 * Number of days a stored login stays valid, compared against the days since lastLoginTime;
	 * held in memory only, so it falls back to 30 in a new process.
	 */
	private int validTime  = 30;
	
	private boolean isBeyondLengthForcedInterception = false;

	private static MapzoneConfig mzConfig;

	/**
	 * If this overload creates the instance, no SharedPreferences is attached, because sp is
	 * assigned only in the Context constructor; the Context overload has to create it first for
	 * preference methods to work.
	 */
	public static MapzoneConfig getInstance() {
		if (mzConfig == null)
			mzConfig = new MapzoneConfig();
		return mzConfig;
	}

	/**
	 * The context is used only when the instance is first created; later calls return the existing
	 * instance and ignore the argument.
	 */
	public static MapzoneConfig getInstance(Context context) {
		if (mzConfig == null) {
			mzConfig = new MapzoneConfig(context);
		}
		return mzConfig;
	}
	
	public void setIsBeyondLengthForcedInterception(boolean isBeyondLengthForcedInterception){
		this.isBeyondLengthForcedInterception = isBeyondLengthForcedInterception;
	}
	
	/**
	 * 超出长度是否强制拦截
	 * @return
	 */
	public boolean isBeyondLengthForcedInterception(){
		return isBeyondLengthForcedInterception;
	}

	/**
	 * Plain list iterated by onConfigChange; a listener that registers or unregisters from inside
	 * onConfigChanged would change it mid-iteration and raise ConcurrentModificationException.
	 */
	private List<MapzoneConfigListener> configListeners = new ArrayList<>();

	public boolean isDebug() {
		return sp.getBoolean("DEBUG_SHOW_BOOLEAN", false);
	}
	public void setDebug(boolean isDebug) {
		putBoolean("DEBUG_SHOW_BOOLEAN", isDebug);
	}

	public String getString(String key){
		return sp.getString(key,"");
	}

	/**
	 * Track settings are kept as strings, so callers parse them; nothing here checks that the
	 * stored text is numeric.
	 */
	public String getTrackFrequency(){
		return sp.getString("TRACK_LINE_COLLECTION_FREQUENCY_STRING", "5");
	}
	
	public void setTrackFrequency(String trackFrequency) {
		putString("TRACK_LINE_COLLECTION_FREQUENCY_STRING", trackFrequency);
	}

	public int getValidTime() {
		return validTime;
	}

	public void setValidTime(int validTime) {
		this.validTime = validTime;
	}

	public String getTrackStepDistance(){
		return sp.getString("TRACK_LINE_COLLECTION_STEP_DISTANCE_STRING", "10");
	}

	public void setTrackStepDistance(String trackStepDistance) {
		putString("TRACK_LINE_COLLECTION_STEP_DISTANCE_STRING", trackStepDistance);
	}

	public String getTrackLineWidth() {
		return sp.getString("TRACK_LINE_WIDTH_FLOAT", "1");
	}

	public void setTrackLineWidth(String trackLineWidth) {
		putString("TRACK_LINE_WIDTH_FLOAT", trackLineWidth);
	}

	public int getTrackCurrentColor() {
		return sp.getInt("TRACK_LINE_COLOR_INT", Color.WHITE);
	}

	public void setTrackCurrentColor(int trackCurrentColor) {
		putInt("TRACK_LINE_COLOR_INT", trackCurrentColor);
	}

	public int getTrackHistoryColor() {
		return sp.getInt("TRACK_LINE_HISTORY_COLOR_INT", Color.BLACK);
	}

	public void setTrackHistoryColor(int trackHistoryColor) {
		putInt("TRACK_LINE_HISTORY_COLOR_INT", trackHistoryColor);
	}

	public boolean getCompassVisbility() {
		return sp.getBoolean("COMPASS_VIEW_SHOW_BOOLEAN", false);
	}

	public void setCompassVisbility(boolean compassVisibility) {
		putBoolean("COMPASS_VIEW_SHOW_BOOLEAN", compassVisibility);
	}

	public int getCompassColor() {
		// The key is spelled COMMASS, and the getter and setter must keep the same spelling to
		// reach values already saved.
		return sp.getInt("COMMASS_VIEW_COLOR_INT", Color.BLACK);
	}

	public void setCompassColor(int compassColor) {
		putInt("COMMASS_VIEW_COLOR_INT", compassColor);
	}

	public int getCompassBackGroundColor() {
		return sp.getInt("COMMASS_BACKGROUD_COLOR_INT", Color.BLACK);
	}

	public void setCompassBackGroundColor(int compassbackGroundColor) {
		putInt("COMMASS_BACKGROUD_COLOR_INT", compassbackGroundColor);
	}

	public boolean isOnLineTileIsUseCache() {
		return sp.getBoolean("ONLINE_TILE_IS_USE_CACHE_BOOLEAN", false);
	}

	public void setOnLineTileIsUseCache(boolean onLineTileIsUseCache) {
		putBoolean("ONLINE_TILE_IS_USE_CACHE_BOOLEAN", onLineTileIsUseCache);
	}

	public boolean isOnLineTileUploadIsOnlyWIFI() {
		return sp.getBoolean("ONLINE_TILE_UPLOAD_ONLY_WIFI_BOOLEAN", false);
	}

	public void setOnLineTileUploadIsOnlyWIFI(boolean onLineTileUploadIsOnlyWIFI) {
		putBoolean("ONLINE_TILE_UPLOAD_ONLY_WIFI_BOOLEAN", onLineTileUploadIsOnlyWIFI);
	}

	public boolean getMapTransparent() {
		return sp.getBoolean("MAP_TRANSPARENT_BOOLEAN",false);
	}

	public void setMapTransparent(boolean mapTransparent) {
		putBoolean("MAP_TRANSPARENT_BOOLEAN", mapTransparent);
	}

	public boolean isCross() {
		return sp.getBoolean("CROSS_SHOW_BOOLEAN" ,true);
	}

	public void setCross(boolean isCross) {
		putBoolean("CROSS_SHOW_BOOLEAN", isCross);
	}

	public int getCrossColor(){
		return sp.getInt("CROSS_SHOW_COLOR_INT", Color.GREEN);
	}

	public void setCrossColor(int color){
		putInt("CROSS_SHOW_COLOR_INT", color);
	}

	public boolean isShowGnssIcon() {
		return sp.getBoolean("GNSS_ICON_SHOW_BOOLEAN", true);
	}

	public void setShowGnssIcon(boolean isShowGnssIcon) {
		putBoolean("GNSS_ICON_SHOW_BOOLEAN", isShowGnssIcon);
	}

	public void setShowGnssIconColor(int color) {
		putInt("GNSS_ICON_SHOW_COLOR", color);
	}

	public int getShowGnssIconColor() {
		return sp.getInt("GNSS_ICON_SHOW_COLOR", Color.GREEN);
	}

	private MapzoneConfig() {
	}

	/**
	 * The MODE_PRIVATE file MAPZONE_3_SETTING holds every preference this class reads or writes.
	 */
	private MapzoneConfig(Context context) {
		mContext = context;
        sp = mContext.getSharedPreferences("MAPZONE_3_SETTING", Context.MODE_PRIVATE);
    }

    public String getMZStabilityTag() {
        return "MZStabilityTag";
    }

	/**
	 * Duplicate registrations are ignored, so each listener is called at most once per change.
	 */
	public void reigisterConfigChangeListener(MapzoneConfigListener configListener) {
		if (!configListeners.contains(configListener)) {
			configListeners.add(configListener);
		}
	}

	public void unReigisterConfigChangeListener(MapzoneConfigListener configListener) {
		if (configListeners.contains(configListener)) {
			configListeners.remove(configListener);
		}
	}

	private SharedPreferences sp;

	public String getString(String key, String defaultValue) {
		return sp.getString(key, defaultValue);
	}

	public int getIntValue(String key, int defaultValue) {
		return sp.getInt(key, defaultValue);
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return sp.getBoolean(key, defaultValue);
	}

	public float getFloatValue(String key, float defaultValue) {
		return sp.getFloat(key, defaultValue);
	}

	/**
	 * apply writes to disk in the background, but the in-memory preference is already updated when
	 * listeners run, so a listener reading the key back sees the new value.
	 */
	public void putString(String key, String value) {
		sp.edit().putString(key, value).apply();
		onConfigChange(key, value);
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).apply();
		onConfigChange(key, value);
	}

	public void putFloat(String key, float value) {
		sp.edit().putFloat(key, value).apply();
		onConfigChange(key, value);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
		onConfigChange(key, value);
	}

	public void putLong(String key, long value) {
		sp.edit().putLong(key, value).apply();
		onConfigChange(key, value);
	}

	public long getLong(String key, long defaultValue) {
		return sp.getLong(key, defaultValue);
	}

	public long getLong(String key){
		return sp.getLong(key,0);
	}

	/**
	 * value is the boxed form of what was put: String, Integer, Float, Boolean or Long, matching
	 * the put method used.
	 */
	private void onConfigChange(String key, Object value) {
		for (MapzoneConfigListener configListener : configListeners) {
			configListener.onConfigChanged(key, value);
		}
	}

	public void setLastMzmapPath(String lastMzmapPath) {
		putString("XMLPATH", lastMzmapPath);
	}

	/**
	 * Prefers the package-specific key written by saveLastMzmapPath and falls back to the shared
	 * XMLPATH key written by setLastMzmapPath; e.g. with only XMLPATH=/a/m.xml stored, the first
	 * lookup returns null, counts as empty, and /a/m.xml is returned.
	 */
	public String getLastMzmapPath() {
		String cname = mContext.getPackageName();
		String mzmpath=getString(cname + "_XMLPATH",null);
		if(TextUtils.isEmpty(mzmpath)){
			mzmpath=getString("XMLPATH","");
		}
		return mzmpath;
	}

	public void saveLastMzmapPath(String lastMzmapPath) {
		String cname = mContext.getPackageName();
		putString(cname + "_XMLPATH", lastMzmapPath);
	}


	// 手机储存上的根目录
	public String getMZRootPath() {
		// If the external storage directory is /storage/emulated/0, this gives
		// /storage/emulated/0/mapzone3, and each getMZ*Path below appends its folder to that.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+MZ_DIR_ROOT;
	}

	public String getMZHistoryPath() {
		return getMZRootPath() + "/历史/";
	}

	public String getMZDataPath() {
		return getMZRootPath() + "/数据/";
	}

	public String getMZGDALPath() {
		return getMZRootPath() + "/gdal_data/";
	}

	public String getMZBackUpPath() {
		return getMZRootPath() + "/备份/";
	}

	public String getMZLogPath() {
		return getMZRootPath() + "/日志/";
	}

	public String getMZNodePath() {
		return getMZRootPath() + "/节点列表导出/";
	}

	/**
	 * Three cases: with no project named (dataName empty) the shared attachment folder under the
	 * root is used; with a project but no feature id or table, the project's unlinked-table
	 * folder; otherwise one folder per table and feature. E.g. data root /p, table T, id g gives
	 * /p/附件/T/g/照片/.
	 */
	public String getMZPicturePath(String mzguid, String linkTable) {
		if(TextUtils.isEmpty(dataName)){
			return getMZAttachmentPath() + "/照片/";
		}

		if(TextUtils.isEmpty(mzguid)||TextUtils.isEmpty(linkTable)){
			return getDataRootDir() + File.separator+MZ_DIR_ADJUNCT+File.separator+ MZ_DIR_NO_RELEVABCE +"/照片/";
		}
		return getDataRootDir() + File.separator+MZ_DIR_ADJUNCT+File.separator+linkTable+File.separator+mzguid+"/照片/";
	}

	/**
	 * Same three-way choice as getMZPicturePath, ending in the video folder.
	 */
	public String getMZVidioPath(String mzguid, String linkTable) {
		if(TextUtils.isEmpty(dataName)){
			return getMZAttachmentPath() + "/视频/";
		}

		if(TextUtils.isEmpty(mzguid)||TextUtils.isEmpty(linkTable)){
			return getDataRootDir() + File.separator+MZ_DIR_ADJUNCT+File.separator+ MZ_DIR_NO_RELEVABCE +"/视频/";
		}
		return getDataRootDir() + File.separator+MZ_DIR_ADJUNCT+File.separator+linkTable+File.separator+mzguid+"/视频/";
	}

	/**
	 * Same three-way choice as getMZPicturePath, ending in the audio folder.
	 */
	public String getMZAudioPath(String mzguid, String linkTable) {
		if(TextUtils.isEmpty(dataName)){
			return getMZAttachmentPath() + "/录音/";
		}

		if(TextUtils.isEmpty(mzguid)||TextUtils.isEmpty(linkTable)){
			return getDataRootDir() + File.separator+MZ_DIR_ADJUNCT+File.separator+ MZ_DIR_NO_RELEVABCE +"/录音/";
		}
		return getDataRootDir() + File.separator+MZ_DIR_ADJUNCT+File.separator+linkTable+File.separator+mzguid+"/录音/";
	}

	public String getOldMZPicturePath() {
		return getMZRootPath() + "/照片/";
	}

	/**
	 * Uses the current MZ_DIR_ADJUNCT, so setMZ_DIR_ADJUNCT changes this path and every attachment
	 * path built above.
	 */
	public String getMZAttachmentPath() {
		return getMZRootPath() + File.separator + MZ_DIR_ADJUNCT+File.separator;
	}

	public String getMZTILEPath() {
		return getMZRootPath() + "/影像/";
	}

	public String getMZDATACUSTOMIZED() {
		return getMZRootPath() + "/数据定制/";
	}

	public String getMZFORMPath() {
		return getMZRootPath() + "/表单/";
	}

	public String getMZTRACKPath() {
		return getMZRootPath() + "/轨迹/";
	}

	public String getMZCACHEPath() {
		return getMZRootPath() + "/cache/";
	}

	public String getMZSystemDBPath() {
		return getMZRootPath() + "/system.db";
	}

	public String getMZSpatialreferenceCFGPath(){
		return getMZRootPath() + "/spatialreference.cfg";
	}

	private String mapDocPath;
	public String getMapDocPath() {
		return this.mapDocPath;
	}

	public void setMapDocPath(String mapDocPath) {
		this.mapDocPath = mapDocPath;
	}

	public SystemDBHelper getSystemDBHelper() {
		return SystemDBHelper.getInstance();
	}

	/**
	 * 离线地图下载路径
	 * @return
	 */
	public String getOfflineMapPath(){
		// Type 1, the default, switches to the directory set through
		// setInternalSDCardPublicScreenageDir; any other stored type keeps the folder under
		// getMZRootPath.
		int type = getOfflinePathType();
		String path = getMZRootPath() +"/离线地图/";
		if(type == DEFAULT_OFFLINE_PATH){
			path = getInternalSDCardPublicScreenageDir()+"/离线地图/";
		}
		return path;
	}

	/**
	 *获取离线地图保存路径类型
	 * @return
	 */
	public int getOfflinePathType(){
		return getIntValue("offline_dir_type",DEFAULT_OFFLINE_PATH);
	}

	/**
	 * 设置离线地图保存路径类型
	 */
	public void setOfflinePathType(int type){
		putInt("offline_dir_type",type);
	}

	public String getMapCachePath(){
		return getMZRootPath() + "/地图缓存/";
	}

	public String getConfigPath(){
		return getMZRootPath()+"/config/";}

	/**
	 * Receives every key written through the put methods, including writes made by the login
	 * getters when they clear an expired value.
	 */
	public interface MapzoneConfigListener {
		public void onConfigChanged(String key, Object value);
	}

	/**
	 * 存储登录名
	 *
	 * @param strLoginName
	 */
	public void setLoginName(String strLoginName) {
		// This is the only setter that refreshes lastLoginTime, and that time starts the validTime
		// window for every login getter, including values set through other setters.
		long currentTimeMillis = System.currentTimeMillis();
		putLong("lastLoginTime",currentTimeMillis);
		putString("LOGIN_NAME_KEY", strLoginName);
	}

	/**
	 * Returns the name unchanged when it is empty or no login time is stored (-1); otherwise
	 * elapsed days are computed as a fraction, e.g. 31.5 days against validTime 30 clears it.
	 * Exactly 30.0 days also clears it, since the test uses <=.
	 */
	public String getLoginName() {
		String loginName = getString("LOGIN_NAME_KEY");

		if (TextUtils.isEmpty(loginName)){
			return loginName;
		}

		long lastLoginTime = getLong("lastLoginTime",-1);
		if (lastLoginTime == -1){
			return loginName;
		}
		double timeDifference = (System.currentTimeMillis() - lastLoginTime)/1000.0/60.0/60.0/24.0;

		if (validTime <= timeDifference) {
			loginName = "";
			// Writing the cleared value goes through putString, so listeners see the expiry as a
			// change to LOGIN_NAME_KEY.
			putString("LOGIN_NAME_KEY", loginName);
		}

		return loginName;
	}

	/**
	 * 存储 LOGIN_ZQCODE_KEY
	 *
	 * @param strLoginName
	 */
	public void setLoginZqCode(String strLoginName) {
		putString("LOGIN_ZQCODE_KEY", strLoginName);
	}

	/**
	 * Same expiry rule as getLoginName, measured from the same lastLoginTime, which setLoginZqCode
	 * does not update.
	 */
	public String getLoginZqCode() {
		String LoginZqCode = getString("LOGIN_ZQCODE_KEY");

		if (TextUtils.isEmpty(LoginZqCode)){
			return LoginZqCode;
		}

		long lastLoginTime = getLong("lastLoginTime",-1);
		if (lastLoginTime == -1){
			return LoginZqCode;
		}
		double timeDifference = (System.currentTimeMillis() - lastLoginTime)/1000.0/60.0/60.0/24.0;

		if (validTime <= timeDifference) {
			LoginZqCode = "";
			putString("LOGIN_ZQCODE_KEY", LoginZqCode);
		}

		return LoginZqCode;
	}

	/**
	 * 清除登录信息
	 * */
	public void clearLoginInfo(){
		// Resetting lastLoginTime to -1 makes the login getters skip the expiry check until
		// setLoginName runs again; each put here also notifies listeners.
		putString("LOGIN_NAME_KEY", "");
		putString("LOGIN_PASSWORD_KEY", "");
		putString("ENCRYPTION_PASSWORD", "");
		putString("LOGIN_TOKEN_KEY", "");
		putString("LOGIN_USERID_KEY", "");
		putString("LOGIN_USER_NAME_KEY", "");
		putString("LOGIN_ZQCODE_KEY", "");
		putLong("lastLoginTime",-1);
	}

	/**
	 * 存储 LoginUserID
	 *
	 * @param loginUserID
	 */
	public void setLoginUserID(String loginUserID) {
		putString("LOGIN_USERID_KEY", loginUserID);
	}

	/**
	 * Same expiry rule as getLoginName; setLoginUserID does not refresh lastLoginTime.
	 */
	public String getLoginUserID() {
		String LoginUserID = getString("LOGIN_USERID_KEY");

		if (TextUtils.isEmpty(LoginUserID)){
			return LoginUserID;
		}

		long lastLoginTime = getLong("lastLoginTime",-1);
		if (lastLoginTime == -1){
			return LoginUserID;
		}

		double timeDifference = (System.currentTimeMillis() - lastLoginTime)/1000.0/60.0/60.0/24.0;

		if (validTime <= timeDifference) {
			LoginUserID = "";
			putString("LOGIN_USERID_KEY", LoginUserID);
		}

		return LoginUserID;
	}

	/**
	 * 存储登录密码
	 *
	 * @param strLoginPass
	 */
	public void setLoginPass(String strLoginPass) {
		putString("LOGIN_PASSWORD_KEY", strLoginPass);
	}

	/**
	 * Same expiry rule as getLoginName; an expired password is overwritten with an empty string in
	 * preferences.
	 */
	public String getLoginPass() {
		String pass = getString("LOGIN_PASSWORD_KEY");

		if (TextUtils.isEmpty(pass)){
			return pass;
		}

		long lastLoginTime = getLong("lastLoginTime",-1);
		if (lastLoginTime == -1){
			return pass;
		}

		double timeDifference = (System.currentTimeMillis() - lastLoginTime)/1000.0/60.0/60.0/24.0;

		if (validTime <= timeDifference) {
			pass = "";
			putString("LOGIN_PASSWORD_KEY", pass);
		}

		return pass;
	}

	/**
	 * 存储登录用户名
	 *
	 * @param strUserName
	 */
	public void setLoginUserName(String strUserName) {
		putString("LOGIN_USER_NAME_KEY", strUserName);
	}

	/**
	 * Same expiry rule as getLoginName, applied to the stored user name.
	 */
	public String getLoginUserName() {
		String strUserName = getString("LOGIN_USER_NAME_KEY");

		if (TextUtils.isEmpty(strUserName)){
			return strUserName;
		}

		long lastLoginTime = getLong("lastLoginTime",-1);
		if (lastLoginTime == -1){
			return strUserName;
		}

		double timeDifference = (System.currentTimeMillis() - lastLoginTime)/1000.0/60.0/60.0/24.0;

		if (validTime <= timeDifference) {
			strUserName = "";
			putString("LOGIN_USER_NAME_KEY", strUserName);
		}

		return strUserName;
	}

	/**
	 * 存储登录Token
	 *
	 * @param strToken
	 */
	public void setLoginToken(String strToken) {
		putString("LOGIN_TOKEN_KEY", strToken);
	}

	/**
	 * Same expiry rule as getLoginName; a token set long after setLoginName can still expire
	 * early, since the window starts at lastLoginTime.
	 */
	public String getLoginToken() {
		String strToken = getString("LOGIN_TOKEN_KEY");

		if (TextUtils.isEmpty(strToken)){
			return strToken;
		}

		long lastLoginTime = getLong("lastLoginTime",-1);
		if (lastLoginTime == -1){
			return strToken;
		}

		double timeDifference = (System.currentTimeMillis() - lastLoginTime)/1000.0/60.0/60.0/24.0;

		if (validTime <= timeDifference) {
			strToken = "";
			putString("LOGIN_TOKEN_KEY", strToken);
		}
		return strToken;
	}

	/**
	 * 获取打开数据的路径
	 * @return
	 */
	public String getDataMzmapPath(){
		return dataMzmapPath;
	}
	public String getDataZdbPath(){
		return dataZdbPath;
	}

	/**
	 * 附件所在文件夹名称
	 */
	private String MZ_DIR_ADJUNCT = "附件";


	/**
	 * 未挂接表的附件文件夹名称
	 */
	private String MZ_DIR_NO_RELEVABCE = "未挂接表";

	/**
	 * 设置MZ_DIR_ADJUNCT
	 * @param dir
	 * @return
	 */
	public boolean setMZ_DIR_ADJUNCT(String dir){
		// Swaps in the new name, then restores the old one if the attachment folder neither exists
		// nor can be created. Returns true when the folder exists afterwards; the new name is not
		// stored in preferences.
		String oidAdj = MZ_DIR_ADJUNCT;
		MZ_DIR_ADJUNCT = dir;
		File dirFile = new File(getMZAttachmentPath());

		if(!dirFile.exists() && !dirFile.mkdirs()){
			MZ_DIR_ADJUNCT = oidAdj;
			return  false;
		}

		return true;
	}

	public String getMZ_DIR_ADJUNCT(){
		return MZ_DIR_ADJUNCT;
	}

	/**
	 * 设置项目xml地址
	 * @param dataMzmapPath
	 */
	public void setDataMzmapPath(String dataMzmapPath) {
		this.dataMzmapPath = dataMzmapPath;

	}

	public void setDataZdbPath(String dataZdbPath){
		this.dataZdbPath = dataZdbPath;
	}


	/**
	 * 设置地图中心点
	 * @param x
	 * @param y
	 */
	public void saveMapCenter(double x,double y,int srid){
		// A centre of exactly (0,0) is treated as unset and not saved, matching the "0" defaults
		// of getMapCenter. Keys are prefixed with dataName, so each project keeps its own centre,
		// and setDataName has to run first to pick the right project.
		if(x==0&&y==0)return;
		putString(dataName+"centerX",x+"");
		putString(dataName+"centerY",y+"");
		putString(dataName+"srid",srid+"");
	}

	/**
	 * 获取地图中心点
	 * @return  <br> [0] centerX <br> [1] centerY <br>[2] srid
	 */
	public double[] getMapCenter(){
		// srid comes back as a double next to the coordinates; with nothing saved for this
		// dataName all three are 0.
		String centerX = sp.getString(dataName + "centerX","0");
		String centerY = sp.getString(dataName + "centerY","0");
		String srid = sp.getString(dataName + "srid","0");
		return new double[]{Double.parseDouble(centerX),Double.parseDouble(centerY)
				,Double.parseDouble(srid)};
	}

	public void saveMapScale(double mapScale){
		// Stored as text under the dataName prefix; getMapScale returns 0 when nothing was saved
		// for the project.
		putString(dataName+"mapScale",mapScale+"");
	}
	public double getMapScale(){
		String mapScale = sp.getString(dataName + "mapScale","0");
		return Double.parseDouble(mapScale);
	}

	/**
	 * 设置项目名字
	 * @param dataName
	 */
	public void setDataName(String dataName) {
		this.dataName = dataName;
	}


	/**
	 * 设置项目所在文件夹
	 * @param dataRootDir
	 */
	public void setDataRootDir(String dataRootDir) {
		this.dataRootDir = dataRootDir;
	}

	/**
	 * 获取项目所在文件夹
	 * @return
	 */
	public String getDataRootDir() {
		if(TextUtils.isEmpty(dataRootDir)){
			dataRootDir = new File(getLastMzmapPath()).getParent();
		}
		return dataRootDir;
	}


	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getDataName() {
		return dataName;
	}

	public String getAppName() {
		return appName;
	}

	/**
	 * 当前网络允许加载在线图层
	 * @return
	 */
	public boolean allowLoadTileFromNet(){
		// loadWebtileType: 3 never loads, 2 loads on any connection, 1 (the default) loads only on
		// Wi-Fi, and any other value never loads. No or unknown network always blocks. E.g. type 1
		// on mobile data gives false; type 2 on mobile data gives true.
		boolean allowLoad = true;
		int webTileType =
				getInstance().getIntValue("loadWebtileType",1);
		NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
		if (!(webTileType == 3 ||
				networkType == NetworkUtils.NetworkType.NETWORK_NO ||
				networkType == NetworkUtils.NetworkType.NETWORK_UNKNOWN)) {//不是不加载

			if (webTileType == 2 ||
					(webTileType == 1 && networkType == NetworkUtils.NetworkType.NETWORK_WIFI)) { ///定制网络都可以 或者是 wifi下 wifi都可以加载
				allowLoad = true;
			} else {
				allowLoad = false;
			}
		} else {
			allowLoad = false;
		}
		return allowLoad;
	}

	/**
	 * 允许离线下载
	 * @return
	 */
	public boolean allowOffLineDownloadTile(){
		// offlineDownloadType uses the same codes as loadWebtileType but has no separate check for
		// 3; type 3 still yields false because only 1 and 2 can allow a download.
		boolean allowLoad = true;
		int webTileType =
				getInstance().getIntValue("offlineDownloadType",1);
		NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
			if(!( networkType == NetworkUtils.NetworkType.NETWORK_NO ||
				networkType == NetworkUtils.NetworkType.NETWORK_UNKNOWN)) {//有网络

			if (webTileType == 2 ||
					(webTileType == 1 && networkType == NetworkUtils.NetworkType.NETWORK_WIFI)) { ///定制网络都可以 或者是 wifi下 wifi都可以加载
				allowLoad = true;
			} else {
				allowLoad = false;
			}
		} else {
			allowLoad = false;
		}
		return allowLoad;
	}
}
