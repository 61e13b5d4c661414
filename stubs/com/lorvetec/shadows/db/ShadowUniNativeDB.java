// Stand-in for the natives of UniNativeDB (libmzsqlite3): SQLite through sqlite-jdbc, handles in NativeHandles.
package com.lorvetec.shadows.db;

import com.lorvetec.shadows.NativeHandles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.draderio.mapzone.data.provider.UniNativeDB")
public class ShadowUniNativeDB {

    /** The two databases of one sqlite3_backup. */
    static final class Backup {
        final SqliteDb dest;
        final SqliteDb source;
        int result = -1;

        Backup(SqliteDb dest, SqliteDb source) {
            this.dest = dest;
            this.source = source;
        }
    }

    @Implementation
    protected long native_db_open(String dbName) {
        return NativeHandles.put(SqliteDb.open(dbName));
    }

    @Implementation
    protected void native_db_close(long dbHandle) {
        SqliteDb db = NativeHandles.get(dbHandle);
        if (db != null) {
            db.close();
            NativeHandles.release(dbHandle);
        }
    }

    @Implementation
    protected String native_db_errorMsg(long dbHandle) {
        SqliteDb db = NativeHandles.get(dbHandle);
        return db == null ? "bad parameter or other API misuse" : db.lastError();
    }

    @Implementation
    protected int native_db_execSQL(long dbHandle, String sql) {
        SqliteDb db = NativeHandles.get(dbHandle);
        return db == null ? 21 : db.exec(sql);
    }

    /**
     * Always 1 in this stub, whatever the build; sqlite3_threadsafe reports the threading mode
     * SQLite was compiled with.
     */
    @Implementation
    protected static int native_db_getThreadsafe() {
        return 1;
    }

    @Implementation
    protected int native_db_setBusyTimeout(long dbHandle, int nMs) {
        SqliteDb db = NativeHandles.get(dbHandle);
        return db == null ? 21 : db.busyTimeout(nMs);
    }

    @Implementation
    protected long native_db_rawQuery(long dbHandle, String sql) {
        SqliteDb db = NativeHandles.get(dbHandle);
        return db == null ? 0 : NativeHandles.put(SqliteCursor.query(db, sql));
    }

    /**
     * destName and sourceName are ignored here, and the source file always goes into the
     * destination's main schema; sqlite3_backup_init copies between the named schemas.
     */
    @Implementation
    protected long native_db_backupInit(long destDBHandle, String destName, long sourceDBHandle, String sourceName) {
        SqliteDb dest = NativeHandles.get(destDBHandle);
        SqliteDb source = NativeHandles.get(sourceDBHandle);
        return dest == null || source == null ? 0 : NativeHandles.put(new Backup(dest, source));
    }

    /** Copies all pages in one step, whatever the page count asked for. */
    @Implementation
    protected int native_db_backupStep(long backupHandle, int nPage) {
        Backup backup = NativeHandles.get(backupHandle);
        if (backup == null) {
            return 21;
        }
        if (backup.result < 0) {
            backup.result = backup.dest.restoreFrom(backup.source.path);
        }
        return backup.result;
    }

    @Implementation
    protected int native_db_backupRemaining(long backupHandle) {
        Backup backup = NativeHandles.get(backupHandle);
        return backup == null || backup.result >= 0 ? 0 : native_db_backupPagecount(backupHandle);
    }

    /**
     * Reads the source's current page_count on each call, even before a step;
     * sqlite3_backup_pagecount gives the count as of the latest step.
     */
    @Implementation
    protected int native_db_backupPagecount(long backupHandle) {
        Backup backup = NativeHandles.get(backupHandle);
        Object pages = backup == null ? null : backup.source.scalar("PRAGMA page_count");
        return pages == null ? 0 : ((Number) pages).intValue();
    }

    @Implementation
    protected int native_db_backupFinish(long backupHandle) {
        Backup backup = NativeHandles.get(backupHandle);
        NativeHandles.release(backupHandle);
        return backup == null || backup.result == SqliteDb.SQLITE_DONE || backup.result < 0 ? SqliteDb.SQLITE_OK : backup.result;
    }
}
