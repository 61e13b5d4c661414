// Stand-in for the natives of mzQueryDef: a query definition held in Java.
package com.lorvetec.shadows.db;

import com.lorvetec.shadows.NativeHandles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lorvetec.api.spatialdatabase.mzQueryDef")
public class ShadowMzQueryDef {

    private static ZdbObjects.QueryDef q(long handle) {
        Object o = NativeHandles.get(handle);
        return o instanceof ZdbObjects.QueryDef ? (ZdbObjects.QueryDef) o : new ZdbObjects.QueryDef();
    }

    @Implementation
    protected long mzQueryDef_Create() {
        return NativeHandles.put(new ZdbObjects.QueryDef());
    }

    @Implementation
    protected void mzQueryDef_Destroy(long queryDef) {
        NativeHandles.release(queryDef);
    }

    @Implementation
    protected int mzQueryDef_GetQueryType(long queryDef) {
        return q(queryDef).type;
    }

    @Implementation
    protected void mzQueryDef_SetQueryType(long queryDef, int queryType) {
        q(queryDef).type = queryType;
    }

    @Implementation
    protected String mzQueryDef_GetQueryFilter(long queryDef) {
        return q(queryDef).filter;
    }

    @Implementation
    protected void mzQueryDef_SetQueryFilter(long queryDef, String queryFilter) {
        q(queryDef).filter = queryFilter;
    }

    @Implementation
    protected String mzQueryDef_GetQuerySort(long queryDef) {
        return q(queryDef).sort;
    }

    @Implementation
    protected void mzQueryDef_SetQuerySort(long queryDef, String querySort) {
        q(queryDef).sort = querySort;
    }

    @Implementation
    protected String mzQueryDef_GetQueryGroup(long queryDef) {
        return q(queryDef).group;
    }

    @Implementation
    protected void mzQueryDef_SetQueryGroup(long queryDef, String queryGroup) {
        q(queryDef).group = queryGroup;
    }

    @Implementation
    protected String mzQueryDef_GetQueryFieldsString(long queryDef) {
        return String.join(",", q(queryDef).fields);
    }

    @Implementation
    protected void mzQueryDef_AddQueryField(long queryDef, String fieldName) {
        q(queryDef).fields.add(fieldName);
    }

    @Implementation
    protected long mzQueryDef_GetQueryBounds(long queryDef) {
        ZdbObjects.QueryDef q = q(queryDef);
        return q.bounds == null ? 0 : ZdbObjects.envelopeHandle(q.bounds);
    }

    @Implementation
    protected void mzQueryDef_SetQueryBounds(long queryDef, long bounds) {
        q(queryDef).bounds = ZdbObjects.envelope(bounds);
    }

    @Implementation
    protected long mzQueryDef_GetQueryGeometry(long queryDef) {
        ZdbObjects.QueryDef q = q(queryDef);
        return q.geometry == null ? 0 : ZdbObjects.geometryHandle(q.geometry);
    }

    @Implementation
    protected void mzQueryDef_SetQueryGeometry(long queryDef, long queryGeometry) {
        org.locationtech.jts.geom.Geometry g = ZdbObjects.geometry(queryGeometry);
        q(queryDef).geometry = g == null ? null : g.copy();
    }

    @Implementation
    protected String mzQueryDef_GetQueryIDsString(long queryDef) {
        StringBuilder sb = new StringBuilder();
        for (Integer id : q(queryDef).ids) {
            sb.append(sb.length() == 0 ? "" : ",").append(id);
        }
        return sb.toString();
    }

    @Implementation
    protected void mzQueryDef_AddQueryID(long queryDef, int queryID) {
        q(queryDef).ids.add(queryID);
    }

    @Implementation
    protected int mzQueryDef_GetQueryOption(long queryDef) {
        return q(queryDef).option;
    }

    @Implementation
    protected void mzQueryDef_SetQueryOption(long queryDef, int queryOption) {
        q(queryDef).option = queryOption;
    }
}
