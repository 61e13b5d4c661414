/*
 * Copies the resource entries listed in the app_filelist.conf asset out of the app's assets into
 * the app root directory, checking each entry's version against a stored copy of that list under
 * the config path. releaseConfig reads the asset list and picks a parser by its top-level version
 * (1001 or 1002). The parser then copies the needed files or asset folders. Only when every entry
 * succeeds is the stored list overwritten with the asset one, so failed entries are tried again on
 * the next run. Format 1002 also runs a follow-up step for updated zip entries: the
 * updateDataConfig type unpacks a data update package, and other types go to an optional listener.
 * Each failure path that shows a dialog puts the errorMessage prefix in front of its text.
 */
package cn.dradavo.mapzone.config;

import android.content.Context;
import android.text.TextUtils;

import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzone.util.FileUtils;

import com.velreria.data_update.UpdateDateUtils;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运行时解压文件，或执行相关操作
 */
public class APPReleaseFileConfig extends APPConfigUtils {

    /**
     * Asset name of the release list; the stored copy under the config path uses the same name, as
     * getFileListPath shows.
     */
    private static final String APP_FILE_LIST = "app_filelist.conf";
    private static final String KEY_VERSION = "version";
    private static final String KEY_FILE_LIST = "filelist";
    private static final String KEY_FILE_NAME = "filename";
    private static final String KEY_FILE_PATH = "filepath";
    private static final String KEY_FILE_TYPE = "filetype";
    /**
     * Entry key naming a follow-up action; only the 1002 format reads it.
     */
    private static final String KEY_POST_EXECUTE_TYPE = "postexecutetype";

    /**
     * The context field is inherited and is used to reach the assets and by the asset copy
     * helpers.
     */
    public APPReleaseFileConfig(Context ctx){
        context = ctx;
    }

    /**
     * Prefix joined in front of every dialog text this class shows, so each message starts with
     * the same failure heading.
     */
    private String errorMessage = "程序启动时功能文件释放失败，错误原因：\n";

    /**
     * 释放程序配置文件
     */
    public boolean releaseConfig(){

        // An empty asset list skips all work and still returns true. A list whose version reads as
        // -1 is treated as unreadable. The stored list is read before any copy, so versions are
        // compared against the last fully successful run.
        MZLog.MZStabilityLog("APPReleaseFileConfig，执行释放文件的功能");

        //读取assets里面的配置文件
        boolean isSuss = true;
        String json = getAssetsJson(APP_FILE_LIST);
        if(!TextUtils.isEmpty(json)){
            //判断版本
            int version = getJsonVersion(json);
            if(version == -1){
                showDialog(errorMessage+"从assets中读取"+APP_FILE_LIST+"版本号失败");
                isSuss = false;
            }else{
                //读取sd卡中的配置文件
                String sdJson = getLocalFileJson(getFileListPath());

                isSuss = releaseFile(version, json, sdJson);
                if(isSuss){
                    // Replacing the stored list only on full success keeps the old versions on
                    // disk. Any entry that failed then still looks outdated and is copied again on
                    // the next launch.
                    copyFileLitToSDCard();
                }
            }
        }
        return isSuss;
    }

    /**
     * Dispatches on the list's top-level version. Any other number, e.g. 1003, shows a dialog and
     * reports failure without touching any files.
     */
    private boolean releaseFile(int version, String json, String sdJson){
        boolean isSuss = false;
        switch(version){
            case 1001:
                isSuss  = analysis1001(json, sdJson);
                break;
            case 1002:
                isSuss = analysis1002(json, sdJson);
                break;
            default:
                showDialog(errorMessage+"解析"+APP_FILE_LIST+"文件出错，没有对应"+version+"版本号的解析！");
                isSuss = false;
                break;
        }
        return isSuss;
    }

    /**
     * Format 1001: each entry is copied only when its stored version is lower than its asset
     * version. A "filelist" value that is a string or not an array returns false with no dialog. A
     * missing key makes get throw JSONException, which fails the whole list.
     */
    private boolean analysis1001(String json, String sdJson){

        try {

            JSONObject main = null;
            JSONArray list = null;

                main = new JSONObject(json);

                Object listObject = main.get(KEY_FILE_LIST);
                if(listObject instanceof String){
                    return false;
                }

                if(listObject instanceof JSONArray){
                    list = (JSONArray) listObject;
                }
                if(list == null){
                    return false;
                }

                // Counts failed entries. The loop keeps going after a failure so every entry is
                // tried, and any nonzero count makes the result false.
                int  isSuccess = 0;

                for(int i = 0; i < list.length(); i++){
                    //解析每一个节点
                    JSONObject objNode = (JSONObject)list.get(i);
                    String fileName = (String)objNode.get(KEY_FILE_NAME);
                    String fileVersion = (String)objNode.get(KEY_VERSION);
                    //与本地配置文件对比版本，如果本地版本低，则重新copy覆盖
                    String sdVersion = getLocalVersionByName(fileName, sdJson);

                    int mfileVersion = FileUtils.parseStringToInt(fileVersion);
                    int msdVersion = FileUtils.parseStringToInt(sdVersion);

                    if(msdVersion < mfileVersion){
                        //需要覆盖更新
                        String filePath = (String)objNode.get(KEY_FILE_PATH);
                        // fileType must be stored as a JSON integer: 0 copies a single asset file,
                        // and 1 copies an asset folder recursively.
                        int fileType = (Integer)objNode.get(KEY_FILE_TYPE);

                        boolean isSuss = copyFile(fileName, filePath, fileType);
                        if(!isSuss){
                            //更新失败
                            showDialog(errorMessage+APP_FILE_LIST+"中的"+fileName+"文件释放失败");
                            isSuccess ++;
                        }
                    }
                }

                if(isSuccess==0){
                    return true;
                } else{
                    return false;
                }

        } catch (JSONException e) {
            e.printStackTrace();
            showDialog(errorMessage+APP_FILE_LIST+"文件解析失败");
            return false;
        }
    }

    /**
     * Format 1002: a zip entry whose asset version is newer is copied and then its follow-up step
     * runs. Every other entry takes the else branch and is copied on every run with no version
     * check. That includes a non-zip file, or a zip whose stored version is already current.
     */
    private boolean analysis1002(String json, String sdJson){

        try {

            JSONObject main = null;
            JSONArray list = null;

            main = new JSONObject(json);

            Object listObject = main.get(KEY_FILE_LIST);
            if(listObject instanceof String){
                return false;
            }

            if(listObject instanceof JSONArray){
                list = (JSONArray) listObject;
            }
            if(list == null){
                return false;
            }

            int  isSuccess = 0;

            for(int i = 0; i < list.length(); i++){
                //解析每一个节点
                JSONObject objNode = (JSONObject)list.get(i);
                String fileName = (String)objNode.get(KEY_FILE_NAME);
                String fileVersion = (String)objNode.get(KEY_VERSION);
                //与本地配置文件对比版本，如果本地版本低，则重新copy覆盖
                String sdVersion = getLocalVersionByName(fileName, sdJson);

                int mfileVersion = FileUtils.parseStringToInt(fileVersion);
                int msdVersion = FileUtils.parseStringToInt(sdVersion);

                // Both conditions are needed. An updated "data.zip" takes this branch, while an
                // updated "a.db" or an unchanged "data.zip" only gets copied.
                if(msdVersion < mfileVersion && fileName.endsWith("zip")) {
                    //需要覆盖更新，copy文件后执行后续事件
                    String filePath = (String)objNode.get(KEY_FILE_PATH);
                    // postexecutetype must be present on every updated zip entry, otherwise get
                    // throws and the whole list is reported as a parse failure.
                    String postExecuteType = (String)objNode.get(KEY_POST_EXECUTE_TYPE);
                    int fileType = (Integer) objNode.get(KEY_FILE_TYPE);

                    boolean isSuss = copyFile(fileName, filePath, fileType);
                    if (!isSuss) {
                        //更新失败
                        showDialog(errorMessage+APP_FILE_LIST+"中的"+fileName+"文件释放失败");
                        isSuccess++;
                    } else if (!executePostEvent(fileName, filePath, fileVersion, fileType, postExecuteType)) {
                        isSuccess++;
                    }

                } else{

                    //其余文件直接拷贝
                    String filePath = (String)objNode.get(KEY_FILE_PATH);
                    int fileType = (Integer)objNode.get(KEY_FILE_TYPE);

                    boolean isSuss = copyFile(fileName, filePath, fileType);
                    if(!isSuss){
                        //更新失败
                        showDialog(errorMessage+APP_FILE_LIST+"中的"+fileName+"文件释放失败");
                        isSuccess ++;
                    }
                }
            }

            if(isSuccess==0){
                return true;
            } else{
                return false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showDialog(errorMessage+APP_FILE_LIST+"文件解析失败");
            return false;
        }
    }

    /**
     * Finds a file's version in the stored list by exact name, taking the first match. It returns
     * "-1" when the stored text is empty or the name is absent. It also returns "-1" when the
     * stored list cannot be parsed, and in that case a dialog is shown as well.
     */
    private String getLocalVersionByName(String fileName, String sdJson){
        String version = "-1";

        if(TextUtils.isEmpty(sdJson)){
            return version;
        } else{

            JSONObject main = null;
            JSONArray list = null;

            try {
                main = new JSONObject(sdJson);
                list = main.getJSONArray(KEY_FILE_LIST);

                for(int i = 0; i < list.length(); i++){
                    //解析每一个节点
                    JSONObject objNode = (JSONObject)list.get(i);
                    String sdFileName = (String)objNode.get(KEY_FILE_NAME);

                    if(sdFileName.equals(fileName)){
                        //如果名称相同
                        version = (String)objNode.get(KEY_VERSION);
                        break;
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                showDialog(errorMessage+"程序安装目录的"+APP_FILE_LIST+"文件解析失败");
                version = "-1";
            }

            return version;
        }
    }

    /**
     * 从assets中拷贝app_filelist.conf文件到SD卡中
     */
    private void copyFileLitToSDCard(){
        // Deletes the old stored list first and creates the config folder if needed, then copies
        // the asset list there; the copy's result is not checked.
        String fileListPath = getFileListPath();
        FileUtils.deleteFile(fileListPath);

        File file = new File(fileListPath);
        if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }

        FileUtils.copyAssetsFileToSdCard(context, APP_FILE_LIST, fileListPath);
    }

    /**
     * 拷贝文件
     */
    private boolean copyFile(String fileName, String filePath, int fileType){
        //获取所要拷贝的目标路径

        String mfileName = MapzoneConfig.getInstance().getMZRootPath();
        // The target is the root path, plus filePath when it is non-empty, plus fileName. For
        // example, filePath "cfg" and fileName "a.db" give <root>/cfg/a.db. Folders are created
        // only for filePath.
        if(!TextUtils.isEmpty(filePath)){
            mfileName = mfileName + File.separator +filePath;
            File file = new File(mfileName);
            file.mkdirs();
        }
        mfileName = mfileName + File.separator + fileName;

        boolean isSuss = false;
        // An unknown fileType leaves the result false, which the caller reports as a failed
        // release.
        switch(fileType){
            case 0:
                //文件
                isSuss =  FileUtils.copyAssetsFileToSdCard(context, fileName, mfileName);
                break;
            case 1:
                //目录
                isSuss =  copyAssetsFilesToSdCard(fileName, mfileName);
                break;
            default:
                break;
        }
        return isSuss;
    }

    /**
     * The same path serves for reading the previous versions and for writing the new list.
     */
    public String getFileListPath(){
        return getConfigPath() + "/" + APP_FILE_LIST ;
    }

    /**
     * 拷贝Assets目录文件到SD卡目录
     * @param assetsFile assets路径
     * @param sdCardPath sd卡路径
     */
    public boolean copyAssetsFilesToSdCard(String assetsFile, String sdCardPath){
        // Lists one asset folder level, classifies each child by isFileByName and recurses into
        // folders. A failed child sets the result to false, but its siblings are still copied. An
        // IOException from listing shows a dialog naming the folder.
        boolean isSuss = true;
        try {
            String[] allNames = context.getAssets().list(assetsFile);
            for(String name : allNames){
                String assetsDirPath = assetsFile + Constances.SLASH+name;
                String sdCardDirPath = sdCardPath + Constances.SLASH+name;

                boolean isfile = isFileByName(name);
                //需要判断是文件还是目录
                if(isfile){
                    //是文件
                    if(!FileUtils.copyAssetsFileToSdCard(context, assetsDirPath, sdCardDirPath)){
                        isSuss = false;
                    }
                }else{
                    //是目录
                    if(!copyAssetsFilesToSdCard(assetsDirPath, sdCardDirPath)){
                        isSuss = false;
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            showDialog(errorMessage+APP_FILE_LIST+"释放文件时，从assets中读取"+assetsFile+" 失败");
            isSuss = false;
        }
        return isSuss;
    }

    /**
     * 根据名称判断是文件还是目录
     */
    private boolean isFileByName(String name){
        // Classifies only by a dot in the name. "x.db" is copied as a file, while a dotless name
        // such as "data" is listed and recursed into as an asset folder.
        if(name.contains(".")){
            return true;
        }else{
            return false;
        }

    }

    /**
     * 执行后续事件
     */
    public boolean executePostEvent(String fileName, String filePath, String version, int fileType, String postExecuteType){

        // No follow-up type means there is nothing to do, so the entry counts as successful.
        if (TextUtils.isEmpty(postExecuteType))
            return true;

        // updateDataConfig: the zip just copied is unpacked into <root>/数据更新 with GB18030 as the
        // encoding argument, and the zip is deleted. The inner .zip update package found in that
        // folder is then applied through UpdateDateUtils.
        if(postExecuteType.equalsIgnoreCase("updateDataConfig")){
            //解压配置文件，并删除zip文件
            String rootPath = MapzoneConfig.getInstance().getMZRootPath();
            // Built the same way as the target in copyFile, so it points at the file that copy
            // just wrote.
            String mfileName = rootPath + File.separator + filePath + File.separator + fileName;

            File zipfile = new File(mfileName);

            if(!zipfile.isFile()){
                showDialog(errorMessage+APP_FILE_LIST+"释放文件时，数据配置升级文件解压失败,"+fileName+"不是zip压缩包文件！");
                return false;
            }

            //解压路径
            String updateFileUnZipPath = rootPath+ "/数据更新";

            try {
                com.velreria.data_update.FileUtils.upZipFileFromWindows(zipfile, updateFileUnZipPath, "GB18030");
                //删除压缩包
                zipfile.delete();
                //查找解压后的升级包
                File resultFile = new File(updateFileUnZipPath);
                File updateZipFile = null;
                if (resultFile.isDirectory()) {
                    File[] files = resultFile.listFiles();
                    // When several .zip files are present, the last one in listing order is the
                    // one used.
                    for (int i = 0; i < files.length; i++) {//循环文件
                        if (files[i].getName().endsWith(".zip")) {
                            updateZipFile =files[i];
                        }
                    }
                }
                if (updateZipFile == null) {
                    showDialog(errorMessage+APP_FILE_LIST+"释放文件时，数据配置升级文件解压失败,"+fileName+"中没有升级包");
                    return false;
                }
                // Zero means success. Any other code is turned into text by
                // getErrorMessageByUpdateDataConfig and shown.
                int result = UpdateDateUtils.unzipUpdatePackeg(updateFileUnZipPath, updateZipFile.getPath(),true);
                if(result!=0){
                    String error = getErrorMessageByUpdateDataConfig(result);
                    showDialog(errorMessage+APP_FILE_LIST+"释放文件时，数据配置升级文件解压失败,"+fileName+error);
                    return false;
                } else {
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                showDialog(errorMessage+APP_FILE_LIST+"释放文件时，数据配置升级文件解压失败,"+fileName);
                return false;
            }

        }  else {
            // Other follow-up types are passed to the listener. With no listener set they are
            // skipped and count as success.
            if(appReleaseFilePostListener != null){
                return appReleaseFilePostListener.postExecuteType(fileName, filePath, version, fileType, postExecuteType);
            }
        }
        return true;
    }

    /**
     * 根据更新数据库结果获取提示信息
     */
    public static String getErrorMessageByUpdateDataConfig(int state){
        // Maps result codes from unzipUpdatePackeg to messages. Zero and any unlisted code return
        // null. Codes -8 and -5 share a message, and so do -11 and 1.
        String error = null;
        switch (state) {
            case -13:
                error = "解压升级包失败";
                break;
            case -12:
                error = "数据库解压失败";
                break;
            case -11:
                error = "没有更新配置文件";
                break;
            case -10:
                error = "数据库升级失败";
                break;
            case -9:
                error = "拷贝升级文件时失败";
                break;
            case -8:
                error = "拷贝或恢复本地文件失败";
                break;
            case -7:
                error = "没有找到配置文件中的升级文件";
                break;
            case -6:
                error = "数据库类型错误";
                break;
            case -5:
                error = "拷贝或恢复本地文件失败";
                break;
            case -4:
                error = "数据库升级包格式不正确，找不到配置文件";
                break;
            case -3:
                error = "升级包格式不正确，找不到配置文件";
                break;
            case -2:
                error = "解析配置文件失败";
                break;
            case -1:
                error = "更新失败";
                break;
            case 1:
                error = "没有更新配置文件";
                break;
            case 2:
                error = "没有比数据版本高的更新包";
                break;

            default:
                break;
        }
        return error;
    }

    /**
     * Optional hook for follow-up types other than updateDataConfig. The field is public, so it
     * can also be assigned directly.
     */
    public APPReleaseFilePostListener appReleaseFilePostListener;
    public APPReleaseFilePostListener getAppReleaseFilePostListener() {
        return appReleaseFilePostListener;
    }

    public void setAppReleaseFilePostListener(APPReleaseFilePostListener appReleaseFilePostListener) {
        this.appReleaseFilePostListener = appReleaseFilePostListener;
    }

    /**
     * Package-private, so implementations must sit in this package. Returning false marks the
     * entry as failed.
     */
    interface APPReleaseFilePostListener{
        boolean postExecuteType(String fileName, String filePath, String version, int fileType, String postExecuteType);
    }
}
