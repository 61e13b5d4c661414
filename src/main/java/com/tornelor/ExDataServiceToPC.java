/*
 * Moves map data between the device and a PC-side HTTP service whose address comes from a scanned
 * string of the form prefix-version-port-ips, with ips separated by colons. DownloadRequest probes
 * each ip at /connectdone, reads /downloadfileinfo as JSON, fetches the zip through httpDownload,
 * calls /transformdone, then unzips into DataZDB and renames the newest extracted folder.
 * upLoadData probes the same way, has ExDataService build an increment package, and
 * transmissionData posts it and polls /uploadstatus. Progress and errors go through sendMsg to the
 * listener from setMessage, which success paths call without a null check, so it must be set
 * first.
 */
package com.tornelor;

import android.text.TextUtils;

import com.lorvetec.api.replica.mzReplicaConnection;
import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.utils.DataServiceUtils;
import com.tornelor.utils.ExDataServiceDefine;
import com.tornelor.utils.IncrementPackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ExDataServiceToPC
{
    /**
     * One client serves every request in this class; a connect longer than 5 seconds or a read
     * stall longer than 10 seconds ends that call with an IOException.
     */
    private OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * Builds the increment package for uploads and reports the zip path it wrote.
     */
    private ExDataService dataService;
    /**
     * Optional listener; while null, sendMsg drops progress and failures silently.
     */
    private UploadAndDownMessage message;

    public ExDataServiceToPC(ExDataService dataService)
    {
        this.dataService = dataService;
    }

    public void setMessage(UploadAndDownMessage message)
    {
        this.message = message;
    }

    /**
     * schedule is a progress percentage where 0 means failure: sendMsg(50, "") only reports
     * progress, while sendMsg(0, "x") reports it and then also calls onFail with the same text.
     */
    public void sendMsg(int schedule, String sendValue)
    {
        if (message != null)
        {
            message.onReceiveMessage(schedule, sendValue, null);
            if (schedule == 0)
            {
                message.onFail(sendValue, null);
            }
        }
    }

    /**
     * Returns "" on success and null on any failure, which is reported through sendMsg first;
     * qrinfo needs at least four dash-separated parts, so "a-1-8080-hostA:hostB" gives port 8080
     * and two hosts to try.
     */
    public String DownloadRequest(String qrinfo)
    {
        String[] qrinfos = qrinfo.split("-");
        String prefix = qrinfos[0];
        String version = qrinfos[1];
        String port = qrinfos[2];
        String ips = qrinfos[3];

        // Only version "1" is understood; any other version is reported as unparseable.
        if ("1".equals(version))
        {
            // 判断第一次连接的ip地址
            String[] iparray = ips.split(":");
            String ip = null;
            // 判断是否连接成功
            boolean bConnect = false;
            // 如果ip大于1那应该进行多次连接,如果连接成功就退出
            for (String oneIp : iparray)
            {
                // Hosts are probed in order and the first one answering 200 is used; an
                // IOException or another status just moves on to the next host.
                Request request = new Request.Builder().url("http://" + oneIp + ":" + port + "/connectdone").build();
                try
                {
                    Response response = okHttpClient.newCall(request).execute();
                    // The status code stays readable after close because it comes from the already
                    // received status line.
                    response.close();
                    if (response.code() == 200)
                    {
                        ip = oneIp;
                        bConnect = true;
                        break;
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (!bConnect)
            {
                sendMsg(0, "客户端连接失败! ip:" + ips);
                return null;
            }

            // Lines of the file-info body are joined without newlines before JSON parsing.
            Request request = new Request.Builder().url("http://" + ip + ":" + port + "/downloadfileinfo").build();
            // 首先获取下载信息
            StringBuilder sb = new StringBuilder();
            try
            {
                Response response = okHttpClient.newCall(request).execute();

                InputStream is = response.body().byteStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }
                reader.close();
                is.close();
            }
            catch (IOException e)
            {
                sendMsg(0, "获取文件信息失败! " + e.toString());
                e.printStackTrace();
                return null;
            }

            JSONObject object;
            try
            {
                object = new JSONObject(sb.toString());

                // 然后具体下载数据
                File zipFile = httpDownload("http://" + ip + ":" + port + "/download?fileid=" + object.getString("fileid"), object);
                // httpDownload deletes the file on any I/O error but still returns it, so
                // existence is the only success signal here.
                if (!zipFile.exists())
                {
                    sendMsg(0, "数据下载失败!");
                    return null;
                }
                // 下载完成后需要进行本地化
                request = new Request.Builder().url("http://" + ip + ":" + port + "/transformdone").build();
                okHttpClient.newCall(request).execute().close();

                // 解压zip包
                DataServiceUtils.upZipFile(zipFile, MapzoneConfig.getInstance().getMZRootPath() + "/DataZDB");

                //解压完删除ZIP文件
                zipFile.delete();
                // 然后修改文件名称
                File[] fileList = new File(MapzoneConfig.getInstance().getMZRootPath() + "/DataZDB").listFiles();
                File oleFile = null;
                // 找一个最后修改的文件夹 这里解压文件夹应该只有一个
                for (File file : fileList)
                {
                    if (file.isDirectory())
                    {
                        if (oleFile == null)
                        {
                            oleFile = file;
                        }
                        else if (oleFile.lastModified() < file.lastModified())
                        {
                            oleFile = file;
                        }
                    }
                }
                // 然后给这个文件夹重命名 格式为 原文件夹名+时间yyyyMMddHHmmss
                long time = System.currentTimeMillis();
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                Date date = new Date(time);
                File newFile = new File(MapzoneConfig.getInstance().getMZDataPath() + oleFile.getName() + format.format(date));
                oleFile.renameTo(newFile);

                // The listener receives the absolute path of the renamed folder.
                message.onSuccess(newFile.getAbsolutePath(), null);

            }
            catch (JSONException e)
            {
                e.printStackTrace();
                sendMsg(0, "获取文件信息失败! " + e.toString());
                return null;
            }
            catch (ZipException e)
            {
                e.printStackTrace();
                sendMsg(0, "解压数据失败! " + e.toString());
                return null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                sendMsg(0, "数据下载失败! " + e.toString());
                return null;
            }
        }
        else
        {
            sendMsg(0, "当前版本无法解析!");
            return null;
        }
        return "";
    }

    /**
     * Downloads url into <dataPath><fileid>.zip and returns that File; fileid comes from the
     * server, so a value such as "../x" that resolves outside the data path is rejected as a
     * JSONException before anything is written.
     */
    private File httpDownload(String url, JSONObject object) throws JSONException
    {
        // 首先判断是否创建文件
        String dataPath = MapzoneConfig.getInstance().getMZDataPath();
        File file = new File(dataPath + object.get("fileid") + ".zip");
        if (!isInsideFolder(new File(dataPath), file))
        {
            throw new JSONException("Invalid fileid: " + object.get("fileid"));
        }
        Response response = null;
        FileOutputStream fos = null;
        try
        {
            Request request = new Request.Builder().url(url).build();
            response = okHttpClient.newCall(request).execute();
            // A non-200 status becomes an IOException so the catch below removes any partial file.
            if (response.code() != 200)
            {
                throw new IOException("HTTP " + response.code());
            }

            byte buf[] = new byte[1024 * 1024];
            int len = 0;
            InputStream is = response.body().byteStream();

            // contentLength is -1 when the server sends no length; the percentage then stays 0 and
            // no progress is reported.
            long hasReadSize = 0, lTotalSize = response.body().contentLength();
            // 临时存储下载进度
            int preOld = 0, preNew = 0;
            // A leftover file from an earlier run is removed before writing.
            if (file.exists())
            {
                file.delete();
            }
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1)
            {
                hasReadSize += len;
                // Progress is computed after each read of up to 1 MiB: 3 MiB read of 12 MiB gives
                // 25, sent as 25%; the same percentage can be sent more than once.
                preNew = lTotalSize > 0 ? (int) (hasReadSize * 100 / lTotalSize) : 0;
                // 发送给主界面
                preOld = preNew;
                // A zero percentage is not sent because sendMsg treats 0 as failure.
                if (preOld != 0)
                {
                    sendMsg(preOld, ExDataServiceDefine.NOWDOWNFILE + preOld + "%");
                }

                fos.write(buf, 0, len);
            }
            fos.flush();

            if (is != null)
            {
                is.close();
            }
            if (fos != null)
            {
                fos.close();
            }
        }
        catch (IOException e)
        {
            // The partial file is deleted so the caller sees a non-existent file.
            e.printStackTrace();
            file.delete();
        }
        finally
        {
            // The finally block closes the response and stream on every path; closing the stream a
            // second time after success has no further effect.
            if (response != null)
            {
                response.close();
            }
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return file;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing; appending the separator
     * keeps a folder "/data" from matching "/database/x". If canonicalization fails the file is
     * treated as outside.
     */
    private static boolean isInsideFolder(File folder, File file)
    {
        try
        {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator))
            {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Always returns ""; every outcome, including failure, reaches the caller only through the
     * listener, and pattern is passed unchanged to CreateIncrementPackage.
     */
    public String upLoadData(String qrinfo, String zdbPath, int pattern)
    {
        String prefix = qrinfo.split("-")[0];
        String version = qrinfo.split("-")[1];
        String port = qrinfo.split("-")[2];
        String ips = qrinfo.split("-")[3];
        if ("1".equals(version))
        {
            // 判断第一次连接的ip地址
            String[] iparray = ips.split(":");
            String ip = null;
            // 判断是否连接成功
            boolean bConnect = false;
            // 如果ip大于1那应该进行多次连接,如果连接成功就退出
            for (String oneIp : iparray)
            {
                Request request = new Request.Builder().url("http://" + oneIp + ":" + port + "/connectdone").build();
                try
                {
                    Response response = okHttpClient.newCall(request).execute();
                    response.close();
                    if (response.code() == 200)
                    {
                        ip = oneIp;
                        bConnect = true;
                        break;
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (!bConnect)
            {
                sendMsg(0, "客户端连接失败! ip:" + ips);
                return null;
            }
            // 上报进度
            sendMsg(20, "");

            String upDataTable = DataManager.getInstance().getProperties().getUpDateTable();
            String[] upDataTables = null;
            // Tables come from a semicolon-separated property; when it is empty, null is passed
            // on.
            if (!TextUtils.isEmpty(upDataTable))
            {
                upDataTables = upDataTable.split(";");
            }
            // 创建增量包
            int incrementResults = dataService.CreateIncrementPackage(zdbPath, upDataTables, pattern);
            mzReplicaConnection replicaConn = null;
            // The connection is opened whatever the result so failure paths can call
            // SetMRecsToEdit on it and the finally block can close it.
            replicaConn = IncrementPackageManager.CreateDBConnection(zdbPath, replicaConn);
            try
            {
                switch (incrementResults)
                {
                    case -1:
                        IncrementPackageManager.SetMRecsToEdit(replicaConn, null);
                        //返回错误
                        sendMsg(0, ExDataServiceDefine.INCREMENT_PACKAGE_ZDBNOT);
                        break;
                    case -2:
                        IncrementPackageManager.SetMRecsToEdit(replicaConn, null);
                        //返回错误
                        sendMsg(0, ExDataServiceDefine.INCREMENT_PACKAGE_CREATEDBERROR);
                        break;
                    case -3:
                        IncrementPackageManager.SetMRecsToEdit(replicaConn, null);
                        //返回错误
                        sendMsg(0, ExDataServiceDefine.INCREMENT_PACKAGE_GENERATEINDEXERROR);
                        break;
                    case -4:
                        IncrementPackageManager.SetMRecsToEdit(replicaConn, null);
                        //返回错误
                        sendMsg(0, ExDataServiceDefine.INCREMENT_PACKAGE_GENERATEERROR);
                        break;
                    case -5:
                        IncrementPackageManager.SetMRecsToEdit(replicaConn, null);
                        //返回错误
                        sendMsg(0, ExDataServiceDefine.INCREMENT_PACKAGE_NO_FS_SYN_COPYBACKTABLES);
                        break;
                    case 0:
                        // 数据上传流程
                        sendMsg(50, "");
                        // 开始上传数据
                        if (transmissionData(ip, port, dataService.getIncrementPackageZipPath()))
                        {
                            // 生成一个is_uploaded.st表示成功上传
                            createIsUploadedFile();

                            message.onSuccess("上传数据成功", null);
                        }
                        else
                        {
                            IncrementPackageManager.SetMRecsToEdit(replicaConn, null);
                            sendMsg(0, "上传数据失败");
                        }
                        break;
                    default:
                        break;
                }
            }
            catch (IOException e)
            {
                IncrementPackageManager.SetMRecsToEdit(replicaConn, null);
                e.printStackTrace();
                sendMsg(0, "上传数据失败");
            }
            finally
            {
                // Close and dispose run on every path whenever a connection was returned.
                if (replicaConn != null)
                {
                    replicaConn.Close();
                    replicaConn.dispose();
                }
            }
        }
        return "";
    }

    /**
     * The package folder is the zip path with ".zip" removed, so ".../pkg.zip" gives
     * ".../pkg/is_uploaded.st"; if that folder does not exist no marker is made.
     */
    private void createIsUploadedFile() throws IOException
    {
        // 在增量包目录下生成上传标记文件
        File incrementPackageFile = new File(dataService.getIncrementPackageZipPath().replace(".zip", ""));
        if (incrementPackageFile.exists())
        {
            File isUploadedFile = new File(incrementPackageFile.getAbsolutePath() + "/is_uploaded.st");
            if (!isUploadedFile.exists())
            {
                isUploadedFile.createNewFile();
            }
        }
    }

    /**
     * Posts the zip as multipart field "file" to /upload, calls /uploaddone, polls /uploadstatus,
     * and on "1" calls /transformdone; true is returned only after that last call.
     */
    private boolean transmissionData(String ip, String port, String zipPath)
    {
        boolean bSuccess = false;
        File file = new File(zipPath);
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "file", fileBody)
                .build();
        Request request = new Request.Builder().url("http://" + ip + ":" + port + "/upload").post(requestBody).build();
        try
        {
            // 同步调用，返回Response，会抛出IO异常
            Response response = okHttpClient.newCall(request).execute();
            response.close();
            // 服务器上传完成调用,开始回调方法判断是否上传成功
            if (response.code() == 200)
            {
                // 其次进行接口调用,查看是否本地化成功得出结果
                request = new Request.Builder().url("http://" + ip + ":" + port + "/uploaddone").build();
                okHttpClient.newCall(request).execute().close();

                sendMsg(60, "");

                // 判断本地化是否成功
                request = new Request.Builder().url("http://" + ip + ":" + port + "/uploadstatus").build();
                String body;
                // Polls once a second with no limit while the body is "0"; a non-200 answer stops
                // polling and reports the status code.
                while (true)
                {
                    response = okHttpClient.newCall(request).execute();
                    if (response.code() != 200)
                    {
                        response.close();
                        sendMsg(0, "与服务端连接已断开 code:" + response.code());
                        return bSuccess;
                    }
                    // string() reads the whole body and closes the response.
                    body = response.body().string();
                    // 0 表示服务端仍在处理, 需要继续等待
                    if (!"0".equals(body))
                    {
                        break;
                    }
                    Thread.sleep(1000);
                }
                // 1 为成功, 其余为失败
                if ("1".equals(body))
                {
                    sendMsg(70, "");
                    // 进行最后一步上传
                    request = new Request.Builder().url("http://" + ip + ":" + port + "/transformdone").build();
                    okHttpClient.newCall(request).execute().close();
                    bSuccess = true;

                    sendMsg(90, "");
                }
                else
                {
                    // 弹出上传失败提示
                    sendMsg(0, "上传失败");
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        return bSuccess;
    }

}
