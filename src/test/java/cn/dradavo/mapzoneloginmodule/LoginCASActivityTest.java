package cn.dradavo.mapzoneloginmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.widget.EditText;
import android.widget.TextView;

import com.calvira.dradavo.config.AppSettingsConfig;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.dradavo.mapzone.Host;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.Mine;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.MoreSettingsActivity;
import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.standin.CasServer;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

@RunWith(RobolectricTestRunner.class)
public class LoginCASActivityTest {
    /**
     * Created in setUp and closed in tearDown for each test.
     */
    private CasServer cas;

    @Before
    public void setUp() throws Exception {
        cas = new CasServer();
        // The profile the server returns for zhang; the test later reads userId, zqCode and
        // roleList back from LoginInfo, and userName back from the 我的 page.
        cas.addUser("zhang", "s3cret", new JSONObject().put("userId", "u7").put("userName", "张三")
                .put("zqCode", "430000").put("zqName", "湖南省").put("roleList", new JSONArray().put("JDY")));
    }

    @After
    public void tearDown() {
        // The server is closed before the shared state is reset; tests with another server close
        // that one themselves.
        cas.close();
        LoginCAS.getInstance().setLoginInfo(null);
        AppSettingsConfig.getInstance().setAutoLogin(false);
    }

    /**
     * Fills the user and password fields, taps submit, then blocks in MapProjects.await until
     * `done` holds, since the reply arrives off the main thread.
     */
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
        // 系统设置, 服务地址设置: the sign-in's address, kept
        Activity settings = Mine.click(mine, R.id.system_setting);
        // Taps the login_url setting, and Mine.next then gives the address screen it started.
        Mine.setting(settings, "login_url", true);
        Activity address = Mine.next(settings);
        ((EditText) address.findViewById(R.id.net_setting_ip)).setText(cas.address());
        address.findViewById(R.id.net_setting_save).performClick();
        // Saving writes the address into Constances, where the login screen reads it.
        assertEquals(cas.address(), Constances.getSERVICE_IP());

        Activity wrong = Mine.click(mine, R.id.user_info);
        TextView message = wrong.findViewById(R.id.login_message);
        submit(wrong, "zhang", "nope", () -> message.getText().toString().contains("用户名或密码错误"));
        // The server's message is shown with a fixed prefix; the screen stays open so the user can
        // try again.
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
        // The login screen's result is handed to 我的 by hand, as Robolectric does not deliver
        // results of started screens; only then does 我的 show the user's name.
        shadowOf(mine).receiveResult(right.getIntent(), shadowOf(right).getResultCode(), shadowOf(right).getResultIntent());
        assertEquals("张三", ((TextView) mine.findViewById(R.id.user_name)).getText().toString());

        // sign out: 系统设置, 退出登录, confirm; 我的 opens again signed out
        settings = Mine.click(mine, R.id.system_setting);
        Mine.setting(settings, "exit_login_key", true);
        // Confirms the sign-out dialog.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_sure_btn).performClick();
        assertFalse(LoginCAS.getInstance().isLogin());
        assertEquals("", MapzoneConfig.getInstance().getLoginName()); // no account kept for the next start
        // After sign-out the settings screen starts 我的 again, which shows 未登录.
        Activity again = Mine.next(settings);
        assertEquals("未登录", ((TextView) again.findViewById(R.id.user_type)).getText().toString());
    }

    @Test
    public void signsInWithAPasswordThatHoldsAQuoteAndABackslash() throws Exception {
        // A quote and a backslash need escaping inside JSON text, so the password must reach the
        // server unchanged for sign-in to succeed.
        cas.addUser("li", "a\"b\\c", new JSONObject().put("userId", "u8"));
        MoreSettingsActivity mine = Mine.open();
        Constances.setSERVICE_IP(cas.address());
        Activity login = Mine.click(mine, R.id.user_info);
        TextView message = login.findViewById(R.id.login_message);
        String running = login.getString(R.string.login_running);
        // The wait ends on success or on any message other than the running one, so a failure
        // stops the wait too and its text becomes the assertion message.
        submit(login, "li", "a\"b\\c", () -> login.isFinishing() || !running.equals(message.getText().toString()));
        assertTrue(message.getText().toString(), login.isFinishing());
        assertEquals("u8", LoginCAS.getInstance().getLoginInfo().getUserID());
    }

    @Test
    public void aPlainTextReplyOfTheServiceIsShownAsAFailedSignIn() throws Exception {
        // Answers every request with plain text rather than JSON.
        CasServer busy = new CasServer() {
            @Override
            protected String serve(String action, JSONObject request, byte[] body) {
                return "service busy";
            }
        };
        try {
            MoreSettingsActivity mine = Mine.open();
            Constances.setSERVICE_IP(busy.address());
            Activity login = Mine.click(mine, R.id.user_info);
            TextView message = login.findViewById(R.id.login_message);
            String running = login.getString(R.string.login_running);
            submit(login, "zhang", "s3cret", () -> !running.equals(message.getText().toString()));
            assertFalse(LoginCAS.getInstance().isLogin());
            assertFalse(login.isFinishing());
        } finally {
            // This server is not the one tearDown closes, so it is closed here.
            busy.close();
        }
    }

    @Test
    public void theSignedInAccountSignsInByItselfAtTheNextStartAndOpensItsData() throws Exception {
        // the app's settings file on storage turns the auto sign-in on
        File config = new File(MapzoneConfig.getInstance(RuntimeEnvironment.getApplication()).getConfigPath());
        config.mkdirs();
        // Written before the restart, this settings file is what makes the second start sign in by
        // itself.
        try (FileWriter w = new FileWriter(new File(config, "app_settings.conf"))) {
            w.write("{\"version\":\"1001\",\"isAutoLogin\":true}");
        }
        // Loading the class runs the SQLite JDBC driver's static registration with DriverManager.
        Class.forName("org.sqlite.JDBC");
        // 我的 once the start's project is open, as a user goes on
        MoreSettingsActivity mine = Mine.open((BaseMainActivity) Host.openMainScreenWithStartProject());
        Constances.setSERVICE_IP(cas.address());
        // The project is made in the first session; the end of the test expects the restarted app
        // to open it.
        String mzmap = MapProjects.create(Mine.main, "zhang-林场", 4490, "XB", "小班", GeometryType.GeometryTypeMultiPolygon);
        Activity login = Mine.click(mine, R.id.user_info);
        submit(login, "zhang", "s3cret", login::isFinishing);
        shadowOf(mine).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        // a new start: what the app keeps on storage stays, what it holds in memory is gone, the
        // first main screen too (else it also takes the app's request to open the project)
        new Instrumentation().callActivityOnDestroy(Mine.main);
        LoginCAS.getInstance().setLoginInfo(null);
        AppSettingsConfig.getInstance().setAutoLogin(false);
        Host.openMainScreen();
        // The sign-in happened while openMainScreen ran, with no form submitted.
        assertTrue(LoginCAS.getInstance().isLogin());
        assertEquals("张三", LoginCAS.getInstance().getLoginInfo().getUserName());
        // the project opens on another thread
        MapProjects.await(() -> mzmap.equals(MapzoneConfig.getInstance().getDataMzmapPath()));
    }
}
