/*
 * Two Robolectric tests of coordinate transformation settings. The first opens the main screen
 * with a new point project and saves a 54-to-WGS84 entry from the GNSS parameter screen. It then
 * checks that WGS84-to-Beijing-1954 projection matches proj4j with the same shifts. Finally it
 * locates a degrees-minutes-seconds point and checks the map centre and the appended history file.
 * The second drives the add dialog directly and checks which entries it rejects with which toast,
 * and which pair becomes the default.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.view.CoordinateLocationDialog;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.nio.file.Files;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** From the start, through 我的: GNSS parameters are saved, and a point typed in degrees, minutes, seconds is located on the map. */
@RunWith(RobolectricTestRunner.class)
public class CoordinateParameterActivityTest {

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void savedParametersAndADmsPointLocatedOnTheMap() throws Exception {
        BaseMainActivity main = Screens.openMainScreen();
        // Loading the class registers the SQLite JDBC driver with DriverManager before the project
        // is created.
        Class.forName("org.sqlite.JDBC");
        // The project is created in EPSG:4527, the same system the expected map centre is computed
        // in at the end.
        MapProjects.open(main, MapzoneApplication.getInstance().getMainMapControl(),
                MapProjects.create(main, "coords", 4527, "PLOT", "样地", GeometryType.GeometryTypePoint));
        GeoMap map = MapzoneApplication.getInstance().getMainMapControl().getGeoMap();

        // GNSS parameters: 我的's GNSS参数 opens the screen, its menu adds a 54 -> WGS84 entry
        MoreSettingsActivity mine = Mine.open(main);
        Mine.tool(mine, "GNSS参数");
        CoordinateParameterActivity screen = (CoordinateParameterActivity) Mine.next(mine);
        ((ViewGroup) screen.findViewById(R.id.menu_bar_activity_base)).getChildAt(0).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_listadapter_popup);
        menu.performItemClick(null, 0, 0);
        Dialog input = ShadowDialog.getLatestDialog();
        ((Spinner) input.findViewById(R.id.sp_source_coordinate)).setSelection(2);
        ShadowLooper.idleMainLooper();
        type(input, R.id.et_name_coordinate, "测区");
        type(input, R.id.et_dx, "15.8");
        type(input, R.id.et_dy, "-154.4");
        type(input, R.id.et_dz, "-82.3");
        input.findViewById(R.id.dialog_sure).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(input.isShowing());
        // The saved entry is stored under the key that "54参数" itself holds: the source and target
        // codes, the pair, the type, the three shifts, the name and a trailing 0.
        assertEquals("4214:4326:54参数:WGS84:五参数:15.8:-154.4:-82.3:测区:0",
                MapzoneConfig.getInstance().getString(MapzoneConfig.getInstance().getString("54参数"), ""));
        assertEquals(1, ((ListView) screen.findViewById(R.id.lv_coordinate_transformation)).getAdapter().getCount());
        // and they are in force: WGS84 to Beijing 1954 as proj4j shifts it
        double[] p = {116.39, 39.91};
        // projectPoint works on the array in place. The expected result comes from proj4j, which
        // applies the same three shifts on the Krassowsky ellipsoid, and it must agree to 1e-7
        // degrees.
        CoordinateSystem.projectPoint(CoordinateSystem.createWGS84(), CoordinateSystem.createBeijing1954(), p);
        ProjCoordinate bj = transform("+proj=longlat +ellps=WGS84", "+proj=longlat +ellps=krass +towgs84=15.8,-154.4,-82.3", 116.39, 39.91);
        assertEquals(bj.x, p[0], 1e-7);
        assertEquals(bj.y, p[1], 1e-7);

        // locate by coordinates: 我的's 坐标定位 sends the main screen its request, which it handles on return
        Mine.tool(mine, "坐标定位");
        Mine.backToMain();
        Dialog locate = ShadowDialog.getLatestDialog();
        assertTrue(locate instanceof CoordinateLocationDialog && locate.isShowing());
        // a degrees-minutes-seconds history over 1024 bytes stays intact when the point is added to it
        StringBuilder seed = new StringBuilder("117°12′00.0″,31°51′18.0″");
        for (int s = 1; s < 30; s++) {
            seed.append(String.format(":117°12′%02d.0″,31°51′18.0″", s));
        }
        File history = new File(MapzoneConfig.getInstance().getMZHistoryPath(), "dufenmiao.txt");
        history.getParentFile().mkdirs();
        Files.write(history.toPath(), seed.toString().getBytes());
        // Switching to the dms tab comes before the snapshot, so the later comparison starts from
        // whatever the file holds once the tab is shown.
        locate.findViewById(R.id.coordinate_location_dfm).performClick();
        String stored = new String(Files.readAllBytes(history.toPath()));
        // 117°12′36″ is 117 + 12/60 + 36/3600 = 117.21, and 31°51′18″ is 31 + 0.85 + 0.005 =
        // 31.855; these are the values transformed below.
        type(locate, R.id.et_coordinate_loacation_dfm_jd, "117");
        type(locate, R.id.et_coordinate_loacation_dfm_jf, "12");
        type(locate, R.id.et_coordinate_loacation_dfm_jm, "36");
        type(locate, R.id.et_coordinate_loacation_dfm_wd, "31");
        type(locate, R.id.et_coordinate_loacation_dfm_wf, "51");
        type(locate, R.id.et_coordinate_loacation_dfm_wm, "18");
        locate.findViewById(R.id.bt_location_cll).performClick();
        ShadowLooper.idleMainLooper();

        // EPSG:4490 degrees are transformed to the project's EPSG:4527, and the map centre must
        // match to within 1e-3 map units.
        ProjCoordinate expected = transform("EPSG:4490", "EPSG:4527", 117.21, 31.855);
        assertEquals(expected.x, map.getMapCenterX(), 1e-3);
        assertEquals(expected.y, map.getMapCenterY(), 1e-3);
        // The new point is appended after a colon, leaving the whole earlier history unchanged in
        // front of it.
        assertTrue(new String(Files.readAllBytes(history.toPath())).startsWith(stored + ":"));
    }

    /**
     * Repeats the menu steps of the first test and returns the dialog: if it is still showing, the
     * entry was refused.
     */
    private static Dialog addDialog(CoordinateParameterActivity screen, int pair, String name, String dx) {
        ((ViewGroup) screen.findViewById(R.id.menu_bar_activity_base)).getChildAt(0).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_listadapter_popup);
        menu.performItemClick(null, 0, 0);
        Dialog input = ShadowDialog.getLatestDialog();
        ((Spinner) input.findViewById(R.id.sp_source_coordinate)).setSelection(pair);
        ShadowLooper.idleMainLooper();
        type(input, R.id.et_name_coordinate, name);
        type(input, R.id.et_dx, dx);
        input.findViewById(R.id.dialog_sure).performClick();
        ShadowLooper.idleMainLooper();
        return input;
    }

    /**
     * Built directly, without the main screen, so only the config singleton and this screen take
     * part.
     */
    @Test
    public void anEntryNeedsAPairANameAnOffsetAndANewName() {
        MapzoneConfig config = MapzoneConfig.getInstance(RuntimeEnvironment.getApplication());
        CoordinateParameterActivity screen = Robolectric.buildActivity(CoordinateParameterActivity.class).setup().get();

        // Position 0 is the spinner's placeholder, so the entry is refused even though it has a
        // name and an offset.
        assertTrue(addDialog(screen, 0, "甲", "10").isShowing());
        assertEquals("请选择坐标系！", ShadowToast.getTextOfLatestToast());
        // An offset of 0 and a lone minus sign are both refused as missing values.
        assertTrue(addDialog(screen, 3, "甲", "0").isShowing());
        assertEquals("请输入转换所需的值", ShadowToast.getTextOfLatestToast());
        assertTrue(addDialog(screen, 3, "甲", "-").isShowing());
        assertEquals("请输入转换所需的值", ShadowToast.getTextOfLatestToast());

        // the first entry of a pair becomes its default; a second one is listed beside it
        assertFalse(addDialog(screen, 3, "甲", "10").isShowing());
        assertFalse(addDialog(screen, 3, "乙", "20").isShowing());
        assertEquals("80参数到WGS84,甲", config.getString("80参数"));
        assertEquals(2, ((ListView) screen.findViewById(R.id.lv_balingcd_transformation)).getAdapter().getCount());
        // The static list still holds one entry; its dx of 10, checked at the end, shows it is the
        // first one.
        assertEquals(1, CoordinateParameterActivity.getSettingGPSCoordinateParameterList().size());
        // a new entry left on the placeholder gets no pair from the one saved before
        assertTrue(addDialog(screen, 0, "丙", "30").isShowing());
        assertEquals("请选择坐标系！", ShadowToast.getTextOfLatestToast());

        // A repeated name for the same pair is refused, and the dx of 30 replaces nothing.
        assertTrue(addDialog(screen, 3, "甲", "30").isShowing());
        assertEquals("使用此源坐标系与目标坐标系的该名称的转换已存在！", ShadowToast.getTextOfLatestToast());
        assertEquals(10.0, CoordinateParameterActivity.getSettingGPSCoordinateParameterList().get(0).getDx(), 0);
    }

    private static ProjCoordinate transform(String from, String to, double x, double y) {
        CRSFactory f = new CRSFactory();
        return new CoordinateTransformFactory().createTransform(create(f, from), create(f, to))
                .transform(new ProjCoordinate(x, y), new ProjCoordinate());
    }

    /**
     * Names starting with EPSG: are looked up in proj4j's registry, and any other string is parsed
     * as proj4 parameters.
     */
    private static org.locationtech.proj4j.CoordinateReferenceSystem create(CRSFactory f, String crs) {
        return crs.startsWith("EPSG:") ? f.createFromName(crs) : f.createFromParameters(null, crs);
    }
}
