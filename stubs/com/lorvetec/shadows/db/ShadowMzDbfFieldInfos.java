// Stand-in for the natives of mzDbfFieldInfos: the fields a .dbf declares, as handles of Shp.Field.
package com.lorvetec.shadows.db;

import com.lorvetec.shadows.NativeHandles;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lorvetec.api.spatialdatabase.mzDbfFieldInfos")
public class ShadowMzDbfFieldInfos {

    @Implementation
    protected long mzDbfFieldInfos_Create() {
        return NativeHandles.put(new ArrayList<Long>());
    }

    @Implementation
    protected void mzDbfFieldInfos_Destroy(long handle) {
        NativeHandles.release(handle);
    }

    @Implementation
    protected long mzDbfFieldInfos_GetDbfFieldInfo(long handle, int nIndex) {
        List<Long> list = NativeHandles.get(handle);
        return list == null || nIndex < 0 || nIndex >= list.size() ? 0 : list.get(nIndex);
    }

    @Implementation
    protected int mzDbfFieldInfos_GetDbfFieldInfoCount(long handle) {
        List<Long> list = NativeHandles.get(handle);
        return list == null ? 0 : list.size();
    }
}
