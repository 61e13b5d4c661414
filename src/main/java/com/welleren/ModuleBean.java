/*
 * Plain holder for one licensed module's attributes: names, ids, device code, license type and
 * status, start and stop time text, use count, a reserved value, and the remaining authorization
 * time with its type. Every getter and setter stores or returns its field unchanged, with no
 * checks. AuthorizationOL reads nLicenseStatus to choose the failure reason it reports.
 */
package com.welleren;

/**
 * 模块属性
 */
public class ModuleBean {
	
	/**
	 * Accessors for nReserved, whose field is declared further down.
	 */
	public int getnReserved() {
		return nReserved;
	}

	public void setnReserved(int nReserved) {
		this.nReserved = nReserved;
	}

	/**
	 * 模块名 英文,首字母大写
	 */
	private String moduleName;

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	/**
	 * 模块名，中文
	 */
	private String submoduleName;

	public String getSubmoduleName() {
		return submoduleName;
	}

	public void setSubmoduleName(String submoduleName) {
		this.submoduleName = submoduleName;
	}

	private int nModuleID;

	public int getnModuleID() {
		return nModuleID;
	}

	public void setnModuleID(int nModuleID) {
		this.nModuleID = nModuleID;
	}

	private int nSubModuleID;

	public int getnSubModuleID() {
		return nSubModuleID;
	}

	public void setnSubModuleID(int nSubModuleID) {
		this.nSubModuleID = nSubModuleID;
	}

	private String strDeviceCode;

	public String getStrDeviceCode() {
		return strDeviceCode;
	}

	public void setStrDeviceCode(String strDeviceCode) {
		this.strDeviceCode = strDeviceCode;
	}

	private int nLicenseType;
	
	public int getnLicenseType() {
		return nLicenseType;
	}

	public void setnLicenseType(int nLicenseType) {
		this.nLicenseType = nLicenseType;
	}

	private int nLicenseStatus;  //0 硬件不匹配; -1 日期验证失败; -2 无法获取网络时间和gps时间
	
	/**
	 * AuthorizationOL maps 0, -1 and -2 to specific reasons, and any other value, positive ones
	 * included, to an unknown reason.
	 */
	public int getnLicenseStatus() {
		return nLicenseStatus;
	}

	public void setnLicenseStatus(int nLicenseStatus) {
		this.nLicenseStatus = nLicenseStatus;
	}

	private String strStartTime;

	public String getStrStartTime() {
		return strStartTime;
	}

	public void setStrStartTime(String strStartTime) {
		this.strStartTime = strStartTime;
	}

	private String strStopTime;

	public String getStrStopTime() {
		return strStopTime;
	}

	public void setStrStopTime(String strStopTime) {
		this.strStopTime = strStopTime;
	}

	private int nUseTimes;

	public int getnUseTimes() {
		return nUseTimes;
	}

	public void setnUseTimes(int nUseTimes) {
		this.nUseTimes = nUseTimes;
	}

	private int nReserved;

	/**
	 * 授权剩余时间
	 */
	private long authorizationTime;

	public long getAuthorizationTime() {
		return authorizationTime;
	}

	public void setAuthorizationTime(long authorizationTime) {
		this.authorizationTime = authorizationTime;
	}

	/**
	 * Stored and returned as given; this class assigns no meaning to its values.
	 */
	private int authorizationTimeType;

	/**
	 * 授权剩余时间类型
	 */
	public int getAuthorizationTimeType() {
		return authorizationTimeType;
	}

	public void setAuthorizationTimeType(int authorizationTimeType) {
		this.authorizationTimeType = authorizationTimeType;
	}
}
