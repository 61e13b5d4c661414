/*
 * One shared handler serves the whole process. init must run once before any crash, because
 * uncaughtException reads the context that init stores, and init replaces the process-wide default
 * handler.
 */
package cn.dradavo.mapzone.util;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.velreria.CrashDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception to a crash log in the app's files, opens the crash screen with that
 * log's path under "LogPath", and ends the crashed process.
 */
public class UncaughtExceptionHandlerImpl implements Thread.UncaughtExceptionHandler {

    private static final UncaughtExceptionHandlerImpl INSTANCE = new UncaughtExceptionHandlerImpl();
    private Context context;

    public static UncaughtExceptionHandlerImpl getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept rather than the given one, so a short-lived screen is
        // not held for the life of the process.
        this.context = context.getApplicationContext();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File dir = new File(context.getFilesDir(), "crash");
        // The log is named by the time to the second, so logs of separate crashes sort by time.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        File log = new File(dir, "crash_" + time + ".log");
        try {
            dir.mkdirs();
            PrintWriter writer = new PrintWriter(new FileWriter(log));
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(context, CrashDialog.class);
        intent.putExtra("LogPath", log.getAbsolutePath());
        // NEW_TASK is needed because the screen is started from an application context, not from
        // an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Ending the process here means the earlier default handler, which init replaced and did
        // not keep, never runs.
        Process.killProcess(Process.myPid());
    }
}
