package com.lorvetec.api.spatialdatabase;

/**
 * Java wrapper around a native dictionary entry reached through m_ptr. Every getter passes that
 * handle straight to a JNI call. After an owning dispose the handle is 0.
 */
public class mzDictionary {
    // 指针句柄
    protected long m_ptr;  ///< pointer handle for invoking native method
    // 是否释放标识
    protected boolean m_disposed;  ///< avoid repeated release
    // 是否释放native对象
    protected boolean m_bDispose;  ///< whether need to release native object

    /**
     * @brief Constructor function
     * Create a Dictionary object
     */
    public mzDictionary() {
        m_ptr = 0; //C++对应类地址句柄
        m_disposed = false;
        m_bDispose = true;
        // The native object created here belongs to this wrapper, so dispose destroys it.
        m_ptr = mzDictionary_Create();
        m_bDispose = true;
    }

    /**
     * @brief Constructor function
     * Create a Dictionary object
     * @param ptr Handle pointer
     * @param bDispose Whether to dispose
     */
    public mzDictionary(long ptr, boolean bDispose) {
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

    /**
     * finalize does nothing, so the native object is released only by an explicit dispose call.
     */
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
        // m_disposed turns repeated dispose calls into no-ops, so Destroy runs at most once.
        if (!m_disposed) {
            // Wrappers built with bDispose false only borrow the handle. They are marked disposed
            // but keep m_ptr and leave the native object alone.
            if (m_bDispose) {
                mzDictionary_Destroy(m_ptr);
                m_ptr = 0;
            }
            //释放对象
            m_disposed = true;
        }
    }


    /**
     * @brief Get ID
     * @return ID
     */
    public int GetID() {
        return mzDictionary_GetID(m_ptr);
    }

    /**
     * @brief Get parent ID
     * @return parent ID
     */
    public int GetParentID() {
        return mzDictionary_GetParentID(m_ptr);
    }

    /**
     * @brief Get level
     * @return Level
     */
    public int GetLevel() {
        return mzDictionary_GetLevel(m_ptr);
    }

    /**
     * @brief Get dictionary domain name
     * @return Dictionary domain name
     */
    public String GetDomainName() {
        return mzDictionary_GetDomainName(m_ptr);
    }

    /**
     * @brief Get dictionary code
     * @return Dictionary code
     */
    public String GetKey() {
        return mzDictionary_GetKey(m_ptr);
    }

    /**
     * @brief Get dictionary value
     * @return Dictionary value
     */
    public String GetValue() {
        return mzDictionary_GetValue(m_ptr);
    }

    /**
     * @brief Get sub-dictionary collection
     * @return Sub-dictionary collection
     */
    public mzDictionarys GetSubDictionarys() {
        long lSubDictionarys = mzDictionary_GetSubDictionarys(m_ptr);
        // A 0 handle becomes null. The result borrows the handle, so disposing it does not free
        // the sub-dictionaries.
        return lSubDictionarys == 0 ? null : new mzDictionarys(lSubDictionarys,
                false);
    }


    // 将调用JNI的方法设置为私有权限
    private native String mzDictionary_GetDomainName(long angle);

    private native int mzDictionary_GetID(long angle);

    private native int mzDictionary_GetLevel(long angle);

    private native String mzDictionary_GetKey(long angle);

    private native int mzDictionary_GetParentID(long angle);

    private native long mzDictionary_GetSubDictionarys(long angle);

    private native String mzDictionary_GetValue(long angle);

    private native void mzDictionary_Destroy(long angle);

    private native long mzDictionary_Create();
}
