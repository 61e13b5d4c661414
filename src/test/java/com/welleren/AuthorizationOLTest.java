/*
 * Drives online activation against a LicenceServer whose address is stored as LICENCE_SERVER. It
 * first uses the AuthorizationActivity built as the app opens it, then the authorization screen
 * reached from Mine, where a confirm dialog comes first. Each submit sends one request, and answer
 * polls until a new, showing dialog carries the server's refusal. At the end exactly two requests
 * were sent, no .lic file exists in the root path, and no login module is set.
 */
package com.welleren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.AuthorizationActivity;
import cn.dradavo.mapzone.activity.Mine;
import cn.dradavo.standin.LicenceServer;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationOLTest {
    private LicenceServer server;

    @After
    public void tearDown() {
        server.close();
    }

    /** The message of the dialog that the server's answer brings up after this one. */
    private static String answer(AlertDialog before) throws InterruptedException {
        // Polls up to 250 passes of 20 ms while idling the main looper. The dialog must differ
        // from the one passed in and be showing with a non-empty message, so a dialog already open
        // is not taken for the answer. Returns null on timeout so the equality assert reports it.
        for (int i = 0; i < 250; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            CharSequence message = shadowOf(dialog).getMessage();
            if (dialog != before && dialog.isShowing() && message != null && message.length() > 0) {
                return message.toString();
            }
        }
        return null;
    }

    /**
     * Fills the activation code and a phone number, the two fields each screen sends.
     */
    private static void fill(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.zuthorization_code)).setText(code);
        ((EditText) screen.findViewById(R.id.telepone_code)).setText("13812345678");
    }

    @Test
    public void theOnlineLicenceIsRefusedAndTheScreensSaySo() throws Exception {
        Activity mine = Mine.open();
        server = new LicenceServer();
        MapzoneConfig.getInstance().putString("LICENCE_SERVER", server.address());

        // the screen that the application opens on a refused check, as it opens it
        Activity refused = Robolectric.buildActivity(AuthorizationActivity.class,
                new Intent(Mine.main, AuthorizationActivity.class)).setup().get();
        assertEquals("无授权文件", ((TextView) refused.findViewById(R.id.authorization_result)).getText().toString());
        fill(refused, "AB12");
        refused.findViewById(R.id.activate_dialog).performClick();
        // The refusal quotes the sent code AB12, tying this answer to this request.
        assertEquals("服务器返回错误:激活码AB12无效", answer(ShadowAlertDialog.getLatestAlertDialog()));
        String device = ((TextView) refused.findViewById(R.id.deviceid)).getText().toString();
        // The device id shown on the screen is the one sent in the first request's deviceId field.
        assertEquals(device, server.requests.get(0).getString("deviceId"));

        // 我的, 授权: the newer screen asks first, then the same refusal
        Activity screen = Mine.click(mine, R.id.authorization);
        fill(screen, "CD34");
        screen.findViewById(R.id.activate).performClick();
        // On this screen, activate first opens a confirm dialog; its dialog_sure_btn sends the
        // request, and answer is given this dialog so it skips it.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.dialog_sure_btn).performClick();
        assertEquals("服务器返回错误:激活码CD34无效", answer(confirm));

        // One request per screen, and neither refusal leaves a .lic file in the root path or a
        // login module.
        assertEquals(2, server.requests.size());
        assertEquals(0, new File(MapzoneConfig.getInstance().getMZRootPath()).list((dir, name) -> name.endsWith(".lic")).length);
        assertNull(AuthorizationManager.getInstance().getLoginModule());
    }
}
