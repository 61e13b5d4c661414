// Stand-in for the natives of mzFeatureCursor: steps through the rows a query read.
package com.lorvetec.shadows.db;

import com.lorvetec.shadows.NativeHandles;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lorvetec.api.spatialdatabase.mzFeatureCursor")
public class ShadowMzFeatureCursor {

    @Implementation
    protected long mzFeatureCursor_GetDatasetVector(long angle) {
        ZdbObjects.FeatureCursor c = NativeHandles.get(angle);
        return c == null ? 0 : c.dataset.handle();
    }

    @Implementation
    protected long mzFeatureCursor_GetFieldInfos(long angle) {
        ZdbObjects.FeatureCursor c = NativeHandles.get(angle);
        return c == null ? 0 : c.dataset.fieldInfos().handle();
    }

    @Implementation
    protected int mzFeatureCursor_IsEOF(long angle) {
        ZdbObjects.FeatureCursor c = NativeHandles.get(angle);
        return c == null || c.current() == null ? 1 : 0;
    }

    /** From the begin (1), the end (2) or the current row (0), nRows on. */
    @Implementation
    protected int mzFeatureCursor_Move(long angle, int nFromPosition, int nRows) {
        ZdbObjects.FeatureCursor c = NativeHandles.get(angle);
        if (c == null) {
            return 0;
        }
        switch (nFromPosition) {
            case 1:
                c.position = nRows - 1;
                break;
            case 2:
                c.position = c.rows.size() - nRows;
                break;
            default:
                c.position += nRows;
                break;
        }
        return c.current() == null ? 0 : 1;
    }

    @Implementation
    protected int mzFeatureCursor_GetID(long angle) {
        ZdbObjects.FeatureCursor c = NativeHandles.get(angle);
        Zdb.Row row = c == null ? null : c.current();
        return row == null ? -1 : row.id;
    }

    @Implementation
    protected long mzFeatureCursor_GetGeometry(long angle) {
        ZdbObjects.FeatureCursor c = NativeHandles.get(angle);
        Zdb.Row row = c == null ? null : c.current();
        return row == null ? 0 : ZdbObjects.geometryHandle(row.geometry);
    }

    @Implementation
    protected long mzFeatureCursor_GetGeometryBuffer(long angle, long geoPtr) {
        return mzFeatureCursor_GetGeometry(angle);
    }

    @Implementation
    protected String mzFeatureCursor_GetFieldValueStringByName(long angle, String strFieldName) {
        ZdbObjects.FeatureCursor c = NativeHandles.get(angle);
        Zdb.Row row = c == null ? null : c.current();
        if (row == null) {
            return null;
        }
        for (java.util.Map.Entry<String, String> e : row.values.entrySet()) {
            if (e.getKey().equalsIgnoreCase(strFieldName)) {
                return e.getValue();
            }
        }
        return null;
    }

    @Implementation
    protected String mzFeatureCursor_GetFieldValueStringByIndex(long angle, int nIndex) {
        ZdbObjects.FeatureCursor c = NativeHandles.get(angle);
        Zdb.Row row = c == null ? null : c.current();
        if (row == null) {
            return null;
        }
        List<String> values = new ArrayList<>(row.values.values());
        return nIndex >= 0 && nIndex < values.size() ? values.get(nIndex) : null;
    }

    @Implementation
    protected long mzFeatureCursor_GetFeature(long angle) {
        ZdbObjects.FeatureCursor c = NativeHandles.get(angle);
        Zdb.Row row = c == null ? null : c.current();
        return row == null ? 0 : ZdbObjects.Feature.of(c.dataset, row).handle();
    }

    @Implementation
    protected void mzFeatureCursor_Close(long angle) {
        ZdbObjects.FeatureCursor c = NativeHandles.get(angle);
        if (c != null) {
            c.position = c.rows.size();
        }
    }

    @Implementation
    protected void mzFeatureCursor_Destroy(long angle) {
        NativeHandles.release(angle);
    }
}
