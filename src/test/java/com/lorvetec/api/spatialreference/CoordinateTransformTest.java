/*
 * Checks mzCoordinateTransform between geographic and Gauss-Krüger systems chosen by SRID,
 * including custom SRIDs, the failure for an unknown SRID, and the lookup of an SRID from a proj4
 * string.
 */
package com.lorvetec.api.spatialreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoordinateTransformTest {

    @Test
    public void xian80GaussKrugerZoneBackToLongitudeLatitude() {
        mzCoordinateTransform there = new mzCoordinateTransform();
        there.setCoordinateSystem(4610, 2362, null); // Xian80 3-degree zone 38
        mzCoordinateTransform back = new mzCoordinateTransform();
        back.setCoordinateSystem(2362, 4610, null);
        double[] xy = there.transformPoints2D(new double[] {114.2, 30.6, 113.9, 31.0});
        // The broad tolerance only checks that the easting carries the zone 38 prefix with a
        // 500000 offset, since 114.2°E is close to that zone's 114°E meridian.
        assertEquals(38500000, xy[0], 100000);
        // Points are packed as lon, lat pairs, so index 3 below is the second point's latitude.
        double[] lonLat = back.transformPoints2D(xy);
        assertEquals(114.2, lonLat[0], 1e-9);
        // The forward and inverse transforms round-trip to within 1e-9 degrees.
        assertEquals(31.0, lonLat[3], 1e-9);
    }

    @Test
    public void theAppsWgs84GaussKrugerZonesHaveTheirMeridianAndZoneNumber() {
        // 1000037: 3-degree zone 39 (117°E) with the zone number; 1000058: the same zone without;
        // 1000008: 6-degree zone 20 (117°E) with the zone number.
        double[][] expected = {{1000037, 39500000}, {1000058, 500000}, {1000008, 20500000}};
        for (double[] e : expected) {
            mzCoordinateTransform t = new mzCoordinateTransform();
            t.setCoordinateSystem(4326, (int) e[0], null);
            double[] p = {117.0, 30.0};
            t.transform(p);
            // At the central meridian the easting equals the false easting exactly, which is why
            // 117°E gives 39500000, 500000 and 20500000.
            assertEquals(e[1], p[0], 1e-6);
        }
    }

    @Test
    public void anUnknownSystemDoesNotTransform() {
        mzCoordinateTransform t = new mzCoordinateTransform();
        assertFalse(t.setCoordinateSystem(4326, 999999, null));
        double[] p = {116.39, 39.91};
        // After the failed setup, transform reports false and leaves the point as it was.
        assertFalse(t.transform(p));
        assertEquals(116.39, p[0], 0);
    }

    @Test
    public void prjParametersFindTheirSrid() {
        mzSpatialReferenceFactory factory = new mzSpatialReferenceFactory();
        // This GRS80 string for the 117°E zone with the 39 prefix maps to 4527.
        assertEquals(4527, factory.GetSridByProj4String(
                "+proj=tmerc +lat_0=0 +lon_0=117 +k=1 +x_0=39500000 +y_0=0 +ellps=GRS80 +units=m +no_defs"));
        assertEquals(4326, factory.GetSridByProj4String("+proj=longlat +datum=WGS84 +no_defs"));
    }
}
