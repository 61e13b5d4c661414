package cn.dradavo.mapzoneloginmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.Mine;
import cn.dradavo.mapzone.activity.MoreSettingsActivity;
import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.standin.CasServer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

@RunWith(RobolectricTestRunner.class)
public class LoginCASActivityTest {
    private CasServer cas;

    @Before
    public void setUp() throws Exception {
        cas = new CasServer();
        cas.addUser("zhang", "s3cret", new JSONObject().put("userId", "u7").put("userName", "张三")
                .put("zqCode", "430000").put("zqName", "湖南省").put("roleList", new JSONArray().put("JDY")));
    }

    @After
    public void tearDown() {
        cas.close();
    }

    private void submit(Activity activity, String user, String pwd, java.util.function.BooleanSupplier done)
            throws InterruptedException {
        ((EditText) activity.findViewById(R.id.login_user)).setText(user);
        ((EditText) activity.findViewById(R.id.login_password)).setText(pwd);
        activity.findViewById(R.id.login_submit).performClick();
        MapProjects.await(done);
    }

    @Test
    public void signsInFromMyPageRefusesAWrongPasswordAndSignsOut() throws Exception {
        MoreSettingsActivity mine = Mine.open();
        Constances.setSERVICE_IP(cas.address()); // the app's address setting (网络设置)

        Activity wrong = Mine.click(mine, R.id.user_info);
        TextView message = wrong.findViewById(R.id.login_message);
        submit(wrong, "zhang", "nope", () -> message.getText().toString().contains("用户名或密码错误"));
        assertEquals("服务器返回错误 msg: 用户名或密码错误", message.getText().toString());
        assertFalse(LoginCAS.getInstance().isLogin());
        assertFalse(wrong.isFinishing());

        Activity right = Mine.click(mine, R.id.user_info);
        submit(right, "zhang", "s3cret", right::isFinishing);
        assertTrue(right.isFinishing());
        assertEquals(LoginCASActivity.RESULT_LOGIN_SUCCESSFUL, shadowOf(right).getResultCode());
        LoginInfo info = LoginCAS.getInstance().getLoginInfo();
        assertEquals("u7", info.getUserID());
        assertEquals("430000", info.getZqcode());
        assertEquals("JDY", new JSONObject(info.getActionData()).getJSONArray("roleList").getString(0));
        assertFalse(info.getToken().isEmpty());
        shadowOf(mine).receiveResult(right.getIntent(), shadowOf(right).getResultCode(), shadowOf(right).getResultIntent());
        assertEquals("张三", ((TextView) mine.findViewById(R.id.user_name)).getText().toString());

        // sign out: 系统设置, 退出登录, confirm; 我的 opens again signed out
        Activity settings = Mine.click(mine, R.id.system_setting);
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("exit_login_key".equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_sure_btn).performClick();
        assertFalse(LoginCAS.getInstance().isLogin());
        Activity again = Mine.next(settings);
        assertEquals("未登录", ((TextView) again.findViewById(R.id.user_type)).getText().toString());
    }
}
