/*
 * Creates polygon layer 经营区 (table JYQ) with one square, picks it in 小班's advanced settings as the
 * boundary its features may not cross, and checks that table XB records JYQ and that
 * SketchPretreatment resolves that very layer. The boundary check is then tried on a square inside
 * and a square further east. Last, a freehand rectangle is drawn over an existing parcel and east
 * past the zone, and the table must still hold only that parcel.
 */
package cn.dradavo.mapzone.activity;


import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.draderio.mapzone.data.core.DataManager;


import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.util.ToolBoxHelper;

import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchPretreatment;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The layer side of the forbidden boundary: a layer's advanced settings name the polygon layer its features may not cross. */
@RunWith(RobolectricTestRunner.class)
public class ForbidStrideBoundaryActivityTest {

    @Test
    public void boundaryLayerChosenInAdvancedSettingsBoundsTheLayer() throws Exception {
        MainActivity main = LayerProject.open();
        ToolBoxHelper.createLayer(main);
        CreateLayerActivity create = LayerProject.start(main, CreateLayerActivity.class);
        // The layer has to exist before the boundary screen opens, because the screen is expected
        // to list it as JYQ:经营区.
        LayerProject.createLayer(create, "JYQ", "经营区", R.id.templayeredit_layertype_polygon);
        FeatureLayer zone = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer("经营区");
        ((ZDBFeatureClass) zone.getFeatureClass()).insertGeometry(LayerProject.square(116.0, 0.1));

        FeatureLayerAdvancedSetting_new advanced = LayerProject.advancedSettings(main, "小班");
        // the setting under 跨界, not set yet
        LayerProject.preference(advanced, "forbid_stride_boundary");
        ForbidStrideBoundaryActivity boundary = LayerProject.start(advanced, ForbidStrideBoundaryActivity.class);
        LayerProject.click(boundary.getWindow().getDecorView(), "JYQ:经营区");
        boundary.getMenuView("确定").performClick();
        // Idling lets the work posted by 确定 finish before XB's structure info is read.
        ShadowLooper.idleMainLooper();

        FeatureLayer parcels = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer("小班");
        assertEquals("JYQ", DataManager.getInstance().getTable("XB").getStructInfo().getForbidSuperBoundary());
        MapControl map = MapzoneApplication.getInstance().getMainMapControl();
        // getAttributedLayer finds the layer from XB's forbid setting. assertSame requires the
        // very instance created above, not a copy.
        FeatureLayer bound = SketchPretreatment.getAttributedLayer(parcels, map);
        assertSame(zone, bound);
        assertFalse(SketchPretreatment.isBeyoundBoundary(LayerProject.square(116.02, 0.01), bound));
        // The square starting at 116.09 reaches further east than the one at 116.02 and is judged
        // beyond the boundary.
        assertTrue(SketchPretreatment.isBeyoundBoundary(LayerProject.square(116.09, 0.02), bound));

        // a parcel drawn over an existing one is cut in two; its east part crosses the zone, so none is kept
        ((ZDBFeatureClass) parcels.getFeatureClass()).insertGeometry(LayerProject.square(116.05, 0.04));
        // The centre and scale bring the drawing area onto the screen, so the corner points
        // project to pixels that can be tapped.
        map.getGeoMap().SetMapCenter(116.075, 39.02);
        map.getGeoMap().setMapScale(250000);
        SketchTool sketch = MainPageStateBiz.getInstance().getSketchTool();
        map.setCurrentTool(sketch);
        sketch.startCreateFeatureSketch(parcels);
        // Freehand point mode makes each tap add one vertex.
        sketch.doSubCommand("CommandFreehandPoint");
        double[] corners = {116.03, 39.035, 116.03, 39.005, 116.12, 39.005, 116.12, 39.035};
        // The array holds x, y pairs, so the loop steps by 2 and taps four corners, 116.03 to
        // 116.12 by 39.005 to 39.035. That overlaps the parcel at 116.05 and runs east past
        // 116.09.
        for (int i = 0; i < corners.length; i += 2) {
            // Projection uses the transform as set by the centre and scale above, so these taps
            // have to come after them.
            PointF p = map.getMapTransform().mapPoint2ScreenPoint(new GeoPoint(CoordinateSystem.create(4490), corners[i], corners[i + 1]));
            MapProjects.tap(map, p.x, p.y);
        }
        // Finishing the sketch runs the cut and the boundary check. Idling lets any posted result
        // settle before the table is counted.
        sketch.doSubCommand("CommandSketchFinish");
        ShadowLooper.idleMainLooper();
        // The single row is the parcel inserted before the sketch, so neither part of the cut was
        // written.
        assertEquals(1, DataManager.getInstance().getTable("XB").Query("PK_UID", "1=1").size());
    }
}
