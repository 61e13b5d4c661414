/*
 * Checks a remote server for a newer build of the running app and records the result for the about
 * screen. The constructor reads the installed label, version code and version name. It then starts
 * a worker thread that gets a per-app text file URL from TokenUtils, probes that URL, saves the
 * file and parses its key:value lines in parserTxt. Results go into an AppInformation object and
 * into the MapzoneConfig keys isUpdate, NEWVERSIONCODE and NEWVERSIONNAME. When the server's code
 * is higher, downloadVersionFile fetches the release notes as HTML and posts message 15 to the
 * handler given through setHandler.
 */
package com.velreria;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AppOnlineUpdate_new {

    private String VersionMode = "official";
    /**
     * Base server address, which the UPDATE_SERVER_URL config entry can override. It is passed to
     * TokenUtils together with the file name and VersionMode to build each request URL.
     */
    private String OFFICIALPATH = MapzoneConfig.getInstance().getString("UPDATE_SERVER_URL", "http://update-info.example/");
    private String filename = "";
    private TokenUtils tokenUtils;

    private IndexBean indexBean;
    private String storageUrl;


    private String downLoadURl;
    private int versionCode;
    private String versionName;
    private String appName;
    private String applicationName;
    private ApplicationInfo applicationInfo;

    private AppInformation information;
    private boolean isUpdate;
    private IoUtils ioUtils;


    private Handler fragmentHandler;
    private boolean isFromUpdate;
    private Activity activity;
    private int apnType;



    public AppOnlineUpdate_new(Activity _activity) {
        // Clears the detection flag first, because GyFragment starts a check only while this flag
        // reads false.
        MapzoneConfig.getInstance().putBoolean("ALREADYDETECTION", false);
        this.activity = _activity;
        this.isFromUpdate = true;
        this.tokenUtils = new TokenUtils();
        this.ioUtils = new IoUtils();
        this.indexBean = new IndexBean();
        // initDate must run before getAppTxt, because getAppTxt reads applicationName and the
        // worker thread compares against versionCode.
        initDate();
        getAppTxt(applicationName);
    }

    private void initDate() {

        storageUrl = Environment.getExternalStorageDirectory() + "/";

        PackageManager packageManager = activity.getPackageManager();
        String packageName = activity.getPackageName();
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.appName = applicationName;
    }

    public AppInformation getAppInformation() {
        return information;
    }

    public void setHandler(Handler handler) {
        fragmentHandler = handler;
    }


    private String getAppTxt(String appName) {
        // No thread starts when there is no connection or when getAPNType reports 0 or less. In
        // that case no config write and no handler message follow.
        if (NetWorkUtils.isNetworkConnected(activity)) {
            apnType = NetWorkUtils.getAPNType(activity);
            if (apnType > 0) {
                // The network work runs on a new thread, so the constructor returns at once.
                // Results arrive later through the config keys and the handler.
                new Thread() {
                    public void run() {
                        try {
                            String mapzoneid = activity.getResources().getString(R.string.mapzone_id);
                            String secondaryid = activity.getResources().getString(R.string.secondary_mapzone_id);
                            // Example: app label "Maps", mapzone_id "12" and secondary id "3" give
                            // the filename "Maps12-3". With an empty secondary id the filename is
                            // "Maps12".
                            if (TextUtils.isEmpty(secondaryid)) {
                                filename = appName + mapzoneid;
                            } else {
                                filename = appName + mapzoneid + "-" + secondaryid;
                            }
                            downLoadURl = tokenUtils.obtainTokenByUrl2(OFFICIALPATH, filename + ".txt", VersionMode);
                            Log.e("downLoadURl", downLoadURl);
                            parserTxt(downLoadURl);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
        return downLoadURl;
    }

    @SuppressWarnings({"resource", "deprecation"})
    public void parserTxt(String str) throws IOException, MalformedURLException, FileNotFoundException,
            UnsupportedEncodingException {
        information = new AppInformation();
        information.setAppoldversion(versionCode + "");
        information.setAppoldversionname(versionName);
        URL url = new URL(str);
        boolean isCanConnect = getResponseResult(url);
        if (isCanConnect) {
            // The local name differs from the server name. The file is saved as appName plus
            // ".txt" under storageUrl, which is the same path the next lines read back.
            ioUtils.writeOutByUriAndName(url,storageUrl, appName + ".txt",activity,1);
            Log.e("DOWNLOAD", appName + ".txt" + " 下载完毕-------------------");
            FileInputStream fi = new FileInputStream(new File(storageUrl, appName + ".txt"));
            DataInputStream dataIO = new DataInputStream(fi);
            try {
            String strLine = null;
            while ((strLine = dataIO.readLine()) != null) {
                // DataInputStream.readLine turns each byte into one char. Encoding back with
                // ISO-8859-1 recovers the raw bytes, which are then decoded as UTF-8 so that
                // non-ASCII text survives.
                String cd = new String(strLine.getBytes("ISO-8859-1"), "UTF-8");
                // Only the text between the first and second colon becomes the value. Anything
                // after a second colon is dropped, and unknown keys are ignored.
                String[] split = cd.split(":");
                String strSplit = split[0];
                if (strSplit.equals("appversionname")) {
                    information.setAppversionname(split[1]);
                    MapzoneConfig.getInstance().putString("NEWVERSIONNAME", split[1]);
                } else if (strSplit.equals("appname")) {
                    information.setAppname(split[1]);
                } else if (strSplit.equals("appversion") && split.length > 1) {
                    int versionCodeOnLine;
                    try {
                        versionCodeOnLine = Integer.parseInt(split[1].trim());
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    information.setAppversion(split[1].trim());
                    if (versionCodeOnLine > versionCode) {
                        isUpdate = true;
                        MapzoneConfig.getInstance().putInt("NEWVERSIONCODE", versionCodeOnLine);
                        MapzoneConfig.getInstance().putBoolean("isUpdate", true);
                    } else {
                        isUpdate = false;
                        MapzoneConfig.getInstance().putBoolean("isUpdate", false);
                    }
                }
            }
            } finally {
                dataIO.close();
                fi.close();
            }
            if (isUpdate){
                downloadVersionFile();
            }
        } else {
            Log.e("DOWNLOAD", "没有找到" + appName + "的升级配置文件");
        }
    }


    /**
     * Probes the URL with a GET and 5-second connect and read timeouts. It returns true only for
     * HTTP 200, returns false for other codes or any IOException, and always disconnects.
     */
    private boolean getResponseResult(URL url) {
        boolean result = false;
        HttpURLConnection uc = null;
        try {
            uc = (HttpURLConnection) url.openConnection();
            uc.setConnectTimeout(5000);
            uc.setReadTimeout(5000);
            uc.setUseCaches(true);
            uc.setRequestMethod("GET");
            uc.setRequestProperty("Content-Type", "application/json");
            uc.addRequestProperty("Connection", "Keep-Alive");
            uc.connect();
            if (uc.getResponseCode() == 200){
                result = true;
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (uc != null) {
                uc.disconnect();
            }
        }
        return result;

    }

    /**
     * 下载最新版本的html文件
     */
    private void downloadVersionFile(){
        // Reuses the base filename of the text file with ".html" and saves the result as
        // version.html in the 更新说明 folder under the config root. GyFragment loads the file from
        // that folder.
        downLoadURl = tokenUtils.obtainTokenByUrl2(OFFICIALPATH, filename + ".html", VersionMode);
        try {
            Log.e("htmldownLoadURl", downLoadURl);
            ioUtils.writeOutByUriAndName(new URL(downLoadURl),
                    Environment.getExternalStorageDirectory()+"/"+MapzoneConfig.getInstance().getMZ_DIR_ROOT()+"/更新说明/",
                    "version.html",activity,1);
            Message message = Message.obtain();
            // The value 15 tells GyFragment's handler that new version data and notes are ready.
            // It is posted only after writeOutByUriAndName returns without an IOException.
            message.what = 15;
            // setHandler is called only after the constructor has already started the thread, so
            // the handler may still be null here. In that case the message is skipped.
            if (fragmentHandler != null) {
                fragmentHandler.sendMessage(message);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
