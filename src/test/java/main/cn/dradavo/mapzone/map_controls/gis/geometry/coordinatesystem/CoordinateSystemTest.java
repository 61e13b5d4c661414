/*
 * Compares the app's CoordinateSystem transforms with proj4j working from EPSG codes. The three
 * cases are a Xian 1980 geographic point projected into its 3-degree zone 38, a WGS84 point into
 * UTM zone 50 built from its EPSG code alone, and a Beijing 1954 to WGS84 shift with registered
 * three parameters and back. In each case the target system decides the output and the result is
 * written into the caller's point or array.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.robolectric.RobolectricTestRunner;

/** A point converted between two coordinate systems agrees with proj4j's own. */
@RunWith(RobolectricTestRunner.class)
public class CoordinateSystemTest {

    /**
     * Builds both systems from names such as "EPSG:4610" and transforms one x, y pair, returning
     * the target coordinate.
     */
    private static ProjCoordinate proj4j(String from, String to, double x, double y) {
        CRSFactory f = new CRSFactory();
        return new CoordinateTransformFactory().createTransform(f.createFromName(from), f.createFromName(to))
                .transform(new ProjCoordinate(x, y), new ProjCoordinate());
    }

    @Test
    public void xian80PointIntoItsGaussKrugerZone() {
        CoordinateSystem zone38 = CoordinateSystem.createProjectXian1980(ZoneType.ZoneType3, 38, true);
        GeoPoint out = new GeoPoint(zone38, 0, 0);
        // projectPoint writes the result into out, whose coordinate system chooses the target
        // projection.
        CoordinateSystem.projectPoint(new GeoPoint(CoordinateSystem.createXian1980(), 114.3, 30.6), out);
        ProjCoordinate expected = proj4j("EPSG:4610", "EPSG:" + zone38.getSrid(), 114.3, 30.6);
        // The zone 38 system is expected to carry SRID 2362, the code also used to build proj4j's
        // target above.
        assertEquals(2362, zone38.getSrid());
        // A 1e-3 tolerance in the projected units, here metres.
        assertEquals(expected.x, out.getX(), 1e-3);
        assertEquals(expected.y, out.getY(), 1e-3);
    }

    @Test
    public void wgs84PointIntoAUtmZoneOutsideTheKnownZoneLists() {
        // Built from the EPSG code alone rather than from zone arguments.
        CoordinateSystem utm50 = CoordinateSystem.create(32650);
        GeoPoint out = new GeoPoint(utm50, 0, 0);
        CoordinateSystem.projectPoint(new GeoPoint(CoordinateSystem.createWGS84(), 116.39, 39.91), out);
        ProjCoordinate expected = proj4j("EPSG:4326", "EPSG:32650", 116.39, 39.91);
        assertEquals(expected.x, out.getX(), 1e-3);
        assertEquals(expected.y, out.getY(), 1e-3);

        // Parameters registered later between two geographic systems pass the cached UTM entries by.
        assertTrue(CoordinateSystem.registTransformer(CoordinateSystem.createBeijing1954(), CoordinateSystem.createWGS84(),
                EllipsoidTransParamType.EllipsoidTrans3, new double[] {15.8, -154.4, -82.3}));
    }

    @Test
    public void registeredThreeParametersShiftBeijing54ToWgs84() {
        CoordinateSystem beijing = CoordinateSystem.createBeijing1954();
        CoordinateSystem wgs84 = CoordinateSystem.createWGS84();
        // Registers a three-parameter shift from Beijing 1954 to WGS84 before any point is
        // projected between them.
        CoordinateSystem.registTransformer(beijing, wgs84, EllipsoidTransParamType.EllipsoidTrans3,
                new double[] {15.8, -154.4, -82.3});
        double[] point = {116.39, 39.91};
        // The array form changes {longitude, latitude} in place.
        CoordinateSystem.projectPoint(beijing, wgs84, point);
        ProjCoordinate expected = proj4j("EPSG:4214", "EPSG:4326", 116.39, 39.91);
        // Agreement with proj4j to 1e-9 degrees.
        assertEquals(expected.x, point[0], 1e-9);
        assertEquals(expected.y, point[1], 1e-9);

        // The reverse transformer, registered with the negated parameters, brings it back.
        CoordinateSystem.projectPoint(wgs84, beijing, point);
        // After the round trip the point is back at its start to within 1e-6 degrees.
        assertEquals(116.39, point[0], 1e-6);
        assertEquals(39.91, point[1], 1e-6);
    }
}
