/*
 * Picks, from the given file names, the one with the highest whole number between its last
 * underscore and its last ".xml", found case-insensitively. invoke must run before the getters,
 * which otherwise return null and 0.
 */
package com.velreria.data_update;

public class GetLastVersionConfig implements UpdateConstants {
    private int updateVersion;
    private String fileName;
    private String[] files;

    public GetLastVersionConfig(String... files) {
        this.files = files;
    }

    public String getFileName() {
        return fileName;
    }

    public int getUpdateVersion() {
        return updateVersion;
    }

    public GetLastVersionConfig invoke() {
        // Reset on each call, so invoke can run again on the same files.
        fileName = "";
        updateVersion = 0;
        for (String file : files) {
            // Each name must have ".xml" after its last underscore; for "a_b.txt" the end index is
            // -1 and substring throws outside the try.
            int indexStart = file.lastIndexOf('_') + 1;
            int indexEnd = file.toLowerCase().lastIndexOf(".xml");
            String nowVersion = file.substring(indexStart, indexEnd);
            int version;
            try {
                version = Integer.parseInt(nowVersion);
            } catch (Exception e) {
                continue;
            }

            // The comparison is strict and starts from 0, so ties keep the earlier name and
            // versions of 0 or less never win. For "c_3.xml" and "c_12.xml", the result is
            // "c_12.xml" with version 12.
            if (version > updateVersion) {
                fileName = file;
                updateVersion = version;
            }
        }
        return this;
    }
}
