/*
 * Tests update packages built as zips, each holding an mzupdateconfig xml of version 3; the first
 * also nests a DbUpdate.mzz zip containing an mzdbupdate script. UpdateData.importConfig applies
 * such a package to d.zdb in a data folder, and UpdateDateUtils.unzipUpdatePackeg unpacks a
 * package into mz_update_folder or refuses it. The return codes checked are 0 for an unpacked
 * package, -3 for a package without a usable config, and -5 for a failed database script.
 */
package com.velreria.data_update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateDateUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared config with version 3 and a FileKey; tests either add an UpdateDbFileInfo element
     * after FileKey or change the version to 2.
     */
    private static final String CONFIG = "<Root><Version>3</Version><UpdatePackageRelate>"
            + "<FileKey>k</FileKey></UpdatePackageRelate></Root>";

    /** A package whose database script fails leaves the project's data as it was. */
    @Test
    public void failedUpdateScriptKeepsTheData() throws Exception {
        File data = tmp.newFolder("data");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(data, "d.zdb").getPath(), null);
        db.execSQL("CREATE TABLE t (v INT)");
        db.execSQL("INSERT INTO t VALUES (1)");
        db.close();
        // The inner zip is built in memory first so its bytes can be written as the DbUpdate.mzz
        // entry of the outer package.
        ByteArrayOutputStream dbUpdate = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(dbUpdate)) {
            out.putNextEntry(new ZipEntry("mzdbupdate_1.xml"));
            // The target path keeps its placeholders as written; the first statement would set v
            // to 2, and the second names a table that does not exist, with IsUseTransaction set to
            // 0.
            out.write(("<Root><Version>3</Version><TargetDbInfo TargetDB=\"%DSTBIN%/%DATA_SOURCE%\" DbType=\"5\""
                    + " IsUseTransaction=\"0\"><Sql SqlString=\"UPDATE t SET v=2\"/><Sql SqlString=\"DELETE FROM missing\"/>"
                    + "</TargetDbInfo></Root>").getBytes(StandardCharsets.UTF_8));
        }
        File zip = tmp.newFile("p.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("mzupdateconfig_0_1.xml"));
            // The added UpdateDbFileInfo element names DbUpdate.mzz as the package's database
            // update file.
            out.write(CONFIG.replace("</FileKey>", "</FileKey><UpdateDbFileInfo DbFilePath=\"DbUpdate.mzz\"/>").getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("DbUpdate.mzz"));
            out.write(dbUpdate.toByteArray());
        }

        // importConfig returns -5 and v is still 1, so the UPDATE before the failing DELETE does
        // not remain in the data, even with IsUseTransaction 0.
        assertEquals(-5, new UpdateData().importConfig(zip.getPath(), tmp.newFolder("root").getPath(), data.getPath(), "d.zdb", null));
        db = SQLiteDatabase.openDatabase(new File(data, "d.zdb").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT v FROM t", null));
        db.close();
    }

    /** A package zipped on Windows (names in GB18030) lands unpacked as mz_update_folder. */
    @Test
    public void unzipsWindowsPackageIntoUpdateFolder() throws Exception {
        File zip = tmp.newFile("p.zip");
        // Entry names are written in GB18030, so 表单/表.txt comes out under that name only if the
        // unzip reads names in that charset.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), Charset.forName("GB18030"))) {
            out.putNextEntry(new ZipEntry("mzupdateconfig_1.xml"));
            out.write(CONFIG.getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("表单/表.txt"));
            out.write("row".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        String updatePath = tmp.newFolder("update").getAbsolutePath();

        // 0 means unpacked; the entry lands under mz_update_folder in the update path with its
        // folder kept.
        assertEquals(0, UpdateDateUtils.unzipUpdatePackeg(updatePath, zip.getAbsolutePath(), false));
        File form = new File(updatePath, "mz_update_folder/表单/表.txt");
        assertTrue(form.isFile());
        assertEquals("row", new String(Files.readAllBytes(form.toPath()), StandardCharsets.UTF_8));
    }

    /** A package without a config file, or with a config of another version, is refused. */
    @Test
    public void packageWithoutConfigIsRefused() throws Exception {
        File zip = tmp.newFile("p.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.closeEntry();
        }
        // A zip with only a.txt has no config entry, so it is refused with -3.
        assertEquals(-3, UpdateDateUtils.unzipUpdatePackeg(tmp.newFolder("u").getAbsolutePath(), zip.getAbsolutePath(), false));

        File old = tmp.newFile("v2.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(old))) {
            out.putNextEntry(new ZipEntry("mzupdateconfig_1.xml"));
            // The same config with version 2 in place of 3 is refused with the same -3.
            out.write(CONFIG.replace(">3<", ">2<").getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        assertEquals(-3, UpdateDateUtils.unzipUpdatePackeg(tmp.newFolder("v").getAbsolutePath(), old.getAbsolutePath(), false));
    }
}
