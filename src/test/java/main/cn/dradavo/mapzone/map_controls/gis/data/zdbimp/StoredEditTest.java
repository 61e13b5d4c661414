/*
 * Stores a 10 m square in a fresh project database, cuts it with a vertical line and writes the
 * western piece back under the same id. The file is then reopened in a new workspace, and the
 * stored geometry must be the 40 m² piece in the same coordinate system. Reading through a second
 * workspace is what shows the edit reached the file rather than staying in memory.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A split polygon is stored in the project database and read back split. */
@RunWith(RobolectricTestRunner.class)
public class StoredEditTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void splitPieceReplacesTheStoredPolygon() throws Exception {
        // CGCS2000 3-degree Gauss-Krüger zone 39, so the coordinates below are metres with the
        // zone number leading x.
        CoordinateSystem zone39 = CoordinateSystem.createProjectCGCS2000(ZoneType.ZoneType3, 39, true);
        File zdb = tmp.newFile("edit.zdb");
        ZDBWorkspace workspace = new ZDBWorkspace();
        workspace.create(zdb.getPath());
        // The layer has no attribute fields; only its name PARCEL is used again, to find it after
        // reopening.
        ZDBFeatureClass parcels = (ZDBFeatureClass) workspace.createFeatureClass(new ZDBFieldInfos(), "PARCEL", "parcels", 6,
                zone39.getSrid(), 2, 0);

        GeoPolygon square = new GeoPolygon(zone39);
        square.addPoints(Arrays.asList(new GeoPoint(zone39, 39500000, 4400000), new GeoPoint(zone39, 39500010, 4400000),
                new GeoPoint(zone39, 39500010, 4400010), new GeoPoint(zone39, 39500000, 4400010)));
        // The returned id is kept because the update and the later read both address the feature
        // by it.
        String id = parcels.insertGeometry(square);

        GeoLine cutter = new GeoLine(zone39);
        // The cutter runs from y 4399990 to 4400020, well past both edges of the square (4400000
        // to 4400010), so it crosses fully; at x 39500004 it leaves 4 × 10 = 40 m² west and 6 × 10
        // = 60 m² east.
        cutter.addPoints(Arrays.asList(new GeoPoint(zone39, 39500004, 4399990), new GeoPoint(zone39, 39500004, 4400020)));
        List<IGeometry> pieces = SpatialAnylize.Cut(parcels.getGeometry(id), cutter);
        // The order Cut returns the pieces in is not relied on: the piece under 50 m² is the
        // western 40 m² one.
        IGeometry west = ((GeoPolygon) pieces.get(0)).getArea() < 50 ? pieces.get(0) : pieces.get(1);
        // Replaces the geometry of the existing feature by id rather than inserting a new one.
        parcels.updateGeometry(id, west);

        ZDBWorkspace reopened = new ZDBWorkspace();
        reopened.open(zdb.getPath());
        IFeatureClass stored = reopened.getFeatureClass("PARCEL");
        GeoPolygon back = (GeoPolygon) ((ZDBFeatureClass) stored).getGeometry(id);
        // The reread polygon must be the 40 m² piece to within 1e-6.
        assertEquals(40, back.getArea(), 1e-6);
        assertEquals(zone39, back.getCoordinateSystem());
    }
}
