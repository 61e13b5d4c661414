/*
 * Checks the device's module licenses and reports the outcome to registered listeners. Each check
 * sets the device ID, loads the license data through mzDradavoAuth, and picks a reference time.
 * That time comes from a GPS fix, a web server's Date header, or the device clock compared against
 * a stored last-known date. Each module is then validated against that date and one module with
 * sub-module ID LOGIN is chosen as the login module. The shared fields time, loginModule,
 * moduleBeans and isSuccess are overwritten by every check. When the login module was judged by
 * the device clock, GPS and connectivity listeners stay registered so that realTimeAuthorization
 * can recheck once a better time source appears.
 */
package com.welleren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lorvetec.api.superauthority.mzDradavoAuth;
import com.lorvetec.api.superauthority.mzModuleInfo;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.welleren.ansyctask.CommonTask;
import com.welleren.ansyctask.CommonTaskListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Only one instance exists, obtained through getInstance. Every verify call overwrites context,
 * filePath, moduleID and the module state, so later calls replace what earlier ones set.
 */
public class AuthorizationManager {
    private static AuthorizationManager instance = null;
    /**
     * Web addresses queried in order by getTimeByURL for a server Date header; the first one
     * answering with a nonzero date supplies the time.
     */
    private static String[] urls = {"https://www.baidu.com", "https://www.taobao.com",
            "https://www.360.cn"};
    /**
     * Tags stored on each ModuleBean telling where the check date came from. Only ANDROIDTIMETYPE,
     * the device clock, keeps the GPS and network listeners registered for a later recheck.
     */
    private static int GPSTIMETYPE = 3;
    private static int ANDROIDTIMETYPE = 1;
    private static int URLTIMETYPE = 2;
    /**
     * Sub-module IDs compared with nSubModuleID: LOGIN selects candidates for loginModule, and
     * REGION selects the module passed to FSIsInRestrictRegion.
     */
    private static int LOGIN = 181;
    private static int REGION = 1025;

    /**
     * Cleared at the start of every check and refilled by authorizationModule.
     */
    private List<ModuleBean> moduleBeans = new ArrayList<>();
    /**
     * Check date in epoch milliseconds; -1 means not yet known and makes authorizationModule look
     * it up. Every check path sets it back to -1 when done.
     */
    private long time = -1l;
    /**
     * Set true after the first successful check. The two-argument showVerifyAuthorization skips
     * all work once it is true, and realTimeAuthorization uses it to report only changes of state.
     */
    private boolean isSuccess = false;
    /**
     * Used as a concurrent set: key and value are the same object, so registering a listener twice
     * keeps one entry, and iteration while other threads add or remove does not throw.
     */
    private Map<AuthorizationResultListener, AuthorizationResultListener> authorizationResultListenerMap = new ConcurrentHashMap<>();
    private DeviceUidFactory uidFactory;
    private String filePath;
    private ModuleBean loginModule;
    private String moduleID;
    /**
     * Last GPS position as "lat,lon"; it is attached to online requests only when nonempty.
     */
    private String latLon = "";
    private Context context;
    private NetWorkStateReceiver netWorkStateReceiver;
    /**
     * Holds the last trusted check date as Base64 of a yyyyMMdd string, used to detect a device
     * clock set earlier than that date.
     */
    private File timeFile = new File(MapzoneConfig.getInstance().getMZRootPath()
            + "/authorization.time");
    private Handler handler = new Handler();
    /**
     * Countdown in milliseconds: 1000 * 60 * 20 = 1,200,000, reduced by 1000 on each tick of
     * runnable and passed to listeners with every error report.
     */
    private long errorTime = 1000 * 60 * 20;

    private AuthorizationGPSResultListener authorizationGPSResultListener;

    /**
     * Ticks once a second while isSuccess is false, reporting the remaining milliseconds to
     * listeners. From 1,200,000, tick 1200 reaches 0, which is not below zero, so countDownEnd
     * fires on tick 1201 at -1000 and rescheduling stops. It also stops once isSuccess becomes
     * true, or if a listener throws before postDelayed runs.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                errorTime -= 1000;
                if (!isSuccess) {
                    if (errorTime < 0) {
                        for (AuthorizationResultListener authorizationResultListener : authorizationResultListenerMap
                                .keySet()) {
                            authorizationResultListener.countDownEnd();
                        }
                        return;
                    }
                    for (AuthorizationResultListener authorizationResultListener : authorizationResultListenerMap
                            .keySet()) {
                        // Activity不使用
                        if (!(authorizationResultListener instanceof Activity)) {
                            authorizationResultListener.authorizationError(loginModule, errorTime);
                        }
                    }
                    handler.postDelayed(this, 1000);
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Records every GPS fix. Only when the login module was judged by the device clock and no time
     * is pending does it adopt the fix's own timestamp and start a background recheck. That
     * recheck then stores GPSTIMETYPE and removes this listener.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // 改变经纬度
            latLon = location.getLatitude() + "," + location.getLongitude();
            if (loginModule != null
                    && loginModule.getAuthorizationTimeType() == ANDROIDTIMETYPE && time == -1) {
                // Setting time here, before realTimeAuthorization, makes authorizationModule take
                // the GPS branch: it writes the time file and tags GPSTIMETYPE instead of querying
                // the web.
                time = location.getTime();
                realTimeAuthorization(context, filePath, moduleID);
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };
    /**
     * Shows online-authorization errors in a dialog that neither the back key nor an outside touch
     * can close. Handler() binds to the Looper of the thread that creates the singleton, so
     * error() can post here from any thread.
     */
    private Handler authorizationOLHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 登陆失败
                    // Prefixing with "" turns a missing message into the text "null" instead of a
                    // null reference.
                    final String log = "" + msg.getData().getString("message");
                    String showLog = "";
                    // A timeout message is shown as is; any other text is prefixed as a
                    // server-returned error.
                    if ("链接超时".equals(log)) {
                        showLog = log;
                    }else {
                        showLog = "服务器返回错误:" + log;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true).setMessage(showLog)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    final android.app.AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false); // 设置点击Dialog外部任四区域不关闭Dialog
                    dialog.setCancelable(false); // 设置Dialog能否被返回键关闭
                    dialog.show();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    private AuthorizationManager() {

    }

    /**
     * Lazily creates the single instance, taking the class lock only while instance is still null.
     */
    public static AuthorizationManager getInstance() {
        if (instance == null) {
            synchronized (AuthorizationManager.class) {
                if (instance == null) {
                    instance = new AuthorizationManager();
                }
            }
        }
        return instance;
    }

    /**
     * 在Application初始化的时候初始化
     *
     * @param context  上下文
     * @param filePath 授权文件
     */
    public void showVerifyAuthorization(final Context context, final String filePath) {
        this.context = context;
        this.filePath = filePath;
        if (!isSuccess) {
            loginModule = null;
            moduleBeans.clear();
            // The GPS and connectivity listeners are registered before the check so a fix or a
            // network change during it can trigger a recheck.
            final LocationManager locMan = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            netWorkStateReceiver = new NetWorkStateReceiver();
            context.registerReceiver(netWorkStateReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            CommonTask commonTask = new CommonTask(context, "请稍后", false, new CommonTaskListener() {
                @Override
                public Object doingOperate() {
                    // The device ID must be set before FSInit loads the license file, since the
                    // checks that follow depend on both.
                    mzDradavoAuth.FSSetDeviceID(uidFactory.getUuid());
                    mzDradavoAuth.FSInit(filePath);
                    int nModuleCount = mzDradavoAuth.FSGetModuleCount();
                    authorizationModule(nModuleCount);
                    // Success needs a login module, a positive license status, and the module's
                    // numeric ID matching the requested string: moduleID "12" matches nModuleID 12
                    // via "" + 12.
                    if (loginModule != null && loginModule.getnLicenseStatus() > 0
                            && moduleID.equals("" + loginModule.getnModuleID())) {
                        // 鉴权成功的操作
                        authorizationSuccess(true);
                    } else {
                        // 鉴权失败的操作
                        authorizationError(true);
                    }
                    // Listeners are removed only when a login module exists and its date did not
                    // come from the device clock. Otherwise they stay so a GPS fix or network
                    // arrival can recheck.
                    if (loginModule != null
                            && loginModule.getAuthorizationTimeType() != ANDROIDTIMETYPE) {
                        locMan.removeUpdates(locationListener);
                        context.unregisterReceiver(netWorkStateReceiver);
                    }
                    // Resetting time makes the next check look the date up again instead of
                    // reusing this one.
                    time = -1;
                    return null;
                }

                @Override
                public boolean resultOperate(Context context, Object obj) {
                    return false;
                }

                @Override
                public void resultCancel(Context context) {

                }
            });
            commonTask.execute();
        }
    }

    /**
     * 在Application初始化的时候初始化
     *
     * @param context  上下文
     * @param filePath 授权文件
     */
    public void showVerifyAuthorization(final Context context, final String filePath, final String moduleID) {
        this.moduleID = moduleID;
        this.context = context;
        this.filePath = filePath;
        uidFactory = new DeviceUidFactory(context);
        loginModule = null;
        moduleBeans.clear();
        final LocationManager locMan = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        netWorkStateReceiver = new NetWorkStateReceiver();
        context.registerReceiver(netWorkStateReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        CommonTask commonTask = new CommonTask(context, "请稍后", false, new CommonTaskListener() {
            @Override
            public Object doingOperate() {
                mzDradavoAuth.FSSetDeviceID(uidFactory.getUuid());
                mzDradavoAuth.FSInit(filePath);
                int nModuleCount = mzDradavoAuth.FSGetModuleCount();
                authorizationModule(nModuleCount);
                if (loginModule != null && loginModule.getnLicenseStatus() > 0
                        && moduleID.equals("" + loginModule.getnModuleID())) {
                    // 鉴权成功的操作
                    authorizationSuccess(true);
                } else {
                    // 鉴权失败的操作
                    authorizationError(true);
                }
                if (loginModule != null
                        && loginModule.getAuthorizationTimeType() != ANDROIDTIMETYPE) {
                    locMan.removeUpdates(locationListener);
                    context.unregisterReceiver(netWorkStateReceiver);
                }
                time = -1;
                return null;
            }

            @Override
            public boolean resultOperate(Context context, Object obj) {
                return false;
            }

            @Override
            public void resultCancel(Context context) {

            }
        });
        commonTask.execute();
    }

    /**
     * 在登陆的地方调用此方法
     *
     * @param context  上下文
     * @param moduleID 传递想要鉴权的模块ID,
     */
    public void verifyAuthorization(final Context context, final String filePath,
                                    final String moduleID) {
        this.moduleID = moduleID;
        this.context = context;
        this.filePath = filePath;
        uidFactory = new DeviceUidFactory(context);
        loginModule = null;
        moduleBeans.clear();
        final LocationManager locMan = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        netWorkStateReceiver = new NetWorkStateReceiver();
        context.registerReceiver(netWorkStateReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        Thread thread = new Thread() {
            @Override
            public void run() {
                mzDradavoAuth.FSSetDeviceID(uidFactory.getUuid());
                mzDradavoAuth.FSInit(filePath);
                int nModuleCount = mzDradavoAuth.FSGetModuleCount();
                // With no modules in the license file, listeners are told of the error before any
                // time lookup is done.
                if (nModuleCount == 0) {
                    authorizationError(true);
                }
                authorizationModule(nModuleCount);
                if (loginModule != null && loginModule.getnLicenseStatus() > 0
                        && moduleID.equals("" + loginModule.getnModuleID())) {
                    // 鉴权成功的操作
                    authorizationSuccess(true);
                } else {
                    // 鉴权失败的操作
                    authorizationError(true);
                }
                if (loginModule != null
                        && loginModule.getAuthorizationTimeType() != ANDROIDTIMETYPE) {
                    locMan.removeUpdates(locationListener);
                    context.unregisterReceiver(netWorkStateReceiver);
                }
                time = -1;
            }
        };
        thread.start();
    }

    /**
     * Recheck started by a GPS fix or a network arrival. It reuses the listeners already
     * registered and reports with isFirst false, so only the GPS result listener hears, and only
     * of a change of state.
     */
    private void realTimeAuthorization(final Context context, final String filePath,
                                       final String moduleID) {
        uidFactory = new DeviceUidFactory(context);
        loginModule = null;
        moduleBeans.clear();
        final LocationManager locMan = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        Thread thread = new Thread() {
            @Override
            public void run() {
                mzDradavoAuth.FSSetDeviceID(uidFactory.getUuid());
                mzDradavoAuth.FSInit(filePath);
                int nModuleCount = mzDradavoAuth.FSGetModuleCount();
                authorizationModule(nModuleCount);
                if (loginModule != null && loginModule.getnLicenseStatus() > 0
                        && moduleID.equals("" + loginModule.getnModuleID())) {
                    // 鉴权成功的操作
                    authorizationSuccess(false);
                } else {
                    // 鉴权失败的操作
                    authorizationError(false);
                }
                if (loginModule != null
                        && loginModule.getAuthorizationTimeType() != ANDROIDTIMETYPE) {
                    locMan.removeUpdates(locationListener);
                    context.unregisterReceiver(netWorkStateReceiver);
                }
                time = -1;
            }
        };
        thread.start();
    }

    /**
     * Returns null when no file exists and the decoded yyyyMMdd string otherwise. It returns "0"
     * on any read or decode exception, which authorizationModule turns into status -3.
     */
    private String readTimeFile() {
        String res = null;
        if (!timeFile.exists()) {
            return null;
        }
        StringBuilder sb = new StringBuilder("");
        try {
            FileInputStream fis = new FileInputStream(timeFile);
            byte[] buffer = new byte[1024];
            int len = fis.read(buffer);
            while (len > 0) {
                // Bytes are decoded per chunk of up to 1024; the stored Base64 text is ASCII, so
                // no character is split across chunks.
                sb.append(new String(buffer, 0, len));
                // 继续将数据放到buffer中
                len = fis.read(buffer);
            }
            fis.close();
            byte[] baseByte = Base64.decode(sb.toString(), Base64.DEFAULT);
            res = new String(baseByte);
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        return res;
    }

    /**
     * Replaces the file with Base64 of time formatted as yyyyMMdd; IO errors are only printed,
     * leaving any earlier file deleted.
     */
    private void writeTimeFile() {
        if (timeFile.exists()) {
            timeFile.delete();
        }
        try {
            timeFile.createNewFile();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            formatter.setLenient(false);
            Date newDate = new Date(time);
            String res = formatter.format(newDate);
            String baseString = Base64.encodeToString(res.getBytes("utf-8"), Base64.DEFAULT);
            FileOutputStream fileOutputStream = new FileOutputStream(timeFile);
            fileOutputStream.write(baseString.getBytes());
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the countdown one second from now; runnable reschedules itself from then on.
     */
    private void operationAtNoAuthorization() {
        handler.postDelayed(runnable, 1000);
    }

    /**
     * A first check notifies every registered listener. A recheck notifies only the GPS listener
     * and only when moving from failure to success; both paths set isSuccess.
     */
    private void authorizationSuccess(boolean isFirst) {
        if (isFirst) {
            for (AuthorizationResultListener authorizationResultListener : authorizationResultListenerMap
                    .keySet()) {
                authorizationResultListener.authorizationSuccess(loginModule);
            }
            isSuccess = true;
        } else {
            if (!isSuccess && authorizationGPSResultListener != null) {
                authorizationGPSResultListener.authorizationSuccess(loginModule);
            }
            isSuccess = true;
        }
    }

    /**
     * A first check notifies every listener with the remaining countdown. A recheck tells the GPS
     * listener only when a previous check had succeeded; isSuccess itself is left unchanged.
     */
    private void authorizationError(boolean isFirst) {
        if (isFirst) {
            for (AuthorizationResultListener authorizationResultListener : authorizationResultListenerMap
                    .keySet()) {
                authorizationResultListener.authorizationError(loginModule, errorTime);
            }
        } else {
            if (isSuccess && authorizationGPSResultListener != null) {
                authorizationGPSResultListener.authorizationError(loginModule, errorTime);
            }
        }
    }

    public String getUid() {
        return mzDradavoAuth.FSGetDeviceID();
    }

    /**
     * Stores the check time on the bean, formats it as yyyyMMdd and asks FSCheckModuleValid for a
     * status. If the stop time, parsed as an integer, is below the formatted date, the status is
     * forced to -1 whatever the library returned.
     */
    private ModuleBean GTestFSCheckModuleValid(ModuleBean moduleBean, Context context) {
        Date newDate = new Date(time);
        moduleBean.setAuthorizationTime(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String res = formatter.format(newDate);
        Log.i("Authorization", res);
        int status = mzDradavoAuth.FSCheckModuleValid(moduleBean.getnModuleID(),
                moduleBean.getnSubModuleID(), res);
        moduleBean.setnLicenseStatus(status);

        // 截止时间早于授权时间则视为过期
        if (Integer.parseInt(moduleBean.getStrStopTime()) < Integer.parseInt(res)) {
            moduleBean.setnLicenseStatus(-1);
        }
        return moduleBean;
    }

    /**
     * 网络监听
     */
    public class NetWorkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (loginModule != null
                    && loginModule.getAuthorizationTimeType() == ANDROIDTIMETYPE
                    && time == -1) {
                // Before Lollipop a recheck needs Wi-Fi or mobile data connected. From Lollipop
                // on, any network known to getAllNetworks is enough, whether or not it is
                // connected.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    ConnectivityManager connMgr = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo wifiNetworkInfo = connMgr
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo dataNetworkInfo = connMgr
                            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (wifiNetworkInfo.isConnected() || dataNetworkInfo.isConnected()) {
                        realTimeAuthorization(context, filePath, moduleID);
                    }
                } else {
                    // 5.0新API
                    ConnectivityManager connMgr = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    Network[] networks = connMgr.getAllNetworks();
                    if (networks != null && networks.length > 0) {
                        realTimeAuthorization(context, filePath, moduleID);
                    }
                }
            }
        }
    }

    /**
     * True only when an active network exists, reports isConnected, and its state is CONNECTED.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs blocking network calls on the calling thread, each with a 3-second connect timeout.
     * URLConnection.getDate returns 0 when there is no Date header, so such a reply is skipped and
     * the next address is tried. The loop also stops if time was already set.
     */
    private void getTimeByURL(Context context) {
        if (isNetworkAvailable(context)) {
            boolean bGet = false;
            for (String webUrl : urls) {
                if (time != -1) {
                    break;
                }
                try {
                    URL url = new URL(webUrl);
                    URLConnection uc;
                    uc = url.openConnection();
                    uc.setConnectTimeout(3 * 1000);
                    uc.connect();
                    long otime = uc.getDate();
                    if (otime != 0) {
                        time = uc.getDate();
                        bGet = true;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bGet) {
                    break;
                }
            }
        }
    }

    public void addAuthorizationResultListener(AuthorizationResultListener impowerResultListener) {
        // Putting the listener as both key and value makes a repeated add a no-op in effect.
        authorizationResultListenerMap.put(impowerResultListener, impowerResultListener);
    }

    public void removeAuthorizationResultListener(
            AuthorizationResultListener impowerResultListener) {
        if (authorizationResultListenerMap.containsKey(impowerResultListener)) {
            authorizationResultListenerMap.remove(impowerResultListener);
        }
    }

    /**
     * The first module whose sub-module ID is REGION decides the answer; with no such module the
     * result is false.
     */
    public boolean isInRestrictRegion(double xMin, double xMax, double yMin, double yMax) {
        for (ModuleBean moduleBean : moduleBeans) {
            if (moduleBean.getnSubModuleID() == REGION) {
                return mzDradavoAuth.FSIsInRestrictRegion(moduleBean.getnModuleID(), xMin, xMax,
                        yMin, yMax);
            }
        }
        return false;
    }

    /**
     * Returns the live list, which the next check clears and refills.
     */
    public List<ModuleBean> getModuleBeans() {
        return moduleBeans;
    }

    public ModuleBean getLoginModule() {
        return loginModule;
    }

    /**
     * Adds the last GPS position to the request, then runs AuthorizationOL. On success it reloads
     * the license from the returned data, re-evaluates modules and reports through both the
     * listeners and AuthorizationOLResult. It needs uidFactory and moduleID from an earlier verify
     * call.
     */
    public void showVerifyOnlineAuthorization(final Context context,
                                              final AuthorizationBeanOL bean) {
        this.context = context;
        if (!TextUtils.isEmpty(latLon)) {
            bean.setLocation(latLon);
        }
        AuthorizationOL OLauthorization = new AuthorizationOL(context, bean) {
            @Override
            public void success(AuthorizationBeanOL b) {
                loginModule = null;
                moduleBeans.clear();
                mzDradavoAuth.FSSetDeviceID(uidFactory.getUuid());
                // FSInit is given the folder that contains the returned uid file, not the file
                // itself.
                mzDradavoAuth.FSInit(new File(b.getUidPath()).getParent());
                int nModuleCount = mzDradavoAuth.FSGetModuleCount();
                authorizationModule(nModuleCount);
                if (loginModule != null && loginModule.getnLicenseStatus() > 0
                        && moduleID.equals("" + loginModule.getnModuleID())) {
                    // 鉴权成功的操作
                    authorizationSuccess(true);
                    AuthorizationOLResult(true, loginModule);
                } else {
                    // 鉴权失败的操作
                    authorizationError(true);
                    AuthorizationOLResult(false, loginModule);
                }
                time = -1;
                getDialog().dismiss();
            }

            @Override
            public void error(String errMsg) {
                // The dialog is dismissed first, then the message goes to authorizationOLHandler
                // so the alert is built on that handler's thread.
                getDialog().dismiss();
                Message mes = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("message", errMsg);

                mes.setData(bundle);
                mes.what = 1;
                authorizationOLHandler.sendMessage(mes);
            }
        };
        OLauthorization.startAuthorization();
    }

    /**
     * Resolves the check date and builds moduleBeans. The date is tried as the pending time (GPS),
     * then the web, then the device clock compared with the stored date. The last choice tags
     * ANDROIDTIMETYPE and may set typeError.
     */
    private void authorizationModule(int nModuleCount) {
        // 授权的类型
        int timeType = 0;
        // 时间校验的错误码
        int typeError = 0;
        if (time == -1) {
            getTimeByURL(context);
            // Web lookup failed, so the device clock is used and checked against the stored date.
            // No stored file is accepted as is, an unreadable file gives -3, and a clock whose
            // yyyyMMdd number is smaller than the stored one gives -2.
            if (time == -1) {
                String oldTime = readTimeFile();
                time = System.currentTimeMillis();
                if (oldTime == null) {
                    timeType = ANDROIDTIMETYPE;
                } else {
                    if (oldTime.equals("0")) {
                        typeError = -3;
                        timeType = ANDROIDTIMETYPE;
                    } else {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                        formatter.setLenient(false);
                        Date newDate = new Date(time);
                        String newTime = formatter.format(newDate);
                        try {
                            long newTimel = Long.parseLong(newTime);
                            long oldTimel = Long.parseLong(oldTime);
                            if (newTimel < oldTimel) {
                                typeError = -2;
                                timeType = ANDROIDTIMETYPE;
                            }
                        } catch (Exception e) {
                            typeError = -3;
                            timeType = ANDROIDTIMETYPE;
                        }
                    }
                }
            } else {
                // Only a web-obtained or GPS time is written back as the new trusted date; a
                // device-clock time never updates the file.
                writeTimeFile();
                timeType = URLTIMETYPE;
            }
        } else {
            writeTimeFile();
            timeType = GPSTIMETYPE;
        }
        for (int i = 0; i < nModuleCount; i++) {
            ModuleBean moduleBean = new ModuleBean();
            mzModuleInfo moduleInfo = mzDradavoAuth.FSGetModuleByIndex(i);
            moduleBean.setModuleName(moduleInfo.GetModuleName());
            moduleBean.setSubmoduleName(moduleInfo.GetSubModuleName());
            moduleBean.setnModuleID(moduleInfo.GetModuleID());
            moduleBean.setnSubModuleID(moduleInfo.GetSubModuleID());
            moduleBean.setStrDeviceCode(moduleInfo.GetDeviceCode());
            moduleBean.setnLicenseType(moduleInfo.GetLicenseType());
            moduleBean.setStrStartTime(moduleInfo.GetStartTime());
            moduleBean.setStrStopTime(moduleInfo.GetStopTime());
            moduleBean.setnUseTimes(moduleInfo.GetUseTimes());
            moduleBean.setnReserved(moduleInfo.GetReserved());

            // License type 1 is marked valid without any date check. Otherwise a time error
            // becomes every module's status, and only without one does the library validation run.
            if (1 == moduleBean.getnLicenseType()) {
                moduleBean.setnLicenseStatus(1);
            } else if (typeError != 0) {
                moduleBean.setnLicenseStatus(typeError);
            } else {
                moduleBean = GTestFSCheckModuleValid(moduleBean, context);
            }

            moduleBean.setAuthorizationTimeType(timeType);
            moduleBeans.add(moduleBean);
            // Login selection among LOGIN modules: the first is taken, and a type-1 module
            // replaces a non-type-1 one and ends the loop. That early return leaves the remaining
            // modules out of moduleBeans. A valid module replaces an invalid one, and between two
            // equally valid or invalid modules the larger stop time wins, e.g. 20 beats 10.
            if (moduleBean.getnSubModuleID() == LOGIN && loginModule == null) {
                loginModule = moduleBean;
            } else if (moduleBean.getnSubModuleID() == LOGIN
                    && loginModule.getnLicenseType() != 1 && moduleBean.getnLicenseType() == 1) {
                loginModule = moduleBean;
                return;
            } else if (moduleBean.getnSubModuleID() == LOGIN
                    && loginModule.getnLicenseStatus() <= 0 && moduleBean.getnLicenseStatus() > 0) {
                loginModule = moduleBean;
            } else if (moduleBean.getnSubModuleID() == LOGIN
                    && (loginModule.getnLicenseStatus() <= 0 && moduleBean.getnLicenseStatus() <= 0 || loginModule
                    .getnLicenseStatus() > 0 && moduleBean.getnLicenseStatus() > 0)) {
                // 两个都可用或者不可用用停止时间比较一下
                try {
                    if (Double.parseDouble(loginModule.getStrStopTime()) < Double
                            .parseDouble(moduleBean.getStrStopTime())) {
                        loginModule = moduleBean;
                    }
                } catch (Exception e) {
                    // 停止时间无法解析时保持原登录模块
                }
            }
        }
    }

    /**
     * Receives only the change-of-state reports from realTimeAuthorization rechecks.
     */
    public void setAuthorizationGPSResultListener(AuthorizationGPSResultListener authorizationGPSResultListener) {
        this.authorizationGPSResultListener = authorizationGPSResultListener;
    }

    /**
     * Null until a three-argument verify call creates the factory.
     */
    public DeviceUidFactory getUidFactory() {
        return uidFactory;
    }
}
