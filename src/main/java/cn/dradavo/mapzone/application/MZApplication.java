/*
 * Sets up the app process at startup. It tracks the most recently resumed activity, turns on
 * StrictMode logging for debuggable builds, starts Bugly crash reporting and upgrades, and
 * initialises the X5 web core through QbSdk. The X5 callbacks share state: a download progress
 * event creates a notification and sets isDownX5, and a later install-finished event closes that
 * notification and asks the user, through the tracked activity, to restart. A failed X5 view load
 * resets the core and starts initialisation again with the same callback.
 */
package cn.dradavo.mapzone.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.MzAppMainActivity;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.Notify;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

/**
 * 项目封装的自己的Application类,继承自application基类
 *
 */
public class MZApplication extends MapzoneApplication {

    private static final int NO_3 = 18;
    /**
     * Last resumed activity, kept by the lifecycle callbacks and cleared when that activity is
     * destroyed.
     */
    private Activity activity;

    @Override
    public void onCreate() {
        // Registered first so every activity resumed later is recorded for the install-finished
        // dialog.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        //Debug模式获取
        boolean RELEASE = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // RELEASE is true when the debuggable flag is set, so this prints Debug in that case.
        Log.d("MZApplication", "Current run mode  = " + (RELEASE ? "Debug" : "Release"));

        if (RELEASE) {
            // penaltyLog only writes violations to the log; nothing is thrown.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        }

        SharedPreferences upungrade = getSharedPreferences("upgrade", Context.MODE_PRIVATE);
        // The stored value "test" selects the id passed here; any other value, including a missing
        // key, passes an empty id, so setBuglyUpdate falls back to R.string.bugly_id.
        String string = upungrade.getString("SWITCHMODEL", "");
        if (string.equals("test")) {
            setBuglyUpdate("YOUR_BUGLY_APP_ID");
        } else {
            setBuglyUpdate("");
        }

        handler = new Handler();
        setMainActivityClass(MzAppMainActivity.class);

        //x5内核初始化
        //设置允许在非WIFI环境下下载内核
        QbSdk.setDownloadWithoutWifi(true);
        // cb restarts initialisation by itself when the view core fails to load.
        QbSdk.initX5Environment(getApplicationContext(), cb);
        //监听内核下载和安装状态
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                // After download code 110 the core is reset and initialised again.
                if (i == 110) {
                    QbSdk.reset(getApplicationContext(), true);
                    QbSdk.initX5Environment(getApplicationContext(), cb);
                }
                Log.i("123", "onDownloadFinish" + i);
            }

            @Override
            public void onInstallFinish(int i) {
                //内核安装完成
                Log.i("123", "onInstallFinish" + i);

                // isDownX5 is set only by onDownloadProgress, so the notification cleanup and
                // dialog happen only after a download in this process.
                if (i == 232 && isDownX5) {
                    if (downloadNotify != null) {
                        downloadNotify.setNoClear(false);
                        downloadNotify.setTicker("");
                        downloadNotify.setProgress(100, 0);
                        downloadNotify.close();
                    }
                    // Copied to a final local because the field can change or be cleared before
                    // the posted runnable runs; isFinishing keeps the dialog off a closing
                    // activity.
                    final Activity current = activity;
                    if (current != null) {
                        current.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!current.isFinishing()) {
                                    AlertDialogs.getInstance().showCustomViewDialog(current, "X5内核安裝完成,请重新启动软件");
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onDownloadProgress(int i) {
                //只在更新X5内核时的进度条显示
                Log.i("123", "onDownloadProgress" + i);
                // Progress is shown only while getStack() holds entries; the notification is
                // created once and reused for later events.
                int size = getStack().size();
                if (size != 0) {
                    if (downloadNotify == null) {
                        downloadNotify = new Notify(getApplicationContext(), "进入后台下载", "正在下载X5内核",
                                "下载X5内核", null);
                        downloadNotify.setNoClear(true);
                        downloadNotify.setAutoCancel(false);
                        downloadNotify.closeShake();
                        downloadNotify.show(1023);
                    }
                    downloadNotify.setProgress(100, i);
                    isDownX5 = true;
                }
            }
        });
        // Runs last, after the Bugly and X5 setup above.
        super.onCreate();
    }

    private Handler handler;
    private boolean isDownX5 = false;
    private Notify downloadNotify;
    /**
     * Each failed load resets the core, clears WebView caches and initialises again with this same
     * callback.
     */
    QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
        @Override
        public void onViewInitFinished(boolean b) {
            //若x5内核没有加载成功重新初始化x5内核
            if (!b) {
                QbSdk.reset(getApplicationContext(), true);
                QbSdk.resetDecoupleCore(getApplicationContext());
                QbSdk.clearAllWebViewCache(getApplicationContext(),true);
                QbSdk.initX5Environment(getApplicationContext(), cb);
            }
            Log.i("123", "onViewInitFinished" + b);
        }

        @Override
        public void onCoreInitFinished() {
            Log.i("123", "onCoreInitFinished");
        }
    };

    public void setBuglyUpdate(String id) {
        // 获取当前包名
        String packageName = this.getPackageName();
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            String appid;
            // An empty id falls back to the resource value.
            if (TextUtils.isEmpty(id)) {
                appid = getResources().getString(R.string.bugly_id);
            } else {
                appid = id;
            }
            // An empty app id skips Bugly entirely; otherwise the upgrade dialog layout is
            // assigned before Bugly.init runs.
            if (!appid.isEmpty()) {
                Beta.upgradeDialogLayoutId = R.layout.activity_upgrade;
                Bugly.init(this, appid, true);
                CrashReport.initCrashReport(getApplicationContext(), appid, true);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            MZApplication.this.activity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Compared by identity, so destroying an older activity does not clear a newer resumed
            // one.
            if (MZApplication.this.activity == activity) {
                MZApplication.this.activity = null;
            }
        }
    };
}
