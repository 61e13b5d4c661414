// Stand-in for the natives of mzFieldInfos: a list of field definitions held in Java.
package com.lorvetec.shadows.db;

import com.lorvetec.shadows.NativeHandles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lorvetec.api.spatialdatabase.mzFieldInfos")
public class ShadowMzFieldInfos {

    @Implementation
    protected long mzFieldInfos_Create() {
        return new ZdbObjects.FieldInfos().handle();
    }

    @Implementation
    protected void mzFieldInfos_Destroy(long angle) {
        NativeHandles.release(angle);
    }

    @Implementation
    protected int mzFieldInfos_AddFieldInfo(long angle, long lFieldInfo) {
        ZdbObjects.FieldInfos list = NativeHandles.get(angle);
        Object f = NativeHandles.get(lFieldInfo);
        if (list == null || !(f instanceof Zdb.FieldDef)) {
            return 0;
        }
        list.fields.add((Zdb.FieldDef) f);
        return 1;
    }

    @Implementation
    protected void mzFieldInfos_InsertFieldInfo(long angle, int nIndex, long lFieldInfo) {
        ZdbObjects.FieldInfos list = NativeHandles.get(angle);
        Object f = NativeHandles.get(lFieldInfo);
        if (list != null && f instanceof Zdb.FieldDef && nIndex >= 0 && nIndex <= list.fields.size()) {
            list.fields.add(nIndex, (Zdb.FieldDef) f);
        }
    }

    @Implementation
    protected int mzFieldInfos_GetFieldInfoCount(long angle) {
        ZdbObjects.FieldInfos list = NativeHandles.get(angle);
        return list == null ? 0 : list.fields.size();
    }

    @Implementation
    protected long mzFieldInfos_GetFieldInfoByIndex(long angle, int nIndex) {
        ZdbObjects.FieldInfos list = NativeHandles.get(angle);
        if (list == null || nIndex < 0 || nIndex >= list.fields.size()) {
            return 0;
        }
        return ZdbObjects.FieldInfos.handleOf(list.fields.get(nIndex));
    }

    @Implementation
    protected long mzFieldInfos_GetFieldInfoByName(long angle, String strFieldName) {
        ZdbObjects.FieldInfos list = NativeHandles.get(angle);
        if (list != null) {
            for (Zdb.FieldDef f : list.fields) {
                if (f.name.equalsIgnoreCase(strFieldName)) {
                    return ZdbObjects.FieldInfos.handleOf(f);
                }
            }
        }
        return 0;
    }

    @Implementation
    protected int mzFieldInfos_DeleteFieldInfo(long angle, int nIndex) {
        ZdbObjects.FieldInfos list = NativeHandles.get(angle);
        if (list == null || nIndex < 0 || nIndex >= list.fields.size()) {
            return 0;
        }
        list.fields.remove(nIndex);
        return 1;
    }

    @Implementation
    protected int mzFieldInfos_DeleteAll(long angle) {
        ZdbObjects.FieldInfos list = NativeHandles.get(angle);
        if (list == null) {
            return 0;
        }
        list.fields.clear();
        return 1;
    }
}
