package main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import cn.dradavo.mapzone.Host;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.Mine;
import cn.dradavo.mapzone.wiget.ButtonBar;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the start: 我的's 测量 opens the measure bar on the main screen, which measures the points tapped. */
@RunWith(RobolectricTestRunner.class)
public class MeasureTest {

    @Test
    public void measuresTheLengthAndAreaOfTappedPoints() throws Exception {
        BaseMainActivity main = (BaseMainActivity) Host.openMainScreenWithStartProject();
        Class.forName("org.sqlite.JDBC");
        MapControl mapControl = main.getMapControl();
        // CGCS2000 / 3-degree Gauss-Kruger zone 39: map units are metres
        MapProjects.open(main, mapControl, MapProjects.create(main, "measure", 4527, "PLOT", "样地",
                GeometryType.GeometryTypePolygon));
        mapControl.getGeoMap().SetMapCenter(39500000, 4300000);
        // 1 m a pixel at 160 dpi
        mapControl.getGeoMap().setMapScale(160 / 0.0254);

        Mine.tool(Mine.open(main), "测量");
        Mine.backToMain();
        ButtonBar bar = main.findViewById(R.id.measure_buttonbar);
        TextView result = (TextView) ((android.view.ViewGroup) bar.getChildViewAt(0)).getChildAt(0);

        // a length first, then a 100 m x 50 m rectangle: three sides walked, 250 m; area 5000 m²
        MapProjects.tap(mapControl, 100, 100);
        MapProjects.tap(mapControl, 200, 100);
        assertEquals("长度：100 米", result.getText().toString());
        MapProjects.tap(mapControl, 200, 150);
        MapProjects.tap(mapControl, 100, 150);
        assertEquals("面积：5000 平方米\n长度：250 米", result.getText().toString());
    }
}
