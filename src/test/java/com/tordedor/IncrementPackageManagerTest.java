/*
 * Exercises increment packages for a replica .zdb. sourceAndReplica builds a small source with
 * layer XB and copies it, then ExWorkspaceRestore.CreateIncrecementMechanism adds change tracking
 * to the copy. After edits on the replica, IncrementPackageManager.Generate writes an .adu file
 * whose XB_A, XB_U and XB_D tables hold added, updated and deleted rows, read back through
 * mzShapeIOTest.rows. The tests then show both outcomes of a send: DeleteMSuccessRecs drops the
 * sent records, while SetMRecsToEdit makes them go out again. Each test opens one connection with
 * CreateDBConnection and releases it at the end.
 */
package com.tordedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.lorvetec.api.replica.mzReplicaConnection;
import com.lorvetec.api.spatialdatabase.mzShapeIOTest;
import com.tornelor.ExWorkspaceRestore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IncrementPackageManagerTest {

    /**
     * Sums the rows of all three change tables in a package, so a package carrying nothing reads
     * as "0;".
     */
    private static final String CHANGES = "SELECT (SELECT count(*) FROM XB_A)+(SELECT count(*) FROM XB_U)+(SELECT count(*) FROM XB_D)";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The configuration is made with the application first, as the app's start does. */
    @Before
    public void startConfig() {
        MapzoneConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs each statement in order and closes the database in finally, so a failing statement
     * still releases the file before the next step opens it.
     */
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


    /**
     * A source .zdb with the layer XB of two rows, and its checked-out copy (the replica) with
     * change tracking set up by the app's restore.
     */
    private File[] sourceAndReplica() throws Exception {
        File source = new File(tmp.getRoot(), "source.zdb");
        sql(source.getPath(),
                "CREATE TABLE FL_SYS_GEODATASET(OBJECTID INTEGER,S_TABLE_NAME TEXT,S_GEOMETRY_COLUMN TEXT,L_TYPE TEXT)",
                "INSERT INTO FL_SYS_GEODATASET VALUES(1,'XB','GEOMETRY','POLYGON')",
                "CREATE TABLE XB(PK_UID INTEGER PRIMARY KEY AUTOINCREMENT,NAME TEXT,GEOMETRY BLOB)",
                "INSERT INTO XB(NAME) VALUES('pine')", "INSERT INTO XB(NAME) VALUES('oak')");
        // The replica is a byte copy of the source, so both start with PK_UID 1 pine and 2 oak;
        // change tracking is added only to the copy.
        File replica = new File(tmp.getRoot(), "replica.zdb");
        Files.copy(source.toPath(), replica.toPath());
        assertTrue(new ExWorkspaceRestore(replica.getPath()).CreateIncrecementMechanism());
        return new File[] {source, replica};
    }

    /**
     * The file is created first because Generate returns false for a path whose file does not
     * exist, as the bad-path case shows. Asserting success here means later reads only see
     * packages that were actually generated.
     */
    private File generate(mzReplicaConnection conn, String name) throws Exception {
        File adu = tmp.newFile(name);
        assertTrue(IncrementPackageManager.Generate(conn, new String[] {"XB"}, adu.getPath()));
        return adu;
    }

    @Test
    public void aReplicaIsEditedAndItsChangesGoBackToTheSource() throws Exception {
        File[] files = sourceAndReplica();
        File source = files[0];
        File replica = files[1];
        // Row 1 is updated twice, row 2 is deleted and one row is inserted; AUTOINCREMENT gives
        // the insert PK_UID 3, since 1 and 2 were already used.
        sql(replica.getPath(), "UPDATE XB SET NAME='larch' WHERE PK_UID=1", "UPDATE XB SET NAME='larch2' WHERE PK_UID=1",
                "DELETE FROM XB WHERE PK_UID=2", "INSERT INTO XB(NAME) VALUES('fir')");

        mzReplicaConnection conn = IncrementPackageManager.CreateDBConnection(replica.getPath(), null);
        File adu = generate(conn, "up.adu");
        // The new row appears in XB_A only, and the two updates to row 1 collapse into a single
        // XB_U row holding the last value, larch2.
        assertEquals("3|fir;", mzShapeIOTest.rows(adu.getPath(), "SELECT PK_UID,NAME FROM XB_A"));
        assertEquals("1|larch2;", mzShapeIOTest.rows(adu.getPath(), "SELECT PK_UID,NAME FROM XB_U"));
        assertEquals("2;", mzShapeIOTest.rows(adu.getPath(), "SELECT PK_UID FROM XB_D"));

        // the receiving side applies the package to the source by key and change type
        sql(source.getPath(), "ATTACH DATABASE '" + adu.getPath() + "' AS pkg",
                "DELETE FROM XB WHERE PK_UID IN (SELECT PK_UID FROM pkg.XB_D)",
                "INSERT OR REPLACE INTO XB(PK_UID,NAME,GEOMETRY) SELECT PK_UID,NAME,GEOMETRY FROM pkg.XB_A",
                "INSERT OR REPLACE INTO XB(PK_UID,NAME,GEOMETRY) SELECT PK_UID,NAME,GEOMETRY FROM pkg.XB_U");
        // With deletes applied first, then adds and updates by key, the source holds row 1 as
        // larch2 and row 3 as fir, and oak is gone.
        assertEquals("1|larch2;3|fir;", mzShapeIOTest.rows(source.getPath(), "SELECT PK_UID,NAME FROM XB ORDER BY PK_UID"));

        // accepted: the sent changes are dropped, and the next package is empty
        assertTrue(IncrementPackageManager.DeleteMSuccessRecs(conn, new String[] {"XB"}));
        // XB_M on the replica holds the change records; once DeleteMSuccessRecs empties it, the
        // next package sums to zero changes.
        assertEquals("0;", mzShapeIOTest.rows(replica.getPath(), "SELECT count(*) FROM XB_M"));
        assertEquals("0;", mzShapeIOTest.rows(generate(conn, "empty.adu").getPath(), CHANGES));
        IncrementPackageManager.ReleaseDbConnection(conn);
    }

    @Test
    public void aRejectedPackageIsSentAgainAndBadPathsFail() throws Exception {
        // Only row 2 is edited in this test.
        File replica = sourceAndReplica()[1];
        sql(replica.getPath(), "UPDATE XB SET NAME='elm' WHERE PK_UID=2");
        mzReplicaConnection conn = IncrementPackageManager.CreateDBConnection(replica.getPath(), null);
        generate(conn, "first.adu");
        // A second Generate with neither an accept nor a reject in between yields an empty
        // package, so sent records are not repeated on their own.
        assertEquals("0;", mzShapeIOTest.rows(generate(conn, "again.adu").getPath(), CHANGES));
        // After SetMRecsToEdit, the next package carries row 2 as elm again, as a refused package
        // needs.
        assertTrue(IncrementPackageManager.SetMRecsToEdit(conn, new String[] {"XB"}));
        assertEquals("2|elm;", mzShapeIOTest.rows(generate(conn, "retry.adu").getPath(), "SELECT PK_UID,NAME FROM XB_U"));

        // A package path whose file was never created makes Generate return false, and a replica
        // path that does not exist makes CreateDBConnection return null.
        assertFalse(IncrementPackageManager.Generate(conn, new String[] {"XB"}, new File(tmp.getRoot(), "none.adu").getPath()));
        assertNull(IncrementPackageManager.CreateDBConnection(new File(tmp.getRoot(), "none.zdb").getPath(), null));
        IncrementPackageManager.ReleaseDbConnection(conn);
    }
}
