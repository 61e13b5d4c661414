/*
 * Makes a timestamped copy of a project's SQLite ZDB database in an automatic-backup folder, but
 * only when the file passes an integrity check, the device has enough space, and its MD5 differs
 * from the one saved after the last backup. autoBackup drives the whole path: it finds the ZDB
 * file, checks the environment, copies the file through the native backup handle, stores the new
 * MD5 beside the backups and trims the oldest copies to a fixed count. Each failure is appended to
 * the caller's error list as a ProjectCheckErrorBean and also returned as a negative code. The
 * singleton holds one piece of state, the path of the file created by the latest copy, which is
 * read when a failed copy has to be cleaned up.
 */
package cn.dradavo.mapzone.util;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.draderio.mapzone.data.provider.NativeDBBackUp;
import com.draderio.mapzone.data.provider.UniNativeDB;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;

public class AutoBackupUtils {


    /**
     * SQLite result codes; backupDB treats only OK and DONE as success, so BUSY or LOCKED from the
     * copy step counts as a failure.
     */
    public static final int SQLITE_OK = 0;
    public static final int SQLITE_BUSY = 5;
    public static final int SQLITE_LOCKED = 6;
    public static final int SQLITE_DONE = 101;
    /**
     * Selectors for getBackupFileByTiming, choosing the oldest or the newest timestamp found in
     * the backup file names.
     */
    private static final int AUTOBACKUP_FILE_TIME_EARLIEST = 1;
    private static final int AUTOBACKUP_FILE_TIME_LATEST = 2;
    /**
     * Used both to write and to parse the timestamp in backup names; it contains no underscore, so
     * the text after the last "_" in a name is the whole timestamp.
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd-HH-mm-ss";
    private static AutoBackupUtils instance = null;
    private static String checkErrorTitle = "autoBackup";
    /**
     * Retention limit: after a successful backup, files beyond this count are deleted oldest
     * first.
     */
    private static int autoBackMaxCount = 50;
    /**
     * Set by backupZDB only when the copy created a new file, and read by clearBackupFailFile, so
     * cleanup must run after backupZDB in the same call.
     */
    private String createdBackupPath = null;

    private AutoBackupUtils() {
    }

    public static AutoBackupUtils getInstance() {
        if (instance == null) {
            instance = new AutoBackupUtils();
        }
        return instance;
    }

    /**
     * Returns 0 when a backup was made or none was needed. It returns -10 when no ZDB is found,
     * -200 when the file is corrupt, -21 when space is short, -30 when the copy fails, -40 when
     * the hash cannot be saved and -41 when old files cannot be pruned.
     */
    public int autoBackup(String path, List<ProjectCheckErrorBean> errorList, boolean isCloseProject) {

        // Starts at -10, so if no ZDB path is resolved the method returns the same code it adds to
        // the error list.
        int checkResult = -10;
        MZLog.MZStabilityLog("自动备份path = " + path);
        String zdbPath = getZDBPath(path);
        MZLog.MZStabilityLog("getZDBPath :" + zdbPath);
        if (TextUtils.isEmpty(zdbPath)) {//获取ZDB文件
            // 1.没有找到ZDB文件，检查异常
            String message = (isCloseProject ? "关闭工程时" : "打开工程时") + "ZDB文件自动备份失败：没有找到zdb文件，无法进行自动备份操作！";
            errorList.add(new ProjectCheckErrorBean(checkErrorTitle, message, -10));
            MZLog.MZStabilityLog("getZDBPath出错 = " + message);

        } else {
            // Returns 1 when a backup is required, 0 when the file is unchanged since the last
            // backup, and a negative code on error; only a positive value leads to a copy.
            checkResult = checkBackupEnvironment(zdbPath, errorList, isCloseProject);//检查备份环境是否具备
            if (checkResult <= 0) {
                MZLog.MZStabilityLog("备份前检查出错，错误码: " + checkResult);
                // 2.备份前检查是否具备备份环境,有出错或无需备份，checkResult小于等于0，不进行备份
            } else {
                boolean backupZdbResult = backupZDB(zdbPath, errorList, isCloseProject);//备份ZDB文件
                if (backupZdbResult) {
                    //1、保存ZDB文件Hash值
                    if (!updateHashAndSaveZDBHashToFile(zdbPath)) {
                        String message = (isCloseProject ? "关闭工程时" : "打开工程时") + "ZDB文件自动备份错误：当前ZDB文件生成Hash值后保存失败！";
                        errorList.add(new ProjectCheckErrorBean(checkErrorTitle, message, -40));
                        checkResult = -40;
                    } else {
                        //2、清除历史备份文件
                        if (!deleteEarlyBackupFile(getAutoBackPath(zdbPath))) {
                            String message = (isCloseProject ? "关闭工程时" : "打开工程时") + "ZDB文件自动备份错误：清除历史备份文件失败！";
                            errorList.add(new ProjectCheckErrorBean(checkErrorTitle, message, -41));
                            checkResult = -41;
                        } else {
                            checkResult = 0;
                        }
                    }
                } else {
                    //如果备份执行失败，清理文件夹下已创建可能已损坏的文件
                    clearBackupFailFile(zdbPath);
                    //备份执行失败，检查异常
                    checkResult = -30;
                }
            }
        }
        return checkResult;
    }


    /**
     * 清理异常备份文件
     */
    private void clearBackupFailFile(String zdbPath) {
        String dataPath = getAutoBackPath(zdbPath);
        File[] backUpFiles = getBackupFiles(dataPath);
        if (backUpFiles != null && backUpFiles.length != 0) {
            //根据文件名中的时间戳，获取最近创建的文件
            File latestFile = getBackupFileByTiming(backUpFiles, AUTOBACKUP_FILE_TIME_LATEST);
            //删除最近创建的文件
            if (latestFile != null && latestFile.exists() && createdBackupPath != null
                    && latestFile.getName().equals(new File(createdBackupPath).getName())) {
                latestFile.delete();
            }
        }
    }

    /**
     * Checks run in order: integrity first (-200), then free space (-21), then the hash
     * comparison. A later check is skipped once an earlier one fails.
     */
    private int checkBackupEnvironment(String zdbPath, List<ProjectCheckErrorBean> errorList, boolean isCloseProject) {
        int result = 0;
        //1.数据库文件是否损坏
        boolean checkResult = getDataIntegrityCheck(zdbPath);
        if (checkResult) {
            String message = (isCloseProject ? "关闭工程时" : "打开工程时") + "ZDB文件自动备份失败：数据库文件（zdb）已损坏，请检查并确认数据库文件是否正常后再重新打开工程！";
            errorList.add(new ProjectCheckErrorBean(checkErrorTitle, message, -200));
            MZLog.MZStabilityLog("检查备份环境出错，原因 " + message);
            result = -200;
        } else {
            //2.检查备份目标路径所在设备内存空间是否充足
            if (!FileUtils.hasEnoughMemory(zdbPath))//zdb文件路径
            {
                String message = (isCloseProject ? "关闭" : "打开") + "工程时，ZDB文件自动备份失败:\n设备剩余存储空间不足导致自动备份失败，继续" + (isCloseProject ? "关闭" : "打开") + "工程将不会自动备份，请先清理出足够空间后再自动备份！\n" + "建议：请先退出程序手动清理出足够空间后，再进行自动备份操作！";
                errorList.add(new ProjectCheckErrorBean(checkErrorTitle, message, -21));
                MZLog.MZStabilityLog("判断备份空间是否充足，原因 " + message);
                result = -21;
            } else {
                //3.是否需要备份
                result = isNeedBackup(zdbPath) ? 1 : 0;
            }
        }
        return result;
    }


    /**
     * 数据库完整性检查未通过时返回true
     */
    private boolean getDataIntegrityCheck(String zdbPath) {
        // Opened read-only so the check cannot modify the file being backed up.
        // A corrupt file is kept in place so that it is reported as damaged.
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(zdbPath, null, SQLiteDatabase.OPEN_READONLY, new DatabaseErrorHandler() {
                @Override
                public void onCorruption(SQLiteDatabase dbObj) {
                }
            });
            List<ProjectCheckErrorBean> errorList = new ArrayList<>();
            // The validity checker's own error list is local and discarded; only its boolean
            // result is used here, negated so that true means the check failed.
            return !DatabaseValidityCheck.getInstance().dataIntegrityCheck(db, errorList);
        } catch (SQLiteDatabaseCorruptException e) {
            // A corrupt-file exception while opening or checking is also reported as a failed
            // integrity check instead of being thrown to the caller.
            return true;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns an empty string for empty input. It returns the path unchanged when it ends in
     * ".zdb" (in any case, ignoring surrounding spaces). Otherwise it looks for a ZDB file in the
     * directory that contains the given path.
     */
    public String getZDBPath(String path) {
        String zdbPath;
        if (TextUtils.isEmpty(path)) {
            zdbPath = "";
        } else {
            zdbPath = path;
            if (!zdbPath.trim().toUpperCase().endsWith(".ZDB")) {
                // May yield null when that directory holds zero or several ZDB files; autoBackup's
                // isEmpty check treats null as not found.
                zdbPath = getZDBFile(new File(zdbPath).getParent());
            }
        }
        return zdbPath;
    }

    private boolean isNeedBackup(String zdbPath) {
        boolean isCompareHashCode = compareHashCodeValue(zdbPath);
        MZLog.MZStabilityLog("判断当前ZDB数据库文件Hash值与上一次ZDB文件备份的Hash值是否相等" + isCompareHashCode);
        return !isCompareHashCode;
    }


    /**
     * Hashes the live ZDB file, not the backup copy, so the next compareHashCodeValue call can
     * tell whether the database changed.
     */
    private boolean updateHashAndSaveZDBHashToFile(String zdbPath) {
        String zdbHashCodeValue = getFileMD5(new File(zdbPath));
        String hashCodeAutoBackPath = getZDBFileSavedHashValueFilePath(zdbPath);
        return FileUtils.saveFileFromString(zdbHashCodeValue, new File(hashCodeAutoBackPath), false);
    }


    /**
     * 将ZDB文件Hash值与上一次备份完成保存的Hash值进行对比
     */
    private boolean compareHashCodeValue(String zdbPath) {
        String lastZDBHashCodeValue = getLashZDBFileHashValue(zdbPath);//1、获取上一次保存的Hash值
        boolean isEqual = false;
        if (TextUtils.isEmpty(lastZDBHashCodeValue)) {//2、上一次没有保存Hash值，则认为需要备份
            isEqual = false;
        } else {//3、再计算当前备份的ZDB文件Hash值。
            // 4、将当前ZDB文件Hash值与上一次备份完成保存的Hash值进行比较，相同返回true，不相同返回false
            String currentZDBHashCodeValue = getFileMD5(new File(zdbPath));
            // Hex digests are compared without regard to case, so a saved hash in upper case still
            // matches.
            isEqual = currentZDBHashCodeValue.equalsIgnoreCase(lastZDBHashCodeValue) ? true : false;
        }
        return isEqual;
    }

    /**
     * 获取上一自动备份保存的ZDB文件Hash值
     */
    private String getLashZDBFileHashValue(String zdbPath) {
//        1、如果没有保存上一次ZDB文件Hash值的文件，返回空字符串""
        String lastZDBHashFilePath = getZDBFileSavedHashValueFilePath(zdbPath);

        String hashValue = "";
        if (!TextUtils.isEmpty(lastZDBHashFilePath) && new File(lastZDBHashFilePath).exists()) {
//        2、如果有文件，读取里面当前保存的Hash值
            List<String> hashCodeList = FileUtils.getFileLineList(new File(lastZDBHashFilePath));
//        3、如果读取后，文件Hash集合为空，或者其中保存Hash值的数量不为一条，返回空字符串""，否则，返回保存的唯一一条Hash值
            hashValue = (hashCodeList.isEmpty() || hashCodeList.size() != 1) ? "" : hashCodeList.get(0);
        }
        return hashValue;
    }


    private String getZDBFileSavedHashValueFilePath(String zdbPath) {
        String backUpParentPath = getAutoBackPath(zdbPath);
        // The hash file sits in the backup folder and is named after the ZDB file, for example
        // "proj.zdb_backup_hash". It does not end in ".back", so getBackupFiles never lists it.
        String hashCodeFileName = new File(zdbPath).getName() + "_backup_hash";
        String zdbAutobackFilePath = backUpParentPath + File.separator + hashCodeFileName;
        return zdbAutobackFilePath;
    }

    /**
     * 通过比较最新的当期数据库ZDB文件和最新的一次备份的ZDB文件Hash值是否相等进行判断
     */
    private boolean isEqualHashCodeByBackupFileAndNewFile(String zdbPath) {

        MZLog.MZStabilityLog("");
        boolean isEqual = false;
        String dataPath = getAutoBackPath(zdbPath);
        File[] backUpFiles = getBackupFiles(dataPath);
        if (backUpFiles != null && backUpFiles.length != 0) {
            File latestFile = getBackupFileByTiming(backUpFiles, AUTOBACKUP_FILE_TIME_LATEST);
            String hashCodeZDBPath = getFileMD5(new File(zdbPath));
            String hashCodeLatestFile = getFileMD5(latestFile);
            if (TextUtils.isEmpty(hashCodeZDBPath) && TextUtils.isEmpty(hashCodeLatestFile)) {
                isEqual = false;
            } else {
                isEqual = hashCodeZDBPath.equals(hashCodeLatestFile);
            }
        } else {
            isEqual = false;
        }
        return isEqual;
    }

    /**
     * Returns an empty string for a null, missing or non-regular file, and also when hashing
     * fails. It reads the file in 30 KB chunks so that large databases are not loaded into memory
     * at once.
     */
    private static String getFileMD5(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return "";
        }
        String md5 = "";
        MessageDigest digest;
        FileInputStream in = null;
        byte[] buffer = new byte[30 * 1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] hash = digest.digest();
            md5 = hash2md5(hash);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return md5;
    }

    /**
     * Writes each byte as two lowercase hex digits, adding a leading zero below 0x10: byte 0x0A
     * gives "0a" and byte -1 (0xFF) gives "ff", so a 16-byte MD5 becomes 32 characters.
     */
    private static String hash2md5(byte[] hash) {
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10)
                sb.append("0");
            sb.append(Integer.toHexString(b & 0xFF));
        }
        return sb.toString();
    }


    /**
     * Returns a path only when exactly one file ends in ".zdb" (in any case); it returns null for
     * none, several, or a directory that cannot be listed.
     */
    private String getZDBFile(String fileAbsolutePath) {
        File[] files = new File(fileAbsolutePath).listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.toUpperCase().endsWith(".ZDB");
            }
        });
        if (files == null || files.length != 1) {
            return null;
        }
        return files[0].getAbsolutePath();
    }


    private boolean backupZDB(String zdbPath, List<ProjectCheckErrorBean> errorList, boolean isCloseProject) {
        boolean result = false;
        String backupPath = getBackupPath(zdbPath);
        MZLog.MZStabilityLog("getBackupPath = " + backupPath);
        // Whether the target existed is recorded before the copy, so createdBackupPath is set only
        // for a file that this copy created.
        boolean existed = new File(backupPath).exists();
        result = backupDB(zdbPath, backupPath, errorList, isCloseProject, true);
        createdBackupPath = (!existed && new File(backupPath).exists()) ? backupPath : null;
        return result;
    }

    /**
     * Shared by automatic and manual backups; isAutoBackup selects the message wording. It returns
     * false after adding a -30 error when the target file cannot be created, or a -400 error when
     * the copy returns a code other than OK or DONE.
     */
    public static boolean backupDB(String sourcePath, String destPath, List<ProjectCheckErrorBean> errorList, boolean isCloseProject, boolean isAutoBackup) {

        MZLog.MZStabilityLog((isCloseProject ? "关闭工程时" : "打开工程时") + "备份");
        long start = System.currentTimeMillis();
        MZLog.MZStabilityLog("sourcePath = " + sourcePath + ", destPath " + destPath);

        UniNativeDB db = new UniNativeDB();
        File destFile = new File(destPath);
        if (!destFile.exists()) {
            try {
                // The empty target file is created first so that the native handle opened on
                // destPath refers to an existing file.
                destFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                MZLog.MZStabilityLog("创建备份目标数据库文件失败");
                String message = isAutoBackup ? (isCloseProject ? "关闭工程时" : "打开工程时") + "自动备份失败：创建自动备份目标数据库文件失败！" : "数据备份失败：创建备份目标数据库ZDB文件失败！";
                errorList.add(new ProjectCheckErrorBean(checkErrorTitle, message, -30));
                return false;
            }
        }

        UniNativeDB destDb = new UniNativeDB(destPath);
        UniNativeDB sourceDb = new UniNativeDB(sourcePath);
        // 初始化 sqlite3_backup 句柄
        NativeDBBackUp backUp = db.initBackupHandle(destDb, "main", sourceDb, "main");
        // A step count of -1 is passed, as in SQLite's online backup API, where a negative count
        // asks for all pages in one step. Only this step's code decides success; the finish code
        // is logged but not checked.
        int code = db.backupStep(backUp, -1);
        MZLog.MZStabilityLog("db.backupStep(backUp, -1) = " + code);
        int finishCode = db.backupFinish(backUp);
        MZLog.MZStabilityLog(" db.backupFinish(backUp) = " + finishCode);

        // Both handles are closed before the result is judged, so they are released on both
        // success and failure.
        destDb.close();
        MZLog.MZStabilityLog(" destDb.close()");
        sourceDb.close();
        MZLog.MZStabilityLog("sourceDb.close()");

        boolean result = (code == SQLITE_OK || code == SQLITE_DONE) ? true : false;

        long useTime = System.currentTimeMillis() - start;
        MZLog.MZStabilityLog(result ? "备份zdb成功" : "备份zdb失败" + "(" + result + ")" + "， 耗时 " + useTime + "ms");

        if (!result) {

            String message = isAutoBackup ? (isCloseProject ? "关闭工程时" : "打开工程时") + "自动备份失败，原因：复制ZDB数据库文件出错，错误CODE（" + code + "）" + "，若继续操作工程时可能会产生数据错误，程序将自动退出，请重新运行程序！" : "数据备份失败，原因：复制ZDB数据库文件出错，错误CODE（" + code + "）" + "，若继续操作工程时可能会产生数据错误，程序将自动退出，请重新运行程序！";
            errorList.add(new ProjectCheckErrorBean(checkErrorTitle, message, -400));
        }
        return result;
    }

    @NonNull
    private String getBackupPath(String zdbPath) {
        String dataPath = getAutoBackPath(zdbPath);
        // getAutoBackPath already ends with a separator, so the name can be appended directly.
        return dataPath + getBackupName(zdbPath);
    }

    /**
     * Drops the last extension and adds "_", a timestamp in TIME_FORMAT and ".back": "proj.zdb"
     * becomes "proj_" plus the timestamp plus ".back".
     */
    private String getBackupName(String zdbPath) {
        MZLog.MZStabilityLog("");
        String name = new File(zdbPath).getName();
        if (name.contains(".")) {
            name = name.substring(0, name.lastIndexOf("."));
        }
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
        return name + "_" + format.format(new Date(System.currentTimeMillis())) + ".back";
    }

    private String getAutoBackPath(String zdbPath) {
        // Backups are grouped by the name of the folder that holds the ZDB file, under the app
        // root in the automatic-backup subfolder. The folder is created on first use, and the
        // returned path ends with a separator.
        String name = new File(zdbPath).getParentFile().getName();
        String backUpParentPath = MapzoneConfig.getInstance().getMZRootPath() + File.separator + "备份" + File.separator + "自动备份" + File.separator + name + File.separator;
        File backupDir = new File(backUpParentPath);
        if (!backupDir.exists()) {
            backupDir.mkdirs();
        }
        return backUpParentPath;
    }


    /**
     * Returns true when nothing needed deleting. For example, 53 ".back" files with a limit of 50
     * mean three rounds, each removing the file with the earliest timestamp in its name; any
     * failed delete makes the result false.
     */
    private boolean deleteEarlyBackupFile(String dataPath) {
        boolean success = true;
        File[] backUpFiles = getBackupFiles(dataPath);
        if (backUpFiles != null && backUpFiles.length > autoBackMaxCount) {
            int deleteFileCount = backUpFiles.length - autoBackMaxCount;
            int deleteFileFail = 0;
            for (int i = 0; i < deleteFileCount; i++) {
                File delFile = getBackupFileByTiming(backUpFiles, AUTOBACKUP_FILE_TIME_EARLIEST);
                if (delFile != null && delFile.exists()) {
                    boolean deleteResult = delFile.delete();
                    if (!deleteResult)
                        deleteFileFail++;
                    else
                        // 重新获取剩余备份文件，以便下一轮找到新的最早文件
                        backUpFiles = getBackupFiles(dataPath);
                }
            }

            if (deleteFileFail != 0) {
                success = false;
            }
        }
        return success;
    }

    private File[] getBackupFiles(String dataPath) {
        File[] backUpFiles = new File(dataPath).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {

                return name.toLowerCase().endsWith(".back");
            }
        });
        return backUpFiles;
    }


    private File getBackupFileByTiming(File[] backUpFiles, int modifyTimeStatus) {
        MZLog.MZStabilityLog((""));

        File file = null;
        long fileTime = 0L;
        if (backUpFiles == null || backUpFiles.length == 0) {
            file = null;

        } else {
            for (File backUpFile : backUpFiles) {
                // Files listed here end in ".back", so a dot is always present; names without "_"
                // have no timestamp and are skipped.
                String backUpFileName = backUpFile.getName().substring(0, backUpFile.getName().lastIndexOf("."));
                if (backUpFileName.contains("_")) {
                    String backUptime = backUpFileName.substring(backUpFileName.lastIndexOf("_") + 1, backUpFileName.length());
                    long thisTime = transStringtoLong(backUptime);
                    // A time of 0 means nothing has been picked yet, so the first file with a
                    // timestamp becomes the first candidate.
                    if (fileTime == 0) {
                        fileTime = thisTime;
                        file = backUpFile;
                    } else {
                        switch (modifyTimeStatus) {
                            case AUTOBACKUP_FILE_TIME_EARLIEST:
                                if (fileTime > thisTime) {
                                    fileTime = thisTime;
                                    file = backUpFile;
                                }
                                break;
                            case AUTOBACKUP_FILE_TIME_LATEST:
                                if (fileTime < thisTime) {
                                    fileTime = thisTime;
                                    file = backUpFile;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        return file;
    }


    /**
     * An empty string or "0" maps to the current time. Text that does not match TIME_FORMAT leaves
     * the result at 0 after the parse error is printed.
     */
    private long transStringtoLong(String timeStr) {
        MZLog.MZStabilityLog((""));
        long time = 0;
        if (TextUtils.isEmpty(timeStr) || timeStr.equals("0")) {
            time = System.currentTimeMillis();
        } else {
            DateFormat format = new SimpleDateFormat(TIME_FORMAT);
            try {
                time = format.parse(timeStr).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return time;
    }
}
