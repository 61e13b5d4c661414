/*
 * Process-wide application settings held by one eagerly created instance: service address parts,
 * adjunct and project-check settings, login switches and data-version check flags, most of them
 * plain getters and setters. The one derived value, isAutoLoginExpired, combines the auto-login
 * switch and the expiry days with a last login time read through MapzoneConfig.
 */
package com.calvira.dradavo.config;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.List;

public class AppSettingsConfig {
	/**
	 * Milliseconds in one day, 1000*60*60*24 = 86,400,000, which fits in an int; it divides a long
	 * below, so the arithmetic there is done in long.
	 */
	public final static  int DATE_TIME_MS = 1000*60*60*24;
	private static AppSettingsConfig instance = new AppSettingsConfig();
	/**
	 * 服务IP
	 */
	private String user_service_ip;
	/**
	 * 项目中的附件配置
	 */
	private AdjunctSettingBean adjunctConfig;
	
	/**
	 * 创建项目时候，检查指定图层的SQL数据
	 */
	private List<ProjectCheckBean> checkList;
	
	/**
	 * GNSS自动采点 距离采点的参数，该参数表示超多采点判断范围的不采点
	 */
	private double gnss_auto_fix_distance_range_control;
	
	/**
	 * 离线登录
	 */
	private boolean offlineLgoin = false;
	
	/**
	 * 地块超程强制拦截
	 */
	private boolean isBeyondLengthForcedInterception;
	
	
	/**
	 * 项目id
	 */
	private String service_id = "CZLH";
	
	/**
	 * 服务地址的目录层
	 */
	private String service_path = "geoLocation/rest";
	//0 表示不是每次都要检查 1 表示每次都要检查离线数据中的最新的地块版本信息
	private int offline_get_district_data_version = 1;
	//0 表示不是每次都要检查 1 表示每次都要检查离线数据中的最新的地块版本信息
	private int download_data_get_district_data_version = 1;
	
	//自动登录 false 关闭自动登录，true 开启自动登录
	private boolean isAutoLogin = false;
	//用户的最后一次登录时间，距离离现在的时间不超过n天
	private int autoLoginExpiryDate = 7;
	
	private boolean isMustLogin = false;
	
	private AppSettingsConfig(){
		
	}
	
	public void setOfflineLgoin(boolean offlineLgoin) {
		this.offlineLgoin = offlineLgoin;
	}

	/**
	 * 
	  * @Description: 开通了自动登录，且最后一次登录时间未超过自动登录的有效天数
	  * @return	true 不需要验证身份
	  * 		false 需要验证身份
	 */
	public boolean isAutoLoginExpired(){
		// True only when auto login is on and a last login time is stored less than
		// autoLoginExpiryDate whole days ago; every other path falls through to false.
		if(isAutoLogin){
			// -1 is the fallback when no last login time is stored; that case returns false.
			long lastTime = MapzoneConfig.getInstance().getLong("lastLoginTime", -1);
			if(lastTime!=-1){
				// Integer division counts whole elapsed days, rounding down: 3.5 days gives
				// 302,400,000 / 86,400,000 = 3, below the default 7, so true; 7.2 days gives 7,
				// not below 7, so false. A stored time later than now gives a negative count,
				// which also passes.
				long day =  (System.currentTimeMillis()-lastTime)/DATE_TIME_MS;
				if(day<autoLoginExpiryDate){
					return true;
				}
			}	
		}
		return false;
	}
	
	public static AppSettingsConfig getInstance(){
		return instance;
	}

	public boolean isAutoLogin() {
		return isAutoLogin;
	}

	public void setAutoLogin(boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

	
	public boolean isMustLogin() {
		return isMustLogin;
	}

	public void setMustLogin(boolean isMustLogin) {
		this.isMustLogin = isMustLogin;
	}

	public int getAutoLoginExpiryDate() {
		return autoLoginExpiryDate;
	}

	/**
	 * At 0 or below, no past login passes the check in isAutoLoginExpired, since elapsed days are
	 * never negative for past times.
	 */
	public void setAutoLoginExpiryDate(int autoLoginExpiryDate) {
		this.autoLoginExpiryDate = autoLoginExpiryDate;
	}

	public String getUser_service_ip() {
		return user_service_ip;
	}


	public void setUser_service_ip(String user_service_ip) {
		this.user_service_ip = user_service_ip;
	}


	/**
	 * Null until setAdjunctConfig runs.
	 */
	public AdjunctSettingBean getAdjunctConfig() {
		return adjunctConfig;
	}

	public void setAdjunctConfig(AdjunctSettingBean adjunctConfig) {
		this.adjunctConfig = adjunctConfig;
	}

	/**
	 * Returns the stored list reference, not a copy; null until setCheckList runs.
	 */
	public List<ProjectCheckBean> getCheckList() {
		return checkList;
	}

	public void setCheckList(List<ProjectCheckBean> checkList) {
		this.checkList = checkList;
	}


	public double getGnss_auto_fix_distance_range_control() {
		return gnss_auto_fix_distance_range_control;
	}


	public void setGnss_auto_fix_distance_range_control(double gnss_auto_fix_distance_range_control) {
		this.gnss_auto_fix_distance_range_control = gnss_auto_fix_distance_range_control;
	}


	public boolean isOfflineLgoin() {
		return offlineLgoin;
	}

	public boolean isBeyondLengthForcedInterception() {
		return isBeyondLengthForcedInterception;
	}

	public void setBeyondLengthForcedInterception(boolean isBeyondLengthForcedInterception) {
		this.isBeyondLengthForcedInterception = isBeyondLengthForcedInterception;
	}

	public String getService_id() {
		return service_id;
	}

	public void setService_id(String service_id) {
		this.service_id = service_id;
	}

	public String getService_path() {
		return service_path;
	}

	public void setService_path(String service_path) {
		this.service_path = service_path;
	}

	public int getOffline_get_district_data_version() {
		return offline_get_district_data_version;
	}

	public void setOffline_get_district_data_version(
			int offline_get_district_data_version) {
		this.offline_get_district_data_version = offline_get_district_data_version;
	}

	public int getDownload_data_get_district_data_version() {
		return download_data_get_district_data_version;
	}

	public void setDownload_data_get_district_data_version(
			int download_data_get_district_data_version) {
		this.download_data_get_district_data_version = download_data_get_district_data_version;
	}
	
}
