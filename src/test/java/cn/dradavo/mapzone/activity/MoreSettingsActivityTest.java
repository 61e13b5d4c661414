/*
 * Each test starts a main screen, opens 我的 through Mine and taps one tool box entry. Mine.tool
 * clears the pending started activities first, so the screen Mine.next or Mine.started finds is
 * the one the tap started. The entries covered are taking a photo and listing it, scanning a
 * project code, which opens the project and applies a waiting data update, clearing the map's tile
 * cache, and the rolling shutter.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.dradavo.mapzone.R;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.map.CacheCanvas;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.MapTileCache;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;
import main.com.mapzone_utils_camera.CameraActivity;
import main.com.mapzone_utils_camera.CameraJobTest;
import main.com.mapzone_utils_camera.photo.activity.MPhotoGridActivity;
import yangxixi.zxinglib.CaptureActivity;

/** The tool box of 我的, each entry tapped from the start: the jobs that it opens on the host's camera, GPS and storage. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsActivityTest {

    @Test
    public void aPhotoTakenFromTheToolBoxIsListedUnderPhotos() throws Exception {
        MoreSettingsActivity mine = Mine.open(Screens.openMainScreen());
        Mine.tool(mine, "拍照");
        // The camera screen is built from the intent that the 拍照 entry started.
        CameraActivity camera = CameraJobTest.open(Mine.started(mine));
        CameraJobTest.button(camera.getWindow().getDecorView(), "拍照").performClick();
        assertTrue(camera.isFinishing());
        File[] photos = new File(MapzoneConfig.getInstance().getMZPicturePath(null, null)).listFiles();
        // Exactly one file is in the picture folder, the photo just taken.
        assertEquals(1, photos.length);

        Mine.tool(mine, "照片");
        Activity grid = Mine.next(mine);
        assertTrue(grid instanceof MPhotoGridActivity);
        GridView listed = grid.findViewById(com.lorvetec_utils_camera.R.id.gv_show_photo_fragment);
        // The grid's count is polled until it shows that one photo.
        Screens.await(() -> listed.getAdapter().getCount() == 1);
    }

    @Test
    public void aScannedProjectCodeOpensTheProjectWithTheDataUpdateWaitingForIt() throws Exception {
        BaseMainActivity main = Screens.openMainScreen();
        // Loading org.sqlite.JDBC registers the driver in the JDBC driver manager before the
        // project is created.
        Class.forName("org.sqlite.JDBC");
        // The returned path is the project's .mzmap file. Its parent folder is what the scanned
        // code carries.
        String mzmap = MapProjects.create(main, "scanned", 4490, "XB", "小班", GeometryType.GeometryTypePolygon);
        // a data update (version 2, one new form file) waits, unpacked, for the projects that open
        File updates = new File(MapzoneConfig.getInstance().getMZRootPath(), "数据更新");
        // The same config is written both beside the unpacked update folder and inside it.
        byte[] config = "<Root><Version>3</Version><UpdatePackageRelate><FileKey>k</FileKey></UpdatePackageRelate></Root>"
                .getBytes(StandardCharsets.UTF_8);
        new File(updates, "mz_update_folder/表单").mkdirs();
        Files.write(new File(updates, "mzupdateconfig_2.xml").toPath(), config);
        Files.write(new File(updates, "mz_update_folder/mzupdateconfig_2.xml").toPath(), config);
        // This is the form file the update brings; it should appear in the opened project's 表单
        // folder.
        Files.write(new File(updates, "mz_update_folder/表单/新表.txt").toPath(), "row".getBytes(StandardCharsets.UTF_8));
        MoreSettingsActivity mine = Mine.open(main);
        Mine.tool(mine, "扫一扫");
        // 扫一扫 starts the scanner for a result, so the test answers it directly with receiveResult.
        ShadowActivity.IntentForResult scan = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // the scanner reads a code that holds the project's folder
        shadowOf(mine).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("codedContent", new File(mzmap).getParent()));
        // The project is opened asynchronously, first by name and then with its one layer on the
        // map.
        Screens.await(() -> "scanned".equals(DataManager.getInstance().getDataName()));
        Screens.await(() -> main.getMapControl().getGeoMap().getDataLayers().size() == 1);
        // The update's form file was copied into the project folder when the project opened.
        assertTrue(new File(new File(mzmap).getParent(), "表单/新表.txt").isFile());
        assertTrue(ShadowToast.showedToast("数据更新完毕"));
    }

    @Test
    public void theMapCacheIsCleared() throws Exception {
        MoreSettingsActivity mine = Mine.open(Screens.openMainScreen());
        // a tile the map kept on disk
        File cache = MapTileCache.getDiskCachePath(mine);
        new File(cache, "BASE").mkdirs();
        // This is one fake tile file under BASE, so the cache folder exists before clearing.
        Files.write(new File(cache, "BASE/3_1_2.png").toPath(), new byte[]{1});

        Mine.tool(mine, "清除浏览地图缓存");
        Screens.confirm();
        // Clearing runs after the confirmation, and the toast marks when it is done.
        Screens.await(() -> "缓存清除完成".equals(ShadowToast.getTextOfLatestToast()));
        // The whole cache folder is removed, not just the tiles inside it.
        assertFalse(cache.exists());
    }

    @Test
    public void theRollingShutterSplitsTheBaseMapUntilClosed() throws Exception {
        BaseMainActivity main = Screens.openMainScreen();
        Mine.tool(Mine.open(main), "卷帘");
        // 卷帘 closes 我的 and hands the request to the main screen, which acts on it when it resumes.
        Mine.backToMain();
        CacheCanvas tiles = main.getMapControl().getGeoMap().getTopTileRenderingCanvas();
        // The split starts in mode 2. Checking the left box sets mode 1, and the close button
        // returns it to 0.
        assertEquals(2, tiles.getRollingShutterMode());
        ((CheckBox) main.findViewById(R.id.checkBox_rolling_left)).setChecked(true);
        assertEquals(1, tiles.getRollingShutterMode());
        main.findViewById(R.id.rolling_shutter_close).performClick();
        assertEquals(0, tiles.getRollingShutterMode());
    }
}
