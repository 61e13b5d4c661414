/*
 * About screen that shows the installed and latest versions, an upgrade button and release notes
 * stored as HTML. onCreateView first fills the labels from the package info and from the
 * NEWVERSIONCODE and NEWVERSIONNAME config values left by an earlier check. It then loads a saved
 * version.html and starts AppOnlineUpdate_new unless ALREADYDETECTION is set. That checker posts
 * message 15 from its own thread to fgHandler, which re-reads the AppInformation and refreshes the
 * labels, button and notes. The upgrade button hands off to Bugly's Beta.checkUpgrade.
 */
package com.velreria;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.tencent.bugly.beta.Beta;

import java.io.File;

public class GyFragment extends Fragment {

    private View view;
    private TextView currentVersion;
    private int clickNUm = 0;
    private long firstTime = 0;
    private long secondTime = 0;
    private TextView newVersion;
    private TextView tvshengji;
    private WebView tvgengxinneirong;
    private View dangqianline;
    private View lishixian;
    private WebView historyContent;
    private String applicationName;
    /**
     * Set only in onCreateView and read by fgHandler, so the handler depends on it being set
     * before any message arrives.
     */
    private AppOnlineUpdate_new appOnlineUpdate;
    private String updateFilePath = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_gy, container, false);
        /**
         * 更新内容
         */
        tvgengxinneirong = view.findViewById(R.id.tvgengxinneirong);
        historyContent = view.findViewById(R.id.xh_about_version_describe);

        currentVersion = view.findViewById(R.id.about_version);

        newVersion = view.findViewById(R.id.about_newversion);

        tvshengji = view.findViewById(R.id.tvshengji);

        dangqianline = view.findViewById(R.id.dangqianline);
        lishixian = view.findViewById(R.id.lishixian);


        PackageManager packageManager = getActivity().getPackageManager();
        ApplicationInfo applicationInfo = null;
        int versionCode = 0;
        String versionName = null;
        try {
            String packageName = getActivity().getPackageName();
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            applicationName = (String) packageManager.getApplicationLabel(applicationInfo);

            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        currentVersion.setText("当前:v" + versionName);
        newVersion.setText("最新:v" + versionName);
        // AppOnlineUpdate_new writes this key only when the server code exceeds the installed one.
        // The default 0 therefore leaves the installed name as the latest.
        int versionCodeOnLine = MapzoneConfig.getInstance().getIntValue("NEWVERSIONCODE", 0);
        if (versionCodeOnLine == 0){
            newVersion.setText("最新:v" + versionName);
        }else {
            if (versionCodeOnLine > versionCode) {
                String spVersionName = MapzoneConfig.getInstance().getString("NEWVERSIONNAME", "");
                // Example: installed code 40, stored code 42 and stored name "2.1" show "最新:v2.1".
                // With no stored name, the raw code "最新:v42" stays.
                newVersion.setText("最新:v" + versionCodeOnLine);
                if (!TextUtils.isEmpty(spVersionName)) {
                    newVersion.setText("最新:v" + spVersionName);
                }
                tvshengji.setVisibility(View.VISIBLE);
                tvshengji.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Beta.checkUpgrade();
                    }
                });
            }
        }
        updateFilePath = Environment.getExternalStorageDirectory() + "/" + MapzoneConfig.getInstance().getMZ_DIR_ROOT() + "/更新说明/version.html";
        String spciesFile = updateFilePath;
        File file = new File(spciesFile);
        if (file.exists()) {
            historyContent.setVisibility(view.VISIBLE);
            historyContent.loadUrl("file:///" + spciesFile);
        } else {
            String spciesFile2 = updateFilePath;
            File file2 = new File(spciesFile2);
            // When the notes file is missing, its 更新说明 folder is created so that a later download
            // has a place to write. The WebView then keeps its layout visibility.
            if (!file2.exists()) {
                file2.getParentFile().mkdirs();
            }
        }
        // The constructor writes false to this flag and starts the check itself, so setHandler
        // runs only after the worker thread has started.
        if (!MapzoneConfig.getInstance().getBoolean("ALREADYDETECTION")) {
            appOnlineUpdate = new AppOnlineUpdate_new(getActivity());
            appOnlineUpdate.setHandler(fgHandler);
        }
        return view;
    }

    @SuppressLint("HandlerLeak")
    Handler fgHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Reads the object that parserTxt filled. The current label uses the installed name
            // recorded there, and the latest label uses the server name only when the server code
            // is larger.
            AppInformation information = appOnlineUpdate.getAppInformation();
            String appversion = information.getAppversion();
            String appoldversion = information.getAppoldversion();
            String appversionname = information.getAppversionname();
            String appoldversionname = information.getAppoldversionname();
            currentVersion.setText("当前:v" + appoldversionname);
            // Example: appversion "42" and appoldversion "40" show the server's appversionname.
            // Equal or lower codes repeat the installed name.
            if (Integer.parseInt(appversion) > Integer.parseInt(appoldversion)) {
                newVersion.setText("最新:v" + appversionname);

            } else {
                newVersion.setText("最新:v" + appoldversionname);
            }
            int oldversion = Integer.parseInt(appoldversion);
            int newversion = Integer.parseInt(appversion);
            switch (msg.what) {
                // Case 15 follows the download of the notes HTML. The file is reloaded if present,
                // and the separator line is shown in every case.
                case 15: {
                    if (newversion > oldversion) {
                        tvshengji.setVisibility(View.VISIBLE);
                    }
                    dangqianline.setVisibility(View.VISIBLE);
                    String spciesFile = updateFilePath;
                    File file = new File(spciesFile);
                    if (file.exists()) {
                        historyContent.setVisibility(view.VISIBLE);
                        historyContent.loadUrl("file:///" + spciesFile);
                    }
                    // The listener is attached even when the button stays hidden, so it only takes
                    // effect once tvshengji is visible.
                    tvshengji.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Beta.checkUpgrade();
                        }
                    });
                    view.invalidate();
                    break;
                }
                // Case 16 refreshes the same button and notes, but only when the server code is
                // newer, and it leaves the separator line alone.
                case 16:
                    if (newversion > oldversion) {
                        tvshengji.setVisibility(View.VISIBLE);
                        String spciesFile = updateFilePath;
                        File file = new File(spciesFile);
                        if (file.exists()) {
                            historyContent.setVisibility(view.VISIBLE);
                            historyContent.loadUrl("file:///" + spciesFile);
                        }
                            tvshengji.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Beta.checkUpgrade();
                                }
                            });
                        view.invalidate();
                    }
                    break;
                default:
                    break;
            }
        }
    };


}
