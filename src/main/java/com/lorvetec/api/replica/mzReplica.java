/*
 * Wraps a native replica record behind a long handle and forwards the get and set calls for its
 * ID, carrier ID, state, name, upload count and data source count, each passed with m_ptr.
 * Ownership follows the bDispose flag: dispose destroys the native object once, and only for an
 * owning wrapper.
 */
package com.lorvetec.api.replica;

public class mzReplica{
	/**
	 * mzReplicaCollection builds these with bDispose false, so replicas obtained from it are never
	 * destroyed through this wrapper.
	 */
	public mzReplica(long ptr, boolean bDispose) {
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
				IMZReplica_Destory(this.m_ptr);
				this.m_ptr = 0;
			}
			this.m_disposed = true;
		}
	}

	/**
     * 外部使用，获得自己所属的元数据对象Id
     * 
     * @return 数字：自己所属的元数据对象Id
     */
    public int GetReplicaID(){
		// No getter checks for disposal; once an owning wrapper has been disposed, m_ptr is zero
		// and that is the handle native code receives.
		return IMZReplica_GetReplicaID(m_ptr);
	}
    
    /**
     * 内部使用，将自己的载体Id设置为所包容它的副本数据集Id
     * 
     * @param nId
     *        [in]所包容它的副本数据集Id
     */
    public void SetCarrierID(int nId){
		IMZReplica_SetCarrierID(m_ptr, nId);
	}
    
    /**
     * 内部使用，指示本元数据对象的包容复合载体Id
     *
     * @return 数字：所包容它的复合载体Id
     */
    public int GetCarrierID(){
		return IMZReplica_GetCarrierID(m_ptr);
	}
    
    /**
     * 内部使用，设置副本数据状态
     * 
     * @param nState
     *        [in]表示一个合理的副本状态。可选的值有：
     *            MReplicaState_New(0)	新增：针对副本集合内的其他元素
     *            MReplicaState_Existed(1)	新增/更新：针对副本集合内的其他元素
     *            MReplicaState_Updated(2)	新增/更新：针对副本集合内的其他元素
     *            MReplicaState_Deleted(3)	删除
     *            
     */
    public void SetReplicaState(int nState){
		// nState is forwarded unchecked, and the wrapper does not restrict it to the four listed
		// states.
		IMZReplica_SetReplicaState(m_ptr, nState);
	}
    
    /**
     * 获得副本状态。该属性可取的值有：
     * MReplicaState_New(0)	新增：针对副本集合内的其他元素
     * MReplicaState_Existed(1)	新增/更新：针对副本集合内的其他元素
     * MReplicaState_Updated(2)	新增/更新：针对副本集合内的其他元素
     * MReplicaState_Deleted(3)	删除
     * 
     * @return 数字：返回的副本状态标识码。
     */
    public int GetReplicaState(){
		return IMZReplica_GetReplicaState(m_ptr);
	}

    /**
     * 外部使用，获得自己的名字
     * 
     * @return 字符串：自己的名字
     */
    public String GetReplicaName(){
		return IMZReplica_GetReplicaName(m_ptr);
	}

    /**
     * 内部使用，设置自己的名字
     * 
     * @param szName
     *        [in]自己的新名字
     */
    public void SetReplicaName(String szName){
		IMZReplica_SetReplicaName(m_ptr, szName);
	}
    
    /**
     * 获得该副本拆分上传次数的属性。
     * @return 返回获得该副本拆分上传次数
     */
    public short GetUploadTimes(){
		return IMZReplica_GetUploadTimes(m_ptr);
	}

    /**
     * 使拆分上传次数上加1
     */
    public void IMZReplica_AddUploadTimes(){
		// This public no-argument method shares its name with the private native that takes a
		// long. Overload resolution sends the call on this line to the native because of the m_ptr
		// argument.
		IMZReplica_AddUploadTimes(m_ptr);
	}
    
    /**
     * 返回该副本中数据源的个数
     * @return 返回该副本中数据源的个数 
     */
    public short GetDataSourceNum(){
		return IMZReplica_GetDataSourceNum(m_ptr);
	}
	
	 //接口
	private native void IMZReplica_Destory(long ptr);
	
	private native int IMZReplica_GetReplicaID(long ptr);
	private native void IMZReplica_SetCarrierID(long ptr, int nId);
	private native int IMZReplica_GetCarrierID(long ptr);
	private native void IMZReplica_SetReplicaState(long ptr, int nState);
	private native int IMZReplica_GetReplicaState(long ptr);
	private native String IMZReplica_GetReplicaName(long ptr);
	private native void IMZReplica_SetReplicaName(long ptr, String szName);
	private native short IMZReplica_GetUploadTimes(long ptr);
	private native void IMZReplica_AddUploadTimes(long ptr);
	private native short IMZReplica_GetDataSourceNum(long ptr);
	
    private native int IMZReplica_AddDataSourceInfo(long ptr, long dataSource);
    private native int IMZReplica_RemoveDataSourceInfo(long ptr, long dataSource);
    private native int IMZReplica_RemoveAllDataSourceInfo(long ptr);
}
