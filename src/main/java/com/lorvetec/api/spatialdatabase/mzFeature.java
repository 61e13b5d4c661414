package com.lorvetec.api.spatialdatabase;

import com.lorvetec.api.geometry.mzGeometry;

/**
 * Wrapper around one native feature: its ID, geometry, attribute strings and owning layer.
 */
public class mzFeature {
    // 指针句柄
    protected long m_ptr;  ///< pointer handle for invoking native method
    // 是否释放标识
    protected boolean m_disposed;  ///< avoid repeated release
    // 是否释放native对象
    protected boolean m_bDispose;  ///< whether need to release native object

    /**
     * @brief Constructor function
     * Create a Feature object
     */
    public mzFeature() {
        m_ptr = 0; //C++对应类地址句柄
        m_disposed = false;
        m_bDispose = true;
        // m_bDispose stays true after Create, so dispose on a feature built by this
        // constructor calls Destroy.
        m_ptr = mzFeature_Create();
    }

    /**
     * @brief Constructor function
     * Create a Feature object
     * @param ptr Handle pointer
     * @param bDispose Whether to dispose
     */
    public mzFeature(long ptr, boolean bDispose) {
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
                // Runs for features this wrapper made and for wrappers constructed with bDispose
                // true, such as those from mzFeatureCursor.GetFeature.
                mzFeature_Destroy(m_ptr);
                m_ptr = 0;
            }
            m_disposed = true;
        }
    }


    /**
     * @brief get ID
     * @return ID
     */
    public int GetID() {
        return mzFeature_GetID(m_ptr);
    }

    /**
     * @brief Set ID
     * @param nID ID
     */
    public void SetID(int nID) {
        mzFeature_SetID(m_ptr, nID);
    }

    /**
     * @brief Get the spatial data of this Feature
     * @return the spatial data of this Feature
     */
    public mzGeometry GetGeometry() {
        long lGeometry = mzFeature_GetGeometry(m_ptr);
        // The geometry is wrapped with dispose false, so disposing it does not free the feature's
        // geometry.
        return lGeometry == 0 ? null : mzGeometry
                .CreateGeometry(lGeometry, false);
    }

    /**
     * @brief Set the spatial data of this Feature
     * @param pGeometry The spatial data of this Feature
     */
    public void SetGeometry(mzGeometry pGeometry) {
        // A null pGeometry throws NullPointerException before any native call is made.
        mzFeature_SetGeometry(m_ptr, pGeometry.GetHandle());
    }

    /**
     * @brief Get the attribute value of this Feature
     * @param strFieldName Field name of this attribute
     * @return The attribute value string of this Feature
     */
    public String GetValueString(String strFieldName) {
        return mzFeature_GetValueString(m_ptr, strFieldName);
    }

    /**
     * @brief Set the attribute value of this Feature
     * @param strFieldName Field name of this attribute
     * @param strValue Value of this attribute
     * @return If set up successfully
     */
    public boolean SetValueString(String strFieldName, String strValue) {
        // Native code signals success as 1; any other value gives false.
        return mzFeature_SetValueString(m_ptr, strFieldName, strValue) == 1;
    }

    /**
     * @brief Get the feature layer which this Feature belongs to
     * @return The feature layer which this Feature belongs to
     */
    public mzDatasetVector GetDatasetVector() {
        long lDatasetVector = mzFeature_GetDatasetVector(m_ptr);
        // Borrowed layer wrapper. A 0 handle becomes null.
        return lDatasetVector == 0 ? null : new mzDatasetVector(lDatasetVector,
                false);
    }

    /**
     * @brief Set the feature layer which this Feature belongs to
     * @param pDatasetVector The feature layer which this Feature belongs to
     */
    public void SetDatasetVector(mzDatasetVector pDatasetVector) {
        // A null layer is ignored and the current one is left as it was.
        if (pDatasetVector != null)
            mzFeature_SetDatasetVector(m_ptr, pDatasetVector.GetHandle());
    }

    /**
     * @brief Get the GUID of this Feature
     * @return The GUID of this Feature
     */
    public String GetGUID() {
        return mzFeature_GetGUID(m_ptr);
    }

    /**
     * @brief Get the Dictionary object of this Feature
     * @param strFieldName Field name of this Feature
     * @return The Dictionary object of this Feature
     */
    public mzDictionary GetDictionary(String strFieldName) {
        long lDictionary = mzFeature_GetDictionary(m_ptr, strFieldName);
        // Null when the field has no dictionary. The result is borrowed, so disposing it frees
        // nothing.
        return lDictionary == 0 ? null : new mzDictionary(lDictionary, false);
    }

    /**
     * @brief Get the Dictionary value of this Feature
     * @param strFieldName Specific field name
     * @return The Dictionary value of this Feature
     */
    public String GetDictionaryValue(String strFieldName) {
        return mzFeature_GetDictionaryValue(m_ptr, strFieldName);
    }


    // 将调用JNI的方法设置为私有权限
    private native int mzFeature_GetID(long angle);

    private native void mzFeature_SetID(long angle, int nID);

    private native long mzFeature_GetGeometry(long angle);

    private native void mzFeature_SetGeometry(long angle, long lGeometry);

    private native String mzFeature_GetValueString(long angle,
            String strFieldName);

    private native int mzFeature_SetValueString(long angle, String strFieldName,
            String strValue);

    private native long mzFeature_GetDatasetVector(long angle);

    private native void mzFeature_SetDatasetVector(long angle,
            long lDatasetVector);

    private native String mzFeature_GetGUID(long angle);

    private native long mzFeature_GetDictionary(long angle, String strFieldName);

    private native String mzFeature_GetDictionaryValue(long angle,
            String strFieldName);

    private native void mzFeature_Destroy(long angle);

    private native long mzFeature_Create();
}
