package com.lorvetec.api.spatialdatabase;

/**
 * Wrapper around a native field definition: name, alias, type code, size, precision, flags,
 * default value and dictionary.
 */
public class mzFieldInfo {
    // 指针句柄
    protected long m_ptr;  ///< pointer handle for invoking native method
    // 是否释放标识
    protected boolean m_disposed;  ///< avoid repeated release
    // 是否释放native对象
    protected boolean m_bDispose;  ///< whether need to release native object

    /**
     * @brief Constructor function
     * Create a FieldInfo object
     */
    public mzFieldInfo() {
        m_ptr = 0; //C++对应类地址句柄
        m_disposed = false;
        m_bDispose = true;
        // Owned by this wrapper and destroyed by dispose.
        m_ptr = mzFieldInfo_Create();
        m_bDispose = true;
    }

    /**
     * @brief Constructor function
     * Create a FieldInfo object
     * @param ptr Handle pointer
     * @param bDispose Whether to dispose
     */
    public mzFieldInfo(long ptr, boolean bDispose) {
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
        // Destroy runs only for owning wrappers; fields obtained from mzFieldInfos are borrowed
        // and only marked disposed.
        if (!m_disposed) {
            if (m_bDispose) {
                mzFieldInfo_Destroy(m_ptr);
                m_ptr = 0;
            }
            m_disposed = true;
        }
    }


    /**
     * Field type codes are passed to native code as is, so renumbering changes the stored type.
     * They are not contiguous: 5 is unused, Int64 is 16, Char 18, Time 22, TimeStamp 23, NText 127
     * and Geometry 128.
     */
    public static final int mzFieldUnKnown = 0; //unknown
    public static final int mzFieldBoolean = 1; //bool
    public static final int mzFieldByte = 2; //int8
    public static final int mzFieldInt16 = 3; //int16
    public static final int mzFieldInt32 = 4; //int32
    public static final int mzFieldInt64 = 16; //int64
    public static final int mzFieldFloat = 6; //float
    public static final int mzFieldDouble = 7; //double
    public static final int mzFieldDate = 8; //date
    public static final int mzFieldBinary = 9; //Binary
    public static final int mzFieldVarchar = 10; //字符串
    public static final int mzFieldLongBinary = 11; //longBinary
    public static final int mzFieldGeometry = 128; //Geometry
    public static final int mzFieldNText = 127; //Long Text
    public static final int mzFieldTime = 22; //Time
    public static final int mzFieldTimeStamp = 23; //TimeStamp
    public static final int mzFieldChar = 18; // char*

    /**
     * @brief Get Field name
     * @return Field name
     */
    public String GetFieldName() {
        return mzFieldInfo_GetFieldName(m_ptr);
    }

    /**
     * @brief Set Field name
     * @param strFieldName Field name
     */
    public void SetFieldName(String strFieldName) {
        mzFieldInfo_SetFieldName(m_ptr, strFieldName);
    }

    /**
     * @brief Get the alias name of the Field
     * @return The alias name of the Field
     */
    public String GetFieldAliasName() {
        return mzFieldInfo_GetFieldAliasName(m_ptr);
    }

    /**
     * @brief Set the alias name of the Field
     * @param strFieldAliasName The alias name of the Field
     */
    public void SetFieldAliasName(String strFieldAliasName) {
        mzFieldInfo_SetFieldAliasName(m_ptr, strFieldAliasName);
    }

    /**
     * @brief Get Field type
     * @return Field type
     */
    public int GetFieldType() {
        return mzFieldInfo_GetFieldType(m_ptr);
    }

    /**
     * @brief Set Field type
     * @param type Field type
     */
    public void SetFieldType(int type) {
        // The type is not checked against the constants above before it reaches native code.
        mzFieldInfo_SetFieldType(m_ptr, type);
    }

    /**
     * @brief Get field size
     * @return field size
     */
    public int GetFieldSize() {
        return mzFieldInfo_GetFieldSize(m_ptr);
    }

    /**
     * @brief Set field size
     * @param nSize field size
     */
    public void SetFieldSize(int nSize) {
        // Size and precision are passed through unchanged; no range check happens on this side.
        mzFieldInfo_SetFieldSize(m_ptr, nSize);
    }

    /**
     * @brief Get the precision of the Field
     * @return The precision of the Field
     */
    public int GetPrecision() {
        return mzFieldInfo_GetPrecision(m_ptr);
    }

    /**
     * @brief Set the precision of the Field
     * @param nPrecision The precision of the Field
     */
    public void SetPrecision(int nPrecision) {
        mzFieldInfo_SetPrecision(m_ptr, nPrecision);
    }

    /**
     * @brief Get whether the Field is not empty
     * @return Whether the Field is not empty
     */
    public boolean IsNotNull() {
        // Native code signals true as 1; any other value reads as false.
        return mzFieldInfo_IsNotNull(m_ptr) == 1 ? true : false;
    }

    /**
     * @brief Set whether the Field is not empty
     * @param bIsNotNull Whether the Field is not empty
     */
    public void SetIsNotNull(boolean bIsNotNull) {
        // The boolean is sent to native code as 1 or 0.
        if (bIsNotNull)
            mzFieldInfo_SetIsNotNull(m_ptr, 1);
        else
            mzFieldInfo_SetIsNotNull(m_ptr, 0);
    }

    /**
     * @brief Get whether the Field feature can be edited
     * @return Whether the Field feature can be edited
     */
    public boolean IsEditable() {
        // Native code signals true as 1; any other value reads as false.
        return mzFieldInfo_IsEditable(m_ptr) == 1 ? true : false;
    }

    /**
     * @brief Set whether the Field feature can be edited
     * @param bIsEditable Whether the Field feature can be edited
     */
    public void SetIsEditable(boolean bIsEditable) {
        // The boolean is sent to native code as 1 or 0.
        if (bIsEditable)
            mzFieldInfo_SetIsEditable(m_ptr, 1);
        else
            mzFieldInfo_SetIsEditable(m_ptr, 0);
    }

    /**
     * @brief Get the default value of the Field
     * @return The default value of the Field
     */
    public String GetDefaultValue() {
        return mzFieldInfo_GetDefaultValue(m_ptr);
    }

    /**
     * @brief Set the default value of the Field
     * @param strDefaultValue The default value of the Field
     */
    public void SetDefaultValue(String strDefaultValue) {
        mzFieldInfo_SetDefaultValue(m_ptr, strDefaultValue);
    }

    /**
     * @brief Get the dictionary collection in the Field
     * @return The dictionary collection in the Field
     */
    public mzDictionarys GetDictionarys() {
        long lDictionarys = mzFieldInfo_GetDictionarys(m_ptr);
        // A 0 handle becomes null. The collection is borrowed, so disposing it does not touch the
        // field's dictionaries.
        return lDictionarys == 0 ? null : new mzDictionarys(lDictionarys,
                false);
    }


    // 将调用JNI的方法设置为私有权限
    private native String mzFieldInfo_GetFieldName(long angle);

    private native void mzFieldInfo_SetFieldName(long angle,
            String strFieldName);

    private native String mzFieldInfo_GetFieldAliasName(long angle);

    private native void mzFieldInfo_SetFieldAliasName(long angle,
            String strFieldAliasName);

    private native int mzFieldInfo_GetFieldType(long angle);

    private native void mzFieldInfo_SetFieldType(long angle, int type);

    private native int mzFieldInfo_GetFieldSize(long angle);

    private native void mzFieldInfo_SetFieldSize(long angle, int nSize);

    private native int mzFieldInfo_GetPrecision(long angle);

    private native void mzFieldInfo_SetPrecision(long angle, int nPrecision);

    private native int mzFieldInfo_IsNotNull(long angle);

    private native void mzFieldInfo_SetIsNotNull(long angle, int nIsNotNull);

    private native int mzFieldInfo_IsEditable(long angle);

    private native void mzFieldInfo_SetIsEditable(long angle, int nIsEditable);

    private native String mzFieldInfo_GetDefaultValue(long angle);

    private native void mzFieldInfo_SetDefaultValue(long angle,
            String strDefaultValue);

    private native long mzFieldInfo_GetDictionarys(long angle);

    private native void mzFieldInfo_Destroy(long angle);

    private native long mzFieldInfo_Create();
}
