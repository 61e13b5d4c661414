/*
 * Round-trips a recorded track through TrackGPXFile: initTrackStream opens the stream,
 * addPointDirectToGPX adds each WGS84 fix with its time, and writeGPXFileBeforeStop writes the
 * file whose path getCurrentPath returns. A second instance reads it back with readPathFromGxp,
 * which lists the points newest first.
 */
package main.cn.dradavo.mapzone.map_controls.gis.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The GPX file of a track: the points written while recording read back the same. */
@RunWith(RobolectricTestRunner.class)
public class TrackGPXFileTest {

    @Test
    public void theRecordedPointsReadBackFromTheGpxFileNewestFirst() {
        new File(Environment.getExternalStorageDirectory(), "Mapzone").mkdirs();
        TrackGPXFile file = new TrackGPXFile();
        file.initTrackStream();
        double[][] fixes = {{116.301, 39.901}, {116.302, 39.902}, {116.303, 39.904}};
        long t0 = 1_700_000_000_000L;
        for (int i = 0; i < fixes.length; i++) {
            file.addPointDirectToGPX(new GeoPoint(CoordinateSystem.createWGS84(), fixes[i][0], fixes[i][1]), t0 + i * 5000L);
        }
        file.writeGPXFileBeforeStop();
        assertTrue(new File(file.getCurrentPath()).isFile());

        // A fresh instance reads the file, so nothing the writer keeps in memory can make the
        // check pass.
        List<GeoPoint> read = new TrackGPXFile().readPathFromGxp(file.getCurrentPath());
        assertEquals(fixes.length, read.size());
        for (int i = 0; i < fixes.length; i++) {
            // Reversed index: fix 0, the oldest, is the last point read (index 2 of 3).
            GeoPoint p = read.get(fixes.length - 1 - i);
            assertEquals(fixes[i][0], p.getX(), 1e-9);
            assertEquals(fixes[i][1], p.getY(), 1e-9);
        }
    }
}
