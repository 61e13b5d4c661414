/*
 * Wraps a native replica collection and walks its members. GetFirstReplica starts the walk and
 * GetNextReplica advances it, and each returns null once the native side gives a zero handle.
 * GetNextReplica passes only the collection handle, so the iteration position is kept on the
 * native side rather than in this class. Returned mzReplica objects are built with bDispose false
 * and do not own the native replicas.
 */
package com.lorvetec.api.replica;

public class mzReplicaCollection{
	public mzReplicaCollection(long ptr, boolean bDispose) {
		m_ptr = ptr;
		m_bDispose = bDispose;
	}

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

	protected void dispose(boolean disposing) {
		if (!this.m_disposed) {
			if (this.m_bDispose) {
				IMZReplicaCollection_Destory(this.m_ptr);
				this.m_ptr = 0;
			}
			this.m_disposed = true;
		}
	}

	 /**
     * 获得自己的名字
     * 
     * @return 字符串：自己的名字
     */
    public String GetCollectionName(){
		return IMZReplicaCollection_GetCollectionName(m_ptr);
	}

    /**
     * 设置自己的名字
     * 
     * @param szName
     *        [in]自己的新名字
     */
    public void SetCollectionName(String szName){
		IMZReplicaCollection_SetCollectionName(m_ptr, szName);
	}
    
	/**
     * 返回该元数据中副本的个数
     * @return 返回该元数据中副本的个数，包括以隐藏形式存储的副本
     */
    public short GetReplicaCount(){
		return IMZReplicaCollection_GetReplicaCount(m_ptr);
	}

    /**
     * 获取该元数据拆分上传过的要素类个数
     * @return 获取该元数据拆分上传过的要素类个数
     */
    public short GetUploadReplicaNums(){
		return IMZReplicaCollection_GetUploadReplicaNums(m_ptr);
	}

    /**
     * 获得该元数据第一个IMZReplica对象的指针（不添加引用计数）
     * @return 指向IMZReplica对象指针
     */
    public mzReplica GetFirstReplica(){
    	// Zero means there is no first replica, which is reported as null rather than as a wrapper
    	// around a zero handle.
    	long p=IMZReplicaCollection_GetFirstReplica(m_ptr);
    	if(p == 0){
    		return null;
    	}
    	
		// false marks the wrapper as non-owning, so disposing it leaves the native replica in
		// place.
		return new mzReplica(p,false);
	}
    
    /**
     * 获得该元数据下一个IMZReplica对象的指针（不添加引用计数）
     * @return 指向IMZReplica对象指针
     */
    public mzReplica GetNextReplica(){
    	// Each call advances the native position, and a zero handle ends the walk, mapped to null.
    	long p=IMZReplicaCollection_GetNextReplica(m_ptr);
    	if(p == 0){
    		return null;
    	}
    	
		return new mzReplica(p,false);
	}

	//接口
	private native void IMZReplicaCollection_Destory(long ptr);
	private native String IMZReplicaCollection_GetCollectionName(long ptr);
	private native void IMZReplicaCollection_SetCollectionName(long ptr, String szName);
	private native short IMZReplicaCollection_GetReplicaCount(long ptr);
	private native short IMZReplicaCollection_GetUploadReplicaNums(long ptr);
	private native long IMZReplicaCollection_GetFirstReplica(long ptr);
	private native long IMZReplicaCollection_GetNextReplica(long ptr);
	
}
