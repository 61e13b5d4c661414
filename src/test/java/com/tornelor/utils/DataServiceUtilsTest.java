/*
 * Tests DataServiceUtils helpers and the exchange classes around them, each test in its own
 * temporary folder. The marker test writes a .config beside an upload zip and reads it back as an
 * Object array: success flag, key, table names, and whether a marker was found. It then marks the
 * marker and deletes both files. The other tests round-trip a folder through Zip and
 * upZipFileReDbPath, carry a table through an ExDataPackage json file into a new .zdb via
 * ExWorkspaceRestore, and show that ExDataService.GetDiffData fails and keeps an unanswered upload
 * when nothing listens on its port.
 */
package com.tornelor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draderio.mapzone.data.core.TestProject;
import com.tornelor.ExDataPackage;
import com.tornelor.ExDataService;
import com.tornelor.ExField;
import com.tornelor.ExTable;
import com.tornelor.ExWorkspaceRestore;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataServiceUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void uploadMarkerIsWrittenMarkedAndDeletedWithItsPackage() throws Exception {
        String zip = new File(tmp.getRoot(), "UP0001.zip").getPath();
        new File(zip).createNewFile();
        // Before any marker is written, element 3 of the result is false.
        Object[] none = DataServiceUtils.GetUploadedInfo(zip, true, "", new String[0]);
        assertFalse((Boolean) none[3]);

        // Written with success false, key-1 and two table names; the read returns these at indexes
        // 0, 1 and 2, with index 3 now true.
        DataServiceUtils.CreateUploadedConfig(zip, false, "key-1", new String[]{"T1", "T2"});
        Object[] info = DataServiceUtils.GetUploadedInfo(zip, true, "", new String[0]);
        assertEquals(false, info[0]);
        assertEquals("key-1", info[1]);
        assertArrayEquals(new String[]{"T1", "T2"}, (String[]) info[2]);
        assertEquals(true, info[3]);

        // marked through the marker's own name, read through the package's
        DataServiceUtils.MarkUploadedIsSuccess(zip.replace(".zip", ".config"), true);
        // Read again with false, an empty string and null as the other arguments, the result shows
        // the flag now true and the key unchanged.
        assertEquals(true, DataServiceUtils.GetUploadedInfo(zip, false, "", null)[0]);
        assertEquals("key-1", DataServiceUtils.GetUploadedInfo(zip, false, "", null)[1]);

        // DelUploaded removes both the package and the .config marker sharing its base name.
        assertTrue(DataServiceUtils.DelUploaded(zip));
        assertFalse(new File(zip).exists());
        assertFalse(new File(zip.replace(".zip", ".config")).exists());
    }

    @Test
    public void zipAndUnzipKeepTheFolderAndNameTheProjectFolder() throws Exception {
        // The project folder src/u1-data holds a file in a subfolder with a non-ASCII name plus a
        // data.zdb; zipping the parent src is expected to unpack as a u1-data folder.
        File project = tmp.newFolder("src", "u1-data");
        new File(project, "附件").mkdirs();
        try (FileWriter w = new FileWriter(new File(project, "附件/a.txt"))) {
            w.write("photo");
        }
        try (FileWriter w = new FileWriter(new File(project, "data.zdb"))) {
            w.write("db");
        }
        // The out folder is not created beforehand, so this also checks that Zip makes the zip's
        // parent folder.
        String zip = new File(tmp.getRoot(), "out/p.zip").getPath();
        DataServiceUtils.Zip(project.getParent(), zip);

        String target = tmp.newFolder("target").getPath();
        // upZipFileReDbPath returns the unpacked project folder, target/u1-data, rather than the
        // target itself.
        String folder = DataServiceUtils.upZipFileReDbPath(new File(zip), target);
        assertEquals(new File(target, "u1-data").getCanonicalPath(), new File(folder).getCanonicalPath());
        assertEquals("photo", new String(Files.readAllBytes(new File(folder, "附件/a.txt").toPath()), "UTF-8"));
        // MULTIPOINT maps to a table type that maps back to POINT, so the round trip loses the
        // multi form; a null description gives the pure table type.
        assertEquals("POINT", DataServiceUtils.GetGeomDesByTableType(DataServiceUtils.GetTableTypeByGeomDes("MULTIPOINT")));
        assertEquals(ExDataServiceDefine.TPURETABLE, DataServiceUtils.GetTableTypeByGeomDes(null));
    }

    @Test
    public void aReceivedTableKeepsItsIntegerAndRealFields() throws Exception {
        File folder = tmp.newFolder("tables");
        // A pure table with an INTEGER field N and a REAL field HEIGHT, and one row whose values
        // are given as the strings 3 and 12.5.
        ExTable sent = new ExTable();
        sent.setVersion("1.0");
        sent.setDataName("TREES");
        sent.setTableName("TREES");
        sent.setTableType(ExDataServiceDefine.TPURETABLE);
        ExField count = new ExField();
        count.fieldName = "N";
        count.fieldType = ExDataServiceDataType.INTEGER;
        ExField height = new ExField();
        height.fieldName = "HEIGHT";
        height.fieldType = ExDataServiceDataType.REAL;
        sent.setFields(new ArrayList<>(Arrays.asList(count, height)));
        sent.setInsertRow(new JSONArray().put(new JSONArray().put("3").put("12.5")));
        sent.setFileName("TREES_0.json");
        // Written through a folder path with a trailing slash and read back through one without
        // it, so both path forms must reach TREES_0.json.
        new ExDataPackage(folder.getPath() + "/").addTable(sent);

        // received as the data receive does: the table made from its file, then its rows
        ExTable received = new ExDataPackage(folder.getPath()).GetTable("TREES_0.json");
        String zdb = new File(folder, "got.zdb").getPath();
        ExWorkspaceRestore restore = new ExWorkspaceRestore(zdb);
        restore.Open();
        // Open comes before CreateTable and ImportData, and close comes before the file is
        // reopened read-only.
        assertTrue(restore.CreateTable(received));
        assertTrue(restore.ImportData(received));
        restore.close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb, null, SQLiteDatabase.OPEN_READONLY);
        // typeof reports SQLite's storage class, so integer|real shows the string values were
        // stored as numbers matching their declared field types, not as text.
        try (Cursor c = db.rawQuery("SELECT typeof(N)||'|'||typeof(HEIGHT) FROM TREES", null)) {
            assertTrue(c.moveToNext());
            assertEquals("integer|real", c.getString(0));
        } finally {
            db.close();
        }
    }

    @Test
    public void aPendingUploadIsKeptWhenTheServiceCannotBeAskedForItsState() throws Exception {
        File zdb = TestProject.create(RuntimeEnvironment.getApplication());
        // Binding port 0 takes a free port, and closing the socket at once leaves that port with
        // nothing listening, so the service call cannot connect.
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        ExDataService service = new ExDataService(Files.createTempDirectory("exchange").toFile().getPath(), null);
        service.setmUrl("http://127.0.0.1:" + port + "/dataissue/ws/s1");
        // the last package went up, but the app stopped before the service's answer came
        File pending = new File(service.GetUpZipPath(), ExDataServiceDefine.UploadFileHead + "00000.zip");
        Files.write(pending.toPath(), new byte[] {1});
        DataServiceUtils.CreateUploadedConfig(pending.getPath(), false, "k1", new String[] {TestProject.TABLE});

        // GetDiffData returns false when it cannot learn the state of the pending upload, and the
        // zip is left in place.
        assertFalse(service.GetDiffData(zdb.getPath(), new String[] {TestProject.TABLE}, null));
        assertTrue(pending.exists());
    }
}
