package com.lorvetec.api.spatialdatabase;

/**
 * Wraps a native data source. Datasets fetched by index or name are not owned by Java, while newly
 * created ones are marked as owned.
 */
public class mzDataSource {
	/**
	 * 构造函数
	 */
	public mzDataSource(long  handle, boolean  bDispose) {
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
				// The native object is destroyed only for owning wrappers; the handle is zeroed so
				// later calls pass 0.
				mzDataSource_Destory(m_ptr);
				m_ptr = 0;
			}
			this.m_disposed = true;
		}
	}

	protected long  m_ptr = 0;
	protected boolean  m_disposed = false;
	protected boolean  m_bDispose = true; // 标示C++对象内存是否可以由JAVA释放，如果为false不能调用dispose释放内存
	private native void  mzDataSource_Destory(long  handle);

	private native int mzDataSource_Create(long  handle);

	private native int mzDataSource_DropDataSource(long  handle);

	private native int mzDataSource_GetDatasetCount(long  handle);

	private native long mzDataSource_GetDatasetByIndex(long  handle, int  nIndex);

	private native long mzDataSource_GetDatasetByName(long  handle, String  strDatasetName);

	private native void mzDataSource_BeginTrans(long  handle);

	private native void mzDataSource_CommitTrans(long  handle);

	private native void mzDataSource_RollbackTrans(long  handle);

	private native int mzDataSource_IsTransBegined(long  handle);

	private native int mzDataSource_InitialDatasetVector(long  handle, long  pDataset);

	private native void mzDataSource_ReloadDatasets(long  handle);

	private native long mzDataSource_CreateDatasetVector(long  handle, long  pFieldinfos, String  strName, int  nType, int  nSrid, int  nDimension, int  nIndexType);

	private native long mzDataSource_GetDataSourceInnerPtr(long  handle);

	// end native function

	/**
	 * 获取C++ 空间数据库连接的指针
	 * 
	 * @return long
	 */
	public long  GetDataSourceInnerPtr() {
		return mzDataSource_GetDataSourceInnerPtr(m_ptr);
	}

	/**
	 * 创建数据库连接
	 * 
	 * @return boolean true or false
	 */
	public boolean  Create() {
		return (1 == mzDataSource_Create(m_ptr)) ? true : false;
	}

	// /
	// / 删除库中当前数据源连接信息（包括其所有数据集）
	// /
	public boolean  DropDataSource() {
		return (1 == mzDataSource_DropDataSource(m_ptr)) ? true : false;
	}

	/**
	 * 获得数据库中数据集的个数
	 * 
	 * @return int 数据集个数 -1：异常
	 */
	public int  GetDatasetCount() {
		// Returns -1 on error, so check for a negative value before using it as a loop bound.
		return mzDataSource_GetDatasetCount(m_ptr);
	}

	/**
	 * 通过数据集索引获取数据集，数据集索引从0开始
	 * 
	 * @param nIndex
	 *            索引号
	 * @return mzDatasetVector 数据集对象 null：异常
	 */
	public mzDatasetVector  GetDatasetByIndex(int  nIndex) {
		// Index starts at 0; a 0 handle from native code becomes null.
		long  result = mzDataSource_GetDatasetByIndex(m_ptr, nIndex);
		// Non-owning wrapper: dispose() on it frees nothing.
		return (result == 0 ? null : (new mzDatasetVector(result, false)));
	}

	/**
	 * 通过数据集名称获取数据集
	 * 
	 * @param strDatasetName
	 *            矢量数据集名称
	 * @return mzDatasetVector 数据集对象 null：异常
	 */
	public mzDatasetVector  GetDatasetByName(String  strDatasetName) {
		long  result = mzDataSource_GetDatasetByName(m_ptr, strDatasetName);
		return (result == 0 ? null : (new mzDatasetVector(result, false)));
	}

	/**
	 * 开始事务处理
	 */
	public void  BeginTrans() {
		// Returns no status; use IsTransBegined() to see whether a transaction is active.
		mzDataSource_BeginTrans(m_ptr);
	}

	/**
	 * 提交事务处理
	 */
	public void  CommitTrans() {
		mzDataSource_CommitTrans(m_ptr);
	}

	/**
	 * 回滚事务处理
	 */
	public void  RollbackTrans() {
		mzDataSource_RollbackTrans(m_ptr);
	}

	/**
	 * 事务是否已开始
	 * 
	 * @return boolean true or false
	 */
	public boolean  IsTransBegined() {
		return (1 == mzDataSource_IsTransBegined(m_ptr)) ? true : false;
	}

	/**
	 * 根据Dataset数据集的查询结果初始化
	 * 
	 * @param pDatasetVector
	 *            数据集对象
	 * @return boolean true or false
	 */
	public boolean  InitialDatasetVector(mzDatasetVector  pDatasetVector) {
		return pDatasetVector == null ? false : ((1 == mzDataSource_InitialDatasetVector(m_ptr, pDatasetVector.GetHandle())) ? true : false);
	}

	/**
	 * 数据集重新读取
	 */
	public void  ReloadDatasets() {
		mzDataSource_ReloadDatasets(m_ptr);
	}

	/**
	 * 创建一个数据集
	 * 
	 * @param pFieldInfos
	 *            数据集结构信息
	 * @param strName
	 *            数据集名称
	 * @param nType
	 *            数据集类型
	 * @param nSrid
	 *            数据集srid
	 * @param nDimension
	 *            数据集维数
	 * @param nIndexType
	 *            数据集索引类型
	 * @return mzDatasetVector
	 */
	public mzDatasetVector  CreateDatasetVector(mzFieldInfos  pFieldInfos, String  strName, int  nType, int  nSrid, int  nDimension, int  nIndexType) {
		// A null field set returns null without calling native code.
		if (pFieldInfos == null)
			return null;
		long  result = mzDataSource_CreateDatasetVector(m_ptr, pFieldInfos.GetHandle(), strName, nType, nSrid, nDimension, nIndexType);
		// Marked as owning, but mzDatasetVector.dispose() only clears its handle.
		return (result == 0 ? null : (new mzDatasetVector(result, true)));
	}

	/**
	 * 创建一个数据集，并指定其别名
	 * 
	 * @param pFieldInfos
	 *            数据集结构信息
	 * @param strName
	 *            数据集名称
	 * @param strAlias
	 *            数据集别名
	 * @param nType
	 *            数据集类型
	 * @param nSrid
	 *            数据集srid
	 * @param nDimension
	 *            数据集维数
	 * @param nIndexType
	 *            数据集索引类型
	 * @return mzDatasetVector
	 */
	public mzDatasetVector  CreateDatasetVector(mzFieldInfos  pFieldInfos, String  strName, String  strAlias, int  nType, int  nSrid, int  nDimension, int  nIndexType) {
		if (pFieldInfos == null)
			return null;
		// The alias is not passed to native creation; it is set on the new dataset afterwards.
		long  result = mzDataSource_CreateDatasetVector(m_ptr, pFieldInfos.GetHandle(), strName, nType, nSrid, nDimension, nIndexType);
		// On failure no alias is set and null is returned.
		if (0 == result)
			return null;
		mzDatasetVector pReturnDataset = new mzDatasetVector(result, true);
		pReturnDataset.SetAlias(strAlias);
		return pReturnDataset;
	}
}
