/*
 * Runs the online license fetch and reports validation outcomes to the server, leaving success and
 * error handling to a subclass. startAuthorization shows a progress dialog and builds a request
 * from the bean's license URL. It sends the request through MzNet with a certificate from assets,
 * test or production according to the bean's flag. A response tagged 1001 is parsed: on a success
 * result its data text is written as UTF-8 to the bean's license path and success is called,
 * otherwise error receives the server message or exception text. AuthorizationOLResult sends a
 * separate report whose reply is only logged.
 */
package com.welleren;

import android.content.Context;
import android.util.Log;

import cn.dradavo.mznet.MapzoneNetListener;
import cn.dradavo.mznet.MapzoneRequest;
import cn.dradavo.mznet.MzNet;

import com.calvira.dradavo.asynctask.CustomProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线授权
 */

public abstract class AuthorizationOL {
    private Context context;
    /**
     * Shown before the request. In this class only onFailure dismisses it, so success and error
     * implementations reach it through getDialog when they need it closed.
     */
    private CustomProgressDialog dialog;
    private AuthorizationBeanOL bean;

    public AuthorizationOL(Context context, AuthorizationBeanOL bean) {
        this.context = context;
        this.bean = bean;
        dialog = new CustomProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * If opening the certificate throws IOException, the request is not sent, the dialog stays
     * shown and neither callback runs.
     */
    public void startAuthorization() {
        dialog.show();
        try {
            MapzoneRequest request = new MapzoneRequest(bean.getLicUrl());
            request.setMzNetListener(authlistener);
            MzNet net = new MzNet();
            if (bean.isTest()) {
                net.setCertificates(context.getAssets().open("DradavoAuthTest.cer"));
            } else  {
                net.setCertificates(context.getAssets().open("DradavoAuth.cer"));
            }
            net.call(request);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 回调接口
     */
    private MapzoneNetListener authlistener = new MapzoneNetListener() {
        @Override
        public void onFailure(String s) {
            dialog.dismiss();
            error(s);
        }

        // Only version "1001" is handled. Any other version is ignored, with no callback and no
        // dialog dismissal.
        @Override
        public void onResponse(String version, String response) {
            switch (version) {
                case "1001":
                    analysisResponseTo1001(response);
                    break;
            }
        }
    };

    public abstract void success(AuthorizationBeanOL bean);

    public abstract void error(String errorMessage);

    public CustomProgressDialog getDialog() {
        return dialog;
    }

    /**
     * 解析lic 文件
     */
    private void analysisResponseTo1001(String licString) {
        // Any result value other than the success string passes the message field to error. A
        // missing key throws JSONException, which also reaches error as text.
        try {
            JSONObject jsonObject = new JSONObject(licString);
            if (jsonObject.getString(OLConstances.LICRESULT).equals(OLConstances.LICRESULTSUC)) {
                String data = jsonObject.getString(OLConstances.LICDATA);
                File licFile = new File(bean.getLicPath());
                // createNewFile does nothing if the file exists, and FileOutputStream then
                // truncates it, so a newer license replaces the older one.
                licFile.createNewFile();
                FileOutputStream fout = null;
                fout = new FileOutputStream(licFile);
                fout.write(data.getBytes("UTF-8"));
                fout.close();
                success(bean);
            } else {
                error(jsonObject.getString(OLConstances.LICMESSAGE));
            }
        } catch (JSONException e) {
            error(e.toString());
        } catch (IOException e) {
            error(e.toString());
        }

    }


    /**
     * Replies to the validation report are only logged; their outcome never reaches success or
     * error.
     */
    private MapzoneNetListener authResultlistener = new MapzoneNetListener() {
        @Override
        public void onFailure(String s) {
            Log.i("AuthorizationOL", "失败");
        }

        @Override
        public void onResponse(String version, String response) {
            Log.i("AuthorizationOL", "成功");
        }
    };

    /**
     * 上报授权验证结果
     * @param isSuccess 是否授权成功
     * @param loginModule 授权模块，为null时表示授权文件错误
     */
    protected void AuthorizationOLResult(boolean isSuccess, ModuleBean loginModule) {
        // Example: a failed check with nLicenseStatus -1 sends validate "2" with the
        // time-out-of-range reason. A null module sends the license-file-error reason instead.
        String url;
        if (isSuccess) {
            url = bean.getResultUrl("1", "");
        } else {
            if (loginModule == null) {
                url = bean.getResultUrl("2", "授权文件错误");
            } else {
                switch (loginModule.getnLicenseStatus()) {
                    case -2:
                        url = bean.getResultUrl("2", "没有获取到gps时间或者网络时间");
                        break;
                    case -1:
                        url = bean.getResultUrl("2", "时间不在正常范围内");
                        break;
                    case 0:
                        url = bean.getResultUrl("2", "硬件不匹配");
                        break;
                    default:
                        url = bean.getResultUrl("2", "未知原因");
                        break;
                }
            }
        }
        MapzoneRequest request = new MapzoneRequest(url);
        request.setMzNetListener(authResultlistener);
        MzNet net = new MzNet();
        try {
            // Unlike startAuthorization, a certificate read failure here is caught and the request
            // is still sent.
            if (bean.isTest()) {
                net.setCertificates(context.getAssets().open("DradavoAuthTest.cer"));
            } else {
                net.setCertificates(context.getAssets().open("DradavoAuth.cer"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        net.call(request);
    }

}
