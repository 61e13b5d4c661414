package com.lorvetec.api.superauthority;

/**
 * Thin static wrapper over the native authorization library. Call FSInit before any other method,
 * because every call forwards directly to native code.
 */
public class mzDradavoAuth {
	/**
	 * 初始化库，指定库所在的路径。
	 * 
	 * @param szPath
	 *        String
	 */
	public static void FSInit(String szPath)
	{
		// szPath is the directory where the native library is located, per the Javadoc above.
		mzDradavoAuth_FSInit(szPath);
	}

	/**
	 * 设置自定义的设备ID。
	 * 
	 * @param strDeviceID
	 *        String
	 */
	public static void FSSetDeviceID0(String strDeviceID)
	{
		// The device ID set here is separate from the one set through FSSetDeviceID; each setter
		// pairs only with its own getter.
		mzDradavoAuth_FSSetDeviceID0(strDeviceID);
	}

	/**
	 * 获取自定义的设备ID。
	 * 
	 * @return String
	 */
	public static String FSGetDeviceID0()
	{
		return mzDradavoAuth_FSGetDeviceID0();
	}

	/**
	 * 设置设备ID。
	 * 
	 * @param strDeviceID
	 *        String
	 */
	public static void FSSetDeviceID(String strDeviceID)
	{
		mzDradavoAuth_FSSetDeviceID(strDeviceID);
	}

	/**
	 * 获取设备ID。
	 * 
	 * @return String
	 */
	public static String FSGetDeviceID()
	{
		return mzDradavoAuth_FSGetDeviceID();
	}

	/**
	 * 获取模块信息项总数。
	 * 
	 * @return int
	 */
	public static int FSGetModuleCount()
	{
		return mzDradavoAuth_FSGetModuleCount();
	}

	/**
	 * 根据索引获取模块信息项，nIndex 从0开始，总数通过 FSGetModuleCount 获取；句柄为0时返回null。
	 * 
	 * @param nIndex
	 *        int
	 * @return mzModuleInfo
	 */
	public static mzModuleInfo FSGetModuleByIndex(int nIndex)
	{
		long lModuleInfo = mzDradavoAuth_FSGetModuleByIndex(nIndex);
		// A zero handle means no module at that index. Any non-zero handle is wrapped as owned, so
		// calling dispose() on the result destroys the native object.
		return (lModuleInfo == 0) ? null : (new mzModuleInfo(lModuleInfo, true));
	}

	/**
	 * 获取指定模块；句柄为0时返回null。
	 * 
	 * @param nSystemId
	 *        int
	 * @param nSubModuleID
	 *        int
	 * @return mzModuleInfo
	 */
	public static mzModuleInfo FSGetModule(int nSystemId, int nSubModuleID)
	{
		long lModuleInfo = mzDradavoAuth_FSGetModule(nSystemId, nSubModuleID);
		// Same ownership rule as FSGetModuleByIndex: a zero handle gives null, otherwise the
		// returned wrapper owns the handle.
		return (lModuleInfo == 0) ? null : (new mzModuleInfo(lModuleInfo, true));
	}

	/**
	 * 根据输入的模块号和时间判断模块是否合法。
	 * 
	 * @param nSystemId
	 *        int
	 * @param subModuleId
	 *        int
	 * @param szDateTime
	 *        String
	 * @return int
	 */
	public static int FSCheckModuleValid(int nSystemId, int subModuleId, String szDateTime)
	{
		return mzDradavoAuth_FSCheckModuleValid(nSystemId, subModuleId, szDateTime);
	}

	/**
	 * 判断模块是否存在限制区域；
	 * 
	 * @param nSystemId
	 *        int
	 * @return boolean
	 */
	public static boolean FSHasRestrictRegion(int nSystemId)
	{
		return mzDradavoAuth_FSHasRestrictRegion(nSystemId);
	}

	/**
	 * 判断指定范围是否在限制区域内，
	 * 
	 * @param nSystemId
	 *        int
	 * @param xMin
	 *        double
	 * @param xMax
	 *        double
	 * @param yMin
	 *        double
	 * @param yMax
	 *        double
	 * @return boolean
	 */
	public static boolean FSIsInRestrictRegion(int nSystemId, double xMin, double xMax, double yMin, double yMax)
	{
		// The bounds are passed as xMin, xMax, yMin, yMax, not in min-corner/max-corner order.
		// Keep the argument order identical to the native signature.
		return mzDradavoAuth_FSIsInRestrictRegion(nSystemId, xMin, xMax, yMin, yMax);
	}

	private native static void mzDradavoAuth_FSInit(String szPath);

	private native static void mzDradavoAuth_FSSetDeviceID0(String strDeviceID);

	private native static String mzDradavoAuth_FSGetDeviceID0();

	private native static void mzDradavoAuth_FSSetDeviceID(String strDeviceID);

	private native static String mzDradavoAuth_FSGetDeviceID();

	private native static int mzDradavoAuth_FSGetModuleCount();

	private native static long mzDradavoAuth_FSGetModuleByIndex(int nIndex);

	private native static long mzDradavoAuth_FSGetModule(int nSystemId, int nSubModuleID);

	private native static int mzDradavoAuth_FSCheckModuleValid(int nSystemId, int subModuleId, String szDateTime);

	private native static boolean mzDradavoAuth_FSHasRestrictRegion(int nSystemId);

	private native static boolean mzDradavoAuth_FSIsInRestrictRegion(int nSystemId, double xMin, double xMax, double yMin, double yMax);
}
