// Stand-in for the natives of mzDatasetVector: a layer table of the .zdb read and written through Zdb.
package com.lorvetec.shadows.db;

import com.lorvetec.shadows.NativeHandles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lorvetec.api.spatialdatabase.mzDatasetVector")
public class ShadowMzDatasetVector {

    @Implementation
    protected void mzDatasetVector_Destroy(long handle) {
        NativeHandles.release(handle);
    }

    @Implementation
    protected String mzDatasetVector_GetName(long handle) {
        ZdbObjects.Dataset ds = NativeHandles.get(handle);
        return ds == null ? null : ds.def.name;
    }

    @Implementation
    protected String mzDatasetVector_GetAlias(long handle) {
        ZdbObjects.Dataset ds = NativeHandles.get(handle);
        return ds == null ? null : ds.def.alias;
    }

    @Implementation
    protected void mzDatasetVector_SetAlias(long handle, String alias) {
        ZdbObjects.Dataset ds = NativeHandles.get(handle);
        if (ds != null) {
            ds.def.alias = alias;
            ds.source.db.exec("UPDATE FL_SYS_DATAREG SET S_TABLEALIASNAME=? WHERE upper(S_TABLEID)=upper(?)", alias, ds.def.name);
            ds.source.db.exec("UPDATE FL_SYS_TABLE SET S_TABLEALIASNAME=? WHERE upper(S_TABLEID)=upper(?)", alias, ds.def.name);
        }
    }

    @Implementation
    protected int mzDatasetVector_GetType(long handle) {
        ZdbObjects.Dataset ds = NativeHandles.get(handle);
        return ds == null ? -1 : ds.def.type;
    }

    /** The stored bounds of the layer, as an envelope handle. */
    @Implementation
    protected long mzDatasetVector_GetBounds(long handle) {
        ZdbObjects.Dataset ds = NativeHandles.get(handle);
        if (ds == null) {
            return 0;
        }
        List<Object[]> rows = ds.source.db.rows("SELECT L_XMin,L_YMin,L_XMax,L_YMax FROM FL_SYS_GEODATASET "
                + "WHERE upper(S_TABLE_NAME)=upper(?)", ds.def.name);
        Object[] r = rows.isEmpty() ? null : rows.get(0);
        if (r == null || r[0] == null) {
            return ZdbObjects.envelopeHandle(new Envelope(0, 0, 0, 0));
        }
        return ZdbObjects.envelopeHandle(new Envelope(((Number) r[0]).doubleValue(), ((Number) r[2]).doubleValue(),
                ((Number) r[1]).doubleValue(), ((Number) r[3]).doubleValue()));
    }

    @Implementation
    protected int mzDatasetVector_GetSrid(long handle) {
        ZdbObjects.Dataset ds = NativeHandles.get(handle);
        return ds == null ? 0 : ds.def.srid;
    }

    @Implementation
    protected int mzDatasetVector_AddFeature(long handle, long hFeature) {
        ZdbObjects.Dataset ds = NativeHandles.get(handle);
        ZdbObjects.Feature f = NativeHandles.get(hFeature);
        if (ds == null || f == null) {
            return -1;
        }
        ds.refresh();
        int id = Zdb.insert(ds.source.db, ds.def, f.id, f.geometry, f.values);
        if (id > 0) {
            f.id = id;
            f.dataset = ds;
            grow(ds, f.geometry);
        }
        return id;
    }

    @Implementation
    protected int mzDatasetVector_UpdateFeature(long handle, long hFeature) {
        ZdbObjects.Dataset ds = NativeHandles.get(handle);
        ZdbObjects.Feature f = NativeHandles.get(hFeature);
        if (ds == null || f == null) {
            return 0;
        }
        ds.refresh();
        boolean ok = Zdb.update(ds.source.db, ds.def, f.id, f.geometry, f.values);
        if (ok) {
            grow(ds, f.geometry);
        }
        return ok ? 1 : 0;
    }

    @Implementation
    protected int mzDatasetVector_UpdateField(long handle, int nID, String strFieldName, String strFieldValue) {
        ZdbObjects.Dataset ds = NativeHandles.get(handle);
        if (ds == null) {
            return 0;
        }
        ds.refresh();
        return Zdb.update(ds.source.db, ds.def, nID, null,
                Collections.singletonMap(strFieldName, strFieldValue)) ? 1 : 0;
    }

    @Implementation
    protected long mzDatasetVector_GetFeature(long handle, int nID) {
        ZdbObjects.Dataset ds = NativeHandles.get(handle);
        Zdb.Row row = ds == null ? null : row(ds, nID);
        return row == null ? 0 : ZdbObjects.Feature.of(ds, row).handle();
    }

    @Implementation
    protected int mzDatasetVector_DeleteFeature(long handle, int nID) {
        ZdbObjects.Dataset ds = NativeHandles.get(handle);
        return ds != null && Zdb.delete(ds.source.db, ds.def, nID) ? 1 : 0;
    }

    @Implementation
    protected long mzDatasetVector_BuildSpatialIndex(long handle) {
        return NativeHandles.get(handle) == null ? 0 : 1;
    }

    @Implementation
    protected int mzDatasetVector_Open(long handle) {
        ZdbObjects.Dataset ds = NativeHandles.get(handle);
        if (ds == null) {
            return 0;
        }
        ds.open = true;
        return 1;
    }

    @Implementation
    protected void mzDatasetVector_Close(long handle) {
        ZdbObjects.Dataset ds = NativeHandles.get(handle);
        if (ds != null) {
            ds.open = false;
        }
    }

    @Implementation
    protected long mzDatasetVector_GetGeometry(long handle, int nID) {
        ZdbObjects.Dataset ds = NativeHandles.get(handle);
        Zdb.Row row = ds == null ? null : row(ds, nID);
        return row == null ? 0 : ZdbObjects.geometryHandle(row.geometry);
    }

    @Implementation
    protected int mzDatasetVector_UpdateGeometry(long handle, int nID, long pGeometry) {
        ZdbObjects.Dataset ds = NativeHandles.get(handle);
        Geometry g = ZdbObjects.geometry(pGeometry);
        if (ds == null || g == null) {
            return 0;
        }
        boolean ok = Zdb.update(ds.source.db, ds.def, nID, g, Collections.<String, String>emptyMap());
        if (ok) {
            grow(ds, g);
        }
        return ok ? 1 : 0;
    }

    @Implementation
    protected long mzDatasetVector_DisplayQuery(long handle, long hQueryDef, double dPixelDisUnit) {
        ZdbObjects.Dataset ds = NativeHandles.get(handle);
        ZdbObjects.QueryDef q = NativeHandles.get(hQueryDef);
        if (ds == null) {
            return 0;
        }
        ds.refresh();
        String where = q == null ? null : q.filter;
        if (q != null && !q.ids.isEmpty()) {
            StringBuilder ids = new StringBuilder();
            for (Integer id : q.ids) {
                ids.append(ids.length() == 0 ? "" : ",").append(id);
            }
            String byIds = "[" + Zdb.PK + "] IN (" + ids + ")";
            where = where == null || where.trim().isEmpty() ? byIds : "(" + where + ") AND " + byIds;
        }
        List<Zdb.Row> rows = Zdb.select(ds.source.db, ds.def, where, q == null ? null : q.sort,
                q == null ? null : q.bounds);
        if (q != null && q.geometry != null) {
            for (Iterator<Zdb.Row> it = rows.iterator(); it.hasNext(); ) {
                Zdb.Row r = it.next();
                if (r.geometry == null || !relates(q.type, q.geometry, r.geometry)) {
                    it.remove();
                }
            }
        }
        return NativeHandles.put(new ZdbObjects.FeatureCursor(ds, new ArrayList<>(rows)));
    }

    /** The spatial relation of a query type between the query geometry and a feature's. */
    static boolean relates(int type, Geometry query, Geometry g) {
        switch (type) {
            case 0x14: return g.equalsTopo(query);
            case 0x15: return g.disjoint(query);
            case 0x17: return g.touches(query);
            case 0x18: return g.overlaps(query);
            case 0x19: return g.crosses(query);
            case 0x1A: return g.within(query);
            case 0x1B: return g.contains(query);
            case 0x1C: return g.getEnvelopeInternal().intersects(query.getEnvelopeInternal());
            case 0x20: return query.contains(g.getCentroid());
            default: return g.intersects(query);
        }
    }

    @Implementation
    protected long mzDatasetVector_GetDictionarys(long handle, String strFieldName) {
        return 0;
    }

    @Implementation
    protected long mzDatasetVector_GetFieldInfos(long handle) {
        ZdbObjects.Dataset ds = NativeHandles.get(handle);
        if (ds == null) {
            return 0;
        }
        ds.refresh();
        return ds.fieldInfos().handle();
    }

    @Implementation
    protected void mzDatasetVector_ReCalcBounds(long handle) {
        ZdbObjects.Dataset ds = NativeHandles.get(handle);
        if (ds != null) {
            Zdb.recalcBounds(ds.source.db, ds.def);
        }
    }

    @Implementation
    protected int mzDatasetVector_IsOpen(long handle) {
        ZdbObjects.Dataset ds = NativeHandles.get(handle);
        return ds != null && ds.open ? 1 : 0;
    }

    @Implementation
    protected String mzDatasetVector_GetGeometryFieldName(long handle) {
        ZdbObjects.Dataset ds = NativeHandles.get(handle);
        return ds == null ? null : ds.def.geometryColumn;
    }

    @Implementation
    protected long mzDatasetVector_IsSpatialIndexDirty(long handle) {
        return 0;
    }

    @Implementation
    protected long mzDatasetVector_DropSpatialIndex(long handle) {
        return NativeHandles.get(handle) == null ? 0 : 1;
    }

    private static Zdb.Row row(ZdbObjects.Dataset ds, int id) {
        List<Zdb.Row> rows = Zdb.select(ds.source.db, ds.def, "[" + Zdb.PK + "]=" + id, null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Widens the stored bounds of the layer to take in g. */
    private static void grow(ZdbObjects.Dataset ds, Geometry g) {
        if (g == null || g.isEmpty()) {
            return;
        }
        Envelope e = g.getEnvelopeInternal();
        ds.source.db.exec("UPDATE FL_SYS_GEODATASET SET "
                + "L_XMin=CASE WHEN L_XMin=0 AND L_XMax=0 THEN ? ELSE min(L_XMin,?) END,"
                + "L_YMin=CASE WHEN L_YMin=0 AND L_YMax=0 THEN ? ELSE min(L_YMin,?) END,"
                + "L_XMax=CASE WHEN L_XMin=0 AND L_XMax=0 THEN ? ELSE max(L_XMax,?) END,"
                + "L_YMax=CASE WHEN L_YMin=0 AND L_YMax=0 THEN ? ELSE max(L_YMax,?) END "
                + "WHERE upper(S_TABLE_NAME)=upper(?)", e.getMinX(), e.getMinX(), e.getMinY(), e.getMinY(),
                e.getMaxX(), e.getMaxX(), e.getMaxY(), e.getMaxY(), ds.def.name);
    }
}
