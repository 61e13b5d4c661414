package cn.dradavo.mapzone.activity;

import android.graphics.PointF;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import org.json.JSONObject;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTLayer;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTTemplate;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

/**
 * Test helper: a project made from the bundled template as the create-map screen makes it, opened
 * on the main screen with stands of 小班 (0.01° squares eastward from 113.00E 28.00N) and shown on
 * the 地图 page; taps on the map by longitude and latitude.
 */
final class StandProject {

    static final String TABLE = "XIAOBAN";
    static final CoordinateSystem CGCS2000 = CoordinateSystem.create(4490);

    private StandProject() {
    }

    /**
     * The folder of a new project made from the bundled template, with the given layers added; the
     * start's project (default_data, whose 小班 layer bears the same table) is closed first.
     */
    static File create(BaseMainActivity main, String name, DTLayer... layers) throws Exception {
        DTTemplate template = new DTTemplate();
        try (InputStream in = main.getAssets().open("dttemplates/basic_survey.json")) {
            template.loadFrom(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
        }
        for (DTLayer layer : layers) {
            template.addDTLayer(layer);
        }
        template.setName(name);
        template.setCoordinateSystem(CGCS2000);
        return new File(MapProjects.create(main, template), name);
    }

    /** The project's advanced settings for the 小班 layer, as its data config brings them (JSON members). */
    static void settings(File project, String members) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(project, "advanced_settings.cus"))) {
            out.write(("{\"version\":11,\"图层\":[{\"表名称\":\"" + TABLE + "\"," + members + "}]}").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Opens the project, adds the stands of these numbers side by side and shows them on the 地图 page. */
    static MapControl open(BaseMainActivity main, File project, String... stands) throws Exception {
        MapControl map = main.getMapControl();
        OpenProjectHelper.openProject(main, new File(project, project.getName() + ".mzmap").getPath());
        Screens.await(() -> project.getName().equals(DataManager.getInstance().getDataName())
                && map.getGeoMap().getFeatureLayerByTableName(TABLE) != null);
        for (int i = 0; i < stands.length; i++) {
            String id = ((ZDBFeatureClass) map.getGeoMap().getFeatureLayerByTableName(TABLE).getFeatureClass())
                    .insertGeometry(square(113.0 + 0.01 * i, 28.0, 0.01));
            DataRow stand = DataManager.getInstance().getTableByName(TABLE).Query("*", "PK_UID=" + id).get(0);
            stand.setValue("XBH", stands[i]);
            stand.save();
        }
        main.findViewById(R.id.tv_map_menu_text_main_activity).performClick();
        map.getGeoMap().SetMapCenter(113.01, 28.01);
        map.getGeoMap().setMapScale(50000);
        Screens.idle();
        // a tap selects what the map has drawn: the layer's data thread has loaded the stands
        Screens.await(() -> map.getGeoMap().getFeatureLayerByTableName(TABLE).getGeometryDrawablesCache().getSize() >= stands.length);
        return map;
    }

    /** A tap on the map at a longitude and latitude. */
    static void tap(MapControl map, double x, double y) {
        PointF point = map.getMapTransform().mapPoint2ScreenPoint(new GeoPoint(CGCS2000, x, y));
        MapProjects.tap(map, point.x, point.y);
        Screens.idle();
    }

    static GeoPolygon square(double west, double south, double side) {
        GeoPolygon square = new GeoPolygon(CGCS2000);
        square.addPoints(new ArrayList<>(Arrays.asList(new GeoPoint(CGCS2000, west, south), new GeoPoint(CGCS2000, west + side, south),
                new GeoPoint(CGCS2000, west + side, south + side), new GeoPoint(CGCS2000, west, south + side),
                new GeoPoint(CGCS2000, west, south))));
        return square;
    }
}
