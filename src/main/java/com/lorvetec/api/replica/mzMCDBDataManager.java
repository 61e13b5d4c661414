/*
 * Wraps a native data manager behind a long handle and forwards transaction, table attach and
 * detach, user-state and sysParams calls to private natives. Each operation passes m_ptr together
 * with the connection handle. A null connection gives false, or -1 for the short-returning
 * queries, without a native call. Boolean results come from an int that counts as success only
 * when it equals 1. The native object is released only by dispose() on a wrapper built with
 * bDispose true, because finalize does nothing.
 */
package com.lorvetec.api.replica;

public class mzMCDBDataManager{
	/**
	 *  从数据源获得数据进行中间数据库表的编辑，“编辑态”标示
	 */
	public static final int MRecord_Editing = 0;	
	/**
	 * 将编辑内容提交给数据源，“等待同步”状态
	 */
	public static final int MRecord_Auditing = 1;	
	/**
	 * 数据源更新成功，“同步完毕”状态
	 */
	public static final int MRecord_Synchro = 2;	
	/**
	 * 无效状态标示
	 */
	public static final int MRecord_Disable = 3;	
	
	/**
	 * bDispose decides ownership: dispose destroys the native object only when it is true.
	 */
	public mzMCDBDataManager(long ptr, boolean bDispose) {
		m_ptr = ptr;
		m_bDispose = bDispose;
	}

	/**
	 * m_ptr is set to zero after an owning wrapper is disposed, while a non-owning wrapper keeps
	 * its value.
	 */
	protected long m_ptr = 0;
	protected boolean m_disposed = false;
	protected boolean m_bDispose = true;

	public final long GetHandle() {
		return m_ptr;
	}

	@Override
	protected void finalize() throws Throwable {
	}

	public void dispose() {
		dispose(true);
	}

	/**
	 * The m_disposed guard turns repeated calls into no-ops, so the native destroy runs at most
	 * once per wrapper.
	 */
	protected void dispose(boolean disposing) {
		if (!this.m_disposed) {
			if (this.m_bDispose) {
				IMZMCDBDataManager_Destory(this.m_ptr);
				this.m_ptr = 0;
			}
			this.m_disposed = true;
		}
	}

	/**
	 * The connection is not stored in the manager, so begin, commit and rollback each receive it
	 * again as an argument.
	 */
	public boolean BeginTransaction(mzReplicaConnection pReplicaConnection){
		int nRet = 0;
		if(pReplicaConnection == null){
			return false;
		}
		nRet = IMZMCDBDataManager_BeginTransaction(m_ptr, pReplicaConnection.GetHandle());

		return nRet == 1 ? true : false ;
	}
	
	public boolean CommitTransaction(mzReplicaConnection pReplicaConnection){
		int nRet = 0;
		if(pReplicaConnection == null){
			return false;
		}
		nRet = IMZMCDBDataManager_CommitTransaction(m_ptr, pReplicaConnection.GetHandle());

		return nRet == 1 ? true : false ;
	}
	
	public boolean RollbackTransaction(mzReplicaConnection pReplicaConnection){
		int nRet = 0;
		if(pReplicaConnection == null){
			return false;
		}
		nRet = IMZMCDBDataManager_RollbackTransaction(m_ptr, pReplicaConnection.GetHandle());

		return nRet == 1 ? true : false ;
	}
	
	/**
     * 绑定中间数据库
     * 
     * @param pReplicaConnection
     *        [in]指向IMZReplicaConnection的指针
     * @param UDBPath
     *        [in]中间表所在数据库路径(带.udb后缀)
     * @param UTmpName
     *          [in]中间表的前缀
     */
	public boolean AttachTables(mzReplicaConnection pReplicaConnection, String UDBPath, String  UTmpName){
		int nRet = 0;
		if(pReplicaConnection == null){
			return false;
		}
		// UDBPath and UTmpName are not checked for null or format, and the .udb suffix named in
		// the doc is not enforced here.
		nRet = IMZMCDBDataManager_AttachTables(m_ptr, pReplicaConnection.GetHandle(), UDBPath, UTmpName);

		return nRet == 1 ? true : false ;
	}
	
	/**
     * 解绑中间数据库
     * 
     * @param pReplicaConnection
     *        [in]指向IMZReplicaConnection的指针
     * @param UTmpName
     *          [in]中间表的前缀
     */
	public boolean DetachTables(mzReplicaConnection pReplicaConnection, String UTmpName){
		int nRet = 0;
		if(pReplicaConnection == null){
			return false;
		}
		nRet = IMZMCDBDataManager_DetachTables(m_ptr, pReplicaConnection.GetHandle(),UTmpName);

		return nRet == 1 ? true : false ;
	}
	
	/**
     * 将服务器上的用户列表更新到本地数据，简化版
     * 
     * @param p
     *        [in]指向IMZReplicaConnection的指针
     * @param pReplica
     *          [in]描述中间表名和表结构Id的中间数据库对象信息
     */
	public boolean UpDateDBToMCClientDBSimplify(mzReplicaConnection p, mzReplica pReplica){
		int nRet = 0;
		if(p == null){
			return false;
		}
		// Only p is null-checked. pReplica.GetHandle() is called directly, so a null pReplica
		// throws NullPointerException.
		nRet = IMZMCDBDataManager_UpDateDBToMCClientDBSimplify(m_ptr, p.GetHandle(), pReplica.GetHandle());

		return nRet == 1 ? true : false ;
	}
	
	/**
     * 取本地数据库中所有表的用户状态信息，简化版
     * 
     * @param pReplicaConnection
     *        [in]指向IMZReplicaConnection的指针
     * @param UTmpName
     *         [in] 中间表前缀
     * @param pReplica
     *          [out]描述中间表名和表结构Id的中间数据库对象信息
     */
	public short GetAllTableCurrentClientUInfoSimplify(mzReplicaConnection pReplicaConnection, String UTmpName,mzReplica pReplica){
		if(pReplicaConnection == null){
			return -1;
		}
		// -1 is returned only for a null connection; otherwise the native short comes back
		// unchanged. pReplica is dereferenced without a check, so it must not be null.
		return  IMZMCDBDataManager_GetAllTableCurrentClientUInfoSimplify(m_ptr, pReplicaConnection.GetHandle(), UTmpName, pReplica.GetHandle());
		
	}
	
	/**
     * 取本地数据库中一个表的用户状态信息，简化版
     * 
     * @param pReplicaConnection
     *        [in]指向IMZReplicaConnection的指针
     * @param tableName
     *         [in] 中间表种某一张表名
     * @param UTmpName
     *         [in] 中间表前缀
     * @param pReplica
     *          [out]描述中间表名和表结构Id的中间数据库对象信息
     */
	public short GetOneTableCurrentClientUInfoSimplify(mzReplicaConnection pReplicaConnection,
			String tableName, String UTmpName,mzReplica pReplica){
		if(pReplicaConnection == null){
			return -1;
		}
		// This follows the same contract as the all-table version, with tableName forwarded
		// unchecked.
		return  IMZMCDBDataManager_GetOneTableCurrentClientUInfoSimplify(m_ptr, pReplicaConnection.GetHandle(), tableName, UTmpName, pReplica.GetHandle());
		
	}
	
	/**
     * 根据传入的要素类名的参数及所要更新的值，更新表 sysParams 中分层分幅参数值
     * 
     * @param pReplicaConnection
     *        [in]指向IMZReplicaConnection的指针
     * @param tagValue
     *         [in] 要素类的名称
     */
	public boolean UpdateSysParamTagValue(mzReplicaConnection pReplicaConnection, String tagValue){
		int nRet = 0;
		if(pReplicaConnection == null){
			return false;
		}
		
		// tagValue is forwarded as given, and the sysParams update itself happens in native code.
		nRet =  IMZMCDBDataManager_UpdateSysParamTagValue(m_ptr, pReplicaConnection.GetHandle(), tagValue);

		return nRet == 1 ? true : false ;
	}
	
	/**
     * 将本地数据库中所有表的用户状态信息更新为编辑状态
     * 
     * @param pReplicaConnection
     *        [in]指向IMZReplicaConnection的指针
     */
	public boolean UpDateAllTableMtableStateToEditSimplify(mzReplicaConnection pReplicaConnection){
		int nRet = 0;
		if(pReplicaConnection == null){
			return false;
		}
		nRet =  IMZMCDBDataManager_UpDateAllTableMtableStateToEditSimplify(m_ptr, pReplicaConnection.GetHandle());

		return nRet == 1 ? true : false ;
	}
	
	/**
     * 将本地某一张表的用户状态信息更新为编辑状态
     * 
     * @param pReplicaConnection
     *        [in]指向IMZReplicaConnection的指针
     * @param tableName
     *         [in] 中间表中数据源某一张
     */
	public boolean UpDateOneTableMtableStateToEditSimplify(mzReplicaConnection pReplicaConnection,String tableName){
		int nRet = 0;
		if(pReplicaConnection == null){
			return false;
		}
		nRet =  IMZMCDBDataManager_UpDateOneTableMtableStateToEditSimplify(m_ptr, pReplicaConnection.GetHandle(), tableName);

		return nRet == 1 ? true : false ;
	}
	
	/**
     * 清除所有表的用户列表状态信息
     * 
     * @param pReplicaConnection
     *        [in]指向IMZReplicaConnection的指针
     * @param nRecState
     *         [in] 需要删除的记录状态标志
     */
    public boolean DeleteAllTableMtableStateSimplify(mzReplicaConnection pReplicaConnection, int nRecState){
		int nRet = 0;
		if(pReplicaConnection == null){
			return false;
		}
		// nRecState is passed unchecked, so a value outside the MRecord_ constants 0 to 3 still
		// reaches native code.
		nRet =  IMZMCDBDataManager_DeleteAllTableMtableStateSimplify(m_ptr, pReplicaConnection.GetHandle(), nRecState);

		return nRet == 1 ? true : false ;
	}
	
	/**
     * 清除表 tableName 的用户列表状态信息
     * 
     * @param pReplicaConnection
     *        [in]指向IMZReplicaConnection的指针
     * @param tableName
     *         [in]中间表中的某一张表名
     * @param nRecState
     *         [in] 需要删除的记录状态标志
     */
    public boolean DeleteOneTableMtableStateSimplify(mzReplicaConnection pReplicaConnection,
    		String tableName, int nRecState){
    	int nRet = 0;
		if(pReplicaConnection == null){
			return false;
		}
		nRet =  IMZMCDBDataManager_DeleteOneTableMtableStateSimplify(m_ptr, pReplicaConnection.GetHandle(), tableName, nRecState);

		return nRet == 1 ? true : false ;
	}
	
	/**
     * 获取最后发生的错误信息。
     * 
     * @return 字符串:返回的错误信息。
     */
    public String GetLastError(){
		// There is no disposed check here, so after an owning wrapper is disposed this call passes
		// a zero handle.
		return IMZMCDBDataManager_GetLastError(m_ptr);
	}

	
	
	//接口
	private native void IMZMCDBDataManager_Destory(long ptr);
	
	/**
	 * Each native takes the manager handle first, and those that use a connection take its raw
	 * handle second.
	 */
	private  native int IMZMCDBDataManager_BeginTransaction(long ptr,long replicaConnection);

	private native int IMZMCDBDataManager_CommitTransaction(long ptr,long replicaConnection);

	private native int IMZMCDBDataManager_RollbackTransaction(long ptr,long replicaConnection);

	private native int IMZMCDBDataManager_AttachTables(long ptr, long replicaConnection,String dBPath,String tmpName);

	private native int IMZMCDBDataManager_DetachTables(long ptr,long replicaConnection,String tmpName);

	private native int IMZMCDBDataManager_UpDateDBToMCClientDBSimplify(long ptr, long p,long pReplica);
	
	private native short IMZMCDBDataManager_GetAllTableCurrentClientUInfoSimplify(long ptr,long pReplicaConnection,String UTmpName,long pReplica);
	
	private native short IMZMCDBDataManager_GetOneTableCurrentClientUInfoSimplify(long ptr,long pReplicaConnection, String tableName, String UTmpName,long pReplica);
	
	 private native int IMZMCDBDataManager_UpdateSysParamTagValue(long ptr, long pReplicaConnection, String tagValue);

	private native int IMZMCDBDataManager_UpDateAllTableMtableStateToEditSimplify(long ptr, long pReplicaConnection);

	private native int IMZMCDBDataManager_UpDateOneTableMtableStateToEditSimplify(long ptr, long pReplicaConnection, String tableName);

	private native int IMZMCDBDataManager_DeleteAllTableMtableStateSimplify(long ptr, long pReplicaConnection, int nRecState);

	private native int IMZMCDBDataManager_DeleteOneTableMtableStateSimplify(long ptr, long pReplicaConnection, String tableName, int nRecState);

	private native String IMZMCDBDataManager_GetLastError(long ptr);


}
