package cn.dradavo.mapzone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;
import com.tornelor.ExWorkspaceRestore;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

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
import cn.dradavo.mapzone.activity.ProjectPropertyActivity;
import cn.dradavo.mapzoneloginmodule.LoginCASActivity;
import cn.dradavo.standin.DataSyncServer;

@RunWith(RobolectricTestRunner.class)
public class DataExchangeJobTest {
    private DataSyncServer server;

    @After
    public void tearDown() {
        server.close();
    }

    private static String names(String zdb) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb, null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder sb = new StringBuilder();
        try (Cursor c = db.rawQuery("SELECT PK_UID FROM PARCEL ORDER BY PK_UID", null)) {
            while (c.moveToNext()) {
                sb.append(c.getString(0)).append(';');
            }
        } finally {
            db.close();
        }
        return sb.toString();
    }

    private static ListView tree(Dialog dialog) {
        return (ListView) dialog.findViewById(R.id.tree_listview);
    }

    @Test
    public void aDistrictsDataDownloadsIntoTheProjectAndItsEditsUploadAndApplyOnTheService() throws Exception {
        server = new DataSyncServer();
        server.addUser("zhang", "s3cret", new JSONObject().put("userId", "u7").put("userName", "张三")
                .put("zqCode", "430000").put("zqName", "湖南省").put("roleList", new JSONArray().put("JDY")));
        server.addDistrict(null, "430000", "湖南省", 1);
        server.addDistrict("430000", "430100", "长沙市", 2);
        server.setDownloadLevels(2);
        // the app's settings file points the service at the stand-in
        File config = new File(MapzoneConfig.getInstance(RuntimeEnvironment.getApplication()).getConfigPath());
        config.mkdirs();
        try (FileWriter w = new FileWriter(new File(config, "app_settings.conf"))) {
            w.write("{\"version\":\"1006\",\"service_id\":\"s1\",\"service_path\":\"\",\"offline_get_district_data_version\":1,\"download_data_get_district_data_version\":2,"
                    + "\"user_service_project\":\"hngsmm\",\"user_service_ip\":\"" + server.address() + "\"}");
        }
        BaseMainActivity main = ExchangeScreens.main();

        // the service's data of the district: a checked-out copy of a project of one parcel
        File made = new File(ExchangeScreens.parkWithAParcel(main)).getParentFile();
        assertTrue(new ExWorkspaceRestore(new File(made, "park.zdb").getPath()).CreateIncrecementMechanism());
        File served = new File(Files.createTempDirectory("service").toFile(), "park");
        Files.move(made.toPath(), served.toPath());
        server.putProject("长沙市", served);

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
        ExchangeScreens.await(() -> ExchangeScreens.hasText(tree(districts), "长沙市"));
        ExchangeScreens.click(tree(districts), "长沙市");
        ExchangeScreens.await(() -> districts.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        districts.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // the service makes the package, the app fetches and unpacks it, says where, and opens it
        File zdb = new File(MapzoneConfig.getInstance().getMZDataPath(), "park/park.zdb");
        AlertDialog done = (AlertDialog) ExchangeScreens.dialogWith(zdb.getParentFile().getCanonicalPath());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ExchangeScreens.await(() -> "park".equals(DataManager.getInstance().getDataName())
                && MapzoneConfig.getInstance().getLastMzmapPath().endsWith("park/park.mzmap"));
        assertEquals("1;", names(zdb.getPath()));

        // a parcel is added in the field, then the project's data goes up from its properties
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO PARCEL(PK_UID) VALUES(2)");
        db.close();
        ExchangeScreens.menu(main, "工程属性");
        ProjectPropertyActivity properties = ExchangeScreens.next(main, ProjectPropertyActivity.class);
        ExchangeScreens.click((AdapterView<?>) properties.findViewById(R.id.gv_tool_box_project_property_activity), "数据上传");
        ExchangeScreens.await(() -> !server.uploads.isEmpty());
        ExchangeScreens.dialogWith("上传成功");
        assertEquals("1;2;", names(new File(served, "park.zdb").getPath()));
    }
}
