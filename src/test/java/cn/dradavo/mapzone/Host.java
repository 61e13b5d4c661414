package cn.dradavo.mapzone;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import cn.dradavo.mapzone.activity.AuthorizationActivity;
import cn.dradavo.mapzone.activity.Mine;
import cn.dradavo.mapzone.activity.StartActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.service.LocationService;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

import static org.robolectric.Shadows.shadowOf;

/** The host's device for screens started as the app starts them. */
public final class Host {

    private Host() {
    }

    /** Shared storage mounted as on a phone; the location service bound to its own binder. */
    public static void prepare() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LocationService location = Robolectric.setupService(LocationService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), LocationService.class), location.onBind(null));
    }

    /**
     * Robolectric's native graphics look up their JNI constants on the first decode of a file, with
     * the calling thread's JNIEnv kept in a global: two threads that decode their first files at
     * once (the map's tile threads) can abort the JVM with "Class not found: java/nio/FloatBuffer".
     * One decode on the test's thread looks them up before the app's threads start.
     */
    public static void nativeGraphicsConstants() throws IOException {
        File empty = File.createTempFile("empty", ".png");
        try (FileInputStream in = new FileInputStream(empty)) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        }
        empty.delete();
    }

    /** The GPS gives a fix, a second after the last one (the app asks for one a second). */
    public static void gpsFix(LocationManager gps, double longitude, double latitude, double altitude) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setAltitude(altitude);
        fix.setAccuracy(3f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps).simulateLocation(fix);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The GPS sees satellites 1 to inView, the first used of them in its fix. */
    public static void gpsSky(LocationManager gps, int inView, int used) {
        GnssStatus.Builder sky = new GnssStatus.Builder();
        for (int svid = 1; svid <= inView; svid++) {
            sky.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 40f, 15f * svid, 60f * svid, true, true, svid <= used, false, 0f, false, 0f);
        }
        shadowOf(gps).simulateGnssStatus(sky.build());
        ShadowLooper.idleMainLooper();
    }

    /** Room on the device's shared and app storage: the app checks it before it backs up a project it opens. */
    public static void roomOnStorage() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), 1 << 20, 1 << 19, 1 << 19);
    }

    /**
     * Runs the main looper while the main screen opens the project of the start (the bundled
     * default_data when no one is signed in), until its layers are on the map; with room on the storage.
     */
    public static void awaitStartProject() throws InterruptedException {
        for (int i = 0; i < 600 && (MapzoneApplication.getInstance().getGeoMap() == null
                || MapzoneApplication.getInstance().getGeoMap().getDataLayers().isEmpty()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /**
     * The main screen, on a device with room on its storage, once it has opened the start's project,
     * as a user waits for it before going on to projects.
     */
    public static Activity openMainScreenWithStartProject() throws Exception {
        roomOnStorage();
        Activity main = openMainScreen();
        awaitStartProject();
        return main;
    }

    /** The application of the test that left a main screen last. */
    private static Application left;

    /**
     * A main screen of an earlier test in this JVM is never destroyed: its state singleton leaves the
     * event bus here, its map's data threads end as closing it ends them (else they would read the
     * project after the close below cleared its workspaces, and crash), and the project of an earlier
     * test, still open in the data singletons, is closed as the app's end closes it (else the next
     * start's open would close it through that screen's gone map).
     */
    public static void leaveMainScreen() throws InterruptedException {
        if (EventBus.getDefault().isRegistered(MainPageStateBiz.getInstance())) {
            EventBus.getDefault().unregister(MainPageStateBiz.getInstance());
        }
        MapControl map = left == null ? null : ((MapzoneApplication) left).getMainMapControl();
        if (left != RuntimeEnvironment.getApplication() && map != null) {
            MapProjects.close(map);
        }
        if (left != RuntimeEnvironment.getApplication() && DataManager.getInstance().isLoadData()) {
            OpenProjectHelper.closeProjectDB(MapzoneConfig.getInstance().getDataZdbPath());
        }
        left = RuntimeEnvironment.getApplication();
    }

    /** The first view of the tree under root, root included, that matches; or null. */
    public static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The authorization screen that the licence refusal opened over the main screen at the start. */
    public static Intent licenceRefusal;

    /**
     * Starts the splash, grants what it asks, and opens the screen it hands on to. The
     * licence stand-in refuses, and the app opens its authorization screen over the main screen:
     * that intent is kept in licenceRefusal, and tests go on behind it. As at a real restart, no
     * screen that earlier screens started is pending (the app opens the authorization screen twice
     * for one refusal): the next screen started is the splash's own, when its sign-in has answered.
     */
    public static Activity openMainScreen() throws Exception {
        leaveMainScreen();
        nativeGraphicsConstants();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        prepare();
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowActivity shadowSplash = shadowOf(splash);
        ShadowActivity.PermissionsRequest request = shadowSplash.getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // an auto sign-in hands on once the sign-in service has answered
        Activity main = Mine.next(splash);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        licenceRefusal = null;
        Intent refusal = shadowOf(main).peekNextStartedActivity();
        if (refusal != null && AuthorizationActivity.class.getName().equals(refusal.getComponent().getClassName())) {
            licenceRefusal = shadowOf(main).getNextStartedActivity();
        }
        return main;
    }
}
