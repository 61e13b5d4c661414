package com.tornelor;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.lorvetec.api.replica.mzReplicaConnection;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.provider.ICursorParse;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.data.provider.UniNativeDBCursor;
import com.calvira.dradavo.utils.FileUtils;
import com.calvira.dradavo.utils.MZLog;
import com.tornelor.utils.DataServiceUtils;
import com.tornelor.utils.ExDataAnalysisUtils;
import com.tornelor.utils.ExDataServiceDefine;
import com.tornelor.utils.ExSqliteDatabaseHelper;
import com.tornelor.utils.IncrementPackageManager;
import com.tornelor.utils.SqliteTableReader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 数据传输服务
 */
public class ExDataService {

    /**
     * Working folders under the work directory, filled in by CreateSubDirectorys. Each path ends
     * in a slash, and callers still add "/" before names, which java.io.File reduces to one
     * separator.
     */
    String DIR_DOWN_CACHE;
    String DIR_UPZIP_DATA;
    String DIR_UP_CACHE;
    String DIR_ZDB_DATA;
    /**
     * Root of the increment packages built by CreateIncrementPackage, each kept in a subfolder
     * named after the source database's parent folder.
     */
    String DIR_INCREMENT_PACKAGE;
    /**
     * Built only by the two-argument constructor; every network method calls it, so an instance
     * made with the one-argument constructor can do local work only.
     */
    private OkHttpClient okHttpClient;
    /**
     * Zone code per table name, cleared at the start of CreateDiff, filled by
     * ExDataAnalysisUtils.getZoneCode and copied into each JSON file of that table.
     */
    private Map<String, String> mCacheZoneCode = new HashMap<String, String>();
    /**
     * Table requests of the current download, stored by DownloadRequest and walked by Download,
     * which has no other source for them.
     */
    private List<ExTableRequest> mTableRequests;
    /**
     * Base address of the data service; endpoint tails are appended to it, and GetRootUrl cuts it
     * down to scheme and host for the pushlet calls. Set by DownloadRequest or setmUrl.
     */
    private String mUrl;
    /**
     * Table-data zip produced by the last CreateDiff; Upload reads its config and posts it. Reset
     * to empty at the start of each CreateDiff and by CreateIncrementPackage.
     */
    private String m_diffZipPath;
    /**
     * Attachment zip produced by CreateDiff; emptied again when the zip comes out zero bytes long,
     * so an empty value means there are no attachments to send.
     */
    private String m_photoZipPath;
    /**
     * MD5 checksum of the attachment zip, sent as fjHash by either attachment upload; stays empty
     * if the checksum cannot be computed.
     */
    private String attachmentHASH;
    /**
     * Chooses the attachment route through getToCAS (0 or 1) and supplies token, project and
     * target address. When null, CreateDiff copies no attachment files and nothing goes to the
     * attachment server.
     */
    private AttachmentBean attachmentBean;
    /**
     * When true, generation requests go to the EXT endpoint with the JSON in a form body;
     * otherwise the JSON rides in the query string, capped at 5000 characters.
     */
    private boolean isUseNewRequestData = false; //是否使用新接口
    /**
     * Listener for progress and failure; sendMsg skips it when null.
     */
    private UploadAndDownMessage message;
    /**
     * Zip written by the last CreateIncrementPackage; reset on every call, so it stays empty when
     * that call returns before zipping.
     */
    private String incrementPackageZipPath;
    /**
     * 附件路径名称 默认为"附件"，可根据情况更改
     */
    private String adjunct_pathName = "附件";

    /**
     * @param workDirectory 工作目录 会在里面创建单独的存储目录
     */
    public ExDataService(String workDirectory) {
        // Sets up the folders only; message and the OkHttp client stay unset, so this form suits
        // local work such as CreateIncrementPackage.
        CreateSubDirectorys(workDirectory);
    }

    /**
     * @param workDirectory 工作目录 会在里面创建单独的存储目录
     * @param message       消息提醒
     */
    public ExDataService(String workDirectory, UploadAndDownMessage message) {
        CreateSubDirectorys(workDirectory);
        this.message = message;
        // Each limit is 3600 seconds, one hour, so a single slow transfer of a large package may
        // run that long before OkHttp fails it.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(3600, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(3600, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(3600, TimeUnit.SECONDS)//设置写的超时时间
                .build();
    }

    public UploadAndDownMessage getMessage() {
        return message;
    }

    /**
     * Can be swapped between operations; progress of later calls goes to the new listener.
     */
    public void setMessage(UploadAndDownMessage message) {
        this.message = message;
    }

    /**
     * 创建子目录
     *
     * @param workDirectory 工作目录 会在里面创建单独的存储目录
     */
    private void CreateSubDirectorys(String workDirectory) {
        //下载缓存地址
        DIR_DOWN_CACHE = workDirectory + "/CacheDown/";
        // Folder for downloaded zips and their unpacked contents.
        DataServiceUtils.CreateDir(DIR_DOWN_CACHE);
        //上传缓存地址
        DIR_UP_CACHE = workDirectory + "/CacheUp/";
        // Folder where CreateDiff writes the per-table JSON files before zipping them.
        DataServiceUtils.CreateDir(DIR_UP_CACHE);
        //下载的zdb数据文件保存地址
        DIR_ZDB_DATA = workDirectory + "/DataZDB/";
        // Folder for the temporary adu database that CreateDiff generates.
        DataServiceUtils.CreateDir(DIR_ZDB_DATA);
        //上传的zip文件保存地址
        DIR_UPZIP_DATA = workDirectory + "/DataUpZip/";
        // Folder holding the numbered upload zips, their config files and the 附件 attachment
        // staging folder.
        DataServiceUtils.CreateDir(DIR_UPZIP_DATA);
        //增量包保存地址
        DIR_INCREMENT_PACKAGE = workDirectory + "/增量/";
        // Folder for increment packages, named with the literal 增量.
        DataServiceUtils.CreateDir(DIR_INCREMENT_PACKAGE);
    }

    /**
     * CreateDiff puts its temporary adu<time>.zdb here.
     */
    public String GetDataPath() {
        return DIR_ZDB_DATA;
    }

    /**
     * Scanned by GetMaxUploadZipNum to find the newest upload; every upload-state check builds its
     * paths from it.
     */
    public String GetUpZipPath() {
        return DIR_UPZIP_DATA;
    }

    /**
     * schedule is a 0 to 100 progress value; 0 doubles as the failure signal and also calls onFail
     * with the same text. With no listener the call does nothing.
     */
    public void sendMsg(int schedule, String sendValue) {
        if (message != null) {
            message.onReceiveMessage(schedule, sendValue, null);
            if (schedule == 0) {
                message.onFail(sendValue, null);
            }
        }
    }

    /**
     * 下载
     *
     * @param dataKey 下载标识
     * @return
     */
    public boolean Download(String dataKey) {
//下载过程说明
//1、解压缩
//2、创建数据表
//3、创建索引、机制
//4、删除临时文件
        //创建该数据的存储目录
        String dataDir = DIR_DOWN_CACHE + "/" + dataKey;
        // Needs mUrl and mTableRequests, normally set by DownloadRequest. The zip lands at
        // CacheDown/<dataKey>.zip and is unpacked into CacheDown/<dataKey>, and each table request
        // then writes into its target database. Progress runs 30, 40, 50, 55, 60 and 80; any
        // failure sends schedule 0 and returns false.
        DataServiceUtils.CreateDir(dataDir);
        //下载的zip文件名称
        String filePath = DIR_DOWN_CACHE + "/" + dataKey + ".zip";
        // The length endpoint supplies the size used for progress percentages; the download
        // endpoint streams the zip itself.
        String strDownloadUrl = mUrl + "/" + ExDataServiceDefine.OnlineUrlTail_Download;
        String strGetLengthUrl = mUrl + "/" + ExDataServiceDefine.OnlineUrlTail_GetLength;
        sendMsg(30, ExDataServiceDefine.STARTDOWNFILE);
        boolean ret = httpDownload(strDownloadUrl, strGetLengthUrl, dataKey, filePath);
        // A failed fetch returns before unpacking, and whatever part of the zip was written stays
        // in the cache folder.
        if (ret == true) {
            sendMsg(40, ExDataServiceDefine.DOWNFILESUCCESS);
        } else {
            sendMsg(0, ExDataServiceDefine.DOWNFILEERROR);
            return false;
        }
        //第一步：解压缩
        String unZipDir = dataDir;
        try {
            // Any exception while unpacking, I/O or otherwise, ends the download with UPZIPERROR.
            DataServiceUtils.upZipFile(new File(filePath), unZipDir);
            sendMsg(50, ExDataServiceDefine.UPZIPSUCCESS);
        } catch (IOException e) {
            sendMsg(0, ExDataServiceDefine.UPZIPERROR);
            e.printStackTrace();
            return false;
        } catch (Exception e1) {
            sendMsg(0, ExDataServiceDefine.UPZIPERROR);
            e1.printStackTrace();
            return false;
        }
        //获得本地数据包
        ExDataPackage dataPackage = new ExDataPackage(unZipDir);
        // Workspaces are pooled by target database path, so several requests aimed at one database
        // share a single opened workspace. Every return after this point goes through
        // CloseAndClear.
        ExWorkspacePool wsPool = new ExWorkspacePool();
        //开始创建数据表
        sendMsg(55, ExDataServiceDefine.STARTCREATETABLE);
        for (int i = 0; i < mTableRequests.size(); i++) {
            //获取table请求
            ExTableRequest tr = mTableRequests.get(i);
            ExWorkspaceRestore workspaceRestore = null;
            // The first request for a database opens it; later ones reuse the open instance.
            if (wsPool.Contain(tr.getmTargetDb())) {
                workspaceRestore = wsPool.GetExWorkspace(tr.getmTargetDb());
            } else {
                workspaceRestore = new ExWorkspaceRestore(tr.getmTargetDb());
                workspaceRestore.Open();
                wsPool.Put(tr.getmTargetDb(), workspaceRestore);
            }
            // The zone code is written before any table is built. One failure aborts the whole
            // download without undoing requests already imported.
            if (!workspaceRestore.UpdateZoneCode(tr.getmDataName(), tr.getmZoneCode())) {
                sendMsg(0, tr.getmDataName() + ExDataServiceDefine.UPDATACODEERROR);
                wsPool.CloseAndClear();
                return false;
            }
            //获取本地
            List<String> tableFiles = dataPackage.getFiles(tr.getmDataName());
            // Data names with no file in the package are skipped without error. The table is
            // created from the first file's definition, and the remaining files of the same name
            // only add rows.
            if (tableFiles.size() > 0) {
                ExTable table = dataPackage.GetTable(tableFiles.get(0));
                //创建数据表
                workspaceRestore.CreateTable(table);
                //导入数据
                boolean imported = workspaceRestore.ImportData(table);
                // 再次循环
                for (int j = 1; imported && j < tableFiles.size(); j++) {
                    table = dataPackage.GetTable(tableFiles.get(j));
                    imported = workspaceRestore.ImportData(table);
                }
                if (!imported) {
                    sendMsg(0, tr.getmDataName() + "数据导入失败");
                    wsPool.CloseAndClear();
                    return false;
                }
            }
        }
        // After the loop, spatial indexes and the increment mechanism are built once per pooled
        // workspace, after all imports.
        sendMsg(60, ExDataServiceDefine.CREATETABLE);
        //创建空间索引和增量机制
        wsPool.CreateSpaitalIndexAndIncrecementMechanism();
        sendMsg(80, ExDataServiceDefine.INDEXANDMECHANISM);
        //关闭归还
        wsPool.CloseAndClear();
        //删除下载的临时文件
        dataPackage.ClearCache();
        //删除zip文件
        File file = new File(filePath);
        // The cache and the zip are removed only on this success path; a failed download leaves
        // them on disk.
        if (file.exists()) {
            file.delete();
        }
        return true;
    }

    /**
     * 订阅并请求生成数据后下载
     *
     * @param dataKey       下载标识
     * @param tableRequests 数据请求
     * @param url           发布服务地址
     * @return
     * @throws IOException
     * @throws InterruptedException
     */
    public boolean DownloadRequest(String dataKey, List<ExTableRequest> tableRequests, String url) throws IOException, InterruptedException {
        //将变量先清空
        isloadRefreshSuc = true;
        // Both polling outcome fields are reset here because the refresh parsers only ever move
        // them to the failure state; without the reset, a failure from an earlier request would
        // fail this one.
        loadRefreshStr = "";
        // Stored for Download, which this method calls at the end.
        mUrl = url;
        mTableRequests = tableRequests;
        String toolUrl = GetRootUrl(mUrl);
        //订阅
        String strSubscribeUrl = toolUrl + "/dataissue/pushlet.srv?p_event=join-listen&p_format=xml-strict&p_mode=pull&p_subject=/" + ExDataServiceDefine.OnlineUrlTail_Generate + "&userId=" + dataKey;


        // Joins the pushlet channel for the generation subject in pull mode, with dataKey as the
        // user id; the same key is later used as p_id for refresh and leave.
        Request request = new Request.Builder().url(strSubscribeUrl).build();
        Response response = okHttpClient.newCall(request).execute();
        if (response == null) {
            sendMsg(0, ExDataServiceDefine.SUBSCRIBEERROR + "response = null");
            Log.i("123", "订阅失败");
            return false;
        }
        if (response.code() == 200) {
            Log.i("123", "订阅成功");
            // readLine drops line breaks, so the XML is parsed as one joined line; every response
            // in this class is read the same way.
            InputStream is = response.body().byteStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = "";
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            is.close();
            //订阅成功
            String guidKey = loadSubscribeXml(sb.toString());
            if (guidKey == null) {
                //订阅失败
                sendMsg(0, ExDataServiceDefine.SUBSCRIBEERROR);
                return false;
            } else {
                sendMsg(10, ExDataServiceDefine.SUBSCRIBESUCCESS);
                //生成文件
                String strDownloadUrl = "";
                // The endpoint must match the request format that generateFile picks from the same
                // flag.
                if (isUseNewRequestData){
                    strDownloadUrl = mUrl + "/" + ExDataServiceDefine.OnlineUrlTail_GenerateEXT;
                }else {
                    strDownloadUrl = mUrl + "/" + ExDataServiceDefine.OnlineUrlTail_Generate;
                }
                // Generation is requested only after the subscription exists. Polling then repeats
                // every three seconds, with no attempt limit, until refreshGenerate reports an
                // end, success or failure.
                if (generateFile(strDownloadUrl, tableRequests, dataKey)) {
                    sendMsg(20, ExDataServiceDefine.REFRESHGENERATE);
                    while (!refreshGenerate(toolUrl, dataKey)) {
                        Thread.sleep(3000);
                        sendMsg(20, ExDataServiceDefine.REFRESHGENERATE);
                    }
                    // The loop ends for both outcomes, so isloadRefreshSuc decides; loadRefreshStr
                    // carries the server's text or the HTTP code.
                    if (!isloadRefreshSuc) {
                        sendMsg(0, "服务器返回错误：" + loadRefreshStr);
                        return false;
                    } else {
                        sendMsg(30, ExDataServiceDefine.GENERATEFILESUCCESS);
                    }

                    //下载文件
                    //destroy
                    String strDestroy = toolUrl + "/dataissue/pushlet.srv?p_event=leave&p_id=" + dataKey;
                    // Leaves the channel before fetching. Its result is ignored, but an
                    // IOException from it propagates out of this method.
                    destroySubscribe(strDestroy);
                    return Download(dataKey);
                } else {
                    sendMsg(0, ExDataServiceDefine.GENERATEFILEERROR);
                    return false;
                }
            }
        } else {
            // On a non-200 subscribe, the body is closed unread and the status code is shown to
            // the user.
            sendMsg(0, ExDataServiceDefine.SUBSCRIBEERROR + " code=" + response.code());
            Log.i("123", "订阅失败");
            response.close();
            return false;
        }

    }

    /**
     * 生成文件
     *
     * @param strDownloadUrl
     * @param tableRequests
     * @param dataKey
     * @return
     */
    private boolean generateFile(String strDownloadUrl, List<ExTableRequest> tableRequests, String dataKey) {
        try {
            // The request body is
            // {"uuid":dataKey,"data":[{"dataName":...,"whereString":...,"code":...}]}, with one
            // entry per table request in list order.
            JSONObject objRoot = new JSONObject();
            objRoot.put("uuid", dataKey);
            JSONArray objSubRoot = new JSONArray();

            for (ExTableRequest tableRequest : tableRequests) {
                JSONObject obj = new JSONObject();
                // code is added only when the request's zone code is non-empty; otherwise the key
                // is left out entirely.
                obj.put("dataName", tableRequest.getmDataName());
                obj.put("whereString", tableRequest.getmQueryFilter());
                //带编码和区域编码。则需要传递区域编码
                if (!TextUtils.isEmpty(tableRequest.getmZoneCode())) {
                    obj.put("code", tableRequest.getmZoneCode());
                }
                objSubRoot.put(obj);
            }
            objRoot.put("data", objSubRoot);
            String json = objRoot.toString();
            Request request = null;
            Response response = null;
            // New interface: the JSON goes in a form field named data inside the POST body, so its
            // size is not bound by URL length.
            if (this.isUseNewRequestData) {
                RequestBody requestBody = new FormBody.Builder()
                        .add("data", json)
                        .build();
                request = new Request.Builder()
                        .url(strDownloadUrl)
                        .post(requestBody)
                        .build();

                response = okHttpClient.newCall(request).execute();
            } else {
                // Old interface: an empty form body with the URL-encoded JSON as the data query
                // parameter.
                MediaType JSON = MediaType.parse("application/x-www-form-urlencoded");
                RequestBody requestBody = RequestBody.create(JSON, "");
                String post = String.format("%s?%s=%s", strDownloadUrl, "data", URLEncoder.encode(json, "UTF-8"));

                // The whole URL, encoded JSON included, is capped at 5000 characters; beyond that
                // no request is sent and the listener is told to switch to the EXT interface.
                if (post.length() > 5000) {
                    this.message.onFail("请求字符超长 请在downloadScheme中设置\"useGenerateFileExt\": true", null);
                    return false;
                }
                request = new Request.Builder()
                        .url(post)
                        .post(requestBody)
                        .build();

                response = okHttpClient.newCall(request).execute();

            }

            // Success needs status 200 and a non-empty body; the body's content is not inspected
            // further.
            if (response != null && response.code() == 200) {
                InputStream is = response.body().byteStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is));
                String line = "";
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                is.close();
                if (TextUtils.isEmpty(sb.toString())) {
                    message.onReceiveMessage(0, ExDataServiceDefine.GENERATEFILEERROR, null);
                    return false;
                } else {

                    return true;
                }
            } else {
                if (response != null) {
                    response.close();
                }
                return false;
            }
        } catch (JSONException e) {
            // A JSON error falls through to false without any message to the listener.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            message.onReceiveMessage(0, e.toString(), null);
            return false;
        }

        return false;
    }

    /**
     * 下载文件
     *
     * @param strDownloadUrl
     * @param strGetLengthUrl
     * @param dataKey
     * @param filePath
     * @return
     */
    private boolean httpDownload(String strDownloadUrl, String strGetLengthUrl, String dataKey, String filePath) {
        try {
            // Both requests carry {"fileName":dataKey} as the URL-encoded data parameter with an
            // empty form body.
            JSONObject objRoot = new JSONObject();
            long lTotalSize = -1;
            objRoot.put("fileName", dataKey);
            String json = objRoot.toString();
            MediaType JSON = MediaType.parse("application/x-www-form-urlencoded");
            RequestBody requestBody = RequestBody.create(JSON, "");
            String post = "";
            Request request = null;
            Response response = null;
            try {
                // Every failure of the length request is swallowed, a non-numeric body included,
                // leaving lTotalSize at -1.
                post = String.format("%s?%s=%s", strGetLengthUrl, "data", URLEncoder.encode(json, "UTF-8"));
                request = new Request.Builder()
                        .url(post)
                        .post(requestBody)
                        .build();
                response = okHttpClient.newCall(request).execute();
                if (response != null) {
                    InputStream is = response.body().byteStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            is));
                    String line = "";
                    StringBuilder sb = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    is.close();
                    if (!TextUtils.isEmpty(sb.toString())) {
                        lTotalSize = Long.parseLong(sb.toString());
                    }
                }
            } catch (Exception e) {
            }


            try {
                post = String.format("%s?%s=%s", strDownloadUrl, "data", URLEncoder.encode(json, "UTF-8"));
                request = new Request.Builder()
                        .url(post)
                        .post(requestBody)
                        .build();
                response = okHttpClient.newCall(request).execute();
                // Copies in 1 MiB chunks.
                byte[] buf = new byte[1024 * 1024];
                int len = 0;
                FileOutputStream fos = null;

                InputStream is = response.body().byteStream();
                try {
                    // Without a size from the server, the Content-Length header is used.
                    if (lTotalSize == -1) {
                        lTotalSize = response.body().contentLength();
                    }
                    long hasReadSize = 0;
                    int preNew = 0;
                    int preOld = 0;
                    // 储存下载文件的目录
                    File file = new File(filePath);
                    // Overwrites any earlier file at filePath.
                    fos = new FileOutputStream(file);
                    int schedule = 0;
                    while ((len = is.read(buf)) != -1) {
                        hasReadSize += len;
                        //计算进度条的比例
                        preNew = (int) (hasReadSize * 100 / lTotalSize);
                        // Progress is reported each time the percentage has grown by at least 10
                        // points. Example: total 20 MiB, each read 1 MiB; after the second read
                        // preNew = 2*100/20 = 10, so schedule becomes 1 and 31 is sent with 10%,
                        // and the next report comes at 20% as 32. With a correct total, the
                        // schedule stays between 31 and 40.
                        if ((preNew - preOld) >= 10) {
                            preOld = preNew;
                            schedule++;
                            sendMsg(30 + schedule, ExDataServiceDefine.NOWDOWNFILE + preOld + "%");
                        }
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                } finally {
                    // 关闭流
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // Encoding, file and I/O errors each end with false; a partly written file is left
                // in place.
                e.printStackTrace();
                return false;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            // True means the body stream was copied to the file without an I/O error.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 从url截取根地址(截取到协议后的第二个"/"之前）
     *
     * @param strUrl
     * @return
     */
    private String GetRootUrl(String strUrl) {
        int nSKipSlashNum = 2;
        int nIndex = 0;
        nIndex = strUrl.indexOf('/', nIndex);

        for (int i = 0; i < nSKipSlashNum; i++) {
            nIndex++;
            nIndex = strUrl.indexOf('/', nIndex);
        }
        return strUrl.substring(0, nIndex);
    }


    /**
     * 订阅返回xml调用此方法进行解析
     *
     * @param s
     * @return 订阅成功时返回p_id，否则返回null
     */
    private String loadSubscribeXml(String s) {
        // Scans start tags for an event element, comparing the tag name without case, and returns
        // the p_id of the first one whose p_event is join-listen-ack. Parse errors and a document
        // without such an event both give null.
        try {
            // 获取Xmlpull解析器对象
            XmlPullParser parser = Xml.newPullParser();
            // 以流的形式读入到解析器
            ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
                    s.getBytes());
            // 设置解析器输入流,及编码方式
            parser.setInput(tInputStringStream, "UTF-8");

            // 获取事件类型
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {

                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("event")) {

                            String event = parser.getAttributeValue(null,
                                    "p_event");
                            if ("join-listen-ack".equals(event)) {
                                return parser.getAttributeValue(null, "p_id");
                            }
                        }
                        break;
                }
                eventType = parser.next(); // 进入下一个元素
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean refreshGenerate(String toolUrl, String dataKey) {
        // Returns whether polling should stop. A non-200 reply stops it as a failure, recording
        // code=<status>; an IOException returns false, so the caller simply polls again.
        try {
            //refresh
            String strSubscribeUrl = toolUrl + "/dataissue/pushlet.srv?p_event=refresh&p_id=" + dataKey;


            Request request = new Request.Builder().url(strSubscribeUrl).build();
            Response response = okHttpClient.newCall(request).execute();
            if (response != null && response.code() == 200) {
                InputStream is = response.body().byteStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is));
                String line = "";
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                is.close();
                return loadRefreshXml(sb.toString());

            } else {
                isloadRefreshSuc = false;
                loadRefreshStr = "code=" + response.code();
                response.close();
                return true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Outcome of the generation polling, shared by loadRefreshXml, refreshGenerate and
     * DownloadRequest, which resets both before each request.
     */
    private boolean isloadRefreshSuc = true;
    private String loadRefreshStr = "";

    /**
     * 解析xml
     *
     * @param s
     * @return 是否结束轮询
     */
    private boolean loadRefreshXml(String s) {

        // Checks each event element in document order. errorKey ends polling as a failure; a
        // dataKey equal to 文件生成成功，请下载 ends it as success, and any other non-empty dataKey ends it
        // as a failure with that text. A progressKey is split on commas and its third part
        // compared with 100%; for x,y,45% this returns false and polling continues.
        try {
            // 获取Xmlpull解析器对象
            XmlPullParser parser = Xml.newPullParser();
            // 以流的形式读入到解析器
            ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
                    s.getBytes());
            // 设置解析器输入流,及编码方式
            parser.setInput(tInputStringStream, "UTF-8");

            // 获取事件类型
            int eventType = parser.getEventType();
            // Set when some progressKey was seen; if the document ends after progress events all
            // at 100%, true stops polling even without a dataKey. A document with no usable event
            // returns false.
            boolean hasProgress = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {

                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("event")) {
                            String event = parser.getAttributeValue(null, "errorKey");
                            if (event != null) {
                                // The error text is reported by DownloadRequest when polling ends.
                                isloadRefreshSuc = false;
                                loadRefreshStr = event;
                                return true;
                            }
                            event = parser.getAttributeValue(null, "dataKey");
                            if ("文件生成成功，请下载".equals(event)) {
                                return true;
                            } else if (!TextUtils.isEmpty(event)) {
                                isloadRefreshSuc = false;
                                loadRefreshStr = event;
                                return true;
                            }
                            event = parser.getAttributeValue(null, "progressKey");
                            if (event != null) {
                                hasProgress = true;
                                // A progressKey with fewer than three comma parts throws
                                // ArrayIndexOutOfBoundsException, which neither this method nor
                                // refreshGenerate catches.
                                if (!"100%".equals(event.split(",")[2])) {
                                    return false;
                                }
                            }
                        }
                        break;
                }
                eventType = parser.next(); // 进入下一个元素
            }
            return hasProgress;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;

    }

    private boolean destroySubscribe(String strDestroy) throws IOException {
        // Sends the leave event and closes the body unread; any response at all, whatever its
        // status, counts as true.
        Request request = new Request.Builder().url(strDestroy).build();
        Response response = okHttpClient.newCall(request).execute();
        if (response != null) {
            response.close();
            return true;

        } else {
            return false;
        }
    }


    /**
     * 更新zdb数据包中系统参数的标识
     *
     * @param zdbPath zdb包路径
     * @param tag     更新的标识
     * @return 是否更新成功
     */
    public static boolean UpdateSysParamTag(String zdbPath, String tag) {
        // Static wrapper that needs no instance state or network.
        return IncrementPackageManager.UpdateSysParamTag(zdbPath, tag);
    }

    //----------------------------------------上传向--------------------------------------------

    /**
     * 是否有待上传数据
     *
     * @return 结果
     */
    public boolean HasUnUploadedData() {
        //得到最大的上传文件zip的序号
        boolean bUploadOk = false;
        // Only the newest numbered zip in the upload folder matters. Its config is read through
        // GetUploadedInfo, whose array holds the uploaded flag at 0, the data key at 1 and whether
        // the config was found at 3.
        String strDataKey = "";
        // No matching zip gives -1, meaning nothing has been prepared, so the answer ends up
        // false.
        int nMaxUploadZipNum = GetMaxUploadZipNum();
        //假如未找到最大，则表示第一次
        if (nMaxUploadZipNum < 0) bUploadOk = true;
        String[] oldTableNames = {};
        boolean result;
        if (!bUploadOk) {
            String strNowFileIndex = nMaxUploadZipNum + "";
            // The index is padded with zeros to UploadFileDigitNum digits to rebuild the file
            // name; with four digits, 7 becomes 0007.
            while (strNowFileIndex.length() < ExDataServiceDefine.UploadFileDigitNum) {
                strNowFileIndex = "0" + strNowFileIndex;
            }
            Object[] obj = DataServiceUtils.GetUploadedInfo(GetUpZipPath() + "/" + ExDataServiceDefine.UploadFileHead + strNowFileIndex + ".zip", bUploadOk, strDataKey, oldTableNames);
            // A missing config is counted as uploaded, so nothing is reported as waiting.
            if ((boolean) obj[3] == false)
                obj[0] = true;
            result = !(boolean) obj[0];
        } else {
            // bUploadOk is always true in this branch, so the result is false.
            result = bUploadOk ? false : true;
        }
        return result;
    }

    /**
     * 获得当前最大的上传包zip序号
     *
     * @return
     */
    private int GetMaxUploadZipNum() {
        //搜索UpZip下面已存在的包zip
        File fp = new File(GetUpZipPath());
        // Lists .zip files, keeps only those matching the numbered-name pattern and returns the
        // largest number, or -1 when none match. Attachment zips end in _attachment.zip and do not
        // match, so they never raise the count.
        File[] filePaths = fp.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".zip");
            }
        });
        int nMaxIndex = -1;
        String strSearchPattern = GetUploadFileNameFmt();
        Pattern p = Pattern.compile(strSearchPattern);

        for (File file : filePaths) {
            String fileName = file.getName();
            Matcher m = p.matcher(fileName);
            boolean bMacth = m.matches();
            if (bMacth) {
                // The number is the text between UploadFileHead and the first dot; the pattern has
                // already required UploadFileDigitNum digits at that place.
                String strNum = fileName.substring(ExDataServiceDefine.UploadFileHead.length(), fileName.indexOf("."));
                int nNowIndex = Integer.parseInt(strNum);
                if (nNowIndex > nMaxIndex) nMaxIndex = nNowIndex;
            }
        }
        return nMaxIndex;
    }

    private String GetUploadFileNameFmt() {
        // Builds ^\b<head>\d{N}\b.zip$. The head is inserted as regex text without quoting, and
        // the dot before zip matches any character.
        String strDigit = "{" + ExDataServiceDefine.UploadFileDigitNum + "}";
        return "^\\b" + ExDataServiceDefine.UploadFileHead + "\\d" + strDigit + "\\b.zip$";
    }

    /**
     * 判断前次上传是否上传成功
     *
     * @return 是成功、还是失败，还是未知的
     */
    public int PreUploadedDataIsUploadOK() {
        // SUCCESS when there is no upload zip or its config already says uploaded, UNKNOW when the
        // config is missing, and otherwise the server's answer for the stored data key, which
        // needs mUrl set.
        boolean bUploadOk = false;
        String strDataKey = "";
        int nMaxUploadZipNum = GetMaxUploadZipNum();
        if (nMaxUploadZipNum < 0) return ExDataServiceDefine.SUCCESS;
        //得到最大的上传文件zip的序号
        String[] oldTableNames = {};
        if (!bUploadOk) {
            String strNowFileIndex = nMaxUploadZipNum + "";
            while (strNowFileIndex.length() < ExDataServiceDefine.UploadFileDigitNum) {
                strNowFileIndex = "0" + strNowFileIndex;
            }
            Object[] obj = DataServiceUtils.GetUploadedInfo(GetUpZipPath() + "/" + ExDataServiceDefine.UploadFileHead + strNowFileIndex + ".zip", bUploadOk, strDataKey, oldTableNames);
            if ((boolean) obj[3] == false)
                return ExDataServiceDefine.UNKNOW;
            bUploadOk = (boolean) obj[0];
            strDataKey = (String) obj[1];
        }
        return bUploadOk ? ExDataServiceDefine.SUCCESS : GetUploadResStatusFromService(mUrl, strDataKey);
    }

    /**
     * 从服务器获得上传状态
     *
     * @param url
     * @param dataKey
     * @return
     */
    private int GetUploadResStatusFromService(String url, String dataKey) {
        // Posts {"uuid":dataKey} to the GetStateByUUID endpoint of mUrl and maps the reply through
        // IsUploadedOk. Any JSON, encoding or I/O error gives UNKNOW, so a network failure reads
        // as undecided rather than failed.
        JSONObject objRoot = new JSONObject();

        try {
            objRoot.put("uuid", dataKey);
            String json = objRoot.toString();
            MediaType JSON = MediaType.parse("application/x-www-form-urlencoded");
            RequestBody requestBody = RequestBody.create(JSON, "");
            String PostUrl = mUrl + "/" + ExDataServiceDefine.OnlineUrlTail_GetStateByUUID;

            String post = String.format("%s?%s=%s", PostUrl, "data", URLEncoder.encode(json, "UTF-8"));
            Request request = new Request.Builder()
                    .url(post)
                    .post(requestBody)
                    .build();
            Response response = okHttpClient.newCall(request).execute();

            InputStream is = response.body().byteStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is));
            String line = "";
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line);

            }
            reader.close();
            is.close();

            return IsUploadedOk(sb.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ExDataServiceDefine.UNKNOW;
    }

    /**
     * 返回状态是否上传成功
     *
     * @param jsonRes
     */
    private int IsUploadedOk(String jsonRes) {
        // An empty object {} means FAIL. Otherwise state Y is SUCCESS, N is FAIL, and C, any other
        // value or an unparsable reply is UNKNOW.
        if (jsonRes.equals("{}"))
            return ExDataServiceDefine.FAIL;
        try {
            JSONObject jsonObj = new JSONObject(jsonRes);
            String value = jsonObj.getString("state");
            if ("Y".equals(value)) {
                return ExDataServiceDefine.SUCCESS;
            } else if ("N".equals(value)) {
                return ExDataServiceDefine.FAIL;
            } else if ("C".equals(value)) {
                return ExDataServiceDefine.UNKNOW;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ExDataServiceDefine.UNKNOW;
        }
        return ExDataServiceDefine.UNKNOW;
    }


    // 检查上次上传的结果并处理M表中的标记
    public boolean GetDiffData(String zdbPath, List<DiffTable> newDiffTablesDatas) {
        List<DiffTable> newDiffTablesDatas1 = new ArrayList<DiffTable>();
        return GetDiffDataByFullPath(zdbPath, newDiffTablesDatas1);
    }

    // 使用数据库中的差异表名处理
    private boolean GetDiffDataByFullPath(String dbPath, List<DiffTable> newDiffTablesDatas) {
        List<DiffTable> newDiffTablesDatas1 = new ArrayList<DiffTable>();
        File zdbFile = new File(dbPath);
        if (!zdbFile.exists())
            return false;
        // The difference table names come from the shared ZDB data provider of DataManager, not
        // from the file at dbPath, which is only checked for existence.
        IDataProvider zdbDataProvider = DataManager.getInstance().getZDBDataProvider();
        String[] diffTableNames = ExDataAnalysisUtils.GetDiffTableNames(zdbDataProvider);
        return GetDiffDataByFullPath(dbPath, diffTableNames, newDiffTablesDatas1);
    }

    // 检查上次上传的结果并处理M表中的标记
    public boolean GetDiffData(String zdbPath, String[] tableNames, List<DiffTable> newDiffTablesDatas) {
        List<DiffTable> newDiffTablesDatas1 = new ArrayList<DiffTable>();
        return GetDiffDataByFullPath(zdbPath, tableNames, newDiffTablesDatas1);
    }

    // 检查上次上传的结果：
    // 上传成功则删除M表中成功的记录，否则删除上次的上传包并将M表记录恢复为编辑状态
    public boolean GetDiffDataByFullPath(String zdbPath, String[] tableNames, List<DiffTable> newDiffTablesDatas) {
        // Settles the previous upload without building a new one. No numbered zip gives true, a
        // missing config false, and a config already marked uploaded true with nothing changed.
        // Otherwise the server decides: UNKNOW returns false, SUCCESS marks the config and deletes
        // the successful _M records, and FAIL deletes the old zip and sets those records back to
        // editing.
        newDiffTablesDatas = new ArrayList<DiffTable>();
        if (!new File(zdbPath).exists())
            return false;
        //得到上个版本的上传标记，判断是否上传成功
        boolean bUploadOk = false;
        String strDataKey = "";
        //得到最大的上传文件zip的序号
        int nMaxUploadZipNum = GetMaxUploadZipNum();
        if (nMaxUploadZipNum < 0)
            bUploadOk = true;
        String oldDiffZipPath = "";
        String[] oldTableNames = {};
        if (!bUploadOk) {
            String strNowFileIndex = nMaxUploadZipNum + "";
            while (strNowFileIndex.length() < ExDataServiceDefine.UploadFileDigitNum) {
                strNowFileIndex = "0" + strNowFileIndex;
            }
            oldDiffZipPath = GetUpZipPath() + "/" + ExDataServiceDefine.UploadFileHead + strNowFileIndex + ".zip";
            Object[] obj = DataServiceUtils.GetUploadedInfo(oldDiffZipPath, bUploadOk, strDataKey, oldTableNames);

            if ((boolean) obj[3] == false)
                return false;
            bUploadOk = (boolean) obj[0];
            strDataKey = (String) obj[1];
        }
        boolean result = false;
        if (!bUploadOk) {
            int resStatus = GetUploadResStatusFromService(mUrl, strDataKey);
            if (resStatus == ExDataServiceDefine.UNKNOW)
                return false;
            // Once the config is marked, later checks trust the local flag and no longer ask the
            // server.
            if (resStatus == ExDataServiceDefine.SUCCESS) {
                //修改标记
                DataServiceUtils.MarkUploadedIsSuccess(oldDiffZipPath, true);
                bUploadOk = true;
            }
            mzReplicaConnection replicaConn = null;
            try {
                // Once the connection exists, the finally block closes and disposes it on every
                // path.
                replicaConn = IncrementPackageManager.CreateDBConnection(zdbPath, replicaConn);
                if (replicaConn == null)
                    return false;
                if (bUploadOk) {
                    IncrementPackageManager.DeleteMSuccessRecs(replicaConn, oldTableNames);
                } else {
                    // Each step must succeed; the first failure returns false and skips the rest.
                    result = DataServiceUtils.DelUploaded(oldDiffZipPath);
                    if (!result)
                        return result;
                    result = IncrementPackageManager.SetMRecsToEdit(replicaConn, oldTableNames);
                    if (!result)
                        return result;
                }
            } catch (Exception e) {
                result = false;
                return result;
            } finally {
                if (replicaConn != null) {
                    replicaConn.Close();
                    replicaConn.dispose();
                    replicaConn = null;
                    IncrementPackageManager.ReleaseDbConnection(replicaConn);
                }
            }
        }
        return true;
    }

    /**
     * 取得表的修改差异
     *
     * @param pSqliteDbHelper
     * @param tableName
     * @param mRecord_editing
     * @return
     */
    private DiffTable GetTableDiffDatas(ExSqliteDatabaseHelper pSqliteDbHelper, String tableName, int mRecord_editing) {
        DiffTable diffTableData = new DiffTable();
        diffTableData.tableName = tableName;
        // Reads the change log table <name>_M for rows whose record state equals mRecord_editing,
        // taking the key, modify type, GUID and tag of each.
        String sql = "select " +
                ExDataServiceDefine.StrPK_UID + "," +
                ExDataServiceDefine.IncrementMTable_ModifyType + "," +
                ExDataServiceDefine.IncrementMTable_GUID + "," +
                ExDataServiceDefine.IncrementMTable_Tag +
                " from " + tableName + "_M" +
                " where " + ExDataServiceDefine.IncrementMTable_RecordState + " = " + mRecord_editing;
        Cursor cursor = pSqliteDbHelper.rawQuery(sql);
        while (cursor.moveToNext()) {
            String pkuid = cursor.getString(cursor.getColumnIndex(ExDataServiceDefine.StrPK_UID));
            int modifyType = cursor.getInt(cursor.getColumnIndex(ExDataServiceDefine.IncrementMTable_ModifyType));
            String guid = cursor.getString(cursor.getColumnIndex(ExDataServiceDefine.IncrementMTable_GUID));
            String tag = cursor.getString(cursor.getColumnIndex(ExDataServiceDefine.IncrementMTable_Tag));
            // Rows without a pk_uid are ignored.
            if (TextUtils.isEmpty(pkuid)) continue;
            DiffRow diffRowData = new DiffRow();
            diffRowData.modifyType = modifyType;
            diffRowData.GUID = guid;
            diffRowData.strTag = tag;
            sql = "select count(*) from " + tableName + " where pk_uid = " + pkuid;
            pSqliteDbHelper.rawQuery(sql);
            int nCount = cursor.getInt(0);

            // Modify types are reconciled against nCount, with zero meaning the row is absent:
            // type 1 rows are dropped when absent, type 2 becomes 3 when absent, and type 3
            // becomes 2 when present. Other types pass unchanged.
            if (1 == diffRowData.modifyType) {
                //nCount == 0 为不存在
                if (nCount == 0) {
                    continue;
                }
            } else if (2 == diffRowData.modifyType) {
                if (nCount == 0) { //非本手机产生的pk_uid修改数据
                    diffRowData.modifyType = 3;
                }
            } else if (3 == diffRowData.modifyType) {
                if (nCount != 0) //非本手机产生的pk_uid删除数据
                    diffRowData.modifyType = 2;
            }
            diffTableData.diffRowDatas.add(diffRowData);
        }
        return diffTableData;
    }

    // 导出-》变为增量包(zip) ---》创建上传记录 生成(data文件 + config文件)
    public boolean CreateDiff(String dbPath, String[] diffTableNames, int nPageSize, String createDataKey) {
        // Builds the next upload: clears per-run state, settles the previous upload, generates an
        // adu database of pending changes, writes its tables as JSON pages, zips them with
        // attachments and writes the config that Upload relies on. Progress runs from 10 to 60,
        // and most false returns also send schedule 0.
        mCacheZoneCode.clear();
        m_diffZipPath = "";
        m_photoZipPath = "";
        attachmentHASH = "";
        // The adu file name carries the time as yyMMddHHmmss, twelve digits, so two runs within
        // the same second share one name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String date = formatter.format(curDate);
        String aduPath = GetDataPath() + "/adu" + date + ".zdb";

        // The helper for the adu file is created here but only opened after Generate has written
        // the file.
        ExSqliteDatabaseHelper pSqliteDbHelper = new ExSqliteDatabaseHelper(aduPath, false);
        boolean result = false;
        if (!new File(dbPath).exists()) {
            sendMsg(0, ExDataServiceDefine.ZDBNOT);
            return result;
        } else {
            //得到上个版本的上传标记，判断是否上传成功
            boolean bUploadOk = false;
            String strDataKey = "";
            //得到最大的上传文件zip的序号
            int nMaxUploadZipNum = GetMaxUploadZipNum();
            // Settles the previous upload as GetDiffDataByFullPath does, except that a missing
            // config counts as uploaded instead of failing.
            if (nMaxUploadZipNum < 0) bUploadOk = true;
            String oldDiffZipPath = "";
            String[] oldTableNames = {};
            String strNowFileIndex = "";
            if (!bUploadOk) {
                strNowFileIndex = nMaxUploadZipNum + "";
                while (strNowFileIndex.length() < ExDataServiceDefine.UploadFileDigitNum) {
                    strNowFileIndex = "0" + strNowFileIndex;
                }
                oldDiffZipPath = GetUpZipPath() + "/" + ExDataServiceDefine.UploadFileHead + strNowFileIndex + ".zip";
                Object[] obj = DataServiceUtils.GetUploadedInfo(oldDiffZipPath, bUploadOk, strDataKey, oldTableNames);
                if ((boolean) obj[3] == false) {
                    obj[0] = true;
                }
                bUploadOk = (boolean) obj[0];
                strDataKey = (String) obj[1];
            }
            if (!bUploadOk) {
                int resStatus = GetUploadResStatusFromService(mUrl, strDataKey);
                // An undecided server answer stops here, so pending records are neither deleted
                // nor resent.
                if (resStatus == ExDataServiceDefine.UNKNOW)
                    return false;
                if (resStatus == ExDataServiceDefine.SUCCESS) {
                    //修改标记
                    DataServiceUtils.MarkUploadedIsSuccess(oldDiffZipPath, true);
                    bUploadOk = true;
                }
            }
            mzReplicaConnection replicaConn = null;
            replicaConn = IncrementPackageManager.CreateDBConnection(dbPath, replicaConn);
            if (replicaConn == null) {
                sendMsg(0, ExDataServiceDefine.CREATEDBERROR);
                return false;
            }
            // 上传成功：删除M表中成功标记的数据，与服务器保持同步
            // 上传失败：删除上次的上传包，并将M表的标记回滚为编辑状态
            if (bUploadOk) {
                // After a successful upload, its _M records are deleted before the new adu file is
                // generated. After a failed one, the old zip and config are deleted and the
                // records are set back to editing first, so Generate can include them again.
                IncrementPackageManager.DeleteMSuccessRecs(replicaConn, oldTableNames);
                if (!IncrementPackageManager.Generate(replicaConn, diffTableNames, aduPath, message)) {
                    sendMsg(0, ExDataServiceDefine.GENERATEERROR);
                    IncrementPackageManager.ReleaseDbConnection(replicaConn);
                    return false;
                }
                sendMsg(20, ExDataServiceDefine.GENERATESUCCESS);

            } else {
                //删除
                if (!DataServiceUtils.DelUploaded(oldDiffZipPath)) {
                    IncrementPackageManager.ReleaseDbConnection(replicaConn);
                    return false;
                }
                // This frees the deleted zip's number: with zip 5 deleted it gives 4, and the
                // increment below gives 5 again; after a success the next zip would be 6.
                nMaxUploadZipNum -= 1;
                //相应zdb数据[guid]_M表中的修改记录标记为编辑状态
                if (!IncrementPackageManager.SetMRecsToEdit(replicaConn, oldTableNames)) {
                    sendMsg(0, ExDataServiceDefine.SETMRECSTOEDITERROR);
                    IncrementPackageManager.ReleaseDbConnection(replicaConn);
                    return false;
                }
                sendMsg(10, ExDataServiceDefine.SETMRECSTOEDITSUC);
                if (!IncrementPackageManager.Generate(replicaConn, diffTableNames, aduPath, message)) {
                    sendMsg(0, ExDataServiceDefine.GENERATEERROR);
                    IncrementPackageManager.ReleaseDbConnection(replicaConn);
                    return false;
                }
                sendMsg(20, ExDataServiceDefine.GENERATESUCCESS);
            }

            // The replica connection is closed before the adu file is opened for reading.
            if (replicaConn != null) {
                replicaConn.Close();
                replicaConn.dispose();
                replicaConn = null;
                IncrementPackageManager.ReleaseDbConnection(replicaConn);
            }
            pSqliteDbHelper.openDB();
            // Base table names of the _A, _U and _D tables in the adu file.
            List<String> tableNames = GetIncreTableNames(pSqliteDbHelper);
            nMaxUploadZipNum += 1;
            strNowFileIndex = nMaxUploadZipNum + "";
            while (strNowFileIndex.length() < ExDataServiceDefine.UploadFileDigitNum) {
                strNowFileIndex = "0" + strNowFileIndex;
            }
            // Attachments are copied into UpZip/附件 only when an attachment bean with a path is
            // set.
            if (null != attachmentBean && !TextUtils.isEmpty(attachmentBean.getAttachmentPath())) {
                // 附件
                CreateIncrementAdjunct(pSqliteDbHelper, new File(dbPath).getParentFile().getName(), new File(GetUpZipPath()), dbPath);
            }

            // 打包附件
            if (new File(GetUpZipPath() + "/附件/").exists()) {
                // The 附件 folder is zipped whenever it exists, whatever this run copied; Upload
                // deletes it only after a full success, so files from earlier unsuccessful runs
                // are sent again. The attachment zip shares the data zip's number, with
                // _attachment before .zip.
                m_photoZipPath = GetUpZipPath() + "/" + ExDataServiceDefine.UploadFileHead +
                        strNowFileIndex + "_attachment.zip";
                try {
                    DataServiceUtils.Zip(GetUpZipPath() + "/附件/", m_photoZipPath);
                } catch (UncheckedIOException e) {
                    sendMsg(0, "打包数据失败：" + e.toString());
                    pSqliteDbHelper.close();
                    return false;
                }
                // A zero-byte zip means no attachments and clears the path; hash failures are
                // printed and leave attachmentHASH empty.
                if (new File(m_photoZipPath).length() == 0)
                    m_photoZipPath = "";
                try {
                    attachmentHASH = DataServiceUtils.getMD5Checksum(m_photoZipPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Fails only when there are neither changed tables nor attachments.
            if (tableNames.size() <= 0 && TextUtils.isEmpty(m_photoZipPath)) {
                sendMsg(0, ExDataServiceDefine.GENERATEINDEXERROR);
                return false;
            }
            sendMsg(30, ExDataServiceDefine.GENERATEINDEXSUC);

            // 将各表数据写入json并打包成zip
            String jsonCachePath = DIR_UP_CACHE + "/" + new File(dbPath).getName().substring(0, new File(dbPath).getName().lastIndexOf(".")) + "/";

            // The cache folder is named after the database file without its extension: /x/data.zdb
            // gives CacheUp/data/. A file name without a dot makes lastIndexOf -1, and substring
            // throws.
            File jsonCachePathFile = new File(jsonCachePath);
            // Emptied first so JSON from an earlier run is not zipped with this one.
            deleteDir(jsonCachePathFile);
            DataServiceUtils.CreateDir(jsonCachePath);
            ExDataAnalysisUtils.getZoneCode(mCacheZoneCode);
            //遍历表写入json
            ExDataPackage dataPackage = new ExDataPackage(jsonCachePath);
            String code = "";
            try {
                for (String tableName : tableNames) {
                    code = "";
                    // Tables without a zone code get an empty code, which CreateJsonTables leaves
                    // out of the file.
                    if (mCacheZoneCode.containsKey(tableName)) {
                        code = mCacheZoneCode.get(tableName);
                    }
                    CreateJsonTables(dataPackage, pSqliteDbHelper, tableName, nPageSize, code);
                }
                sendMsg(40, ExDataServiceDefine.JSONCREATESUC);
                // The data zip takes the number derived above.
                m_diffZipPath = GetUpZipPath() + "/" + ExDataServiceDefine.UploadFileHead +
                        strNowFileIndex + ".zip";
                DataServiceUtils.Zip(jsonCachePath, m_diffZipPath);
            } catch (RuntimeException e) {
                // addTable throws on a table file it cannot write, Zip on a zip it cannot write.
                sendMsg(0, "打包数据失败：" + e.toString());
                pSqliteDbHelper.close();
                return false;
            }
            sendMsg(50, ExDataServiceDefine.CREATEZIPSUC);
            if (new File(m_diffZipPath).exists()) {
                // The config is written as not uploaded, with createDataKey and diffTableNames;
                // Upload and every later check read it.
                DataServiceUtils.CreateUploadedConfig(m_diffZipPath, false, createDataKey, diffTableNames);
                sendMsg(60, ExDataServiceDefine.CREATECONFIGSUC);
            }
            //删除临时文件
            if (new File(jsonCachePath).exists()) {
                new File(jsonCachePath).delete();
            }
            if (new File(aduPath).exists()) {
                new File(aduPath).delete();
            }
            pSqliteDbHelper.close();
            result = true;
        }
        return result;
    }

    /**
     * 复制增量中登记的附件文件
     *
     * @param pSqliteDbHelper  增量数据库
     * @param dataName         数据名称
     * @param aduPathDirectory 附件复制到的目录
     * @param dbPath           原数据库的路径
     */
    private void CreateIncrementAdjunct(ExSqliteDatabaseHelper pSqliteDbHelper, String dataName, File aduPathDirectory, String dbPath) {
        // Copies each file registered in FS_DOCUMENT_A from <database
        // folder>/<adjunct_pathName>/<ADJUNCT_PATH>/<ADJUNCT_NAME> to
        // <target>/附件/<ADJUNCT_PATH>/<ADJUNCT_NAME>. Example: database /d/p/a.zdb with path r1 and
        // name x.jpg copies /d/p/附件/r1/x.jpg into target/附件/r1/x.jpg. Missing source files are
        // skipped.
        if (pSqliteDbHelper.tabbleIsExist("FS_DOCUMENT_A")) {
            Cursor c = pSqliteDbHelper.rawQuery("SELECT * FROM FS_DOCUMENT_A");
            StringBuilder adjunctDataPath = new StringBuilder();
            String attachmentDataPath = new File(dbPath).getParent();
            // 查找文件名和路径的字段名
            String ADJUNCT_PATH = "";
            String ADJUNCT_NAME = "";
            String[] columnNames = c.getColumnNames();
            // The A table's column names are matched without regard to case, so lower- or
            // mixed-case ADJUNCT_PATH and ADJUNCT_NAME columns are found.
            for (String columnName : columnNames) {
                // 文件路径的字段
                if (columnName.toUpperCase().equals("ADJUNCT_PATH")) {
                    ADJUNCT_PATH = columnName;
                }
                // 文件名称的字段
                if (columnName.toUpperCase().equals("ADJUNCT_NAME")) {
                    ADJUNCT_NAME = columnName;
                }
            }
            while (c.moveToNext()) {
                adjunctDataPath.delete(0, adjunctDataPath.length());
                String path = c.getString(c.getColumnIndex(ADJUNCT_PATH));
                String name = c.getString(c.getColumnIndex(ADJUNCT_NAME));
                adjunctDataPath.append(attachmentDataPath).append("/").append(adjunct_pathName).append("/").append(path).append("/").append(name);

                File adjunctDataFile = new File(adjunctDataPath.toString());
                File adujunctFile = new File(aduPathDirectory.getAbsolutePath() + "/附件/" + path + "/" + name);
                if (adjunctDataFile.exists()) {
                    DataServiceUtils.copyfile(adjunctDataFile, adujunctFile, true);
                }
            }
            c.close();
        }
        // FS_DOCUMENT_U is handled the same way, but its columns must be named exactly
        // ADJUNCT_PATH and ADJUNCT_NAME.
        if (pSqliteDbHelper.tabbleIsExist("FS_DOCUMENT_U")) {
            Cursor c = pSqliteDbHelper.rawQuery("SELECT * FROM FS_DOCUMENT_U");
            StringBuilder adjunctDataPath = new StringBuilder();
            String attachmentDataPath = new File(dbPath).getParent();
            while (c.moveToNext()) {
                adjunctDataPath.delete(0, adjunctDataPath.length());
                String path = c.getString(c.getColumnIndex("ADJUNCT_PATH"));
                String name = c.getString(c.getColumnIndex("ADJUNCT_NAME"));
                adjunctDataPath.append(attachmentDataPath).append("/").append(adjunct_pathName).append("/").append(path).append("/").append(name);

                File adjunctDataFile = new File(adjunctDataPath.toString());
                File adujunctFile = new File(aduPathDirectory.getAbsolutePath() + "/附件/" + path + "/" + name);
                if (adjunctDataFile.exists()) {
                    DataServiceUtils.copyfile(adjunctDataFile, adujunctFile, true);
                }
            }
            c.close();
        }
    }

    public int CreateIncrementPackage(String dbPath, String[] diffTableNames, int pattern) {
        // An empty name lets the four-argument form choose one.
        return CreateIncrementPackage("", dbPath, diffTableNames, pattern);
    }

    /**
     * 创建增量包
     *
     * @param name           增量包名称，为空时自动生成
     * @param dbPath         原数据库
     * @param diffTableNames 指定表  null 指定全部
     * @param pattern        1、以时间命名并在生成后重置_M表记录状态 其他、生成后删除_M表中标记为1的记录
     * @return 0 成功，-2 创建数据库连接失败，-3 无需生成或生成物理文件失败，
     * -5 copy表失败，-6 不存在FS_SYN_COPYBACKTABLES表
     */
    public int CreateIncrementPackage(String name, String dbPath, String[] diffTableNames, int pattern) {
        // Returns 0 on success, -2 when no replica connection opens, -3 when nothing is pending or
        // Generate fails, -5 when copying or zipping throws, and -6 when the FS_SYN_COPYBACKTABLES
        // query returns no rows. All table queries and updates go through the meta data provider;
        // only the replica connection is opened on dbPath.
        incrementPackageZipPath = "";
        IDataProvider dataProvider = DataManager.getInstance().getMetaDataProvider();

        RecordSet isCOPYBACKTABLESExist = dataProvider.rawQuery("select count(*) as c from Sqlite_master where type ='table' and name ='FS_SYN_COPYBACKTABLES' ");
        if (isCOPYBACKTABLESExist.size() != 0) {
            MZLog.MZStabilityLog("生成增量包:FS_SYN_COPYBACKTABLES存在");
            // A null table list means every table named in the system geometry table; each column
            // value of each row is collected, with null as an empty string.
            if (diffTableNames == null) {
                List<String> tableNames = new ArrayList<>();
                ICursorParse cursorParse = new ICursorParse() {
                    @Override
                    public void parseCursor(android.database.Cursor cursor) {

                    }

                    @Override
                    public void parseNativeCursor(UniNativeDBCursor cursor) {
                        if (cursor.isClosed())
                            return;

                        String fieldName;
                        String[] fieldNames = cursor.getColumnNames();
                        String fieldValue;
                        int len = fieldNames.length;

                        // 逐行读取游标中的数据
                        while (cursor.moveToNext()) {
                            // 把当前行中所有字段值保存到list中
                            for (int i = 0; i < len; i++) {
                                // 当前字段的字段名称
                                fieldName = fieldNames[i].toLowerCase();
                                // 当前字段的字段值
                                fieldValue = cursor.getValue(i);
                                if (fieldValue == null)
                                    fieldValue = "";
                                tableNames.add(fieldValue);
                            }
                        }
                    }
                };
                dataProvider.rawQuery(cursorParse, "select " + ExDataServiceDefine.SysGeomTb_TableName + " from " + ExDataServiceDefine.SysGeomTbName);
                diffTableNames = new String[tableNames.size()];
                for (int i = 0; i < tableNames.size(); i++) {
                    diffTableNames[i] = tableNames.get(i);
                }
            }
            MZLog.MZStabilityLog("生成增量包:获得生成增量表" + diffTableNames.toString());
            // 验证m表有无数据
            boolean isUpdate = false;
            // Every _M record is set to state 0 first, so all logged changes count as pending,
            // both for the check and for the package.
            for (String tableName : diffTableNames) {
                // 更新所有m表的标志信息
                String sql = "UPDATE [" + tableName + "_M] SET RecordState = 0";
                dataProvider.execSql(sql);
            }
            // A table counts only if its _M table exists and holds at least one state-0 row. One
            // such table is enough, and an unreadable count counts as 0.
            for (String diffTableName : diffTableNames) {

                RecordSet isExist = dataProvider.rawQuery("select count(*) as c from Sqlite_master where type ='table' and name ='" + diffTableName + "_M' ");
                if (isExist.size() > 0 && !"0".equals(isExist.get(0).getValue("c"))) {
                    String sql = "SELECT count(*) FROM [" + diffTableName + "_M] where RecordState='0'";
                    RecordSet countRecord = dataProvider.rawQuery(sql);
                    int recordCount = 0;
                    try {
                        recordCount = Integer.parseInt(countRecord.get(0).getValue("count(*)"));
                    } catch (Exception e) {
                    }
                    if (recordCount > 0) {
                        isUpdate = true;
                        break;
                    }
                }
            }
            // With nothing pending, -3 is returned before any folder is created.
            if (!isUpdate)
                return -3;
            MZLog.MZStabilityLog("生成增量包:m表不为空 需要生成增量");
            m_diffZipPath = "";
            // Package folder: 增量/<name of the database's parent folder>/.
            File incrementPagchage = new File(DIR_INCREMENT_PACKAGE + "/" + new File(dbPath).getParentFile().getName() + "/");
            // 确定名称
            if (TextUtils.isEmpty(name)) {
                // Default names continue the numbering: getMax returns one above the largest
                // number found, or 0 for an empty folder.
                int max = getMax(incrementPagchage);
                name = "0_默认副本_U_" + max;
            }
            // 创建提供新文件夹的增量包
            if (pattern == 1) {
                // Pattern 1 replaces any name with <folder name>增量包_<yyyyMMddHHmmss> and wipes the
                // package folder first, so the folder holds only this package.
                name = new File(dbPath).getParentFile().getName() + "增量包_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                deleteDir(incrementPagchage);
                incrementPagchage.mkdirs();
            }
            // The work folder <package folder>/<name>/ holds <name>.zdb and the 附件 copies; it is
            // zipped and removed at the end.
            File aduPathDirectory = new File(incrementPagchage.getAbsolutePath() + File.separator + name + File.separator);

            if (!aduPathDirectory.exists()) {
                aduPathDirectory.mkdirs();
            }
            String aduPath = aduPathDirectory.getAbsolutePath() + File.separator + name + ".zdb";
            File file = new File(aduPath);
            try {
                // A failure to create the empty file is only printed.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Before generating, pattern 1 resets the states to 0 once more, and other patterns
            // delete the state-1 records; the same step is repeated after zipping.
            if (pattern == 1) {
                // 重置M表标志
                updateRecordStateM(diffTableNames);
            } else {
                // 删除M表标志为1的记录
                clearTableM(diffTableNames);
            }
            MZLog.MZStabilityLog("生成增量包:删除标记为1的记录");

            mzReplicaConnection replicaConn = null;

            replicaConn = IncrementPackageManager.CreateDBConnection(dbPath, replicaConn);
            // On failure, the work folder's files, one level deep, and the folder itself are
            // removed.
            if (replicaConn == null) {
                // 删除
                File[] aduFiles = aduPathDirectory.listFiles();
                for (File aduFile : aduFiles) {
                    aduFile.delete();
                }
                aduPathDirectory.delete();
                return -2;
            }
            MZLog.MZStabilityLog("生成增量包:內核开启数据库连接");
            if (!IncrementPackageManager.Generate(replicaConn, diffTableNames, aduPath, message)) {
                // 删除
                File[] aduFiles = aduPathDirectory.listFiles();
                for (File aduFile : aduFiles) {
                    aduFile.delete();
                }
                aduPathDirectory.delete();
                return -3;
            }
            MZLog.MZStabilityLog("生成增量包:生成adu文件");
            // 创建新的登记表，表中包含的表是adu文件中包含的表
            List<String> increTableNames = getIncreTableNames(aduPath);
            // The registration table lists the base name of every _A, _U and _D table that
            // Generate wrote.
            createDataRegTable(aduPath, increTableNames);

            // The helper on the new adu file is used for the attachment lookup and as the target
            // of the copied tables; attachments go into the work folder's own 附件 folder beside the
            // zdb.
            ExSqliteDatabaseHelper pSqliteDbHelper = new ExSqliteDatabaseHelper(aduPath);
            //附件
            CreateIncrementAdjunct(pSqliteDbHelper, new File(dbPath).getParentFile().getName(), aduPathDirectory, dbPath);
            MZLog.MZStabilityLog("生成增量包:生成附件包");
            try {
                List<String> tableNames = new ArrayList<>();
                ICursorParse cursorParse = new ICursorParse() {
                    @Override
                    public void parseCursor(android.database.Cursor cursor) {

                    }

                    @Override
                    public void parseNativeCursor(UniNativeDBCursor cursor) {
                        if (cursor.isClosed())
                            return;

                        String[] fieldNames = cursor.getColumnNames();
                        String fieldValue;
                        int len = fieldNames.length;

                        // 逐行读取游标中的数据
                        while (cursor.moveToNext()) {
                            // 把当前行中所有字段值保存到list中
                            for (int i = 0; i < len; i++) {
                                // 当前字段的字段值
                                fieldValue = cursor.getValue(i);
                                if (fieldValue == null)
                                    fieldValue = "";
                                tableNames.add(fieldValue);
                            }
                        }
                    }
                };
                // Every table registered in FS_SYN_COPYBACKTABLES is copied whole into the adu
                // file.
                dataProvider.rawQuery(cursorParse, "SELECT C_TABLENAME FROM FS_SYN_COPYBACKTABLES");

                // 将FS_SYN_COPYBACKTABLES中登记的表复制到adu文件中
                for (String tableName : tableNames) {
                    createTableTo_COPYBACKTABLES(dataProvider, pSqliteDbHelper, tableName);
                }

                // Closed and nulled before zipping, so the finally block skips it.
                if (pSqliteDbHelper != null) {
                    pSqliteDbHelper.close();
                    pSqliteDbHelper = null;
                }
                MZLog.MZStabilityLog("生成增量包:添加FS_SYN_COPYBACKTABLES表");
                // The zip sits beside the work folder as <package folder>/<name>.zip, and the work
                // folder is deleted once zipped.
                incrementPackageZipPath = incrementPagchage.getAbsolutePath() + "/" + aduPathDirectory.getName() + ".zip";
                DataServiceUtils.Zip(aduPathDirectory.getAbsolutePath(), incrementPackageZipPath);
                if (pattern == 1) {
                    // 重置M表标志
                    updateRecordStateM(diffTableNames);
                } else {
                    // 删除M表标志为1的记录
                    clearTableM(diffTableNames);
                }

                FileUtils.deleteDir(aduPathDirectory.getAbsolutePath());
            } catch (Exception e) {
                // 删除
                File[] aduFiles = aduPathDirectory.listFiles();
                // Any exception in copying or zipping removes the work folder, puts the
                // diffTableNames records back to editing and returns -5.
                for (File aduFile : aduFiles) {
                    aduFile.delete();
                }
                aduPathDirectory.delete();

                IncrementPackageManager.SetMRecsToEdit(replicaConn, diffTableNames);
                return -5;
            } finally {
                // Once the try is reached, the connection and the helper are released on every
                // path.
                if (replicaConn != null) {
                    replicaConn.Close();
                    replicaConn.dispose();
                    replicaConn = null;
                    IncrementPackageManager.ReleaseDbConnection(replicaConn);
                }
                if (pSqliteDbHelper != null)
                    pSqliteDbHelper.close();
            }
            return 0;
        } else {
            return -6;
        }
    }

    private void createTableTo_COPYBACKTABLES(IDataProvider dataProvider, ExSqliteDatabaseHelper pSqliteDbHelper, final String tableName) {
        List<String> names = new ArrayList<>();
        List<String> types = new ArrayList<>();
        ICursorParse cursorParse = new ICursorParse() {
            @Override
            public void parseCursor(android.database.Cursor cursor) {

            }

            @Override
            public void parseNativeCursor(UniNativeDBCursor cursor) {
                if (cursor.isClosed())
                    return;
                String fieldName;
                String[] fieldNames = cursor.getColumnNames();
                String fieldValue;
                int len = fieldNames.length;

                // 逐行读取游标中的数据
                while (cursor.moveToNext()) {
                    for (int i = 0; i < len; i++) {
                        // 当前字段的字段名称
                        fieldName = fieldNames[i];
                        // 当前字段的字段值
                        fieldValue = cursor.getValue(i);
                        if (fieldValue == null)
                            fieldValue = "";
                        // 记录列名和列类型
                        switch (fieldName) {
                            case "name":
                                names.add(fieldValue);
                                break;
                            case "type":
                                types.add(fieldValue);
                                break;
                            default:
                                break;
                        }
                    }

                }
            }
        };
        dataProvider.rawQuery(cursorParse, "PRAGMA table_info([" + tableName + "])");
        String sql = "";
        for (int i = 0; i < names.size(); i++) {
            if (i == names.size() - 1) {
                sql += names.get(i) + " " + types.get(i) + " ";
            } else {
                sql += names.get(i) + " " + types.get(i) + " ,";
            }
        }
        sql = "CREATE TABLE [" + tableName + "](" + sql + ");";


        pSqliteDbHelper.exeSql(sql);
        final List<String> insertSqls = new ArrayList<>();
        ICursorParse copyCursorParse = new ICursorParse() {
            @Override
            public void parseCursor(android.database.Cursor cursor) {

            }

            @Override
            public void parseNativeCursor(UniNativeDBCursor cursor) {
                if (cursor.isClosed())
                    return;

                String fieldName;
                String[] fieldNames = cursor.getColumnNames();
                String fieldValue;
                int len = fieldNames.length;

                // 逐行读取游标中的数据，拼成插入语句
                while (cursor.moveToNext()) {
                    String sfieldName = "";
                    String sfieldValue = "";
                    for (int i = 0; i < len; i++) {
                        // 当前字段的字段名称
                        fieldName = fieldNames[i];
                        // 当前字段的字段值
                        fieldValue = cursor.getValue(i);
                        if (fieldValue == null)
                            fieldValue = "";
                        // Every value becomes a quoted text literal with single quotes doubled, so
                        // it's becomes 'it''s', and NULL becomes the empty string. The column's
                        // declared type then decides, by SQLite affinity, how the text is stored.
                        fieldValue = fieldValue.replace("'", "''");
                        if (i == len - 1) {
                            sfieldName += "'" + fieldName + "'";
                            sfieldValue += "'" + fieldValue + "'";
                        } else {
                            sfieldName += "'" + fieldName + "',";
                            sfieldValue += "'" + fieldValue + "',";
                        }
                    }
                    // All insert statements are collected before any of them runs, so the whole
                    // table is held in memory as SQL text.
                    insertSqls.add("INSERT INTO " + tableName + " (" + sfieldName + ") VALUES (" + sfieldValue + ")");
                }
            }
        };
        dataProvider.rawQuery(copyCursorParse, "SELECT * FROM [" + tableName + "];");

        for (String insertSql : insertSqls) {
            pSqliteDbHelper.exeSql(insertSql);
        }
    }

    private int getMax(File incrementPagchage) {
        // Looks only at plain files in the folder, creating the folder if missing. Names are split
        // on _ and the fourth part is read up to its last dot: 0_默认副本_U_5.zip gives 5. Files
        // numbered 2 and 5 give 6, names that do not parse are ignored, an empty folder gives 0,
        // and a folder whose files all fail to parse gives 1.
        int max = 0;
        if (!incrementPagchage.exists())
            incrementPagchage.mkdirs();
        File[] aduPathDirectorys = incrementPagchage.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (!pathname.isDirectory()) {
                    return true;
                }
                return false;
            }
        });
        if (aduPathDirectorys != null && aduPathDirectorys.length > 0) {
            for (File aduPathDirectory : aduPathDirectorys) {
                String name = aduPathDirectory.getName();
                try {
                    String name1 = name.split("_")[3];
                    int sum = Integer.parseInt(name1.substring(0, name1.lastIndexOf('.')));
                    if (sum > max)
                        max = sum;
                } catch (Exception e) {

                }
            }
            max++;
        }
        return max;
    }


    /**
     * 将表的增量数据分页写入数据包
     *
     * @param dataPackage
     * @param pDbHelper
     * @param tableName
     * @param code        表的区域编码
     * @return
     */
    private boolean CreateJsonTables(ExDataPackage dataPackage, ExSqliteDatabaseHelper pDbHelper, String tableName, int nPageSize, String code) {
        // Writes one table's changes as paged JSON files. The _A, _D and _U tables are read side
        // by side, one page of up to nPageSize rows each per pass, and every pass becomes one file
        // tableName_<n>.json holding all three pages; passes continue until all three readers
        // return null. If inserts come in pages of 100, 100 and 50 while the others run out after
        // the first pass, files _0, _1 and _2 are written.
        boolean result = false;
        // 读取分表
        SqliteTableReader InsertTableReader = new SqliteTableReader();
        SqliteTableReader DelTableReader = new SqliteTableReader();
        SqliteTableReader UpdateTableReader = new SqliteTableReader();
        try {
            // If any of the three change tables fails to open, the method returns false; the
            // finally block still closes all readers.
            if (!InsertTableReader.StartReader(pDbHelper, tableName + "_A", "")) {
                return result;
            }
            if (!DelTableReader.StartReader(pDbHelper, tableName + "_D", "")) {
                return result;
            }
            if (!UpdateTableReader.StartReader(pDbHelper, tableName + "_U", "")) {
                return result;
            }
            boolean bHasPK_UID = false;
            // 取得表字段
            List<ExField> pFields = pDbHelper.GetFieldsInfo(tableName + "_A");
            // The field list of the _A table is used for all three change tables.
            if (pFields == null) {
                return result;
            } else {
                for (ExField fld : pFields) {
                    if (fld.fieldName.toUpperCase().equals(ExDataServiceDefine.StrPK_UID)) {
                        bHasPK_UID = true;
                        break;
                    }
                }
            }
            // 取得GUID索引
            result = true;
            int nGUIDIndex = GetGUIDFieldIndex(pFields);
            // A table without a StrMZ_GUID field cannot be written, since delete rows are read by
            // that field's index.
            if (nGUIDIndex < 0)
                return false;
            String GeomFieldName = GetGeomFieldName(pDbHelper, tableName);
            String TableTypeVal = GetTableType(pDbHelper, tableName);
            int srid = GetSrid(pDbHelper);
            int nIndex = 0;
            // 读取分表信息 这里有三张表
            JSONArray InsertRow = InsertTableReader.Read(pFields, nPageSize, true);
            JSONArray DelRow = DelTableReader.Read(pFields, nGUIDIndex, nPageSize);
            JSONArray UpdateRow = UpdateTableReader.Read(pFields, nPageSize, true);

            // 过程结束的条件是三张表都读完
            while (InsertRow != null || DelRow != null || UpdateRow != null) {
                ExTable table = new ExTable();
                table.setHasPkuid(bHasPK_UID);
                table.setVersion("1.0");
                table.setDataName(tableName);
                table.setTableName(tableName);
                table.setFields(pFields);
                table.setSrid(srid);
                // Only point, polyline and polygon tables keep the geometry field name; any other
                // type gets an empty one.
                if (TableTypeVal.equals(ExDataServiceDefine.TPOINT) || TableTypeVal.equals(ExDataServiceDefine.TPOLYLINE) || TableTypeVal.equals(ExDataServiceDefine.TPOLYGON)) {
                    table.setGeomertyFieldName(GeomFieldName);
                } else {
                    table.setGeomertyFieldName("");
                }
                table.setTableType(TableTypeVal);
                table.setInsertRow(InsertRow);
                table.setDeleteRow(DelRow);
                table.setUpdateRow(UpdateRow);
                table.setFileName(tableName + "_" + nIndex + ".json");
                if (!TextUtils.isEmpty(code)) {
                    table.setCode(code);
                }
                sendMsg(35, ExDataServiceDefine.GENERATETABLE + table.getFileName());
                dataPackage.addTable(table);
                nIndex += 1;
                InsertRow = InsertTableReader.Read(pFields, nPageSize, true);
                DelRow = DelTableReader.Read(pFields, nGUIDIndex, nPageSize);
                UpdateRow = UpdateTableReader.Read(pFields, nPageSize, true);
            }
            return true;
        } finally {
            InsertTableReader.close();
            DelTableReader.close();
            UpdateTableReader.close();
        }
    }

    /**
     * One SRID, read from the geometry system table, is used for every table of the package. A
     * non-numeric value throws NumberFormatException out of this method.
     */
    private int GetSrid(ExSqliteDatabaseHelper pDbHelper) {
        String strSql = "select [" + ExDataServiceDefine.SysGeomTb_Srid + "] from [" + ExDataServiceDefine.SysGeomTbName + "]";
        Cursor c = pDbHelper.rawQuery(strSql);
        if (c == null)
            return 0;
        try {
            if (c.getCount() == 0)
                return 0;
            // Takes the SRID of the first row of the geometry system table, whatever table that row
            // describes. No rows or an empty or NULL value give 0.
            while (c.moveToNext()) {
                String str = c.getString(c.getColumnIndex(ExDataServiceDefine.SysGeomTb_Srid));
                if (!TextUtils.isEmpty(str))
                    return Integer.parseInt(str);
                break;
            }
        } finally {
            c.close();
        }
        return 0;
    }

    /**
     * 取得表的类型（表/点/线/面）
     *
     * @param pDbHelper
     * @param tableName
     * @return
     */
    private String GetTableType(ExSqliteDatabaseHelper pDbHelper, String tableName) {
        // A table missing from the geometry system table is a pure table; otherwise the first
        // row's geometry description is mapped by DataServiceUtils.GetTableTypeByGeomDes. The
        // table name is placed into the SQL inside quotes.
        String strSql = "select [" + ExDataServiceDefine.SysGeomTb_GeomType + "] from [" + ExDataServiceDefine.SysGeomTbName + "] where [" + ExDataServiceDefine.SysGeomTb_TableName + "] = '" + tableName + "'";
        String nTableTypeValue = ExDataServiceDefine.TUNKNOW;
        Cursor c = pDbHelper.rawQuery(strSql);
        if (c == null || c.getCount() <= 0) {
            //未在系统表查询到信息则为 非空间表
            nTableTypeValue = ExDataServiceDefine.TPURETABLE;
        } else {
            while (c.moveToNext()) { //下一行
                String strGeomDes = c.getString(c.getColumnIndex(ExDataServiceDefine.SysGeomTb_GeomType));
                nTableTypeValue = DataServiceUtils.GetTableTypeByGeomDes(strGeomDes);
                break;
            }
        }
        if (c != null) {
            c.close();
        }
        return nTableTypeValue;
    }

    /**
     * 取得空间字段名称
     *
     * @param pDbHelper
     * @param tableName
     * @return
     */
    private String GetGeomFieldName(ExSqliteDatabaseHelper pDbHelper, String tableName) {
        // Returns the first matching row's geometry column name, or an empty string when the table
        // is not registered.
        String strSql = "select [" + ExDataServiceDefine.SysGeomTb_GeomName + "] from [" + ExDataServiceDefine.SysGeomTbName + "] where " + ExDataServiceDefine.SysGeomTb_TableName + "='" + tableName + "'";
        Cursor c = pDbHelper.rawQuery(strSql);
        if (c == null)
            return "";
        try {
            while (c.moveToNext()) { //下一行
                return c.getString(c.getColumnIndex(ExDataServiceDefine.SysGeomTb_GeomName));
            }
        } finally {
            c.close();
        }
        return "";
    }

    /**
     * 根据程序判别（“MZ_GUID”不区分大小写） 取得GUID索引
     *
     * @param pFields
     * @return 未找到时返回-1
     */
    private int GetGUIDFieldIndex(List<ExField> pFields) {
        // Zero-based position of the first field whose upper-cased name equals StrMZ_GUID: fields
        // PK_UID, NAME and mz_guid give 2.
        int nIndex = -1;
        for (ExField pField : pFields) {
            nIndex += 1;
            if (pField.fieldName.toUpperCase().equals(ExDataServiceDefine.StrMZ_GUID)) {
                return nIndex;
            }
        }
        return -1;
    }


    /**
     * 返回增量表对应的原表名称（去除_A/_U/_D后缀）
     *
     * @param pSqliteDbHelper
     * @return
     */
    private List<String> GetIncreTableNames(ExSqliteDatabaseHelper pSqliteDbHelper) {
        // Strips a final _A, _U or _D in any case and keeps each base name once, in first-seen
        // order: ROAD_A, ROAD_U, ROAD_M and LOG give just ROAD. Names shorter than two characters
        // are skipped.
        List<String> IncreTableNames = new ArrayList<String>();
        List<String> strTableNames = pSqliteDbHelper.GetTableNames();

        for (String strTbName : strTableNames) {
            if (strTbName.length() < 2) {
                continue;
            }
            {
                String strRight = strTbName.substring(strTbName.length() - 2);
                if (!(strRight.toUpperCase().equals("_A") || strRight.toUpperCase().equals("_U") || strRight.toUpperCase().equals("_D"))) {
                    continue;
                }
                String strLeft = strTbName.substring(0, strTbName.length() - 2);
                boolean bFind = false;
                for (String IncreTableName : IncreTableNames) {
                    if (IncreTableName.equals(strLeft)) {
                        bFind = true;
                        break;
                    }
                }
                if (!bFind)
                    IncreTableNames.add(strLeft);
            }
        }
        return IncreTableNames;
    }


    // 导出-》变为增量包(zip) ---》创建上传记录 生成(data文件 + config文件)
    // 使用数据库中的差异表名
    public boolean CreateDiff(String dbPath, int nPageSize, String createDataKey) {
        // Like the four-argument form, but the table names come from the shared ZDB data provider;
        // dbPath must exist, or false is returned at once.
        File zdbFile = new File(dbPath);
        boolean result = false;
        if (!zdbFile.exists())
            return result;
        IDataProvider zdbDataProvider = DataManager.getInstance().getZDBDataProvider();
        String[] diffTableNames = ExDataAnalysisUtils.GetDiffTableNames(zdbDataProvider);
        result = CreateDiff(dbPath, diffTableNames, nPageSize, createDataKey);
        return result;
    }


    // 上传
    public boolean Upload(String zdbPath) throws InterruptedException {
        // Needs a CreateDiff on this instance: at least one of the two zips it produced must
        // exist.
        if ((TextUtils.isEmpty(m_diffZipPath)
                || !new File(m_diffZipPath).exists())
                && (TextUtils.isEmpty(m_photoZipPath)
                || !new File(m_photoZipPath).exists())) {
            return false;
        }
        boolean bUploadOk = false;
        String strDataKey = "";
        String[] tableNames = {};
        boolean flag;
        //取得该文件的标记
        Object[] obj = DataServiceUtils.GetUploadedInfo(m_diffZipPath, bUploadOk, strDataKey, tableNames);
        // The data zip's config decides: a missing config, one already marked uploaded, or one
        // without a data key each stops with a message.
        if ((boolean) obj[3] == false) { //不存在标记文件
            sendMsg(0, ExDataServiceDefine.GETCONFIGRROR);
            return false;
        } else {

            bUploadOk = (boolean) obj[0];
            if (bUploadOk) {
                sendMsg(0, ExDataServiceDefine.NOTUPLOADZIP);
                return false;
            } else {
                strDataKey = (String) obj[1];
                if (TextUtils.isEmpty(strDataKey)) {
                    sendMsg(0, ExDataServiceDefine.GETDATAKEYERROR);
                    return false;
                }
                String strRootUrl = GetRootUrl(mUrl);
                if (TextUtils.isEmpty(strRootUrl)) {
                    sendMsg(0, ExDataServiceDefine.GETURLERROR);
                    return false;
                }
                // Outcomes: 1 deletes the successful _M records, marks the config uploaded,
                // deletes the 附件 staging folder and returns true. -1 returns the records to
                // editing, marks the config not uploaded and returns false. -20 and any other code
                // still clear the records and mark the config uploaded, but return false.
                int flagInt = httpUpload(strDataKey);

                if (flagInt == 1) { //上传成功
                    //清除M表上传成功的
                    UploadedOkClear(zdbPath, tableNames);
                    //修改标记
                    DataServiceUtils.MarkUploadedIsSuccess(m_diffZipPath.replace(".zip", ".config"), true);
                    //如果存在附件则删除附件文件夹
                    if (new File(GetUpZipPath() + "/附件/").exists()) {
                        DataServiceUtils.deleteFile(new File(GetUpZipPath() + "/附件/"));
                    }
                    sendMsg(100, ExDataServiceDefine.UPLOADSUC);
                    flag = true;
                } else if (flagInt == -1) {
                    mzReplicaConnection replicaConn = null;
                    replicaConn = IncrementPackageManager.CreateDBConnection(zdbPath, replicaConn);
                    //恢复M表的标记
                    IncrementPackageManager.SetMRecsToEdit(replicaConn, tableNames);
                    if (replicaConn != null) {
                        replicaConn.Close();
                        replicaConn.dispose();
                        replicaConn = null;
                        IncrementPackageManager.ReleaseDbConnection(replicaConn);
                    }
                    //修改标记
                    DataServiceUtils.MarkUploadedIsSuccess(m_diffZipPath.replace(".zip", ".config"), false);
                    sendMsg(0, ExDataServiceDefine.UPLOADERROR);
                    flag = false;
                } else if (flagInt == -20) {
                    //清除M表上传成功的
                    UploadedOkClear(zdbPath, tableNames);
                    //修改标记
                    DataServiceUtils.MarkUploadedIsSuccess(m_diffZipPath.replace(".zip", ".config"), true);
                    sendMsg(0, ExDataServiceDefine.UPLOADTABLESUCPHOTOERROR);
                    flag = false;
                } else {
                    //清除M表上传成功的
                    UploadedOkClear(zdbPath, tableNames);
                    //修改标记
                    DataServiceUtils.MarkUploadedIsSuccess(m_diffZipPath.replace(".zip", ".config"), true);
                    flag = false;
                }
            }
        }
        return flag;
    }

    /**
     * 清除已上传成功的数据
     *
     * @param zdbPath    数据库路径
     * @param tableNames 表名称
     * @return 是否清除成功
     */
    private boolean UploadedOkClear(String zdbPath, String[] tableNames) {
        // Opens its own replica connection when zdbPath exists. An empty array deletes successful
        // records in all _M tables; null or a non-empty array goes to the named-table call.
        // Returns false if the file or the connection is missing.
        boolean flag = false;
        mzReplicaConnection replicaConn = null;
        //第一步：判断该文件是否存在
        if (!TextUtils.isEmpty(zdbPath) && new File(zdbPath).exists()) {
            //创建数据库连接
            replicaConn = IncrementPackageManager.CreateDBConnection(zdbPath, replicaConn);
            if (replicaConn != null) {
                if (tableNames != null && tableNames.length <= 0) {
                    flag = IncrementPackageManager.DeleteMSuccessRecs(replicaConn);
                } else {
                    flag = IncrementPackageManager.DeleteMSuccessRecs(replicaConn, tableNames);
                }
                if (replicaConn != null) {
                    replicaConn.Close();
                    replicaConn.dispose();
                    replicaConn = null;
                    IncrementPackageManager.ReleaseDbConnection(replicaConn);
                }
            }
        }
        return flag;
    }


    /**
     * 上传
     *
     * @param strDataKey
     * @return 上传结果：1 全部上传成功
     * -1 数据上传失败
     * -20 数据上传成功，附件上传失败
     * -21 附件服务器连接失败
     * -22 附件服务器异常
     * -23 解析附件服务器返回内容错误
     * -24 附件服务器连接超时
     * -25 token过期
     * @throws InterruptedException
     */
    private int httpUpload(String strDataKey) throws InterruptedException {
        // Returns 1 for full success, -1 when the table data fails, -20 when the data succeeded
        // but the attachments did not, and -21 to -25 for the specific attachment errors.
        try {
            //增量数据包为空时只上传附件
            if (new File(m_diffZipPath).length() == 0) {
                // A zero-length data zip, which File.length also reports for a missing file, means
                // only attachments are sent; if there are none either, the result is 1.
                if (TextUtils.isEmpty(m_photoZipPath)) {
                    return 1;
                } else {
                    //上传附件
                    int isAttachmentOK = -1;
                    // Attachment codes 0 and -1 to -5 map to 1 and -21 to -25, and any other code
                    // becomes -20. With no attachment bean the value stays -1 and gives -21.
                    if (attachmentBean != null && attachmentBean.getToCAS() == 0) {
                        isAttachmentOK = httpUploadAttachment();
                    } else if (attachmentBean != null && attachmentBean.getToCAS() == 1) {
                        isAttachmentOK = httpUploadAttachmentCAS();
                    }

                    if (isAttachmentOK == 0) {
                        return 1;
                    }
                    switch (isAttachmentOK) {
                        case -1:
                            sendMsg(0, "附件服务器连接失败");
                            return -21;
                        case -2:
                            sendMsg(0, "附件服务器异常");
                            return -22;
                        case -3:
                            sendMsg(0, "解析附件服务器返回内容错误");
                            return -23;
                        case -4:
                            sendMsg(0, "附件服务器连接超时");
                            return -24;
                        case -5:
                            sendMsg(0, "token过期,请重新登陆");
                            return -25;
                    }
                    return -20;
                }
            }
            sendMsg(65, ExDataServiceDefine.STARTUPLOAD);
            String toolUrl = GetRootUrl(mUrl);
            //订阅
            String strSubscribeUrl = toolUrl + "/dataissue/pushlet.srv?p_event=join-listen&p_format=xml-strict&p_mode=pull&p_subject=/" + ExDataServiceDefine.OnlineUrlTail_Generate + "&userId=" + strDataKey;


            // Subscribes to the pushlet channel with strDataKey as the user id before posting the
            // zip, so the verdict can be polled.
            Request request = new Request.Builder().url(strSubscribeUrl).build();
            Response response = okHttpClient.newCall(request).execute();
            if (response == null) {
                sendMsg(0, ExDataServiceDefine.SUBSCRIBEERROR);
                return -1;
            }
            // Only the status is needed, so the body is closed straight away.
            response.close();
            if (response.code() != 200) {
                sendMsg(0, ExDataServiceDefine.SUBSCRIBEERROR + " code=" + response.code());
                return -1;
            }
            sendMsg(70, ExDataServiceDefine.SUBSCRIBESUCCESS);
            // On a failed post the listener is called directly, so message must be set here.
            if (!httpUploadFile(strDataKey)) {
                message.onReceiveMessage(0, ExDataServiceDefine.UPLOADERROR, null);
                message.onFail(ExDataServiceDefine.UPLOADERROR, null);
                return -1;
            }
            // Polls every three seconds with no attempt limit: refresh keeps waiting, errorKey
            // collects the per-record errors and fails, and dataKey leaves the channel and goes on
            // to the attachments.
            while (true) {
                sendMsg(80, ExDataServiceDefine.REFRESHGENERATE);
                String refresh = refreshUpdate(toolUrl, strDataKey);
                if ("refresh".equals(refresh)) {
                    Thread.sleep(3000);
                    continue;
                } else if ("errorKey".equals(refresh)) {
                    List<ErrorItemInfo> errItemInfos = GetErrorItemsMsg(strDataKey);
                    if (errItemInfos != null && errItemInfos.size() > 0) {
                        StringBuffer s = new StringBuffer();
                        s.append("服务器返回错误:");
                        for (ErrorItemInfo errItemInfo :
                                errItemInfos) {
                            // Each error message ends with a carriage return, so the listener
                            // receives them as separate lines.
                            s.append(errItemInfo.errorMsg + '\r');
                        }
                        message.onReceiveMessage(0, s.toString(), null);
                        message.onFail(s.toString(), null);
                    } else {
                        message.onReceiveMessage(0, ExDataServiceDefine.UPLOADERROR, null);
                        message.onFail(ExDataServiceDefine.UPLOADERROR, null);
                    }
                    //destroy
                    String strDestroy = toolUrl + "/dataissue/pushlet.srv?p_event=leave&p_id=" + strDataKey;
                    destroySubscribe(strDestroy);
                    return -1;
                } else if ("dataKey".equals(refresh)) {
                    sendMsg(85, ExDataServiceDefine.REFRESHGENERATE);
                    //destroy
                    String strDestroy = toolUrl + "/dataissue/pushlet.srv?p_event=leave&p_id=" + strDataKey;
                    destroySubscribe(strDestroy);
                    //上传附件文件
                    if (!TextUtils.isEmpty(m_photoZipPath)) {
                        int isAttachmentOK = -1;
                        // Attachments are sent only after the server has confirmed the table data.
                        // Without an attachment bean nothing is sent and -1 stays.
                        if (attachmentBean != null && attachmentBean.getToCAS() == 0) {
                            isAttachmentOK = httpUploadAttachment();
                        } else if (attachmentBean != null && attachmentBean.getToCAS() == 1) {
                            isAttachmentOK = httpUploadAttachmentCAS();
                        }

                        if (isAttachmentOK == 0) {
                            return 1;
                        }
                        switch (isAttachmentOK) {
                            case -1:
                                sendMsg(0, "附件服务器连接失败");
                                return -21;
                            case -2:
                                sendMsg(0, "附件服务器异常");
                                return -22;
                            case -3:
                                sendMsg(0, "解析附件服务器返回内容错误");
                                return -23;
                            case -4:
                                sendMsg(0, "附件服务器连接超时");
                                return -24;
                            case -5:
                                sendMsg(0, "token过期,请重新登陆");
                                return -25;
                        }
                        return -20;
                    }
                    return 1;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            sendMsg(0, "与服务器连接错误");
        }
        return -1;
    }


    /**
     * 获得错误项信息
     *
     * @param strDataKey
     * @return
     */
    private List<ErrorItemInfo> GetErrorItemsMsg(String strDataKey) {
        // Asks GetStateByUUID for the upload's details. The reply's json field is itself a JSON
        // array encoded as a string; each item names its file, and the part before the last
        // underscore is the layer, so ROAD_0.json gives ROAD. Failures return what was collected
        // so far.
        List<ErrorItemInfo> errItemInfos = new ArrayList<ErrorItemInfo>();
        JSONObject objRoot = new JSONObject();
        try {
            objRoot.put("uuid", strDataKey);
            String json = objRoot.toString();
            MediaType JSON = MediaType.parse("application/x-www-form-urlencoded");
            RequestBody requestBody = RequestBody.create(JSON, "");
            String PostUrl = mUrl + "/" + ExDataServiceDefine.OnlineUrlTail_GetStateByUUID;

            String post = String.format("%s?%s=%s", PostUrl, "data", URLEncoder.encode(json, "UTF-8"));
            Request request = new Request.Builder()
                    .url(post)
                    .post(requestBody)
                    .build();
            Response response = okHttpClient.newCall(request).execute();

            InputStream is = response.body().byteStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is));
            String line = "";
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line);

            }
            reader.close();
            is.close();

            JSONObject jsonObject = new JSONObject(sb.toString());

            JSONArray jsonArray = new JSONArray(jsonObject.getString("json"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                String strItem = jsonObj.toString();
                String fileName = jsonObj.getString("FileName");
                String LayerName = fileName.substring(0, fileName.lastIndexOf("_"));
                // The array kind is chosen by whether the item's text contains the insert field
                // name, else the update one, else the delete one; these become operation types 0,
                // 1 and 2.
                if (strItem.contains(ExDataServiceDefine.OnlineDataField_InsertRecs)) {
                    JSONArray jsonArr = new JSONArray(jsonObj.getString(ExDataServiceDefine.OnlineDataField_InsertRecs));
                    errItemInfos.addAll(GetItemDetailInfo(jsonArr, LayerName, 0));
                } else if (strItem.contains(ExDataServiceDefine.OnlineDataField_UpdateRecs)) {
                    JSONArray jsonArr = new JSONArray(jsonObj.getString(ExDataServiceDefine.OnlineDataField_UpdateRecs));
                    errItemInfos.addAll(GetItemDetailInfo(jsonArr, LayerName, 1));
                } else {
                    JSONArray jsonArr = new JSONArray(jsonObj.getString(ExDataServiceDefine.OnlineDataField_DeleteRecs));
                    errItemInfos.addAll(GetItemDetailInfo(jsonArr, LayerName, 2));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return errItemInfos;
    }

    /**
     * 上传附件
     *
     * @return 【-1 附件服务器连接失败 】【-2 附件服务器异常 】【-3 解析附件服务器返回内容错误】【-4 附件服务器连接超时】【-5 无效的token】【0 上传成功】
     */
    private int httpUploadAttachmentCAS() {
        // Sends the attachment zip as the body, with version=1001 and a param query holding token,
        // projectId, actionParam {fjHash, version} and projectParam {version}. The reply text is
        // searched: 服务器异常 gives -2 and is checked before 上传成功 (0), then 无效的token gives -5, and
        // anything else gives -1.
        JSONObject objRoot = new JSONObject();
        File file = new File(m_photoZipPath);
        try {
            objRoot.put("token", attachmentBean.getToken());
            objRoot.put("projectId", attachmentBean.getProjectId());
            JSONObject fjHash = new JSONObject();
            fjHash.put("fjHash", attachmentHASH);
            fjHash.put("version", "1001");
            objRoot.put("actionParam", fjHash);
            JSONObject projectParam = new JSONObject();
            projectParam.put("version", "1001");
            objRoot.put("projectParam", projectParam);
            String json = objRoot.toString();

            MediaType JSON = MediaType.parse("application/x-zip");
            RequestBody requestBody = RequestBody.create(JSON, file);
            String post = String.format("%s?%s=%s&%s=%s", attachmentBean.getAttachmentURL(), "version", URLEncoder.encode("1001", "UTF-8"), "param", URLEncoder.encode(json, "UTF-8"));
            Request request = new Request.Builder()
                    .url(post)
                    .post(requestBody)
                    .build();
            Response response = okHttpClient.newCall(request).execute();

            // A non-200 status counts as a connection failure, -1.
            if (response.code() != 200) {
                //200服务器响应正常
                response.close();
                return -1;
            }
            InputStream is = response.body().byteStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is));
            String line = "";
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            is.close();
            if (sb.toString().contains("服务器异常")) {
                return -2;
            }
            if (sb.toString().contains("上传成功")) {
                return 0;
            }
            if (sb.toString().contains("无效的token")) {
                return -5;
            }
        } catch (JSONException e) {
            // -3 comes from building the request JSON, since the reply is only searched as text;
            // timeouts and other I/O errors give -4.
            e.printStackTrace();
            return -3;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return -4;
        }

        return -1;
    }

    /**
     * 上传附件
     *
     * @return 【-1 附件服务器连接失败 】【-2 附件服务器异常 】【-3 解析附件服务器返回内容错误】【-4 附件服务器连接超时】【0 上传成功】
     */
    private int httpUploadAttachment() {
        // Same transfer as the other route, but param adds action uploadFile and the login name in
        // projectParam, and leaves version out of actionParam. No token check is made, so -5 never
        // comes from here.
        JSONObject objRoot = new JSONObject();
        File file = new File(m_photoZipPath);
        try {
            objRoot.put("token", attachmentBean.getToken());
            objRoot.put("action", "uploadFile");
            objRoot.put("projectId", attachmentBean.getProjectId());
            JSONObject fjHash = new JSONObject();
            fjHash.put("fjHash", attachmentHASH);
            objRoot.put("actionParam", fjHash);
            JSONObject projectParam = new JSONObject();
            projectParam.put("version", "1001");
            projectParam.put("userName", attachmentBean.getLoginName());
            objRoot.put("projectParam", projectParam);
            String json = objRoot.toString();


            MediaType JSON = MediaType.parse("application/x-zip");
            RequestBody requestBody = RequestBody.create(JSON, file);
            String post = String.format("%s?%s=%s&%s=%s", attachmentBean.getAttachmentURL(), "version", URLEncoder.encode("1001", "UTF-8"), "param", URLEncoder.encode(json, "UTF-8"));
            Request request = new Request.Builder()
                    .url(post)
                    .post(requestBody)
                    .build();
            Response response = okHttpClient.newCall(request).execute();

            if (response.code() != 200) {
                response.close();
                return -1;
            }
            InputStream is = response.body().byteStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is));
            String line = "";
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            is.close();
            if (sb.toString().contains("服务器异常")) {
                return -2;
            }
            if (sb.toString().contains("上传成功")) {
                return 0;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return -3;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return -4;
        }
        return -1;
    }

    /**
     * 获得item 详细错误信息
     *
     * @param jsonArray
     * @param layerName
     * @param OperType
     * @return
     * @throws JSONException
     */
    private List<ErrorItemInfo> GetItemDetailInfo(JSONArray jsonArray, String layerName, int OperType) throws JSONException {
        // Each element needs MZGUID and ERROR strings; a missing one throws JSONException, which
        // GetErrorItemsMsg catches, keeping the items from earlier arrays.
        List<ErrorItemInfo> errItemInfos = new ArrayList<ErrorItemInfo>();
        for (int i = 0; i < jsonArray.length(); i++) {
            ErrorItemInfo itemInfo = new ErrorItemInfo();
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            itemInfo.LayerName = layerName;
            itemInfo.OperType = OperType;
            itemInfo.MZGUID = jsonObj.getString("MZGUID");
            itemInfo.errorMsg = jsonObj.getString("ERROR");
            errItemInfos.add(itemInfo);
        }
        return errItemInfos;
    }

    /**
     * Any failure, network or XML, answers refresh, so the upload loop keeps polling.
     */
    private String refreshUpdate(String toolUrl, String dataKey) {
        try {
            //refresh
            String strSubscribeUrl = toolUrl + "/dataissue/pushlet.srv?p_event=refresh&p_id=" + dataKey;


            Request request = new Request.Builder().url(strSubscribeUrl).build();
            Response response = okHttpClient.newCall(request).execute();
            if (response != null) {
                InputStream is = response.body().byteStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is));
                String line = "";
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                is.close();
                try {
                    return loadRefreshUpdateXml(sb.toString());
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    return "refresh";
                }
            } else {
                return "refresh";
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return "refresh";
    }

    /**
     * 解析
     *
     * @param s
     * @throws XmlPullParserException
     * @throws IOException
     */
    private String loadRefreshUpdateXml(String s) throws XmlPullParserException, IOException {
        // Every event element is read, and the last matching attribute wins. A dataKey attribute
        // of any value means dataKey; an errorKey attribute sends its text as a failure and means
        // errorKey. No such attribute gives refresh.
        String dataKey = "";
        // 获取Xmlpull解析器对象
        XmlPullParser parser = Xml.newPullParser();
        // 以流的形式读入到解析器
        ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
                s.getBytes());
        // 设置解析器输入流,及编码方式
        parser.setInput(tInputStringStream, "UTF-8");

        // 获取事件类型
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {

                case XmlPullParser.START_TAG:
                    if (parser.getName().equalsIgnoreCase("event")) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if ("dataKey".equals(parser.getAttributeName(i))) {
                                dataKey = "dataKey";
                            } else if ("errorKey".equals(parser.getAttributeName(i))) {
                                String event = parser.getAttributeValue(null, "errorKey");
                                sendMsg(0, event);
                                dataKey = "errorKey";
                            }
                        }
                    }
                    break;
            }
            eventType = parser.next(); // 进入下一个元素
        }
        return "".equals(dataKey) ? "refresh" : "dataKey".equals(dataKey) ? "dataKey" : "errorKey".equals(dataKey) ? "errorKey" : "refresh";
    }

    /**
     * Posts the data zip as an application/zip body, with {"uuid":strDataKey} as the data query
     * parameter. Status 200 is success, and the reply body is read and discarded.
     */
    private boolean httpUploadFile(String strDataKey) throws JSONException, IOException {
        JSONObject objRoot = new JSONObject();
        File file = new File(m_diffZipPath);
        objRoot.put("uuid", strDataKey);
        String json = objRoot.toString();
        MediaType JSON = MediaType.parse("application/zip");
        RequestBody requestBody = RequestBody.create(JSON, file);
        String strDownloadUrl = mUrl + "/" + ExDataServiceDefine.OnlineUrlTail_Upload;
        String post = String.format("%s?%s=%s", strDownloadUrl, "data", URLEncoder.encode(json, "UTF-8"));
        Request request = new Request.Builder()
                .url(post)
                .post(requestBody)
                .build();
        Response response = okHttpClient.newCall(request).execute();
        if (response != null && response.code() == 200) {
            InputStream is = response.body().byteStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is));
            String line = "";
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line);

            }
            reader.close();
            is.close();
            return true;
        } else {
            if (response != null) {
                response.close();
            }
            return false;
        }
    }

    /**
     * Deletes depth first and stops at the first entry that cannot be removed, leaving the rest in
     * place. A missing path returns false.
     */
    private boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * 创建附件
     * @param pSqliteDbHelper 数据库
     * @param dataName 数据名称
     * @param aduPathDirectory 生成的增量包所在的文件夹
     * @param dbPath 原数据库的路径
     * @param photoPathName 附件的路径名称
     */
    private void CreateIncrementAdjunct(ExSqliteDatabaseHelper pSqliteDbHelper, String dataName, File aduPathDirectory, String dbPath, String photoPathName) {
        // Handles FS_DOCUMENT_A only, with exact column names, and uses photoPathName as both the
        // source subfolder and the target subfolder.
        if (pSqliteDbHelper.tabbleIsExist("FS_DOCUMENT_A")) {
            Cursor c = pSqliteDbHelper.rawQuery("SELECT * FROM FS_DOCUMENT_A");
            StringBuilder adjunctDataPath = new StringBuilder();
            String attachmentDataPath = new File(dbPath).getParent();
            while (c.moveToNext()) {
                adjunctDataPath.delete(0, adjunctDataPath.length());
                String path = c.getString(c.getColumnIndex("ADJUNCT_PATH"));
                String name = c.getString(c.getColumnIndex("ADJUNCT_NAME"));
                adjunctDataPath.append(attachmentDataPath).append("/" + photoPathName + "/").append(path).append("/").append(name);

                File adjunctDataFile = new File(adjunctDataPath.toString());
                File adujunctFile = new File(aduPathDirectory.getAbsolutePath() + "/" + photoPathName + "/" + path + "/" + name);
                if (adjunctDataFile.exists()) {
                    DataServiceUtils.copyfile(adjunctDataFile, adujunctFile, true);
                }
            }
        }
    }

    /**
     * 删除M表中标记为1的记录
     *
     * @param tableNames
     */
    private void clearTableM(String[] tableNames) {
        // Deletes the state-1 rows of each <name>_M table through the meta data provider.
        IDataProvider dataProvider = DataManager.getInstance().getMetaDataProvider();
        for (String tableName : tableNames) {
            String sql = "delete from [" + tableName + "_M" + "] where RecordState = 1";
            dataProvider.execSql(sql);
        }
    }

    /**
     * 将M表的记录状态重置为0
     * @param tableNames 表名称
     */
    private void updateRecordStateM(String[] tableNames) {
        // Sets every row of each <name>_M table back to state 0.
        IDataProvider dataProvider = DataManager.getInstance().getMetaDataProvider();
        for (String tableName : tableNames) {
            String sql = "UPDATE [" + tableName + "_M] SET RecordState = 0";
            dataProvider.execSql(sql);
        }
    }


    /**
     * 得到增量包中的表名
     *
     * @param aduPath
     * @return
     */
    private List<String> getIncreTableNames(String aduPath) {
        // Same naming rule as GetIncreTableNames, but opens and closes its own helper on aduPath.
        ExSqliteDatabaseHelper pSqliteDbHelper = new ExSqliteDatabaseHelper(aduPath);
        List<String> IncreTableNames = new ArrayList<String>();
        List<String> strTableNames = pSqliteDbHelper.GetTableNames();

        for (String strTbName : strTableNames) {
            if (strTbName.length() < 2) {
                continue;
            }
            {
                String strRight = strTbName.substring(strTbName.length() - 2);
                if (!(strRight.toUpperCase().equals("_A") || strRight.toUpperCase().equals("_U") || strRight.toUpperCase().equals("_D"))) {
                    continue;
                }
                String strLeft = strTbName.substring(0, strTbName.length() - 2);
                boolean bFind = false;
                for (String IncreTableName : IncreTableNames) {
                    if (IncreTableName.equals(strLeft)) {
                        bFind = true;
                        break;
                    }
                }
                if (!bFind)
                    IncreTableNames.add(strLeft);
            }
        }
        pSqliteDbHelper.close();
        return IncreTableNames;
    }

    /**
     * 创建登记表
     *
     * @param aduPath
     * @param increTableNames
     */
    private void createDataRegTable(String aduPath, List<String> increTableNames) {
        // Creates FL_SYS_DATAREG in the adu file and adds one row per base table, with S_TABLEID
        // and S_TABLENAME both set to the base name and the other columns left NULL.
        ExSqliteDatabaseHelper pSqliteDbHelper = new ExSqliteDatabaseHelper(aduPath);
        String sql = "CREATE TABLE [FL_SYS_DATAREG](OBJECTID INT64,I_GROUPNAME VARCHAR(50),I_VERSION INT64,S_TABLEID VARCHAR(50),S_TABLENAME VARCHAR(50),S_SERVICEID VARCHAR(50),S_CONNECTIONID VARCHAR(50),S_TABLEALIASNAME VARCHAR(50));";
        pSqliteDbHelper.exeSql(sql);
        for (String increTableName : increTableNames) {
            sql = "INSERT INTO [FL_SYS_DATAREG] (S_TABLEID,S_TABLENAME) VALUES ('" + increTableName + "','" + increTableName + "')";
            pSqliteDbHelper.exeSql(sql);
        }
        pSqliteDbHelper.close();
        pSqliteDbHelper = null;
    }

    /**
     * Needed before the upload-side status calls when DownloadRequest has not run on this
     * instance.
     */
    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    /**
     * Also affects CreateDiff, which copies attachment files only when this bean has a path.
     */
    public void setAttachmentBean(AttachmentBean attachmentBean) {
        this.attachmentBean = attachmentBean;
    }

    public String getIncrementPackageZipPath() {
        return incrementPackageZipPath;
    }

    /**
     * Must agree with the server's interface, since the flag changes both the endpoint and the
     * request format.
     */
    public void setUseNewRequestData(boolean useNewRequestData) {
        isUseNewRequestData = useNewRequestData;
    }

    /**
     * Read by the four-argument CreateIncrementAdjunct as the attachment folder beside the
     * database; the target folder stays 附件.
     */
    public void setAdjunct_pathName(String adjunct_pathName) {
        this.adjunct_pathName = adjunct_pathName;
    }
}
