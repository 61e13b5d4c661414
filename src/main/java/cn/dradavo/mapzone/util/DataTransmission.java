/*
 * Abstract base that runs a district data download or an upload through a
 * DataTransmissionCASToDistrict, and sends the user to the CAS login screen first when no login
 * session exists. Each downloadData or uploadData call stores the context and rebuilds the
 * exchange object. That object's anonymous subclass forwards table-request building and the
 * download check to the two abstract methods a subclass must supply. The exchange object asks
 * getZdbPath for the database location, which also sets the zdbFile and xmlFile fields that
 * onSuccess later reads to lay out the project files and open the project.
 */
package cn.dradavo.mapzone.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.dradavo.mapzoneloginmodule.LoginCAS;
import cn.dradavo.mapzoneloginmodule.LoginCASActivity;

import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.DataTransmissionCASToDistrict;
import com.tornelor.ExTableRequest;
import com.tornelor.UploadAndDownMessage;
import com.tornelor.utils.ExDataServiceDefine;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 数据交换接口父类 使用方法如下（ 1、构造函数写具体的实现类， 2、两个抽象方法 BuildTableRequest 和
 * isAllowDown是必须要实现的，里面表名根据需要自己添加
 **/

public abstract class DataTransmission implements UploadAndDownMessage {

    /**
     * 数据交换接口
     */
    private DataTransmissionCASToDistrict dataTransmission;
    /**
     * 工程文件生成目录下的工程文件
     */
    private File xmlFile;
    /**
     * 生成的数据库路径
     */
    private File zdbFile;

    /**
     * 上下文
     */
    private Context context;
    /**
     * 是否删除旧文件
     */
    private boolean isDeleteOldFile = true;

    /**
     * 上传表集合
     */
    private String uploadTables = null;
    /**
     * 是否上传附件
     */
    private boolean isUploadAttachment = false;
    /**
     * 项目权限ID
     */
    private String projectId;

    /**
     * 设置是否删除老文件
     *
     * @param deleteOldFile
     */
    public void setDeleteOldFile(boolean deleteOldFile) {
        // Read on each download and handed to the exchange object; true unless changed here.
        isDeleteOldFile = deleteOldFile;
    }

    /**
     * 项目权限ID
     */
    public DataTransmission(String projectId) {
        // The ID goes into the login request and into each exchange object this class builds.
        this.projectId = projectId;
    }

    public String getUploadTables() {
        return uploadTables;
    }

    /**
     * 需要上传的表集合名称，多个用分号分开 zddk;gdzl;dk;zdqsdc
     *
     * @param uploadTables
     */
    public void setUploadTables(String uploadTables) {
        this.uploadTables = uploadTables;
    }

    public boolean isUploadAttachment() {
        return isUploadAttachment;
    }

    /**
     * 是否上传附件
     *
     * @param uploadAttachment
     */
    public void setUploadAttachment(boolean uploadAttachment) {
        isUploadAttachment = uploadAttachment;
    }

    /**
     * 下载数据
     *
     * @param context
     */
    public void downloadData(Context context) {
        this.context = context;
        // Built before the login check, so the exchange object holds the context of the latest
        // call even when login has to come first.
        initDataTransmission();
        // Without a session the login activity is started for request code 291 and no download
        // begins in this call; context must be an Activity for the cast to succeed.
        if (!LoginCAS.getInstance().isLogin()) {
            //没有进行登录，需要先进行登录
            Intent intentLogin = new Intent(context, LoginCASActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt(LoginCAS.ACTIONVERSION, 1001);
            bundle.putString(LoginCAS.VERSION, "1001");
            bundle.putInt(LoginCAS.PROJECTVERSION, 1001);
            bundle.putString(LoginCAS.PROJECTID, projectId);
            bundle.putString(LoginCAS.SERVICE, Constances.SERVICE_URL());
            intentLogin.putExtras(bundle);
            ((Activity) context).startActivityForResult(intentLogin, 291);
        } else {
            MapzoneConfig.getInstance().getLastMzmapPath();
            dataTransmission.downloadData(isDeleteOldFile);
        }

    }

    /**
     * 上传数据
     */
    public void uploadData(String path, Context context) {
        this.context = context;
        initDataTransmission();
        if (!LoginCAS.getInstance().isLogin()) {
            //没有进行登录，需要先进行登录
            Intent intentLogin = new Intent(context, LoginCASActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt(LoginCAS.ACTIONVERSION, 1001);
            bundle.putString(LoginCAS.VERSION, "1001");
            bundle.putInt(LoginCAS.PROJECTVERSION, 1001);
            bundle.putString(LoginCAS.PROJECTID, projectId);
            bundle.putString(LoginCAS.SERVICE, Constances.SERVICE_URL());
            intentLogin.putExtras(bundle);
            ((Activity) context).startActivityForResult(intentLogin, 291);
        } else {
            // uploadTables stays null unless setUploadTables was called, and the attachment flag
            // defaults to false.
            dataTransmission.uploadData(path, uploadTables, isUploadAttachment);
        }
    }

    /**
     * 初始化数据交换接口
     */
    public void initDataTransmission() {
        /** 设置交换接口 */
        dataTransmission = new DataTransmissionCASToDistrict(this, context,
                projectId, Constances.DATA_URL(),
                Constances.SERVICE_URL()) {

            /**
             * 根据区县编码获取需要下载的数据表
             * @param districtCode 区县编码
             */
            @Override
            public List<ExTableRequest> BuildHNGYLRequest(String districtCode,
                                                          String zdbPath) {
                // Hands both arguments unchanged to the subclass's BuildTableRequest.
                return BuildTableRequest(districtCode, zdbPath);

            }

            /**
             * 判断区县编码是否可以下载
             * @param districtCode 区县编码
             */
            @Override
            public boolean isAllowDown(String districtCode) {

                return DataTransmission.this.isAllowDown(districtCode);

            }

            // Makes a new folder and database for each download. The name is the district code
            // followed by the local time as yyyyMMddHHmmss, so code 430102 gives 430102 plus
            // fourteen digits, and the file is <MZDataPath>/<name>/<name>.zdb. The project file
            // gets the same path ending in .mzmap, and both files are kept in fields for
            // onSuccess.
            @Override
            public String getZdbPath(String districtCode) {
                // 获取系统当前时间
                long currentTime = System.currentTimeMillis();
                // 进行转换
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyyMMddHHmmss");
                Date date = new Date(currentTime);
                String zdbFileName = districtCode + formatter.format(date);
                MapzoneConfig.getInstance()
                        .getLastMzmapPath().replace(".mzmap", ".zdb");
                zdbFile = new File(MapzoneConfig.getInstance().getMZDataPath() + "/"
                        + zdbFileName + "/" + zdbFileName + ".zdb");
                xmlFile = new File(zdbFile.getAbsolutePath().replace(".zdb", ".mzmap"));
                return zdbFile.getAbsolutePath();

            }
        };
    }

    public abstract List<ExTableRequest> BuildTableRequest(
            String districtCode, String mappath);

    public abstract boolean isAllowDown(String districtCode);



    /**
     * Progress and failure messages are not acted on by this class.
     */
    @Override
    public void onReceiveMessage(int schedule, String State, Object object) {

    }

    @Override
    public void onFail(String State, Object object) {

    }

    @Override
    public void onSuccess(String State, Object object) {
        // Only a finished download is handled. xmlFile and zdbFile must already have been set by
        // getZdbPath, or the calls below throw a NullPointerException.
        if (ExDataServiceDefine.DOWNSUCCESS.equals(State)) {// 如果数据下载成功
            // Copies the bundled project template into the project folder under the project file's
            // name, then updates it with the database file name.
            TransmissionFileUtils.copyXmlToSdCard(context,
                    "downDataToXml.mzmap", xmlFile.getParent(),
                    xmlFile.getName());
            TransmissionFileUtils.upDatamzmap(xmlFile
                    .getAbsolutePath(), zdbFile.getName());
            // The settings file is named after the folder, which getZdbPath made equal to the
            // database name, so it becomes <name>.cus.
            TransmissionFileUtils.copyXmlToSdCard(context, "advanced_settings.cus",
                    xmlFile.getParent(),
                    xmlFile.getParentFile().getName() + ".cus");

            String projectDir = xmlFile.getParent();
            MZLog.MZStabilityLog("DataTransmission 打开工程 projectDir = " + projectDir);
            // Opening runs asynchronously and takes the folder, not the .mzmap file.
            OpenProjectHelper.asyncOpenProject(context, projectDir);
        }
    }
}
