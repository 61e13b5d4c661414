package cn.dradavo.mapzone;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import cn.dradavo.mapzone.activity.AuthorizationActivity;
import cn.dradavo.mapzone.activity.StartActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.service.LocationService;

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

    /** A main screen of an earlier test in this JVM is never destroyed: its state singleton leaves the event bus here. */
    public static void leaveMainScreen() {
        if (EventBus.getDefault().isRegistered(MainPageStateBiz.getInstance())) {
            EventBus.getDefault().unregister(MainPageStateBiz.getInstance());
        }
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
     * Starts the splash, grants what it asks, and opens the screen it hands on to (or null). The
     * licence stand-in refuses, and the app opens its authorization screen over the main screen:
     * that intent is kept in licenceRefusal, and tests go on behind it.
     */
    public static Activity openMainScreen() throws ClassNotFoundException {
        leaveMainScreen();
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
        Intent next = shadowSplash.getNextStartedActivity();
        if (next == null) {
            return null;
        }
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(screen, next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        licenceRefusal = null;
        Intent refusal = shadowOf(main).peekNextStartedActivity();
        if (refusal != null && AuthorizationActivity.class.getName().equals(refusal.getComponent().getClassName())) {
            licenceRefusal = shadowOf(main).getNextStartedActivity();
        }
        return main;
    }
}
