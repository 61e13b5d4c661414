// Stand-in for the native spatial database engine: the .zdb schema (system tables, layer tables, WKB geometry) on SqliteDb.
package com.lorvetec.shadows.db;

import com.lorvetec.api.spatialdatabase.mzDatasetVector;
import com.lorvetec.api.spatialdatabase.mzFieldInfo;
import com.lorvetec.shadows.GeoData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;

/**
 * The .zdb layout worked out from the project's SQL: layers are registered in FL_SYS_GEODATASET,
 * FL_SYS_DATAREG, FL_SYS_TABLE and FL_SYS_TABLEMETADATA; a layer table has PK_UID, its fields
 * and a GEOMETRY column holding WKB.
 */
public final class Zdb {

    public static final String PK = "PK_UID";
    public static final String GEOMETRY = "GEOMETRY";
    public static final String GUID = "MZGUID";

    private Zdb() {
    }

    /** Creates the system tables that a new .zdb holds (mzDataSource.Create). */
    public static boolean createSystemTables(SqliteDb db) {
        return db.exec("CREATE TABLE IF NOT EXISTS FL_SYS_GEODATASET(OBJECTID INTEGER,I_VERSION INTEGER,"
                + "S_TABLE_NAME VARCHAR(254),S_GEOMETRY_COLUMN VARCHAR(254),L_TYPE VARCHAR(254),"
                + "L_COORD_DIMENSION INTEGER,L_SRID INTEGER,L_INDEXTYPE INTEGER,L_XMin DOUBLE,L_YMin DOUBLE,"
                + "L_XMax DOUBLE,L_YMax DOUBLE,EXTBLOB BLOB);"
                + "CREATE TABLE IF NOT EXISTS FL_SYS_DATAREG(OBJECTID INT64,I_GROUPNAME VARCHAR(50),I_VERSION INT64,"
                + "S_TABLEID VARCHAR(50),S_TABLENAME VARCHAR(50),S_SERVICEID VARCHAR(50),S_CONNECTIONID VARCHAR(50),"
                + "S_TABLEALIASNAME VARCHAR(50));"
                + "CREATE TABLE IF NOT EXISTS FL_SYS_TABLE(OBJECTID INTEGER,I_VERSION INTEGER,S_TABLEID VARCHAR(50),"
                + "S_TABLEALIASNAME VARCHAR(50),S_TREETABLEFIELD TEXT,S_CODETABLEFIELD TEXT,I_TABLETYPE INTEGER,"
                + "S_TABLEGROUP VARCHAR(50));"
                + "CREATE TABLE IF NOT EXISTS FL_SYS_TABLEMETADATA(OBJECTID INTEGER,I_VERSION INTEGER,"
                + "S_TABLEID VARCHAR(50),I_FIELDID INTEGER,S_FIELDNAME VARCHAR(50),S_FIELDALIASNAME VARCHAR(50),"
                + "S_DATATYPE VARCHAR(20),S_ISAUTO VARCHAR(2),S_ISKEY VARCHAR(2),S_UNIQUEGROUP VARCHAR(50),"
                + "I_MAXLEN INTEGER,I_DECIMALDIGITS INTEGER,S_CODETABLEPK VARCHAR(50),S_CODETABLEWHERE TEXT,"
                + "S_CODERULE TEXT,S_CODERULEEXP TEXT,S_ALLOWNULL VARCHAR(2),S_READONLY VARCHAR(2),"
                + "S_DEFAULTVALUE TEXT,S_CONTROLTYPE VARCHAR(20),I_CONTROLWIDTH INTEGER,S_RELATIONGROUP VARCHAR(50),"
                + "I_RELATIONINDEX INTEGER,S_CANSHOW VARCHAR(2),S_UNIT VARCHAR(20),S_GROUP VARCHAR(50),"
                + "S_ISESSENTIAL VARCHAR(2),S_ISCRUCIAL VARCHAR(2));"
                + "CREATE TABLE IF NOT EXISTS FL_SYS_TABLERELATION(OBJECTID INTEGER,I_VERSION INTEGER,"
                + "S_PTABLEID VARCHAR(50),S_CTABLEID VARCHAR(50),S_FOREIGNKEY TEXT,I_RELATIONTYPE INTEGER,"
                + "I_RELATIONSTRENGTH INTEGER);") == SqliteDb.SQLITE_OK;
    }

    /** Layer names in registration order. */
    public static List<String> datasetNames(SqliteDb db) {
        List<String> names = new ArrayList<>();
        for (Object[] row : db.rows("SELECT S_TABLE_NAME FROM FL_SYS_GEODATASET ORDER BY OBJECTID")) {
            if (row[0] != null) {
                names.add((String) row[0]);
            }
        }
        return names;
    }

    /** L_TYPE text of a geometry type code (mzGeometry types; 0 is a plain table). */
    public static String typeName(int geometryType) {
        switch (geometryType) {
            case GeoData.POINT: return "POINT";
            case GeoData.MULTIPOINT: return "MULTIPOINT";
            case GeoData.PATH: return "POLYLINE";
            case GeoData.MULTILINE: return "MULTILINESTRING";
            case GeoData.POLYGON: return "POLYGON";
            case GeoData.MULTIPOLYGON: return "MULTIPOLYGON";
            default: return "";
        }
    }

    /** mzDatasetVector type (1 point, 2 multipoint, 3 polyline, 5 polygon, 0 table) of an L_TYPE text. */
    public static int datasetType(String typeName) {
        switch (typeName == null ? "" : typeName.toUpperCase(Locale.ROOT)) {
            case "POINT": return mzDatasetVector.mzDatasetPoint;
            case "MULTIPOINT": return mzDatasetVector.mzDatasetMultiPoint;
            case "POLYLINE": case "LINESTRING": case "MULTILINESTRING": return mzDatasetVector.mzDatasetPolyline;
            case "POLYGON": case "MULTIPOLYGON": return mzDatasetVector.mzDatasetPolygon;
            default: return mzDatasetVector.mzDatasetTable;
        }
    }

    /** SQL column type of an mzFieldInfo type. */
    public static String sqlType(FieldDef f) {
        switch (f.type) {
            case mzFieldInfo.mzFieldBoolean: case mzFieldInfo.mzFieldByte: case mzFieldInfo.mzFieldInt16: case mzFieldInfo.mzFieldInt32: return "INT32";
            case mzFieldInfo.mzFieldInt64: return "INT64";
            case mzFieldInfo.mzFieldFloat: case mzFieldInfo.mzFieldDouble: return "DOUBLE";
            case mzFieldInfo.mzFieldDate: return "DATE";
            case mzFieldInfo.mzFieldTime: return "TIME";
            case mzFieldInfo.mzFieldTimeStamp: return "DATETIME";
            case mzFieldInfo.mzFieldBinary: case mzFieldInfo.mzFieldLongBinary: return "BLOB";
            default: return f.size > 0 ? "VARCHAR(" + f.size + ")" : "TEXT";
        }
    }

    /** mzFieldInfo type and size of a declared SQL column type. */
    public static FieldDef fieldOf(String name, String declared) {
        FieldDef f = new FieldDef();
        f.name = name;
        f.alias = name;
        String t = declared == null ? "" : declared.toUpperCase(Locale.ROOT);
        if (t.equals("INT64") || t.equals("BIGINT")) {
            f.type = mzFieldInfo.mzFieldInt64;
        } else if (t.startsWith("INT") || t.equals("SMALLINT")) {
            f.type = mzFieldInfo.mzFieldInt32;
        } else if (t.startsWith("DOUBLE") || t.startsWith("FLOAT") || t.startsWith("REAL") || t.startsWith("NUMERIC")) {
            f.type = mzFieldInfo.mzFieldDouble;
        } else if (t.equals("DATE")) {
            f.type = mzFieldInfo.mzFieldDate;
        } else if (t.equals("TIME")) {
            f.type = mzFieldInfo.mzFieldTime;
        } else if (t.startsWith("DATETIME") || t.startsWith("TIMESTAMP")) {
            f.type = mzFieldInfo.mzFieldTimeStamp;
        } else if (t.startsWith("BLOB")) {
            f.type = mzFieldInfo.mzFieldBinary;
        } else {
            f.type = mzFieldInfo.mzFieldVarchar;
            int open = t.indexOf('(');
            if (open > 0 && t.endsWith(")")) {
                try {
                    f.size = Integer.parseInt(t.substring(open + 1, t.length() - 1).split(",")[0].trim());
                } catch (NumberFormatException e) {
                    f.size = 0;
                }
            }
        }
        return f;
    }

    /** Name of metadata S_DATATYPE for a field, as StructField names the types. */
    private static String metaType(FieldDef f) {
        switch (f.type) {
            case mzFieldInfo.mzFieldBoolean: case mzFieldInfo.mzFieldByte: case mzFieldInfo.mzFieldInt16: case mzFieldInfo.mzFieldInt32: case mzFieldInfo.mzFieldInt64: return "INT32";
            case mzFieldInfo.mzFieldFloat: case mzFieldInfo.mzFieldDouble: return "DOUBLE";
            case mzFieldInfo.mzFieldDate: return "DATE";
            case mzFieldInfo.mzFieldTime: return "TIME";
            case mzFieldInfo.mzFieldTimeStamp: return "DATETIME";
            case mzFieldInfo.mzFieldBinary: case mzFieldInfo.mzFieldLongBinary: return "BLOB";
            default: return "STRING";
        }
    }

    /** Creates and registers a layer; returns false if the name is taken or SQL fails. */
    public static boolean createDataset(SqliteDb db, List<FieldDef> fields, String name, String alias, int geometryType,
            int srid, int dimension, int indexType) {
        if (name == null || name.isEmpty() || exists(db, name)) {
            return false;
        }
        createSystemTables(db);
        StringBuilder sql = new StringBuilder("CREATE TABLE [").append(name).append("]([")
                .append(PK).append("] INTEGER PRIMARY KEY AUTOINCREMENT");
        StringBuilder tree = new StringBuilder(PK);
        for (FieldDef f : fields) {
            if (f.name.equalsIgnoreCase(PK) || f.name.equalsIgnoreCase(GEOMETRY)) {
                continue;
            }
            sql.append(",[").append(f.name).append("] ").append(sqlType(f));
            if (f.defaultValue != null && !f.defaultValue.isEmpty()) {
                sql.append(" DEFAULT '").append(f.defaultValue.replace("'", "''")).append("'");
            }
            tree.append(',').append(f.name);
        }
        if (geometryType != 0) {
            sql.append(",[").append(GEOMETRY).append("] BLOB");
        }
        sql.append(")");
        if (db.exec(sql.toString()) != SqliteDb.SQLITE_OK) {
            return false;
        }
        long objectId = nextId(db, "FL_SYS_GEODATASET");
        db.exec("INSERT INTO FL_SYS_GEODATASET(OBJECTID,I_VERSION,S_TABLE_NAME,S_GEOMETRY_COLUMN,L_TYPE,L_COORD_DIMENSION,"
                + "L_SRID,L_INDEXTYPE,L_XMin,L_YMin,L_XMax,L_YMax) VALUES(?,1,?,?,?,?,?,?,0,0,0,0)",
                objectId, name, geometryType == 0 ? "" : GEOMETRY, typeName(geometryType), dimension, srid, indexType);
        db.exec("INSERT INTO FL_SYS_DATAREG(OBJECTID,I_VERSION,S_TABLEID,S_TABLENAME,S_CONNECTIONID,S_TABLEALIASNAME) "
                + "VALUES(?,1,?,?,'',?)", nextId(db, "FL_SYS_DATAREG"), name, name, alias == null ? name : alias);
        int tableType = geometryType == 0 ? 0 : (datasetType(typeName(geometryType)) == 1 ? 3 : datasetType(typeName(geometryType)) == 3 ? 4 : 5);
        db.exec("INSERT INTO FL_SYS_TABLE(OBJECTID,I_VERSION,S_TABLEID,S_TABLEALIASNAME,S_TREETABLEFIELD,S_CODETABLEFIELD,"
                + "I_TABLETYPE) VALUES(?,1,?,?,?,'',?)", nextId(db, "FL_SYS_TABLE"), name, alias == null ? name : alias,
                tree.toString(), tableType);
        long fieldId = nextId(db, "FL_SYS_TABLEMETADATA");
        addMetadata(db, name, fieldId++, keyField());
        for (FieldDef f : fields) {
            if (!f.name.equalsIgnoreCase(PK) && !f.name.equalsIgnoreCase(GEOMETRY)) {
                addMetadata(db, name, fieldId++, f);
            }
        }
        return true;
    }

    private static FieldDef keyField() {
        FieldDef f = new FieldDef();
        f.name = PK;
        f.alias = PK;
        f.type = mzFieldInfo.mzFieldInt32;
        f.notNull = true;
        return f;
    }

    private static void addMetadata(SqliteDb db, String table, long id, FieldDef f) {
        boolean key = f.name.equalsIgnoreCase(PK);
        db.exec("INSERT INTO FL_SYS_TABLEMETADATA(OBJECTID,I_VERSION,S_TABLEID,I_FIELDID,S_FIELDNAME,S_FIELDALIASNAME,"
                + "S_DATATYPE,S_ISAUTO,S_ISKEY,I_MAXLEN,I_DECIMALDIGITS,S_CODETABLEPK,S_CODETABLEWHERE,S_ALLOWNULL,"
                + "S_READONLY,S_DEFAULTVALUE,S_RELATIONGROUP,I_RELATIONINDEX,S_CANSHOW) "
                + "VALUES(?,1,?,?,?,?,?,?,?,?,?,'','',?,?,?,'',0,?)",
                id, table, id, f.name, f.alias == null || f.alias.isEmpty() ? f.name : f.alias, metaType(f),
                key ? "是" : "否", key ? "是" : "否", f.size, f.precision, f.notNull ? "否" : "是",
                key || !f.editable ? "是" : "否", f.defaultValue == null ? "" : f.defaultValue, key ? "否" : "是");
    }

    private static long nextId(SqliteDb db, String table) {
        Object max = db.scalar("SELECT max(OBJECTID) FROM " + table);
        return max == null ? 1 : ((Number) max).longValue() + 1;
    }

    public static boolean exists(SqliteDb db, String table) {
        Object n = db.scalar("SELECT count(*) FROM sqlite_master WHERE type='table' AND upper(name)=upper(?)", table);
        return n != null && ((Number) n).intValue() > 0;
    }

    /** Drops a layer with its registration. */
    public static void dropDataset(SqliteDb db, String name) {
        db.exec("DROP TABLE IF EXISTS [" + name + "]");
        db.exec("DELETE FROM FL_SYS_GEODATASET WHERE upper(S_TABLE_NAME)=upper(?)", name);
        db.exec("DELETE FROM FL_SYS_DATAREG WHERE upper(S_TABLEID)=upper(?)", name);
        db.exec("DELETE FROM FL_SYS_TABLE WHERE upper(S_TABLEID)=upper(?)", name);
        db.exec("DELETE FROM FL_SYS_TABLEMETADATA WHERE upper(S_TABLEID)=upper(?)", name);
    }

    /** The registration of a layer, or null if none. */
    public static DatasetDef loadDataset(SqliteDb db, String name) {
        List<Object[]> rows = db.rows("SELECT S_TABLE_NAME,S_GEOMETRY_COLUMN,L_TYPE,L_SRID FROM FL_SYS_GEODATASET "
                + "WHERE upper(S_TABLE_NAME)=upper(?)", name);
        if (rows.isEmpty() || !exists(db, name)) {
            return null;
        }
        Object[] row = rows.get(0);
        DatasetDef d = new DatasetDef();
        d.name = (String) row[0];
        d.geometryColumn = row[1] == null ? "" : (String) row[1];
        d.type = datasetType((String) row[2]);
        d.srid = row[3] == null ? 0 : ((Number) row[3]).intValue();
        Object alias = db.scalar("SELECT S_TABLEALIASNAME FROM FL_SYS_DATAREG WHERE upper(S_TABLEID)=upper(?)", name);
        d.alias = alias == null ? null : alias.toString();
        d.fields = fields(db, d.name, d.geometryColumn);
        return d;
    }

    /** The attribute columns of a layer table, with aliases from its metadata. */
    public static List<FieldDef> fields(SqliteDb db, String table, String geometryColumn) {
        List<FieldDef> fields = new ArrayList<>();
        for (Object[] col : db.rows("PRAGMA table_info([" + table + "])")) {
            String name = (String) col[1];
            if (name.equalsIgnoreCase(geometryColumn)) {
                continue;
            }
            FieldDef f = fieldOf(name, (String) col[2]);
            f.notNull = ((Number) col[3]).intValue() != 0 || name.equalsIgnoreCase(PK);
            f.defaultValue = col[4] == null ? "" : col[4].toString().replaceAll("^'(.*)'$", "$1");
            List<Object[]> meta = db.rows("SELECT S_FIELDALIASNAME,I_MAXLEN,I_DECIMALDIGITS FROM FL_SYS_TABLEMETADATA "
                    + "WHERE upper(S_TABLEID)=upper(?) AND upper(S_FIELDNAME)=upper(?)", table, name);
            if (!meta.isEmpty()) {
                Object[] m = meta.get(0);
                f.alias = m[0] == null || m[0].toString().isEmpty() ? name : m[0].toString();
                if (m[1] != null && f.size == 0) {
                    f.size = integer(m[1]);
                }
                f.precision = m[2] == null ? 0 : integer(m[2]);
            }
            f.editable = !name.equalsIgnoreCase(PK);
            fields.add(f);
        }
        return fields;
    }

    /** A metadata number as the engine reads one (sqlite3_column_int): text that is no number, such as '' from a data package, is 0. */
    private static int integer(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static byte[] toWkb(Geometry g) {
        return g == null ? null : new WKBWriter(2, true).write(g);
    }

    public static Geometry fromWkb(byte[] wkb) {
        if (wkb == null || wkb.length == 0) {
            return null;
        }
        try {
            return new WKBReader().read(wkb);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Writes a feature; id below 1 lets the table number it. Returns the id, or -1. */
    public static int insert(SqliteDb db, DatasetDef d, int id, Geometry geometry, Map<String, String> values) {
        List<String> cols = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        if (id > 0) {
            cols.add(PK);
            args.add(id);
        }
        for (Map.Entry<String, String> e : values.entrySet()) {
            String col = column(d, e.getKey());
            if (col != null && !col.equalsIgnoreCase(PK)) {
                cols.add(col);
                args.add(e.getValue());
            }
        }
        if (geometry != null && !d.geometryColumn.isEmpty()) {
            cols.add(d.geometryColumn);
            args.add(toWkb(geometry));
        }
        StringBuilder sql = new StringBuilder("INSERT INTO [").append(d.name).append("]");
        if (cols.isEmpty()) {
            sql.append(" DEFAULT VALUES");
        } else {
            sql.append("([").append(String.join("],[", cols)).append("]) VALUES(?");
            for (int i = 1; i < cols.size(); i++) {
                sql.append(",?");
            }
            sql.append(")");
        }
        if (db.exec(sql.toString(), args.toArray()) != SqliteDb.SQLITE_OK) {
            return -1;
        }
        return (int) db.lastInsertRowid();
    }

    /** Updates the given values and, if not null, the geometry of a feature. */
    public static boolean update(SqliteDb db, DatasetDef d, int id, Geometry geometry, Map<String, String> values) {
        List<String> sets = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (Map.Entry<String, String> e : values.entrySet()) {
            String col = column(d, e.getKey());
            if (col != null && !col.equalsIgnoreCase(PK)) {
                sets.add("[" + col + "]=?");
                args.add(e.getValue());
            }
        }
        if (geometry != null && !d.geometryColumn.isEmpty()) {
            sets.add("[" + d.geometryColumn + "]=?");
            args.add(toWkb(geometry));
        }
        if (sets.isEmpty()) {
            return exists(db, d, id);
        }
        args.add(id);
        return db.exec("UPDATE [" + d.name + "] SET " + String.join(",", sets) + " WHERE [" + PK + "]=?", args.toArray())
                == SqliteDb.SQLITE_OK && exists(db, d, id);
    }

    public static boolean exists(SqliteDb db, DatasetDef d, int id) {
        return db.scalar("SELECT 1 FROM [" + d.name + "] WHERE [" + PK + "]=?", id) != null;
    }

    public static boolean delete(SqliteDb db, DatasetDef d, int id) {
        if (!exists(db, d, id)) {
            return false;
        }
        return db.exec("DELETE FROM [" + d.name + "] WHERE [" + PK + "]=?", id) == SqliteDb.SQLITE_OK;
    }

    /** The table column named like name, ignoring case, or null. */
    public static String column(DatasetDef d, String name) {
        if (name == null) {
            return null;
        }
        if (name.equalsIgnoreCase(PK)) {
            return PK;
        }
        for (FieldDef f : d.fields) {
            if (f.name.equalsIgnoreCase(name)) {
                return f.name;
            }
        }
        return null;
    }

    /** Rows of a layer: id, values by column and geometry, for the where clause and bounds given. */
    public static List<Row> select(SqliteDb db, DatasetDef d, String where, String order, Envelope bounds) {
        StringBuilder sql = new StringBuilder("SELECT * FROM [").append(d.name).append("]");
        if (where != null && !where.trim().isEmpty()) {
            sql.append(" WHERE ").append(where);
        }
        if (order != null && !order.trim().isEmpty()) {
            sql.append(" ORDER BY ").append(order);
        } else {
            sql.append(" ORDER BY [").append(PK).append("]");
        }
        List<Row> rows = new ArrayList<>();
        SqliteCursor c = SqliteCursor.query(db, sql.toString());
        if (c == null) {
            return rows;
        }
        try {
            int n = c.columnCount();
            while (c.step() == SqliteDb.SQLITE_ROW) {
                Row row = new Row();
                for (int i = 0; i < n; i++) {
                    String col = c.columnName(i);
                    if (col.equalsIgnoreCase(d.geometryColumn)) {
                        Object v = c.value(i);
                        row.geometry = v instanceof byte[] ? fromWkb((byte[]) v) : null;
                    } else {
                        row.values.put(col, c.text(i));
                        if (col.equalsIgnoreCase(PK)) {
                            row.id = Integer.parseInt(c.text(i));
                        }
                    }
                }
                if (row.geometry != null) {
                    row.geometry.setSRID(d.srid);
                }
                if (bounds == null || bounds.isNull() || (row.geometry != null
                        && bounds.intersects(row.geometry.getEnvelopeInternal()))) {
                    rows.add(row);
                }
            }
        } finally {
            c.close();
        }
        return rows;
    }

    /** The bounds of all geometries of a layer, stored back in its registration. */
    public static Envelope recalcBounds(SqliteDb db, DatasetDef d) {
        Envelope env = new Envelope();
        for (Row row : select(db, d, null, null, null)) {
            if (row.geometry != null) {
                env.expandToInclude(row.geometry.getEnvelopeInternal());
            }
        }
        if (!env.isNull()) {
            db.exec("UPDATE FL_SYS_GEODATASET SET L_XMin=?,L_YMin=?,L_XMax=?,L_YMax=? WHERE upper(S_TABLE_NAME)=upper(?)",
                    env.getMinX(), env.getMinY(), env.getMaxX(), env.getMaxY(), d.name);
        }
        return env;
    }

    /** A field of a layer, as mzFieldInfo holds it. */
    public static final class FieldDef {
        public String name = "";
        public String alias = "";
        public int type = mzFieldInfo.mzFieldVarchar;
        public int size;
        public int precision;
        public boolean notNull;
        public boolean editable = true;
        public String defaultValue = "";
        public long handle;
    }

    /** A layer's registration. */
    public static final class DatasetDef {
        public String name;
        public String alias;
        public String geometryColumn = "";
        public int type;
        public int srid;
        public List<FieldDef> fields = new ArrayList<>();
    }

    /** One row of a layer. */
    public static final class Row {
        public int id;
        public Geometry geometry;
        public final Map<String, String> values = new LinkedHashMap<>();
    }
}
