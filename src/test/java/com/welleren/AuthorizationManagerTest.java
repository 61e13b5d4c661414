/*
 * Runs an offline licence check with AuthorizationManager against a folder holding a plain-text
 * mapzone.lic and shows it refused. The listener hears an error with a null module, no module
 * beans are kept, and a UUID_ request file for the device is written in the folder. The Result
 * listener records which callback came and releases a latch, so the test waits up to 10 seconds
 * for it whichever thread sends it.
 */
package com.welleren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.calvira.dradavo.utils.MapzoneConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The configuration is made with the application first, as the app's start does. */
    @Before
    public void startConfig() {
        MapzoneConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Listens as the application does, and records what it hears. */
    private static final class Result implements AuthorizationResultListener {
        /**
         * Counted down by either the success or the error callback, so one answer of either kind
         * ends the wait.
         */
        final CountDownLatch done = new CountDownLatch(1);
        boolean success;
        boolean error;
        /**
         * Set only by authorizationError, so null here means the error carried no module.
         */
        ModuleBean module;

        @Override
        public void authorizationSuccess(ModuleBean loginModule) {
            success = true;
            done.countDown();
        }

        @Override
        public void authorizationError(ModuleBean loginModule, long surplusTime) {
            error = true;
            module = loginModule;
            done.countDown();
        }

        /**
         * Does not count down, so only a success or an error ends the wait.
         */
        @Override
        public void countDownEnd() {
        }
    }

    @Test
    public void aLicenceFileIsRefusedForEveryModule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // offline: the licence check then takes the device clock and calls no time server
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        File folder = tmp.newFolder("mapzone");
        // A licence file of plain key=value text naming module 181; the check refuses it all the
        // same.
        Files.write(new File(folder, "mapzone.lic").toPath(), "module=181;stop=20991231".getBytes(StandardCharsets.UTF_8));

        // getInstance returns one shared manager, so the listener added here is removed at the end
        // and does not hear later checks.
        AuthorizationManager manager = AuthorizationManager.getInstance();
        Result result = new Result();
        manager.addAuthorizationResultListener(result);
        manager.verifyAuthorization(app, folder.getPath(), "181");
        // Fails the test if neither callback arrives within 10 seconds.
        assertTrue(result.done.await(10, TimeUnit.SECONDS));

        assertTrue(result.error);
        assertFalse(result.success);
        assertNull(result.module);
        assertNull(manager.getLoginModule());
        assertTrue(manager.getModuleBeans().isEmpty());
        // The manager's uid equals the one DeviceUidFactory derives for the same application, and
        // that uid names the request file.
        String uid = new DeviceUidFactory(app).getUuid();
        assertEquals(uid, manager.getUid());
        // the device's request file for a licence is left in the licence folder
        assertTrue(new File(folder, "UUID_" + uid + ".uid").isFile());
        manager.removeAuthorizationResultListener(result);
    }
}
