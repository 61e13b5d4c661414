/*
 * Makes a manual backup of the currently opened data set to one of three roots: the project backup
 * folder, an app folder on an external SD card, or a folder under a USB OTG path. The constructor
 * resolves those roots through initBackUpPath, and every later call reads them. backUp picks a
 * root and makes a per-data subfolder. It then checks free space, zips the data directory's files
 * into a timestamped ".back" archive, and copies attachments incrementally. The file "附件名称列表.list"
 * in that subfolder is shared: its first line holds the last backup time and later lines name
 * copied attachments. getLastBackUpTime reads those times back.
 */
package cn.dradavo.mapzone.util;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.data.provider.SQLiteDataProvider;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.utils.DataServiceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;

public class BackupUtils {
    // 路径方式
    public static final String BACKUP_TO_SDPATH = "BACKUP_TO_SDPATH";
    public static final String BACKUP_TO_OTSPATH = "BACKUP_TO_OTSPATH";
    public static final String BACKUP_TO_ROOTPATH = "BACKUP_TO_ROOTPATH";
    // 备份方式
    public static final String BACKUP = "BACKUP"; // 增量备份
    public static final String BACKUP_DATA = "BACKUP_DATA";
    public static final String BACKUP_DATA_AND_ATTACHMENT = "BACKUP_DATA_AND_ATTACHMENT";
    public static final String BACKUP_ALL = "BACKUP_ALL";
    // 手工备份错误码
    public static final int BACKUP_ERROR_NOT_OPEN_DATA = -1;
    public static final int BACKUP_ERROR_OTHER = -2;
    public static final int BACKUP_ERROR_NOT_SDCARD = -3;
    public static final int BACKUP_ERROR_NOT_USBOTG = -4;
    public static final int BACKUP_ERROR_SPACE_NOT_ENOUGH = -5;
    public static final int BACKUP_COPY_ERROR = -6;
    // 手工备份错误标题
    public static final String BACKUP_ERROR_TAG = "手工备份失败";

    private Context context;
    private File backUp;
    private File backUpToSD;
    private File backUpToUSBOTG;
    /**
     * Running total for the recursive getAllFileLength; getPhotoNeedSpace resets it before each
     * measurement.
     */
    long photoLength = 0;
    private MapzoneConfig config;

    /**
     * The roots are fixed here from the given paths and config, so a later card change needs a new
     * instance.
     */
    public BackupUtils(String extSdcardPath, String usbOtg, Context context) {
        this.context = context;
        config = MapzoneConfig.getInstance(context);
        initBackUpPath(extSdcardPath, usbOtg);
    }

    /**
     * Returns 0 on success or a negative code, and adds a ProjectCheckErrorBean to errorList on
     * each failure path.
     */
    public int backUp(String backUpPathMode, List<ProjectCheckErrorBean> errorList) throws IOException {
        int checkErrorCode = BACKUP_ERROR_OTHER;
        MZLog.MZStabilityLog("backUp手工备份开始");
        boolean isHaveEnough = true;
        if (TextUtils.isEmpty(config.getDataName())) {
            errorList.add(new ProjectCheckErrorBean(BackupUtils.BACKUP_ERROR_TAG, "没有打开数据", BACKUP_ERROR_NOT_OPEN_DATA));
            checkErrorCode = BACKUP_ERROR_NOT_OPEN_DATA;
        } else {
            String backupPath = "";
            // checkErrorCode is reused as a selector (0 project, 1 SD, 2 OTG). An unknown mode
            // leaves it at -2, so backupPath stays "". getSDAvailableSize("") then returns 0,
            // which is below the 20 MiB minimum, and the call ends with
            // BACKUP_ERROR_SPACE_NOT_ENOUGH.
            switch (backUpPathMode) {
                case BACKUP_TO_ROOTPATH:
                    checkErrorCode = 0;
                    break;
                case BACKUP_TO_SDPATH:
                    checkErrorCode = 1;
                    break;
                case BACKUP_TO_OTSPATH:
                    checkErrorCode = 2;
                    break;
            }
            switch (checkErrorCode) {
                case 0:// 相对项目BACKUP文件夹
                    backupPath = backUp.getAbsolutePath();
                    break;
                case 1:// 相对外置sd卡
                    if (backUpToSD != null && backUpToSD.exists()) {
                        backupPath = backUpToSD.getAbsolutePath();
                    } else {
                        errorList.add(new ProjectCheckErrorBean(BackupUtils.BACKUP_ERROR_TAG, "没有找到外置sd卡", BACKUP_ERROR_NOT_SDCARD));
                        return BACKUP_ERROR_NOT_SDCARD;
                    }
                    break;
                case 2:// 相对USBOTG卡
                    // initBackUpPath always assigns this field. If mkdirs cannot create the
                    // folder, for example when no drive is mounted, the second exists() check
                    // fails.
                    if (!backUpToUSBOTG.exists()) {
                        backUpToUSBOTG.mkdirs();
                    }
                    if (!backUpToUSBOTG.exists()) {
                        errorList.add(new ProjectCheckErrorBean(BackupUtils.BACKUP_ERROR_TAG, "没有找到usbotg", BACKUP_ERROR_NOT_USBOTG));
                        return BACKUP_ERROR_NOT_USBOTG;
                    }
                    backupPath = backUpToUSBOTG.getAbsolutePath();
                    break;
            }
            // The data name is the subfolder, so each data set keeps its own archives and list
            // file on a root.
            File backUpPath = getBackUpDataNamePath(backupPath);
            MZLog.MZStabilityLog("手工备份备份目录：" + backUpPath);
            File backupAttctFile = new File(backUpPath + "/附件名称列表.list");
            // haveEnoughSpace returns true when space suffices, so after the negation isHaveEnough
            // is true when space is short.
            isHaveEnough = !haveEnoughSpace(backupPath, backupAttctFile);
            MZLog.MZStabilityLog("手工备份是否有足够的空间：" + isHaveEnough);
            if (isHaveEnough) {
                checkErrorCode = BACKUP_ERROR_SPACE_NOT_ENOUGH;
                errorList.add(new ProjectCheckErrorBean(BackupUtils.BACKUP_ERROR_TAG, "空间不够", BACKUP_ERROR_SPACE_NOT_ENOUGH));
            } else {
                checkErrorCode = backUpDataAndPhoto(backUpPath, backupAttctFile, errorList);
            }
        }
        return checkErrorCode;
    }

    /**
     * Builds backupPath + "/" + data name and creates it if absent. An empty backupPath yields "/"
     * + data name.
     */
    public File getBackUpDataNamePath(String backupPath) {
        File tempFile = new File(backupPath + "/" + config.getDataName());
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        return tempFile;
    }

    /**
     * The project backup folder is created right away. The SD folder is only set up when
     * extSdcardPath is non-empty, and stays null otherwise, which backUp and getLastBackUpTime
     * check for.
     */
    public void initBackUpPath(String extSdcardPath, String usbOtg) {
        backUp = new File(MapzoneConfig.getInstance().getMZBackUpPath());
        if (!backUp.exists()) {
            backUp.mkdirs();
        }

        if (!TextUtils.isEmpty(extSdcardPath)) {
            context.getExternalFilesDir(null);
            // Points at the app's package folder under Android/data on the card rather than the
            // card root.
            backUpToSD = new File(extSdcardPath + "/Android/data/" + context.getPackageName() + "/files");
            if (!backUpToSD.exists()) {
                backUpToSD.mkdirs();
            }
        }

        // Not created here; backUp calls mkdirs only when OTG mode is chosen.
        backUpToUSBOTG = new File(usbOtg + "/" + config.getAppName());
    }

    // 备份附件
    private boolean backUpAttachment(List<String> listWirte, String filePath) {
        MZLog.MZStabilityLog("开始手工备份附件");
        File zdbFile = getZdbFile(new File(config.getLastMzmapPath()).getParentFile());
        boolean result = true;
        IDataProvider provider = DataManager.getInstance().getMetaDataProvider();
        if (provider == null || !(provider instanceof SQLiteDataProvider)) {
            return false;
        }

        SQLiteDataProvider dataProvider = (SQLiteDataProvider) provider;
        boolean isHave = dataProvider.isHaveTable("FS_DOCUMENT");
        if (!isHave) {
            MZLog.MZStabilityLog("手工备份附件错误：FS_DOCUMENT不存在");
            result = false;
        } else {
            RecordSet rs = dataProvider.rawQuery("SELECT * FROM FS_DOCUMENT");
            if (rs != null && rs.size() != 0) {
                StringBuilder tempPath = new StringBuilder();
                // The attachment root is the folder holding the .zdb file, not the backup folder.
                String zdbpath = zdbFile.getParent();

                ArrayList<DataRow> files = rs.getDataRows();
                String path, name, mzguid;
                for (DataRow dataRow : files) {
                    // One builder is reused per row, so it must be cleared before the next path is
                    // appended.
                    tempPath.delete(0, tempPath.length());
                    path = dataRow.getValue("ADJUNCT_PATH");
                    name = dataRow.getValue("ADJUNCT_NAME");
                    mzguid = dataRow.getValue("MAIN_BODY_GUID");
                    // The key joins MAIN_BODY_GUID and ADJUNCT_NAME. The same name under two GUIDs
                    // is therefore copied twice, and rows already recorded are skipped.
                    if (!listWirte.contains(mzguid + "_" + name + "\n")) {
                        tempPath.append(zdbpath).append("/附件/").append(path).append("/").append(name);

                        File attToFile = new File(tempPath.toString());
                        File attFromFile = new File(filePath + "/附件/" + path + "/" + name);

                        // attToFile is the project's attachment and attFromFile is the target
                        // under the backup folder. The entry is added only once the target exists,
                        // so a missing source or failed copy is retried on later runs.
                        if (attToFile.exists()) {
                            DataServiceUtils.copyfile(attToFile, attFromFile, true);
                            if (attFromFile.exists()) {
                                listWirte.add(mzguid + "_" + name + "\n");
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    // 读取文件信息
    private List<String> getListFile(File backupAttctFile, String time) {
        try {
            List<String> listWrite = new ArrayList<String>();
            if (!backupAttctFile.exists()) {
                listWrite.add(time + "\n");
            } else {
                String line;
                InputStream instream = new FileInputStream(backupAttctFile);
                if (instream != null) {
                    InputStreamReader inputreader
                            = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    while ((line = buffreader.readLine()) != null) {
                        listWrite.add(line + "\n");
                    }
                    instream.close();
                }
                if (listWrite.isEmpty()) {
                    listWrite.add(time + "\n");
                } else if (!TextUtils.isEmpty(time)) {
                    listWrite.set(0, time + "\n");
                }
            }
            return listWrite;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 记录备份过的文件
    private void editListFile(File backupAttctFile, List<String> listWrite) {
        try {
            if (!backupAttctFile.exists()) {
                backupAttctFile.createNewFile();
            }
            FileWriter fw = new FileWriter(backupAttctFile);
            for (int i = 0; i < listWrite.size(); i++) {
                fw.write(listWrite.get(i));
            }
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first line of the list file under each root and returns the largest as a
     * yyyyMMddHHmmss number. SD and OTG are read only when their folders exist, and the project
     * folder always. A line that does not parse, such as "null", leaves that root at 0.
     */
    public long getLastBackUpTime() {

        File backupAttctFile = null;
        long sdBackUpTime = 0;
        long otsBackUpTime = 0;
        long autoBackUpTime = 0;
        String filePath;
        // 外置sd
        if (backUpToSD != null && backUpToSD.exists()) {
            filePath = backUpToSD.getAbsolutePath();
            File backUpPath = new File(filePath + "/" + config.getDataName());
            backupAttctFile = new File(backUpPath + "/附件名称列表.list");
            List<String> fileList = getListFile(backupAttctFile, null);

            String time = fileList.get(0);

            try {
                sdBackUpTime = Long.parseLong(time.replace("\n", ""));
            } catch (Exception e) {
            }
        }

        // USBOTG
        if (backUpToUSBOTG.exists()) {
            filePath = backUpToUSBOTG.getAbsolutePath();
            File backUpPath = new File(filePath + "/" + config.getDataName());
            backupAttctFile = new File(backUpPath + "/附件名称列表.list");
            List<String> fileList = getListFile(backupAttctFile, null);

            String time = fileList.get(0);

            try {
                otsBackUpTime = Long.parseLong(time.replace("\n", ""));
            } catch (Exception e) {
            }
        }

        // 项目BACKUP文件夹
        filePath = backUp.getAbsolutePath();
        File backUpPath = new File(filePath + "/" + config.getDataName());
        backupAttctFile = new File(backUpPath + "/附件名称列表.list");
        List<String> fileList = getListFile(backupAttctFile, null);

        String time = fileList.get(0);
        try {
            autoBackUpTime = Long.parseLong(time.replace("\n", ""));
        } catch (Exception e) {
        }

        // Takes the maximum of the three. Example: ots 5, sd 5, auto 3. Since 5 > 5 is false it
        // compares sd with auto and returns 5.
        return otsBackUpTime > sdBackUpTime ? otsBackUpTime > autoBackUpTime ? otsBackUpTime : autoBackUpTime : sdBackUpTime > autoBackUpTime ? sdBackUpTime : autoBackUpTime;
    }

    public File getBackUp() {
        return backUp;
    }

    public File getBackUpToSD() {
        return backUpToSD;
    }

    public File getBackUpToUSBOTG() {
        return backUpToUSBOTG;
    }

    /**
     * One timestamp names the archive folder and also becomes the list file's first line, so both
     * record the same moment. Attachments are copied only after the data archive succeeds (code
     * 0).
     */
    private int backUpDataAndPhoto(File backUpPath, File backupAttctFile, List<ProjectCheckErrorBean> errorList) throws IOException {
        MZLog.MZStabilityLog("开始手工备份数据工程和照片");
        String time = getCurrentTime();
        int checkErrorCode = backUpData(backUpPath, time, errorList);
        if (checkErrorCode == 0) {
            backupPhotos(backUpPath.toString(), backupAttctFile, time);
        }

        return checkErrorCode;
    }

    /**
     * Codes with no case, including 1, 2 and BACKUP_COPY_ERROR, give an empty string.
     */
    public String getErrorMessage(int checkErrorCode) {
        String errorMessage = "";
        switch (checkErrorCode) {
            case BACKUP_ERROR_NOT_OPEN_DATA:
                errorMessage = "没有打开数据";
                break;
            case 0:
                errorMessage = "备份成功";
                break;
            case BACKUP_ERROR_NOT_SDCARD:
                errorMessage = "没有检测到外置SD卡";
                break;
            case BACKUP_ERROR_NOT_USBOTG:
                errorMessage = "没有检测到UTG U盘";
                break;
            case BACKUP_ERROR_SPACE_NOT_ENOUGH:
                errorMessage = "ZDB文件自动备份失败：设备剩余空间不足，请手动释放足够的空间后再进行备份！";
                break;
            case BACKUP_ERROR_OTHER:
                errorMessage = "备份失败";
                break;
        }
        return errorMessage;
    }

    /**
     * Stages the files in a timestamped folder, zips the staged copies to that folder name plus
     * ".back", then deletes the folder. Each .zdb goes through AutoBackupUtils.backupDB. Other
     * plain files are copied, and subfolders are skipped. An empty file list records
     * BACKUP_ERROR_NOT_OPEN_DATA and returns -1.
     */
    private int backUpData(File backUpPath, String time, List<ProjectCheckErrorBean> errorList) throws IOException {
        int checkErrorCode = -1;
        List<File> files = getBackUpFiles(new File(config.getLastMzmapPath()).getParentFile());

        if (!files.isEmpty()) {
            String filePath = getBackUpFilePath(backUpPath, time);
            ArrayList<File> backFiles = new ArrayList<>();
            File newFile = new File(filePath);
            if (!newFile.exists()) {
                newFile.mkdirs();
            }
            File backupFile;
            for (File file : files) {
                if (file.getName().toLowerCase().endsWith(".zdb")) {
                    boolean backupResult = AutoBackupUtils.backupDB(file.getAbsolutePath(), filePath + File.separator + file.getName(), errorList, false, false);
                    if (backupResult) {
                        backupFile = new File(filePath + File.separator + file.getName());
                        backFiles.add(backupFile);
                    } else {
                        // A failed .zdb backup drops the whole staging folder, so no partial
                        // archive is left. The code returned is read from errorList's first entry.
                        // That entry is the backupDB error only when the list held nothing before.
                        FileUtils.deleteDir(filePath + File.separator);
                        checkErrorCode = errorList.get(0).getCheckErrorCode();
                        return checkErrorCode;
                    }
                } else {
                    if (!file.isDirectory()) {
                        String newName = filePath + File.separator + file.getName();
                        boolean copyResult = FileUtils.copyFile(file.getAbsolutePath(), newName);
                        // 拷贝失败的文件不放入备份包
                        if (copyResult) {
                            backupFile = new File(newName);
                            backFiles.add(backupFile);
                        }
                    }
                }
            }
            ZipUtils.zipFileList(backFiles, new File(filePath + ".back"));
            FileUtils.deleteDir(filePath);
            checkErrorCode = 0;
        } else {
            errorList.add(new ProjectCheckErrorBean(BACKUP_ERROR_TAG, "没有打开数据", BACKUP_ERROR_NOT_OPEN_DATA));
        }

        return checkErrorCode;
    }

    private void backupPhotos(String filePath, File backupAttctFile, String time) {
        // The list is rewritten even when backUpAttachment returns false, so the new time is saved
        // whether or not copies succeed.
        List<String> fileList = getListFile(backupAttctFile, time);
        boolean result = backUpAttachment(fileList, filePath);
        MZLog.MZStabilityLog("增量备份附件执行结果：" + result);
        editListFile(backupAttctFile, fileList);
    }

    /**
     * Example: backUpPath "/b/D" with time T gives "/b/D/数据备份_T"; backUpData adds ".back" for the
     * archive.
     */
    private String getBackUpFilePath(File backUpPath, String time) {
        return backUpPath.getAbsolutePath() + File.separator + "数据备份_" + time;
    }

    /**
     * Fourteen digits at second resolution. getLastBackUpTime parses it with Long.parseLong, so a
     * larger number means a later backup.
     */
    private String getCurrentTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return simpleDateFormat.format(new Date());
    }

    /**
     * Drops backup copies, the abandon marker and SQLite "-journal", "-wal" and "-shm" sidecars.
     * The first test compares the text after the last dot, which is the whole name when there is
     * no dot. That also drops the "附件" folder itself.
     */
    private List<File> getBackUpFiles(File dataPathFile) {
        File[] dataPathFiles = dataPathFile.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return !name.substring(name.lastIndexOf(".") + 1).equals("附件")
                        && !name.toLowerCase().endsWith(".backup")
                        && !name.toLowerCase().endsWith("_backup")
                        && !name.toLowerCase().endsWith("dradavo.zmd.abandon")
                        && !name.toLowerCase().endsWith("-journal")
                        && !name.toLowerCase().endsWith("-wal")
                        && !name.toLowerCase().endsWith("-shm")
                        ;
            }
        });

        List<File> files = new ArrayList<>();
        for (File file : dataPathFiles) {
            files.add(file);
        }
        return files;
    }

    // 数据目录下的第一个zdb文件
    private File getZdbFile(File dataPathFile) {
        File[] zdbFiles = dataPathFile.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".zdb");
            }
        });
        return zdbFiles != null && zdbFiles.length > 0 ? zdbFiles[0] : null;
    }

    /**
     * Needs 20 MiB plus the size of attachments not yet in the list. Example: 30 MiB of new
     * attachments needs 50 MiB free. Time "0" only fills the in-memory first line; the file is not
     * rewritten here.
     */
    private boolean haveEnoughSpace(String path, File backupAttctFile) {
        long t = getSDAvailableSize(path);
        // 20 * 1024 * 1024 = 20,971,520, which fits in int before being widened to long.
        long m = 20 * 1024 * 1024;//默认保留20M

        List<String> fileList = getListFile(backupAttctFile, "0");
        long photolength = getPhotoNeedSpace(fileList);

        m = m + photolength;
        MZLog.MZStabilityLog("设备剩余内存: " + t + " 照片需占用内存: " + photolength + "手工备份需占用总内存: " + m);

        return t >= m;
    }

    /**
     * An empty path returns 0 without touching StatFs, so the caller always sees too little space.
     */
    private long getSDAvailableSize(String path) {
        long t = 0;
        if (TextUtils.isEmpty(path)) {
            return t;
        }

        File statFs = new File(path);
        // Both block values are stored in long before multiplying, so large cards do not overflow
        // int.
        StatFs stat = new StatFs(statFs.getPath());

        // 获取单个数据块的大小(Byte)
        long blockSize = stat.getBlockSize();
        // 获取空闲数据块的数量
        long availableBlocks = stat.getAvailableBlocks();

        // 空闲空间
        t = availableBlocks * blockSize;
        return t;
    }

    // 获取所有要备份的照片大小
    private long getPhotoNeedSpace(List<String> fileList) {

        File dataPathFile = new File(config.getLastMzmapPath()).getParentFile();

        File photoFile = new File(dataPathFile + "/附件/");
        photoLength = 0;
        return getAllFileLength(photoFile, fileList);
    }

    // 获取所有文件大小
    private long getAllFileLength(File photoFile, List<String> fileList) {

        File[] files = photoFile.listFiles();

        if (files == null || files.length == 0) {
            return 0;
        }

        for (File file : files) {
            if (!file.isDirectory()) {// 是文件
                String photoName = file.getName();
                boolean isContains = false;
                for (String name : fileList) {
                    // Entries have the form "guid_name\n", so a file counts as backed up only when
                    // its name ends an entry after "_". "a.jpg" does not match "g1_aa.jpg\n".
                    if (name.endsWith("_" + photoName + "\n")) {
                        isContains = true;
                        break;
                    }
                }

                if (!isContains) {
                    photoLength += getPhotoLength(file);
                }
            } else {
                // 目录,递归,
                getAllFileLength(file.getAbsoluteFile(), fileList);
            }
        }

        return photoLength;
    }

    // 获取文件大小
    private long getPhotoLength(File file) {
        long fileLength = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                fileLength = fis.available();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return fileLength;
    }

}
