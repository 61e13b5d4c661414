// Stand-in for the natives of mzDbfFieldInfo: one .dbf field (Shp.Field) by handle.
package com.lorvetec.shadows.db;

import com.lorvetec.shadows.NativeHandles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lorvetec.api.spatialdatabase.mzDbfFieldInfo")
public class ShadowMzDbfFieldInfo {

    private static Shp.Field f(long handle) {
        Object o = NativeHandles.get(handle);
        return o instanceof Shp.Field ? (Shp.Field) o : new Shp.Field("", 'C', 0, 0);
    }

    @Implementation
    protected long mzDbfFieldInfo_Create() {
        return NativeHandles.put(new Shp.Field("", 'C', 0, 0));
    }

    @Implementation
    protected void mzDbfFieldInfo_Destroy(long handle) {
        NativeHandles.release(handle);
    }

    @Implementation
    protected String mzDbfFieldInfo_GetFieldName(long handle) {
        return f(handle).name;
    }

    @Implementation
    protected void mzDbfFieldInfo_SetFieldName(long handle, String fieldName) {
        f(handle).name = fieldName;
    }

    /** FTString 0, FTInteger 1, FTDouble 2, FTLogical 3, FTInvalid 4. */
    @Implementation
    protected int mzDbfFieldInfo_GetFieldType(long handle) {
        Shp.Field f = f(handle);
        switch (f.type) {
            case 'C': case 'D': return 0;
            case 'N': return f.decimals > 0 ? 2 : 1;
            case 'F': return 2;
            case 'L': return 3;
            default: return 4;
        }
    }

    @Implementation
    protected void mzDbfFieldInfo_SetFieldType(long handle, int fieldType) {
        Shp.Field f = f(handle);
        f.type = fieldType == 1 || fieldType == 2 ? 'N' : fieldType == 3 ? 'L' : 'C';
    }

    @Implementation
    protected int mzDbfFieldInfo_GetFieldSize(long handle) {
        return f(handle).length;
    }

    @Implementation
    protected void mzDbfFieldInfo_SetFieldSize(long handle, int fieldSize) {
        f(handle).length = fieldSize;
    }
}
