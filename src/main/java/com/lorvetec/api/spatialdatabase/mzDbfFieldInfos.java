/*
 * Wraps a native collection of DBF field descriptions and gives indexed access to its entries and
 * their count. Entries come back as mzDbfFieldInfo wrappers that do not own their handles, so
 * disposing an entry leaves it in the collection. Freeing happens only through dispose on an
 * owning collection wrapper.
 */
package com.lorvetec.api.spatialdatabase;

/**
 * <p>DBF数据集的字段信息集</p>
 */
public class mzDbfFieldInfos {


	/**
	 * 构造函数
	 */
	public mzDbfFieldInfos(long  handle, boolean  bDispose) {
		this.m_ptr = handle;
		this.m_bDispose = bDispose;
	}

	/**
	 * 析构函数
	 */
	@Override
	protected void finalize() throws Throwable {
		// 不需要进行终极化，资源通过dispose进行释放！
	}

	/**
	 * 获取C++对象内存地址
	 * 
	 * @return long C++对象内存地址
	 */
	public final long GetHandle() {
		return this.m_ptr;
	}

	/**
	 * 释放对象
	 */
	public void dispose() {
		this.dispose(true);
	}

	protected void dispose(boolean  disposing) {
		if (!(this.m_disposed)) {
			/* Release unmanaged resources */
			if (m_bDispose) {
				mzDbfFieldInfos_Destroy(m_ptr);
				m_ptr = 0;
			}
			this.m_disposed = true;
		}
	}

	protected long  m_ptr = 0;
	protected boolean  m_disposed = false;
	protected boolean  m_bDispose = true; // 标示C++对象内存是否可以由JAVA释放，如果为false不能调用dispose释放内存
	private native long mzDbfFieldInfos_Create();

	private native void mzDbfFieldInfos_Destroy(long  handle);

	private native long mzDbfFieldInfos_GetDbfFieldInfo(long  handle, int  nIndex);

	private native int mzDbfFieldInfos_GetDbfFieldInfoCount(long  handle);

	// end native function
	
	/**
	 * 已知序号返回特定的字段信息
	 * 
	 * @param nIndex
	 *            mzDbfFieldInfo 对象的序号
	 * @return mzDbfFieldInfo 对象
	 */
	public mzDbfFieldInfo GetDbfFieldInfo(int  nIndex) {
		long result = mzDbfFieldInfos_GetDbfFieldInfo(m_ptr, nIndex);
		// A zero handle from native code gives null rather than a wrapper.
		return (result == 0 ? null : new mzDbfFieldInfo(result, false));
	}

	/**
	 * 返回mzDbfFieldInfo 对象的个数
	 * 
	 * 
	 * @return int 个数
	 */
	public int GetDbfFieldInfoCount() {
		// Use this count to bound the index passed to GetDbfFieldInfo.
		return mzDbfFieldInfos_GetDbfFieldInfoCount(m_ptr);
	}
}
