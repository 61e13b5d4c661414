package cn.dradavo.mapzone.util;

import android.content.Context;

import java.io.File;

/**
 * The file helpers of the data exchange: those of the utils' FileUtils, with the copy of a
 * bundled template into a project folder.
 */
public class TransmissionFileUtils extends com.calvira.dradavo.utils.FileUtils {

    /**
     * Copies the bundled asset to folder/name, replacing a file of that name.
     */
    public static boolean copyXmlToSdCard(Context context, String assetsPath, String folder, String name) {
        File target = new File(folder, name);
        return FileUtils.copyAssetsFileToSdCard(context, assetsPath, target.getAbsolutePath());
    }
}
