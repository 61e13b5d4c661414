package com.lorvetec.api.spatialdatabase;

import com.lorvetec.api.geometry.mzGeometry;

/**
 * Cursor over the features of a layer. It has no Create, so it can only wrap a handle obtained
 * elsewhere.
 */
public class mzFeatureCursor {
    // 指针句柄
    protected long m_ptr;  ///< pointer handle for invoking native method
    // 是否释放标识
    protected boolean m_disposed;  ///< avoid repeated release
    // 是否释放native对象
    protected boolean m_bDispose;  ///< whether need to release native object

    /**
     * @brief Constructor function
     * Create a FeatureCursor object
     * @param ptr Handle pointer
     * @param bDispose Whether to dispose
     */
    public mzFeatureCursor(long ptr, boolean bDispose) {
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
                mzFeatureCursor_Destroy(m_ptr);
                m_ptr = 0;
            }
            m_disposed = true;
        }
    }


    /**
     * @brief Get the feature layer which this Cursor belongs to
     * @return The feature layer which this Cursor belongs to
     */
    public mzDatasetVector GetDatasetVector() {
        long lDatasetVector = mzFeatureCursor_GetDatasetVector(m_ptr);
        return lDatasetVector == 0 ? null : new mzDatasetVector(lDatasetVector,
                false);
    }

    /**
     * @brief Get the field set of this Cursor
     * @return The field set of this Cursor
     */
    public mzFieldInfos GetFieldInfos() {
        long lFieldInfos = mzFeatureCursor_GetFieldInfos(m_ptr);
        return lFieldInfos == 0 ? null : new mzFieldInfos(lFieldInfos, false);
    }

    /**
     * @brief Determine if the cursor location has come to the end
     * @return If the cursor location has come to the end
     */
    public boolean IsEOF() {
        // Native code reports the end as 1; any other value counts as not at the end.
        return mzFeatureCursor_IsEOF(m_ptr) == 1 ? true : false;
    }

    /**
     * @brief Move the cursor to the first position
     * @return If moving is successful
     */
    public boolean MoveBegin() {
        // MoveBegin and MoveNext are Move with a row count of 1 from the named origin.
        return mzFeatureCursor_Move(m_ptr, mzMoveBegin, 1) == 1;
    }

    /**
     * @brief Move the cursor to the next position
     * @return If moving is successful
     */
    public boolean MoveNext() {
        return mzFeatureCursor_Move(m_ptr, mzMoveNext, 1) == 1;
    }

    /**
     * @brief Move the cursor to several positions
     * @param nFromPosition mzMoveBegin: First; mzMoveNext: Next;
     * mzMoveEnd: End;
     * @param nRows A number of rows
     * @return If moving is successful
     */
    public boolean Move(int nFromPosition, int nRows) {
        // nFromPosition takes mzMoveNext (0), mzMoveBegin (1) or mzMoveEnd (2). The raw int is not
        // checked here.
        return mzFeatureCursor_Move(m_ptr, nFromPosition, nRows) == 1;
    }

    /**
     * @brief Get the ID of the feature object which the cursor points to
     * @return The ID of the feature object which the cursor points to
     */
    public int GetID() {
        return mzFeatureCursor_GetID(m_ptr);
    }

    /**
     * @brief Get the spatial data of the feature object which the cursor points
     * to
     * @return The spatial data of the feature object which the cursor points to
     */
    public final mzGeometry GetGeometry() {
        long lGeometryHandle = mzFeatureCursor_GetGeometry(m_ptr);
        // Unlike mzFeature.GetGeometry, the geometry is wrapped as owned, so the caller must
        // dispose each one returned.
        return lGeometryHandle == 0 ? null
                : mzGeometry.CreateGeometry(lGeometryHandle, true);
    }

    /**
     * @brief Get the spatial data of the feature object which the cursor points
     * to
     * @param pGeo A geometric object
     * @return The spatial data of the feature object which the cursor points to
     */
    public final mzGeometry GetGeometryBuffer(mzGeometry pGeo) {
        // 入参
        long lSrcGeo = 0;
        if (pGeo == null) {
            lSrcGeo = 0;
        }
        else {
            lSrcGeo = pGeo.GetHandle();
        }

        // The input's type is read before the native call so it can be compared with the result's
        // type afterwards.
        int nSrcGeoType = mzGeometry.getGeometryType(lSrcGeo);

        // 返回的C++地址
        long lGeoRt = this.mzFeatureCursor_GetGeometryBuffer(m_ptr, lSrcGeo);

        int nDesGeoType = mzGeometry.getGeometryType(lGeoRt);

        // A 0 result gives null, and pGeo's own dispose setting is left as it was.
        if (0 == lGeoRt) {
            pGeo = null;
        }
        else {
            // If native code returned another object or changed its type, pGeo gets
            // SetDispose(false) and an owning wrapper for the new handle is returned instead.
            if (lSrcGeo != lGeoRt || nSrcGeoType != nDesGeoType) {
                if (pGeo != null) {
                    pGeo.SetDispose(false);
                }
                pGeo = mzGeometry.CreateGeometry(lGeoRt, true);
            }
            else {
                // 返回的为传入的lSrcGeo,不要释放。
            }
        }
        return pGeo;
    }

    /**
     * @brief Get the value of a specific field
     * @param strFieldName A specific field name
     * @return The value of a specific field
     */
    public final String GetFieldValueStringByName(String strFieldName) {
        return mzFeatureCursor_GetFieldValueStringByName(m_ptr, strFieldName);
    }

    /**
     * @brief Get the value of a specific field
     * @param nIndex A specific field index
     * @return The value of a specific field
     */
    public final String GetFieldValueStringByIndex(int nIndex) {
        return mzFeatureCursor_GetFieldValueStringByIndex(m_ptr, nIndex);
    }

    /**
     * @brief Get the feature object which the cursor points to
     * @return The feature object which the cursor points to
     */
    public final mzFeature GetFeature() {
        long lFeatureHandle = mzFeatureCursor_GetFeature(m_ptr);
        // The feature is wrapped as owned, so the caller must dispose it.
        return lFeatureHandle == 0 ? null
                : new mzFeature(lFeatureHandle, true);
    }

    /**
     * @brief Close the cursor
     */
    public final void Close() {
        // Close is a separate native call. It does not clear m_ptr or m_disposed; dispose is still
        // needed to destroy the cursor.
        mzFeatureCursor_Close(m_ptr);
    }


    /**
     * Move origins. MoveNext is 0 and MoveBegin is 1, so swapping them changes which row is
     * reached.
     */
    public static final int mzMoveNext = 0;
    public static final int mzMoveBegin = 1;
    public static final int mzMoveEnd = 2;

    // 将调用JNI的方法设置为私有权限
    private native long mzFeatureCursor_GetDatasetVector(long angle);

    private native long mzFeatureCursor_GetFieldInfos(long angle);

    private native int mzFeatureCursor_IsEOF(long angle);

    private native int mzFeatureCursor_Move(long angle, int nFromPosition,
            int nRows);

    private native int mzFeatureCursor_GetID(long angle);

    private native long mzFeatureCursor_GetGeometry(long angle);

    private native long mzFeatureCursor_GetGeometryBuffer(long angle,
            long geoPtr);

    private native String mzFeatureCursor_GetFieldValueStringByName(long angle,
            String strFieldName);

    private native String mzFeatureCursor_GetFieldValueStringByIndex(long angle,
            int nIndex);

    private native long mzFeatureCursor_GetFeature(long angle);

    private native void mzFeatureCursor_Close(long angle);

    private native void mzFeatureCursor_Destroy(long angle);
}
