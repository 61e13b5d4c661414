/*
 * Static logging helpers that write to Android's Log or to standard output, gated by two global
 * switches, logLevel and bOut. d logs when logLevel is at least 3 and ignores bOut; i also needs
 * bOut and a logLevel of at least 4; sysLog needs only bOut.
 */
package main.cn.dradavo.mapzone.map_controls.assist.log;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GISLog {
	public static boolean bOut = false;
	public static final String GIS_LOG = "GISLog";
	public static final String GIS_TILE = "GISTileLog";
	
	public static int logLevel = 4;
	public static void d(String tag, Object classObject, String funcName, String message) {
		if (logLevel >= 3) {
			Date date = new Date();
			DateFormat format = new SimpleDateFormat("HH:mm:ss SSS");
			String time = format.format(date);
			
			String msg = "[" + classObject.getClass().getSimpleName() + ":" + funcName + "]" + time +  " " + message;
			Log.d(tag, msg);
		}
	}
	
	public static void i(String TAG, String msg) {
		if (bOut) {
			if (logLevel >= 4) {
				Log.i(TAG, msg);
			}
		}
	}
	
	public static void sysLog(String tag, String msg) {
		if (bOut) {
			System.out.println(tag + " : " + msg);
		}
	}
}
