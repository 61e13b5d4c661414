/*
 * Two tests of project management. The first starts from a main screen holding default_data, east
 * and west. It opens west, then selects all three projects in the delete screen and deletes them,
 * and checks the folders on disk, the delete list and a newly opened manager list. It then imports
 * a .zdb from device storage through the delete screen's menu. The second test builds a small .zdb
 * directly with SQLite, runs ProcessDataUtil.disposeData on it, and reads the dictionary rows that
 * land in FL_SYS_BACKUPDICTS. Both tests go through the DataManager and MapzoneConfig singletons.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.ProcessDataUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bean.MapProjectBean;
import cn.dradavo.mapzone.wiget.ButtonBar;
import cn.dradavo.mapzone.wiget.ToolBoxBean;

/** Project management's 删除 deletes the chosen projects (not the open one); its list's 导入zdb opens a .zdb. */
@RunWith(RobolectricTestRunner.class)
public class MapManageActivityTest {

    @Test
    public void theChosenProjectsAreDeletedSaveTheOpenOneAndAZdbFileIsOpened() throws Exception {
        BaseMainActivity main = Screens.openMainScreenWithTwoProjects();
        // east is a project folder inside the data folder. Its parent is the data folder itself,
        // which later locates west and north.
        File east = new File(MapzoneConfig.getInstance().getMZDataPath(), "east");
        // a project's database brought to the device's storage as a file of its own
        Files.copy(new File(east, "east.zdb").toPath(), new File(Environment.getExternalStorageDirectory(), "north.zdb").toPath());
        // west is opened first so that it is the open project when 删除 runs. The copy of north.zdb
        // is made before east is deleted, so the later import still has a database to open.
        Screens.mainMenu(main, "工程管理");
        MapPropertyActivity manager = Screens.next(main, MapPropertyActivity.class).get();
        Screens.tap((ListView) manager.findViewById(R.id.showlistd_main_lv), "west", MapProjectBean::getProjectName);
        // Opening a project is asynchronous, so the test polls until DataManager reports west as
        // the open data.
        Screens.await(() -> "west".equals(DataManager.getInstance().getDataName()));

        // 工程管理's 删除: all three chosen (the start's default_data too), the open one stays
        Screens.mainMenu(main, "工程管理");
        // Each 工程管理 starts a new MapPropertyActivity, which Screens.next builds from the intent
        // that was just started.
        manager = Screens.next(main, MapPropertyActivity.class).get();
        Screens.tap((GridView) manager.findViewById(R.id.gv_tool_box_project_manager_fragment), "删除", ToolBoxBean::getName);
        // The 删除 cell of the manager's tool box starts the MapManageActivity that does the
        // deleting.
        MapManageActivity delete = Screens.next(manager, MapManageActivity.class).get();
        ListView listed = delete.findViewById(R.id.aty_showlistd_main_lv);
        // the list ignores a row's tap within 130 ms of the last tap it took
        LayerProject.click(listed, "default_data");
        // Waiting 200 ms clears the 130 ms window, so each of the three taps is taken as a
        // separate choice.
        Thread.sleep(200);
        LayerProject.click(listed, "east");
        Thread.sleep(200);
        // west is chosen as well even though it is open; the assertions below show that it
        // survives the deletion.
        LayerProject.click(listed, "west");
        ((ButtonBar) delete.findViewById(R.id.list_delete_bar)).getChildViewAt(2).performClick();
        Screens.confirm();
        assertFalse(east.exists());
        // west's .mzmap is still in its folder, so the open project was kept while east's folder
        // was removed.
        assertTrue(new File(east.getParentFile(), "west/west.mzmap").exists());
        assertEquals(1, listed.getAdapter().getCount());
        assertEquals("west", ((MapProjectBean) listed.getAdapter().getItem(0)).getProjectName());
        Screens.mainMenu(main, "工程管理");
        // A newly opened manager also lists only one project, so the deletion reached the data
        // folder and not just the delete screen's adapter.
        ListView managed = Screens.next(main, MapPropertyActivity.class).get().findViewById(R.id.showlistd_main_lv);
        assertEquals(1, managed.getAdapter().getCount());

        // its menu's 导入zdb: the file is copied into the data folder and opened
        ((ViewGroup) delete.findViewById(R.id.menu_bar_activity_base)).getChildAt(0).performClick();
        LayerProject.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "导入zdb");
        OpenZdbActivity files = Screens.next(delete, OpenZdbActivity.class).get();
        // Choosing north.zdb in the file list and confirming copies it in and opens it.
        LayerProject.click(files.findViewById(R.id.file_list), "north.zdb");
        Screens.confirm();
        Screens.await(() -> "north".equals(DataManager.getInstance().getDataName()));
        // One data layer on the map shows that north's layers were loaded, not just its name set.
        Screens.await(() -> main.getMapControl().getGeoMap().getDataLayers().size() == 1);
        // The imported file is placed in a folder named after its base name, north/north.zdb.
        assertTrue(new File(east.getParentFile(), "north/north.zdb").exists());
    }

    @Test
    public void aZdbsDictionaryIsCopiedWithItsDomainAndEditableFlags() throws Exception {
        // The database is built in the app's files directory, outside the data folder, so no
        // project listing sees it.
        File zdb = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plain/plain.zdb");
        zdb.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(zdb, null);
        // Only the system tables and columns that disposeData reads here are created, plus the
        // D_CODE code table.
        db.execSQL("CREATE TABLE FL_SYS_CONNECTION (S_CONNECTIONID TEXT, S_CONNECTIONSTR TEXT)");
        db.execSQL("CREATE TABLE FL_SYS_DATAREG (OBJECTID INTEGER, I_VERSION INTEGER, I_GROUPNAME TEXT, S_TABLEID TEXT, S_TABLENAME TEXT, S_CONNECTIONID TEXT, S_TABLEALIASNAME TEXT)");
        db.execSQL("CREATE TABLE FL_SYS_TABLE (I_VERSION INTEGER, S_TABLEID TEXT, S_TABLEALIASNAME TEXT, S_TREETABLEFIELD TEXT, S_CODETABLEFIELD TEXT, I_TABLETYPE TEXT, S_TABLEGROUP TEXT)");
        db.execSQL("CREATE TABLE FL_SYS_TABLEMETADATA (S_TABLEID TEXT, S_FIELDNAME TEXT, S_FIELDALIASNAME TEXT, S_CODETABLEPK TEXT, S_CODETABLEWHERE TEXT, S_RELATIONGROUP TEXT, I_RELATIONINDEX TEXT)");
        db.execSQL("CREATE TABLE D_CODE (ID INTEGER, PID INTEGER, DM TEXT, MC TEXT, JB INTEGER, SY INTEGER, BJ INTEGER, DOMAINNAME TEXT)");
        db.execSQL("INSERT INTO FL_SYS_CONNECTION VALUES ('C1', 'plain.zdb')");
        // The registration links table id T_CODE to table D_CODE through connection C1.
        db.execSQL("INSERT INTO FL_SYS_DATAREG VALUES (1, 1, '', 'T_CODE', 'D_CODE', 'C1', '代码')");
        db.execSQL("INSERT INTO FL_SYS_TABLE VALUES (1, 'T_CODE', '代码', 'ID,PID,DM,MC,JB,SY,BJ', 'DM,MC', '1', '')");
        // Field sz of T_XB takes its codes from T_CODE with the filter DOMAINNAME='sz'. The
        // doubled quotes are SQL's escape for a quote inside a literal.
        db.execSQL("INSERT INTO FL_SYS_TABLEMETADATA VALUES ('T_XB', 'sz', '树种', 'T_CODE', 'DOMAINNAME=''sz''', '', '1')");
        // Two rows belong to domain sz, with BJ 0 and 1. The third row belongs to domain qy and
        // must not show up in the sz query.
        db.execSQL("INSERT INTO D_CODE VALUES (1, 0, '01', '马尾松', 1, 1, 0, 'sz'), (2, 0, '02', '杉木', 1, 1, 1, 'sz'), (3, 0, '1', '天然', 1, 1, 1, 'qy')");
        db.close();

        // disposeData is expected to return 0 for this database.
        assertEquals(ProcessDataUtil.getErrorInfo(), 0, ProcessDataUtil.getInstance().disposeData(zdb.getPath()));
        db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder copied = new StringBuilder();
        // Only domain sz is read back, ordered by code, so the result string has a fixed order.
        try (Cursor items = db.rawQuery("SELECT C_CODE, I_ISEDIT FROM FL_SYS_BACKUPDICTS WHERE C_DOMAINNAME='sz' ORDER BY C_CODE", null)) {
            while (items.moveToNext()) {
                copied.append(items.getString(0)).append(':').append(items.getInt(1)).append(' ');
            }
        }
        db.close();
        // Row 01 has BJ 0 and row 02 has BJ 1, giving "01:0 " and "02:1 ". This shows that BJ
        // becomes I_ISEDIT and that the qy row was left out.
        assertEquals("01:0 02:1 ", copied.toString());
    }
}
