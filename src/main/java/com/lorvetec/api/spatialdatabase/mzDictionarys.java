package com.lorvetec.api.spatialdatabase;

/**
 * Wrapper over a native dictionary collection. MoveFirst, MoveNext and IsEOF all work on one
 * position kept on the native side.
 */
public class mzDictionarys {
    // 指针句柄
    protected long m_ptr;  ///< pointer handle for invoking native method
    // 是否释放标识
    protected boolean m_disposed;  ///< avoid repeated release
    // 是否释放native对象
    protected boolean m_bDispose;  ///< whether need to release native object

    /**
     * @brief Constructor function
     * Create a Dictionarys object
     */
    public mzDictionarys() {
        m_ptr = 0; //C++对应类地址句柄
        m_disposed = false;
        m_bDispose = true;
        // The collection created here belongs to this wrapper and is destroyed by dispose.
        m_ptr = mzDictionarys_Create();
        m_bDispose = true;
    }

    /**
     * @brief Constructor function
     * Create a Dictionarys object
     * @param ptr Handle pointer
     * @param bDispose Whether to dispose
     */
    public mzDictionarys(long ptr, boolean bDispose) {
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
        // Only owning wrappers call Destroy; borrowed ones are just marked disposed, and a second
        // call does nothing.
        if (!m_disposed) {
            if (m_bDispose) {
                mzDictionarys_Destroy(m_ptr);
                m_ptr = 0;
            }
            m_disposed = true;
        }
    }

    /**
     * @brief Move to the first position in the dictionary collection
     */
    public void MoveFirst() {
        mzDictionarys_MoveFirst(m_ptr);
    }

    /**
     * @brief Move to the next position in the dictionary collection
     * @return The next mzDictionary object
     */
    public mzDictionary MoveNext() {
        long lDictionary = mzDictionarys_MoveNext(m_ptr);
        // A 0 handle becomes null. The entry is borrowed, so disposing it leaves the collection
        // intact.
        return lDictionary == 0 ? null : new mzDictionary(lDictionary, false);
    }

    /**
     * @brief Determine whether the position is the end of the dictionary collection
     * @return Whether the position is the end of the dictionary collection
     */
    public boolean IsEOF() {
        // Native code reports the end as 1; any other value counts as not at the end.
        return mzDictionarys_IsEOF(m_ptr) == 1 ? true : false;
    }

    /**
     * @brief Get the dictionary with a specific code
     * @param strCode A specific code
     * @return A dictionary object
     */
    public mzDictionary GetDictionary(String strCode) {
        long lDictionary = mzDictionarys_GetDictionary(m_ptr, strCode);
        // Null when no entry matches strCode. The result is borrowed from the collection.
        return lDictionary == 0 ? null : new mzDictionary(lDictionary, false);
    }


    // 将调用JNI的方法设置为私有权限
    private native long mzDictionarys_GetDictionary(long angle, String strCode);

    private native int mzDictionarys_IsEOF(long angle);

    private native void mzDictionarys_MoveFirst(long angle);

    private native long mzDictionarys_MoveNext(long angle);

    private native void mzDictionarys_Destroy(long angle);

    private native long mzDictionarys_Create();
}
