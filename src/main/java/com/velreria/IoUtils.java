/*
 * Two separate file helpers that share no state. One streams an HTTP response body into a named
 * file, creating the folder first. The other extracts every entry of a zip archive beneath
 * folder/subFolder. Both copy in 8 KB chunks and close their streams through try-with-resources.
 */
package com.velreria;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Writes downloaded update files to the storage folder and unpacks update zips.
 */
public class IoUtils {

    /** Downloads the address into folder/name, making the folder when needed. */
    public void writeOutByUriAndName(URL url, String folder, String name, Activity activity, int type) throws IOException {
        File dir = new File(folder);
        // The result of mkdirs is ignored; if the folder cannot exist, the FileOutputStream below
        // throws instead.
        dir.mkdirs();
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Both waits are capped at 5 seconds, and a stalled connect or read throws
        // SocketTimeoutException.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        // The resources open in order, and getInputStream throws on an HTTP error status, so in
        // that case the target file is never created or truncated.
        try (InputStream in = connection.getInputStream();
             OutputStream out = new FileOutputStream(new File(dir, name))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Runs whether or not the copy succeeded; bytes already written stay in the file.
            connection.disconnect();
        }
    }

    /** Unpacks the zip into folder/subFolder. */
    public void unzipToTarget(String zipPath, String folder, String subFolder) throws IOException {
        File target = new File(folder, subFolder);
        target.mkdirs();
        try (ZipFile zip = new ZipFile(zipPath)) {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File file = new File(target, entry.getName());
                // Canonical paths resolve ".." and links; for example, entry "../x" under /a/b
                // resolves to /a/x and aborts the whole unzip. The appended separator keeps a
                // sibling such as /a/bc from passing as inside /a/b.
                if (!file.getCanonicalPath().startsWith(target.getCanonicalPath() + File.separator)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created here because a file entry may come before its folder
                // entry, or the folder may have no entry at all.
                file.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
