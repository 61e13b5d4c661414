// Stand-in for the native replica engine (mzreplica): change tracking of .zdb layers in <layer>_M tables and packages of the changes.
package com.lorvetec.shadows.replica;

import com.lorvetec.shadows.db.SqliteDb;
import com.lorvetec.shadows.db.Zdb;

import java.util.ArrayList;
import java.util.List;

/**
 * Each layer T gets a table T_M (PK_UID, ModifyType 1 insert / 2 update / 3 delete, MZGUID, Tag,
 * RecordState 0 editing / 1 auditing / 2 synchronised / 3 disabled) kept by triggers on T, and a
 * MZGUID column that names its rows across copies.
 */
public final class Mcdb {

    private Mcdb() {
    }

    /** The layers of the .zdb (those registered in FL_SYS_GEODATASET and present). */
    static List<String> layers(SqliteDb db) {
        List<String> names = new ArrayList<>();
        for (Object[] row : db.rows("SELECT S_TABLE_NAME FROM FL_SYS_GEODATASET ORDER BY OBJECTID")) {
            if (row[0] != null && Zdb.exists(db, (String) row[0])) {
                names.add((String) row[0]);
            }
        }
        return names;
    }

    /** The change tables (T_M) of the .zdb. */
    static List<String> changeTables(SqliteDb db) {
        List<String> names = new ArrayList<>();
        for (Object[] row : db.rows("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE '%\\_M' ESCAPE '\\'")) {
            names.add((String) row[0]);
        }
        return names;
    }

    static boolean hasColumn(SqliteDb db, String table, String column) {
        for (Object[] col : db.rows("PRAGMA table_info([" + table + "])")) {
            if (column.equalsIgnoreCase((String) col[1])) {
                return true;
            }
        }
        return false;
    }

    /** Sets up change tracking on every layer; returns false on a SQL error. */
    static boolean track(SqliteDb db) {
        for (String t : layers(db)) {
            if (!track(db, t)) {
                return false;
            }
        }
        return true;
    }

    static boolean track(SqliteDb db, String t) {
        String m = t + "_M";
        String guid = "lower(hex(randomblob(16)))";
        StringBuilder sql = new StringBuilder();
        if (!hasColumn(db, t, Zdb.GUID)) {
            sql.append("ALTER TABLE [").append(t).append("] ADD COLUMN ").append(Zdb.GUID).append(" VARCHAR(50);");
        }
        sql.append("UPDATE [").append(t).append("] SET ").append(Zdb.GUID).append('=').append(guid)
                .append(" WHERE ").append(Zdb.GUID).append(" IS NULL OR ").append(Zdb.GUID).append("='';");
        sql.append("CREATE TABLE IF NOT EXISTS [").append(m).append("](PK_UID INTEGER,ModifyType INTEGER,")
                .append("MZGUID VARCHAR(50),Tag VARCHAR(50),RecordState INTEGER DEFAULT 0);");
        sql.append("CREATE TRIGGER IF NOT EXISTS [").append(m).append("_INSERT] AFTER INSERT ON [").append(t)
                .append("] BEGIN UPDATE [").append(t).append("] SET MZGUID=").append(guid)
                .append(" WHERE PK_UID=NEW.PK_UID AND (NEW.MZGUID IS NULL OR NEW.MZGUID='');")
                .append(" INSERT INTO [").append(m).append("](PK_UID,ModifyType,MZGUID,Tag,RecordState)")
                .append(" SELECT PK_UID,1,MZGUID,'',0 FROM [").append(t).append("] WHERE PK_UID=NEW.PK_UID; END;");
        sql.append("CREATE TRIGGER IF NOT EXISTS [").append(m).append("_UPDATE] AFTER UPDATE ON [").append(t)
                .append("] WHEN OLD.MZGUID IS NOT NULL AND OLD.MZGUID<>'' BEGIN")
                .append(" INSERT INTO [").append(m).append("](PK_UID,ModifyType,MZGUID,Tag,RecordState)")
                .append(" SELECT NEW.PK_UID,2,NEW.MZGUID,'',0 WHERE NOT EXISTS (SELECT 1 FROM [").append(m)
                .append("] WHERE PK_UID=NEW.PK_UID AND RecordState=0); END;");
        sql.append("CREATE TRIGGER IF NOT EXISTS [").append(m).append("_DELETE] AFTER DELETE ON [").append(t)
                .append("] BEGIN INSERT INTO [").append(m).append("](PK_UID,ModifyType,MZGUID,Tag,RecordState)")
                .append(" SELECT OLD.PK_UID,3,OLD.MZGUID,'',0 WHERE NOT EXISTS (SELECT 1 FROM [").append(m)
                .append("] WHERE PK_UID=OLD.PK_UID AND RecordState=0);")
                .append(" UPDATE [").append(m).append("] SET ModifyType=3 WHERE PK_UID=OLD.PK_UID AND RecordState=0 AND ModifyType=2;")
                .append(" DELETE FROM [").append(m).append("] WHERE PK_UID=OLD.PK_UID AND RecordState=0 AND ModifyType=1; END;");
        return db.exec(sql.toString()) == SqliteDb.SQLITE_OK;
    }

    /**
     * Copies the pending (editing) changes of layer t into the attached database alias, as the
     * package readers take them: the rows inserted into alias.t_A, the rows updated into alias.t_U,
     * the keys (PK_UID, MZGUID) of the rows deleted into alias.t_D, each with the columns of t and
     * their declared types (the package readers go by them: a BLOB is read as hex), and the layer's
     * row of FL_SYS_GEODATASET (its geometry column, type and SRID) into that table of alias; the
     * changes become auditing. Returns the number of changes, or -1.
     */
    static int pack(SqliteDb db, String t, String alias) {
        String m = t + "_M";
        if (!Zdb.exists(db, m)) {
            return 0;
        }
        Object count = db.scalar("SELECT count(*) FROM [" + m + "] WHERE RecordState=0");
        StringBuilder columns = new StringBuilder();
        for (Object[] col : db.rows("PRAGMA table_info([" + t + "])")) {
            columns.append(columns.length() == 0 ? "" : ",").append('[').append(col[1]).append("] ").append(col[2]);
        }
        StringBuilder sql = new StringBuilder();
        for (String part : new String[] {"_A", "_U", "_D"}) {
            sql.append("CREATE TABLE IF NOT EXISTS [").append(alias).append("].[").append(t).append(part)
                    .append("](").append(columns).append(");");
        }
        for (int type = 1; type <= 2; type++) {
            sql.append("INSERT INTO [").append(alias).append("].[").append(t).append(type == 1 ? "_A" : "_U")
                    .append("] SELECT * FROM main.[").append(t).append("] WHERE PK_UID IN (SELECT PK_UID FROM main.[")
                    .append(m).append("] WHERE RecordState=0 AND ModifyType=").append(type).append(");");
        }
        sql.append("INSERT INTO [").append(alias).append("].[").append(t).append("_D](PK_UID,MZGUID) SELECT PK_UID,MZGUID FROM main.[")
                .append(m).append("] WHERE RecordState=0 AND ModifyType=3;")
                .append("UPDATE main.[").append(m).append("] SET RecordState=1 WHERE RecordState=0;");
        boolean ok = db.exec(sql.toString()) == SqliteDb.SQLITE_OK
                && db.exec("CREATE TABLE IF NOT EXISTS [" + alias + "].FL_SYS_GEODATASET AS SELECT * FROM main.FL_SYS_GEODATASET WHERE 0") == SqliteDb.SQLITE_OK
                && db.exec("INSERT INTO [" + alias + "].FL_SYS_GEODATASET SELECT * FROM main.FL_SYS_GEODATASET WHERE S_TABLE_NAME=?"
                        + " AND S_TABLE_NAME NOT IN (SELECT S_TABLE_NAME FROM [" + alias + "].FL_SYS_GEODATASET)", t) == SqliteDb.SQLITE_OK;
        return ok ? ((Number) count).intValue() : -1;
    }

    static boolean deleteState(SqliteDb db, String m, int state) {
        return db.exec("DELETE FROM [" + m + "] WHERE RecordState=?", state) == SqliteDb.SQLITE_OK;
    }

    static boolean toEditing(SqliteDb db, String m) {
        return db.exec("UPDATE [" + m + "] SET RecordState=0") == SqliteDb.SQLITE_OK;
    }
}
