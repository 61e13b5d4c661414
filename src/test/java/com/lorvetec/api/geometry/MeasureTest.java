package com.lorvetec.api.geometry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeasureTest {

    private static mzPolygon square(double x, double y, double side) {
        mzRing ring = new mzRing();
        ring.AddPoint(x, y);
        ring.AddPoint(x + side, y);
        ring.AddPoint(x + side, y + side);
        ring.AddPoint(x, y + side);
        mzPolygon polygon = new mzPolygon();
        polygon.AddRing(ring);
        polygon.setSrid(4513);
        return polygon;
    }

    @Test
    public void lengthAndAreaOfPlaneShapes() {
        mzPath path = new mzPath();
        path.AddPoint(0, 0);
        path.AddPoint(3, 4);
        path.AddPoint(3, 10);
        assertEquals(11.0, path.getLength(), 1e-9);

        mzPolygon polygon = square(100, 200, 10);
        assertEquals(100.0, polygon.getArea(), 1e-9);
        assertEquals(40.0, polygon.getLength(), 1e-9);
        assertEquals(100.0, polygon.GetExteriorRing().getArea(), 1e-9);
    }
}
