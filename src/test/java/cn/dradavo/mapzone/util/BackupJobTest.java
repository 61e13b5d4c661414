/*
 * Checks that the open project's data backup, started from its properties screen, yields one zip
 * that can restore deleted rows. The test opens a one-parcel project through the ExchangeScreens
 * helpers and triggers the backup. It then empties PARCEL directly with SQLite, unpacks every zip
 * entry flat into the project folder, and recounts the rows with count.
 */
package cn.dradavo.mapzone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AdapterView;


import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.ProjectPropertyActivity;

@RunWith(RobolectricTestRunner.class)
public class BackupJobTest {

    /**
     * Opens the .zdb read-only for a single query and closes it in finally, so the file is not
     * held open while the zip entries are written over it.
     */
    private static int count(String zdb) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT count(*) FROM PARCEL", null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void theOpenProjectIsBackedUpFromItsPropertiesAndTheBackupRestoresItsRows() throws Exception {
        BaseMainActivity main = ExchangeScreens.main();
        String mzmap = ExchangeScreens.parkWithAParcel(main);
        File folder = new File(mzmap).getParentFile();
        File zdb = new File(folder, "park.zdb");
        ExchangeScreens.open(main, mzmap);

        // menu > project properties > data backup, to the phone's backup folder
        ExchangeScreens.menu(main, "工程属性");
        ProjectPropertyActivity properties = ExchangeScreens.next(main, ProjectPropertyActivity.class);
        ExchangeScreens.click((AdapterView<?>) properties.findViewById(R.id.gv_tool_box_project_property_activity), "数据备份");
        File[] backups = ExchangeScreens.backUpToThePhone("park");
        assertEquals(1, backups.length);

        // the rows go; the backup, unpacked into the project folder, brings them back
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DELETE FROM PARCEL");
        db.close();
        // Confirms the delete took effect before restoring, so the later count of 1 can only come
        // from the backup.
        assertEquals(0, count(zdb.getPath()));
        try (ZipFile zip = new ZipFile(backups[0])) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                try (InputStream in = zip.getInputStream(entry);
                     FileOutputStream out = new FileOutputStream(new File(folder, new File(entry.getName()).getName()))) {
                    in.transferTo(out);
                }
            }
        }
        assertEquals(1, count(zdb.getPath()));
    }
}
