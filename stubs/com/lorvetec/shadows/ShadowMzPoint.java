// Stand-in for the native side of mzPoint.
package com.lorvetec.shadows;

import com.lorvetec.api.geometry.mzPoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(mzPoint.class)
public class ShadowMzPoint {

    @Implementation
    protected static long mzPoint_Create() {
        return new GeoData(GeoData.POINT).handle();
    }

    @Implementation
    protected static long mzPoint_CreateI(double x, double y) {
        GeoData g = new GeoData(GeoData.POINT);
        g.x = x;
        g.y = y;
        return g.handle();
    }

    @Implementation
    protected static double mzPoint_GetX(long ptr) {
        return GeoData.of(ptr).x;
    }

    @Implementation
    protected static void mzPoint_SetX(long ptr, double x) {
        GeoData.of(ptr).x = x;
    }

    @Implementation
    protected static double mzPoint_GetY(long ptr) {
        return GeoData.of(ptr).y;
    }

    @Implementation
    protected static void mzPoint_SetY(long ptr, double y) {
        GeoData.of(ptr).y = y;
    }
}
