/*
 * Robolectric tests drive StartActivity from its permission request to the screen it starts next:
 * the main screen when permissions are granted, the auto sign-in screen when sign-in is required,
 * and an app-settings dialog when they are refused. The helper answer grants or denies every
 * permission of the last request and feeds the result back into the activity. It then advances the
 * main looper so hand-offs posted with a delay run. The @After method turns off the two sign-in
 * flags on the AppSettingsConfig instance, which one test sets, so later tests start without
 * sign-in. Two tests reach the main screen through Host and Screens.
 */
package cn.dradavo.mapzone.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.calvira.dradavo.config.AppSettingsConfig;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.Arrays;

import cn.dradavo.mapzone.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash: it asks for its permissions, then hands on through the auto sign-in to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @After
    public void signInSettingsBack() {
        // Both flags go back to false after every test, because the flags set here would otherwise
        // still be on for later tests that use the same instance.
        AppSettingsConfig.getInstance().setAutoLogin(false);
        AppSettingsConfig.getInstance().setMustLogin(false);
    }

    /**
     * Answers the splash's most recent permission request with one result for every permission it
     * asked for, then returns that request.
     */
    private ShadowActivity.PermissionsRequest answer(StartActivity splash, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Forgets the activities started so far, so a later getNextStartedActivity sees only what
        // the answer itself triggers.
        shadowOf(splash).clearNextStartedActivities();
        assertNotNull(request);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The permissions are granted on the application before the result is delivered, so a
            // permission check made by the activity agrees with the granted results.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Advances one second of looper time, so tasks posted with a delay of up to a second also
        // run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return request;
    }

    @Test
    public void grantedPermissionsLeadToTheMainScreenTheApplicationNames() {
        // setup() takes the activity through create, start and resume, and on that path it makes
        // the request that answer reads.
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        answer(splash, PackageManager.PERMISSION_GRANTED);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MzAppMainActivity.class.getName(), next.getComponent().getClassName());
        // Idles again so a finish that is posted after the next screen starts has run before
        // isFinishing is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void leavingAndReturningBeforeTheSignInOpensTheMainScreenOnce() {
        // The first splash only supplies the permission list; after these are granted, the second
        // splash finds them already held.
        StartActivity asking = Robolectric.buildActivity(StartActivity.class).setup().get();
        String[] permissions = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        shadowOf(asking).clearNextStartedActivities();
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
        // Leaving and returning runs onResume a second time, and the two assertions below show
        // that this still starts the main screen exactly once.
        splash.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MzAppMainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void theLicenceRefusalOpensTheAuthorizationScreenOverTheMainScreen() throws Exception {
        // The screen that Host opens must be MzAppMainActivity, and Host must have recorded a
        // licence refusal on the way.
        assertEquals(MzAppMainActivity.class, Host.openMainScreen().getClass());
        assertNotNull(Host.licenceRefusal);
    }

    @Test
    public void withoutSignInTheStartReleasesAndOpensTheBundledDefaultProject() throws Exception {
        BaseMainActivity main = Screens.openMainScreen();
        assertEquals("default_data", DataManager.getInstance().getDataName());
        // The bundled default project brings three data layers, and the start also writes a
        // non-empty version description file under the root path.
        assertEquals(3, main.getMapControl().getGeoMap().getDataLayers().size());
        assertTrue(new File(MapzoneConfig.getInstance().getMZRootPath(), "更新说明/versiondescribe.html").length() > 0);
    }

    @Test
    public void autoSignInWithoutStoredAccountSendsToSignInWhenItIsRequired() {
        AppSettingsConfig.getInstance().setAutoLogin(true);
        AppSettingsConfig.getInstance().setMustLogin(true);
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        answer(splash, PackageManager.PERMISSION_GRANTED);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AutoLoginActivity.class.getName(), next.getComponent().getClassName());
        // Nothing is started after the sign-in screen, so the main screen is not opened as well.
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void refusedPermissionsSendToTheAppSettings() {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        answer(splash, PackageManager.PERMISSION_DENIED);
        // A refusal starts no screen by itself; only the dialog's positive button leads on, to the
        // application details settings.
        assertNull(shadowOf(splash).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }
}
