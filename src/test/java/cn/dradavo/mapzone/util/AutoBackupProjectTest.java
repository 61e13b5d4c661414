package cn.dradavo.mapzone.util;

import android.app.Activity;

import com.calvira.dradavo.utils.MapzoneConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.dradavo.mapzone.Host;
import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** On the main screen, a project opened there is backed up automatically, and again only once it changed. */
@RunWith(RobolectricTestRunner.class)
public class AutoBackupProjectTest {

    private static int backups(String project) {
        File[] files = new File(MapzoneConfig.getInstance().getMZRootPath() + "/备份/自动备份/" + project)
                .listFiles((dir, name) -> name.endsWith(".back"));
        return files == null ? 0 : files.length;
    }

    private static void open(Activity main, String mzmap) throws Exception {
        // the main screen opens a project folder, as it does its user's data at the start
        OpenProjectHelper.asyncOpenProject(main, new File(mzmap).getParent());
        String name = new File(mzmap).getParentFile().getName();
        MapProjects.await(() -> name.equals(MapzoneConfig.getInstance().getDataName()));
    }

    @Test
    public void aProjectIsBackedUpWhenOpenedAndAgainOnlyOnceItChanged() throws Exception {
        // a device whose storage has room, as the backup checks first
        Activity main = Host.openMainScreenWithStartProject();
        String first = MapProjects.create(main, "plotA", 4490, "PLOT", "样地", GeometryType.GeometryTypePolygon);
        String second = MapProjects.create(main, "plotB", 4490, "PLOT", "样地", GeometryType.GeometryTypePolygon);

        open(main, first);
        assertEquals(1, backups("plotA"));
        open(main, second);
        assertEquals(1, backups("plotB"));

        // plotA is closed now: unchanged since its last copy, closing it again copies nothing
        String zdb = new File(new File(first).getParentFile(), "plotA.zdb").getPath();
        int copies = backups("plotA");
        List<ProjectCheckErrorBean> errors = new ArrayList<>();
        assertTrue(AutoBackupProject.getInstance().autoBackupProject(main, zdb, errors, true));
        assertEquals(copies, backups("plotA"));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("CREATE TABLE NOTE (TEXT TEXT)");
        db.close();
        // a copy is named by the second it is made in
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(AutoBackupProject.getInstance().autoBackupProject(main, zdb, errors, true));
        assertEquals(copies + 1, backups("plotA"));
        assertTrue(errors.isEmpty());

        // a damaged file is reported as such, and left in place for the user to check
        byte[] damaged = new byte[8192];
        Arrays.fill(damaged, (byte) 7);
        Files.write(Paths.get(zdb), damaged);
        assertFalse(AutoBackupProject.getInstance().autoBackupProject(main, zdb, errors, true));
        assertEquals(-200, errors.get(0).getCheckErrorCode());
        assertArrayEquals(damaged, Files.readAllBytes(Paths.get(zdb)));
    }
}
