/*
 * Tests a native database wrapper on files in a JUnit temporary folder. One test builds a table in
 * a source database and copies it whole into a second file. The copy goes through a backup handle
 * that a third, fileless instance creates and drives, and the copy is then read back through a
 * cursor. The other test checks how a failed query and an insert that breaks a constraint are
 * reported. Before each test the configuration singleton is made with the Robolectric application.
 */
package com.draderio.mapzone.data.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import com.calvira.dradavo.utils.MapzoneConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UniNativeDBTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The configuration is made with the application first, as the app's start does. */
    @Before
    public void startConfig() {
        MapzoneConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aProjectDatabaseIsBackedUpWholeAsTheAutoBackupDoes() throws Exception {
        UniNativeDB source = new UniNativeDB(new File(tmp.getRoot(), "p.zdb").getPath());
        // One execSQL call runs all three statements, separated by semicolons, and returns 0. The
        // second insert leaves MJ out, so the copy has a null to carry.
        assertEquals(0, source.execSQL("CREATE TABLE XB(PK_UID INTEGER PRIMARY KEY, XBH TEXT, MJ DOUBLE);"
                + "INSERT INTO XB(XBH, MJ) VALUES('001', 1.5); INSERT INTO XB(XBH) VALUES('002')"));
        File destFile = tmp.newFile("backup.zdb");
        UniNativeDB dest = new UniNativeDB(destFile.getPath());

        UniNativeDB db = new UniNativeDB();
        // The instance that makes the handle opens no file of its own. The source and destination
        // are the two open databases, each named by its schema main.
        NativeDBBackUp backUp = db.initBackupHandle(dest, "main", source, "main");
        // A page count of -1 asks for every page in one step. The test expects 101 from that step
        // and then zero pages remaining.
        assertEquals(101, db.backupStep(backUp, -1));
        assertEquals(0, db.backupRemaining(backUp));
        assertEquals(0, db.backupFinish(backUp));
        // The source closes before the copy is read, so the rows below can only come from the
        // backup file.
        source.close();

        UniNativeDBCursor c = dest.rawQuery("SELECT XBH, MJ FROM XB ORDER BY PK_UID");
        assertArrayEquals(new String[] {"XBH", "MJ"}, c.getColumnNames());
        assertTrue(c.moveToNext());
        assertEquals("001", c.getValue(0));
        // Values come back as strings, so the double 1.5 reads as the text "1.5".
        assertEquals("1.5", c.getValue(1));
        assertTrue(c.moveToNext());
        assertNull(c.getValue(1));
        assertFalse(c.moveToNext());
        c.close();
        assertTrue(c.isClosed());
        dest.close();
    }

    @Test
    public void badStatementsReportTheirError() {
        UniNativeDB db = new UniNativeDB(new File(tmp.getRoot(), "e.zdb").getPath());
        UniNativeDBCursor c = db.query("SELECT * FROM MISSING");
        assertTrue(c.isClosed());
        assertFalse(c.moveToNext());
        assertTrue(db.GetErrorMsg().contains("MISSING"));
        assertEquals(0, db.execSQL("CREATE TABLE T(A TEXT UNIQUE)"));
        assertEquals(0, db.execSQL("INSERT INTO T VALUES('x')"));
        assertEquals(19, db.execSQL("INSERT INTO T VALUES('x')"));
        db.close();
    }
}
