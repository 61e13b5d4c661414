package com.lorvetec.api.spatialdatabase;

import com.lorvetec.api.geometry.mzEnvelope;
import com.lorvetec.api.geometry.mzGeometry;

/**
 * Wrapper for a native vector dataset. Its dispose() never calls the native destroy function,
 * whatever the ownership flag.
 */
public class mzDatasetVector {
	/* 数据集类型 */
    /**
     * < 无效数据集
     */
    public static final int mzDatasetUnknown = -1;
    /**
     * < 表
     */
    public static final int mzDatasetTable = 0;
    /**
     * < 点数据集
     */
    public static final int mzDatasetPoint = 1;
    /**
     * < 复合点数据集 
     */
    public static final int mzDatasetMultiPoint = 2;
    /**
     * < 线数据集 
     */
    public static final int mzDatasetPolyline = 3;
    /**
     * < 面数据集
     */
    public static final int mzDatasetPolygon = 5;

	/**
	 * 构造函数
	 */
	public mzDatasetVector(long  handle, boolean  bDispose) {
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
			// 仅清空句柄，不销毁C++对象
			if (m_bDispose) {
				// Only an owning wrapper clears its handle. A non-owning one keeps it, and the
				// native object is not destroyed in either case.
				m_ptr = 0;
			}
			this.m_disposed = true;
		}
	}

	protected long  m_ptr = 0;
	protected boolean  m_disposed = false;
	protected boolean  m_bDispose = true; // 标示C++对象内存是否可以由JAVA释放，如果为false不能调用dispose释放内存
	private native void  mzDatasetVector_Destroy(long  handle);

	private native String mzDatasetVector_GetName(long  handle);

	private native String mzDatasetVector_GetAlias(long  handle);

	private native void mzDatasetVector_SetAlias(long  handle, String   alias);

	private native int mzDatasetVector_GetType(long  handle);

	private native long mzDatasetVector_GetBounds(long  handle);

	private native int mzDatasetVector_GetSrid(long  IntPtr);

	private native int mzDatasetVector_AddFeature(long  handle, long  hFeature);

	private native int mzDatasetVector_UpdateFeature(long  handle, long  hFeature);

	private native int mzDatasetVector_UpdateField(long  handle, int   nID, String  strFieldName, String  strFieldValue);

	private native long mzDatasetVector_GetFeature(long  handle, int  nID);

	private native int mzDatasetVector_DeleteFeature(long  handle, int  nID);

	
	private native long mzDatasetVector_BuildSpatialIndex(long  handle);

	private native int mzDatasetVector_Open(long  handle);

	private native void mzDatasetVector_Close(long  handle);

	private native long mzDatasetVector_GetGeometry(long  handle, int  nID);

	private native int mzDatasetVector_UpdateGeometry(long  handle, int  nID, long  pGeometry);

	private native long mzDatasetVector_GetDictionarys(long  handle, String  strFieldName);

	private native long mzDatasetVector_DisplayQuery(long  handle, long  hQueryDef, double  dPixelDisUnit);

	private native long mzDatasetVector_GetFieldInfos(long  handle);

	private native void mzDatasetVector_ReCalcBounds(long  handle);

	private native int mzDatasetVector_IsOpen(long  handle);

	private native String mzDatasetVector_GetGeometryFieldName(long  handle);

	private native long mzDatasetVector_IsSpatialIndexDirty(long  handle);

	private native long mzDatasetVector_DropSpatialIndex(long  handle);

	/**
	 * 数据集名称
	 * 
	 * @return String 数据集名称
	 */
	public String  GetName() {
		return mzDatasetVector_GetName(m_ptr);
	}

	/**
	 * 获取数据集的别名
	 * 
	 * @return String 数据集名称
	 */
	public String  GetAlias() {
		return mzDatasetVector_GetAlias(m_ptr);
	}

	/**
	 * 设置数据集别名
	 * 
	 * @param strName
	 *            数据集别名
	 */
	public void  SetAlias(String  strName) {
		mzDatasetVector_SetAlias(m_ptr, strName);
	}

	/**
	 * 数据集类型
	 * 
	 * @return int 数据集类型
	 */
	public int  GetType() {
		return mzDatasetVector_GetType(m_ptr);
	}

	/**
	 * 获取数据集范围
	 * 
	 * @return mzEnvelope 范围
	 */
	public mzEnvelope  GetBounds() {
		long  result = mzDatasetVector_GetBounds(m_ptr);
		// Non-owning envelope; dispose() on it leaves the native bounds alone.
		return (result == 0 ? null : (new mzEnvelope(result, false)));
	}

	/**
	 * 空间参考系 ID
	 * 
	 * @return int 数据集srid
	 */
	public int  GetSrid() {
		return mzDatasetVector_GetSrid(m_ptr);
	}

	/**
	 * 显示输出查询要素集对象
	 * 
	 * @param pQuerydef
	 *            查询要素集对象
	 * @param dResolution
	 *            像素对应米
	 * @return mzFeatureCursor要素集对象
	 */
	public mzFeatureCursor  DisplayQuery(mzQueryDef  pQuerydef, double  dResolution) {
		// pQuerydef is dereferenced directly, so it must not be null.
		long  result = mzDatasetVector_DisplayQuery(m_ptr, pQuerydef.GetHandle(), dResolution);
		// The cursor wrapper owns its native object; the caller must dispose() it.
		return (result == 0 ? null : (new mzFeatureCursor(result, true)));
	}

	/**
	 * get a copy of the feature object by its ID
	 * 
	 * @param nID
	 *            feature id
	 * @return mzFeature object
	 */
	public mzFeature  GetFeature(int  nID) {
		long  result = mzDatasetVector_GetFeature(m_ptr, nID);
		// Owning wrapper around the returned feature; the caller disposes it.
		return (result == 0 ? null : (new mzFeature(result, true)));
	}

	/**
	 * 要素集新增要素对象
	 * 
	 * @param pFeature要素对象
	 * @return int 新增要素ID 若为-1，则新增要素对象失败
	 */
	public int  AddFeature(mzFeature  pFeature) {
		// -1 is returned both for a null feature and for a native failure.
		return pFeature == null ? -1 : mzDatasetVector_AddFeature(m_ptr, pFeature.GetHandle());
	}

	/**
	 * 更新要素集要素对象
	 * 
	 * @param pFeature
	 * @return boolean true or false
	 */
	public boolean  UpdateFeature(mzFeature  pFeature) {
		return pFeature == null ? false : ((1 == mzDatasetVector_UpdateFeature(m_ptr, pFeature.GetHandle())) ? true : false);
	}

	/**
	 * 删除要素集中的要素对象
	 * 
	 * @param nID
	 *            要素ID
	 * @return boolean true or false
	 */
	public boolean  DeleteFeature(int  nID) {
		// Negative IDs return false without calling native code.
		return nID < 0 ? false : ((1 == mzDatasetVector_DeleteFeature(m_ptr, nID)) ? true : false);
	}

	/**
	 * update the feature's field value
	 * 
	 * @param nID
	 *            feature id
	 * @param strFieldName
	 *            field name
	 * @param strFieldValue
	 *            field value as string format.
	 * @return boolean true or false
	 */
	public boolean  UpdateField(int  nID, String  strFieldName, String  strFieldValue) {
		// The value is passed as text, and no argument is checked on the Java side.
		return (1 == mzDatasetVector_UpdateField(m_ptr, nID, strFieldName, strFieldValue)) ? true : false;
	}

	/**
	 * 更新空间数据
	 * 
	 * @param nID
	 *            要素id
	 * @param pGeometry
	 *            空间对象
	 * @return boolean true or false
	 */
	public boolean  UpdateGeometry(int  nID, mzGeometry  pGeometry) {
		return pGeometry == null ? false : ((1 == mzDatasetVector_UpdateGeometry(m_ptr, nID, pGeometry.GetHandle())) ? true : false);
	}

	/**
	 * 获取空间数据
	 * 
	 * @param nID
	 *            要素ID
	 * @return mzGeometry 空间对象
	 */
	public mzGeometry  GetGeometry(int  nID) {
		long  pDefaultGeometry = mzDatasetVector_GetGeometry(m_ptr, nID);
		// Built through mzGeometry.CreateGeometry with ownership true, so the caller frees the
		// result.
		return pDefaultGeometry == 0 ? null : (mzGeometry.CreateGeometry(pDefaultGeometry, true));
	}

	/**
	 * 获取字段数据字典集，用于取代码表
	 * 
	 * @param strFieldName
	 *            字段名
	 * @return mzDictionarys 数据字典集
	 */
	public mzDictionarys  GetDictionarys(String  strFieldName) {
		long  result = mzDatasetVector_GetDictionarys(m_ptr, strFieldName);
		// Non-owning; dispose() on the dictionary set frees nothing.
		return (result == 0 ? null : (new mzDictionarys(result, false)));
	}

	/**
	 * 建立数据集空间索引
	 * 
	 * @return boolean true or false
	 */
	public boolean  BuildSpatialIndex() {
		// The native call returns a long; only exactly 1 counts as success.
		return (1 == mzDatasetVector_BuildSpatialIndex(m_ptr)) ? true : false;
	}

	/**
	 * 获取空间字段名称
	 * 
	 * @return String 空间字段名称
	 */
	public String  GetGeometryFieldName() {
		return mzDatasetVector_GetGeometryFieldName(m_ptr);
	}

	/**
	 * 字段信息集对象指针
	 * 
	 * @return mzFieldInfos 字段信息集对象
	 */
	public mzFieldInfos  GetFieldInfos() {
		long  result = mzDatasetVector_GetFieldInfos(m_ptr);
		// Non-owning wrapper over the dataset's field set.
		return (result == 0 ? null : (new mzFieldInfos(result, false)));
	}

	/**
	 * 数据集是否打开
	 * 
	 * @return boolean
	 */
	public boolean  IsOpen() {
		return (1 == mzDatasetVector_IsOpen(m_ptr)) ? true : false;
	}

	/**
	 * 打开数据集
	 * 
	 * @return boolean true or false
	 */
	public boolean  Open() {
		return (1 == mzDatasetVector_Open(m_ptr)) ? true : false;
	}

	/**
	 * 关闭数据集
	 */
	public void  Close() {
		mzDatasetVector_Close(m_ptr);
	}

	/**
	 * 检查数据集边框，并重新计算
	 */
	public void  ReCalcBounds() {
		mzDatasetVector_ReCalcBounds(m_ptr);
	}
}
