package com.lorvetec.api.spatialreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvetec.api.geometry.mzPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoordinateTransformTest {

    private static ProjCoordinate proj4j(String from, String to, double x, double y) {
        CRSFactory f = new CRSFactory();
        return new CoordinateTransformFactory().createTransform(f.createFromName(from), f.createFromName(to))
                .transform(new ProjCoordinate(x, y), new ProjCoordinate());
    }

    @Test
    public void wgs84PointToCgcs2000GaussKrugerZoneAgreesWithProj4j() {
        mzCoordinateTransform t = new mzCoordinateTransform();
        assertTrue(t.setCoordinateSystem(4326, 4513 + 14, null)); // 3-degree zone 39 with the zone number
        double[] p = {116.39, 39.91};
        assertTrue(t.transform(p));
        ProjCoordinate expected = proj4j("EPSG:4326", "EPSG:4527", 116.39, 39.91);
        assertEquals(expected.x, p[0], 1e-3);
        assertEquals(expected.y, p[1], 1e-3);
        assertEquals(39, (int) (p[0] / 1000000));
    }

    @Test
    public void threeParametersShiftBeijing54LikeProj4jDatum() {
        mzCoordinateTransform t = new mzCoordinateTransform();
        t.setCoordinateSystem(4214, 4326, new double[] {15.8, -154.4, -82.3});
        mzPoint point = new mzPoint(116.39, 39.91);
        point.setSrid(4214);
        assertTrue(t.transform(point));
        ProjCoordinate expected = proj4j("EPSG:4214", "EPSG:4326", 116.39, 39.91);
        assertEquals(expected.x, point.getX(), 1e-9);
        assertEquals(expected.y, point.getY(), 1e-9);
        assertEquals(4326, point.getSrid());
    }

    @Test
    public void xian80GaussKrugerZoneBackToLongitudeLatitude() {
        mzCoordinateTransform there = new mzCoordinateTransform();
        there.setCoordinateSystem(4610, 2362, null); // Xian80 3-degree zone 38
        mzCoordinateTransform back = new mzCoordinateTransform();
        back.setCoordinateSystem(2362, 4610, null);
        double[] xy = there.transformPoints2D(new double[] {114.2, 30.6, 113.9, 31.0});
        assertEquals(38500000, xy[0], 100000);
        double[] lonLat = back.transformPoints2D(xy);
        assertEquals(114.2, lonLat[0], 1e-9);
        assertEquals(31.0, lonLat[3], 1e-9);
    }

    @Test
    public void anUnknownSystemDoesNotTransform() {
        mzCoordinateTransform t = new mzCoordinateTransform();
        assertFalse(t.setCoordinateSystem(4326, 999999, null));
        double[] p = {116.39, 39.91};
        assertFalse(t.transform(p));
        assertEquals(116.39, p[0], 0);
    }

    @Test
    public void prjParametersFindTheirSrid() {
        mzSpatialReferenceFactory factory = new mzSpatialReferenceFactory();
        assertEquals(4527, factory.GetSridByProj4String(
                "+proj=tmerc +lat_0=0 +lon_0=117 +k=1 +x_0=39500000 +y_0=0 +ellps=GRS80 +units=m +no_defs"));
        assertEquals(4326, factory.GetSridByProj4String("+proj=longlat +datum=WGS84 +no_defs"));
    }
}
