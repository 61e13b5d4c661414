package cn.dradavo.mapzoneloginmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.dradavo.mapzone.R;
import cn.dradavo.standin.CasServer;

@RunWith(RobolectricTestRunner.class)
public class LoginCASActivityTest {
    private CasServer cas;

    @Before
    public void setUp() throws Exception {
        cas = new CasServer();
        cas.addUser("zhang", "s3cret", new JSONObject().put("userId", "u7").put("userName", "张三")
                .put("zqCode", "430000").put("zqName", "湖南省").put("roleList", new JSONArray().put("JDY")));
        LoginCAS.getInstance().setLoginInfo(null);
    }

    @After
    public void tearDown() {
        cas.close();
    }

    private LoginCASActivity open() {
        Bundle bundle = new Bundle();
        bundle.putInt(LoginCAS.ACTIONVERSION, 1001);
        bundle.putString(LoginCAS.VERSION, "1001");
        bundle.putInt(LoginCAS.PROJECTVERSION, 1001);
        bundle.putString(LoginCAS.PROJECTID, "p1");
        bundle.putString(LoginCAS.SERVICE, "http://" + cas.address() + "/AppService/");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginCASActivity.class).putExtras(bundle);
        ActivityController<LoginCASActivity> controller = Robolectric.buildActivity(LoginCASActivity.class, intent);
        return controller.setup().get();
    }

    private void submit(LoginCASActivity activity, String user, String pwd, java.util.function.BooleanSupplier done)
            throws InterruptedException {
        ((EditText) activity.findViewById(R.id.login_user)).setText(user);
        ((EditText) activity.findViewById(R.id.login_password)).setText(pwd);
        activity.findViewById(R.id.login_submit).performClick();
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void signsInWithTheServiceUserAndRefusesAWrongPassword() throws Exception {
        LoginCASActivity wrong = open();
        TextView message = wrong.findViewById(R.id.login_message);
        submit(wrong, "zhang", "nope", () -> message.getText().toString().contains("用户名或密码错误"));
        assertEquals("服务器返回错误 msg: 用户名或密码错误", message.getText().toString());
        assertFalse(LoginCAS.getInstance().isLogin());
        assertFalse(wrong.isFinishing());

        LoginCASActivity right = open();
        submit(right, "zhang", "s3cret", right::isFinishing);
        assertTrue(right.isFinishing());
        assertEquals(LoginCASActivity.RESULT_LOGIN_SUCCESSFUL, shadowOf(right).getResultCode());
        LoginInfo info = LoginCAS.getInstance().getLoginInfo();
        assertEquals("u7", info.getUserID());
        assertEquals("430000", info.getZqcode());
        assertEquals("JDY", new JSONObject(info.getActionData()).getJSONArray("roleList").getString(0));
        assertFalse(info.getToken().isEmpty());
    }
}
