package com.lorvetec.api.spatialdatabase;

/**
 * Wraps native connection settings, which are handed to mzProviderManager.CreateMZDataSource by
 * handle.
 */
public class mzDsConnInfo {
    // 指针句柄
    protected long m_ptr;  ///< pointer handle for invoking native method
    // 是否释放标识
    protected boolean m_disposed;  ///< avoid repeated release
    // 是否释放native对象
    protected boolean m_bDispose;  ///< whether need to release native object

    /**
     * @brief Constructor function
     * Create a DsConnInfo object
     */
    public mzDsConnInfo() {
        m_ptr = 0; //C++对应类地址句柄
        m_disposed = false;
        m_bDispose = true;
        // Owned by this wrapper and destroyed by dispose.
        m_ptr = mzDsConnInfo_Create();
        m_bDispose = true;
    }

    /**
     * @brief Constructor function
     * Create a DsConnInfo object
     * @param ptr Handle pointer
     * @param bDispose Whether to dispose
     */
    public mzDsConnInfo(long ptr, boolean bDispose) {
        //native新建对象：参数为所要调用JNI方法的底层C++对应类地址句柄
        m_ptr = 0;
        m_disposed = false;
        m_ptr = ptr;
        m_bDispose = bDispose;
    }

    /**
     * @brief Get the underlying C++ object handle
     * @return The underlying C++ object handle
     */
    public final long GetHandle() {
        return m_ptr;
    }

    @Override
    protected void finalize() throws Throwable {
    }

    /**
     * @brief Releasing the  C++ object
     */
    public void dispose() {
        dispose(true);
    }

    /**
     * @brief Releasing the  C++ object
     * @param disposing Unused
     */
    protected void dispose(boolean disposing) {
        // Destroy runs only for owning wrappers and at most once.
        if (!m_disposed) {
            if (m_bDispose) {
                mzDsConnInfo_Destroy(m_ptr);
                m_ptr = 0;
            }
            m_disposed = true;
        }
    }

    /**
     * Connection type codes for SetType and GetType. They differ from the engine codes in
     * mzProviderManager: Sqlite is 1 here but 12 there.
     */
    public static final int mzDsUnKnown = -1;
    public static final int mzDsSqlite = 1;
    public static final int mzDsSDE_Oracle = 2;
    public static final int mzDsSDE_MySQL = 3;
    public static final int mzDsMySQL = 4;

    /**
     * @brief Get the current connection type
     * @return Connection type
     */
    public int GetType() {
        return mzDsConnInfo_GetType(m_ptr);
    }

    /**
     * @brief Set the connection type
     * @param nType Connection type
     */
    public void SetType(int nType) {
        // The value is passed through unchecked, so a code outside these constants reaches native
        // code unchanged.
        mzDsConnInfo_SetType(m_ptr, nType);
    }

    /**
     * @brief Get the current server address
     * @return Current server address
     */
    public String GetServer() {
        return mzDsConnInfo_GetServer(m_ptr);
    }

    /**
     * @brief Set the server address
     * @param strServer Server address
     */
    public void SetServer(String strServer) {
        mzDsConnInfo_SetServer(m_ptr, strServer);
    }


    // 将调用JNI的方法设置为私有权限
    private native int mzDsConnInfo_GetType(long angle);

    private native void mzDsConnInfo_SetType(long angle, int nType);

    private native String mzDsConnInfo_GetServer(long angle);

    private native void mzDsConnInfo_SetServer(long angle, String strServer);

    private native void mzDsConnInfo_Destroy(long angle);

    private native long mzDsConnInfo_Create();
}
