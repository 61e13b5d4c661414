package main.cn.dradavo.mapzone.map_controls.mapbox.util;

import android.os.Build;

/**
 * Values the web requests of the map send.
 */
public class MapboxUtils {

    public static String getUserAgent() {
        return "MapzoneMap/1.0 (Android " + Build.VERSION.RELEASE + ")";
    }
}
