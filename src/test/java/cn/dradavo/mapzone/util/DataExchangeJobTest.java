/*
 * Runs the app's data exchange flows against a local DataSyncServer on a Robolectric main screen.
 * These cover downloads of the PARCEL table, uploads of edited rows and of recorded tracks, making
 * an increment package and a data submission, and receiving a repacked submission as a new
 * project. Most tests build a one-parcel park project through ExchangeScreens, edit its .zdb
 * directly with SQLite or through the map layer, drive screens by label, and wait on dialogs,
 * files or the server's recorded lists. The names and values helpers turn query results into
 * semicolon-joined strings, which is what the assertions compare.
 */
package cn.dradavo.mapzone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;
import com.tornelor.ExDataPackage;
import com.tornelor.ExField;
import com.tornelor.ExTable;
import com.tornelor.ExTableRequest;
import com.tornelor.ExWorkspaceRestore;
import com.tornelor.UploadAndDownMessage;
import com.tornelor.utils.DataServiceUtils;
import com.tornelor.utils.ExDataServiceDefine;
import com.tornelor.utils.ExSqliteDatabaseHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.MapPropertyActivity;
import cn.dradavo.mapzone.activity.Mine;
import cn.dradavo.mapzone.activity.ProjectPropertyActivity;
import cn.dradavo.mapzone.activity.TrackRecordActivity;
import cn.dradavo.mapzone.activity.ZipSelectActivity;
import cn.dradavo.mapzone.wiget.ButtonBar;
import cn.dradavo.mapzoneloginmodule.LoginCASActivity;
import cn.dradavo.mznet.MzCASRequest;
import cn.dradavo.mznet.MzNet;
import cn.dradavo.mznet.MzNetListener;
import cn.dradavo.standin.DataSyncServer;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackBean;

/**
 * A district's data downloaded and its edits and a track uploaded, with the data service
 * stand-in; an increment package and a data submission made; the submitted data received as
 * a project.
 */
@RunWith(RobolectricTestRunner.class)
public class DataExchangeJobTest {
    /**
     * Set only by tests that need the server; it stays null in the others, which tearDown allows
     * for.
     */
    private DataSyncServer server;

    /**
     * Closes the server after each test, so a later test can create its own.
     */
    @After
    public void tearDown() {
        if (server != null) {
            server.close();
        }
    }

    /**
     * Returns the PARCEL keys in ascending order, for example "1;2;" for a table holding rows 1
     * and 2, so one string comparison checks both the count and the exact rows.
     */
    private static String names(String zdb) {
        return values(zdb, "SELECT PK_UID FROM PARCEL ORDER BY PK_UID");
    }

    /**
     * Reads only the first column of each result row and appends a semicolon after every value. An
     * empty result gives "", and a SQL NULL read through getString is appended as "null".
     */
    private static String values(String zdb, String query) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb, null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder sb = new StringBuilder();
        try (Cursor c = db.rawQuery(query, null)) {
            while (c.moveToNext()) {
                sb.append(c.getString(0)).append(';');
            }
        } finally {
            db.close();
        }
        return sb.toString();
    }

    /**
     * A data package as the data service makes one: data.zip holds the tables of a data
     * submission and the project's data registry, table and field metadata tables in the exchange
     * format (rows without PK_UID, blobs in hex); configFile.zip holds its map document.
     */
    private static void dataPackage(File submitted, File project, File target) throws Exception {
        // The submission zip is unpacked into a fresh temporary folder, and its inner data.zip is
        // then unpacked into work/data. That folder is where ExDataPackage adds its JSON tables.
        File work = Files.createTempDirectory("package").toFile();
        File tables = new File(work, "data");
        DataServiceUtils.upZipFile(submitted, work.getPath());
        DataServiceUtils.upZipFile(new File(work, "data.zip"), tables.getPath());
        ExDataPackage data = new ExDataPackage(tables.getPath() + "/");
        ExSqliteDatabaseHelper db = new ExSqliteDatabaseHelper(new File(project, project.getName() + ".zdb").getPath(), false);
        db.openDB();
        // Only the data registry, data table and table metadata tables are copied from the
        // project. The submitted data tables come from the unpacked data.zip as they are.
        for (String t : new String[] {ExDataServiceDefine.CS_SysDataReg, ExDataServiceDefine.CS_SysDataTable, ExDataServiceDefine.CS_SysTableMetadata}) {
            List<ExField> fields = db.GetFieldsInfo(t);
            // The fields list is read before PK_UID is dropped, so the written rows line up with
            // the remaining field list rather than with the table's own columns.
            fields.removeIf(f -> f.fieldName.equalsIgnoreCase(ExDataServiceDefine.StrPK_UID));
            JSONArray rows = new JSONArray();
            // The table name is bracket-quoted as an SQLite identifier inside the SELECT.
            try (Cursor c = db.rawQuery("SELECT * FROM [" + t + "]")) {
                while (c.moveToNext()) {
                    JSONArray row = new JSONArray();
                    for (ExField f : fields) {
                        // Each column is looked up by name because PK_UID was removed from fields,
                        // so a field's position in the list no longer matches its cursor column.
                        int i = c.getColumnIndex(f.fieldName);
                        // The blob test comes first, so blobs become hex text. A NULL cell is not
                        // a blob, so it reaches isNull and is written as an empty string. Every
                        // other value is written as its string form.
                        row.put(c.getType(i) == Cursor.FIELD_TYPE_BLOB ? DataServiceUtils.BytesToHexString(c.getBlob(i)) : c.isNull(i) ? "" : c.getString(i));
                    }
                    rows.put(row);
                }
            }
            ExTable table = new ExTable();
            table.setVersion("1.0");
            table.setDataName(t);
            table.setTableName(t);
            table.setTableType(ExDataServiceDefine.TPURETABLE);
            table.setFields(fields);
            table.setInsertRow(rows);
            // The file name takes the table name plus "_0.json", one file per table.
            table.setFileName(t + "_0.json");
            data.addTable(table);
        }
        db.close();
        File configuration = new File(work, "configFile");
        configuration.mkdirs();
        Files.copy(new File(project, project.getName() + ".mzmap").toPath(), new File(configuration, project.getName() + ".mzmap").toPath());
        // The rebuilt tables are zipped to the same work/data.zip path the submission's copy was
        // unpacked from.
        DataServiceUtils.Zip(tables.getPath(), new File(work, "data.zip").getPath());
        DataServiceUtils.Zip(configuration.getPath(), new File(work, "configFile.zip").getPath());
        // The final zip is given only the two archive names, data.zip and configFile.zip, although
        // the work folder also holds the unpacked folders.
        DataServiceUtils.Zip(work.getPath(), target.getPath(), Arrays.asList("data.zip", "configFile.zip"));
    }

    /** Downloads the table PARCEL of the issue service into the .zdb, over the old package; returns the outcome: the success text or "fail " and the failure. */
    private String download(String zdb, String old) throws Exception {
        // A one-element array lets the anonymous callback set the outcome, because captured locals
        // must be effectively final.
        String[] result = new String[1];
        new com.tornelor.UploadAndDown(new UploadAndDownMessage() {
            // Progress messages are ignored; only the final success or failure fills the result.
            public void onReceiveMessage(int schedule, String message, Object other) { }
            public void onFail(String message, Object other) { result[0] = "fail " + message; }
            public void onSuccess(String message, Object other) { result[0] = message; }
        }, Files.createTempDirectory("work").toString()).Request(Arrays.asList(new ExTableRequest("PARCEL", zdb, "1=1")), old, true, "http://" + server.address() + "/dataissue/ws/s1");
        // Blocks until either onFail or onSuccess has set the result.
        ExchangeScreens.await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void aRefusedSubscriptionFailsTheDownload() throws Exception {
        server = new DataSyncServer();
        ExchangeScreens.main();
        // The subscription request is answered with a nack event, so the download is expected to
        // fail with SUBSCRIBEERROR through onFail, which adds the "fail " prefix.
        server.handle("/dataissue/pushlet.srv", (path, query, form, body) -> "<pushlet><event p_event=\"nack\"/></pushlet>".getBytes(StandardCharsets.UTF_8));
        assertEquals("fail " + ExDataServiceDefine.SUBSCRIBEERROR, download(Files.createTempDirectory("new") + "/new.zdb", ""));
    }

    @Test
    public void aPackageDownloadedIntoTheOldPackagesFolderIsKept() throws Exception {
        server = new DataSyncServer();
        // The served project is a fresh park project with its single parcel and an empty scheme
        // map.
        server.putIssue(new File(ExchangeScreens.parkWithAParcel(ExchangeScreens.main())).getParentFile(), new LinkedHashMap<>());
        File folder = Files.createTempDirectory("district").toFile();
        File old = new File(folder, "old.zdb");
        // Both files must be newly created. This gives the target folder an empty old package and
        // a dataService.config beside it before the download runs.
        assertTrue(old.createNewFile() && new File(folder, "dataService.config").createNewFile());
        assertEquals(ExDataServiceDefine.DOWNSUCCESS, download(folder + "/new.zdb", old.getPath()));
        // The new package holds the served parcel, and the old package file is expected to be gone
        // afterward.
        assertEquals("1;", names(folder + "/new.zdb"));
        assertFalse(old.exists());
    }

    @Test
    public void aFileIsUploadedWithAParamHoldingAnAmpersandAHashAndAnEqualsSign() throws Exception {
        server = new DataSyncServer();
        ExchangeScreens.main();
        File zip = File.createTempFile("track", ".zip");
        Files.write(zip.toPath(), "track".getBytes(StandardCharsets.UTF_8));
        String[] result = new String[1];
        // The file name parameter holds &, # and =, which would split or cut a query string if
        // sent unencoded. The assertion checks that the server still answered with its success
        // body after the "uploadFile~" prefix.
        new MzNet().call(new MzCASRequest.Builder().service("http://" + server.address() + "/uploadFile.do").file(zip)
                .addActionData("fjHash", DataServiceUtils.getMD5Checksum(zip.getPath())).addActionData("fjName", "a&b#c=d.zip")
                .listener(new MzNetListener() {
                    public void onActionResponse(String response) { result[0] = response; }
                    public void onFailure(String message) { result[0] = "fail " + message; }
                }).build());
        ExchangeScreens.await(() -> result[0] != null);
        assertEquals("uploadFile~{\"msg\":\"操作成功\"}", result[0]);
    }

    private static ListView tree(Dialog dialog) {
        // Finds the district tree's list inside a dialog.
        return (ListView) dialog.findViewById(R.id.tree_listview);
    }

    @Test
    public void dataIsSubmittedFromAProjectWhoseLayerHasNoSrid() throws Exception {
        BaseMainActivity main = ExchangeScreens.main();
        String mzmap = ExchangeScreens.parkWithAParcel(main);
        String zdb = new File(new File(mzmap).getParentFile(), "park.zdb").getPath();
        // Must return true. It runs before the edits below, so row 2 is added to a project whose
        // increment setup already exists.
        assertTrue(new ExWorkspaceRestore(zdb).CreateIncrecementMechanism());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb, null, SQLiteDatabase.OPEN_READWRITE);
        // Clears the SRID of every row in the geometry registry, which gives the project a layer
        // with no SRID.
        db.execSQL("UPDATE " + ExDataServiceDefine.SysGeomTbName + " SET " + ExDataServiceDefine.SysGeomTb_Srid + "=NULL");
        db.execSQL("INSERT INTO PARCEL(PK_UID) VALUES(2)");
        db.close();
        ExchangeScreens.open(main, mzmap);

        ExchangeScreens.menu(main, "工程属性");
        ProjectPropertyActivity properties = ExchangeScreens.next(main, ProjectPropertyActivity.class);
        ExchangeScreens.click((AdapterView<?>) properties.findViewById(R.id.gv_tool_box_project_property_activity), "数据提交");
        File submissions = new File(MapzoneConfig.getInstance().getMZRootPath(), "数据提交");
        // list returns null while the submission folder does not exist, so the null check comes
        // first. The wait ends once exactly one park_ zip is present.
        ExchangeScreens.await(() -> submissions.list((d, n) -> n.startsWith("park_") && n.endsWith(".zip")) != null
                && submissions.list((d, n) -> n.startsWith("park_") && n.endsWith(".zip")).length == 1);
    }

    @Test
    public void aProjectWhoseLayerHasNoSridIsUploaded() throws Exception {
        server = new DataSyncServer();
        BaseMainActivity main = ExchangeScreens.main();
        String mzmap = ExchangeScreens.parkWithAParcel(main);
        String zdb = new File(new File(mzmap).getParentFile(), "park.zdb").getPath();
        assertTrue(new ExWorkspaceRestore(zdb).CreateIncrecementMechanism());
        File served = Files.createTempDirectory("service").toFile();
        // The served copy is taken before row 2 is inserted, so the service starts with "1;", and
        // the assertion after the upload expects "1;2;".
        Files.copy(new File(zdb).toPath(), new File(served, "park.zdb").toPath());
        server.putIssue(served, new LinkedHashMap<>());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE " + ExDataServiceDefine.SysGeomTbName + " SET " + ExDataServiceDefine.SysGeomTb_Srid + "=NULL");
        db.execSQL("INSERT INTO PARCEL(PK_UID) VALUES(2)");
        db.close();
        ExchangeScreens.open(main, mzmap);

        new com.tornelor.UploadAndDown(null, MapzoneConfig.getInstance().getMZRootPath())
                .UploadBlockActivity("PARCEL", zdb, "http://" + server.address() + "/dataissue/ws/s1", null, main);
        ExchangeScreens.dialogWith("上传成功");
        assertEquals("1;2;", names(new File(served, "park.zdb").getPath()));
    }

    @Test
    public void theUploadAfterPackage10000TakesANewNumber() throws Exception {
        server = new DataSyncServer();
        BaseMainActivity main = ExchangeScreens.main();
        String mzmap = ExchangeScreens.parkWithAParcel(main);
        String zdb = new File(new File(mzmap).getParentFile(), "park.zdb").getPath();
        assertTrue(new ExWorkspaceRestore(zdb).CreateIncrecementMechanism());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO PARCEL(PK_UID) VALUES(2)");
        db.close();
        ExchangeScreens.open(main, mzmap);
        // the packages sent so far end with 09999 and 10000
        File sent = new File(MapzoneConfig.getInstance().getMZRootPath(), "DataUpZip");
        sent.mkdirs();
        Files.write(new File(sent, "upload09999.zip").toPath(), "9999".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(sent, "upload10000.zip").toPath(), "10000".getBytes(StandardCharsets.UTF_8));

        new com.tordedor.UploadAndDown(null, MapzoneConfig.getInstance().getMZRootPath())
                .upLoadBlockActivity(zdb, server.address(), "hngsmm", main, "PARCEL", null);
        ExchangeScreens.dialogWith("上传成功");
        // The content of upload10000.zip is still "10000", so the existing package was not
        // overwritten. The new upload is stored as upload10001.zip.
        assertEquals("10000", new String(Files.readAllBytes(new File(sent, "upload10000.zip").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(sent, "upload10001.zip").exists());
    }

    @Test
    public void aDistrictsDataDownloadsIntoTheProjectAndItsEditsUploadAndApplyOnTheService() throws Exception {
        server = new DataSyncServer();
        // The user belongs to the top-level district, and the two districts form a two-level tree
        // of province and city. setDownloadLevels(2) matches that depth.
        server.addUser("zhang", "s3cret", new JSONObject().put("userId", "u7").put("userName", "张三")
                .put("zqCode", "430000").put("zqName", "湖南省").put("roleList", new JSONArray().put("JDY")));
        server.addDistrict(null, "430000", "湖南省", 1);
        server.addDistrict("430000", "430100", "长沙市", 2);
        server.setDownloadLevels(2);
        // the app's settings file points the service at the stand-in
        File config = new File(MapzoneConfig.getInstance(RuntimeEnvironment.getApplication()).getConfigPath());
        config.mkdirs();
        try (FileWriter w = new FileWriter(new File(config, "app_settings.conf"))) {
            // Written before ExchangeScreens.main(), so the settings file is already on disk when
            // the main screen starts. It points user_service_ip at the local server.
            w.write("{\"version\":\"1006\",\"service_id\":\"s1\",\"service_path\":\"\",\"offline_get_district_data_version\":1,\"download_data_get_district_data_version\":2,"
                    + "\"user_service_project\":\"hngsmm\",\"user_service_ip\":\"" + server.address() + "\"}");
        }
        BaseMainActivity main = ExchangeScreens.main();

        // the service's data: a project of one parcel, its rows keyed by MZGUID; its tables handed out whole
        File made = new File(ExchangeScreens.parkWithAParcel(main)).getParentFile();
        // The increment setup is created on the project before it is served.
        assertTrue(new ExWorkspaceRestore(new File(made, "park.zdb").getPath()).CreateIncrecementMechanism());
        File served = new File(Files.createTempDirectory("service").toFile(), "park");
        // Moving the folder, rather than copying it, leaves the service's copy as the only one, so
        // the project the app later opens must come from the download.
        Files.move(made.toPath(), served.toPath());
        Map<String, String> scheme = new LinkedHashMap<>();
        for (String table : new String[] {ExDataServiceDefine.CS_SysDataReg, ExDataServiceDefine.CS_SysDataTable, ExDataServiceDefine.CS_SysTableMetadata, "PARCEL"}) {
            scheme.put(table, "1=1");
        }
        server.putIssue(served, scheme);

        // menu > project manager > download: sign in first, then pick the district
        ExchangeScreens.menu(main, "工程管理");
        MapPropertyActivity manager = ExchangeScreens.next(main, MapPropertyActivity.class);
        AdapterView<?> tools = manager.findViewById(R.id.gv_tool_box_project_manager_fragment);
        ExchangeScreens.click(tools, "下载");
        LoginCASActivity login = ExchangeScreens.next(manager, LoginCASActivity.class);
        ((EditText) login.findViewById(R.id.login_user)).setText("zhang");
        ((EditText) login.findViewById(R.id.login_password)).setText("s3cret");
        login.findViewById(R.id.login_submit).performClick();
        ExchangeScreens.await(login::isFinishing);
        ExchangeScreens.click(tools, "下载");
        AlertDialog districts = (AlertDialog) ExchangeScreens.dialogWith("湖南省");
        ExchangeScreens.click(tree(districts), "湖南省");
        // Clicking the province expands it, and the wait covers the child row being loaded before
        // it is clicked.
        ExchangeScreens.await(() -> ExchangeScreens.hasText(tree(districts), "长沙市"));
        ExchangeScreens.click(tree(districts), "长沙市");
        // The positive button stays disabled until the city is picked, so the test waits for it
        // rather than clicking at once.
        ExchangeScreens.await(() -> districts.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        districts.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // the service makes the package, the app fetches and restores it, then the map document, and opens the district's project
        AlertDialog done = (AlertDialog) ExchangeScreens.dialogWith("数据下载完成");
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The check passes only when both the open data name starts with the city name and the
        // last map document path ends in that data name plus ".mzmap".
        ExchangeScreens.await(() -> String.valueOf(MapzoneConfig.getInstance().getDataName()).startsWith("长沙市")
                && MapzoneConfig.getInstance().getLastMzmapPath().endsWith(MapzoneConfig.getInstance().getDataName() + ".mzmap"));
        // The path comes from the DataManager's currently open data, so this reads the downloaded
        // project and not the one that was moved away.
        File zdb = new File(DataManager.getInstance().getDataPath());
        assertEquals("1;", names(zdb.getPath()));

        // in the field a parcel is drawn and the old one deleted, then the project's data goes up from its properties
        ((ZDBFeatureClass) main.getMapControl().getGeoMap().getFeatureLayerByTableName("PARCEL").getFeatureClass()).insertGeometry(ExchangeScreens.parcel());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DELETE FROM PARCEL WHERE PK_UID=1");
        db.close();
        String polygon = values(zdb.getPath(), "SELECT hex(GEOMETRY) FROM PARCEL");
        // hex of a NULL blob is an empty string in SQLite, so a NULL geometry gives ";", one
        // character long. A length over 1 proves the geometry was stored.
        assertTrue(polygon.length() > 1);
        ExchangeScreens.menu(main, "工程属性");
        ProjectPropertyActivity properties = ExchangeScreens.next(main, ProjectPropertyActivity.class);
        AdapterView<?> propertyTools = properties.findViewById(R.id.gv_tool_box_project_property_activity);
        ExchangeScreens.click(propertyTools, "数据上传");
        ExchangeScreens.await(() -> !server.uploads.isEmpty());
        ExchangeScreens.dialogWith("上传成功");
        // The service ends with only row 2. This shows the insert took key 2 after row 1 and the
        // deletion of row 1 was applied there too.
        assertEquals("2;", names(new File(served, "park.zdb").getPath()));
        assertEquals(polygon, values(new File(served, "park.zdb").getPath(), "SELECT hex(GEOMETRY) FROM PARCEL"));

        // a track recorded on 我的 > 轨迹 goes up too, as its file of the project's points
        Mine.recordTrack(main, System.currentTimeMillis());
        ExchangeScreens.click(propertyTools, "轨迹上传");
        ExchangeScreens.dialogWith("轨迹上传成功");
        // Each entry in server.tracks holds the raw bytes of one uploaded zip, in upload order.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(server.tracks.get(0)))) {
            assertTrue(in.getNextEntry().getName().endsWith(".tra"));
            // The track file is split on CRLF line ends, and the assertion expects five lines, the
            // fifth beginning with the values shown.
            String[] points = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\r\n");
            assertEquals(5, points.length);
            assertTrue(points[4].startsWith("117.200400,31.850400,"));
        }
        // a second track, and the first deleted on the list (批量删除, tick it, 删除, 确定): only the kept one goes up
        TrackRecordActivity tracks = Mine.recordTrack(main, System.currentTimeMillis());
        ListView list = tracks.findViewById(R.id.history_track_listview);
        assertEquals(2, list.getAdapter().getCount());
        // The creation times are fixed-width digit strings in yyyyMMddHHmmss form, so comparing
        // the text orders them by time. first is the adapter index of the older track, and 1 -
        // first is the other one.
        int first = ((TrackBean) list.getAdapter().getItem(0)).getTrackCreateTime().compareTo(((TrackBean) list.getAdapter().getItem(1)).getTrackCreateTime()) < 0 ? 0 : 1;
        String kept = ((TrackBean) list.getAdapter().getItem(1 - first)).getTrackCreateTime();
        ((ViewGroup) tracks.findViewById(R.id.menu_bar_activity_base)).getChildAt(0).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_listadapter_popup)).performItemClick(null, 1, 1);
        // Idles so the list redraws in selection mode before a row is ticked.
        ExchangeScreens.idle();
        list.getChildAt(first).performClick();
        ((ButtonBar) tracks.findViewById(R.id.list_history_bar)).getChildViewAt(2).performClick();
        ExchangeScreens.dialogWith("是否删除？").findViewById(R.id.dialog_sure).performClick();
        ExchangeScreens.await(() -> list.getAdapter().getCount() == 1);
        ExchangeScreens.click(propertyTools, "轨迹上传");
        ExchangeScreens.await(() -> server.tracks.size() == 2);
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(server.tracks.get(1)))) {
            // The kept track's time is reformatted from yyyyMMddHHmmss to yyyy-MM-dd_HH-mm-ss, so
            // a time of 14:05:09 appears as 14-05-09 in the expected entry name.
            String started = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new SimpleDateFormat("yyyyMMddHHmmss").parse(kept));
            assertEquals("轨迹_" + started + ".tra", in.getNextEntry().getName());
            // No second entry, so the deleted track was not uploaded.
            assertNull(in.getNextEntry());
        }

        // then a third parcel goes into an increment package, a fourth into a data submission
        db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Row 3 is added before the increment package is made, and row 4 only after it. The data
        // submission is expected to carry row 4.
        db.execSQL("INSERT INTO PARCEL(PK_UID) VALUES(3)");
        db.close();
        ExchangeScreens.click(propertyTools, "生成增量");
        ExchangeScreens.dialogWith("增量生成成功!");
        db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO PARCEL(PK_UID) VALUES(4)");
        db.close();
        ExchangeScreens.click(propertyTools, "数据提交");
        File submissions = new File(MapzoneConfig.getInstance().getMZRootPath(), "数据提交");
        // The submission file is named after the project folder followed by an underscore. The
        // wait ends when exactly one such zip exists.
        ExchangeScreens.await(() -> submissions.list((d, n) -> n.startsWith(zdb.getParentFile().getName() + "_") && n.endsWith(".zip")).length == 1);
        File submitted = submissions.listFiles((d, n) -> n.endsWith(".zip"))[0];
        ExchangeScreens.dialogWith("增量包生成完成：" + submitted.getPath());

        // the submitted data, packed as the data service packs data, received as a project of its own
        File received = new File(Environment.getExternalStorageDirectory(), "received.zip");
        // The submission is repacked in the data service's layout and placed at the external
        // storage root, where the package picker must list it as received.zip.
        dataPackage(submitted, zdb.getParentFile(), received);
        ExchangeScreens.menu(main, "工程管理");
        manager = ExchangeScreens.next(main, MapPropertyActivity.class);
        ExchangeScreens.click((AdapterView<?>) manager.findViewById(R.id.gv_tool_box_project_manager_fragment), "数据接收");
        ZipSelectActivity packages = ExchangeScreens.next(manager, ZipSelectActivity.class);
        ExchangeScreens.click((AdapterView<?>) packages.findViewById(R.id.file_list), "received.zip");
        // Receiving is complete once the open data's name starts with "received".
        ExchangeScreens.await(() -> DataManager.getInstance().getDataName().startsWith("received"));
        // the fourth parcel, under its key of the new project
        assertEquals(values(zdb.getPath(), "SELECT MZGUID FROM PARCEL WHERE PK_UID=4"), values(DataManager.getInstance().getDataPath(), "SELECT MZGUID FROM PARCEL"));
    }
}
