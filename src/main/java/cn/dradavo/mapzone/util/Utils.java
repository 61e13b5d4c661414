package cn.dradavo.mapzone.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;
import com.tornelor.UploadAndDownMessage;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the app's screens: intent keys, dates, services, permissions and table names.
 */
public class Utils extends com.draderio.mapzone.utils.Utils {

    /** Intent key of an activation code handed to the authorization screen. */
    public static final String ACTIVATIONCODE = "activation_code";
    /** Intent key of the address that the web code screen shows. */
    public static final String DEFAULT_CODE = "default_code";

    /**
     * Days from the first date to the second, both as yyyyMMdd; negative when the second is
     * earlier.
     */
    public static long daysBetween(String startDate, String endDate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        long start = sdf.parse(startDate).getTime();
        long end = sdf.parse(endDate).getTime();
        return (end - start) / (1000L * 3600 * 24);
    }

    /**
     * Hands on the text of a scanned code: an address opens in the web code screen, an existing
     * path (a project's folder, which the listener opens) goes to the listener, any other text is
     * taken as an activation code.
     */
    public static void decodeQRinfo(String info, Context context, UploadAndDownMessage listener) {
        if (TextUtils.isEmpty(info)) {
            listener.onFail("二维码内容为空", null);
        } else if (info.startsWith("http://") || info.startsWith("https://")) {
            Intent intent = new Intent().setClassName(context, "cn.dradavo.mapzone.activity.WebCodeActivity");
            intent.putExtra(DEFAULT_CODE, info);
            context.startActivity(intent);
        } else if (new File(info).exists()) {
            listener.onSuccess(info, null);
        } else {
            Intent intent = new Intent().setClassName(context, "cn.dradavo.mapzone.activity.AuthorizationActivity_new");
            intent.putExtra(ACTIVATIONCODE, info);
            context.startActivity(intent);
        }
    }

    public static String getTableShowName(Table table) {
        return table == null ? "" : table.toString();
    }

    /**
     * The alias of the table, or its name when it has none or is not in the open project.
     */
    public static String getTableShowName(String tableName) {
        Table table = TextUtils.isEmpty(tableName) ? null : DataManager.getInstance().getTable(tableName);
        return table == null ? tableName : table.toString();
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean selfCameraPermissionGranted(Context context) {
        return granted(context, Manifest.permission.CAMERA);
    }

    public static boolean selfVideoPermissionGranted(Context context) {
        return granted(context, Manifest.permission.CAMERA) && granted(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean selfPermissionGranted(String permission, Context context) {
        return granted(context, permission);
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
