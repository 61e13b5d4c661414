package cn.dradavo.mapzone.activity;

import android.content.Context;
import android.location.LocationManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;

import java.nio.file.Files;
import java.nio.file.Paths;

import cn.dradavo.mapzone.Host;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.ExchangeScreens;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.ToolBoxHelper;

import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A layer's advanced settings show every entry the feature list turns on; the area field,
 * the coordinate fields and the data lock set there are kept in the project, and the tapped
 * feature's details screen obeys them (its 获取面积 and 获取坐标).
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureLayerAdvancedSettingTest {

    private static double area() {
        return Double.parseDouble(DataManager.getInstance().getTableByName("DCQ").Query("mj", "PK_UID=1").get(0).getValue("mj"));
    }

    @Test
    public void areaCoordinateAndLockSettingsAreKeptAndObeyed() throws Exception {
        MainActivity main = LayerProject.open();
        ToolBoxHelper.createLayer(main);
        LayerProject.createLayer(LayerProject.start(main, CreateLayerActivity.class), "DCQ", "调查区", R.id.templayeredit_layertype_polygon,
                "MJ:面积:双精度型", "ZBX:横坐标:双精度型", "ZBY:纵坐标:双精度型");
        FeatureLayer zone = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer("调查区");
        ((ZDBFeatureClass) zone.getFeatureClass()).insertGeometry(LayerProject.square(116.0, 0.01));

        FeatureLayerAdvancedSetting_new advanced = LayerProject.advancedSettings(main, "调查区");
        // the fourteen groups of the feature list, with their fifteen entries
        assertEquals(29, ((ListView) advanced.findViewById(android.R.id.list)).getAdapter().getCount());

        // 面积: field mj, in 公顷, by 3-degree zones
        LayerProject.preference(advanced, "advanced_setting_area");
        AreaOrLengthFieldSettingActivity area = LayerProject.start(advanced, AreaOrLengthFieldSettingActivity.class);
        ExchangeScreens.click(area.findViewById(R.id.arealen_lv), "mj:面积");
        area.findViewById(R.id.arealen_unit3).performClick();
        area.findViewById(R.id.count_case).performClick();
        ExchangeScreens.click(ShadowDialog.getLatestDialog().findViewById(R.id.count_case_list), "方案2：使用3度分带方式且跨带时分带计算");
        Screens.confirm();
        area.getMenuView("确定").performClick();
        Screens.idle();

        // 自动获取坐标: X in zbx, Y in zby
        LayerProject.preference(advanced, "auto_get_coordinate");
        AutoGetCoordinateActivity coordinate = LayerProject.start(advanced, AutoGetCoordinateActivity.class);
        coordinate.findViewById(R.id.field_x_ll).performClick();
        ExchangeScreens.click(coordinate.findViewById(R.id.field_lv), "zbx:横坐标");
        coordinate.findViewById(R.id.field_y_ll).performClick();
        ExchangeScreens.click(coordinate.findViewById(R.id.field_lv), "zby:纵坐标");
        coordinate.getMenuView("确定").performClick();
        Screens.idle();

        // kept in the project's advanced settings file
        String kept = new String(Files.readAllBytes(Paths.get(FileUtils.getOpenStructPath())), "UTF-8");
        assertTrue(kept, kept.contains("mj") && kept.contains("公顷") && kept.contains("zbx") && kept.contains("zby"));

        // obeyed: the tapped area's 获取面积 writes its hectares (0.01° at 39°N, about 96 ha)
        main.getMapControl().getGeoMap().zoomTo(LayerProject.square(115.995, 0.02));
        MapProjects.await(() -> zone.getGeometryDrawablesCache().getSize() == 1);
        GeoPoint inside = new GeoPoint(CoordinateSystem.create(4490), 116.005, 39.005);
        DetailsActivity details = Screens.details(main, inside, DetailsActivity.class).get();
        Screens.detailsTool(details, "获取面积");
        Screens.confirm();
        assertEquals(96, area(), 2);

        // obeyed: 获取坐标's GPS panel saves the fix into zbx and zby, to their two decimals
        LocationManager gps = (LocationManager) details.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Screens.detailsTool(details, "获取坐标");
        Host.gpsFix(gps, 116.123, 39.456, 40);
        Screens.gpsPanel(details).findViewById(R.id.btn_save_base_panel_fragment).performClick();
        Screens.idle();
        Screens.confirm();
        DataRow row = DataManager.getInstance().getTableByName("DCQ").Query("zbx,zby", "PK_UID=1").get(0);
        assertEquals(116.12, Double.parseDouble(row.getValue("zbx")), 1e-9);
        assertEquals(39.46, Double.parseDouble(row.getValue("zby")), 1e-9);

        // 数据锁定: kept, and the details screen then refuses to write the area
        LayerProject.preference(advanced, "data_lock");
        assertEquals("1", DataManager.getInstance().getTable("DCQ").getStructInfo().getIsDataClockValue());
        Screens.detailsTool(details, "获取面积");
        ExchangeScreens.dialogWith("属性已锁定，无法获取面积/长度值!");
    }
}
