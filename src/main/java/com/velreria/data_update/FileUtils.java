package com.velreria.data_update;

import com.tornelor.utils.DataServiceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers of the data update and export: folders copied, zipped, unzipped and renamed.
 */
public class FileUtils {

    /** Deletes a file or a folder with its contents. */
    public static void delFile(String path) {
        DataServiceUtils.delFile(path);
    }

    /** Makes the folder (a path ending with "/") or the file with its folders; returns the path. */
    public static String createFile(String path) {
        File file = new File(path);
        if (path.endsWith("/") || path.endsWith("\\")) {
            file.mkdirs();
        } else if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    public static void copyFile(String oldPath, String newPath) throws IOException {
        File target = new File(newPath);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(oldPath); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
    }

    /** Copies a folder's contents into another, leaving out the files and folders named in ignoreFiles. */
    public static void copyDir(String srcPath, String dstPath, List<String> ignoreFiles) throws IOException {
        File src = new File(srcPath);
        File[] children = src.listFiles();
        if (children == null) {
            throw new IOException("not a folder: " + srcPath);
        }
        new File(dstPath).mkdirs();
        for (File child : children) {
            if (ignoreFiles != null && ignoreFiles.contains(child.getName())) {
                continue;
            }
            String target = dstPath + "/" + child.getName();
            if (child.isDirectory()) {
                copyDir(child.getAbsolutePath(), target, ignoreFiles);
            } else {
                copyFile(child.getAbsolutePath(), target);
            }
        }
    }

    /**
     * With isSuffix, the files in a folder whose names end with the suffix (case ignored, ".mzmap",
     * ".cus"); else the entry of that very name, file or folder (the project's "表单" folder).
     */
    public static File[] getFiles(String dirPath, final String name, final boolean isSuffix) {
        return new File(dirPath).listFiles(file -> isSuffix
                ? file.isFile() && file.getName().toLowerCase().endsWith(name.toLowerCase())
                : file.getName().equals(name));
    }

    /**
     * Moves a file or folder to the new path, in place of what stands there: the data update's
     * copy goes over the project that it has backed up.
     */
    public static boolean renameFile(String oldPath, String newPath) throws IOException {
        File from = new File(oldPath);
        if (!from.exists()) {
            throw new IOException("missing: " + oldPath);
        }
        delFile(newPath);
        return from.renameTo(new File(newPath));
    }

    /**
     * Zips a folder (or one file); with includeRoot the entries keep the folder's name as their
     * first part, else they are relative to the folder. The comment is set on the zip.
     */
    public static void zipFile(String srcPath, String zipPath, boolean includeRoot, String comment) throws IOException {
        File src = new File(srcPath);
        File zip = new File(zipPath);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.setComment(comment);
            String prefix = includeRoot || src.isFile() ? src.getName() : "";
            zipEntry(out, src, prefix, zip);
        } catch (IOException e) {
            zip.delete();
            throw e;
        }
    }

    private static void zipEntry(ZipOutputStream out, File file, String name, File zip) throws IOException {
        if (file.getAbsolutePath().equals(zip.getAbsolutePath())) {
            return;
        }
        if (file.isDirectory()) {
            String prefix = name.isEmpty() ? "" : name + "/";
            if (!prefix.isEmpty()) {
                out.putNextEntry(new ZipEntry(prefix));
                out.closeEntry();
            }
            File[] children = file.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                zipEntry(out, children[i], prefix + children[i].getName(), zip);
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        out.closeEntry();
    }

    /** Unzips a package made on Windows, whose entry names are in GB18030. */
    public static void upZipFileFromWindows(File zipFile, String folderPath) throws IOException {
        upZipFileFromWindows(zipFile, folderPath, "GB18030");
    }

    public static void upZipFileFromWindows(File zipFile, String folderPath, String charset) throws IOException {
        DataServiceUtils.upZipFile(zipFile, folderPath, true, Charset.forName(charset));
    }

    public static List<String> getFileLineList(File file) {
        return com.calvira.dradavo.utils.FileUtils.getFileLineList(file);
    }

    public static boolean saveFileFromString(String str, File file) {
        return com.calvira.dradavo.utils.FileUtils.saveFileFromString(str, file);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
