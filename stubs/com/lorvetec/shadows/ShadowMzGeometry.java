// Stand-in for the native side of mzGeometry, on GeoData and JTS.
package com.lorvetec.shadows;

import com.lorvetec.api.geometry.mzGeometry;

import org.locationtech.jts.geom.Geometry;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(mzGeometry.class)
public class ShadowMzGeometry {

    @Implementation
    protected static void mzGeometry_Destroy(long ptr) {
        NativeHandles.release(ptr);
    }

    @Implementation
    protected static int mzGeometry_GetGeometryType(long ptr) {
        GeoData g = GeoData.of(ptr);
        return g == null ? 0 : g.type;
    }

    @Implementation
    protected static int mzGeometry_GetSrid(long ptr) {
        GeoData g = GeoData.of(ptr);
        return g == null ? 0 : g.srid;
    }

    @Implementation
    protected static void mzGeometry_SetSrid(long ptr, int srid) {
        GeoData g = GeoData.of(ptr);
        if (g != null) {
            setSrid(g, srid);
        }
    }

    private static void setSrid(GeoData g, int srid) {
        g.srid = srid;
        for (GeoData p : g.parts) {
            setSrid(p, srid);
        }
    }

    /** Coordinates closer than this are the same point: a nanodegree, or a tenth of a millimetre. */
    @Implementation
    protected static double mzGeometry_GetTolerance(long ptr) {
        GeoData g = GeoData.of(ptr);
        return g != null && SpatialRefs.isGeographic(g.srid) ? 1e-9 : 1e-4;
    }

    @Implementation
    protected static long mzGeometry_GetEnvelope(long ptr) {
        GeoData g = GeoData.of(ptr);
        if (g == null) {
            return 0;
        }
        return GeoData.envelope(g.toJts().getEnvelopeInternal(), g.srid);
    }

    @Implementation
    protected static int mzGeometry_IsSimple(long ptr) {
        GeoData g = GeoData.of(ptr);
        if (g == null) {
            return 0;
        }
        Geometry j = g.toJts();
        return (j.getDimension() == 2 ? j.isValid() : j.isSimple()) ? 1 : 0;
    }

    @Implementation
    protected static long mzGeometry_Clone(long ptr) {
        GeoData g = GeoData.of(ptr);
        return g == null ? 0 : g.copy().handle();
    }

    /** Bounds are computed from the points when asked for, so there is nothing to recompute. */
    @Implementation
    protected static void mzGeometry_ReCalBound(long ptr) {
    }
}
