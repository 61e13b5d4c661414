package com.welleren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.Mine;
import cn.dradavo.standin.LicenceServer;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationOLTest {
    private LicenceServer server;

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void theOnlineLicenceIsRefusedAndTheScreenSaysSo() throws Exception {
        Activity screen = Mine.click(Mine.open(), R.id.authorization);
        server = new LicenceServer();
        MapzoneConfig.getInstance().putString("LICENCE_SERVER", server.address());

        ((EditText) screen.findViewById(R.id.zuthorization_code)).setText("AB12");
        ((EditText) screen.findViewById(R.id.telepone_code)).setText("13812345678");
        screen.findViewById(R.id.activate).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_sure_btn).performClick();
        CharSequence shown = "";
        for (int i = 0; i < 250 && shown.length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            shown = dialog.isShowing() && shadowOf(dialog).getMessage() != null ? shadowOf(dialog).getMessage() : "";
        }
        assertEquals("服务器返回错误:激活码AB12无效", shown.toString());

        String device = ((TextView) screen.findViewById(R.id.deviceid)).getText().toString();
        assertEquals(device, server.requests.get(0).getString("deviceId"));
        assertEquals("AB12", server.requests.get(0).getString("serialNum"));
        assertTrue(new File(MapzoneConfig.getInstance().getMZRootPath()).list((dir, name) -> name.endsWith(".lic")).length == 0);
        assertNull(AuthorizationManager.getInstance().getLoginModule());
        assertEquals("无授权文件", ((TextView) screen.findViewById(R.id.authorization_result)).getText().toString());
    }
}
