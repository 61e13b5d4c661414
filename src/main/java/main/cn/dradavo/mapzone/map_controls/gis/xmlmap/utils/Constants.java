/*
 * Shared constants: the file suffix for mzmap backup copies, and integer codes naming map document
 * save actions.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils;

public interface Constants {
    public static final String MZMAP_BACKUP_FILE_SUFFIX = ".mzmap_backup";

    public static final int ACTION_SAVE_MAPDOCUMENT = 1;
    public static final int ACTION_SAVE_NEWDATA_MAPDOCUMENT = 2;
    public static final int ACTION_SAVE_MAPDOCUMENT_RESULT = 3;
}
