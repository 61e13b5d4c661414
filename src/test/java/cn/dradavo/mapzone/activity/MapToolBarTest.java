/*
 * Drives the map tool bar of the main screen on a project with a 小班 layer. Two stands are inserted
 * and the map is zoomed until both are drawn. Map taps converted from longitude and latitude then
 * select one stand, add the other with 追加, clear them with 清空, and select both again by dragging a
 * 框选 frame. The pair is merged through the merge popup, and the row count of table XB tracks the
 * merge, its 撤销 and its 重做.
 */
package cn.dradavo.mapzone.activity;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import static org.robolectric.Shadows.shadowOf;

/**
 * The map tool bar shows no 统计 (nothing gives it a listener, and the feature list turns it
 * off); its select actions add a second stand to the selection, clear it and select both by a
 * frame; a merge of the two is undone and redone from the menu's 撤销 and 重做.
 */
@RunWith(RobolectricTestRunner.class)
public class MapToolBarTest {

    /**
     * Converts a longitude/latitude point to screen pixels through the map's current transform.
     * The result depends on the zoom, so it is only valid after zoomTo.
     */
    private static PointF screen(MapControl map, double lon, double lat) {
        return map.getMapTransform().mapPoint2ScreenPoint(new GeoPoint(CoordinateSystem.create(4490), lon, lat));
    }

    private static void tap(MapControl map, double lon, double lat) {
        PointF screen = screen(map, lon, lat);
        MapProjects.tap(map, screen.x, screen.y);
        // Idling lets the selection that the tap starts finish before the next assertion.
        Screens.idle();
    }

    /** A finger's drag on the map from one point to the other. */
    private static void drag(MapControl map, PointF from, PointF to) {
        // One time base drives the whole gesture: down at t, five moves 20 ms apart, and up at t +
        // 120 ms.
        long t = SystemClock.uptimeMillis();
        map.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        for (int i = 1; i <= 5; i++) {
            // Move i lies i/5 of the way from start to end. For example, i = 5 lands exactly on
            // to, the point where the up event is sent.
            map.onTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    from.x + (to.x - from.x) * i / 5, from.y + (to.y - from.y) * i / 5, 0));
        }
        map.onTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, to.x, to.y, 0));
        Screens.idle();
    }

    private static int stands() {
        // The condition 1=1 matches every row, so this is the number of stands in XB.
        return DataManager.getInstance().getTableByName("XB").Query("PK_UID", "1=1").size();
    }

    @Test
    public void twoStandsSelectedByTapsOrAFrameAreMergedThenUndoneAndRedone() throws Exception {
        MainActivity main = LayerProject.open();
        // The 统计 area is GONE on the main screen.
        assertEquals(View.GONE, main.findViewById(R.id.fl_Statistics_main_activity).getVisibility());
        FeatureLayer layer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer("小班");
        ZDBFeatureClass stands = (ZDBFeatureClass) layer.getFeatureClass();
        stands.insertGeometry(LayerProject.square(116.0, 0.01));
        stands.insertGeometry(LayerProject.square(116.01, 0.01));
        MapControl map = main.getMapControl();
        GeoMap geoMap = map.getGeoMap();
        // Both stands must be drawn before the taps, because a tap picks from the drawables cache
        // polled below.
        geoMap.zoomTo(LayerProject.square(115.995, 0.03));
        // a tap picks what the map has drawn
        MapProjects.await(() -> layer.getGeometryDrawablesCache().getSize() == 2);

        tap(map, 116.005, 39.005);
        // After 追加, the next tap adds to the selection instead of replacing it, which gives 2.
        Screens.button(main, "追加").performClick();
        tap(map, 116.015, 39.005);
        assertEquals(2, geoMap.getMapSelectedObjects().size());
        Screens.button(main, "清空").performClick();
        assertEquals(0, geoMap.getMapSelectedObjects().size());
        // 框选: a drag over both stands selects them
        Screens.button(main, "框选").performClick();
        // The frame runs from north-west (39.008) to south-east (39.002) across both stands'
        // longitudes.
        drag(map, screen(map, 116.002, 39.008), screen(map, 116.018, 39.002));
        assertEquals(2, geoMap.getMapSelectedObjects().size());

        Screens.button(main, "合并").performClick();
        ListView merge = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_custom_popup_merge);
        // The first row of the merge list is chosen before the popup's 合并 button is pressed.
        merge.performItemClick(null, 0, 0);
        LayerProject.click(merge, "合并");
        // The two stands become one row.
        assertEquals(1, stands());

        Screens.mainMenu(main, "撤销");
        Screens.confirm();
        // 撤销 is confirmed in a dialog and restores both stands. 重做 below merges them again.
        assertEquals(2, stands());
        Screens.mainMenu(main, "重做");
        Screens.confirm();
        assertEquals(1, stands());
    }
}
