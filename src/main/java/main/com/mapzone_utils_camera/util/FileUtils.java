package main.com.mapzone_utils_camera.util;

import java.io.File;

/**
 * File helpers of the photo browser.
 */
public class FileUtils {

	/**
	 * Size in bytes, 0 for a missing file.
	 */
	public static long getFileSize(String path) {
		File file = new File(path);
		return file.isFile() ? file.length() : 0;
	}

	/**
	 * The extension with its dot, e.g. ".jpg"; empty when the name has none.
	 */
	public static String getExtension(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot);
	}
}
