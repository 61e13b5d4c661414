package cn.dradavo.mapzone.activity;

import android.graphics.PointF;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.draderio.mapzone.data.core.DataManager;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;

import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 8 and 13: the map tool bar shows 统计; its select actions add a second stand to the
 * selection and clear it; a merge of the two is undone and redone from the menu's 撤销 and 重做.
 */
@RunWith(RobolectricTestRunner.class)
public class MapToolBarTest {

    private static void tap(MapControl map, double lon, double lat) {
        PointF screen = map.getMapTransform().mapPoint2ScreenPoint(new GeoPoint(CoordinateSystem.create(4490), lon, lat));
        MapProjects.tap(map, screen.x, screen.y);
        Screens.idle();
    }

    private static int stands() {
        return DataManager.getInstance().getTableByName("XB").Query("PK_UID", "1=1").size();
    }

    @Test
    public void twoStandsSelectedByAddAreMergedThenUndoneAndRedone() throws Exception {
        MainActivity main = LayerProject.open();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_Statistics_main_activity).getVisibility());
        FeatureLayer layer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer("小班");
        ZDBFeatureClass stands = (ZDBFeatureClass) layer.getFeatureClass();
        stands.insertGeometry(LayerProject.square(116.0, 0.01));
        stands.insertGeometry(LayerProject.square(116.01, 0.01));
        MapControl map = main.getMapControl();
        GeoMap geoMap = map.getGeoMap();
        geoMap.zoomTo(LayerProject.square(115.995, 0.03));
        // a tap picks what the map has drawn
        MapProjects.await(() -> layer.getGeometryDrawablesCache().getSize() == 2);

        tap(map, 116.005, 39.005);
        Screens.button(main, "追加").performClick();
        tap(map, 116.015, 39.005);
        assertEquals(2, geoMap.getMapSelectedObjects().size());

        Screens.button(main, "合并").performClick();
        ListView merge = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_custom_popup_merge);
        merge.performItemClick(null, 0, 0);
        LayerProject.click(merge, "合并");
        assertEquals(1, stands());

        Screens.mainMenu(main, "撤销");
        Screens.confirm();
        assertEquals(2, stands());
        Screens.mainMenu(main, "重做");
        Screens.confirm();
        assertEquals(1, stands());

        tap(map, 116.005, 39.005);
        assertTrue(geoMap.hasSelections());
        Screens.button(main, "清空").performClick();
        assertEquals(0, geoMap.getMapSelectedObjects().size());
    }
}
