package cn.dradavo.mapzone.activity;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.draderio.mapzone.data.core.DataManager;

import java.util.ArrayList;
import java.util.Arrays;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.ToolBoxHelper;

import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchPretreatment;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8, the layer side: a layer's advanced settings name the polygon layer its features may not cross. */
@RunWith(RobolectricTestRunner.class)
public class ForbidStrideBoundaryActivityTest {

    @Test
    public void boundaryLayerChosenInAdvancedSettingsBoundsTheLayer() throws Exception {
        MainActivity main = LayerProject.open();
        ToolBoxHelper.createLayer(main);
        CreateLayerActivity create = LayerProject.start(main, CreateLayerActivity.class);
        ((EditText) create.findViewById(R.id.templayeredit_layername)).setText("JYQ");
        ((EditText) create.findViewById(R.id.templayeredit_layeralias)).setText("经营区");
        create.findViewById(R.id.templayeredit_layertype_polygon).performClick();
        create.getMenuView("确定").performClick();
        FeatureLayer zone = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer("经营区");
        ((ZDBFeatureClass) zone.getFeatureClass()).insertGeometry(square(116.0, 0.1));

        main.findViewById(R.id.kuaijietuceng).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ShadowLooper.idleMainLooper();
        LayerProject.click(popup.getContentView(), "小班");
        LayerSettingActivity setting = LayerProject.start(main, LayerSettingActivity.class);
        LayerProject.click(setting.getWindow().getDecorView(), "高级设置");
        FeatureLayerAdvancedSetting_new advanced = LayerProject.start(setting, FeatureLayerAdvancedSetting_new.class);
        // the one setting shown under 跨界, not set yet
        LayerProject.click(advanced.getWindow().getDecorView(), "点击设置");
        ForbidStrideBoundaryActivity boundary = LayerProject.start(advanced, ForbidStrideBoundaryActivity.class);
        LayerProject.click(boundary.getWindow().getDecorView(), "JYQ:经营区");
        boundary.getMenuView("确定").performClick();
        ShadowLooper.idleMainLooper();

        FeatureLayer parcels = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer("小班");
        assertEquals("JYQ", DataManager.getInstance().getTable("XB").getStructInfo().getForbidSuperBoundary());
        MapControl map = MapzoneApplication.getInstance().getMainMapControl();
        FeatureLayer bound = SketchPretreatment.getAttributedLayer(parcels, map);
        assertSame(zone, bound);
        assertFalse(SketchPretreatment.isBeyoundBoundary(square(116.02, 0.01), bound));
        assertTrue(SketchPretreatment.isBeyoundBoundary(square(116.09, 0.02), bound));
    }

    private static GeoPolygon square(double west, double size) {
        CoordinateSystem cs = CoordinateSystem.create(4490);
        GeoPolygon square = new GeoPolygon(cs);
        square.addPoints(new ArrayList<>(Arrays.asList(new GeoPoint(cs, west, 39.0), new GeoPoint(cs, west + size, 39.0),
                new GeoPoint(cs, west + size, 39.0 + size), new GeoPoint(cs, west, 39.0 + size), new GeoPoint(cs, west, 39.0))));
        return square;
    }
}
