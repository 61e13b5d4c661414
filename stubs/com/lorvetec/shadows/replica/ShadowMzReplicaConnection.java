// Stand-in for the natives of mzReplicaConnection: a SQLite connection to a .zdb.
package com.lorvetec.shadows.replica;

import com.lorvetec.shadows.NativeHandles;
import com.lorvetec.shadows.db.SqliteDb;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Maps each handle to a Conn holding a SqliteDb, opened by Connect on an existing file and closed
 * by Close or Delete; failures return 0, success 1.
 */
@Implements(className = "com.lorvetec.api.replica.mzReplicaConnection")
public class ShadowMzReplicaConnection {

    /** The connection object behind a handle: its database once connected. */
    public static final class Conn {
        public SqliteDb db;
    }

    public static SqliteDb db(long handle) {
        Object o = NativeHandles.get(handle);
        return o instanceof Conn ? ((Conn) o).db : null;
    }

    @Implementation
    protected long mzReplicaConnection_Create() {
        return NativeHandles.put(new Conn());
    }

    @Implementation
    protected void mzReplicaConnection_Delete(long handle) {
        mzReplicaConnection_Close(handle);
        NativeHandles.release(handle);
    }

    @Implementation
    protected int mzReplicaConnection_Connect(long handle, String scons) {
        Object o = NativeHandles.get(handle);
        if (!(o instanceof Conn) || scons == null || !new java.io.File(scons).isFile()) {
            return 0;
        }
        ((Conn) o).db = SqliteDb.open(scons);
        return ((Conn) o).db == null ? 0 : 1;
    }

    @Implementation
    protected int mzReplicaConnection_Close(long handle) {
        Object o = NativeHandles.get(handle);
        if (!(o instanceof Conn) || ((Conn) o).db == null) {
            return 0;
        }
        ((Conn) o).db.close();
        ((Conn) o).db = null;
        return 1;
    }

    @Implementation
    protected String mzReplicaConnection_GetPath(long handle) {
        SqliteDb db = db(handle);
        return db == null ? "" : db.path;
    }
}
