// Stand-in for the natives of mzMCDBDataManager: change tracking, packages and their states through Mcdb.
package com.lorvetec.shadows.replica;

import com.lorvetec.shadows.NativeHandles;
import com.lorvetec.shadows.db.SqliteDb;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lorvetec.api.replica.mzMCDBDataManager")
public class ShadowMzMCDBDataManager {

    /** The manager: the last error it met. */
    public static final class Manager {
        String lastError = "";
    }

    private static Manager m(long ptr) {
        Object o = NativeHandles.get(ptr);
        return o instanceof Manager ? (Manager) o : new Manager();
    }

    /** 1 on success; otherwise keeps the database's error as the manager's last error. */
    private static int result(long ptr, SqliteDb db, boolean ok) {
        if (!ok) {
            m(ptr).lastError = db == null ? "no connection" : db.lastError();
        }
        return ok ? 1 : 0;
    }

    @Implementation
    protected void IMZMCDBDataManager_Destory(long ptr) {
        NativeHandles.release(ptr);
    }

    @Implementation
    protected int IMZMCDBDataManager_BeginTransaction(long ptr, long replicaConnection) {
        SqliteDb db = ShadowMzReplicaConnection.db(replicaConnection);
        return result(ptr, db, db != null && db.exec("BEGIN") == SqliteDb.SQLITE_OK);
    }

    @Implementation
    protected int IMZMCDBDataManager_CommitTransaction(long ptr, long replicaConnection) {
        SqliteDb db = ShadowMzReplicaConnection.db(replicaConnection);
        return result(ptr, db, db != null && db.exec("COMMIT") == SqliteDb.SQLITE_OK);
    }

    @Implementation
    protected int IMZMCDBDataManager_RollbackTransaction(long ptr, long replicaConnection) {
        SqliteDb db = ShadowMzReplicaConnection.db(replicaConnection);
        return result(ptr, db, db != null && db.exec("ROLLBACK") == SqliteDb.SQLITE_OK);
    }

    @Implementation
    protected int IMZMCDBDataManager_AttachTables(long ptr, long replicaConnection, String dBPath, String tmpName) {
        SqliteDb db = ShadowMzReplicaConnection.db(replicaConnection);
        return result(ptr, db, db != null && dBPath != null && new java.io.File(dBPath).isFile()
                && db.exec("ATTACH DATABASE ? AS [" + tmpName + "]", dBPath) == SqliteDb.SQLITE_OK);
    }

    @Implementation
    protected int IMZMCDBDataManager_DetachTables(long ptr, long replicaConnection, String tmpName) {
        SqliteDb db = ShadowMzReplicaConnection.db(replicaConnection);
        return result(ptr, db, db != null && db.exec("DETACH DATABASE [" + tmpName + "]") == SqliteDb.SQLITE_OK);
    }

    @Implementation
    protected int IMZMCDBDataManager_UpDateDBToMCClientDBSimplify(long ptr, long p, long pReplica) {
        SqliteDb db = ShadowMzReplicaConnection.db(p);
        return result(ptr, db, db != null && Mcdb.track(db));
    }

    @Implementation
    protected short IMZMCDBDataManager_GetAllTableCurrentClientUInfoSimplify(long ptr, long pReplicaConnection,
            String UTmpName, long pReplica) {
        SqliteDb db = ShadowMzReplicaConnection.db(pReplicaConnection);
        if (db == null) {
            return -1;
        }
        int total = 0;
        for (String t : Mcdb.layers(db)) {
            int n = Mcdb.pack(db, t, UTmpName);
            if (n < 0) {
                result(ptr, db, false);
                return -1;
            }
            total += n;
        }
        return (short) total;
    }

    @Implementation
    protected short IMZMCDBDataManager_GetOneTableCurrentClientUInfoSimplify(long ptr, long pReplicaConnection,
            String tableName, String UTmpName, long pReplica) {
        SqliteDb db = ShadowMzReplicaConnection.db(pReplicaConnection);
        if (db == null) {
            return -1;
        }
        int n = Mcdb.pack(db, tableName, UTmpName);
        if (n < 0) {
            result(ptr, db, false);
        }
        return (short) n;
    }

    /** Keeps the tag (the time of the last exchange) in the table sysParams. */
    @Implementation
    protected int IMZMCDBDataManager_UpdateSysParamTagValue(long ptr, long pReplicaConnection, String tagValue) {
        SqliteDb db = ShadowMzReplicaConnection.db(pReplicaConnection);
        return result(ptr, db, db != null
                && db.exec("CREATE TABLE IF NOT EXISTS sysParams(ParamName VARCHAR(50) PRIMARY KEY,ParamValue TEXT)")
                == SqliteDb.SQLITE_OK
                && db.exec("INSERT OR REPLACE INTO sysParams(ParamName,ParamValue) VALUES('Tag',?)", tagValue)
                == SqliteDb.SQLITE_OK);
    }

    @Implementation
    protected int IMZMCDBDataManager_UpDateAllTableMtableStateToEditSimplify(long ptr, long pReplicaConnection) {
        SqliteDb db = ShadowMzReplicaConnection.db(pReplicaConnection);
        boolean ok = db != null;
        for (String m : ok ? Mcdb.changeTables(db) : java.util.Collections.<String>emptyList()) {
            ok &= Mcdb.toEditing(db, m);
        }
        return result(ptr, db, ok);
    }

    @Implementation
    protected int IMZMCDBDataManager_UpDateOneTableMtableStateToEditSimplify(long ptr, long pReplicaConnection,
            String tableName) {
        SqliteDb db = ShadowMzReplicaConnection.db(pReplicaConnection);
        return result(ptr, db, db != null && Mcdb.toEditing(db, tableName + "_M"));
    }

    @Implementation
    protected int IMZMCDBDataManager_DeleteAllTableMtableStateSimplify(long ptr, long pReplicaConnection, int nRecState) {
        SqliteDb db = ShadowMzReplicaConnection.db(pReplicaConnection);
        boolean ok = db != null;
        for (String m : ok ? Mcdb.changeTables(db) : java.util.Collections.<String>emptyList()) {
            ok &= Mcdb.deleteState(db, m, nRecState);
        }
        return result(ptr, db, ok);
    }

    @Implementation
    protected int IMZMCDBDataManager_DeleteOneTableMtableStateSimplify(long ptr, long pReplicaConnection,
            String tableName, int nRecState) {
        SqliteDb db = ShadowMzReplicaConnection.db(pReplicaConnection);
        return result(ptr, db, db != null && Mcdb.deleteState(db, tableName + "_M", nRecState));
    }

    @Implementation
    protected String IMZMCDBDataManager_GetLastError(long ptr) {
        return m(ptr).lastError;
    }
}
