/*
 * zip hands a folder to DataServiceUtils. zipFileList writes each listed file as a flat entry
 * named by its file name alone, so folder structure is lost, and two files with the same name make
 * ZipOutputStream throw on the duplicate entry.
 */
package cn.dradavo.mapzone.util;

import com.tornelor.utils.DataServiceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a folder, or a list of files by their names, into a zip.
 */
public class ZipUtils {

    public static void zip(String srcPath, String zipPath) {
        DataServiceUtils.Zip(srcPath, zipPath);
    }

    public static void zipFileList(List<File> files, File zipFile) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                // Each entry is closed before the next putNextEntry; the outer try-with-resources
                // then closes the zip stream, which ends the archive.
                out.closeEntry();
            }
        }
    }
}
