// Stand-in for the native side of mzMultiPoint.
package com.lorvetec.shadows;

import com.lorvetec.api.geometry.mzMultiPoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(mzMultiPoint.class)
public class ShadowMzMultiPoint {

    @Implementation
    protected static long mzMultiPoint_Create() {
        return new GeoData(GeoData.MULTIPOINT).handle();
    }

    @Implementation
    protected static int mzMultiPoint_AddPoint(long ptr, long point) {
        GeoData p = GeoData.of(point);
        return p == null ? 0 : mzMultiPoint_AddPoint_ByXY(ptr, p.x, p.y);
    }

    @Implementation
    protected static int mzMultiPoint_AddPoint_ByXY(long ptr, double x, double y) {
        GeoData g = GeoData.of(ptr);
        GeoData p = new GeoData(GeoData.POINT);
        p.srid = g.srid;
        p.x = x;
        p.y = y;
        g.parts.add(p);
        return 1;
    }

    @Implementation
    protected static void mzMultiPoint_GetPoint(long ptr, int index, long point) {
        GeoData g = GeoData.of(ptr);
        GeoData p = GeoData.of(point);
        if (p != null && index >= 0 && index < g.parts.size()) {
            p.x = g.parts.get(index).x;
            p.y = g.parts.get(index).y;
        }
    }

    @Implementation
    protected static int mzMultiPoint_GetPointCount(long ptr) {
        return GeoData.of(ptr).parts.size();
    }
}
