/*
 * Keeps a local spatial database in sync with an HTTP sync service, in both directions.
 * requestData asks the server to build a project package, polls its state every three seconds,
 * then downloads the zip and unzips it into the configured data path. createDiff goes the other
 * way: IncrementPackageManager builds an increment database of changed tables, the changed tables
 * are registered, referenced attachment files are copied, and both are zipped. It uploads the
 * attachments first and the data package second, then polls the upload state and clears, trims or
 * resets the per-table _M tracking tables by the outcome. Progress and failures reach the optional
 * UploadAndDownMessage listener through sendMsg, where 0 means failure and 100 means success; the
 * stateJson field carries the last upload state reply from the polling call to the code that
 * reacts to it.
 */
package com.tordedor;

import android.database.Cursor;
import android.text.TextUtils;

import com.lorvetec.api.replica.mzReplicaConnection;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.provider.ICursorParse;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.data.provider.UniNativeDBCursor;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.AttachmentBean;
import com.tornelor.utils.DataServiceUtils;
import com.tornelor.utils.ExDataServiceDefine;
import com.tornelor.utils.ExSqliteDatabaseHelper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is bound to one work directory and one OkHttpClient; every public operation runs
 * synchronously and blocks the calling thread for the whole request, polling loop and file
 * transfer.
 */
public class DataService {

    private String DIR_DOWN_CACHE;//缓存目录
    private String DIR_ZDB_DATA;    //数据生成目录
    private String DIR_INCREMENT_PACKAGE;
    private String DIR_UPZIP_DATA; //打包数据目录
    private String DIR_UP_CACHE;
    /**
     * Progress listener; may be null, in which case sendMsg drops every message.
     */
    private UploadAndDownMessage message;
    private OkHttpClient okHttpClient;
    /**
     * Body of the last terminal upload state reply (N or Y) from getUpLoadState; reset to null at
     * the start of each poll, so upLoadData reads it only right after the poll that ended with
     * error or success, and createExplainFile writes it out.
     */
    private JSONObject stateJson;
    /**
     * Sent as the version field in both the create request and the upload request; starts at 0 and
     * changes only through setRequestDataVersion.
     */
    private int requestDataVersion = 0;

    /**
     * @param workDirectory 项目工作文件夹
     * @param message       进度接口
     */
    public DataService(String workDirectory, UploadAndDownMessage message) {
        // The folders are derived and created before any request, so download and createDiff can
        // write into them straight away.
        CreateSubDirectorys(workDirectory);
        this.message = message;
        // Connect, read and write timeouts of 3600 seconds each let large packages move over slow
        // links without the client aborting mid-transfer.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(3600, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(3600, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(3600, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 不设置进度接口
     *
     * @param workDirectory 项目工作文件夹
     */
    public DataService(String workDirectory) {
        // Same setup as the other constructor, but message stays null, so sendMsg does nothing
        // until setMessage is called.
        CreateSubDirectorys(workDirectory);
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(3600, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(3600, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(3600, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Each path is workDirectory plus a fixed subfolder name with a trailing slash; later code
     * appends "/" again, e.g. work + "/DataUpZip/" + "/" + name, and java.io.File collapses the
     * doubled separator.
     */
    private void CreateSubDirectorys(String workDirectory) {

        this.DIR_DOWN_CACHE = workDirectory + "/CacheDown/";
        DataServiceUtils.CreateDir(this.DIR_DOWN_CACHE);

        this.DIR_UPZIP_DATA = workDirectory + "/DataUpZip/";
        DataServiceUtils.CreateDir(this.DIR_UPZIP_DATA);

        this.DIR_ZDB_DATA = workDirectory + "/DataZDB/";
        DataServiceUtils.CreateDir(this.DIR_ZDB_DATA);

        this.DIR_INCREMENT_PACKAGE = workDirectory + "/增量/";
        DataServiceUtils.CreateDir(this.DIR_INCREMENT_PACKAGE);

    }

    /**
     * 向前台发送进度消息
     *
     * @param schedule 值为0时 发送失败消息；值为100时 同时发送成功消息
     * @param message
     */
    public void sendMsg(int schedule, String message) {
        // With no listener every progress and failure message is silently discarded.
        if (this.message == null) {
            return;
        }
        // Schedule 0 triggers only onFail and never onReceiveMessage, so 0 must be passed only for
        // failures, never as a starting progress value.
        if (schedule == 0) {
            this.message.onFail(message, null);
        } else {
            // At 100, onSuccess fires first and the same 100 is then also delivered through
            // onReceiveMessage as ordinary progress.
            if (schedule == 100) {
                this.message.onSuccess(message, null);
            }
            this.message.onReceiveMessage(schedule, message, null);
        }
    }

    /**
     * @param zdbName 地图工程名
     * @param ip      服务地址
     * @param project 服务名
     * @param uuid
     * @param param   数据请求的限定条件
     */
    public void requestData(String zdbName, String ip, String project, String uuid, Map<String, Object> param) {
        String url = "http://" + ip + "/dataSyncService/projectdata/create/" + project + "/" + uuid;

        JSONObject msg_body = new JSONObject();
        JSONObject dataConditionKeyValuePairs = new JSONObject();
        try {
            msg_body.put("version", requestDataVersion);
            msg_body.put("mapProjectName", zdbName);
            // param must be non-null; each entry is copied unchanged into
            // dataConditionKeyValuePairs, and an empty map sends an empty object.
            for (String key : param.keySet()) {
                dataConditionKeyValuePairs.put(key, param.get(key));
            }
            msg_body.put("dataConditionKeyValuePairs", dataConditionKeyValuePairs);
        } catch (JSONException e) {
            sendMsg(0, "请求数据json错误：" + e.toString());
            e.printStackTrace();
            return;
        }
        String jsonS = msg_body.toString();

        // The JSON travels as a single urlencoded form field named msg_body rather than as a JSON
        // request body.
        RequestBody requestBody = new FormBody.Builder().add("msg_body", jsonS).build();
        Request request = new Request.Builder().url(url).post(requestBody).build();

        InputStream is;
        BufferedReader reader;
        StringBuilder sb = new StringBuilder();
        try {
            Response response = okHttpClient.newCall(request).execute();
            // Any status other than 200 ends the request with a failure message that includes the
            // URL.
            if (response == null || response.code() != 200) {
                sendMsg(0, "服务器：请求数据失败 code：" + response.code() + " 地址：" + url);
                response.close();
                return;
            }
            is = response.body().byteStream();
            reader = new BufferedReader(new InputStreamReader(is));

            String line = null;
            // readLine drops line breaks, so the body is the lines joined without separators,
            // which the JSON parser does not need.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            is.close();
        } catch (IOException e) {
            sendMsg(0, "发送数据请求错误：" + e.toString() + " 地址：" + url);
            e.printStackTrace();
            return;
        }

        MZLog.MZStabilityLog("请求数据完成");
        try {
            JSONObject responseJson = new JSONObject(sb.toString());
            // getString throws JSONException when retCode is absent, and the catch below turns
            // that into a failure message.
            String code = responseJson.getString("retCode");
            sendMsg(10, "");
            // Only retCode "100" counts as accepted; the job is then polled until getRequestState
            // reports success or error.
            if ("100".equals(code)) {
                // There is no iteration limit: while the server keeps answering C, or any state
                // getRequestState maps to waiting, the loop sleeps 3000 ms and reports 20 again.
                while (true) {
                    MZLog.MZStabilityLog("等待服务器生成数据");
                    int flag = getRequestState(ip, project, uuid);
                    sendMsg(20, "");
                    if (flag == ExDataServiceDefine.STATE_SUC) {
                        sendMsg(30, "");
                        MZLog.MZStabilityLog("服务器数据生成完成");
                        // download runs inside the loop, so the file is fetched and unpacked, or
                        // fails, before requestData returns.
                        download(zdbName, ip, project, uuid);
                        break;
                    } else if (flag == ExDataServiceDefine.STATE_ERROR) {
                        // Every error path of getRequestState has already sent its own failure
                        // message, so returning is enough here.
                        return;
                    }
                    Thread.sleep(3000);
                }

            } else {
                // A rejected request reports the returned retCode, plus the server's message when
                // the reply has one.
                String message = "服务器：数据请求失败 json返回code：" + code;
                if (responseJson.has("message")) {
                    message += "  message：" + responseJson.getString("message");
                }
                sendMsg(0, message);

            }
        } catch (JSONException e) {
            sendMsg(0, "数据请求返回json错误：" + e.toString());
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets code further up the call stack still see the
            // interruption.
            e.printStackTrace();
            Thread.currentThread().interrupt();
            sendMsg(0, "数据请求被中断：" + e.toString());
        }
    }

    /***
     * 下载数据
     *
     * @param ip      服务地址
     * @param project 服务名
     * @param uuid
     */
    private void download(String zdbName, String ip, String project, String uuid) {
        //保存数据的路径
        String filePath = DIR_DOWN_CACHE + "/" + zdbName + ".zip";
        // The zip is saved in DIR_DOWN_CACHE under zdbName, so a later download for the same map
        // project overwrites it.
        String url = "http://" + ip + "/dataSyncService/projectdata/download/" + project + "/" + uuid;
        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");

        // The download endpoint is called with POST, so an empty form-encoded body is sent.
        RequestBody requestBody = RequestBody.create(mediaType, "");

        Request request = new Request.Builder().url(url).post(requestBody).build();

        InputStream is = null;
        FileOutputStream fos = null;
        // One-megabyte read buffer; each read may return fewer bytes.
        byte[] buf = new byte[1024 * 1024];

        // contentLength gives -1 when the server sends no length; the ratio below then goes
        // negative and no intermediate progress is reported.
        long lTotalSize = -1;//总数据量
        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response == null || response.code() != 200) {
                sendMsg(0, "服务器：下载数据失败 code：" + response.code() + " 地址：" + url);
                response.close();
                return;
            }
            int nRadio = 0;
            is = response.body().byteStream();
            if (lTotalSize == -1) {
                lTotalSize = response.body().contentLength();
            }
            int len = 0;
            long hasReadSize = 0;//已读数据量
            int nowRadio = 0;
            int offSet = 10;

            File file = new File(filePath);
            // FileOutputStream without append truncates any earlier file at this path.
            fos = new FileOutputStream(file);
            int schedule = 0;
            while ((len = is.read(buf)) != -1) {
                hasReadSize = hasReadSize + len;
                // Percent read, e.g. 30 MB of 100 MB gives 30.
                nowRadio = (int) (100 * hasReadSize / lTotalSize);
                // A report is sent each time the percentage has advanced at least 20 points
                // (offSet * 2) since the last one, and each report adds 10 to schedule, mapped
                // onto 40..80: reading steadily, 20% sends 40, 40% sends 50, 60% sends 60, 80%
                // sends 70 and 100% sends 80. A large jump in one read, e.g. 0 to 45, still counts
                // as one report.
                if (nowRadio - nRadio >= (offSet * 2)) {
                    nRadio = nowRadio;
                    schedule = schedule + 10;
                    sendMsg(schedule + 30, new StringBuilder().append(ExDataServiceDefine.NOWDOWNFILE).append(nRadio).append("%").toString());
                }
                fos.write(buf, 0, len);
            }
            fos.flush();
            if (null != is) {
                is.close();
            }
            if (null != fos) {
                fos.close();
            }
        } catch (IOException e) {
            // Both streams are closed without letting a close error replace the one being handled;
            // the partial zip stays in DIR_DOWN_CACHE.
            closeQuietly(fos);
            closeQuietly(is);
            sendMsg(0, "下载数据错误：" + e.toString() + " 地址：" + url);
            e.printStackTrace();
            return;
        }
        MZLog.MZStabilityLog("下载数据完成");
        File zipFile = new File(filePath);
        String downloadFile = null;
        try {
            // The target is the app-wide data path from MapzoneConfig, not the work directory;
            // upZipFileReDbPath returns the path that is reported to the listener as the
            // downloaded file.
            String targetFolder = MapzoneConfig.getInstance().getMZDataPath();
            downloadFile = DataServiceUtils.upZipFileReDbPath(zipFile, targetFolder);
        } catch (IOException e) {
            sendMsg(0, "解压数据失败：" + e.toString());
            e.printStackTrace();
            return;
        }
        // 80 carries the extracted path, and 100 below repeats it once the cached zip is gone.
        sendMsg(80, downloadFile);
        //删除文件
        zipFile = new File(filePath);
        // The cached zip is removed only after a successful extraction; if extraction fails it
        // stays in the cache.
        zipFile.delete();
        sendMsg(100, downloadFile);
    }

    /**
     * 生成差异包
     *
     * @param zdbPath        数据库路径
     * @param ip             服务地址
     * @param project        服务名
     * @param uuid
     * @param tables         差异包的表名列表 分号分隔，为空时读取全部上传表
     * @param attachmentBean 附件上传参数
     */
    public void createDiff(String zdbPath, String ip, String project, String uuid, String tables, AttachmentBean attachmentBean) {
        // The increment database sits in its own uuid subfolder of DIR_ZDB_DATA, because that
        // whole folder is later zipped as the upload package.
        String aduPath = DIR_ZDB_DATA + "/" + uuid + "/" + uuid + ".zdb";

        String[] tableNames;
        // Null or empty tables falls back to every table listed in the metadata geometry registry;
        // otherwise the names are split on semicolons, e.g. "roads;parcels" gives two tables.
        if (tables == null || tables.length() == 0) {
            tableNames = getUpLoadTableNames();
        } else {
            tableNames = tables.split(";");
        }

        // Upload packages are numbered in sequence: the next index is one above the highest
        // existing one, or 0 when there are none, left-padded with zeros to UploadFileDigitNum
        // digits; with a digit count of 4 and a highest existing index of 7 the new stem ends in
        // 0008.
        int nMaxUploadZipNum = getMaxUploadZipNum();
        nMaxUploadZipNum++;
        String strNowFileIndex = "" + nMaxUploadZipNum;
        while (strNowFileIndex.length() < ExDataServiceDefine.UploadFileDigitNum) {
            strNowFileIndex = "0" + strNowFileIndex;
        }
        // The data zip and the attachment zip share the same numbered stem, which pairs them in
        // DIR_UPZIP_DATA.
        String upLoadZipPath = DIR_UPZIP_DATA + "/" + ExDataServiceDefine.UploadFileHead + strNowFileIndex + ".zip";
        String attachmentZipPath = DIR_UPZIP_DATA + "/" + ExDataServiceDefine.UploadFileHead + strNowFileIndex + "_attachment.zip";


        File aduFile = new File(aduPath);
        // The database file and its folders are created empty so Generate has a target; a failure
        // here is only logged and Generate is still attempted.
        if (!aduFile.exists()) {
            try {
                if (!aduFile.getParentFile().exists()) {
                    aduFile.getParentFile().mkdirs();
                }
                aduFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        mzReplicaConnection replicaConn = null;
        // The connection is opened on the source database zdbPath; Generate writes the changes of
        // the chosen tables into aduPath.
        replicaConn = IncrementPackageManager.CreateDBConnection(zdbPath, replicaConn);
        // Before generating, RecordState is set to 0 in the _M table of every chosen table.
        setUpErrorItem(null, tableNames);
        if (!IncrementPackageManager.Generate(replicaConn, tableNames, aduPath)) {
            sendMsg(0, ExDataServiceDefine.GENERATEERROR);
            IncrementPackageManager.ReleaseDbConnection(replicaConn);
        } else {
            // On success the connection is closed and disposed before packaging starts.
            if (replicaConn != null) {
                replicaConn.Close();
                replicaConn.dispose();
                replicaConn = null;
                IncrementPackageManager.ReleaseDbConnection(replicaConn);
            }
            sendMsg(20, null);
            // The increment database must contain at least one table ending in _A, _U or _D;
            // otherwise a failure is reported and nothing is zipped or uploaded.
            List<String> increTableNames = getIncreTableNames(aduPath);
            if (increTableNames.size() == 0) {
                sendMsg(0, ExDataServiceDefine.GENERATEINDEXERROR);
            } else {
                // The registry table is added and the attachment files are copied into the uuid
                // folder before anything is zipped, so both end up in the archives.
                createDataRegTable(aduPath, increTableNames);
                CreateIncrementAdjunct(aduPath, zdbPath);
                MZLog.MZStabilityLog("附件生成完成");
                File attachmentZip = new File(attachmentZipPath);
                try {
                    // Attachments are zipped on their own and their copies removed, so the data
                    // zip made from the uuid folder does not contain them; a zero-length
                    // attachment zip means there were none and is deleted.
                    DataServiceUtils.Zip(aduFile.getParent() + "/附件/", attachmentZipPath);
                    DataServiceUtils.delFile(aduFile.getParent() + "/附件/");
                    if (attachmentZip.length() == 0) {
                        attachmentZip.delete();
                    }
                    DataServiceUtils.Zip(aduFile.getParent(), upLoadZipPath);
                } catch (UncheckedIOException e) {
                    sendMsg(0, "打包数据失败：" + e.toString());
                    setUpErrorItem(null, tableNames);
                    return;
                }
                sendMsg(30, null);

                //附件上传失败时不上传数据
                if (attachmentZip.length() == 0) {
                    attachmentZip.delete();
                    upLoadData(upLoadZipPath, ip, project, uuid, attachmentBean, zdbPath, tableNames);
                } else if (upLoadAttachment(attachmentZipPath, attachmentBean)) {
                    upLoadData(upLoadZipPath, ip, project, uuid, attachmentBean, zdbPath, tableNames);
                } else {
                    // When the attachment upload fails, RecordState is reset and the data package
                    // stays unsent in DIR_UPZIP_DATA.
                    setUpErrorItem(null, tableNames);
                }
            }
        }
    }

    /**
     * Posts the data zip, then polls the job state; on success every _M table of tableNames is
     * emptied, on error the tables are trimmed or reset according to the server's reply.
     */
    private void upLoadData(String upLoadZipPath, String ip, String project, String uuid, AttachmentBean attachmentBean, String zdbPath, String[] tableNames) {
        String url = "http://" + ip + "/dataSyncService/projectdata/upload/" + project + "/" + uuid;
        JSONObject msg_body = new JSONObject();
        try {
            msg_body.put("version", requestDataVersion);
        } catch (JSONException e) {
            sendMsg(0, "上传数据json错误：" + e.toString());
            e.printStackTrace();
            return;
        }
        String jsonS = msg_body.toString();
        try {
            // Unlike the create request, msg_body travels URL-encoded in the query string, because
            // the body carries the multipart file; version 0 gives
            // msg_body=%7B%22version%22%3A0%7D.
            url = url + "?" + "msg_body=" + URLEncoder.encode(jsonS, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        MediaType mediaType = MediaType.parse("application/x-zip-compressed");
        RequestBody fileBody = RequestBody.create(mediaType, new File(upLoadZipPath));
        // The uuid is used as the file name of the multipart part named file.
        RequestBody requestBody = new MultipartBody.Builder().addFormDataPart("file", uuid, fileBody).build();
        Request request = new Request.Builder().url(url).post(requestBody).build();

        InputStream is;
        BufferedReader reader;
        StringBuilder sb = new StringBuilder();

        Response response = null;
        try {
            response = okHttpClient.newCall(request).execute();
            if (response == null || response.code() != 200) {
                sendMsg(0, "上传数据失败 code：" + response.code() + " 地址：" + url);
                response.close();
                return;
            }
            is = response.body().byteStream();
            reader = new BufferedReader(new InputStreamReader(is));

            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            is.close();

            JSONObject responseJson = new JSONObject(sb.toString());
            String code = responseJson.getString("retCode");
            MZLog.MZStabilityLog("数据已上传服务器");
            // As with the create request, only retCode "100" starts polling; any other code is
            // reported with the server's message.
            if ("100".equals(code)) {

                // 50 marks the package accepted; 80 and 100 follow only after the server reports
                // completion.
                sendMsg(50, null);
                while (true) {
                    MZLog.MZStabilityLog("等待服务器处理上传结果");
                    // getUpLoadState refreshes the stateJson field on every poll, and the branches
                    // below read it.
                    int flag = getUpLoadState(ip, project, uuid);
                    if (flag == ExDataServiceDefine.STATE_SUC) {
                        sendMsg(80, null);
                        // On full success all tracked changes are discarded from the _M tables,
                        // then the state reply is appended to a text file next to the zip.
                        clearTableM(tableNames);
                        sendMsg(100, "上传成功");
                        MZLog.MZStabilityLog("数据上传成功");
                        createExplainFile(upLoadZipPath);

                        break;
                    } else if (flag == ExDataServiceDefine.STATE_ERROR) {
                        // stateJson is null when the error came from a transport, HTTP status or
                        // parse failure, which getUpLoadState has already reported, so only the
                        // RecordState reset remains.
                        if (stateJson == null) {
                            setUpErrorItem(null, tableNames);
                        } else {
                            // detailMessage is itself a JSON string; partial submission applies
                            // only when it is non-empty and its partialSubmission flag is true,
                            // and getBoolean throws when the flag is missing, ending in the
                            // JSONException catch.
                            String strDetailMessage = stateJson.optString("detailMessage");
                            boolean partialSubmission = !TextUtils.isEmpty(strDetailMessage)
                                    && new JSONObject(strDetailMessage).getBoolean("partialSubmission");//是否允许部分提交
                            // With partial submission, the rows the server rejected stay in the _M
                            // tables and all others are removed; see setUpErrorItem.
                            if (partialSubmission) {
                                Map<String, List<String>> errorTableItem;
                                if (TextUtils.isEmpty(stateJson.getString("detailMessage"))) {
                                    setUpErrorItem(null, tableNames);
                                } else {
                                    errorTableItem = errorItem(stateJson.getString("detailMessage"));
                                    setUpErrorItem(errorTableItem, tableNames);
                                }
                                // The explain file keeps the server's reply next to the package
                                // that was partly accepted.
                                createExplainFile(upLoadZipPath);

                            } else {
                                setUpErrorItem(null, tableNames);
                            }

                            //message
                            String message = "";
                            if (stateJson.has("detailMessage")) {
                                message = "detailMessage：" + stateJson.getString("detailMessage");
                            }
                            if (stateJson.has("message")) {
                                message += "  message：" + stateJson.getString("message");
                            }

                            // Any detailMessage and message text is combined into one failure
                            // message for the listener.
                            sendMsg(0, "上传失败 服务器返回错误：" + message);
                        }
                        return;
                    }
                    // Polls every 3 seconds with no upper bound while the state is C or
                    // unrecognised.
                    Thread.sleep(3000);
                }

            } else {
                String message = "数据请求失败 json返回code：" + code;
                if (responseJson.has("message")) {
                    message += "  message：" + responseJson.getString("message");
                }
                sendMsg(0, message);
            }

        } catch (IOException e) {
            e.printStackTrace();
            sendMsg(0, "上传数据失败：" + e.toString() + " 地址：" + url);
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            sendMsg(0, "上传数据失败：" + e.toString());
            return;
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            sendMsg(0, "上传数据被中断：" + e.toString());
        }
    }

    /**
     * Closes a stream and swallows any close error, so cleanup inside a catch block cannot replace
     * the exception being handled; null is ignored.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends stateJson to a text file beside the package with the same stem, e.g. <head>0008.zip
     * gives <head>0008.txt; stateJson must be set, which holds for both callers because each runs
     * right after a poll that returned Y or N.
     */
    private void createExplainFile(String upLoadZipPath) {
        File zipPath = new File(upLoadZipPath);
        String explainFileName = zipPath.getName().replace(".zip", ".txt");

        File explainFile = new File(zipPath.getParent() + "/" + explainFileName);
        try {
            if (!explainFile.exists()) {
                explainFile.createNewFile();
            }
            // Opened in append mode, so repeated calls for one package add replies end to end
            // without a separator.
            FileOutputStream fs2 = new FileOutputStream(explainFile, true);
            fs2.write(stateJson.toString().getBytes());
            fs2.flush();
            fs2.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createErrorLogFile(String errorLog) {
        File LogPathFile = new File(MapzoneConfig.getInstance().getMZLogPath());
        if (!LogPathFile.exists()) {
            LogPathFile.mkdirs();
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String date = formatter.format(curDate);
        File explainFile = new File(LogPathFile.getAbsolutePath() + "/dataService_" + date);
        try {
            if (!explainFile.exists()) {
                explainFile.createNewFile();
            }
            FileOutputStream fs2 = new FileOutputStream(explainFile, true);
            fs2.write(errorLog.getBytes());
            fs2.flush();
            fs2.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds FL_SYS_DATAREG to the increment database with one row per changed table, filling only
     * S_TABLEID and S_TABLENAME, both with the base name; the other columns stay NULL.
     */
    private void createDataRegTable(String aduPath, List<String> increTableNames) {
        ExSqliteDatabaseHelper pSqliteDbHelper = new ExSqliteDatabaseHelper(aduPath);

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE [FL_SYS_DATAREG]");
        sb.append("(");
        sb.append("OBJECTID INT64,");
        sb.append("I_GROUPNAME VARCHAR(50),");
        sb.append("I_VERSION INT64,");
        sb.append("S_TABLEID VARCHAR(50),");
        sb.append("S_TABLENAME VARCHAR(50),");
        sb.append("S_SERVICEID VARCHAR(50),");
        sb.append("S_CONNECTIONID VARCHAR(50),");
        sb.append("S_TABLEALIASNAME VARCHAR(50)");
        sb.append(");");
        String strCreateWlkTb = sb.toString();
        pSqliteDbHelper.exeSql(strCreateWlkTb);

        for (String increTableName : increTableNames) {
            sb = new StringBuilder();
            sb.append("INSERT INTO [FL_SYS_DATAREG] ");
            sb.append("(S_TABLEID,S_TABLENAME) ");
            sb.append("VALUES ");
            sb.append("('" + increTableName + "','" + increTableName + "')");
            pSqliteDbHelper.exeSql(sb.toString());
        }
        pSqliteDbHelper.close();
    }

    /**
     * Reads the table-name column of the metadata geometry registry; only the native-cursor
     * callback collects rows, and parseCursor does nothing.
     */
    private String[] getUpLoadTableNames() {
        IDataProvider dataProvider = DataManager.getInstance().getMetaDataProvider();
        List<String> diffTableNames = new ArrayList<String>();
        ICursorParse iCursorParse = new ICursorParse() {
            @Override
            public void parseCursor(Cursor cursor) {

            }

            @Override
            public void parseNativeCursor(UniNativeDBCursor cursor) {
                if (!cursor.isClosed()) {
                    while (cursor.moveToNext()) {
                        String tableName = cursor.getValue(0);
                        diffTableNames.add(tableName);
                    }
                }
            }
        };
        String strSql = "select " + ExDataServiceDefine.SysGeomTb_TableName + " from "
                + ExDataServiceDefine.SysGeomTbName;

        dataProvider.rawQuery(iCursorParse, strSql);
        // Names are copied into an array in query order; an empty registry gives an empty array.
        String tableNames[] = new String[diffTableNames.size()];
        for (int i = 0; i < diffTableNames.size(); i++) {
            tableNames[i] = diffTableNames.get(i);
        }
        return tableNames;
    }

    /**
     * Scans DIR_UPZIP_DATA for .zip files that match the strict name pattern, so the _attachment
     * zips and other names are ignored; returns the highest number found, or -1 when none match.
     */
    private int getMaxUploadZipNum() {

        File dirFile = new File(DIR_UPZIP_DATA);
        File[] filePaths = dirFile.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".zip");
            }// endof accept
        });

        int nMaxIndex = -1;
        String strSearchPattern = getUploadFileNameFmt();
        Pattern p = Pattern.compile(strSearchPattern);
        Matcher m;
        boolean bMacth;
        for (File file : filePaths) {
            String fileName = file.getName();
            m = p.matcher(fileName);
            bMacth = m.matches();
            if (bMacth) {
                int nStartIndex = ExDataServiceDefine.UploadFileHead.length();
                // For a matching name whose head has no dot, the first dot is the one before zip,
                // so the substring is exactly the digits, e.g. <head>0012.zip gives 12.
                int nEndIndex = fileName.indexOf(".");
                String strNum = fileName.substring(nStartIndex, nEndIndex);
                int nNowIndex = Integer.parseInt(strNum);
                if (nNowIndex > nMaxIndex) {
                    nMaxIndex = nNowIndex;
                }
            }
        }

        return nMaxIndex;

    }

    //上传包文件名的匹配规则：UploadFileHead + UploadFileDigitNum位数字 + .zip
    private String getUploadFileNameFmt() {
        // With a digit count of 4 the pattern becomes ^\b<head>\d{4}\b.zip$, anchored at both ends
        // so only the exact stem, digits and extension match.
        String strDigit = "{" + ExDataServiceDefine.UploadFileDigitNum + "}";
        return "^\\b" + ExDataServiceDefine.UploadFileHead + "\\d" + strDigit + "\\b.zip$";
    }

    /**
     * Derives base table names from the increment database: each table ending in _A, _U or _D, in
     * any case, adds its name minus the suffix, once, in first-seen order; e.g. ROADS_A, ROADS_D
     * and PARCELS_U give ROADS and PARCELS.
     */
    private List<String> getIncreTableNames(String aduPath) {
        ExSqliteDatabaseHelper pSqliteDbHelper = new ExSqliteDatabaseHelper(aduPath);
        List<String> IncreTableNames = new ArrayList<String>();
        List<String> strTableNames = pSqliteDbHelper.GetTableNames();
        int nLen;
        String strRight, strLeft;
        for (String strTbName : strTableNames) {
            nLen = strTbName.length();
            if (nLen >= 2) {
                strRight = strTbName.substring(strTbName.length() - 2);
                if (strRight.toUpperCase().equals("_A") || strRight.toUpperCase().equals("_U") || strRight.toUpperCase().equals("_D")) {
                    strLeft = strTbName.substring(0, strTbName.length() - 2);

                    boolean bFind = false;
                    for (String IncreTableName : IncreTableNames) {
                        if (IncreTableName.equals(strLeft)) {
                            bFind = true;
                            break;
                        }
                    }
                    if (!bFind) {
                        IncreTableNames.add(strLeft);
                    }

                }
            }
        }
        pSqliteDbHelper.close();
        return IncreTableNames;
    }

    //返回 STATE_ERROR（错误）、STATE_WAIT（等待）或 STATE_SUC（成功）
    private int getRequestState(String ip, String project, String uuid) {

        // Same getState endpoint as the upload poll, addressed by the same project and uuid as the
        // create call.
        String url = "http://" + ip + "/dataSyncService/projectdata/getState/" + project + "/" + uuid;

        RequestBody requestBody = new FormBody.Builder().build();

        Request request = new Request.Builder().url(url).post(requestBody).build();

        InputStream is;
        BufferedReader reader;
        StringBuilder sb = new StringBuilder();
        Response response;
        String state;
        try {
            response = okHttpClient.newCall(request).execute();
            if (response == null || response.code() != 200) {
                sendMsg(0, "获取任务状态 code：" + response.code() + " 地址：" + url);
                response.close();
                return ExDataServiceDefine.STATE_ERROR;
            }
            is = response.body().byteStream();
            reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            is.close();
            // This local stateJson shadows the field, so polling a download job never touches the
            // upload state.
            JSONObject stateJson = new JSONObject(sb.toString());
            state = stateJson.getString("state");
            // States are compared case-insensitively: C means still working, N is a failure
            // reported here, Y is done, and any other value falls through to waiting at the end.
            if (state.toUpperCase().equals("C")) {
                return ExDataServiceDefine.STATE_WAIT;
            } else if (state.toUpperCase().equals("N")) {
                sendMsg(0, "获取任务失败： " + stateJson.toString());
                return ExDataServiceDefine.STATE_ERROR;
            } else if (state.toUpperCase().equals("Y")) {
                return ExDataServiceDefine.STATE_SUC;
            }
        } catch (IOException e) {
            e.printStackTrace();
            sendMsg(0, "获取任务状态 " + e.toString() + " 地址：" + url);
            return ExDataServiceDefine.STATE_ERROR;
        } catch (JSONException e) {
            e.printStackTrace();
            sendMsg(0, "获取任务状态返回json错误 " + e.toString());
            return ExDataServiceDefine.STATE_ERROR;
        }
        return ExDataServiceDefine.STATE_WAIT;
    }

    /**
     * Same state query as getRequestState, but it keeps the reply in stateJson for Y and N and
     * does not report N itself, leaving that to upLoadData.
     */
    private int getUpLoadState(String ip, String project, String uuid) {

        // Cleared first, so after a transport, status or parse failure the field is null and
        // upLoadData knows no reply is available.
        stateJson = null;
        String url = "http://" + ip + "/dataSyncService/projectdata/getState/" + project + "/" + uuid;
        RequestBody requestBody = new FormBody.Builder().build();

        Request request = new Request.Builder().url(url).post(requestBody).build();

        InputStream is;
        BufferedReader reader;
        StringBuilder sb = new StringBuilder();
        Response response;
        String state;
        try {
            response = okHttpClient.newCall(request).execute();
            if (response == null || response.code() != 200) {
                sendMsg(0, "获取任务状态 code：" + response.code() + " 地址：" + url);
                response.close();
                return ExDataServiceDefine.STATE_ERROR;
            }
            is = response.body().byteStream();
            reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            is.close();

            JSONObject stateJson_temp = new JSONObject(sb.toString());
            state = stateJson_temp.getString("state");
            if (state.toUpperCase().equals("C")) {
                return ExDataServiceDefine.STATE_WAIT;
            } else if (state.toUpperCase().equals("N")) {
                stateJson = new JSONObject(sb.toString());
                return ExDataServiceDefine.STATE_ERROR;
            } else if (state.toUpperCase().equals("Y")) {
                stateJson = new JSONObject(sb.toString());
                return ExDataServiceDefine.STATE_SUC;
            }
        } catch (IOException e) {
            e.printStackTrace();
            sendMsg(0, "获取任务状态错误 " + e.toString() + " 地址：" + url);
            return ExDataServiceDefine.STATE_ERROR;
        } catch (JSONException e) {
            e.printStackTrace();
            sendMsg(0, "获取任务状态返回json错误 " + e.toString());
            return ExDataServiceDefine.STATE_ERROR;
        }
        return ExDataServiceDefine.STATE_WAIT;
    }

    /**
     * Parses detailMessage into a map from lower-cased table name to the MZGUIDs of its rejected
     * inserts, updates and deletes, in that order;
     * {"errorItems":[{"tableName":"Roads","updaterecord":[{"MZGUID":"g1"}]}]} gives roads mapped
     * to [g1]. A table with no record arrays maps to an empty list, a table repeated in errorItems
     * keeps only its last entry, and a parse error stops processing and returns what was collected
     * so far.
     */
    public Map<String, List<String>> errorItem(String sdetailMessage) {
        Map<String, List<String>> errorTableItem = new HashMap<String, List<String>>();
        try {
            JSONObject detailMessage = new JSONObject(sdetailMessage);
            JSONArray errorItems = detailMessage.getJSONArray("errorItems");
            for (int i = 0; i < errorItems.length(); i++) {
                List<String> errorMzguids = new ArrayList<String>();
                JSONObject errorItem = errorItems.getJSONObject(i);
                String tableName = errorItem.getString("tableName");
                if (errorItem.has("insertrecord")) {
                    JSONArray insertrecord = errorItem.getJSONArray("insertrecord");
                    errorMzguids.addAll(getErrorMzguid(insertrecord));
                }
                if (errorItem.has("updaterecord")) {
                    JSONArray updaterecord = errorItem.getJSONArray("updaterecord");
                    errorMzguids.addAll(getErrorMzguid(updaterecord));
                }
                if (errorItem.has("deleterecord")) {
                    JSONArray deleterecord = errorItem.getJSONArray("deleterecord");
                    errorMzguids.addAll(getErrorMzguid(deleterecord));
                }
                errorTableItem.put(tableName.toLowerCase(), errorMzguids);
            }
            int i = 0;

            ++i;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorTableItem;
    }

    /**
     * Collects the MZGUID string of each element in order; a missing MZGUID throws JSONException,
     * which stops the caller's loop.
     */
    private List<String> getErrorMzguid(JSONArray record) throws JSONException {
        List<String> errorMzguids = new ArrayList<String>();
        for (int i = 0; i < record.length(); i++) {

            JSONObject resultItem = record.getJSONObject(i);
            String mzguid = resultItem.getString("MZGUID");
            errorMzguids.add(mzguid);
        }
        return errorMzguids;
    }

    /**
     * With a map, each chosen table's _M table keeps only the rows whose MZGUID the server
     * rejected, and those are set to RecordState 0; tables missing from the map are emptied.
     * Without a map, every _M table just has RecordState set to 0.
     */
    private void setUpErrorItem(Map<String, List<String>> errorTableItem, String[] tableNames) {
        IDataProvider dataProvider = DataManager.getInstance().getMetaDataProvider();
        if (errorTableItem != null) {
            for (String tableName : tableNames) {
                String sql = "";
                // Lower-casing matches the keys errorItem stores, and the lower-cased name is also
                // used for the _M table in the SQL.
                tableName = tableName.toLowerCase();
                if (errorTableItem.containsKey(tableName)) {
                    List<String> mzguids = errorTableItem.get(tableName);
                    // Builds a comma-separated quoted list, e.g. the ids a and b'c give
                    // 'a','b''c'.
                    for (int i = 0; i < mzguids.size(); i++) {
                        //MZGUID 来自服务器返回，转义单引号
                        String mzguid = mzguids.get(i).replace("'", "''");
                        if (i == mzguids.size() - 1) {
                            sql += "'" + mzguid + "'";
                        } else {
                            sql += "'" + mzguid + "',";
                        }
                    }
                    sql = "delete from " + "[" + tableName + "_M]" + "  where MZGUID not in (" + sql + ")";
                    dataProvider.execSql(sql);
                    sql = "UPDATE [" + tableName + "_M]" + " SET RecordState = 0";
                    dataProvider.execSql(sql);
                } else {
                    sql = "delete from " + "[" + tableName + "_M]";
                    dataProvider.execSql(sql);
                }
            }
        } else {
            for (String tableName : tableNames) {
                String sql = "UPDATE [" + tableName + "_M]" + " SET RecordState = 0";
                dataProvider.execSql(sql);
            }
        }

    }

    /**
     * Empties the _M table of each uploaded table, discarding all tracked changes after a fully
     * successful upload.
     */
    private void clearTableM(String[] tableNames) {
        IDataProvider dataProvider = DataManager.getInstance().getMetaDataProvider();
        for (String tableName : tableNames) {
            String sql = "delete from " + "[" + tableName + "_M]";
            dataProvider.execSql(sql);
        }
    }

    /**
     * For each row of FS_DOCUMENT_A and FS_DOCUMENT_U in the increment database, copies the
     * attachment file from the 附件 folder beside the source database to the same relative path
     * under the 附件 folder beside the increment database; rows whose source file is missing are
     * skipped.
     */
    private void CreateIncrementAdjunct(String aduPath, String dbPath) {
        ExSqliteDatabaseHelper pSqliteDbHelper = new ExSqliteDatabaseHelper(aduPath);
        File aduPathDirectory = new File(new File(aduPath).getParent());
        if (pSqliteDbHelper.tabbleIsExist("FS_DOCUMENT_A")) {
            Cursor c = pSqliteDbHelper.rawQuery("SELECT * FROM FS_DOCUMENT_A");

            StringBuilder adjunctDataPath = new StringBuilder();
            File adjunctDataFile;
            File adujunctFile;
            String attachmentDataPath = new File(dbPath).getParent();
            String path;
            String name;

            String ADJUNCT_PATH = "";
            String ADJUNCT_NAME = "";
            String[] columnNames = c.getColumnNames();
            // Column names are matched case-insensitively against ADJUNCT_PATH and ADJUNCT_NAME,
            // and the stored spelling is used for the lookups below.
            for (String columnName : columnNames) {
                if (columnName.toUpperCase().equals("ADJUNCT_PATH")) {
                    ADJUNCT_PATH = columnName;
                }
                if (columnName.toUpperCase().equals("ADJUNCT_NAME")) {
                    ADJUNCT_NAME = columnName;
                }
            }
            while (c.moveToNext()) {
                adjunctDataPath.delete(0, adjunctDataPath.length());
                path = c.getString(c.getColumnIndex(ADJUNCT_PATH));
                name = c.getString(c.getColumnIndex(ADJUNCT_NAME));


                // e.g. source database /data/p/a.zdb with path roads/12 and name img.jpg gives
                // /data/p/附件/roads/12/img.jpg.
                adjunctDataPath.append(attachmentDataPath).append("/附件/").append(path).append("/").append(name);
                adjunctDataFile = new File(adjunctDataPath.toString());
                adujunctFile = new File(aduPathDirectory.getAbsolutePath() + "/附件/" + path + "/" + name);
                if (adjunctDataFile.exists()) {
                    DataServiceUtils.copyfile(adjunctDataFile, adujunctFile, true);
                }
            }
            c.close();
        }
        if (pSqliteDbHelper.tabbleIsExist("FS_DOCUMENT_U")) {
            Cursor c = pSqliteDbHelper.rawQuery("SELECT * FROM FS_DOCUMENT_U");

            StringBuilder adjunctDataPath = new StringBuilder();
            File adjunctDataFile;
            File adujunctFile;
            String attachmentDataPath = new File(dbPath).getParent();
            String path;
            String name;

            while (c.moveToNext()) {
                adjunctDataPath.delete(0, adjunctDataPath.length());
                // Unlike the _A table above, the _U table is read with the upper-case column names
                // directly.
                path = c.getString(c.getColumnIndex("ADJUNCT_PATH"));
                name = c.getString(c.getColumnIndex("ADJUNCT_NAME"));

                adjunctDataPath.append(attachmentDataPath).append("/附件/").append(path).append("/").append(name);
                adjunctDataFile = new File(adjunctDataPath.toString());
                adujunctFile = new File(aduPathDirectory.getAbsolutePath() + "/附件/" + path + "/" + name);
                if (adjunctDataFile.exists()) {
                    DataServiceUtils.copyfile(adjunctDataFile, adujunctFile, true);
                }
            }
            c.close();
        }
        pSqliteDbHelper.close();
    }

    /**
     * Posts the attachment zip as the raw request body to the URL from attachmentBean, passing
     * token, projectId and fixed version fields as a URL-encoded JSON query value; success is
     * decided by searching the reply text for fixed phrases.
     */
    private boolean upLoadAttachment(String attachmentZipPath, AttachmentBean attachmentBean) {
        JSONObject objRoot = new JSONObject();
        File file = new File(attachmentZipPath);
        try {
            objRoot.put("token", attachmentBean.getToken());
            objRoot.put("projectId", attachmentBean.getProjectId());
            JSONObject fjHash = new JSONObject();
            fjHash.put("fjHash", "");
            fjHash.put("version", "1001");
            objRoot.put("actionParam", fjHash);
            JSONObject projectParam = new JSONObject();
            projectParam.put("version", "1001");
            objRoot.put("projectParam", projectParam);
            String json = objRoot.toString();
            MediaType JSON = MediaType.parse("application/x-zip");
            RequestBody requestBody = RequestBody.create(JSON, file);
            // The URL takes the form <attachment URL>?version=1001&param=<encoded JSON>.
            String post = String.format("%s?%s=%s&%s=%s", attachmentBean.getAttachmentURL(), "version", URLEncoder.encode("1001", "UTF-8"), "param", URLEncoder.encode(json, "UTF-8"));

            Request request = new Request.Builder().url(post).post(requestBody).build();
            Response response = okHttpClient.newCall(request).execute();
            // Any status other than 200 is reported and counts as failure, so createDiff then
            // leaves the data package unsent.
            if (response.code() != 200) {
                sendMsg(0, "附件上传失败 服务器code返回" + response.code());
                response.close();
                return false;
            }

            InputStream is = response.body().byteStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            is.close();
            // The phrases are checked in order; a body that contains none of the three falls
            // through to return false without sending any message.
            if (sb.toString().contains("服务器异常")) {
                sendMsg(0, "附件上传失败 服务器返回:" + sb.toString());
                return false;
            } else if (sb.toString().contains("上传成功")) {
                MZLog.MZStabilityLog("附件上传成功");
                return true;
            } else if (sb.toString().contains("无效的token")) {
                sendMsg(0, "附件上传失败 服务器返回:" + sb.toString());
                return false;
            }
        } catch (JSONException e) {
            sendMsg(0, "附件上传失败 :" + e.toString());
        } catch (UnsupportedEncodingException e) {
            sendMsg(0, "附件上传失败 :" + e.toString());
        } catch (IOException e) {
            sendMsg(0, "附件上传失败 :" + e.toString() + " 地址：" + attachmentBean.getAttachmentURL());
        }
        return false;
    }

    public UploadAndDownMessage getMessage() {
        return message;
    }

    public void setMessage(UploadAndDownMessage message) {
        this.message = message;
    }

    public int getRequestDataVersion() {
        return requestDataVersion;
    }

    /**
     * Takes effect on the next requestData or upLoadData call, since the value is read when each
     * request body is built.
     */
    public void setRequestDataVersion(int requestDataVersion) {
        this.requestDataVersion = requestDataVersion;
    }
}
