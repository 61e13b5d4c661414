// Stand-in for the natives of mzFieldInfo: one field's definition held in Java.
package com.lorvetec.shadows.db;

import com.lorvetec.shadows.NativeHandles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lorvetec.api.spatialdatabase.mzFieldInfo")
public class ShadowMzFieldInfo {

    private static Zdb.FieldDef f(long handle) {
        Object o = NativeHandles.get(handle);
        return o instanceof Zdb.FieldDef ? (Zdb.FieldDef) o : new Zdb.FieldDef();
    }

    @Implementation
    protected long mzFieldInfo_Create() {
        return ZdbObjects.FieldInfos.handleOf(new Zdb.FieldDef());
    }

    @Implementation
    protected void mzFieldInfo_Destroy(long angle) {
        NativeHandles.release(angle);
    }

    @Implementation
    protected String mzFieldInfo_GetFieldName(long angle) {
        return f(angle).name;
    }

    @Implementation
    protected void mzFieldInfo_SetFieldName(long angle, String strFieldName) {
        f(angle).name = strFieldName;
    }

    @Implementation
    protected String mzFieldInfo_GetFieldAliasName(long angle) {
        return f(angle).alias;
    }

    @Implementation
    protected void mzFieldInfo_SetFieldAliasName(long angle, String strFieldAliasName) {
        f(angle).alias = strFieldAliasName;
    }

    @Implementation
    protected int mzFieldInfo_GetFieldType(long angle) {
        return f(angle).type;
    }

    @Implementation
    protected void mzFieldInfo_SetFieldType(long angle, int type) {
        f(angle).type = type;
    }

    @Implementation
    protected int mzFieldInfo_GetFieldSize(long angle) {
        return f(angle).size;
    }

    @Implementation
    protected void mzFieldInfo_SetFieldSize(long angle, int nSize) {
        f(angle).size = nSize;
    }

    @Implementation
    protected int mzFieldInfo_GetPrecision(long angle) {
        return f(angle).precision;
    }

    @Implementation
    protected void mzFieldInfo_SetPrecision(long angle, int nPrecision) {
        f(angle).precision = nPrecision;
    }

    @Implementation
    protected int mzFieldInfo_IsNotNull(long angle) {
        return f(angle).notNull ? 1 : 0;
    }

    @Implementation
    protected void mzFieldInfo_SetIsNotNull(long angle, int nIsNotNull) {
        f(angle).notNull = nIsNotNull == 1;
    }

    @Implementation
    protected int mzFieldInfo_IsEditable(long angle) {
        return f(angle).editable ? 1 : 0;
    }

    @Implementation
    protected void mzFieldInfo_SetIsEditable(long angle, int nIsEditable) {
        f(angle).editable = nIsEditable == 1;
    }

    @Implementation
    protected String mzFieldInfo_GetDefaultValue(long angle) {
        return f(angle).defaultValue;
    }

    @Implementation
    protected void mzFieldInfo_SetDefaultValue(long angle, String strDefaultValue) {
        f(angle).defaultValue = strDefaultValue;
    }

    @Implementation
    protected long mzFieldInfo_GetDictionarys(long angle) {
        return 0;
    }
}
