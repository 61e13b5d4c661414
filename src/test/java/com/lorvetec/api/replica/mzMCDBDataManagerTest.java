package com.lorvetec.api.replica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class mzMCDBDataManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void sql(String path, String... statements) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        try {
            for (String s : statements) {
                db.execSQL(s);
            }
        } finally {
            db.close();
        }
    }

    private static String rows(String path, String query) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder sb = new StringBuilder();
        try (Cursor c = db.rawQuery(query, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    sb.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                sb.append(';');
            }
        } finally {
            db.close();
        }
        return sb.toString();
    }

    /** A source .zdb with the layer XB of two rows, and its check-out copy, the replica. */
    private File[] sourceAndReplica() throws Exception {
        File source = new File(tmp.getRoot(), "source.zdb");
        sql(source.getPath(),
                "CREATE TABLE FL_SYS_GEODATASET(OBJECTID INTEGER,S_TABLE_NAME TEXT,S_GEOMETRY_COLUMN TEXT,L_TYPE TEXT)",
                "INSERT INTO FL_SYS_GEODATASET VALUES(1,'XB','GEOMETRY','POLYGON')",
                "CREATE TABLE XB(PK_UID INTEGER PRIMARY KEY AUTOINCREMENT,NAME TEXT,GEOMETRY BLOB)",
                "INSERT INTO XB(NAME) VALUES('pine')", "INSERT INTO XB(NAME) VALUES('oak')");
        File replica = new File(tmp.getRoot(), "replica.zdb");
        Files.copy(source.toPath(), replica.toPath());
        return new File[] {source, replica};
    }

    /** Sets up change tracking on the replica, as the app's restore does. */
    private mzReplicaConnection track(File replica) {
        mzReplicaConnection conn = new mzReplicaConnection();
        assertTrue(conn.Connect(replica.getPath()));
        mzMCDBDataManager manager = mzReplicaFactory.CreateMCDBDataManager();
        boolean trans = manager.BeginTransaction(conn);
        assertTrue(manager.UpDateDBToMCClientDBSimplify(conn, mzReplicaFactory.CreateReplica()));
        assertTrue(trans && manager.CommitTransaction(conn));
        manager.dispose();
        return conn;
    }

    /** Packs the replica's pending changes of XB into a new package file, as the upload does. */
    private File pack(mzReplicaConnection conn, String name, int expected) throws Exception {
        File adu = tmp.newFile(name);
        mzMCDBDataManager manager = mzReplicaFactory.CreateMCDBDataManager();
        assertTrue(manager.AttachTables(conn, adu.getPath(), "utmp_name"));
        assertEquals(expected, manager.GetOneTableCurrentClientUInfoSimplify(conn, "XB", "utmp_name",
                mzReplicaFactory.CreateReplica()));
        assertTrue(manager.DetachTables(conn, "utmp_name"));
        assertEquals("", manager.GetLastError());
        manager.dispose();
        return adu;
    }

    @Test
    public void aReplicaIsEditedAndItsChangesGoBackToTheSource() throws Exception {
        File[] files = sourceAndReplica();
        File source = files[0];
        File replica = files[1];
        mzReplicaConnection conn = track(replica);
        assertEquals(replica.getPath(), conn.GetPath());

        sql(replica.getPath(), "UPDATE XB SET NAME='larch' WHERE PK_UID=1", "UPDATE XB SET NAME='larch2' WHERE PK_UID=1",
                "DELETE FROM XB WHERE PK_UID=2", "INSERT INTO XB(NAME) VALUES('fir')");
        File adu = pack(conn, "up.adu", 3);
        assertEquals("1|2;2|3;3|1;", rows(adu.getPath(), "SELECT PK_UID,ModifyType FROM XB_M ORDER BY PK_UID"));

        // the receiving side applies the package to the source by key and change type
        sql(source.getPath(), "ATTACH DATABASE '" + adu.getPath() + "' AS pkg",
                "DELETE FROM XB WHERE PK_UID IN (SELECT PK_UID FROM pkg.XB_M WHERE ModifyType=3)",
                "INSERT OR REPLACE INTO XB(PK_UID,NAME,GEOMETRY) SELECT PK_UID,NAME,GEOMETRY FROM pkg.XB");
        assertEquals("1|larch2;3|fir;", rows(source.getPath(), "SELECT PK_UID,NAME FROM XB ORDER BY PK_UID"));

        // accepted: the sent changes are dropped, and a new package is empty
        mzMCDBDataManager manager = mzReplicaFactory.CreateMCDBDataManager();
        assertTrue(manager.DeleteAllTableMtableStateSimplify(conn, mzMCDBDataManager.MRecord_Auditing));
        assertEquals("0;", rows(replica.getPath(), "SELECT count(*) FROM XB_M"));
        pack(conn, "empty.adu", 0);
        assertTrue(conn.Close());
        conn.dispose();
    }

    @Test
    public void aRejectedPackageIsSentAgainAndBadConnectionsFail() throws Exception {
        File replica = sourceAndReplica()[1];
        mzReplicaConnection conn = track(replica);
        sql(replica.getPath(), "UPDATE XB SET NAME='elm' WHERE PK_UID=2");
        pack(conn, "first.adu", 1);
        pack(conn, "again.adu", 0);
        mzMCDBDataManager manager = mzReplicaFactory.CreateMCDBDataManager();
        assertTrue(manager.UpDateAllTableMtableStateToEditSimplify(conn));
        File again = pack(conn, "retry.adu", 1);
        assertEquals("2|elm;", rows(again.getPath(), "SELECT PK_UID,NAME FROM XB"));

        assertFalse(manager.AttachTables(conn, new File(tmp.getRoot(), "none.adu").getPath(), "u"));
        mzReplicaConnection missing = new mzReplicaConnection();
        assertFalse(missing.Connect(new File(tmp.getRoot(), "none.zdb").getPath()));
        assertFalse(manager.BeginTransaction(missing));
        conn.Close();
    }
}
