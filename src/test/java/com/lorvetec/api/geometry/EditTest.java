/*
 * Checks the geometry editing and analysis calls on small hand-made shapes: cut, clip, union,
 * difference, spatial predicates, hit testing, blob and WKT conversion, and label placement. Two
 * helpers build a 10-unit axis-aligned square polygon and a two-point path. Geometry type codes
 * are checked as numbers: 6 for a polygon and 7 for a multipolygon.
 */
package com.lorvetec.api.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditTest {

    /**
     * Corners are added counter-clockwise without repeating the first one; the polygon is given
     * SRID 4513.
     */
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

    private static mzPath line(double x0, double y0, double x1, double y1) {
        mzPath path = new mzPath();
        path.AddPoint(x0, y0);
        path.AddPoint(x1, y1);
        return path;
    }

    @Test
    public void aLineThatOnlyEntersDoesNotSplit() {
        // The line runs from outside at (-1,5) to (5,5) inside the square and never leaves, so no
        // cut happens and null comes back.
        assertNull(mzSpatialAnylize.Cut(square(0, 0, 10), line(-1, 5, 5, 5), 0));
    }

    @Test
    public void splitCutsALineAtEachCrossing() {
        mzPath zigzag = line(0, 0, 10, 0);
        // The crossing at x = 3 splits the 10-long path into pieces of 3 and 7, returned in order
        // along the path.
        mzGeometrySet pieces = mzSpatialAnylize.Cut(zigzag, line(3, -1, 3, 1), 0);
        assertEquals(2, pieces.GetGeometryCount());
        assertEquals(3, ((mzPath) pieces.GetGeometry(0)).getLength(), 1e-9);
        assertEquals(7, ((mzPath) pieces.GetGeometry(1)).getLength(), 1e-9);
    }

    @Test
    public void clipOutsideTheShapeGivesNothing() {
        // The envelope covers x and y 30..40, well away from the 0..10 square, so clipping gives
        // null.
        assertNull(mzGeoClip.geoClip(square(0, 0, 10), new mzEnvelope(30, 40, 40, 30)));
    }

    @Test
    public void mergeOfApartShapesIsMultipartAndDifferenceCuts() {
        mzGeometry apart = mzSpatialAnylize.Union(square(0, 0, 10), square(20, 0, 10), 0);
        assertEquals(7, apart.getGeometryType());
        // The squares on x 0..10 and 20..30 do not meet, so the union stays a multipolygon of two
        // parts.
        assertEquals(2, ((mzMultiPolygon) apart).getPolygonCount());

        mzGeometry rest = mzSpatialAnylize.Difference(square(0, 0, 10), square(5, 0, 10), 0);
        // Removing the square on x 5..15 leaves x 0..5 of the 10 by 10 square, an area of 5 * 10 =
        // 50.
        assertEquals(50, ((mzPolygon) rest).getArea(), 1e-9);
    }

    @Test
    public void predicatesAndHitTest() {
        mzPolygon big = square(0, 0, 10);
        assertTrue(mzSpatialAnylize.IsContains(big, square(2, 2, 2), 0));
        // The squares share the edge x = 10, so they touch.
        assertTrue(mzSpatialAnylize.IsTouches(big, square(10, 0, 10), 0));
        assertTrue(!mzSpatialAnylize.IsIntersect(big, square(11, 0, 10), 0));
        // The gap between x = 10 and x = 11 is 1, so the squares do not intersect at tolerance 0
        // but do at tolerance 2.
        assertTrue(mzSpatialAnylize.IsIntersect(big, square(11, 0, 10), 2));

        // Point (10.1, 9.9) lies within 0.5 of corner (10, 10), the third point added, so the hit
        // is at vertex index 2.
        mzHitInfos vertex = mzSpatialAnylize.HitTest(big, new mzPoint(10.1, 9.9), 0.5, mzSpatialAnylize.mzHitTestVertex);
        assertEquals(1, vertex.GetHitedCount());
        assertTrue(vertex.GetHitInfo(0).IsAtPoint());
        assertEquals(2, vertex.GetHitInfo(0).GetPointIndex());
        mzHitInfos inside = mzSpatialAnylize.HitTest(big, new mzPoint(5, 5), 0.5, mzSpatialAnylize.mzHitTestSimple);
        assertEquals(1, inside.GetHitedCount());
        // Point (5, 5) is 5 from every edge, so the boundary-only test finds nothing while the
        // simple test hits the interior.
        assertEquals(0, mzSpatialAnylize.HitTest(big, new mzPoint(5, 5), 0.5, mzSpatialAnylize.mzHitTestBoundary).GetHitedCount());
    }

    @Test
    public void blobRoundTripKeepsTheShape() {
        mzPolygon polygon = square(0, 0, 10);
        mzConverter converter = new mzConverter();
        mzGeometry back = converter.Blob2mzGeom(converter.mzGeom2Blob(polygon, -1));
        assertEquals(6, back.getGeometryType());
        assertEquals(100, ((mzPolygon) back).getArea(), 1e-9);
        // The parts are a 4 by 4 square of area 16 and a right triangle with legs 2 and area 2,
        // for 18 in all.
        mzGeometry wkt = mzConverter.WKT2mzGeom("MULTIPOLYGON(((0 0,4 0,4 4,0 4,0 0)),((10 10,12 10,12 12,10 10)))");
        assertEquals(7, wkt.getGeometryType());
        assertEquals(18, ((mzMultiPolygon) wkt).getArea(), 1e-9);
        // Truncated WKT gives null.
        assertNull(mzConverter.WKT2mzGeom("POLYGON((0 0,"));
    }

    @Test
    public void labelOfAPolygonIsInsideIt() {
        mzRing ring = new mzRing();
        // The centroid of this L shape is about (3.22, 3.22), which lies outside it, so the label
        // point must be chosen some other way to pass.
        double[][] l = {{0, 0}, {10, 0}, {10, 2}, {2, 2}, {2, 10}, {0, 10}};
        for (double[] p : l) {
            ring.AddPoint(p[0], p[1]);
        }
        mzPolygon shape = new mzPolygon();
        shape.AddRing(ring);
        mzPoint label = new mzLabelPosition().GetLabelPoint(shape);
        assertTrue(mzSpatialAnylize.IsContains(shape, label, 0));
    }
}
