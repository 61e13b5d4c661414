// Stand-in for the native side of mzSpatialReferenceFactory: the srid table of SpatialRefs (proj4j).
package com.lorvetec.shadows;

import com.lorvetec.api.spatialreference.mzSpatialReferenceFactory;

import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.datum.Ellipsoid;
import org.locationtech.proj4j.proj.Projection;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(mzSpatialReferenceFactory.class)
public class ShadowMzSpatialReferenceFactory {

    /** The srids the app lists: geographic, web mercator, and the Gauss-Krüger zones of each datum. */
    private static final int[][] KNOWN = {
        {4326, 4326}, {4490, 4490}, {4610, 4610}, {4214, 4214}, {3857, 3857},
        {4491, 4554}, {2327, 2390}, {2401, 2442}, {21413, 21423}, {21453, 21463}, {1000001, 1000064},
    };

    @Implementation
    protected String mzSpatialReferenceFactory_GetProj4String(int srid) {
        return SpatialRefs.proj4(srid);
    }

    /** The listed srid with the same projection, origin and ellipsoid; -1 when none has. */
    @Implementation
    protected int mzSpatialReferenceFactory_GetSridByProj4String(String proj) {
        CoordinateReferenceSystem wanted;
        try {
            wanted = SpatialRefs.CRS.createFromParameters("prj", proj);
        } catch (RuntimeException e) {
            return -1;
        }
        for (int[] range : KNOWN) {
            for (int srid = range[0]; srid <= range[1]; srid++) {
                CoordinateReferenceSystem c = SpatialRefs.crs(srid, null);
                if (c != null && same(c, wanted)) {
                    return srid;
                }
            }
        }
        return -1;
    }

    private static boolean same(CoordinateReferenceSystem a, CoordinateReferenceSystem b) {
        Projection p = a.getProjection(), q = b.getProjection();
        Ellipsoid e = a.getDatum().getEllipsoid(), f = b.getDatum().getEllipsoid();
        return p.getClass() == q.getClass()
                && Math.abs(p.getProjectionLongitudeDegrees() - q.getProjectionLongitudeDegrees()) < 1e-9
                && Math.abs(p.getFalseEasting() - q.getFalseEasting()) < 1e-3
                && Math.abs(p.getFalseNorthing() - q.getFalseNorthing()) < 1e-3
                && Math.abs(p.getScaleFactor() - q.getScaleFactor()) < 1e-12
                && Math.abs(e.getA() - f.getA()) < 1e-6
                && Math.abs(e.getB() - f.getB()) < 1e-6;
    }
}
