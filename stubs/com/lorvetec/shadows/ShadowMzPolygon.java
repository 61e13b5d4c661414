// Stand-in for the native side of mzPolygon: rings, the first one exterior.
package com.lorvetec.shadows;

import com.lorvetec.api.geometry.mzPolygon;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(mzPolygon.class)
public class ShadowMzPolygon {

    @Implementation
    protected static long mzPolygon_Create() {
        return new GeoData(GeoData.POLYGON).handle();
    }

    /** Adds a copy of the ring (a path is taken as a ring). */
    @Implementation
    protected static int mzPolygon_AddRing(long ptr, long ring) {
        GeoData r = GeoData.of(ring);
        if (r == null || (r.type != GeoData.RING && r.type != GeoData.PATH)) {
            return 0;
        }
        GeoData copy = new GeoData(GeoData.RING);
        copy.srid = r.srid;
        copy.coords.addAll(r.copy().coords);
        GeoData.of(ptr).parts.add(copy);
        return 1;
    }

    @Implementation
    protected static int mzPolygon_RemoveRing(long ptr, int index) {
        return GeoData.removePart(ptr, index);
    }

    @Implementation
    protected static long mzPolygon_GetExteriorRing(long ptr) {
        return GeoData.part(ptr, 0);
    }

    @Implementation
    protected static long mzPolygon_GetInnerRing(long ptr, int index) {
        return index < 0 ? 0 : GeoData.part(ptr, index + 1);
    }

    @Implementation
    protected static int mzPolygon_GetRingCount(long ptr) {
        return GeoData.of(ptr).parts.size();
    }

    @Implementation
    protected static double mzPolygon_GetArea(long ptr) {
        return GeoData.area(ptr, 0);
    }

    @Implementation
    protected static double mzPolygon_GetAreaEx(long ptr, int zone) {
        return GeoData.area(ptr, zone);
    }

    @Implementation
    protected static double mzPolygon_GetLength(long ptr) {
        return GeoData.length(ptr, 0);
    }

    @Implementation
    protected static double mzPolygon_GetLengthEx(long ptr, int zone) {
        return GeoData.length(ptr, zone);
    }
}
