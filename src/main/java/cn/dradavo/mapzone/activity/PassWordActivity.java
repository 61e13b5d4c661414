/*
 * Lets the signed-in user change the password. The submit button first checks that the new
 * password is non-empty and typed the same twice. change then sends the user, the old and the new
 * password with the login token to the updatePassword.do action of the sign-in service. Each
 * listener callback posts its work with runOnUiThread before touching views. On success the screen
 * sets result 12849 and finishes; on failure it shows the service's message.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzoneloginmodule.LoginCAS;
import cn.dradavo.mapzoneloginmodule.LoginInfo;
import cn.dradavo.mznet.MzCASRequest;
import cn.dradavo.mznet.MzNet;
import cn.dradavo.mznet.MzNetListener;

/**
 * Changes the signed-in user's password on the sign-in service; the result code 12849 tells the
 * caller it was changed.
 */
public class PassWordActivity extends BaseActivity {
    /**
     * Passed to setResult on success, so a caller that started this screen for a result can
     * compare it to learn the password changed.
     */
    public static final int RESULT_PASSWORD_CHANGED = 12849;

    /**
     * Kept as a field because the network callbacks write into it after onCreate has returned.
     */
    private TextView messageText;

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        setTitle(getString(R.string.password_title));
        final EditText oldText = (EditText) findViewById(R.id.password_old);
        final EditText newText = (EditText) findViewById(R.id.password_new);
        final EditText confirmText = (EditText) findViewById(R.id.password_confirm);
        messageText = (TextView) findViewById(R.id.password_message);
        findViewById(R.id.password_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPwd = newText.getText().toString();
                // An empty or mismatched new password stops here and no request is sent. The old
                // password is not checked locally; only the service checks it.
                if (TextUtils.isEmpty(newPwd) || !newPwd.equals(confirmText.getText().toString())) {
                    messageText.setText(R.string.password_mismatch);
                    return;
                }
                change(oldText.getText().toString(), newPwd);
            }
        });
    }

    /**
     * The user name and token come from the current LoginCAS login info. Each submit that passes
     * the check sends one request, so pressing submit again before a reply sends another.
     */
    private void change(String oldPwd, final String newPwd) {
        final LoginInfo info = LoginCAS.getInstance().getLoginInfo();
        MzCASRequest.Builder builder = new MzCASRequest.Builder();
        builder.service(Constances.LOGIN_URL() + "updatePassword.do").actionVersion(1001).projectParamVersion(1001)
                .projectId(getString(R.string.mapzone_id)).token(info.getToken())
                .addActionData("user", info.getUser()).addActionData("oldPwd", oldPwd)
                .addActionData("newPwd", newPwd).listener(new MzNetListener() {
                    @Override
                    public void onActionResponse(String actionResponse) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The result is set before finish so that it reaches the caller.
                                setResult(RESULT_PASSWORD_CHANGED);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String failedMsg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the service's failure text as it comes, replacing any
                                // mismatch message shown before.
                                messageText.setText(failedMsg);
                            }
                        });
                    }
                });
        new MzNet().call(builder.build());
    }
}
