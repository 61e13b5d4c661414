// Stand-in for the sign-in module's login screen: user and password, signed in through LoginCAS.
package cn.dradavo.mapzoneloginmodule;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;

public class LoginCASActivity extends Activity {
    /** The result code the callers match for a successful sign-in. */
    public static final int RESULT_LOGIN_SUCCESSFUL = 4657;

    private EditText userText;
    private EditText passwordText;
    private TextView messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_cas);
        // Without extras, LoginCAS keeps whatever configuration it already holds: its defaults or
        // an earlier init.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing service or project id comes back null, and init turns a null service into
            // an empty string; the version values fall back to 1001.
            LoginCAS.getInstance().init(bundle.getString(LoginCAS.SERVICE), bundle.getString(LoginCAS.VERSION, "1001"),
                    bundle.getInt(LoginCAS.ACTIONVERSION, 1001), bundle.getInt(LoginCAS.PROJECTVERSION, 1001),
                    bundle.getString(LoginCAS.PROJECTID));
        }
        userText = (EditText) findViewById(R.id.login_user);
        passwordText = (EditText) findViewById(R.id.login_password);
        messageText = (TextView) findViewById(R.id.login_message);
        findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user name is trimmed, but the password is passed exactly as typed, so any
                // spaces in it are sent.
                login(userText.getText().toString().trim(), passwordText.getText().toString());
            }
        });
    }

    protected void login(String email, String password) {
        // Both fields must be non-empty before any request is made; otherwise the message view
        // shows why.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            messageText.setText(R.string.login_empty);
            return;
        }
        messageText.setText(R.string.login_running);
        LoginCAS.getInstance().login(email, password, new LoginCAS.AutoLoginListen() {
            @Override
            public void onResult(final int code, final String msg) {
                // Android lets only the main thread touch views, and this class does not fix which
                // thread the result arrives on, so the updates are posted to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 1 means success; any other code shows the returned message both in
                        // the form and as a toast.
                        if (code == 1) {
                            loginSuccessful();
                        } else {
                            messageText.setText(msg);
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    protected void loginSuccessful() {
        // The calling activity receives this code in onActivityResult.
        setResult(RESULT_LOGIN_SUCCESSFUL);
        finish();
    }

    public void barBack(View v) {
        // Leaves without calling setResult, so the caller gets RESULT_CANCELED.
        finish();
    }
}
