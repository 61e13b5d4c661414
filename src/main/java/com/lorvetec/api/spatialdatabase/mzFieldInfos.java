package com.lorvetec.api.spatialdatabase;

/**
 * Ordered collection of native field definitions, addressed by index or name.
 */
public class mzFieldInfos {
    // 指针句柄
    protected long m_ptr;  ///< pointer handle for invoking native method
    // 是否释放标识
    protected boolean m_disposed;  ///< avoid repeated release
    // 是否释放native对象
    protected boolean m_bDispose;  ///< whether need to release native object

    /**
     * @brief Constructor function
     * Create a FieldInfos object
     */
    public mzFieldInfos() {
        m_ptr = 0; //C++对应类地址句柄
        m_disposed = false;
        m_bDispose = true;
        m_ptr = mzFieldInfos_Create();
        m_bDispose = true;
    }

    /**
     * @brief Constructor function
     * Create a FieldInfos object
     * @param ptr Handle pointer
     * @param bDispose Whether to dispose
     */
    public mzFieldInfos(long ptr, boolean bDispose) {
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
        if (!m_disposed) {
            if (m_bDispose) {
                mzFieldInfos_Destroy(m_ptr);
                m_ptr = 0;
            }
            m_disposed = true;
        }
    }

    /**
     * @brief Append a Field to the set
     * @param pFieldInfo Field object
     * @return If successfully appended
     */
    public boolean AddFieldInfo(mzFieldInfo pFieldInfo) {
        // A null pFieldInfo throws NullPointerException. Only its handle is passed, and its Java
        // dispose flag stays unchanged. Success is reported as 1.
        return mzFieldInfos_AddFieldInfo(m_ptr, pFieldInfo.GetHandle()) == 1;
    }

    /**
     * @brief Insert a Field to the Collection
     * @param nIndex Index
     * @param pFieldInfo Field object
     */
    public void InsertFieldInfo(int nIndex, mzFieldInfo pFieldInfo) {
        // Returns nothing, so a failed insert cannot be detected from here.
        mzFieldInfos_InsertFieldInfo(m_ptr, nIndex, pFieldInfo.GetHandle());
    }

    /**
     * @brief Get the size of the set
     * @return The size of the set
     */
    public int GetFieldInfoCount() {
        return mzFieldInfos_GetFieldInfoCount(m_ptr);
    }

    /**
     * @brief Get Field according to Index
     * @param nIndex Index of the Field object in the collection
     * @return Field object
     */
    public mzFieldInfo GetFieldInfoByIndex(int nIndex) {
        long lFieldInfo = mzFieldInfos_GetFieldInfoByIndex(m_ptr, nIndex);
        // A 0 handle becomes null. The field is borrowed, so disposing it leaves the collection
        // entry alone.
        return lFieldInfo == 0 ? null : new mzFieldInfo(lFieldInfo, false);
    }

    /**
     * @brief Get the Field object in the collection according to the Field
     * name
     * @param strFieldName Field name
     * @return Field object
     */
    public mzFieldInfo GetFieldInfoByName(String strFieldName) {
        long lFieldInfo = mzFieldInfos_GetFieldInfoByName(m_ptr, strFieldName);
        // Null when no field has that name. The result is borrowed like the one from
        // GetFieldInfoByIndex.
        return lFieldInfo == 0 ? null : new mzFieldInfo(lFieldInfo, false);
    }

    /**
     * @brief Delete the specified Field object
     * @param nIndex Index of the Field object in the collection
     * @return If the Field object was successfully deleted
     */
    public boolean DeleteFieldInfo(int nIndex) {
        // Native code signals success as 1; anything else gives false.
        return mzFieldInfos_DeleteFieldInfo(m_ptr, nIndex) == 1;
    }

    /**
     * @brief Delete all the Field objects from the set
     * @return If all the Field objects was successfully deleted
     */
    public boolean DeleteAll() {
        return mzFieldInfos_DeleteAll(m_ptr) == 1;
    }


    // 将调用JNI的方法设置为私有权限
    private native int mzFieldInfos_AddFieldInfo(long angle, long lFieldInfo);

    private native void mzFieldInfos_InsertFieldInfo(long angle, int nIndex,
            long lFieldInfo);

    private native int mzFieldInfos_GetFieldInfoCount(long angle);

    private native long mzFieldInfos_GetFieldInfoByIndex(long angle, int nIndex);

    private native long mzFieldInfos_GetFieldInfoByName(long angle,
            String strFieldName);

    private native int mzFieldInfos_DeleteFieldInfo(long angle, int nIndex);

    private native int mzFieldInfos_DeleteAll(long angle);

    private native void mzFieldInfos_Destroy(long angle);

    private native long mzFieldInfos_Create();
}
