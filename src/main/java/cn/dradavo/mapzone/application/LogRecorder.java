/*
 * Records device logcat output into rolling text files in one folder. Builder gathers folder,
 * suffix, size, count, level, tag and pid settings and copies them into a LogRecorder. start()
 * turns those fields into a shell command and hands it to a LogDumper thread. That thread clears
 * old files, opens a time-named file and copies each output line into it, switching to a new file
 * once the size limit is passed. A Handler checks the thread after one second and then every two
 * seconds, and calls start() again when the thread has ended; the lock guards swapping mLogDumper
 * between start() and stop().
 */
package cn.dradavo.mapzone.application;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.calvira.dradavo.utils.MZLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Android 日志记录器
 * 对logcat命令操作的封装
 */
public class LogRecorder {

    /**
     * 内部标签
     */
    public static final String TAG_LOG_RECORDER = "LogRecorder";

    /**
     * 输出日志的buffer类型主要，是主内存上的循环队列。与系统中输出debug信息的System.out.println(),Log.d等方法相对接。
     */
    public static final int LOG_BUFFER_MAIN = 0x1;
    /**
     * 输出日志的buffer类型，是字节数组队列。 主要来源于输出Android源码中的类的声明，及它们的运作状况信息。 该buffer也是主内存上的循环队列
     */
    public static final int LOG_BUFFER_SYSTEM = 0x2;
    /**
     * 输出日志的buffer类型，是无线电通信内存空间。
     */
    public static final int LOG_BUFFER_RADIO = 0x4;

    /**
     * 输出日志的buffer类型，是内核缓冲器信息生活在这个buffer
     */
    public static final int LOG_BUFFER_KERNEL = 0x10;

    /**
     * 表示从多个buffer中输出日志信息
     */
    public static final int LOG_BUFFER_DEFAULT = LOG_BUFFER_MAIN | LOG_BUFFER_SYSTEM;

    /**
     * debug 等级之事件信息，主要包括系统事件相关的，如进入休眠，或唤醒
     */
    public static final int LOG_BUFFER_EVENTS = 0x8;

    /**
     * 日志等级为没有设置
     */
    public static final int LOG_LEVEL_NO_SET = 0;

    /**
     * 输出日志关键字列表
     */
    public List<String> mFilterTags = new ArrayList<String>();

    /**
     * 日志存放的目录
     */
    public String mFolderPath;

    /**
     * 日志文件名后缀
     */
    public String mFileSuffix;

    /**
     * 日志文件大小限制（单位：KB）
     */
    public int mFileSizeLimitation;
    /**
     * 日志等级
     */
    public int mLevel;
    /**
     * 日志文件最大数量。
     */
    private int mMaxFileCount;

    /**
     * 日志文件总大小。
     */
    private long mTotalSize;

    /**
     * 日志目录下文件的当前总大小
     */
    private long totalLength;

    /**
     * 日志相关进程的ID，-1代表非法值
     */
    public static final int INVALID_PID = -1;

    /**
     * 用来判断是否根据进程PID来过滤日志
     */
    public int mPID = INVALID_PID;

    /**
     * Held by start() and stop() while they replace mLogDumper, so two callers cannot each leave a
     * dumper running; the watchdog reads the field without taking it.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * 是否由logcat命令直接输出日志文件
     */
    public boolean mUseLogcatFileOut = false;

    /**
     * The current recording thread, or null after stop(); the watchdog treats null as the signal
     * to stop checking.
     */
    private LogDumper mLogDumper = null;

    /**
     * new Handler() binds to the Looper of the thread that constructs the LogRecorder, so the
     * recorder must be built on a thread with a Looper; the watchdog runnable runs on that thread.
     */
    Handler deamonHandler = new Handler();

    /**
     * 开始记录日志。如果已有记录线程，先将其停掉再创建新的记录线程，
     * 并定时检查记录线程是否存活，挂掉时重新启动。
     */
    public void start() {
        // 生成文件夹
        File file = new File(mFolderPath);
        // The folder must exist before cleanAndCreate lists it; mkdirs also creates missing
        // parents, and its result is not checked.
        if (!file.exists()) {
            file.mkdirs();
        }

        // The command is rebuilt from the current fields on each call, so changes to tags, level
        // or mPID take effect at the next start(), including a watchdog restart.
        String logcatCmd = collectLogcatCommand();

        lock.lock();
        // The old dumper is told to stop before the field is overwritten; otherwise its logcat
        // process and open file would keep going with no reference left to stop them.
        if (null != mLogDumper) {
            MZLog.MZStabilityLog("如果有历史存活的线程，先停掉。");
            mLogDumper.stopDumping();
            mLogDumper = null;
        }
        MZLog.MZStabilityLog("创建一个新的Dumper");

        mLogDumper = new LogDumper(mFolderPath, mFileSuffix, mFileSizeLimitation, logcatCmd, this);
        MZLog.MZStabilityLog("开始记录日志: ");
        mLogDumper.start();
        lock.unlock();

        // Removing earlier callbacks keeps a single watchdog chain; without it, each start(),
        // including restarts made by the watchdog itself, would add another chain.
        deamonHandler.removeCallbacksAndMessages(null);
        deamonHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLogDumper == null) {
                    // 已停止记录，不再监视
                    return;
                }
                boolean isAlive = mLogDumper.isAlive();
                MZLog.MZStabilityLog("监视日志线程是否存活[" + isAlive + "]。");
                if (!isAlive) {
                    MZLog.MZStabilityLog("监视日志线程挂了，需要再次启动。");
                    // start() posts a fresh watchdog chain, so this one returns instead of
                    // rescheduling itself.
                    LogRecorder.this.start();
                    return;
                }

                deamonHandler.postDelayed(this, 2000);
            }
        }, 1000);
    }

    /**
     * 停止日志记录
     */
    public void stop() {
        MZLog.MZStabilityLog("关闭正在记录日志的线程，等待锁。");
        lock.lock();
        if (null != mLogDumper) {
            // stopDumping only clears the flag and closes the file, so the thread may still be
            // running when this returns; its finally block destroys the logcat process.
            mLogDumper.stopDumping();

            // logFileName is the base name without the .log extension.
            Log.d(LogRecorder.TAG_LOG_RECORDER, "stop: " + mLogDumper.logFileName);
            mLogDumper = null;
        }
        lock.unlock();
    }

    /**
     * 收集日志数据
     *
     * @return 返回被执行的日志命令串
     */
    private String collectLogcatCommand() {
        // Example: tags Map and Net with mLevel Log.DEBUG give "logcat -v time -s Map:D Net:D"; no
        // tags with mLevel 0 give "logcat -v time *:V". The -v time option adds a timestamp to
        // each line.
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("logcat");

        localStringBuilder.append(" ");
        localStringBuilder.append("-v time");

        // 设置日志等级
        String levelStr = getLevelStr();

        // -s silences every tag not listed, so only the listed tags at the chosen level or higher
        // reach the file.
        if (!mFilterTags.isEmpty()) {
            localStringBuilder.append(" ");
            localStringBuilder.append("-s");
            for (int i = 0; i < mFilterTags.size(); i++) {
                String formatCmd = mFilterTags.get(i) + ":" + levelStr;
                localStringBuilder.append(" ");
                localStringBuilder.append(formatCmd);
            }
        } else if (!TextUtils.isEmpty(levelStr)) {
            localStringBuilder.append(" ");
            localStringBuilder.append("*:" + levelStr);
        }

        // 如果有PID要求，则加指定pid的命令
        if (mPID != INVALID_PID) {
            mUseLogcatFileOut = false;
            // Example: mPID 812 turns into " 0812", so the command ends with | grep "( 0812)".
            String pidStr = adjustPIDStr();
            if (!TextUtils.isEmpty(pidStr)) {
                localStringBuilder.append(" ");
                localStringBuilder.append("|");
                localStringBuilder.append(" ");
                localStringBuilder.append("grep \"(" + pidStr + ")\"");
            }
        }

        return localStringBuilder.toString();
    }

    /**
     * 获取日志等级
     */
    private String getLevelStr() {
        String levelStr;
        // Maps the android.util.Log priority constants to logcat's one-letter levels; Log.ASSERT
        // becomes F, and LOG_LEVEL_NO_SET (0) or any other value falls back to V.
        switch (mLevel) {
            case Log.VERBOSE:
                levelStr = "V";
                break;
            case Log.DEBUG:
                levelStr = "D";
                break;
            case Log.INFO:
                levelStr = "I";
                break;
            case Log.WARN:
                levelStr = "W";
                break;
            case Log.ERROR:
                levelStr = "E";
                break;
            case Log.ASSERT:
                levelStr = "F";
                break;
            default:
                levelStr = "V";
                break;
        }
        return levelStr;
    }

    /**
     * 调整PID的格式
     */
    private String adjustPIDStr() {
        String pidStr;
        // Returns null only for INVALID_PID, which makes the caller add no grep.
        if (mPID == INVALID_PID) {
            pidStr = null;
        } else {
            pidStr = String.valueOf(mPID);
            // Pads the digits behind a leading space: 812 gives " 0812" and 4567 gives " 4567",
            // while 12345 stays "12345". Below 100 only one zero is added, so 42 gives " 042".
            int len = pidStr.length();
            if (len < 4) {
                pidStr = " 0" + pidStr;
            }
            if (len == 4) {
                pidStr = " " + pidStr;
            }
        }
        return pidStr;
    }

    /**
     * 获取日志流字符串
     */
    private String streamToString(InputStream inputStream) {
        // Reads to end of stream and joins lines with no separator, so the result is one line; on
        // an IOException the text read so far is returned.
        BufferedReader mReader = new BufferedReader(new InputStreamReader(inputStream), 1024);
        String line;
        StringBuilder localStringBuilder = new StringBuilder();
        try {
            while ((line = mReader.readLine()) != null) {
                localStringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return localStringBuilder.toString();

    }

    /**
     * 日志记录线程
     */
    private class LogDumper extends Thread {
        // 当日志文件写到设定的阙值时,关闭并创建一个新的日志文件
        private Process logcatProc;
        /**
         * Created in run() after logcat starts and closed in its finally block.
         */
        private BufferedReader mReader = null;
        /**
         * The open log file; createLogFile replaces it at each rollover, and stopDumping closes it
         * from the thread that called stop().
         */
        private FileOutputStream out = null;

        final String logPath;
        /**
         * Base name without .log; stop() reads it for its log message.
         */
        String logFileName;
        private File logFile;
        final String logFileSuffix;

        // 当前日志文件大小,单位为字节
        private long currentFileSize;

        /**
         * Size limit in KB; 0 turns rollover off.
         */
        final int logFileLimitation;
        /**
         * Cleared by stopDumping; the read loop checks it before each line.
         */
        private boolean mRunning = true;
        String logCmd;
        private final Object mRunningLock = new Object();
        private final LogRecorder logRecorder;

        public LogDumper(String logPath, String logFileSuffix, int logFileLimitation, String logCmd,
                         LogRecorder logRecorder) {
            this.logRecorder = logRecorder;
            this.logPath = logPath;
            this.logFileSuffix = logFileSuffix;
            this.logFileLimitation = logFileLimitation;
            this.logCmd = logCmd;
        }

        private void createLogFile() {
            while (true) {
                // Names follow suffix-yyyy-MM-dd-HH-mm-ss.log, with the suffix and dash left out
                // when the suffix is empty, so names differ only by the second of creation.
                String fileTiem = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
                        .format(new Date(System.currentTimeMillis()));
                if (!TextUtils.isEmpty(logFileSuffix)) {
                    fileTiem = logFileSuffix + "-" + fileTiem;
                }

                logFileName = fileTiem;

                logFile = new File(logPath, logFileName + ".log");
                boolean created = false;
                // An existing file means one was made in the same second. created then stays false
                // and the loop sleeps a second and tries the next timestamp. A throwing or failing
                // createNewFile also retries, with no limit on attempts.
                if (!logFile.exists()) {
                    try {
                        created = logFile.createNewFile();
                        MZLog.MZStabilityLog("创建日志文件[" + logFile.getAbsolutePath() + "]，结果["
                                + created + "]");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (created) {
                    try {
                        out = new FileOutputStream(logFile);
                        MZLog.MZStabilityLog("打开新日志文件[" + logFile + "]");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // 文件已存在或创建失败，等待一秒后重试
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 关闭线程，停止读取日志
         */
        public void stopDumping() {
            // Called from another thread while run() may be blocked in readLine. After the close,
            // the dumper's next write throws an IOException, which ends run().
            mRunning = false;
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * 当文件总大小或者文件夹下文件个数超出限制，将最老文件删除。
         */
        private void cleanAndCreate() {
            // Each pass lists the folder, summing sizes as it goes, then either opens the new file
            // and returns or deletes the single oldest file and lists again.
            while (true) {
                totalLength = 0;

                // The filter accepts every entry; it only adds each size into the shared
                // totalLength while listing.
                File[] files = new File(mFolderPath).listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        totalLength += pathname.length();
                        return true;
                    }
                });
                // listFiles returns null when the folder is missing or unreadable; an empty array
                // lets both limits pass, so file creation goes ahead.
                files = files == null ? new File[0] : files;
                int length = files.length;
                // Zero or negative limits mean unlimited. The count must stay below mMaxFileCount
                // because a file is about to be added: with a limit of 5 and 5 files present, one
                // is deleted, the next pass sees 4 and the fifth is created.
                if ((mTotalSize <= 0 || totalLength < mTotalSize) && (mMaxFileCount <= 0 || length < mMaxFileCount)) {
                    MZLog.MZStabilityLog("清理日志文件结束。日志总大小[" + totalLength + "]，日志个数[" + length + "]");
                    createLogFile();
                    MZLog.MZStabilityLog("记录日志功能重启成功 日志文件：" + this.logFile);
                    return;
                }

                MZLog.MZStabilityLog("日志数量超限，日志文件一共有[" + length + "/" + mMaxFileCount + "]个，文件总大小为["
                        + totalLength + "/" + mTotalSize + "]。");

                File delFile = null;
                long time = 0L;
                // The oldest file is the one with the smallest lastModified, and ties keep the
                // first listed. delFile is non-null here because an empty folder always passes the
                // check above.
                for (File file : files) {
                    long modify = file.lastModified();
                    if (delFile == null || modify < time) {
                        delFile = file;
                        time = modify;
                    }
                }

                // This subtraction only feeds the log line; the next pass resets totalLength and
                // sums it again.
                totalLength -= delFile.length();
                boolean del = delFile.delete();
                MZLog.MZStabilityLog(
                        "删除最旧的日志文件是[" + delFile + "]，删除结果[" + del + "], 文件还有[" + (length - 1) + "]个，文件总大小为[" + totalLength + "]。");

            }
        }

        @Override
        public void run() {
            try {
                // The first file is opened before logcat starts, so out is ready for the first
                // write.
                this.cleanAndCreate();

                // The lines are written to the log file below, which rolls over at the size
                // limit, so the command gets no tee of its own into that file.
                logcatProc = new ProcessBuilder("sh", "-c", logCmd).redirectErrorStream(true).start();

                // stderr is merged into stdout, so the error stream here ends at once and error
                // lines are recorded together with the stdout lines.
                String errorInfo = streamToString(logcatProc.getErrorStream());
                out.write(errorInfo.getBytes());

                android.util.Log.e("TAG", "log errorInfo" + errorInfo);
                // Read line by line with a 1024-character buffer; every line is handled on this
                // thread.
                mReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);

                String line;
                // readLine() returns null at end of stream. The loop then waits 200 ms and ends,
                // so the thread finishes and the watchdog can restart it.
                while (mRunning && mRunning) {
                    line = mReader.readLine();
                    if (null == line) {
                        sleep(200);
                        break;
                    }

                    // Blank lines are dropped, and so is every line while out is null.
                    if (0 == line.length() || null == out || line.isEmpty()) {
                        continue;
                    }

                    // The platform default charset is used, and the byte count includes the added
                    // newline.
                    byte[] temp = (line + "\n").getBytes();
                    out.write(temp);
                    out.flush();

                    if (logFileLimitation != 0) { // 判断是否已经达到单个日志文件的大小限制了
                        // Example: a limit of 512 KB is 524288 bytes. The line that pushes the
                        // count past that is still written to the old file, then the file is
                        // closed and a new one opened.
                        currentFileSize += temp.length;
                        if (currentFileSize > logFileLimitation * 1024) { // 达到限制后就关闭当前文件,创建一个新的
                            MZLog.MZStabilityLog("日志文件大于限定值，关闭并重新生成日志文件。");
                            // 关闭当前文件
                            out.close();
                            // 生成一个新文件
                            cleanAndCreate();
                            // Reset only after the new file is open, so the next file counts from
                            // zero.
                            currentFileSize = 0;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Runs on normal end and on any caught exception, so the logcat process does not
                // outlive this thread.
                if (logcatProc != null) {
                    logcatProc.destroy();
                    logcatProc = null;
                }
                if (mReader != null) {
                    try {
                        mReader.close();
                        mReader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Setting out to null makes a later stopDumping skip the close.
                    out = null;
                }
            }
        }
    }

    /**
     * 创建日志对象
     */
    public static class Builder {
        /**
         * 日志输出的目录
         */
        private String mLogFolderPath;

        /**
         * 日志输出的文件夹名称
         */
        private String mLogFolderName;

        /**
         * 日志文件名的后缀
         */
        private String mLogFileNameSuffix = "";

        /**
         * 日志文件大小的限制
         */
        private int mLogFileSizeLimitation = 0;

        /**
         * 日志等级限制
         */
        private int mLogLevel = LOG_LEVEL_NO_SET;

        /**
         * 过滤日志的标签
         */
        private List<String> mLogFilterTags = new ArrayList<String>();

        /**
         * 指定PID的日志输出
         */
        private int mPID;

        /**
         * 日志最大个数。
         */
        private int mMaxFileCount;
        /**
         * 日志文件总大小。
         */
        private long logTotalSize;

        /**
         * log的buffer来源
         */
        private int mLogBuffersSelected = LOG_BUFFER_DEFAULT;

        /**
         * 日志的输出格式
         */
        private int mLogOutFormat;

        /**
         * mPID starts at INVALID_PID, so no grep filter is added unless setPID is called; the
         * context is only used to derive a default folder name.
         */
        public Builder(Context context) {
            this.mPID = INVALID_PID;
            this.mContext = context;
        }

        /**
         * 设置日志文件输出的文件夹名
         *
         * @param logFolderName 设置以App包名或者可识别名为文件名
         */
        public Builder setLogFolderName(String logFolderName) {
            this.mLogFolderName = logFolderName;
            return this;
        }

        /**
         * 设置日志文件输出个数
         *
         * @param logMaxCount 设置以日志文件输出最大个数
         */
        public Builder setLogMaxCount(int logMaxCount) {
            // Zero, the default, or a negative value means no count limit.
            this.mMaxFileCount = logMaxCount;
            return this;
        }

        /**
         * 设置日志文件输出的目录，默认为存储卡根目录下的日志文件夹
         *
         * @param logFolderPath 日志文件输出的绝对路径
         */
        public Builder setLogFolderPath(String logFolderPath) {
            // A non-empty path makes build() ignore the folder name.
            this.mLogFolderPath = logFolderPath;
            return this;
        }

        /**
         * 设置日志文件的名字后缀,默认是无后缀,最终文件名是：后缀-时间.log。
         *
         * @param logFileNameSuffix 日志文件的后缀名
         */
        public Builder setLogFileNameSuffix(String logFileNameSuffix) {
            this.mLogFileNameSuffix = logFileNameSuffix;
            return this;
        }

        /**
         * 设置日志文件大小限制,默认为0，没有大小限制
         *
         * @param logFileSizeLimitation 日志文件大小限制,其单位为KB
         */
        public Builder setLogFileSizeLimitation(int logFileSizeLimitation) {
            // run() only checks for a non-zero value, so 0 keeps everything in one file.
            this.mLogFileSizeLimitation = logFileSizeLimitation;
            return this;
        }

        /**
         * 获取日志输出的应用上下文
         */
        private Context mContext;

        /**
         * 设置日志等级,默认是空
         *
         * @param logLevel 日志等级的类静态常量,例如：LOG_LEVEL_NO_SET
         */
        public Builder setLogLevel(int logLevel) {
            this.mLogLevel = logLevel;
            return this;
        }

        /**
         * 可以多次调用此操作,添加过滤日志的tag
         *
         * @param logFilterTag 日志TAG
         */
        public Builder addLogFilterTag(String logFilterTag) {
            // Tags keep their order, and a duplicate is added to the -s list twice.
            this.mLogFilterTags.add(logFilterTag);
            return this;
        }

        /**
         * 设置指定PID过滤
         *
         * @param pid 给定PID
         * @return Builder对象
         */
        public Builder setPID(int pid) {
            this.mPID = pid;
            return this;
        }

        /**
         * 此操作是可选操作，默认会输出多个Buffer日志 添加在 LOG_BUFFER_* 系列中的某几个
         */
        public Builder setLogBufferSelected(int logBufferSelected) {
            this.mLogBuffersSelected = logBufferSelected;
            return this;
        }

        /**
         * 设置日志的输出的格式
         *
         * @param logOutFormat 日志输出的格式
         */
        public Builder setLogOutFormat(int logOutFormat) {
            this.mLogOutFormat = logOutFormat;
            return this;
        }

        /**
         * 当使用者并没有指定日志输出文件地址时,使用App的包名+Version名作为文件夹名
         */
        private void applyAppNameAsOutfolderName() {
            try {
                // Example: package a.b with versionName 2.1 and versionCode 21 gives the folder
                // a.b-2.1-21 under external storage. Any exception is swallowed, leaving the path
                // unset for build() to fill.
                String pkName = this.mContext.getPackageName();
                String versionName = this.mContext.getPackageManager().getPackageInfo(pkName, 0).versionName;
                int versionCode = this.mContext.getPackageManager().getPackageInfo(pkName, 0).versionCode;
                mLogFolderName = pkName + "-" + versionName + "-" + versionCode;
                mLogFolderPath = applyOutfolderPath();
            } catch (Exception ex) {
            }

        }

        /**
         * Android 应用的日志默认输出的文件夹目录
         *
         * @return 应用日志默认输出的目录
         */
        private String applyOutfolderPath() {
            String outFolderPath = "";
            // A path is built only when external storage is mounted; otherwise the empty string is
            // returned.
            boolean hasSDCard = Environment.getExternalStorageState()
                    .equals(android.os.Environment.MEDIA_MOUNTED);
            if (hasSDCard) {
                outFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + mLogFolderName;
            }
            return outFolderPath;
        }

        /**
         * 创建日志记录对象
         */
        public LogRecorder build() {
            LogRecorder localLogBean = new LogRecorder();
            // The package-based name is used only when neither a name nor a path was given.
            if (TextUtils.isEmpty(mLogFolderName) && TextUtils.isEmpty(mLogFolderPath)) {
                applyAppNameAsOutfolderName();
            }

            // Covers a name given without a path, and the case where the package lookup above
            // failed.
            if (TextUtils.isEmpty(mLogFolderPath)) {
                mLogFolderPath = applyOutfolderPath();
            }

            localLogBean.mFolderPath = mLogFolderPath;
            localLogBean.mFileSuffix = mLogFileNameSuffix;
            localLogBean.mFileSizeLimitation = mLogFileSizeLimitation;
            localLogBean.mLevel = mLogLevel;

            localLogBean.mMaxFileCount = mMaxFileCount;
            localLogBean.mTotalSize = logTotalSize;

            // Copied item by item, so tags added to the builder after build() do not reach this
            // recorder.
            if (!mLogFilterTags.isEmpty()) {
                for (int i = 0; i < mLogFilterTags.size(); i++) {
                    localLogBean.mFilterTags.add(mLogFilterTags.get(i));
                }
            }

            localLogBean.mPID = this.mPID;

            return localLogBean;
        }

        /**
         * 设置日志文件总大小。
         *
         * @param logTotalSize 单位:M
         */
        public Builder setLogTotalSize(int logTotalSize) {
            // MB to bytes: 10 gives 10485760. The multiplication is done in long, so values of
            // 2048 or more do not overflow.
            this.logTotalSize = logTotalSize * 1024L * 1024L;
            return this;
        }
    }
}
