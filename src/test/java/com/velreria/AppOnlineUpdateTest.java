package com.velreria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvira.dradavo.utils.MapzoneConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.dradavo.standin.AppStart;
import cn.dradavo.standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class AppOnlineUpdateTest {
    private UpdateServer server;

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void updateCheckReportsTheServersNewerVersion() throws Exception {
        MapzoneConfig config = AppStart.config();
        server = new UpdateServer();
        config.putString("UPDATE_SERVER_URL", server.url());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String name = activity.getApplicationInfo().loadLabel(activity.getPackageManager())
                + activity.getString(R.string.mapzone_id);
        server.put(name + ".txt", "appname:Mapzone\nappversionname:2.0\nappversion:99\n");
        server.put(name + ".html", "<p>2.0</p>");

        AppOnlineUpdate_new update = new AppOnlineUpdate_new(activity);
        for (int i = 0; i < 250 && !config.getBoolean("isUpdate"); i++) {
            Thread.sleep(20);
        }
        assertTrue(config.getBoolean("isUpdate"));
        assertEquals(99, config.getIntValue("NEWVERSIONCODE", 0));
        assertEquals("2.0", config.getString("NEWVERSIONNAME"));
        assertEquals("99", update.getAppInformation().getAppversion());
    }
}
