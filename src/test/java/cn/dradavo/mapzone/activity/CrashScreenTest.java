package cn.dradavo.mapzone.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.velreria.CrashDialog;
import com.velreria.LogCatActivity;
import com.velreria.LogConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import cn.dradavo.mapzone.Host;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.wiget.ToolBoxBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A crash on the main thread: the app's handler (UncaughtExceptionHandlerImpl) writes its log, opens
 * the crash screen and ends the process; 重新启动 there opens the main screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashScreenTest {

    @Test
    public void aCrashOpensTheCrashScreenWhoseRestartOpensTheLastProject() throws Exception {
        Screens.openMainScreen();
        String last = MapzoneConfig.getInstance().getLastMzmapPath();
        Application app = RuntimeEnvironment.getApplication();
        LogConfig.Debug.isDebug = true;
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(),
                new IllegalStateException("crashed on the map"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent crash = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashDialog.class.getName(), crash.getComponent().getClassName());
        assertTrue((crash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // in debug, the log button shows the log the handler wrote
        CrashDialog screen = Robolectric.buildActivity(CrashDialog.class, crash).setup().get();
        screen.findViewById(com.velreria.R.id.show_logcat_crash_act).performClick();
        LogCatActivity log = Screens.next(screen, LogCatActivity.class).get();
        assertTrue(((TextView) log.findViewById(com.velreria.R.id.log_cat_text)).getText().toString().contains("crashed on the map"));

        // 重新启动, with the crashed process's main screen gone: the new one offers the last project
        // after the auto-backup tip, and its 图层 shows the layer popup's functions
        screen = Robolectric.buildActivity(CrashDialog.class, crash).setup().get();
        screen.findViewById(com.velreria.R.id.collapse_restart_crash_act).performClick();
        Host.leaveMainScreen();
        MainActivity main = Screens.next(screen, MainActivity.class).get();
        Screens.confirm();
        Screens.confirm();
        Screens.await(() -> !main.getMapControl().getGeoMap().getDataLayers().isEmpty());
        assertEquals(last, MapzoneConfig.getInstance().getLastMzmapPath());
        main.findViewById(R.id.kuaijietuceng).performClick();
        AdapterView<?> grid = (AdapterView<?>) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.kuaijietuceg_gva);
        assertEquals("创建图层", ((ToolBoxBean) grid.getAdapter().getItem(0)).getName());
    }
}
