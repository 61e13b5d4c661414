/*
 * Decides at startup whether to sign in automatically with the stored user name and password, go
 * straight to the main activity, or open the login screen. autoLogin reads the settings and takes
 * one of three paths: cached offline login info, an online LoginCAS auto-login behind a progress
 * dialog, or an immediate failure result. Online results come back through LoginListen, which
 * moves to the UI thread, closes the dialog and picks the next screen. Every path that leaves this
 * screen finishes the launching activity one second later. The singleton keeps the progress dialog
 * that showDialog creates and closeDialog dismisses.
 */
package cn.dradavo.mapzone.bussiness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.activity.AutoLoginActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzone.util.DataTransmissionNineteen;
import cn.dradavo.mapzone.view.MzProgressDialog;
import cn.dradavo.mapzoneloginmodule.LoginCAS;
import cn.dradavo.mapzoneloginmodule.LoginInfo;

import com.calvira.dradavo.config.AppSettingsConfig;
import com.calvira.dradavo.utils.MapzoneConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginBiz {

    /**
     * Created eagerly; after close() sets it to null, getInstance returns null.
     */
    private static AutoLoginBiz instance = new AutoLoginBiz();

    private MzProgressDialog progressDialog;

    private AutoLoginBiz() {
    }

    public static AutoLoginBiz getInstance() {
        return instance;
    }

    public static void close() {
        instance = null;
    }

    public void autoLogin(Activity activity) {
        if (AppSettingsConfig.getInstance().isAutoLogin()) {
            Class<?> mainActivityClass = getMainActivity(activity);
            if (mainActivityClass == null) {
                // Raised only when auto-login is enabled and the application has no main activity
                // class set, before any stored credentials are read.
                throw new NullPointerException("请在 Application.onCreate()"
                        + "方法中调用setMainActivityClass(项目MainActivity.class)");
            }
            AutoLoginBiz.LoginListen loginListen = new AutoLoginBiz.LoginListen(activity);
            String user = MapzoneConfig.getInstance().getString("LOGIN_NAME_KEY");
            String pwd = MapzoneConfig.getInstance().getString("LOGIN_PASSWORD_KEY");
            if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pwd)) {
                // Login goes ahead only when isAutoLoginExpired returns true; when it returns
                // false, the stored login info is cleared and the failure path below runs.
                if (AppSettingsConfig.getInstance().isAutoLoginExpired()) {

                    // The offline path uses no dialog and no listener, and opens the main activity
                    // even if the cached JSON could not be parsed, because offlineLogin swallows
                    // that error.
                    if (AppSettingsConfig.getInstance().isOfflineLgoin()) {
                        offlineLogin(activity);
                        goMainActivity(activity);
                        return;
                    }

                    showDialog(activity);
                    initLoginCas(activity);
                    // Returns before the onResult call below; the result arrives later through
                    // loginListen.
                    LoginCAS.getInstance().autoLogin(user, pwd, loginListen);
                    return;
                }

                MapzoneConfig.getInstance().clearLoginInfo();
            }

            // Code 0 sends this into the failure branch of onLoginResult; closeDialog copes with
            // no dialog having been shown.
            loginListen.onResult(0, "自动登录失败！");
        } else {
            goMainActivity(activity);
        }

    }

    private void initLoginCas(Activity activity) {
        // These three 1001 values also appear in the bundle built by login(), so both places need
        // the same values.
        String version = "1001";
        int actionVersion = 1001;
        int projectParamVersion = 1001;
        String service = Constances.LOGIN_URL();
        String projectId = DataTransmissionNineteen.getProjectId(activity);
        LoginCAS.getInstance().init(service, version, actionVersion, projectParamVersion, projectId);
    }

    private Class<?> getMainActivity(Activity activity) {
        MapzoneApplication application = (MapzoneApplication) activity.getApplication();
        return application.getMainActivityClass();
    }

    private void showDialog(Activity activity) {
        progressDialog = new MzProgressDialog(activity, "自动登录中……");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void closeDialog(Activity activity) {
        // Dismisses only a dialog that is showing, but always drops the reference so a later
        // showDialog starts fresh.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = null;
    }

    private void login(Context context) {
        String projectId = DataTransmissionNineteen.getProjectId(context);
        // Passes the same service, versions and project id that initLoginCas uses to
        // AutoLoginActivity, as extras under the LoginCAS keys.
        Intent intentLogin = new Intent(context, AutoLoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(LoginCAS.ACTIONVERSION, 1001);
        bundle.putString(LoginCAS.VERSION, "1001");
        bundle.putInt(LoginCAS.PROJECTVERSION, 1001);
        bundle.putString(LoginCAS.PROJECTID, projectId);
        bundle.putString(LoginCAS.SERVICE, Constances.LOGIN_URL());
        intentLogin.putExtras(bundle);
        context.startActivity(intentLogin);
    }

    /**
     * 设置离线登录信息
     */
    private void offlineLogin(Activity activity) {
        // Any of the six keys missing from the cached JSON throws JSONException before
        // initLoginCas runs, so LoginCAS is then neither initialised nor given login info here.
        String loginResult = MapzoneConfig.getInstance().getString("loginInfor");
        try {
            JSONObject json = new JSONObject(loginResult);
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setUser(json.getString("user"));
            loginInfo.setPwd(json.getString("pwd"));
            loginInfo.setZqcode(json.getString("zqCode"));
            loginInfo.setZqInfo(json.getString("zqName"));
            loginInfo.setUserName(json.getString("userName"));
            loginInfo.setUserID(json.getString("userId"));
            initLoginCas(activity);
            LoginCAS.getInstance().setLoginInfo(loginInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void goMainActivity(Activity activity) {
        // Starts the activity on the UI thread, so this method can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Class<?> mainActivity = getMainActivity(activity);
                Intent intent = new Intent(activity, mainActivity);
                activity.startActivity(intent);
            }
        });

        // The current activity is finished one second after the main activity is started.
        delayClose(activity);
    }

    private void delayClose(final Activity activity) {
        // 1秒后关闭
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, 1000);
    }

    /**
     * An inner, non-static class, so it can call closeDialog, goMainActivity and login on the
     * singleton.
     */
    private class LoginListen implements LoginCAS.AutoLoginListen {

        private Activity activity;

        public LoginListen(Activity activity) {
            this.activity = activity;
        }

        private void toast(String text) {
            // Uses a custom TextView with the system toast frame as its view, shown with the
            // default duration.
            Toast toast = new Toast(activity);
            TextView tv = new TextView(activity);
            tv.setText(text);
            tv.setBackgroundResource(android.R.drawable.toast_frame);
            toast.setView(tv);
            toast.show();
        }

        @Override
        public void onResult(final int code, final String msg) {
            // The callback may arrive on any thread; the dialog and the toasts have to be handled
            // on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onLoginResult(code, msg);
                }
            });
        }

        private void onLoginResult(int code, String msg) {
            closeDialog(activity);

            // Only code 1 counts as success; every other code, including the 0 sent from
            // autoLogin, takes the failure branch.
            if (1 == code) {
                toast("自动登录成功。");
                goMainActivity(activity);
            } else {
                toast(msg);
                if (AppSettingsConfig.getInstance().isMustLogin()) {
                    // When login is required, the login screen opens instead of the main activity,
                    // and this activity is closed after one second.
                    login(activity);
                    delayClose(activity);
                } else {
                    goMainActivity(activity);
                }
            }
        }

    }

}
