/*
 * Walks the function grid of the layer popup on a new one-layer project. It first checks the exact
 * list and order of entries, then clicks them one after another. Each click is checked by its
 * toast, the saved map document, a config flag or the screen it starts. The steps share one
 * project and one grid, so a later one sees the earlier ones' state, such as the transparency and
 * the hidden layer.
 */
package cn.dradavo.mapzone.activity;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.ExchangeScreens;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzone.wiget.ToolBoxBean;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The layer popup's function grid holds every entry the feature list names, and each does what it names. */
@RunWith(RobolectricTestRunner.class)
public class LayerPopupFunctionsTest {

    /**
     * Each call shows a new popup. The grid is looked up in the most recently shown popup window,
     * which is the one just opened.
     */
    private static AdapterView<?> grid(MainActivity main) {
        LayerProject.layers(main);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return (AdapterView<?>) popup.findViewById(R.id.kuaijietuceg_gva);
    }

    @Test
    public void transparentSaveGnssFixAndBackupDoWhatTheyName() throws Exception {
        MainActivity main = LayerProject.open();
        AdapterView<?> grid = grid(main);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((ToolBoxBean) grid.getAdapter().getItem(i)).getName());
        }
        // The grid must hold exactly these nine entries in this order.
        assertEquals(Arrays.asList("创建图层", "高级管理", "工程属性", "一键透明", "保存文档", "影像下载", "GNSS修正", "地图配准", "数据备份"), names);

        // 一键透明: the map's fills go, and the map document keeps it
        ExchangeScreens.click(grid, "一键透明");
        assertTrue(MapzoneConfig.getInstance().getMapTransparent());
        // Besides the stored setting, the symbol flag read as isFil turns false.
        assertFalse(SymbolUtils.isFil);
        // The document is written in the background and may briefly be absent during a save
        // (mzmap() then returns ""), so this waits instead of asserting once.
        MapProjects.await(() -> LayerProject.mzmap().contains("maptransparent=\"true\""));

        // 保存文档: a hidden layer is written to the map document
        MapzoneApplication.getInstance().getGeoMap().getFeatureLayer("小班").setLayerVisible(false);
        ExchangeScreens.click(grid, "保存文档");
        assertEquals("地图状态已经保存到地图文档", ShadowToast.getTextOfLatestToast());
        // (?s) lets '.' cross line breaks, and [^>]* keeps visible="false" inside the same element
        // as name="小班".
        MapProjects.await(() -> LayerProject.mzmap().matches("(?s).*name=\"小班\"[^>]* visible=\"false\".*"));

        // GNSS修正 from a fix at the map's centre, then 清除修正
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is built from the map centre in geographic coordinates and moved 0.0005 degrees
        // east. This gives the correction a small known offset.
        GeoPoint centre = GeometryUtils.getPointWithGeographicCoordinateSystem(main.getMapControl().getCenterPoint());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(centre.getX() + 0.0005);
        fix.setLatitude(centre.getY());
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        // Idling delivers the simulated location before GNSS修正 is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ExchangeScreens.click(grid, "GNSS修正");
        assertEquals("已经启用GNSS自动修正功能！", ShadowToast.getTextOfLatestToast());
        assertTrue(ToolBoxHelper.isInGPSAutoFixing());
        // The same grid's 清除修正 entry turns the correction back off.
        ExchangeScreens.click(grid, "清除修正");
        assertEquals("已经关闭GNSS自动修正。", ShadowToast.getTextOfLatestToast());
        assertFalse(ToolBoxHelper.isInGPSAutoFixing());

        // 数据备份: the open project goes to the backup folder
        ExchangeScreens.click(grid, "数据备份");
        // One backup of the project named layers must be found on the phone.
        assertEquals(1, ExchangeScreens.backUpToThePhone("layers").length);

        // 创建图层 and 工程属性 open their screens
        ExchangeScreens.click(grid, "创建图层");
        // start() asserts that the next started screen is CreateLayerActivity and builds it.
        LayerProject.start(main, CreateLayerActivity.class);
        ExchangeScreens.click(grid, "工程属性");
        // LayerProject.open names the project layers, so the property screen must be pointed at
        // layers.mzmap.
        assertTrue(LayerProject.start(main, MapPropertyActivity.class).getIntent().getStringExtra("XMLPATH").endsWith("layers.mzmap"));
    }
}
