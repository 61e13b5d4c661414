/*
 * Exercises the system-database helper on a file in a temporary folder. Opening creates the
 * database, raw SQL makes a table, and then insert, parameterised query, delete and close are each
 * checked against one row.
 */
package com.calvira.dradavo.systemDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExternalDBHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void createsWritesAndReadsBackASystemDatabase() throws Exception {
        ExternalDBHelper helper = ExternalDBHelper.getInstance();
        // The path does not exist yet, so the test expects openExternalDB to create the file and
        // return true.
        assertTrue(helper.openExternalDB(new File(folder.getRoot(), "system.db")));
        helper.execSQL("CREATE TABLE config (id INTEGER PRIMARY KEY, name TEXT, value TEXT)");
        ContentValues values = new ContentValues();
        values.put("name", "lastProject");
        values.put("value", "demo.zdb");
        // SQLite row ids in a new table start at 1, so any id above zero shows that the insert
        // succeeded.
        long id = helper.insert("config", values);
        assertTrue(id > 0);

        Cursor cursor = helper.rawQuery("SELECT value FROM config WHERE name = ?", new String[]{"lastProject"});
        assertTrue(cursor.moveToFirst());
        assertEquals("demo.zdb", cursor.getString(0));
        cursor.close();

        // delete returns the count of rows removed, so exactly one match is expected. The close
        // that follows must leave isOpen false.
        assertEquals(1, helper.delete("config", "name = ?", new String[]{"lastProject"}));
        helper.closeDb();
        assertFalse(helper.isOpen());
    }
}
