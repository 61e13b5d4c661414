/*
 * Login screen built on the CAS login activity. A successful login stores the login info as JSON
 * in the app config, opens the main activity registered on the application, and finishes after a
 * short delay. The close button exits the app when login is mandatory and otherwise goes straight
 * to the main activity.
 */
package cn.dradavo.mapzone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzoneloginmodule.LoginCAS;
import cn.dradavo.mapzoneloginmodule.LoginCASActivity;

import com.calvira.dradavo.config.AppSettingsConfig;
import com.calvira.dradavo.utils.MapzoneConfig;

public class AutoLoginActivity extends LoginCASActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loginSuccessful() {
        Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_LONG).show();
        // Serializes the current login info to JSON under LoginCAS.LOGININFO.
        MapzoneConfig.getInstance().putString(LoginCAS.LOGININFO, LoginCAS.getInstance().getLoginInfo().toJsonString());

        // 登录成功进入主页面
        toMainActivity();
        // 延时关闭当前登录页，只有这样能看到关闭效果
        delayFinish();
    }

    @Override
    protected void login(String email, String password) {
        // Hides the soft keyboard before the parent class runs the login.
        hideInput();
        super.login(email, password);
    }

    /**
     * 如果是强制登陆，则点击X则退出app，
     * 如果不是强制登陆，点击x，则隐藏登陆页面（进入主页）
     */
    @Override
    public void barBack(View v) {
        // 如果强制登录，直接退出app
        if (AppSettingsConfig.getInstance().isMustLogin()) {
            // Mandatory login leaves no way past this screen except exiting the app.
            MapzoneApplication application = (MapzoneApplication) getApplication();
            application.exitApp(AutoLoginActivity.this);
        } else {
            // 不是强制登录，进入主页面
            toMainActivity();
            // 延时关闭当前登录页，只有这样能看到关闭效果
            delayFinish();
        }
    }

    /**
     * 延时关闭当前登录页，只有这样能看到关闭效果
     */
    private void delayFinish() {
        // 登录页有个关闭动画，但是在底层页面顶起时看不到效果，延时finish保证关闭能看到
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread 500 ms after posting, once the main activity has started
                // on top.
                finish();
            }
        }, 500);
    }

    /**
     * 隐藏输入法
     */
    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getWindow().peekDecorView();
        // peekDecorView may return null before the window has a view, in which case nothing is
        // hidden.
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 进入主界面
     */
    private void toMainActivity() {
        // 主界面类由MapzoneApplication提供
        MapzoneApplication application = (MapzoneApplication) getApplication();
        Class<?> classz = application.getMainActivityClass();
        // Fails fast with a message telling the developer to register the main activity class in
        // Application.onCreate.
        if (classz == null) {
            throw new NullPointerException("请在 Application.onCreate()方法中调用setMainActivityClass(项目MainActivity.class)");
        }
        Intent intent = new Intent(AutoLoginActivity.this, classz);
        startActivity(intent);
    }

}
