/*
 * Wraps a native connection object behind a long handle. The no-argument constructor creates and
 * owns a new native object, while the two-argument constructor adopts an existing handle with
 * caller-chosen ownership. Connect, Close and GetPath forward the handle. dispose frees the native
 * object at most once, and only when owned; finalize does nothing, so release depends on an
 * explicit dispose call.
 */
package com.lorvetec.api.replica;

/**
 * 数据连接
 */
public class mzReplicaConnection
{
	protected long m_ptr=0;
	protected boolean m_disposed = false;
	//标示C++对象内存是否可以由JAVA释放，如果为false不能调用dispose释放内存
	protected boolean m_bDispose = true;
	private native void mzReplicaConnection_Delete(long handle);
	private native long mzReplicaConnection_Create();
	private native int mzReplicaConnection_Connect(long handle, String scons);
    private native int mzReplicaConnection_Close(long handle);
    private native String mzReplicaConnection_GetPath(long handle);
	
	public final long GetHandle(){return m_ptr;}
	
	public mzReplicaConnection(long handle, boolean bDispose)
	{
		m_ptr = handle;
		m_bDispose = bDispose;
	}
	
	public mzReplicaConnection()
	{
		m_ptr = mzReplicaConnection_Create();
		//使用默认构造函数创建的对象可以被释放
		m_bDispose = true;
	}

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
			 mzReplicaConnection_Delete(m_ptr);
			 m_ptr=0;
			}
			m_disposed=true;
		}
	}
	
	public boolean Connect(String scons)
	{
		// Only a native result of exactly 1 gives true; any other code gives false.
		return 1==mzReplicaConnection_Connect(m_ptr,scons);
	}
	
	public boolean Close()
	{
		return 1==mzReplicaConnection_Close(m_ptr);
	}
	
	public String GetPath()
	{
	    return mzReplicaConnection_GetPath(m_ptr);
	}
}
