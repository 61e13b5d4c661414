package cn.dradavo.mapzone.wiget.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.velreria.CrashDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.IntConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.MoreSettingsActivity;
import cn.dradavo.mapzone.util.ExchangeScreens;
import cn.dradavo.mapzone.view.ShortcutLayerManagerPopupWindow;
import cn.dradavo.mapzone.wiget.offline.ui.OfflineMapActivity;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.map.CacheCanvas;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileServerStandIn;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc.TileIndex;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineDownloadTask;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineTaskManager;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.TaskTilesDataHelper;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineMapJobTest {

    /** A finger's tap at the middle of the map. */
    private static void tapMiddle(MapControl map) {
        long t = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * Layers (the panel MainActivity's layers button opens) > download imagery: the parcel is
     * tapped, levels up to 12 are chosen and the download asked for; returns the service's start.
     */
    private static Intent downloadTheParcel(BaseMainActivity main, MapControl map) {
        new ShortcutLayerManagerPopupWindow(main, map).showShortcutLayerPop();
        PopupWindow layers = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ExchangeScreens.click((AdapterView<?>) layers.getContentView().findViewById(R.id.kuaijietuceg_gva), "影像下载");
        tapMiddle(map);
        GridView levels = main.findViewById(R.id.gv_select_level_download_offline_pager);
        for (int i = 0; i < levels.getAdapter().getCount(); i++) {
            View cell = levels.getAdapter().getView(i, null, levels);
            if (ExchangeScreens.hasText(cell, "12")) {
                cell.performClick();
            }
        }
        main.findViewById(R.id.tv_dowload_clip_pager).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(start);
        return start;
    }

    /** The files under dir; a folder that the clearing removes meanwhile counts none. */
    private static long tileFiles(File dir) {
        File[] files = dir.listFiles();
        long count = 0;
        for (File file : files == null ? new File[0] : files) {
            count += file.isFile() ? 1 : tileFiles(file);
        }
        return count;
    }

    @Test
    public void anAreasTilesOfTheChosenLevelsDownloadAreListedShownOfflineAndCleared() throws Exception {
        try (TileServerStandIn tiles = new TileServerStandIn()) {
            // the app's tile list setting names the stand-in; the device is on Wi-Fi, as the
            // offline download setting asks
            File config = new File(MapzoneConfig.getInstance(RuntimeEnvironment.getApplication()).getConfigPath());
            config.mkdirs();
            try (FileWriter w = new FileWriter(new File(config, "app_tilelist.schema"))) {
                w.write("{\"version\":\"1001\",\"tileLayerParameter\":{\"底图\":{\"key\":\"BASE\",\"size\":256,"
                        + "\"url\":[\"" + tiles.urlTemplate() + "\"],\"srid\":4490,\"origin_x\":-180,\"origin_y\":90,"
                        + "\"min_level\":1,\"max_level\":18,\"minLevelResolution\":0.703125,\"width\":360,\"height\":180}}}");
            }
            ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            BaseMainActivity main = ExchangeScreens.main();
            ExchangeScreens.open(main, ExchangeScreens.parkWithAParcel(main));
            MapControl map = main.getMapControl();
            // the view is set before the base map shows, so that its first refresh asks for this view's tiles
            GeoMap geoMap = map.getGeoMap();
            geoMap.SetMapCenter(116.0067, 39.0033);
            geoMap.setMapScale(240000);
            map.getTileLayerManager().setLayerVisible("底图", true, false);
            // a tap picks what the map has drawn
            ExchangeScreens.await(() -> geoMap.getFeatureLayerByTableName("PARCEL").getGeometryDrawablesCache().getSize() == 1);

            // an imagery file cut short to nothing in the tile folder is passed over
            assertTrue(new File(MapzoneConfig.getInstance().getMZTILEPath(), "cut.zti").createNewFile());
            MzOfflineService service = Robolectric.buildService(MzOfflineService.class, downloadTheParcel(main, map)).create().startCommand(0, 1).get();
            // the service runs in the foreground under the notification channel it made
            assertEquals("10000", shadowOf(service).getLastForegroundNotification().getChannelId());
            File store = new File(MapzoneConfig.getInstance().getOfflineMapPath(), "BASE");
            ExchangeScreens.await(() -> MzOfflineTaskManager.getInstance().getWebTileLayerTasks("BASE").get(0).getState() == 3);
            // one tile a level covers the parcel: level 12 tiles are 0.0879 degrees wide
            assertTrue(tiles.getRequests().containsAll(Arrays.asList("/10/841/145.png", "/11/1683/290.png", "/12/3367/580.png")));
            assertEquals(3, tileFiles(store));

            // menu > mine > offline maps: the finished tab lists the base map
            ExchangeScreens.menu(main, "我的");
            MoreSettingsActivity mine = ExchangeScreens.next(main, MoreSettingsActivity.class);
            ExchangeScreens.click((AdapterView<?>) mine.findViewById(R.id.gv_tool_box_more_activity), "离线地图管理");
            OfflineMapActivity offline = ExchangeScreens.next(mine, OfflineMapActivity.class);
            offline.findViewById(R.id.tv_finished_offline_tab).performClick();
            ExchangeScreens.idle();
            ListView finished = offline.findViewById(R.id.lv_task_download_finish_fragment);
            assertEquals(1, finished.getAdapter().getCount());
            View row = finished.getAdapter().getView(0, null, finished);
            assertTrue(ExchangeScreens.hasText(row, "底图"));

            // with the tile server gone, the map zoomed out to 1:480000 needs the level 11 tile that
            // only the download fetched: once the tile canvas is drawn for this view, a point of that
            // tile outside the last view shows its ground from the stored file, and nothing crashed
            tiles.close();
            geoMap.setMapScale(480000);
            geoMap.refreshAsync();
            PointF stored = geoMap.mapPoint2ScreenPoint(new GeoPoint(geoMap.getCoordinateSystem(), 115.92, 38.89));
            ExchangeScreens.await(() -> {
                CacheCanvas tileCanvas = geoMap.getTileRenderedCanvas();
                if (tileCanvas.getTransform().getMapScale() != geoMap.getMapScale()) {
                    return false;
                }
                int pixel = tileCanvas.getBitmap().getPixel((int) stored.x, (int) stored.y);
                for (int shift = 0; shift < 32; shift += 8) {
                    if (Math.abs((pixel >>> shift & 0xFF) - (TileServerStandIn.GROUND >>> shift & 0xFF)) > 8) {
                        return false;
                    }
                }
                return true;
            });
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                assertNotEquals(new ComponentName(RuntimeEnvironment.getApplication(), CrashDialog.class), started.getComponent());
            }

            // the row's clear button opens the clear panel on the main screen; the download area
            // is tapped and its tiles deleted
            row.findViewById(R.id.tv_clear_offline_item_offline_map).performClick();
            ExchangeScreens.idle();
            tapMiddle(map);
            main.findViewById(R.id.tv_dowload_clip_pager).performClick();
            ExchangeScreens.dialogWith("确定删除选择的图形内的离线影像").findViewById(R.id.dialog_sure).performClick();
            ExchangeScreens.await(() -> MzOfflineTaskManager.getInstance().getWebTileLayerTasks("BASE").isEmpty());
            assertEquals(0, tileFiles(store));

            // downloaded again with the tile server gone, on the Wi-Fi: each tile fails five times,
            // and the task still finishes, its three tiles handled as failed
            service.onStartCommand(downloadTheParcel(main, map), 0, 2);
            ExchangeScreens.await(() -> !MzOfflineTaskManager.getInstance().getWebTileLayerTasks("BASE").isEmpty()
                    && MzOfflineTaskManager.getInstance().getWebTileLayerTasks("BASE").get(0).getState() == 3);
            MzOfflineDownloadTask failed = MzOfflineTaskManager.getInstance().getWebTileLayerTasks("BASE").get(0);
            assertEquals(3, MzOfflineTaskManager.getInstance().getTaskDataBase(failed).getDownloadCount());
            assertEquals(0, tileFiles(store));
            MapProjects.close(map);
        }
    }

    /**
     * Eight threads hand in 25000 tiles each, while four others flush the pending states over and
     * over, as the download's task and progress threads do.
     */
    private static void inThreads(TaskTilesDataHelper db, IntConsumer job) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        List<Thread> flushers = new ArrayList<>();
        List<Thread> workers = new ArrayList<>();
        for (int k = 0; k < 4; k++) {
            flushers.add(new Thread(() -> {
                while (!done.get()) {
                    db.updateCache();
                }
            }));
        }
        for (int k = 0; k < 8; k++) {
            int from = k * 25000;
            workers.add(new Thread(() -> {
                for (int i = from; i < from + 25000; i++) {
                    job.accept(i);
                }
            }));
        }
        flushers.forEach(Thread::start);
        workers.forEach(Thread::start);
        for (Thread worker : workers) {
            worker.join();
        }
        done.set(true);
        for (Thread flusher : flushers) {
            flusher.join();
        }
    }

    @Test
    public void tilesIndexedAndMarkedFromManyThreadsAreAllWritten() throws Exception {
        MapzoneConfig.getInstance(RuntimeEnvironment.getApplication());
        MzOfflineDownloadTask task = new MzOfflineDownloadTask(7L, "", "", "BASE", "", new int[]{20}, null, null, 0L, -1L, 0);
        TaskTilesDataHelper db = new TaskTilesDataHelper(RuntimeEnvironment.getApplication(), task);
        // a state for a tile not in the task makes each flush write the indexes handed in
        inThreads(db, i -> {
            db.addAll(Collections.singletonList(new TileIndex(i, 20, i, 0)));
            db.updateCache(new MzTileBean("", 0, -1, -1));
        });
        db.insertFinish();
        assertEquals(200000, db.getTaskCount());
        inThreads(db, i -> {
            MzTileBean tile = new MzTileBean("", 20, i, 0);
            tile.setState(1);
            db.updateCache(tile);
        });
        assertEquals(200000, db.getDownloadCount());
    }
}
