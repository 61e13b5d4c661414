/*
 * Static helpers for timing logs, a stored app screen orientation, and a check for location
 * providers. printTimerTag works in pairs: the first call with a tag records a start time, and the
 * next call with that tag logs the elapsed time and forgets the tag. All state is static and has
 * no locking.
 */
package com.draderio.mapzone.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 辅助工具类
 */

public class Utils {

    /**
     * Stays 0 until it is set, which matches neither landscape (2) nor portrait (1), so both
     * checks return false.
     */
    private static int appScreenOrientation;
    private static SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
    private static HashMap<String, Long> timeMap = new HashMap<>();
    public static void printCurrentTime(String tag) {

        Log.i("Util_Time", tag+" : " + df.format(new Date()));
    }
    public static void printTimerTag(String tag) {
        long ctime = System.currentTimeMillis();
        if (timeMap.containsKey(tag)) {
            // Example: a start at 1000 ms and an end at 1350 ms logs 350 ms. Removing the tag lets
            // the next call start a new pair.
            long stime = timeMap.remove(tag);
            Log.i("Util_Time", tag + " 结束时间 : " + df.format(new Date(ctime))+"\t 耗时："+(ctime-stime)+" ms");
        } else {
            Log.i("Util_Time", tag + " 开始时间 : " + df.format(new Date(ctime)));
            timeMap.put(tag, ctime);
        }
    }

    public static int getAppScreenOrientation() {
        return appScreenOrientation;
    }
    public static boolean isLandscape() {
        return getAppScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait() {
        return getAppScreenOrientation() == Configuration.ORIENTATION_PORTRAIT;
    }
    public static void setAppScreenOrientation(int appScreenOrientation) {
        Utils.appScreenOrientation = appScreenOrientation;
    }

    /**
     * 判断GPS或gprs是否开启
     * @param context
     * @return
     */
    public static boolean gpsIsOpen(Context context) {
        // Returns true if either GPS or network location is enabled, and false if there is no
        // location service.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块或网络定位是否开启
        if (locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            return true;
        } else {
            return false;
        }
    }
}
