/*
 * Java handle for a native module-information record addressed by a long pointer, and each getter
 * passes m_ptr to a native method. Ownership is fixed at construction. The no-argument form
 * creates a record and owns it; the two-argument form wraps an existing pointer and owns it only
 * if bDispose is true. dispose frees an owned record at most once, and finalize does nothing, so
 * an owned record is released only by calling dispose.
 */
package com.lorvetec.api.superauthority;

public class mzModuleInfo {

	/**
	 * Set to 0 once an owned record has been destroyed.
	 */
	protected long m_ptr;

	/**
	 * Makes repeated dispose calls do nothing after the first.
	 */
	protected boolean m_disposed;

	/**
	 * Whether dispose destroys the native record.
	 */
	protected boolean m_bDispose;

	public mzModuleInfo()
	{
		m_ptr = 0;
		m_disposed = false;
		m_bDispose = true;

		// Overrides the defaults above; this object owns the newly created record.
		m_ptr = mzModuleInfo_Create();
		m_bDispose = true;
	}

	public mzModuleInfo(long ptr, boolean bDispose)
	{
		m_ptr = 0;
		m_disposed = false;
		m_bDispose = true;

		m_ptr = ptr;
		// Pass false when something else frees the record; dispose then only marks this wrapper as
		// disposed and keeps the pointer.
		m_bDispose = bDispose;
	}

	public final long GetHandle()
	{
		return m_ptr;
	}

	@Override
	protected void finalize() throws Throwable
	{
	}

	public void dispose()
	{
		dispose(true);

	}

	/**
	 * The disposing argument is not read; only ownership and the disposed flag decide whether the
	 * native destroy runs.
	 */
	protected void dispose(boolean disposing)
	{
		if (!m_disposed)
		{
			if (m_bDispose)
			{
				mzModuleInfo_Destroy(m_ptr);
				m_ptr = 0;
			}
			m_disposed = true;
		}
	}

	/**
	 * 获取模块名称
	 * 
	 * @return String
	 */
	public String GetModuleName()
	{
		return ModuleInfo_GetModuleName(m_ptr);
	}

	/**
	 * 获取子模块名称
	 * 
	 * @return String
	 */
	public String GetSubModuleName()
	{
		return ModuleInfo_GetSubModuleName(m_ptr);
	}

	/**
	 * 获取模块ID
	 * 
	 * @return int
	 */
	public int GetModuleID()
	{
		return ModuleInfo_GetModuleID(m_ptr);
	}

	/**
	 * 获取子模块ID
	 * 
	 * @return int
	 */
	public int GetSubModuleID()
	{
		return ModuleInfo_GetSubModuleID(m_ptr);
	}

	/**
	 * 获取设备ID
	 * 
	 * @return String
	 */
	public String GetDeviceCode()
	{
		return ModuleInfo_GetDeviceCode(m_ptr);
	}

	/**
	 * 获取授权状态(类型)
	 * 
	 * @return int
	 */
	public int GetLicenseType()
	{
		return ModuleInfo_GetLicenseType(m_ptr);
	}

	/**
	 * 获取授权状态(状态信息)
	 * 
	 * @return int
	 */
	public int GetLicenseStatus()
	{
		return ModuleInfo_GetLicenseStatus(m_ptr);
	}

	/**
	 * 获取模块可使用起始时间
	 * 
	 * @return String
	 */
	public String GetStartTime()
	{
		return ModuleInfo_GetStartTime(m_ptr);
	}

	/**
	 * 获取模块停止可使用时间
	 * 
	 * @return String
	 */
	public String GetStopTime()
	{
		return ModuleInfo_GetStopTime(m_ptr);
	}

	/**
	 * 获取此模块的使用总次数
	 * 
	 * @return int
	 */
	public int GetUseTimes()
	{
		return ModuleInfo_GetUseTimes(m_ptr);
	}

	/**
	 * 获取保留字段的值
	 * 
	 * @return int
	 */
	public int GetReserved()
	{
		return ModuleInfo_GetReserved(m_ptr);
	}

	private native long mzModuleInfo_Create();

	private native void mzModuleInfo_Destroy(long pModuleInfo);

	private native String ModuleInfo_GetModuleName(long pModuleInfo);

	private native String ModuleInfo_GetSubModuleName(long pModuleInfo);

	private native int ModuleInfo_GetModuleID(long pModuleInfo);

	private native int ModuleInfo_GetSubModuleID(long pModuleInfo);

	private native String ModuleInfo_GetDeviceCode(long pModuleInfo);

	private native int ModuleInfo_GetLicenseType(long pModuleInfo);

	private native int ModuleInfo_GetLicenseStatus(long pModuleInfo);

	private native String ModuleInfo_GetStartTime(long pModuleInfo);

	private native String ModuleInfo_GetStopTime(long pModuleInfo);

	private native int ModuleInfo_GetUseTimes(long pModuleInfo);

	private native int ModuleInfo_GetReserved(long pModuleInfo);

}
