/*
 * Forwards replica storage operations to a native manager object through its handle, passing along
 * the handles of connection, replica and collection wrappers. Write and transaction calls take a
 * connection and return true only when the native result is 1. They return false without calling
 * native code when a required argument is null. Lookups wrap non-zero handles in new mzReplica or
 * mzReplicaCollection objects, with ownership differing per method, and return null otherwise.
 * GetLastError reads the native message for the previous call.
 */
package com.lorvetec.api.replica;

/**
 * 分发数据管理器接口
 */
public class mzReplicaManager {

	protected long m_ptr=0;
	/**
	 * Set once dispose has run, so a second dispose never destroys the native object again.
	 */
	protected boolean m_disposed = false;
	//标示C++对象内存是否可以由JAVA释放，如果为false不能调用dispose释放内存
	protected boolean m_bDispose = true;
	/**
	 * Stores the handle as given; with bDispose false, dispose leaves the native object alone and
	 * only marks this wrapper disposed.
	 */
	public mzReplicaManager(long handle, boolean bDispose){m_ptr = handle; m_bDispose=bDispose;}
	
	//释放对象
	private native void IMZReplicaManager_Destory(long handle);
	//使用指定链接创建分发相关的数据表
	private native int IMZReplicaManager_CreateReplicaTables(long handle, long pConn);
	//把数据分发对象加入到数据库
	private native int IMZReplicaManager_AddReplica(long handle, long pData, long pConn, long pRC);
	//从数据库里删除数据分发对象
	private native int IMZReplicaManager_DeleteReplica(long handle, long pData, long pConn);
	//更新数据库里的数据分发对象
	private native int IMZReplicaManager_UpdateReplica(long handle, long pData, long pConn);
	//获取数据库里的分发数据集对象
	private native long IMZReplicaManager_GetReplicaCollection(long handle, long pConn, int ID);
	//获取指定的数据分发对象
	private native long IMZReplicaManager_GetFirstReplicaByCarrierID(long handle, long pConn, int carrierID);
	//获取下一个数据分发对象
	private native long IMZReplicaManager_GetNextReplicaByCarrierID(long handle);
	//获取指定数据分发对象
	private native long IMZReplicaManager_GetReplicaByNameAndCarrierID(long handle, long pConn, int carrierID, String name);
	//开始事务
	private native int IMZReplicaManager_BeginTransaction(long handle, long pConn);
	//提交事务
	private native int IMZReplicaManager_CommitTransaction(long handle, long pConn);
	//回滚事务
	private native int IMZReplicaManager_RollbackTransaction(long handle, long pConn);
	//获取被UPackage的数据分发对象
	private native long IMZReplicaManager_GetReplicaInUPackage(long handle, long pConn);
	//获取数据分发对象最近一次操作信息
	private native long IMZReplicaManager_GetClientReplicaInfo(long handle, long pConn);
	//获取上次操作引起的错误消息
	private native String IMZReplicaManager_GetLastError(long handle);

	public final long GetHandle(){return m_ptr;}
	@Override
    protected void finalize() throws Throwable
	{
		//不需要进行终极化，资源通过dispose进行释放！
	}

	public void dispose()
	{
		dispose(true);
	}
	
	protected void dispose(boolean disposing)
	{
		if(!m_disposed)
		{
			if(m_bDispose)
			{/*Release unmanaged resources*/
			 IMZReplicaManager_Destory(m_ptr);
			 // Zeroing the handle means GetHandle returns 0 afterwards for an owned, disposed
			 // manager.
			 m_ptr=0;
			}
			m_disposed=true;
		}
	}
	
	//使用指定链接创建分发相关的数据表
	public boolean CreateReplicaTables(mzReplicaConnection pConn)
	{
		// A null connection gives false without reaching native code.
		return pConn==null ? false : 1==IMZReplicaManager_CreateReplicaTables(m_ptr, pConn.GetHandle());
	}

	//把数据分发对象加入到数据库
	public boolean AddReplica( mzReplica pData, mzReplicaConnection pConn)
	{
		// Both arguments must be non-null; 0 is passed as the collection handle, unlike
		// AddReplicaWithCollection, which requires pRC and passes its handle.
		boolean ret = pData==null || pConn==null ? false : true;
		if(ret)
			ret = (1==IMZReplicaManager_AddReplica(m_ptr,pData.GetHandle(),pConn.GetHandle(),0) ? true : false);
		return ret;
	}

	//把数据分发对象加入到数据库
	public boolean AddReplicaWithCollection( mzReplica pData, mzReplicaConnection pConn,  mzReplicaCollection pRC)
	{
		boolean ret = pData==null || pConn==null || pRC==null ? false : true;
		if(ret)
			ret = (1==IMZReplicaManager_AddReplica(m_ptr,pData.GetHandle(),pConn.GetHandle(),pRC.GetHandle()) ? true : false);
		return ret;
	}

	//从数据库里删除数据分发对象
	public boolean DeleteReplica( mzReplica pData, mzReplicaConnection pConn)
	{
		boolean ret = pData==null || pConn==null ? false : true;
		if(ret)
			ret = (1==IMZReplicaManager_DeleteReplica(m_ptr,pData.GetHandle(),pConn.GetHandle()) ? true : false);
		return ret;
	}

	//更新数据库里的数据分发对象
	public boolean UpdateReplica( mzReplica pData, mzReplicaConnection pConn)
	{
		boolean ret = pData==null || pConn==null ? false : true;
		if(ret)
			ret = (1==IMZReplicaManager_UpdateReplica(m_ptr,pData.GetHandle(),pConn.GetHandle()) ? true : false);
		return ret;
	}

	//获取数据库里的分发数据集对象
	public mzReplicaCollection GetReplicaCollection( mzReplicaConnection pConn, int ID)
	{
		mzReplicaCollection hret=null;
		if(pConn!=null)
		{
		 	long handle = IMZReplicaManager_GetReplicaCollection(m_ptr,pConn.GetHandle(),ID);
		 	// The returned collection is wrapped as owned, so the caller should dispose it.
		 	if(handle!=0)
		 		hret=new mzReplicaCollection(handle,true);
		}
		return hret;
	}

	//获取指定的数据分发对象
	public mzReplica GetFirstReplicaByCarrierID( mzReplicaConnection pConn, int carrierID)
	{
		mzReplica hret=null;
		if(pConn!=null)
		{
		 	long handle = IMZReplicaManager_GetFirstReplicaByCarrierID(m_ptr,pConn.GetHandle(),carrierID);
		 	// Wrapped with bDispose false: dispose on the result leaves the native object to the
		 	// native side.
		 	if(handle!=0)
		 	    //handle所指向的对象由C++内部释放
		 		hret=new mzReplica(handle,false);
		}
		return hret;
	}

	//获取下一个数据分发对象
	public mzReplica GetNextReplicaByCarrierID()
	{
		mzReplica hret=null;
		// Only the manager handle is passed, so the carrier ID and connection the next result
		// comes from must already be held by the native manager, as after
		// GetFirstReplicaByCarrierID.
		long handle = IMZReplicaManager_GetNextReplicaByCarrierID(m_ptr);
	 	if(handle!=0)
	 	    //handle所指向的对象由C++内部释放
	 		hret=new mzReplica(handle,false);
		return hret;
	}

	//获取指定数据分发对象
	public mzReplica IMZReplicaManager_GetReplicaByNameAndCarrierID( mzReplicaConnection pConn, int carrierID,  String name)
	{
		mzReplica hret=null;
		if(pConn!=null)
		{
		 	// The public method overloads the native method of the same name by its parameter
		 	// list; unlike the carrier ID iteration, the result here is wrapped as owned.
		 	long handle = IMZReplicaManager_GetReplicaByNameAndCarrierID(m_ptr,pConn.GetHandle(),carrierID,name);
		 	if(handle!=0)
		 		hret=new mzReplica(handle,true);
		}
		return hret;
	}

	//开始事务
	public boolean BeginTransaction( mzReplicaConnection pConn)
	{
		// Begin, commit and rollback each act through the given connection; a null connection
		// gives false.
		return pConn==null ? false : 1==IMZReplicaManager_BeginTransaction(m_ptr,pConn.GetHandle());
	}

	//提交事务
	public boolean CommitTransaction( mzReplicaConnection pConn)
	{
		return pConn==null ? false : 1==IMZReplicaManager_CommitTransaction(m_ptr,pConn.GetHandle());
	}

	//回滚事务
	public boolean RollbackTransaction( mzReplicaConnection pConn)
	{
		return pConn==null ? false : 1==IMZReplicaManager_RollbackTransaction(m_ptr,pConn.GetHandle());
	}

	//获取被UPackage的数据分发对象
	public mzReplica GetReplicaInUPackage( mzReplicaConnection pConn)
	{
		mzReplica hret=null;
		if(pConn!=null)
		{
		 	// The result is wrapped as owned, as in GetClientReplicaInfo below.
		 	long handle = IMZReplicaManager_GetReplicaInUPackage(m_ptr,pConn.GetHandle());
		 	if(handle!=0)
		 		hret=new mzReplica(handle,true);
		}
		return hret;
	}

	//获取数据分发对象最近一次操作信息
	public mzReplica GetClientReplicaInfo( mzReplicaConnection pConn)
	{
		mzReplica hret=null;
		if(pConn!=null)
		{
		 	long handle = IMZReplicaManager_GetClientReplicaInfo(m_ptr,pConn.GetHandle());
		 	if(handle!=0)
		 		hret=new mzReplica(handle,true);
		}
		return hret;
	}

	//获取上次操作引起的错误消息
	public String GetLastError()
	{
		// The message comes from the native manager, not from any Java-side state.
		return IMZReplicaManager_GetLastError(m_ptr);
	}
}
