/*
 * Builds a project folder with a .MZMAP file, a .zdb, a 表单 folder and a .cus file whose name
 * contains 表单, then checks FileUtils.getFiles: with true the argument matches a suffix regardless
 * of case, and with false it matches a whole name.
 */
package com.velreria.data_update;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** What the data-config export looks for in a project folder: files by suffix, the forms folder by name. */
public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void suffixesMatchFilesAnyCaseAndANameMatchesItsFolder() throws Exception {
        File project = tmp.newFolder("p");
        new File(project, "p.MZMAP").createNewFile();
        new File(project, "p.zdb").createNewFile();
        new File(project, "表单").mkdir();
        new File(project, "old表单.cus").createNewFile();

        // .mzmap finds p.MZMAP, so case is ignored, and .cus finds the single file.
        assertEquals(1, FileUtils.getFiles(project.getPath(), ".mzmap", true).length);
        assertEquals(1, FileUtils.getFiles(project.getPath(), ".cus", true).length);
        // With false, 表单 matches only the folder of exactly that name and not old表单.cus; once the
        // folder is deleted, nothing matches.
        File[] forms = FileUtils.getFiles(project.getPath(), "表单", false);
        assertEquals(1, forms.length);
        assertEquals("表单", forms[0].getName());
        new File(project, "表单").delete();
        assertEquals(0, FileUtils.getFiles(project.getPath(), "表单", false).length);
    }
}
