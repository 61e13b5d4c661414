/*
 * Checks the geometry editing helpers on 10 m squares in CGCS2000 zone 39. The cases are cutting a
 * square by a line, merging the pieces, clipping by an envelope and reshaping two neighbouring
 * squares along a drawn line. Two failure cases follow: a line that misses gives no result, and
 * the split handler refuses a self-crossing cut line. Squares are built counter-clockwise from
 * their lower-left corner, and areas() sorts piece areas so no test depends on the order Cut
 * returns them in.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.edittools.SketchSplitFeaureHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchResultType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Split, merge and clip change the geometry as drawn. */
@RunWith(RobolectricTestRunner.class)
public class EditJobTest {

    private static final CoordinateSystem ZONE39 = CoordinateSystem.createProjectCGCS2000(ZoneType.ZoneType3, 39, true);

    /**
     * Gives the four corners only, without repeating the first point to close the ring.
     */
    private static GeoPolygon square(double x, double y, double side) {
        GeoPolygon polygon = new GeoPolygon(ZONE39);
        polygon.addPoints(Arrays.asList(new GeoPoint(ZONE39, x, y), new GeoPoint(ZONE39, x + side, y),
                new GeoPoint(ZONE39, x + side, y + side), new GeoPoint(ZONE39, x, y + side)));
        return polygon;
    }

    private static GeoLine line(double x0, double y0, double x1, double y1) {
        GeoLine line = new GeoLine(ZONE39);
        line.addPoints(Arrays.asList(new GeoPoint(ZONE39, x0, y0), new GeoPoint(ZONE39, x1, y1)));
        return line;
    }

    /**
     * Returns the piece areas sorted ascending; each piece must be a GeoPolygon or the cast fails.
     */
    private static double[] areas(List<IGeometry> pieces) {
        double[] areas = new double[pieces.size()];
        for (int i = 0; i < areas.length; i++) {
            areas[i] = ((GeoPolygon) pieces.get(i)).getArea();
        }
        Arrays.sort(areas);
        return areas;
    }

    @Test
    public void splitMergeAndClip() {
        // The line x = 39500004 runs from 1 m below to 1 m above the square, cutting it into 4 ×
        // 10 = 40 and 6 × 10 = 60 m².
        List<IGeometry> pieces = SpatialAnylize.Cut(square(39500000, 4400000, 10), line(39500004, 4399999, 39500004, 4400011));
        assertEquals(2, pieces.size());
        // Arrays.equals compares the areas exactly, with no tolerance.
        assertTrue(Arrays.equals(new double[] {40, 60}, areas(pieces)));

        IGeometry merged = SpatialAnylize.Union(pieces.get(0), pieces.get(1));
        // The merge gives back the whole square: area 100 and perimeter 4 × 10 = 40, so no edge
        // from the cut is left inside.
        assertEquals(100, ((GeoPolygon) merged).getArea(), 1e-6);
        assertEquals(40, ((GeoPolygon) merged).getLength(), 1e-6);

        // The envelope, given as x 39500005 to 39500020 and y 4400005 to 4400020, overlaps only
        // the square's upper-right quarter, 5 × 5 = 25 m².
        IGeometry clipped = GeometryUtils.clipPolygon(square(39500000, 4400000, 10),
                new Envelope(ZONE39, 39500005, 39500020, 4400005, 4400020));
        assertEquals(25, ((GeoPolygon) clipped).getArea(), 1e-6);
    }

    @Test
    public void reshapeAlongALineTakesTheBulgeFromTheNeighbour() {
        GeoLine bulge = new GeoLine(ZONE39);
        // The line leaves the shared edge x = 39500010 at y 4400002, goes 4 m east, 6 m north and
        // back to the edge, enclosing 4 × 6 = 24 m² of the eastern square.
        bulge.addPoints(Arrays.asList(new GeoPoint(ZONE39, 39500010, 4400002), new GeoPoint(ZONE39, 39500014, 4400002),
                new GeoPoint(ZONE39, 39500014, 4400008), new GeoPoint(ZONE39, 39500010, 4400008)));
        List<IGeometry> in = new ArrayList<IGeometry>(Arrays.asList(square(39500000, 4400000, 10), square(39500010, 4400000, 10)));
        List<IGeometry> out = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        // Given the line, both squares and their ids 7 and 8, ConcatenatePolygon fills out with
        // the new shapes and ids with the matching ids.
        SpatialAnylize.ConcatenatePolygon(bulge, in, Arrays.asList(7, 8), out, ids, new ArrayList<ArrayList>());
        assertEquals(Arrays.asList(7, 8), ids);
        // The western square gains the 24 m² bulge (100 + 24 = 124) and the eastern one loses it
        // (100 − 24 = 76); ids keep the input order.
        assertEquals(124, ((GeoPolygon) out.get(0)).getArea(), 1e-6);
        assertEquals(76, ((GeoPolygon) out.get(1)).getArea(), 1e-6);
    }

    @Test
    public void aLineThatDoesNotCrossLeavesNothingToSplit() {
        // The line at x = 39500020 lies 10 m east of the square, and Cut answers with null rather
        // than an empty list.
        assertNull(SpatialAnylize.Cut(square(39500000, 4400000, 10), line(39500020, 4400000, 39500020, 4400010)));
    }

    @Test
    public void aSelfCrossingCutLineIsRefused() {
        DataRow row = new DataRow("XB");
        row.setGeometry(square(39500000, 4400000, 10));
        // The handler is built around a row holding the square, with null for its other arguments,
        // and beforeSketchFinish runs first as in a sketch.
        SketchSplitFeaureHandler split = new SketchSplitFeaureHandler(null, row, (IGeometry) row.getGeometry(), null);
        split.beforeSketchFinish(null);
        // Relative to the corner the points go (2, −1), (8, 11), (8, −1), (2, 11): the first and
        // third segments cross, so the handler returns the SketchLineInvalid code.
        assertEquals(SketchResultType.SketchLineInvalid.getValue(), split.afterSketchFinished(Arrays.asList(
                new GeoPoint(ZONE39, 39500002, 4399999), new GeoPoint(ZONE39, 39500008, 4400011),
                new GeoPoint(ZONE39, 39500008, 4399999), new GeoPoint(ZONE39, 39500002, 4400011))));
    }
}
