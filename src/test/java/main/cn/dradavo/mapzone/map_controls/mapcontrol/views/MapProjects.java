package main.cn.dradavo.mapzone.map_controls.mapcontrol.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import cn.dradavo.mapzone.Host;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import main.cn.dradavo.mapzone.map_controls.assist.pool.BaseObjectPool;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTCreator;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTLayer;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTTemplate;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMap;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: what the application's start and its open-project step do with the map library,
 * in the same order, while those screens are not in the build.
 */
public final class MapProjects {

    private MapProjects() {
    }

    /** The start: database engine, settings, the spatial reference list copied from the assets. */
    public static Activity start() throws Exception {
        // the SQLite stand-in's JDBC driver registers per class loader; each Robolectric sandbox
        // has its own, so register it in this one before the first project database opens
        Class.forName("org.sqlite.JDBC");
        Host.nativeGraphicsConstants();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DataManager.getInstance().setDbEngine(DataManager.DBEngineType.DBEngineNative);
        MapzoneConfig config = MapzoneConfig.getInstance(activity);
        File spatialReference = new File(config.getMZSpatialreferenceCFGPath());
        spatialReference.getParentFile().mkdirs();
        try (InputStream in = activity.getAssets().open("spatialreference.cfg")) {
            Files.copy(in, spatialReference.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return activity;
    }

    /** The main screen's map view, laid out at the given size. */
    public static MapControl mapControl(Activity activity, int width, int height) {
        MapControl mapControl = new MapControl(activity);
        mapControl.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        mapControl.layout(0, 0, width, height);
        return mapControl;
    }

    /** A new project of one layer, made from a template as the create-map screen does; returns its .mzmap. */
    public static String create(Activity activity, String name, int srid, String table, String alias, GeometryType type) {
        CoordinateSystem cs = CoordinateSystem.create(srid);
        DTTemplate template = new DTTemplate();
        template.setName(name);
        template.setCoordinateSystem(cs);
        template.addDTLayer(new DTLayer(table, alias, cs, type));
        File dataDir = create(activity, template);
        return new File(dataDir, name + "/" + name + ".mzmap").getPath();
    }

    /**
     * The template's project in the data folder, made as the create-map screen does; returns the
     * folder. The screen opens the new project at once, in place of the open one (the start's);
     * made here without opening it, the open project is closed first, as opening another closes it.
     */
    public static File create(Activity activity, DTTemplate template) {
        if (DataManager.getInstance().isLoadData()) {
            OpenProjectHelper.closeProject(activity, MapzoneApplication.getInstance().getMainMapControl());
        }
        File dataDir = new File(MapzoneConfig.getInstance().getMZDataPath());
        assertEquals(0, DTCreator.create(activity, template, dataDir.getPath()));
        return dataDir;
    }

    /** Opens the project into the map control, as the open-project steps do. */
    public static ZDBWorkspace open(Activity activity, MapControl mapControl, String mzmapPath) {
        XmlMap xmlMap = XmlMapManager.getInstance(activity).openMzmap(mzmapPath, new ArrayList<>());
        assertNotNull(xmlMap);
        String zdbPath = new File(new File(mzmapPath).getParentFile(),
                xmlMap.getLayers().get(0).getDataSource().getFile()).getPath();
        ZDBWorkspace workspace = new ZDBWorkspace();
        assertTrue(workspace.open(zdbPath));
        xmlMap.initGemotryType(workspace);
        BaseObjectPool.getDefault().putObject(zdbPath, workspace);
        DataManager.getInstance().setZDBDataProvider(workspace.getDataProvider());
        DataManager.getInstance().initProject(activity, workspace.getSourcePath(), workspace.getDBHandle());
        for (Table t : DataManager.getInstance().getTables()) {
            t.setFeatureClass(workspace.getFeatureClass(t.getTableName()));
        }
        xmlMap.setZdbPath(zdbPath);
        MapzoneConfig.getInstance().setDataZdbPath(zdbPath);

        mapControl.initGeoMap();
        GeoMap geoMap = mapControl.getGeoMap();
        geoMap.setCoordinateSystem(CoordinateSystem.create(xmlMap.getSrid()), false);
        geoMap.setOriginCoordinateSystem(CoordinateSystem.create(xmlMap.getSrid()));
        XmlMapManager.createFeature(xmlMap, workspace, geoMap);
        XmlMapManager.initFeatureLayerSettings(mapControl, xmlMap, workspace);
        XmlMapManager.setTileLayerManager(mapControl, xmlMap);
        return workspace;
    }

    /** A single tap on the map, and the double-tap wait after it. */
    public static void tap(MapControl mapControl, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        mapControl.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapControl.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    /**
     * Ends the map's drawing as closing the main screen does, before the test ends: paused, as the
     * screen's onPause does, the map takes no new rendering or tile work; taken off the window, its
     * view ends its draw thread (destroyDrawingCache). Then waits while the pools' workers
     * (rendering, tile loading, offline download) finish the app's work they hold, so that no app
     * thread draws once the test's graphics go.
     */
    public static void close(MapControl mapControl) throws InterruptedException {
        mapControl.getGeoMap().setPauseRef(1);
        mapControl.destroyDrawingCache();
        // a worker just woken for a queued task still looks as if it waits for one: idle on three
        // looks in a row
        int[] idle = {0};
        await(() -> (idle[0] = Thread.getAllStackTraces().entrySet().stream()
                .noneMatch(t -> t.getKey() != Thread.currentThread() && runsAppWork(t.getValue())) ? idle[0] + 1 : 0) >= 3);
    }

    /** A pool worker whose task is in the app's map code, rather than waiting for a task. */
    private static boolean runsAppWork(StackTraceElement[] stack) {
        boolean app = false;
        for (StackTraceElement frame : stack) {
            if (frame.getClassName().equals(ThreadPoolExecutor.class.getName()) && frame.getMethodName().equals("runWorker")) {
                return app;
            }
            app |= frame.getClassName().startsWith("main.cn.dradavo.");
        }
        return false;
    }

    /** Runs the main looper while the map's worker threads finish, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
