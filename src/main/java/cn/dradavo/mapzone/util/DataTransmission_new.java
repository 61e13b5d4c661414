/*
 * Moves project data between the app and a remote service: it downloads district data, uploads
 * edits, uploads track files and fetches a config bundle. downloadData and uploadData check the
 * login first, and open the login screen if no user is logged in. Otherwise a background task runs
 * downloadFile, which posts to downloadFile.do, reads the returned URL map, then fetches and
 * parses the download scheme into shared fields: table request templates, the top district level,
 * the district-code style, the config URL and the data and district service addresses. The
 * resulting int code either hands over to the DataTransmissionCASToDistrict object built by
 * initDataTransmission, or shows an error dialog carrying errorLog. That object calls back into
 * BuildHNGYLRequest, isAllowDown and getZdbPath, and after a finished download onSuccess fetches
 * and unpacks the config zip into the folder that getZdbPath chose, then opens the project.
 */
package cn.dradavo.mapzone.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.OtherBuildRequestBean;
import cn.dradavo.mapzone.listen.BuildRequestListen;
import cn.dradavo.mapzoneloginmodule.LoginCAS;
import cn.dradavo.mapzoneloginmodule.LoginCASActivity;

import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.asynctask.CommonTask;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.DataTransmissionCASToDistrict;
import com.tornelor.ExTableRequest;
import com.tornelor.UploadAndDownMessage;
import com.tornelor.utils.DataServiceUtils;
import com.tornelor.utils.ExDataServiceDefine;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerManager;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerParameter;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the message sink of the DataTransmissionCASToDistrict it creates; of the three
 * callbacks, only onSuccess acts, and only on the download-success message.
 */
public class DataTransmission_new implements UploadAndDownMessage {
    private Context context;
    /**
     * Set by getZdbPath, and must be set before onSuccess or unZipConfigFile runs; xmlFile is the
     * zdbFile path with .zdb swapped for .mzmap.
     */
    private File xmlFile;
    private File zdbFile;
    /**
     * Read from the scheme; when false, obtainDistrict leaves every level at "-1", so every level
     * token in a filter becomes an inequality.
     */
    private boolean longZqCode;
    /**
     * Shortest district code for which a scheme may be offered, mapped from topZqLevel to 2, 4, 6,
     * 9 or 12; it stays 0 when the level matches none of these.
     */
    private int maxZqCode;
    private DataTransmissionCASToDistrict dataTransmission;
    /**
     * Rebuilt by each scheme parse with one entry per dataCondition table; BuildHNGYLRequest
     * rewrites these same objects and hands back this list.
     */
    private List<ExTableRequest> tableRequestTemplet;
    private OkHttpClient okHttpClient;
    /**
     * URL of configFile.zip from the last download-file reply; null until a reply carries that
     * key.
     */
    private String configFileUrl;
    private String projectId;
    /**
     * Detail text added to error dialogs; it is reset to empty before each background run and then
     * written by whichever step fails.
     */
    private String errorLog;
    private BuildRequestListen buildRequestListen;
    private DataTransmissionListener dataTransmissionListener;
    private boolean isDeleteOldFile = false;
    /**
     * District code last passed to BuildHNGYLRequest, handed to the listener when a download
     * succeeds.
     */
    private String selectCode;
    //扩展表单上传
    private String uploadTables = null;
    //扩展上传附件
    private boolean isUploadAttachment = true;


    /**
     * The project id comes from the mapzone_id resource, with secondary_mapzone_id appended after
     * a dash when that resource is non-empty, e.g. "A" and "B" give "A-B"; context is used only
     * for the resources, and the field is filled later by downloadData or uploadData.
     */
    public DataTransmission_new(String projectId, Context context) {
        String secondary_mapzpneid = context.getResources().getString(R.string.secondary_mapzone_id);
        String mapzpneid = context.getResources().getString(R.string.mapzone_id);
        if (!TextUtils.isEmpty(secondary_mapzpneid)) {
            mapzpneid = mapzpneid + "-" + secondary_mapzpneid;
        }
        this.projectId = mapzpneid;
    }

    /**
     * 设置下载数据时是否删除旧文件
     */
    public void setDeleteOldFile(boolean deleteOldFile) {
        isDeleteOldFile = deleteOldFile;
    }

    public String getUploadTables() {
        return uploadTables;
    }

    /**
     * 设置上传的表，上传时表单表会拼接到其尾部
     */
    public void setUploadTables(String uploadTables) {
        this.uploadTables = uploadTables;
    }

    public boolean isUploadAttachment() {
        return isUploadAttachment;
    }

    public void setUploadAttachment(boolean uploadAttachment) {
        isUploadAttachment = uploadAttachment;
    }

    public void setBuildRequestListen(BuildRequestListen buildRequestListen) {
        this.buildRequestListen = buildRequestListen;
    }

    public void setDataTransmissionListener(DataTransmissionListener dataTransmissionListener) {
        this.dataTransmissionListener = dataTransmissionListener;
    }

    /**
     * A fresh transmission object is built on every call, so it exists before the scheme parsers
     * write the district URL into it; context must be an Activity when no user is logged in, since
     * the login screen is started for a result.
     */
    public void downloadData(Context context) {
        MZLog.MZStabilityLog("");
        this.context = context;
        initDataTransmission();
        if (!LoginCAS.getInstance().isLogin()) {

            Intent intentLogin = new Intent(context, LoginCASActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt(LoginCAS.ACTIONVERSION, 1001);
            bundle.putString(LoginCAS.VERSION, "1001");
            bundle.putInt(LoginCAS.PROJECTVERSION, 1001);
            bundle.putString(LoginCAS.PROJECTID, projectId);
            bundle.putString(LoginCAS.SERVICE, Constances.LOGIN_URL());
            intentLogin.putExtras(bundle);
            ((Activity) context).startActivityForResult(intentLogin, 291);
        } else {
            // The task runs downloadFile off the UI thread and passes its int code to
            // resultOperate on completion.
            CommonTask comm = new CommonTask(context, R.string.get_downloadscheme, false, new CommonTaskListener() {
                @Override
                public Object doingOperate() {
                    errorLog = "";
                    return downloadFile();
                }

                @Override
                public void resultOperate(Context context, Object result) {
                    switch ((int) result) {
                        // Only 0 goes on; the download itself runs asynchronously and reports back
                        // through onSuccess.
                        case 0:
                            // Read again after the scheme parse, which stored the data address
                            // through Constances.setDATA_IP.
                            dataTransmission.setDataURL(Constances.DATA_URL());
                            dataTransmission.downloadData(isDeleteOldFile);
                            break;
                        // -5 marks an unreadable download-file reply, -3 and -1 scheme parse
                        // failures, -2 a network error or non-200 status, and -4 a missing
                        // response; any other code shows nothing.
                        case -5:
                            AlertDialogs.getInstance().showAlertDialog(context, "提示", "解析下载文件json失败\n" + errorLog);
                            break;
                        case -3:
                        case -1:
                            AlertDialogs.getInstance().showAlertDialog(context, "提示", "解析下载方案失败\n" + errorLog);
                            break;
                        case -2:
                            AlertDialogs.getInstance().showAlertDialog(context, "提示", "获取下载方案失败\n" + errorLog);
                            break;
                        case -4:
                            AlertDialogs.getInstance().showAlertDialog(context, "提示", "获取下载地址失败\n" + errorLog);
                            break;

                    }
                }

                @Override
                public void resultCancel(Context context) {

                }
            });
            comm.execute();
        }
    }


    /**
     * The whole chain of download-file reply, scheme fetch and scheme parse runs synchronously,
     * and the codes of the inner steps come back unchanged; 0 means the templates and service
     * addresses are ready.
     */
    private int downloadFile() {
        MZLog.MZStabilityLog("");
        // One client serves every request in this class; it is built on first use with 30-second
        // connect and read timeouts.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        JSONObject objRoot = new JSONObject();
        try {
            // Token, project id and the action block go into one JSON object sent as the param
            // value.
            objRoot.put("token", LoginCAS.getInstance().getLoginInfo().getToken());
            objRoot.put("projectId", projectId);
            JSONObject fjHash = new JSONObject();
            fjHash.put("nameType", 1);
            fjHash.put("version", "1001");
            fjHash.put("downloadName", "initData");
            objRoot.put("actionParam", fjHash);
            JSONObject projectParam = new JSONObject();
            projectParam.put("version", "1001");
            objRoot.put("projectParam", projectParam);
            String json = objRoot.toString();
            // The JSON travels URL-encoded in the query string, and the POST body is empty.
            String post = String.format("%s?%s=%s&%s=%s", Constances.SERVICE_URL() + "downloadFile.do", "version", URLEncoder.encode("1001", "UTF-8"),
                    "param", URLEncoder.encode(json, "UTF-8"));
            RequestBody body = RequestBody.create(MediaType.parse("application/param; charset=utf-8"), "");
            Request request = new Request.Builder().url(post).post(body).build();
            Response response = okHttpClient.newCall(request).execute();
            // Any status other than 200 counts as a failed scheme fetch (-2), and the status is
            // recorded in errorLog.
            if (response.code() != 200) {
                errorLog = "response.code=" + response.code();
                response.close();
                return -2;
            }
            if (response != null) {
                InputStream is = response.body().byteStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Lines are joined with no separator, and the reply is handled as one string.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                is.close();
                return analysisDownloadFile(sb.toString());
            } else {
                errorLog = "response=null";
                return -4;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            errorLog = e.toString();
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            errorLog = e.toString();
            return -2;
        }

    }

    /**
     * Runs the same scheme round trip as downloadData, because the upload needs the same data and
     * district addresses before dataTransmission.uploadData is called.
     */
    public void uploadData(String path, Context context) {
        MZLog.MZStabilityLog("");
        this.context = context;
        initDataTransmission();
        if (!LoginCAS.getInstance().isLogin()) {
            Intent intentLogin = new Intent(context, LoginCASActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt(LoginCAS.ACTIONVERSION, 1001);
            bundle.putString(LoginCAS.VERSION, "1001");
            bundle.putInt(LoginCAS.PROJECTVERSION, 1001);
            bundle.putString(LoginCAS.PROJECTID, projectId);
            bundle.putString(LoginCAS.SERVICE, Constances.LOGIN_URL());
            intentLogin.putExtras(bundle);
            ((Activity) context).startActivityForResult(intentLogin, 291);
        } else {
            CommonTask comm = new CommonTask(context, R.string.get_downloadscheme, false, new CommonTaskListener() {
                @Override
                public Object doingOperate() {
                    errorLog = "";
                    return downloadFile();
                }

                @Override
                public void resultOperate(Context context, Object result) {
                    switch ((int) result) {
                        case 0:
                            dataTransmission.setDataURL(Constances.DATA_URL());
                            //表单表上传
                            String upDataTable = DataManager.getInstance().getProperties().getUpDateTable();
                            String tables = uploadTables;
                            // With uploadTables "A;B" and form table "F" this gives "A;B;F"; with
                            // uploadTables empty it gives "F"; with no form table, uploadTables is
                            // passed unchanged, even when null.
                            if (!TextUtils.isEmpty(upDataTable)) {
                                tables = TextUtils.isEmpty(uploadTables)
                                        ? upDataTable
                                        : uploadTables + ";" + upDataTable;
                            }
                            dataTransmission.uploadData(path, tables, isUploadAttachment);
                            break;
                        case -5:
                            AlertDialogs.getInstance().showAlertDialog(context, "提示", "解析下载文件json失败\n" + errorLog);
                            break;
                        case -3:
                        case -1:
                            AlertDialogs.getInstance().showAlertDialog(context, "提示", "解析下载方案失败\n" + errorLog);
                            break;
                        case -2:
                            AlertDialogs.getInstance().showAlertDialog(context, "提示", "获取下载方案失败\n" + errorLog);
                            break;
                        case -4:
                            AlertDialogs.getInstance().showAlertDialog(context, "提示", "获取下载地址失败\n" + errorLog);
                            break;
                    }
                }

                @Override
                public void resultCancel(Context context) {

                }
            });
            comm.execute();
        }
    }


    /**
     * Creates the transfer object with this class as its message sink and overrides three hooks
     * that read state set by the scheme parsers; it has to run before downloadFile, because those
     * parsers call setZqURL and setUseNewRequestData on this object.
     */
    public void initDataTransmission() {
        MZLog.MZStabilityLog("");
        dataTransmission = new DataTransmissionCASToDistrict(this, context, projectId, Constances.DATA_URL(), Constances.SERVICE_URL()) {
            @Override
            public List<ExTableRequest> BuildHNGYLRequest(String code, String dataZdbPath) {
                selectCode = code;
                // Five level codes, indexes 0 to 4, each "-1" when that level is absent.
                String[] zqcodes = obtainDistrict(code);
                List<OtherBuildRequestBean> beans = null;
                if (buildRequestListen != null) {
                    beans = buildRequestListen.whereString();
                }
                for (ExTableRequest tableRequest : tableRequestTemplet) {
                    // The zone code is the first two characters of code.
                    tableRequest.setmZoneCode(code.substring(0, 2));
                    tableRequest.setmTargetDb(dataZdbPath);
                    //将条件中的#用户#、#省#、#市#、#县#、#乡#、#村#替换为实际值
                    String[] queryFilters = tableRequest.getmQueryFilter().split("\\band\\b");
                    String queryFilter = "";
                    int sum = 0;
                    for (String filter : queryFilters) {
                        // Inside a like clause the user name gets a trailing % so it matches as a
                        // prefix.
                        if (filter.contains("#用户#")) {
                            if (filter.contains("like")) {
                                filter = filter.replace("#用户#", "'" + LoginCAS.getInstance().getLoginInfo().getUserName() + "%'");
                            } else {
                                filter = filter.replace("#用户#", "'" + LoginCAS.getInstance().getLoginInfo().getUserName() + "'");
                            }
                        }
                        if (filter.contains("#省#")) {
                            if (filter.contains("like")) {
                                // A missing level turns the clause into an inequality against
                                // '-1', e.g. "XZQ like #省#" becomes "XZQ != '-1'"; every "like" in
                                // the part is replaced.
                                if (zqcodes[0].equals("-1")) {
                                    filter = filter.replace("like", "!=");
                                    filter = filter.replace("#省#", "'" + zqcodes[0] + "'");
                                } else {
                                    // With zqcodes[0] "43", "XZQ like #省#" becomes "XZQ like
                                    // '43%'", while an equality clause gets '43' with no %.
                                    filter = filter.replace("#省#", "'" + zqcodes[0] + "%'");
                                }
                            } else {
                                if (zqcodes[0].equals("-1")) {
                                    // Every "=" in this part is replaced, not only the first one.
                                    filter = filter.replace("=", "!=");
                                    filter = filter.replace("#省#", "'" + zqcodes[0] + "'");
                                } else {
                                    filter = filter.replace("#省#", "'" + zqcodes[0] + "'");
                                }
                            }
                        }
                        // The remaining four tokens follow the same rule, using indexes 1 to 4 of
                        // zqcodes.
                        if (filter.contains("#市#")) {
                            if (filter.contains("like")) {
                                if (zqcodes[1].equals("-1")) {
                                    filter = filter.replace("like", "!=");
                                    filter = filter.replace("#市#", "'" + zqcodes[1] + "'");
                                } else {
                                    filter = filter.replace("#市#", "'" + zqcodes[1] + "%'");
                                }
                            } else {
                                if (zqcodes[1].equals("-1")) {
                                    filter = filter.replace("=", "!=");
                                    filter = filter.replace("#市#", "'" + zqcodes[1] + "'");
                                } else {
                                    filter = filter.replace("#市#", "'" + zqcodes[1] + "'");
                                }
                            }
                        }
                        if (filter.contains("#县#")) {
                            if (filter.contains("like")) {
                                if (zqcodes[2].equals("-1")) {
                                    filter = filter.replace("like", "!=");
                                    filter = filter.replace("#县#", "'" + zqcodes[2] + "'");
                                } else {
                                    filter = filter.replace("#县#", "'" + zqcodes[2] + "%'");
                                }
                            } else {
                                if (zqcodes[2].equals("-1")) {
                                    filter = filter.replace("=", "!=");
                                    filter = filter.replace("#县#", "'" + zqcodes[2] + "'");
                                } else {
                                    filter = filter.replace("#县#", "'" + zqcodes[2] + "'");
                                }
                            }
                        }
                        if (filter.contains("#乡#")) {
                            if (filter.contains("like")) {
                                if (zqcodes[3].equals("-1")) {
                                    filter = filter.replace("like", "!=");
                                    filter = filter.replace("#乡#", "'" + zqcodes[3] + "'");
                                } else {
                                    filter = filter.replace("#乡#", "'" + zqcodes[3] + "%'");
                                }
                            } else {
                                if (zqcodes[3].equals("-1")) {
                                    filter = filter.replace("=", "!=");
                                    filter = filter.replace("#乡#", "'" + zqcodes[3] + "'");
                                } else {
                                    filter = filter.replace("#乡#", "'" + zqcodes[3] + "'");
                                }
                            }
                        }
                        if (filter.contains("#村#")) {
                            if (filter.contains("like")) {
                                if (zqcodes[4].equals("-1")) {
                                    filter = filter.replace("like", "!=");
                                    filter = filter.replace("#村#", "'" + zqcodes[4] + "'");
                                } else {
                                    filter = filter.replace("#村#", "'" + zqcodes[4] + "%'");
                                }
                            } else {
                                if (zqcodes[4].equals("-1")) {
                                    filter = filter.replace("=", "!=");
                                    filter = filter.replace("#村#", "'" + zqcodes[4] + "'");
                                } else {
                                    filter = filter.replace("#村#", "'" + zqcodes[4] + "'");
                                }
                            }
                        }

                        // Parts are joined back with " and ", except after the last part.
                        if (sum == queryFilters.length - 1) {
                            queryFilter = queryFilter + filter;
                        } else {
                            queryFilter = queryFilter + filter + " and ";
                        }
                        sum++;
                    }

                    // The where-string of each listener bean whose table name matches, ignoring
                    // case, is prepended as it is, with no separator added.
                    if (beans != null) {
                        for (OtherBuildRequestBean bean : beans) {
                            if (bean.getTableName().toLowerCase().equals(tableRequest.getmTargetTable().toLowerCase())) {
                                queryFilter = bean.getWhereString() + queryFilter;
                            }
                        }
                    }
                    // The template is overwritten in place, so the tokens are gone for any later
                    // call on the same list.
                    tableRequest.setmQueryFilter(queryFilter);
                }
                return tableRequestTemplet;
            }

            /**
             * 是否允许显示当前层级的 下载方案
             */
            @Override
            public boolean isAllowDown(String code) {
                // With topZqLevel "县", maxZqCode is 6: code "43" gives false and "430102" gives
                // true.
                return maxZqCode <= code.length();
            }

            @Override
            public String getZdbPath(String districtName) {
                // Appends a 14-digit yyyyMMddHHmmss timestamp to the district name, so each
                // download gets a new folder MZDataPath/name/name.zdb.
                long time = System.currentTimeMillis();
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                Date d1 = new Date(time);
                districtName = districtName + format.format(d1);
                MapzoneConfig.getInstance().getLastMzmapPath().replace(".mzmap", ".zdb");
                zdbFile = new File(MapzoneConfig.getInstance().getMZDataPath() + "/" + districtName + "/" + districtName + ".zdb");
                // The map file sits beside the database and has the same base name.
                xmlFile = new File(zdbFile.getAbsolutePath().replace(".zdb", ".mzmap"));
                return zdbFile.getAbsolutePath();
            }
        };

    }


    @Override
    public void onReceiveMessage(int enActionID, String param, Object state) {

    }

    @Override
    public void onFail(String param, Object state) {

    }

    @Override
    public void onSuccess(String param, Object state) {
        if (ExDataServiceDefine.DOWNSUCCESS.equals(param)) {
            // A listener that returns true takes over, and the config file is then not fetched.
            if (dataTransmissionListener != null && dataTransmissionListener.onDownLoadSuccess(selectCode, dataTransmission.getmDatas(), tableRequestTemplet, context)) {
                //已由监听处理，不下载配置文件
            } else {
                // The config download blocks on the network, so it runs in its own background
                // task.
                CommonTask comm = new CommonTask(context, R.string.get_configfile, false, new CommonTaskListener() {
                    @Override
                    public Object doingOperate() {
                        return downloadConfigFile();
                    }

                    @Override
                    public void resultOperate(Context context, Object result) {
                        // If the config bundle unpacked, the project opens from the map file's
                        // folder; otherwise it opens from the database's folder.
                        String dirpath = ((boolean) result)
                                ? xmlFile.getParent()
                                : zdbFile.getParent();
                        MZLog.MZStabilityLog("");
                        OpenProjectHelper.asyncOpenProject(context, dirpath);
                    }

                    @Override
                    public void resultCancel(Context context) {

                    }
                });
                comm.execute();
            }
        } else if (ExDataServiceDefine.UPLOADSUC.equals(param)) {

        }

    }

    /**
     * Zips every entry of the data set's 轨迹 folder into track.zip and posts it synchronously, so
     * callers keep it off the UI thread; it returns a user-facing message, which on success is the
     * server's msg.
     */
    public String uploadTrack() {
        MZLog.MZStabilityLog("");
        String trackPath = new File(MapzoneConfig.getInstance().getMZDataPath() + "/" + MapzoneConfig.getInstance().getDataName() + "/轨迹").getAbsolutePath();
        String trackZipPath = new File(MapzoneConfig.getInstance().getMZDataPath() + "/" + MapzoneConfig.getInstance().getDataName() + "/track.zip").getAbsolutePath();
        // A missing folder and an empty zip both give the "nothing to upload" message.
        if (!new File(trackPath).exists()) {
            return "没有可上传的轨迹";
        }
        File[] files = new File(trackPath).listFiles();
        List<File> fileList = new ArrayList<>();
        for (File file : files) {
            fileList.add(file);
        }
        try {
            // A zipping failure stops the upload before any network call.
            ZipUtils.zipFileList(fileList, new File(trackZipPath));
        } catch (IOException e) {
            e.printStackTrace();
            return "轨迹打包失败";
        }
        if (new File(trackZipPath).length() == 0) {
            return "没有可上传的轨迹";
        }
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        JSONObject objRoot = new JSONObject();
        File file = new File(trackZipPath);
        try {
            objRoot.put("token", LoginCAS.getInstance().getLoginInfo().getToken());
            objRoot.put("projectId", projectId);
            JSONObject fjHash = new JSONObject();
            // The zip's MD5 checksum travels in the query parameters next to the user id.
            fjHash.put("fjHash", DataServiceUtils.getMD5Checksum(trackZipPath));
            fjHash.put("fjType", "zip");
            fjHash.put("userId", LoginCAS.getInstance().getLoginInfo().getUserID());
            fjHash.put("version", "1001");
            objRoot.put("actionParam", fjHash);
            JSONObject projectParam = new JSONObject();
            projectParam.put("version", "1001");
            projectParam.put("fileOperate", "TrackHandler");
            objRoot.put("projectParam", projectParam);
            String json = objRoot.toString();
            MediaType JSON = MediaType.parse("application/x-zip");
            // Here the body carries the zip file itself, unlike downloadFile's empty body.
            RequestBody requestBody = RequestBody.create(JSON, file);
            String post = String.format("%s?%s=%s&%s=%s", Constances.SERVICE_URL() + "uploadFile.do", "version", URLEncoder.encode("1001", "UTF-8"),
                    "param", URLEncoder.encode(json, "UTF-8"));
            Request request = new Request.Builder().url(post).post(requestBody).build();
            Response response = okHttpClient.newCall(request).execute();
            if (response.code() != 200) {
                response.close();
                return "轨迹上传失败";
            }
            InputStream is = response.body().byteStream();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            is.close();
            String jsonString = sb.toString();
            //去掉前后的"
            jsonString.trim();
            // The reply may come wrapped in quotes with escaped inner quotes; stripping the outer
            // quotes and unescaping leaves a prefix followed by JSON.
            if (jsonString.startsWith("\"")) {
                jsonString = jsonString.substring(1);
            }
            if (jsonString.endsWith("\"")) {
                jsonString = jsonString.substring(0, jsonString.lastIndexOf("\""));
            }
            jsonString = jsonString.replaceAll("\\\\\"", "\"");
            // Without a "{" the substring call throws, and the final catch turns that into the
            // failure message.
            int version = jsonString.indexOf("{");
            JSONObject jsonObject = new JSONObject(jsonString.substring(version));

            // The message is read from actionData.msg; if it is absent, a JSONException also gives
            // the failure message.
            JSONObject data = jsonObject.getJSONObject("actionData");
            return data.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
            return "轨迹上传失败";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "轨迹上传失败";
        } catch (IOException e) {
            e.printStackTrace();
            return "轨迹上传失败";
        } catch (Exception e) {
            e.printStackTrace();
            return "轨迹上传失败";
        }
    }


    /**
     * 下载配置文件
     */
    private boolean downloadConfigFile() {
        // Recreates an empty configFile.zip and configFile folder under the root path, downloads
        // the bundle and unpacks it; it returns true only if unpacking succeeded.
        MZLog.MZStabilityLog("");
        File zipConfigFile = new File(MapzoneConfig.getInstance().getMZRootPath() + "/configFile.zip");
        File file = new File(MapzoneConfig.getInstance().getMZRootPath() + "/configFile");
        try {
            // Old leftovers are removed first, so the unpacked folder holds only this bundle.
            if (zipConfigFile.exists()) {
                zipConfigFile.delete();
                zipConfigFile.createNewFile();
            } else {
                zipConfigFile.createNewFile();
            }
            if (file.exists()) {
                com.velreria.data_update.FileUtils.delFile(file.getAbsolutePath());
                file.mkdirs();
            } else {
                file.mkdirs();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        Response response = null;
        FileOutputStream fos = null;
        try {
            // Without a configFile.zip key in the last reply, nothing is fetched and false is
            // returned, so onSuccess opens from the database's folder.
            if (configFileUrl == null) {
                return false;
            }
            Request request = new Request.Builder().url(configFileUrl).build();
            response = okHttpClient.newCall(request).execute();
            // A 1 MiB buffer streams the body straight to the zip file.
            byte[] buf = new byte[1024 * 1024];
            int len = 0;
            InputStream is = response.body().byteStream();
            fos = new FileOutputStream(zipConfigFile);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
            return unZipConfigFile(zipConfigFile, file);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // These run even after an early return or an exception; closing the stream a second
            // time after the explicit close is harmless.
            closeQuietly(fos);
            closeQuietly(response);
        }
        return false;
    }

    /**
     * 解压下载的配置文件
     */
    public boolean unZipConfigFile(File zipFile, File path) {
        // Unpacks the bundle into path, then moves its contents into the folder of xmlFile, so
        // getZdbPath must have run before this.
        MZLog.MZStabilityLog("");
        try {
            File mzmap = null;
            File cusFile = null;
            File[] bill = null;
            ArrayList<File> calculationList = new ArrayList<>();
            try {
                com.velreria.data_update.FileUtils.upZipFileFromWindows(zipFile, path.getAbsolutePath());
                // Each top-level entry is sorted by type: .mzmap, .cus and .calculation files, the
                // 表单 folder, other folders, and all remaining files.
                for (File file : path.listFiles()) {
                    if (file.isFile() && file.getName().toUpperCase().endsWith(".MZMAP")) {
                        // The map file is updated with the new database's file name before it is
                        // moved.
                        TransmissionFileUtils.upDatamzmap(file.getAbsolutePath(), zdbFile.getName());
                        mzmap = file;
                    } else if (file.isFile() && file.getName().toUpperCase().endsWith(".CUS")) {
                        cusFile = file;
                    } else if (file.isDirectory() && file.getName().equals("表单")) {
                        bill = file.listFiles();
                    } else if (file.isFile() && file.getName().toUpperCase().endsWith(".CALCULATION")) {
                        calculationList.add(file);
                    } else if (file.isDirectory()) {
                        // Other folders are copied, not moved; the finally block then deletes the
                        // originals along with the rest of path.
                        com.velreria.data_update.FileUtils.copyDir(file.getAbsolutePath(), xmlFile.getParent() + "/" + file.getName(), null);
                    } else {
                        // Remaining plain files are moved as they are into the project folder.
                        file.renameTo(new File(xmlFile.getParent() + "/" + file.getName()));
                    }
                }

                if (cusFile != null) {
                    cusFile.renameTo(new File(xmlFile.getParent() + "/" + cusFile.getName()));
                }
                // The form folder is created even when the bundle has none.
                File bilFolder = new File(xmlFile.getParent() + "/表单");
                if (!bilFolder.exists()) {
                    bilFolder.mkdirs();
                }
                if (bill != null) {
                    for (File file : bill) {
                        file.renameTo(new File(bilFolder.getAbsolutePath() + "/" + file.getName()));
                    }
                }
                if (mzmap != null) {
                    // The map file takes xmlFile's name, which is the name onSuccess relies on
                    // when it opens from that folder.
                    mzmap.renameTo(new File(xmlFile.getParent() + "/" + xmlFile.getName()));
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } finally {
            // Runs after either return, so both the zip and the extraction folder are deleted
            // whatever the outcome.
            com.velreria.data_update.FileUtils.delFile(zipFile.getAbsolutePath());
            com.velreria.data_update.FileUtils.delFile(path.getAbsolutePath());
        }
    }

    /**
     * Dispatches on the scheme's version field: "1001" and "1002" fill the shared state and return
     * 0, and any other value returns -3 with the whole scheme in errorLog.
     */
    private int analysisDownloadScheme(String quest) throws JSONException {
        MZLog.MZStabilityLog("");
        JSONObject jsonObject = new JSONObject(quest);
        String version = jsonObject.getString("version");
        switch (version) {
            case "1001":
                analysisDownloadScheme1001(jsonObject);
                return 0;
            case "1002":
                analysisDownloadScheme1002(jsonObject);
                return 0;
            default:
                errorLog = quest;
                return -3;
        }

    }

    /**
     * Unwraps the reply into a prefix code and a JSON object: a body of "1001{...}" wrapped in
     * quotes, with \" inside, gives code "1001" and the object that follows.
     */
    private int analysisDownloadFile(String jsonString) {
        MZLog.MZStabilityLog("");
        try {
            //去掉前后的"
            jsonString.trim();
            if (jsonString.startsWith("\"")) {
                jsonString = jsonString.substring(1);
            }
            if (jsonString.endsWith("\"")) {
                jsonString = jsonString.substring(0, jsonString.lastIndexOf("\""));
            }
            // The regex matches a backslash followed by a quote and keeps only the quote.
            jsonString = jsonString.replaceAll("\\\\\"", "\"");
            int version = jsonString.indexOf("{");
            if (version < 0) {
                errorLog = jsonString;
                return -5;
            }
            // Everything before the first "{" is the code, and only "1001" is handled.
            String code = jsonString.substring(0, version);
            JSONObject jsonObject = new JSONObject(jsonString.substring(version));
            switch (code) {
                case "1001":
                    return analysisDownloadFile1001(jsonObject);
                default:
                    errorLog = jsonString;
                    return -5;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            errorLog = jsonString;
            return -5;
        }
    }

    /**
     * Walks the URL map in actionData: the scheme URL is required, the config URL is stored for
     * onSuccess, and the tile schema is applied at once.
     */
    private int analysisDownloadFile1001(JSONObject jsonObject) throws JSONException {
        MZLog.MZStabilityLog("");
        JSONObject data = jsonObject.getJSONObject("actionData");
        JSONObject url = data.getJSONObject("url");
        Iterator<String> iterator = url.keys();
        String downloadSchemeUrl = "";
        while (iterator.hasNext()) {
            String code = iterator.next();
            String nextUrl = url.getString(code);
            switch (code) {
                case "downloadSchema.schema":
                    downloadSchemeUrl = nextUrl;
                    break;
                case "configFile.zip":
                    configFileUrl = nextUrl;
                    break;
                case "app_tilelist.schema":
                    // Any failure inside tileScheme is only logged, so it never changes the
                    // returned code.
                    tileScheme(nextUrl);
                    break;
            }
        }
        // A reply with no scheme URL is treated as unreadable (-5).
        if (TextUtils.isEmpty(downloadSchemeUrl)) {
            errorLog = jsonObject.toString();
            return -5;
        } else {
            return downloadScheme(downloadSchemeUrl);
        }
    }

    /**
     * Saves the tile schema to app_tilelist.schema in the config path, replacing any old copy,
     * then rebuilds the map's web tile layers from it.
     */
    private void tileScheme(String url) {
        MZLog.MZStabilityLog("");
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        Request request = new Request.Builder().url(url).build();
        Response response = null;
        try {
            response = okHttpClient.newCall(request).execute();
            InputStream is = response.body().byteStream();
            char[] buffer = new char[1024];
            StringBuilder out = new StringBuilder();
            // Decoded as UTF-8, unlike downloadFile, which uses the platform default charset.
            Reader in = new InputStreamReader(is, "UTF-8");
            for (; ; ) {
                int rsz = in.read(buffer, 0, buffer.length);
                if (rsz < 0)
                    break;
                out.append(buffer, 0, rsz);
            }
            is.close();
            in.close();
            File tilsSchema = new File(MapzoneConfig.getInstance().getConfigPath() + "/app_tilelist.schema");
            if (tilsSchema.exists()) {
                tilsSchema.delete();
            }
            tilsSchema.createNewFile();
            FileWriter writer = new FileWriter(tilsSchema);
            writer.write(out.toString());
            writer.close();

            TileLayerManager tileLayerManager = MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager();
            // Existing web layers are cleared first, and each layer from the schema is added
            // hidden.
            tileLayerManager.cleanWebLayer();
            List<TileLayerParameter> tileLayerParameterList = tileLayerManager.analysisTileSchemaFile(new JSONObject(out.toString()));
            for (TileLayerParameter tileLayerParameter : tileLayerParameterList) {
                tileLayerManager.addLayerAndSetUnVisible(tileLayerParameter);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(response);
        }
    }

    /**
     * Fetches the scheme text and parses it; network errors give -2 and JSON errors give -3, both
     * with the exception text in errorLog.
     */
    private int downloadScheme(String downloadSchemeUrl) {
        MZLog.MZStabilityLog("");
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        Request request = new Request.Builder().url(downloadSchemeUrl).build();
        Response response = null;
        try {
            response = okHttpClient.newCall(request).execute();
            InputStream is = response.body().byteStream();
            char[] buffer = new char[1024];
            StringBuilder out = new StringBuilder();
            Reader in = new InputStreamReader(is, "UTF-8");
            for (; ; ) {
                int rsz = in.read(buffer, 0, buffer.length);
                if (rsz < 0)
                    break;
                out.append(buffer, 0, rsz);
            }
            is.close();
            in.close();
            return analysisDownloadScheme(out.toString());
        } catch (IOException e) {
            e.printStackTrace();
            errorLog = e.toString();
            return -2;
        } catch (JSONException e) {
            e.printStackTrace();
            errorLog = e.toString();
            return -3;
        } finally {
            closeQuietly(response);
        }
    }

    /**
     * Rebuilds the table templates from dataConfigure.dataCondition and stores the district-code
     * style, the top level, the data address and the district service URL.
     */
    private void analysisDownloadScheme1001(JSONObject jsonObject) throws JSONException {
        MZLog.MZStabilityLog("");
        tableRequestTemplet = new ArrayList<>();
        JSONObject dataConfigure = jsonObject.getJSONObject("dataConfigure");
        JSONObject dataCondition = dataConfigure.getJSONObject("dataCondition");
        Iterator<String> iterator = dataCondition.keys();
        while (iterator.hasNext()) {
            String tableName = iterator.next();
            String value = dataCondition.getString(tableName);
            // One request per table key, with the table name trimmed and the condition string that
            // BuildHNGYLRequest later fills in.
            ExTableRequest tableRequest = new ExTableRequest(tableName.trim(), null, value, true, null);
            tableRequestTemplet.add(tableRequest);
        }
        longZqCode = dataConfigure.getBoolean("longZqCode");
        String zqCodeLevel = dataConfigure.getString("topZqLevel");
        String dataAddress = dataConfigure.getString("address");
        Constances.setDATA_IP(dataAddress);
        // Each level maps to its district code length: 2, 4, 6, 9 or 12 characters.
        switch (zqCodeLevel) {
            case "省":
                maxZqCode = 2;
                break;
            case "市":
                maxZqCode = 4;
                break;
            case "县":
                maxZqCode = 6;
                break;
            case "乡":
                maxZqCode = 9;
                break;
            case "村":
                maxZqCode = 12;
                break;
        }
        String zqIP = jsonObject.getJSONObject("getZQ").getString("address");
        if (TextUtils.isEmpty(Constances.getServiceProject())) {
            dataTransmission.setZqURL("http://" + zqIP + "/AppService/");
        } else {
            dataTransmission.setZqURL("http://" + zqIP + "/" + Constances.getServiceProject() + "/AppService/");
        }
    }

    /**
     * Same as the 1001 parse, and also passes useGenerateFileExt to setUseNewRequestData.
     */
    private void analysisDownloadScheme1002(JSONObject jsonObject) throws JSONException {
        MZLog.MZStabilityLog("");
        tableRequestTemplet = new ArrayList<>();
        JSONObject dataConfigure = jsonObject.getJSONObject("dataConfigure");
        JSONObject dataCondition = dataConfigure.getJSONObject("dataCondition");
        Iterator<String> iterator = dataCondition.keys();
        while (iterator.hasNext()) {
            String tableName = iterator.next();
            String value = dataCondition.getString(tableName);
            ExTableRequest tableRequest = new ExTableRequest(tableName.trim(), null, value, true, null);
            tableRequestTemplet.add(tableRequest);
        }
        longZqCode = dataConfigure.getBoolean("longZqCode");
        String zqCodeLevel = dataConfigure.getString("topZqLevel");
        String dataAddress = dataConfigure.getString("address");
        dataTransmission.setUseNewRequestData(dataConfigure.getBoolean("useGenerateFileExt"));
        Constances.setDATA_IP(dataAddress);
        switch (zqCodeLevel) {
            case "省":
                maxZqCode = 2;
                break;
            case "市":
                maxZqCode = 4;
                break;
            case "县":
                maxZqCode = 6;
                break;
            case "乡":
                maxZqCode = 9;
                break;
            case "村":
                maxZqCode = 12;
                break;
        }
        String zqIP = jsonObject.getJSONObject("getZQ").getString("address");
        if (TextUtils.isEmpty(Constances.getServiceProject())) {
            dataTransmission.setZqURL("http://" + zqIP + "/AppService/");
        } else {
            dataTransmission.setZqURL("http://" + zqIP + "/" + Constances.getServiceProject() + "/AppService/");
        }
    }


    /**
     * Splits a long district code into its level prefixes, e.g. "430102" gives {"43", "4301",
     * "430102", "-1", "-1"}, and "430102001" also fills index 3 with the whole code.
     */
    private String[] obtainDistrict(String code) {
        MZLog.MZStabilityLog("");
        String[] zqCodes = {"-1", "-1", "-1", "-1", "-1"};
        if (longZqCode) {
            // Lengths 2 and 4 use the first two branches, while lengths 5, 7, 8, 10, 11 or over 12
            // match no branch and leave all five entries at "-1".
            if (code.length() <= 2) {
                zqCodes[0] = code.substring(0, 2);
            } else if (code.length() <= 4) {
                zqCodes[0] = code.substring(0, 2);
                zqCodes[1] = code.substring(0, 4);
            } else if (code.length() == 6) {
                zqCodes[0] = code.substring(0, 2);
                zqCodes[1] = code.substring(0, 4);
                zqCodes[2] = code.substring(0, 6);
            } else if (code.length() == 9) {
                zqCodes[0] = code.substring(0, 2);
                zqCodes[1] = code.substring(0, 4);
                zqCodes[2] = code.substring(0, 6);
                zqCodes[3] = code;
            } else if (code.length() == 12) {
                zqCodes[0] = code.substring(0, 2);
                zqCodes[1] = code.substring(0, 4);
                zqCodes[2] = code.substring(0, 6);
                zqCodes[3] = code.substring(0, 9);
                zqCodes[4] = code;
            }
        }
        return zqCodes;
    }

    /**
     * Closes when non-null and logs an IOException instead of throwing it, so it can run in
     * finally blocks after a partial failure.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
