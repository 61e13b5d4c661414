/*
 * Records caller-tagged diagnostic messages to logcat and to rotating log files. MZStabilityLog
 * prefixes each message with the thread id and the calling class and method, prints it, and adds
 * it to a shared static queue. One consumer thread started by start() takes messages in order and
 * passes each to the current static LogDumper. That dumper opens a timestamped file on first use
 * and again whenever the file passes its size limit. Before each new file it deletes the oldest
 * .log files until both the file count and the total size are under their limits.
 */
package com.calvira.dradavo.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/***
 * 运行日志工具：日志先入队列，再由消费线程写入按大小和数量清理的日志文件
 */
public class MZLog {
    /**
     * Unbounded, so put never waits for space; messages pile up here until a consumer thread takes
     * them.
     */
    private final static BlockingQueue<String> logsQueue = new LinkedBlockingQueue<>();
    // 线程池
    public static ExecutorService service = Executors.newCachedThreadPool();

    /**
     * Default limits: 1024*1024*500 = 524,288,000 bytes in total, 5 files, and 1,048,576 bytes per
     * file, with the same folder used for cleanup and for new files.
     */
    public static LogDumper logDumper =new LogDumper(MapzoneConfig.getInstance().getMZLogPath(), 1024 * 1024 * 500, 5, 1024 * 1024,"MZRunLog",MapzoneConfig.getInstance().getMZLogPath());

    /**
     * Starts true, so messages are queued even before start() is called, and they wait until a
     * consumer thread exists.
     */
    private static boolean isStart = true;

    private static Thread consumerThread;

    public static void TagLog(String TAG, String msg) {
        // Index 3 is used as the frame that called this method, so calling it through another
        // wrapper would make it name the wrapper instead.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        Log.d(TAG, "[" + caller.getClassName() + " : " + caller.getMethodName() + "]>>" + msg);
    }

    /**
     * The consumer reads the static field on every message, so the replacement applies from the
     * next message and opens its own file on first write.
     */
    public static void buildLogDumper(String mFolderPath, long mTotalSize, int mMaxFileCount, int mFileSizeLimitation,String logFileSuffix,String logPath){
        logDumper =new LogDumper(mFolderPath,mTotalSize,mMaxFileCount,mFileSizeLimitation,logFileSuffix,logPath);
    }

    public static void MZStabilityLog(String msg) {
        if (isStart) {
            Thread currentThread = Thread.currentThread();
            StackTraceElement caller = currentThread.getStackTrace()[3];
            String log = "[(" + currentThread.getId() + ")" + caller.getClassName() + " : " + caller.getMethodName() + "]>>" + msg+"\n";
            try {
                // This also runs on the consumer thread from inside LogDumper, and that cannot
                // block because the queue has no capacity limit.
                logsQueue.put(log);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d("MZStabilityTag", log);
        }
    }

    static class Consumer implements Runnable {
        @Override
        public void run() {
            // take() blocks, so after stop() the loop only ends once one more message has arrived
            // and been written.
            do {
                try {
                    comsume();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (isStart);
        }

        private void comsume() throws InterruptedException {
            String log = logsQueue.take();
            logDumper.run(log);
        }
    }


    public static void start() {
        isStart = true;
        // 启动消费线程
        if (isStart) {
            // Only one consumer thread runs on the dumper at a time.
            synchronized (MZLog.class) {
                // A stopped consumer that has already exited is replaced; a live one is reused
                // even if stop() was called in between.
                if (consumerThread == null || !consumerThread.isAlive()) {
                    consumerThread = new Thread(new Consumer());
                    consumerThread.start();
                }
            }
        }
    }

    public static void stop() {
        isStart = false;
    }

    static class LogDumper {
        private FileOutputStream out = null;

        public String mFolderPath;
        private long mTotalSize;
        private int mMaxFileCount;
        public int mFileSizeLimitation;
        /**
         * Recomputed from scratch on each pass of cleanAndCreate by the file filter below.
         */
        private long totalLength;

        final String logFileSuffix;
        final String logPath;

        public LogDumper(String mFolderPath, long mTotalSize, int mMaxFileCount, int mFileSizeLimitation,String logFileSuffix,String logPath) {
            this.mFolderPath = mFolderPath;
            this.mTotalSize = mTotalSize;
            this.mMaxFileCount = mMaxFileCount;
            this.mFileSizeLimitation = mFileSizeLimitation;
            this.logFileSuffix = logFileSuffix;
            this.logPath = logPath;
        }

        private File logFile;

        private void createLogFile() {
            // Names have one-second resolution, so if the name for this second already exists or
            // cannot be created, it waits a second and tries a new name.
            while (true) {
                String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(System.currentTimeMillis()));
                if (!TextUtils.isEmpty(logFileSuffix)){
                    time = logFileSuffix + "-"+time;
                }
                logFileName = time;
                logFile = new File(logPath, logFileName + ".log");
                try {
                    if (!logFile.exists()) {
                        boolean createResult = logFile.createNewFile();
                        MZStabilityLog("创建日志文件[" + logFile.getAbsolutePath() + "]，结果[" + createResult + "]");
                        if (createResult) {
                            // The previous stream is closed only once the new file exists, so a
                            // failed attempt keeps the old one open.
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                out = new FileOutputStream(logFile);
                                MZStabilityLog("打开新日志文件[" + logFile + "]");
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            break;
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

        String logFileName;

        /**
         * Each pass rescans the folder, and it either deletes one file and loops or creates a new
         * file and returns. For example, with the default limit of 5 files and 5 present, the
         * oldest is deleted, 4 < 5, and a new file is created.
         */
        private void cleanAndCreate() {
            while (true) {
                totalLength = 0;
                File file = new File(mFolderPath);
                File[] listFiles = file.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        // The filter counts each log file's size as a side effect, so totalLength
                        // covers only the log files in the folder.
                        if (!pathname.isFile() || !pathname.getName().endsWith(".log")) {
                            return false;
                        }
                        totalLength += pathname.length();
                        return true;
                    }
                });
                // listFiles returns null when the folder is missing or unreadable; an empty array
                // lets that case go on to create a file.
                if (listFiles == null) {
                    listFiles = new File[]{};
                }
                int count = listFiles.length;
                if (totalLength >= mTotalSize || count >= mMaxFileCount) {
                    MZStabilityLog("日志数量超限，日志文件一共有[" + count + "/" + mMaxFileCount + "]个，文件总大小为[" + totalLength + "/" + mTotalSize + "]。");
                } else {
                    MZStabilityLog("清理日志文件结束。日志总大小[" + totalLength + "]，日志个数[" + count + "]");
                    createLogFile();
                    MZStabilityLog("记录日志功能重启成功 日志文件：" + logFile);
                    return;
                }

                File lastFile = null;
                long lastTime = 0;
                for (File logFile : listFiles) {
                    long lastModified = logFile.lastModified();
                    // Keeps the smallest lastModified, which is the least recently written file;
                    // equal times keep the first one found.
                    if (lastFile == null || lastModified < lastTime) {
                        lastFile = logFile;
                        lastTime = lastModified;
                    }
                }
                totalLength = totalLength - lastFile.length();
                boolean delete = lastFile.delete();
                count = count - 1;
                MZStabilityLog("删除最旧的日志文件是[" + lastFile + "]，删除结果[" + delete + "], 文件还有[" + count + "]个，文件总大小为[" + totalLength + "]。");
            }

        }


        /**
         * A stream is opened on the first message, so nothing is written to disk until something
         * is logged.
         */
        public void run(String log) {
            if (out == null) {
                cleanAndCreate();
            }
            try {
                out.write(log.getBytes());
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The size is checked after the write, so one file can go past mFileSizeLimitation by
            // up to one message before rotation.
            if (logFile.length() > mFileSizeLimitation) {
                cleanAndCreate();
            }
        }
    }


}
