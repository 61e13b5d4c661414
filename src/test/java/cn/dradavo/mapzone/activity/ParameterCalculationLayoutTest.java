package cn.dradavo.mapzone.activity;

import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calvira.dradavo.utils.MapzoneConfig;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.ExchangeScreens;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The layer popup's 地图配准 registers the project's 西安80 layers on the online base map (CGCS2000) by a
 * pair of points, the vector point and the image point taken at the map's centre.
 */
@RunWith(RobolectricTestRunner.class)
public class ParameterCalculationLayoutTest {

    @Test
    public void aPointPairRegistersTheLayersOnTheImage() throws Exception {
        MainActivity main = LayerProject.open("xian", 4610);
        GeoMap map = main.getMapControl().getGeoMap();
        // an online image on, from the popup's image grid
        LayerProject.layers(main);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ExchangeScreens.click((AdapterView<?>) popup.findViewById(R.id.kuaijietuceg_gv_net), "标准图");
        map.SetMapCenter(new GeoPoint(CoordinateSystem.create(4610), 116.0, 39.0));

        ExchangeScreens.click((AdapterView<?>) popup.findViewById(R.id.kuaijietuceg_gva), "地图配准");
        main.findViewById(R.id.parameter_set_s).performClick();
        // the image shows the same place 0.001° further east
        map.SetMapCenter(new GeoPoint(CoordinateSystem.create(4610), 116.001, 39.0));
        main.findViewById(R.id.parameter_set_e).performClick();
        main.findViewById(R.id.parameter_finish).performClick();

        assertEquals("80参数到2000参数,地图配准_xian", MapzoneConfig.getInstance().getString("80-2000参数"));
        GeoPoint registered = new GeoPoint(CoordinateSystem.create(4490), 0, 0);
        CoordinateSystem.projectPoint(new GeoPoint(CoordinateSystem.create(4610), 116.0, 39.0), registered);
        assertTrue(registered.getX() + "", Math.abs(registered.getX() - 116.001) < 0.0002);
    }
}
