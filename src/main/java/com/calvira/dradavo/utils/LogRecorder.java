/*
 * Writes log text to rotating files in one folder on a dedicated Looper thread (LogDumper). A
 * Builder sets the folder, per-file size, total size and file-count limits. start replaces any
 * running dumper under a lock and schedules a watchdog on deamonHandler that restarts a dead
 * dumper. Text reaches the file as Messages posted to LogDumper.handlers with a "LOG" string in
 * their data Bundle. Rotation prunes the oldest files before opening a new one.
 */
package com.calvira.dradavo.utils;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class LogRecorder {

    //0--未指定
    public static final int LOG_LEVEL_NO_SET = 0;

    /**
     * Bit flags that can be combined with |; the default, main|system, equals 3.
     */
    public static final int LOG_BUFFER_MAIN = 1;
    public static final int LOG_BUFFER_SYSTEM = 1 << 1;
    public static final int LOG_BUFFER_RADIO = 1 << 2;
    public static final int LOG_BUFFER_DEFAULT = LOG_BUFFER_MAIN | LOG_BUFFER_SYSTEM;
    public static final int LOG_BUFFER_EVENTS = 1 << 3;
    public static final int LOG_BUFFER_KERNEL = 1 << 4;
    public static final String TAG_LOG_RECORDER = "LogRecorder";

    public static final int INVALID_PID = -1;

    /**
     * Zero or less means no limit on the number of files.
     */
    private int mMaxFileCount;

    public String mFolderPath;
    public String mFileSuffix;
    /**
     * Byte threshold checked after each write; with the builder's default of 0, any write that
     * leaves the file non-empty starts a new file.
     */
    public int mFileSizeLimitation;
    public List<String> mFilterTags = new ArrayList<String>();
    // 日志文件总大小 byte单位
    private long mTotalSize;
    /**
     * Guards the replacement of mLogDumper in start and stop so the two cannot interleave.
     */
    private ReentrantLock lock=new ReentrantLock();
    public int mPID = INVALID_PID;

    /**
     * A field rather than a local so the anonymous FileFilter in cleanAndCreate can add each
     * file's length to it.
     */
    private long totalLength;//日志文件总大小

    public boolean mUseLogcatFileOut = false;

    public LogDumper mLogDumper = null;

    /**
     * Start saving log messages
     */
    public void start() {
        File file = new File(mFolderPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Any previous dumper is stopped before a new one is created, so only one thread writes at
        // a time.
        lock.lock();
        if (mLogDumper!=null){
            MZLog.MZStabilityLog("\u5982\u679c\u6709\u5386\u53f2\u5b58\u6d3b\u7684\u7ebf\u7a0b\uff0c\u5148\u505c\u6389\u3002");
            mLogDumper.stopDumping();
            mLogDumper=null;
        }
        MZLog.MZStabilityLog("\u521b\u5efa\u4e00\u4e2a\u65b0\u7684Dumper");
        mLogDumper = new LogDumper(mFolderPath, mFileSuffix, mFileSizeLimitation);
        MZLog.MZStabilityLog("\u5f00\u59cb\u8bb0\u5f55\u65e5\u5fd7: ");
        mLogDumper.start();
        lock.unlock();

        // The first check runs after 1000 ms, then the runnable reposts itself every 2000 ms on
        // the thread that owns deamonHandler.
        deamonHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After stop sets mLogDumper to null, this returns without reposting, which ends
                // the watchdog loop.
                if (mLogDumper == null) {
                    return;
                }
                boolean isDumperhasDied=!mLogDumper.isAlive();
                MZLog.MZStabilityLog("\u76d1\u89c6\u65e5\u5fd7\u7ebf\u7a0b\u662f\u5426\u5b58\u6d3b["+(!isDumperhasDied)+"]\u3002");
                if(isDumperhasDied){
                    MZLog.MZStabilityLog("\u76d1\u89c6\u65e5\u5fd7\u7ebf\u7a0b\u6302\u4e86\uff0c\u9700\u8981\u518d\u6b21\u542f\u52a8\u3002");
                    start();
                }
                deamonHandler.postDelayed(this,2000);
            }
        },1000);
    }

    /**
     * Handler() binds to the Looper of the thread that constructs the LogRecorder, so that thread
     * must have a Looper.
     */
    Handler deamonHandler=new Handler();

    /*
     * Stop saving log messages
     */
    public void stop() {
        MZLog.MZStabilityLog("\u5173\u95ed\u6b63\u5728\u8bb0\u5f55\u65e5\u5fd7\u7684\u7ebf\u7a0b\uff0c\u7b49\u5f85\u9501\u3002");
        lock.lock();
        if (mLogDumper != null) {
            mLogDumper.stopDumping();
            Log.d(TAG_LOG_RECORDER, "stop: " + mLogDumper.logFileName);
            mLogDumper = null;
        }
        lock.unlock();
    }

    /**
     * Pads the pid: 123 becomes " 0123", 4567 becomes " 4567", and five or more digits stay as
     * they are. INVALID_PID gives null.
     */
    private String adjustPIDStr() {
        if (mPID == INVALID_PID) {
            return null;
        }

        String pidStr = String.valueOf(mPID);
        int len = pidStr.length();
        if (len < 4) {
            pidStr = " 0" + pidStr;
        }
        if (len == 4) {
            pidStr = " " + pidStr;
        }

        return pidStr;
    }

    /**
     * Owns its Looper and output stream. Writing and rotation happen only on this thread, while
     * stopDumping is called from other threads.
     */
    public class LogDumper extends Thread {

        private FileOutputStream out = null;

        private boolean mRunning = true;
        final String logPath;
        final String logFileSuffix;
        final int logFileLimitation;


        public LogDumper(String strFolderPath, String suffix, int fileSizeLimitation) {
            logPath = strFolderPath;

            logFileSuffix = suffix;
            logFileLimitation = fileSizeLimitation;
        }

        private File logFile;
        private long currentFileSize;
        String logFileName;

        /**
         * Builds "<suffix>-<yyyy-MM-dd-HH-mm-ss>.log", or the bare timestamp when the suffix is
         * empty. It retries every second while the name exists or creation fails, so two rollovers
         * within one second wait for the next second's name.
         */
        private void createLogFile() {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

            //如果创建失败，循环创建，直到创建成功，并阻塞线程。
            while (true) {
                Date dateNow = new Date(System.currentTimeMillis());
                logFileName = formatter.format(dateNow);
                if (!TextUtils.isEmpty(logFileSuffix)) {
                    logFileName = logFileSuffix + "-" + logFileName;
                }
                logFile = new File(logPath, logFileName + ".log");
                try {
                    if (!logFile.exists()) {
                        boolean isCreated=logFile.createNewFile();
                        MZLog.MZStabilityLog("\u521b\u5efa\u65e5\u5fd7\u6587\u4ef6["+logFile.getAbsolutePath()+"]\uff0c\u7ed3\u679c["+isCreated+"]");
                        if(isCreated){
                            try {
                                out = new FileOutputStream(logFile);
                                MZLog.MZStabilityLog("\u6253\u5f00\u65b0\u65e5\u5fd7\u6587\u4ef6["+logFile+"]");
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * stopLogs
         */
        public void stopDumping() {
            // Quitting the Looper makes Looper.loop return, which ends run and the thread.
            mRunning = false;
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // handlers is null if run has not yet created it.
            if (handlers != null) {
                handlers.getLooper().quit();
            }
        }
        /**
         * Deletes the oldest file by lastModified, one file per pass, until the total bytes are
         * below mTotalSize and the file count is below mMaxFileCount. Then it opens a new file.
         * With a maximum of 5 and 5 files present, one is deleted and the new file makes 5 again.
         * A limit of 0, the builder's default, sets no bound.
         */
        private void cleanAndCreate() {
            //切换到新的日志文件
            //创建下一个日志文件
            while (true){
                // Reset before each listing because the filter adds the length of every file it
                // visits.
                totalLength = 0;
                File[] files = new File(mFolderPath).listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        totalLength += pathname.length();
                        return true;
                    }
                });
                // listFiles returns null when the folder is missing or unreadable.
                if(files==null){
                    files=new File[0];
                }
                int fileCount = files.length;

                // A non-positive limit disables that check.
                if ((mTotalSize <= 0 || totalLength < mTotalSize) && (mMaxFileCount <= 0 || fileCount < mMaxFileCount)) {
                    MZLog.MZStabilityLog("\u6e05\u7406\u65e5\u5fd7\u6587\u4ef6\u7ed3\u675f\u3002\u65e5\u5fd7\u603b\u5927\u5c0f["+totalLength+"]\uff0c\u65e5\u5fd7\u4e2a\u6570["+fileCount+"]");
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        out = null;
                    }
                    createLogFile();

                    MZLog.MZStabilityLog("\u8bb0\u5f55\u65e5\u5fd7\u529f\u80fd\u91cd\u542f\u6210\u529f \u65e5\u5fd7\u6587\u4ef6\uff1a" + logFile);
                    return;
                }
                MZLog.MZStabilityLog("\u65e5\u5fd7\u6570\u91cf\u8d85\u9650\uff0c\u65e5\u5fd7\u6587\u4ef6\u4e00\u5171\u6709["+fileCount+"/"+mMaxFileCount+"]\u4e2a\uff0c\u6587\u4ef6\u603b\u5927\u5c0f\u4e3a["+ totalLength+"/"+mTotalSize+"]\u3002");
                File oldestFile = null;
                long oldestTime = 0;
                for (File file : files) {
                    long modifyTime = file.lastModified();
                    // On equal modification times the first file listed is kept.
                    if (oldestFile == null || modifyTime < oldestTime) {
                        oldestFile = file;
                        oldestTime = modifyTime;
                    }
                }
                totalLength = totalLength - oldestFile.length();
                //删除最旧的日志文件
                boolean isDeleteSucc = oldestFile.delete();
                MZLog.MZStabilityLog("\u5220\u9664\u6700\u65e7\u7684\u65e5\u5fd7\u6587\u4ef6\u662f["+oldestFile+"]\uff0c\u5220\u9664\u7ed3\u679c["+isDeleteSucc+"], \u6587\u4ef6\u8fd8\u6709["+(--fileCount)+"]\u4e2a\uff0c\u6587\u4ef6\u603b\u5927\u5c0f\u4e3a["+ totalLength+"]\u3002");
            }
        }

        /**
         * Assigned inside run on the dumper thread, so it stays null for a short time after
         * start() returns; posters must wait until it is set.
         */
        public Handler handlers;

        public void run() {
            // Must come before the Handler is created so the Handler binds to this thread's
            // Looper.
            Looper.prepare();

            handlers = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    try {
                        // The first message opens a file lazily through cleanAndCreate, pruning
                        // old files first.
                        if (null == out) {
                            cleanAndCreate();
                        }

                        Bundle bundle = msg.getData();
                        String strLog = bundle.getString("LOG");
                        out.write(strLog.getBytes());
                        // The rollover happens after the write, so a file can exceed the limit by
                        // one message.
                        if (logFile.length() > mFileSizeLimitation) {
                            cleanAndCreate();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            };
            // Blocks, dispatching messages, until stopDumping quits the Looper.
            Looper.loop();
        }

    }

    /**
     * Collects settings and copies them into a new LogRecorder in build.
     */
    public static class Builder {

        private String mLogFolderPath;
        private String mLogFileNameSuffix = "";
        private int mLogFileSizeLimitation = 0;
        private int mLogLevel = LOG_LEVEL_NO_SET;
        private List<String> mLogFilterTags = new ArrayList<>();
        private int mPID = INVALID_PID;
        private int mLogBuffersSelected = LOG_BUFFER_DEFAULT;
        private int mLogOutFormat;
        private String mLogFolderName;
        private long logTotalSize;
        private int mMaxFileCount;//最大日志数量

        public Builder() {

        }

        public Builder setLogFolderName(String logFolderName) {
            this.mLogFolderName = logFolderName;
            return this;
        }

        public Builder setLogMaxCount(int maxCount) {
            this.mMaxFileCount = maxCount;
            return this;
        }

        public Builder setLogFolderPath(String logFolderPath) {
            this.mLogFolderPath = logFolderPath;
            return this;
        }

        public Builder setLogFileNameSuffix(String suffix) {
            this.mLogFileNameSuffix = suffix;
            return this;
        }

        public Builder setLogFileSizeLimitation(int fileSizeLimitation) {
            this.mLogFileSizeLimitation = fileSizeLimitation;
            return this;
        }

        public Builder setLogLevel(int level) {
            this.mLogLevel = level;
            return this;
        }

        public Builder addLogFilterTag(String tag) {
            mLogFilterTags.add(tag);
            return this;
        }

        public Builder setPID(int pid) {
            this.mPID = pid;
            return this;
        }

        public Builder setLogBufferSelected(int buffer) {
            this.mLogBuffersSelected = buffer;
            return this;
        }

        public Builder setLogOutFormat(int format) {
            this.mLogOutFormat = format;
            return this;
        }

        /**
         * Returns the external storage root joined with mLogFolderName, or an empty string when
         * storage is not mounted.
         */
        private String applyOutfolderPath() {
            String outFolderPath="";
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                outFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + mLogFolderName;
            }
            return outFolderPath;
        }

        public LogRecorder build() {
            LogRecorder logRecorder = new LogRecorder();

            // An explicit folder path takes precedence; the folder name is used only when no path
            // was set.
            if (TextUtils.isEmpty(mLogFolderPath)) {
                mLogFolderPath = applyOutfolderPath();
            }

            logRecorder.mFolderPath = mLogFolderPath;
            logRecorder.mFileSuffix = mLogFileNameSuffix;
            logRecorder.mFileSizeLimitation = mLogFileSizeLimitation;
            logRecorder.mMaxFileCount = mMaxFileCount;//最大日志数量
            logRecorder.mTotalSize = logTotalSize;//文件总大小
            if (!mLogFilterTags.isEmpty()) {
                for (int i = 0; i < mLogFilterTags.size(); i++) {
                    logRecorder.mFilterTags.add(mLogFilterTags.get(i));
                }

            }
            logRecorder.mPID = mPID;

            return logRecorder;
        }

        /**
         * Converts MiB to bytes; the cast to long comes before the multiply, so 4096 gives
         * 4294967296 instead of an int overflow.
         */
        public Builder setLogTotalSize(int logSizeInM) {
            logTotalSize = (long) logSizeInM * 1024 * 1024;
            return this;
        }

    }

}
