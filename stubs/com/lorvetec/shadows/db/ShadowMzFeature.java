// Stand-in for the natives of mzFeature: a feature's id, geometry and values held in Java.
package com.lorvetec.shadows.db;

import com.lorvetec.shadows.NativeHandles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lorvetec.api.spatialdatabase.mzFeature")
public class ShadowMzFeature {

    @Implementation
    protected long mzFeature_Create() {
        return new ZdbObjects.Feature().handle();
    }

    @Implementation
    protected void mzFeature_Destroy(long angle) {
        NativeHandles.release(angle);
    }

    @Implementation
    protected int mzFeature_GetID(long angle) {
        ZdbObjects.Feature f = NativeHandles.get(angle);
        return f == null ? -1 : f.id;
    }

    @Implementation
    protected void mzFeature_SetID(long angle, int nID) {
        ZdbObjects.Feature f = NativeHandles.get(angle);
        if (f != null) {
            f.id = nID;
        }
    }

    @Implementation
    protected long mzFeature_GetGeometry(long angle) {
        ZdbObjects.Feature f = NativeHandles.get(angle);
        return f == null ? 0 : ZdbObjects.geometryHandle(f.geometry);
    }

    @Implementation
    protected void mzFeature_SetGeometry(long angle, long lGeometry) {
        ZdbObjects.Feature f = NativeHandles.get(angle);
        if (f != null) {
            org.locationtech.jts.geom.Geometry g = ZdbObjects.geometry(lGeometry);
            f.geometry = g == null ? null : g.copy();
        }
    }

    @Implementation
    protected String mzFeature_GetValueString(long angle, String strFieldName) {
        ZdbObjects.Feature f = NativeHandles.get(angle);
        return f == null ? null : f.value(strFieldName);
    }

    @Implementation
    protected int mzFeature_SetValueString(long angle, String strFieldName, String strValue) {
        ZdbObjects.Feature f = NativeHandles.get(angle);
        if (f == null || strFieldName == null) {
            return 0;
        }
        f.put(strFieldName, strValue);
        return 1;
    }

    @Implementation
    protected long mzFeature_GetDatasetVector(long angle) {
        ZdbObjects.Feature f = NativeHandles.get(angle);
        return f == null || f.dataset == null ? 0 : f.dataset.handle();
    }

    @Implementation
    protected void mzFeature_SetDatasetVector(long angle, long lDatasetVector) {
        ZdbObjects.Feature f = NativeHandles.get(angle);
        if (f != null) {
            f.dataset = NativeHandles.get(lDatasetVector);
        }
    }

    @Implementation
    protected String mzFeature_GetGUID(long angle) {
        ZdbObjects.Feature f = NativeHandles.get(angle);
        return f == null ? null : f.value(Zdb.GUID);
    }

    @Implementation
    protected long mzFeature_GetDictionary(long angle, String strFieldName) {
        return 0;
    }

    @Implementation
    protected String mzFeature_GetDictionaryValue(long angle, String strFieldName) {
        return mzFeature_GetValueString(angle, strFieldName);
    }
}
