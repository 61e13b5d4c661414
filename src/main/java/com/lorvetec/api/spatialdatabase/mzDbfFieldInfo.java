/*
 * Wraps a native DBF field description behind a long handle and reads its name, type and size; the
 * FT constants give the int type codes 0 to 4. With bDispose true, dispose destroys the native
 * object once and zeroes the handle. With bDispose false, it only marks this wrapper disposed,
 * which is how mzDbfFieldInfos wraps the entries it returns.
 */
package com.lorvetec.api.spatialdatabase;

/**
 * DBF 类型字段信息
 *
 */
public class mzDbfFieldInfo {
    /* DBF字段类型 */
    /** 字符型 */
    public static final int FTString = 0;
    /**整型 */
    public static final int FTInteger = 1;
    /**浮点型 */
    public static final int FTDouble = 2;
    /**布尔型 */
    public static final int FTLogical = 3;
    /** 未知类型 */
    public static final int FTInvalid = 4;

	/**
	 * 构造函数
	 */
	public mzDbfFieldInfo(long  handle, boolean  bDispose) {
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
				// Skipped when the wrapper does not own the handle, so a field taken from a field
				// collection is not destroyed here.
				mzDbfFieldInfo_Destroy(m_ptr);
				m_ptr = 0;
			}
			this.m_disposed = true;
		}
	}

	protected long  m_ptr = 0;
	protected boolean  m_disposed = false;
	protected boolean  m_bDispose = true; // 标示C++对象内存是否可以由JAVA释放，如果为false不能调用dispose释放内存
	private native long mzDbfFieldInfo_Create();

	private native void mzDbfFieldInfo_Destroy(long  handle);

	private native String mzDbfFieldInfo_GetFieldName(long  handle);

	private native void mzDbfFieldInfo_SetFieldName(long  handle, String  fieldName);

	private native int mzDbfFieldInfo_GetFieldType(long  handle);

	private native void mzDbfFieldInfo_SetFieldType(long  handle, int  fieldType);

	private native int mzDbfFieldInfo_GetFieldSize(long  handle);

	private native void mzDbfFieldInfo_SetFieldSize(long  handle, int  fieldSize);

	// end native function

	// 返回字段名
	public String GetFieldName() {
		return mzDbfFieldInfo_GetFieldName(m_ptr);
	}

	// 返回字段类型
	public int mzDbfFieldInfo_GetFieldType() {
		// The public method is named like the native one; Java tells them apart by their parameter
		// lists.
		return mzDbfFieldInfo_GetFieldType(m_ptr);
	}

	// 得到字段大小
	public int GetFieldSize() {
		return mzDbfFieldInfo_GetFieldSize(m_ptr);
	}
}
