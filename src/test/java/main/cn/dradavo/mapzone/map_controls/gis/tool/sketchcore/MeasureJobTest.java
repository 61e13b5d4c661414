/*
 * Measures shapes whose answers are known by hand with SketchTool's area and length. A 100 × 50 m
 * rectangle is measured in a projected zone. A hundredth of a degree along the equator is measured
 * in geographic CGCS2000 and must come out in metres.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The measure tool's length and area, on shapes whose measures are known by hand. */
@RunWith(RobolectricTestRunner.class)
public class MeasureJobTest {

    /**
     * Pairs the varargs as x, y; an odd count throws at xy[i + 1].
     */
    private static List<GeoPoint> points(CoordinateSystem cs, double... xy) {
        List<GeoPoint> points = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) {
            points.add(new GeoPoint(cs, xy[i], xy[i + 1]));
        }
        return points;
    }

    @Test
    public void planeShapesMeasureAsDrawn() {
        // CGCS2000 3-degree Gauss-Krüger zone 39: metres.
        CoordinateSystem zone39 = CoordinateSystem.createProjectCGCS2000(ZoneType.ZoneType3, 39, true);
        List<GeoPoint> field = points(zone39, 39500000, 4400000, 39500100, 4400000, 39500100, 4400050, 39500000, 4400050);
        // 100 × 50 = 5000 m².
        assertEquals(5000, SketchTool.mesaureArea(field), 1e-6);
        // With false the path stays open, 100 + 50 + 100 = 250 m; with true it closes back to the
        // start, adding 50 for 300 m.
        assertEquals(250, SketchTool.mesaureLength(field, false), 1e-6);
        assertEquals(300, SketchTool.mesaureLength(field, true), 1e-6);
    }

    @Test
    public void longitudeAndLatitudeMeasureInMetresOfTheirZone() {
        // A hundredth of a degree along the equator on the CGCS2000 ellipsoid: a * 0.01 * pi / 180.
        List<GeoPoint> equator = points(CoordinateSystem.createCGCS2000(), 117.0, 0.0, 117.01, 0.0);
        // About 1113.19 m, allowed to miss by 1 cm.
        assertEquals(6378137 * 0.01 * Math.PI / 180, SketchTool.mesaureLength(equator, false), 0.01);
    }
}
