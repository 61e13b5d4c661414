/*
 * Runs the licence check offline against an existing licence folder with no licence in it. The
 * check must report an error through its listener within ten seconds. The authorization screen
 * opened afterwards must show the no-licence text and the device id that DeviceUidFactory computes
 * for this application.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.welleren.AuthorizationManager;
import com.welleren.AuthorizationResultListener;
import com.welleren.DeviceUidFactory;
import com.welleren.ModuleBean;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationActivityTest {

    @Test
    public void theRefusedLicenceShowsOnTheAuthorizationScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Called with the application before the no-argument getInstance calls below read the
        // config.
        MapzoneConfig.getInstance(app);
        // offline: the check takes the device clock and calls no time server
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        File root = new File(MapzoneConfig.getInstance().getMZRootPath());
        // The folder has to exist for the check; the check passes if the folder was already there
        // or mkdirs created it.
        assertTrue(root.isDirectory() || root.mkdirs());

        // the check the main screen makes at the start, on the licence folder
        final CountDownLatch checked = new CountDownLatch(1);
        AuthorizationManager.getInstance().addAuthorizationResultListener(new AuthorizationResultListener() {
            @Override
            public void authorizationSuccess(ModuleBean loginModule) {
            }

            @Override
            public void authorizationError(ModuleBean loginModule, long surplusTime) {
                checked.countDown();
            }

            @Override
            public void countDownEnd() {
            }
        });
        AuthorizationManager.getInstance().verifyAuthorization(app, root.getPath(), app.getString(R.string.mapzone_id));
        assertTrue(checked.await(10, TimeUnit.SECONDS));

        // Built after the check has answered, so the screen shows that check's result.
        AuthorizationActivity screen = Robolectric.buildActivity(AuthorizationActivity.class).setup().visible().get();
        assertEquals("无授权文件", ((TextView) screen.findViewById(R.id.authorization_result)).getText().toString());
        assertEquals(new DeviceUidFactory(app).getUuid(), ((TextView) screen.findViewById(R.id.deviceid)).getText().toString());
    }
}
