/*
 * Produces three control points that are the same places on Beijing54 and on WGS84 using proj4j,
 * with the WGS84 side offset by a known three-parameter shift. Both sets are projected to
 * Gauss-Krüger zone 39 plane coordinates and packed as x, y, z triples. The test checks that
 * mzCoordinate.CalculateByXY recovers the shift to within a millimetre.
 */
package com.lorvetec.api.coordinate;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class mzCoordinateTest {

    @Test
    public void threeParametersComeBackFromPointPairs() {
        CRSFactory f = new CRSFactory();
        CoordinateTransformFactory tf = new CoordinateTransformFactory();
        // The false easting 39500000 is the zone number 39 followed by the usual 500000 metres,
        // with a central meridian of 117°E.
        String zone39 = "+proj=tmerc +lat_0=0 +lon_0=117 +k=1 +x_0=39500000 +y_0=0 +units=m +no_defs ";
        double[][] lonLat = {{116.1, 39.5}, {117.4, 40.2}, {118.0, 39.1}};
        // Each array holds nine values, x, y and z for each of three points, at 3 * i, 3 * i + 1
        // and 3 * i + 2.
        double[] beijing = new double[9];
        double[] wgs84 = new double[9];
        for (int i = 0; i < 3; i++) {
            // The same place on Beijing54 (Krassowsky) and, shifted by (15.8, -154.4, -82.3), on WGS84.
            ProjCoordinate shifted = tf.createTransform(
                    f.createFromParameters("bj", "+proj=longlat +ellps=krass +towgs84=15.8,-154.4,-82.3,0,0,0,0"),
                    f.createFromParameters("wgs", "+proj=longlat +datum=WGS84"))
                    .transform(new ProjCoordinate(lonLat[i][0], lonLat[i][1], 0), new ProjCoordinate());
            // The Beijing54 point is projected straight from its geographic coordinates on the
            // Krassowsky ellipsoid; its z slot stays 0.
            ProjCoordinate a = tf.createTransform(f.createFromParameters("bj", "+proj=longlat +ellps=krass"),
                    f.createFromParameters("bjgk", zone39 + "+ellps=krass"))
                    .transform(new ProjCoordinate(lonLat[i][0], lonLat[i][1]), new ProjCoordinate());
            ProjCoordinate b = tf.createTransform(f.createFromParameters("wgs", "+proj=longlat +ellps=WGS84"),
                    f.createFromParameters("wgsgk", zone39 + "+ellps=WGS84"))
                    .transform(new ProjCoordinate(shifted.x, shifted.y), new ProjCoordinate());
            beijing[3 * i] = a.x;
            beijing[3 * i + 1] = a.y;
            wgs84[3 * i] = b.x;
            wgs84[3 * i + 1] = b.y;
            // Only the WGS84 side gets a z, which is the height that the datum shift produced.
            wgs84[3 * i + 2] = shifted.z;
        }
        mzCoordinate coordinate = new mzCoordinate();
        // The semi-major axes and inverse flattenings given are those of Krassowsky and WGS84,
        // matching the ellipsoids above; 39 matches the zone of zone39.
        double[] dxyz = coordinate.CalculateByXY(beijing, wgs84, 3, 6378245, 298.3, 6378137, 298.257223563, 3, 39);
        assertEquals(15.8, dxyz[0], 1e-3);
        assertEquals(-154.4, dxyz[1], 1e-3);
        assertEquals(-82.3, dxyz[2], 1e-3);
    }
}
