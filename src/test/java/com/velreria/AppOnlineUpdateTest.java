/*
 * Checks the update check reached from the Mine screen. checkForUpdate starts an UpdateServer,
 * points UPDATE_SERVER_URL at it, and serves a .txt version file and an .html page named by the
 * app label plus mapzone_id. It then clicks the upgrade entry and polls until the newest-version
 * text appears. The tests read the shown texts and the values the check stored in MapzoneConfig,
 * and tearDown closes the server each test started.
 */
package com.velreria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dradavo.mapzone.activity.Mine;
import cn.dradavo.mapzone.activity.MoreSettingsActivity;
import cn.dradavo.standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class AppOnlineUpdateTest {
    private UpdateServer server;

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void updateCheckFromMyPageReportsTheServersNewerVersion() throws Exception {
        // The version file is key:value lines offering 2.0 with code 101. The check shows it
        // beside the current v1.0.0, makes tvshengji visible and stores isUpdate, the code and the
        // name.
        Activity update = checkForUpdate("appname:Mapzone\nappversionname:2.0\nappversion:101\n");
        MapzoneConfig config = MapzoneConfig.getInstance();
        assertEquals("最新:v2.0", ((TextView) update.findViewById(R.id.about_newversion)).getText().toString());
        assertEquals("当前:v1.0.0", ((TextView) update.findViewById(R.id.about_version)).getText().toString());
        assertEquals(View.VISIBLE, update.findViewById(R.id.tvshengji).getVisibility());
        assertTrue(config.getBoolean("isUpdate"));
        assertEquals(101, config.getIntValue("NEWVERSIONCODE", 0));
        assertEquals("2.0", config.getString("NEWVERSIONNAME"));
    }

    @Test
    public void aVersionLineWithTrailingSpacesStillReportsTheNewerVersion() throws Exception {
        // Spaces after 101 on the appversion line still parse, as the stored code 101 shows.
        Activity update = checkForUpdate("appname:Mapzone\nappversionname:2.0\nappversion:101  \n");
        assertEquals("最新:v2.0", ((TextView) update.findViewById(R.id.about_newversion)).getText().toString());
        assertEquals(101, MapzoneConfig.getInstance().getIntValue("NEWVERSIONCODE", 0));
    }

    /** 检查更新 on 我的 against a server offering the given version file; waits for the newer version to show. */
    private Activity checkForUpdate(String versionFile) throws Exception {
        MoreSettingsActivity mine = Mine.open();
        server = new UpdateServer();
        MapzoneConfig.getInstance().putString("UPDATE_SERVER_URL", server.url());
        // The served file names are the app's label joined with the mapzone_id string, the names
        // the check requests.
        String name = mine.getApplicationInfo().loadLabel(mine.getPackageManager())
                + mine.getString(R.string.mapzone_id);
        server.put(name + ".txt", versionFile);
        server.put(name + ".html", "<p>2.0</p>");

        Activity update = Mine.click(mine, R.id.upgrade);
        TextView newest = update.findViewById(R.id.about_newversion);
        // Waits up to 250 passes of 20 ms, about 5 seconds, idling the main looper each pass. It
        // stops early once the text matches and returns the screen either way, leaving a timeout
        // for the asserts to report.
        for (int i = 0; i < 250 && !newest.getText().toString().equals("最新:v2.0"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return update;
    }
}
