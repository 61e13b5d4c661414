package main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore;

import static org.junit.Assert.assertEquals;

import android.app.Activity;


import main.cn.dradavo.mapzone.map_controls.gis.event.SkecthEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MeasureTest {

    private double[] measured;

    @Subscribe
    public void onEvent(SkecthEvent event) {
        if (event.eventCode == 9) {
            measured = (double[]) event.eventContent;
        }
    }

    @Test
    public void measuresTheLengthAndAreaOfTappedPoints() throws Exception {
        Activity activity = MapProjects.start();
        MapControl mapControl = MapProjects.mapControl(activity, 400, 300);
        // CGCS2000 / 3-degree Gauss-Kruger zone 39: map units are metres
        MapProjects.open(activity, mapControl, MapProjects.create(activity, "measure", 4527, "PLOT", "样地",
                GeometryType.GeometryTypePolygon));
        mapControl.getGeoMap().SetMapCenter(39500000, 4300000);
        // 1 m a pixel at 160 dpi
        mapControl.getGeoMap().setMapScale(160 / 0.0254);
        EventBus.getDefault().register(this);
        try {
            // what the measure screen does
            SketchTool sketchTool = new SketchTool("SketchTool", "图形采集");
            mapControl.setCurrentTool(sketchTool);
            sketchTool.startMeasurePolygonSketch();
            sketchTool.doSubCommand("CommandFreehandPoint");

            // a 100 m x 50 m rectangle: three sides walked, 250 m; area 5000 m²
            MapProjects.tap(mapControl, 100, 100);
            MapProjects.tap(mapControl, 200, 100);
            MapProjects.tap(mapControl, 200, 150);
            MapProjects.tap(mapControl, 100, 150);
            assertEquals(4, measured[2], 0);
            assertEquals(250, measured[0], 1e-6);
            assertEquals(5000, measured[1], 1e-6);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
