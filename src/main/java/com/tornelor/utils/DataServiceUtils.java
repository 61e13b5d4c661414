/*
 * Helpers for packaging data for upload and unpacking downloads: folders, file copies, recursive
 * deletes, zipping, unzipping and MD5 checksums. A plain-text marker file sits beside each upload
 * zip. CreateUploadedConfig writes it, and GetUploadedInfo reads it back. MarkUploadedIsSuccess
 * changes only the marker's flag: it reads the marker, then writes it again with the same key and
 * tables. DelUploaded removes the zip and its marker together. The private copy loop is shared by
 * copyfile, zipFile and the unzip method.
 */
package com.tornelor.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Files, zips and the marker beside an upload package for the data service.
 * The marker (package name with .config) holds three lines: uploaded flag, data key, table names
 * joined by commas.
 */
public class DataServiceUtils {

    public static boolean CreateDir(String dir) {
        File file = new File(dir);
        // Returns true if the path already exists, including when it is a plain file rather than a
        // folder.
        return file.exists() || file.mkdirs();
    }

    private static String configPath(String zipPath) {
        // "a/b/pkg.zip" maps to "a/b/pkg.config". Any other path, including the marker path
        // itself, is used as is, so callers may pass either. The match is case-sensitive.
        return zipPath.endsWith(".zip") ? zipPath.substring(0, zipPath.length() - 4) + ".config" : zipPath;
    }

    public static boolean CreateUploadedConfig(String zipPath, boolean uploaded, String dataKey, String[] tableNames) {
        StringBuilder names = new StringBuilder();
        // Null tableNames give an empty third line; {"a","b"} gives "a,b". A name containing a
        // comma is read back as two names.
        for (int i = 0; tableNames != null && i < tableNames.length; i++) {
            names.append(i == 0 ? "" : ",").append(tableNames[i]);
        }
        // A null key is written as an empty line, so the marker always has three lines.
        return writeConfig(configPath(zipPath), uploaded, dataKey == null ? "" : dataKey, names.toString());
    }

    private static boolean writeConfig(String path, boolean uploaded, String dataKey, String names) {
        // Any existing marker is overwritten.
        try (FileWriter writer = new FileWriter(path)) {
            // The flag is written as "true" or "false" for Boolean.parseBoolean to read back; any
            // other text reads as false.
            writer.write(uploaded + "\n" + dataKey + "\n" + names + "\n");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the marker of an upload package: {uploaded, data key, table names, marker found}. When
     * no marker is found the given values come back with false in the last place.
     */
    public static Object[] GetUploadedInfo(String zipPath, boolean uploaded, String dataKey, String[] tableNames) {
        File config = new File(configPath(zipPath));
        if (!config.exists()) {
            return new Object[]{uploaded, dataKey, tableNames, false};
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(config))) {
            // On an empty file readLine returns null, which parses as false.
            boolean flag = Boolean.parseBoolean(reader.readLine());
            String key = reader.readLine();
            String names = reader.readLine();
            // A missing or empty third line gives an empty array, not {""}.
            String[] tables = names == null || names.isEmpty() ? new String[0] : names.split(",");
            return new Object[]{flag, key == null ? "" : key, tables, true};
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable marker is reported the same way as a missing one.
            return new Object[]{uploaded, dataKey, tableNames, false};
        }
    }

    /** Sets the uploaded flag of a package's marker; the path may name the zip or the marker. */
    public static boolean MarkUploadedIsSuccess(String path, boolean uploaded) {
        // The defaults passed here are used only when no marker is found, and in that case nothing
        // is written and the call returns false. A marker must already exist.
        Object[] info = GetUploadedInfo(path, uploaded, "", new String[0]);
        if (!(Boolean) info[3]) {
            return false;
        }
        String[] tables = (String[]) info[2];
        return CreateUploadedConfig(path, uploaded, (String) info[1], tables);
    }

    /** Deletes an upload package and its marker. */
    public static boolean DelUploaded(String zipPath) {
        File zip = new File(zipPath);
        File config = new File(configPath(zipPath));
        // A missing file counts as deleted. Both deletions are always attempted, and the call
        // returns true only if both files are gone.
        boolean result = !zip.exists() || zip.delete();
        return (!config.exists() || config.delete()) && result;
    }

    public static String GetTableTypeByGeomDes(String geomDes) {
        String des = geomDes == null ? "" : geomDes.trim().toUpperCase();
        // Matching is by suffix after trim and upper-casing, so "MultiPoint" gives TPOINT and "
        // multipolygon " gives TPOLYGON. Null, empty or unknown text gives TPURETABLE.
        if (des.endsWith("POINT")) {
            return ExDataServiceDefine.TPOINT;
        } else if (des.endsWith("LINESTRING") || des.endsWith("POLYLINE")) {
            return ExDataServiceDefine.TPOLYLINE;
        } else if (des.endsWith("POLYGON")) {
            return ExDataServiceDefine.TPOLYGON;
        }
        return ExDataServiceDefine.TPURETABLE;
    }

    public static String GetGeomDesByTableType(String tableType) {
        if (ExDataServiceDefine.TPOINT.equals(tableType)) {
            return "POINT";
        } else if (ExDataServiceDefine.TPOLYLINE.equals(tableType)) {
            return "LINESTRING";
        } else if (ExDataServiceDefine.TPOLYGON.equals(tableType)) {
            return "POLYGON";
        }
        // Lines always map to "LINESTRING", never to "POLYLINE". TPURETABLE and any unknown type
        // give "".
        return "";
    }

    public static String BytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes at two digits: (byte) -1 gives "FF".
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static String getMD5Checksum(String path) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        }
        // The 16-byte digest becomes 32 lower-case hex characters.
        return BytesToHexString(digest.digest()).toLowerCase();
    }

    public static void copyfile(File fromFile, File toFile, Boolean rewrite) {
        // A missing, non-regular or unreadable source is skipped without any error.
        if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
            return;
        }
        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }
        // An existing target is kept unless rewrite is true.
        if (toFile.exists() && !rewrite) {
            return;
        }
        if (toFile.exists() && rewrite) {
            toFile.delete();
        }
        try (InputStream in = new FileInputStream(fromFile); OutputStream out = new FileOutputStream(toFile)) {
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written target is removed, so no truncated copy is left behind.
            toFile.delete();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted first because a non-empty folder can't be deleted. listFiles gives
        // null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteFile(children[i]);
        }
        // A failed delete is ignored.
        file.delete();
    }

    public static void delFile(String path) {
        deleteFile(new File(path));
    }

    /** Zips the files under a folder (or one file), entry names relative to it. */
    public static void Zip(String srcPath, String zipPath) {
        File src = new File(srcPath);
        File zip = new File(zipPath);
        // Nothing to pack leaves no zip, which callers take as "no attachments".
        if (!src.exists()) {
            return;
        }
        if (zip.getParentFile() != null) {
            zip.getParentFile().mkdirs();
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            if (src.isDirectory()) {
                // Entry names are relative to the folder, which is not itself included. A folder
                // "data" holding a.txt and img/b.png gives "a.txt", "img/" and "img/b.png".
                zipDir(out, src, "", zip);
            } else if (src.exists()) {
                zipFile(out, src, src.getName());
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The partial zip is removed and the error rethrown unchecked.
            zip.delete();
            throw new UncheckedIOException(e);
        }
    }

    /** Zips only the named files of a folder, each under its own name. */
    public static void Zip(String srcPath, String zipPath, List<String> names) {
        File zip = new File(zipPath);
        if (zip.getParentFile() != null) {
            zip.getParentFile().mkdirs();
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Each entry name is the name exactly as given, so "sub/x.txt" keeps its folder inside
            // the zip. Names that are missing or are folders are skipped, so the zip can end up
            // empty.
            for (String name : names) {
                File file = new File(srcPath, name);
                if (file.isFile()) {
                    zipFile(out, file, name);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            zip.delete();
            throw new UncheckedIOException(e);
        }
    }

    private static void zipDir(ZipOutputStream out, File dir, String prefix, File zip) throws IOException {
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            File child = children[i];
            // Skips the zip itself when it is being written inside the folder being packed.
            if (child.getAbsolutePath().equals(zip.getAbsolutePath())) {
                continue;
            }
            if (child.isDirectory()) {
                // Folder entries end with "/" and are written even for empty folders, so those
                // survive unzipping.
                out.putNextEntry(new ZipEntry(prefix + child.getName() + "/"));
                out.closeEntry();
                zipDir(out, child, prefix + child.getName() + "/", zip);
            } else {
                zipFile(out, child, prefix + child.getName());
            }
        }
    }

    private static void zipFile(ZipOutputStream out, File file, String name) throws IOException {
        // The caller owns the stream; only this entry is opened and closed here.
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        out.closeEntry();
    }

    public static List<File> upZipFile(File zipFile, String folderPath) throws IOException {
        return upZipFile(zipFile, folderPath, true);
    }

    /** Unzips into a folder; with rewrite false a file that is there already stays. */
    public static List<File> upZipFile(File zipFile, String folderPath, boolean rewrite) throws IOException {
        // Entry names are read as UTF-8; zips whose names use another charset need the
        // four-argument form.
        return upZipFile(zipFile, folderPath, rewrite, StandardCharsets.UTF_8);
    }

    /** Unzips with the entry names read in the given charset. */
    public static List<File> upZipFile(File zipFile, String folderPath, boolean rewrite, Charset charset) throws IOException {
        List<File> files = new ArrayList<>();
        File folder = new File(folderPath);
        folder.mkdirs();
        // The canonical path resolves ".." and links, so the containment check below compares real
        // locations.
        String base = folder.getCanonicalPath();
        try (ZipFile zf = new ZipFile(zipFile, charset)) {
            for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File target = new File(folder, entry.getName());
                String path = target.getCanonicalPath();
                // With target folder /d/out, an entry "../x" resolves to /d/x and aborts the whole
                // unzip. Files already written stay in place.
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // Folder entries only create folders and are not added to the returned list.
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                // A kept file is also left out of the returned list.
                if (target.exists() && !rewrite) {
                    continue;
                }
                try (InputStream in = zf.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
                // The list holds only files written by this call, in the zip's entry order.
                files.add(target);
            }
        }
        return files;
    }

    /** Unzips a downloaded project and returns the path of the folder it made under the target folder. */
    public static String upZipFileReDbPath(File zipFile, String folderPath) throws IOException {
        List<File> files = upZipFile(zipFile, folderPath, true);
        File folder = new File(folderPath).getCanonicalFile();
        for (File file : files) {
            File top = file.getCanonicalFile();
            // Walks up from each file to its ancestor directly under the target folder. With
            // folder /d, /d/proj/db/a.db gives /d/proj.
            while (top.getParentFile() != null && !top.getParentFile().equals(folder)) {
                top = top.getParentFile();
            }
            // The first file, in entry order, whose top-level item is a folder decides the result.
            // Files lying directly in the target folder are passed over.
            if (top.isDirectory()) {
                return top.getAbsolutePath();
            }
        }
        // With no top-level folder, or nothing written, the target folder itself is returned.
        return folder.getAbsolutePath();
    }
}
