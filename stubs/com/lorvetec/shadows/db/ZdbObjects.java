// Stand-in for the native objects behind the spatial database handles (data source, dataset, feature, cursor, query).
package com.lorvetec.shadows.db;

import com.lorvetec.shadows.GeoData;
import com.lorvetec.shadows.NativeHandles;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

/** The objects that the spatial database handles stand for. */
public final class ZdbObjects {

    private ZdbObjects() {
    }

    /** Gives obj a handle once and returns it again for the same object. */
    static long handleOf(Object obj, long known) {
        if (obj == null) {
            return 0;
        }
        if (known != 0 && NativeHandles.get(known) == obj) {
            return known;
        }
        return NativeHandles.put(obj);
    }

    /** The JTS form of the geometry behind a geometry handle, or null. */
    static Geometry geometry(long handle) {
        return GeoData.of(handle) == null ? null : GeoData.toJts(handle);
    }

    /** A new geometry handle for g with its srid, or 0. */
    static long geometryHandle(Geometry g) {
        return g == null ? 0 : GeoData.fromJts(g, g.getSRID());
    }

    /** A new envelope handle for e. */
    static long envelopeHandle(Envelope e) {
        GeoData d = new GeoData(GeoData.ENVELOPE);
        d.x = e.getMinX();
        d.y = e.getMinY();
        d.x2 = e.getMaxX();
        d.y2 = e.getMaxY();
        return d.handle();
    }

    /** The envelope behind an envelope handle, or null. */
    static Envelope envelope(long handle) {
        GeoData d = GeoData.of(handle);
        return d == null || d.type != GeoData.ENVELOPE ? null : new Envelope(d.x, d.x2, d.y, d.y2);
    }

    /** An opened .zdb (mzDataSource). */
    public static final class DataSource {
        public final SqliteDb db;
        public final long dbHandle;
        final Map<String, Dataset> datasets = new LinkedHashMap<>();
        boolean inTransaction;

        DataSource(SqliteDb db) {
            this.db = db;
            this.dbHandle = NativeHandles.put(db);
        }

        /** The dataset of that name, kept so that its handle stays the same. */
        Dataset dataset(String name) {
            Zdb.DatasetDef def = Zdb.loadDataset(db, name);
            if (def == null) {
                datasets.remove(name.toUpperCase());
                return null;
            }
            Dataset ds = datasets.get(def.name.toUpperCase());
            if (ds == null) {
                ds = new Dataset(this, def);
                datasets.put(def.name.toUpperCase(), ds);
            } else {
                ds.def = def;
            }
            return ds;
        }
    }

    /** A layer (mzDatasetVector). */
    public static final class Dataset {
        final DataSource source;
        Zdb.DatasetDef def;
        long handle;
        boolean open;
        final FieldInfos fieldInfos = new FieldInfos();

        Dataset(DataSource source, Zdb.DatasetDef def) {
            this.source = source;
            this.def = def;
        }

        long handle() {
            handle = handleOf(this, handle);
            return handle;
        }

        FieldInfos fieldInfos() {
            fieldInfos.fields.clear();
            fieldInfos.fields.addAll(def.fields);
            return fieldInfos;
        }

        /** Re-reads the columns, so that values of fields added since are kept. */
        void refresh() {
            Zdb.DatasetDef fresh = Zdb.loadDataset(source.db, def.name);
            if (fresh != null) {
                fresh.alias = def.alias;
                def = fresh;
            }
        }
    }

    /** A feature (mzFeature): id, geometry and values by field name. */
    public static final class Feature {
        int id = -1;
        Geometry geometry;
        final Map<String, String> values = new LinkedHashMap<>();
        Dataset dataset;
        long handle;

        long handle() {
            handle = handleOf(this, handle);
            return handle;
        }

        String value(String field) {
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (e.getKey().equalsIgnoreCase(field)) {
                    return e.getValue();
                }
            }
            return null;
        }

        void put(String field, String value) {
            for (String key : values.keySet()) {
                if (key.equalsIgnoreCase(field)) {
                    values.put(key, value);
                    return;
                }
            }
            values.put(field, value);
        }

        static Feature of(Dataset ds, Zdb.Row row) {
            Feature f = new Feature();
            f.dataset = ds;
            f.id = row.id;
            f.geometry = row.geometry;
            f.values.putAll(row.values);
            return f;
        }
    }

    /** A list of fields (mzFieldInfos). */
    public static final class FieldInfos {
        final List<Zdb.FieldDef> fields = new ArrayList<>();
        long handle;

        long handle() {
            handle = ZdbObjects.handleOf(this, handle);
            return handle;
        }

        static long handleOf(Zdb.FieldDef f) {
            f.handle = ZdbObjects.handleOf(f, f.handle);
            return f.handle;
        }
    }

    /** A query definition (mzQueryDef). */
    public static final class QueryDef {
        int type;
        int option;
        String filter = "";
        String sort = "";
        String group = "";
        final List<String> fields = new ArrayList<>();
        Envelope bounds;
        Geometry geometry;
        final List<Integer> ids = new ArrayList<>();
    }

    /** The rows of a query being read (mzFeatureCursor). */
    public static final class FeatureCursor {
        final Dataset dataset;
        final List<Zdb.Row> rows;
        int position;

        FeatureCursor(Dataset dataset, List<Zdb.Row> rows) {
            this.dataset = dataset;
            this.rows = rows;
        }

        Zdb.Row current() {
            return position >= 0 && position < rows.size() ? rows.get(position) : null;
        }
    }
}
