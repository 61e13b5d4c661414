// Stand-in for the native side of mzRing: a path that bounds an area.
package com.lorvetec.shadows;

import com.lorvetec.api.geometry.mzRing;

import org.locationtech.jts.algorithm.Orientation;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(mzRing.class)
public class ShadowMzRing {

    @Implementation
    protected static long mzRing_Create() {
        return new GeoData(GeoData.RING).handle();
    }

    @Implementation
    protected static long mzRing_CreateI(int type) {
        return mzRing_Create();
    }

    @Implementation
    protected static int mzRing_AddPoint(long ptr, long point) {
        return ShadowMzPath.mzPath_AddPoint(ptr, point);
    }

    @Implementation
    protected static int mzRing_AddPoint_ByXY(long ptr, double x, double y) {
        return ShadowMzPath.mzPath_AddPoint_ByXY(ptr, x, y);
    }

    @Implementation
    protected static int mzRing_InsertPoint(long ptr, int index, long point) {
        return ShadowMzPath.mzPath_InsertPoint(ptr, index, point);
    }

    @Implementation
    protected static int mzRing_UpdatePoint(long ptr, int index, long point) {
        return ShadowMzPath.mzPath_UpdatePoint(ptr, index, point);
    }

    @Implementation
    protected static int mzRing_RemovePoint(long ptr, int index) {
        return ShadowMzPath.mzPath_RemovePoint(ptr, index);
    }

    @Implementation
    protected static double mzRing_GetArea(long ptr) {
        return GeoData.area(ptr, 0);
    }

    @Implementation
    protected static int mzRing_IsClockwise(long ptr) {
        GeoData g = GeoData.of(ptr);
        return g.coords.size() > 2 && !Orientation.isCCW(g.toJts().getCoordinates()) ? 1 : 0;
    }
}
