// Stand-in for the native side of mzMultiPolygon.
package com.lorvetec.shadows;

import com.lorvetec.api.geometry.mzMultiPolygon;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(mzMultiPolygon.class)
public class ShadowMzMultiPolygon {

    @Implementation
    protected static long mzMultiPolygon_Create() {
        return new GeoData(GeoData.MULTIPOLYGON).handle();
    }

    /** Adds the ring as a new polygon of its own. */
    @Implementation
    protected static int mzMultiPolygon_AddRing(long ptr, long ring) {
        GeoData polygon = new GeoData(GeoData.POLYGON);
        if (ShadowMzPolygon.mzPolygon_AddRing(polygon.handle(), ring) != 1) {
            NativeHandles.release(polygon.handle());
            return 0;
        }
        GeoData.of(ptr).parts.add(polygon);
        return 1;
    }

    /** Adds a copy of the polygon. */
    @Implementation
    protected static int mzMultiPolygon_AddPolygon(long ptr, long polygon) {
        GeoData p = GeoData.of(polygon);
        if (p == null || p.type != GeoData.POLYGON) {
            return 0;
        }
        GeoData.of(ptr).parts.add(p.copy());
        return 1;
    }

    @Implementation
    protected static int mzMultiPolygon_RemovePolygon(long ptr, int index) {
        return GeoData.removePart(ptr, index);
    }

    @Implementation
    protected static long mzMultiPolygon_GetPolygon(long ptr, int index) {
        return GeoData.part(ptr, index);
    }

    @Implementation
    protected static int mzMultiPolygon_GetPolygonCount(long ptr) {
        return GeoData.of(ptr).parts.size();
    }

    @Implementation
    protected static double mzMultiPolygon_GetArea(long ptr) {
        return GeoData.area(ptr, 0);
    }

    @Implementation
    protected static double mzMultiPolygon_GetAreaEx(long ptr, int zone) {
        return GeoData.area(ptr, zone);
    }

    @Implementation
    protected static double mzMultiPolygon_GetLength(long ptr) {
        return GeoData.length(ptr, 0);
    }

    @Implementation
    protected static double mzMultiPolygon_GetLengthEx(long ptr, int zone) {
        return GeoData.length(ptr, zone);
    }
}
