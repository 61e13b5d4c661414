package com.tornelor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataServiceUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void uploadMarkerIsWrittenMarkedAndDeletedWithItsPackage() throws Exception {
        String zip = new File(tmp.getRoot(), "UP0001.zip").getPath();
        new File(zip).createNewFile();
        Object[] none = DataServiceUtils.GetUploadedInfo(zip, true, "", new String[0]);
        assertFalse((Boolean) none[3]);

        DataServiceUtils.CreateUploadedConfig(zip, false, "key-1", new String[]{"T1", "T2"});
        Object[] info = DataServiceUtils.GetUploadedInfo(zip, true, "", new String[0]);
        assertEquals(false, info[0]);
        assertEquals("key-1", info[1]);
        assertArrayEquals(new String[]{"T1", "T2"}, (String[]) info[2]);
        assertEquals(true, info[3]);

        // marked through the marker's own name, read through the package's
        DataServiceUtils.MarkUploadedIsSuccess(zip.replace(".zip", ".config"), true);
        assertEquals(true, DataServiceUtils.GetUploadedInfo(zip, false, "", null)[0]);
        assertEquals("key-1", DataServiceUtils.GetUploadedInfo(zip, false, "", null)[1]);

        assertTrue(DataServiceUtils.DelUploaded(zip));
        assertFalse(new File(zip).exists());
        assertFalse(new File(zip.replace(".zip", ".config")).exists());
    }

    @Test
    public void zipAndUnzipKeepTheFolderAndNameTheProjectFolder() throws Exception {
        File project = tmp.newFolder("src", "u1-data");
        new File(project, "附件").mkdirs();
        try (FileWriter w = new FileWriter(new File(project, "附件/a.txt"))) {
            w.write("photo");
        }
        try (FileWriter w = new FileWriter(new File(project, "data.zdb"))) {
            w.write("db");
        }
        String zip = new File(tmp.getRoot(), "out/p.zip").getPath();
        DataServiceUtils.Zip(project.getParent(), zip);

        String target = tmp.newFolder("target").getPath();
        String folder = DataServiceUtils.upZipFileReDbPath(new File(zip), target);
        assertEquals(new File(target, "u1-data").getCanonicalPath(), new File(folder).getCanonicalPath());
        assertEquals("photo", new String(Files.readAllBytes(new File(folder, "附件/a.txt").toPath()), "UTF-8"));
        assertEquals("POINT", DataServiceUtils.GetGeomDesByTableType(DataServiceUtils.GetTableTypeByGeomDes("MULTIPOINT")));
        assertEquals(ExDataServiceDefine.TPURETABLE, DataServiceUtils.GetTableTypeByGeomDes(null));
    }
}
