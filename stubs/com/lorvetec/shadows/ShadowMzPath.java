// Stand-in for the native side of mzPath: a list of vertices.
package com.lorvetec.shadows;

import com.lorvetec.api.geometry.mzPath;

import java.util.Collections;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(mzPath.class)
public class ShadowMzPath {

    @Implementation
    protected static long mzPath_Create() {
        return new GeoData(GeoData.PATH).handle();
    }

    @Implementation
    protected static long mzPath_CreateI(int type) {
        return mzPath_Create();
    }

    @Implementation
    protected static int mzPath_AddPoint(long ptr, long point) {
        GeoData p = GeoData.of(point);
        return p == null ? 0 : mzPath_AddPoint_ByXY(ptr, p.x, p.y);
    }

    @Implementation
    protected static int mzPath_AddPoint_ByXY(long ptr, double x, double y) {
        GeoData.of(ptr).coords.add(new Coordinate(x, y));
        return 1;
    }

    @Implementation
    protected static int mzPath_InsertPoint(long ptr, int index, long point) {
        List<Coordinate> c = GeoData.of(ptr).coords;
        GeoData p = GeoData.of(point);
        if (p == null || index < 0 || index > c.size()) {
            return 0;
        }
        c.add(index, new Coordinate(p.x, p.y));
        return 1;
    }

    @Implementation
    protected static int mzPath_UpdatePoint(long ptr, int index, long point) {
        List<Coordinate> c = GeoData.of(ptr).coords;
        GeoData p = GeoData.of(point);
        if (p == null || index < 0 || index >= c.size()) {
            return 0;
        }
        c.set(index, new Coordinate(p.x, p.y));
        return 1;
    }

    @Implementation
    protected static int mzPath_RemovePoint(long ptr, int index) {
        List<Coordinate> c = GeoData.of(ptr).coords;
        if (index < 0 || index >= c.size()) {
            return 0;
        }
        c.remove(index);
        return 1;
    }

    @Implementation
    protected static int mzPath_GetPoint(long ptr, int index, long point) {
        List<Coordinate> c = GeoData.of(ptr).coords;
        GeoData p = GeoData.of(point);
        if (p == null || index < 0 || index >= c.size()) {
            return 0;
        }
        p.x = c.get(index).x;
        p.y = c.get(index).y;
        return 1;
    }

    /** x0, y0, x1, y1, ... */
    @Implementation
    protected static double[] mzPath_GetPoints(long ptr) {
        List<Coordinate> c = GeoData.of(ptr).coords;
        double[] xy = new double[c.size() * 2];
        for (int i = 0; i < c.size(); i++) {
            xy[2 * i] = c.get(i).x;
            xy[2 * i + 1] = c.get(i).y;
        }
        return xy;
    }

    @Implementation
    protected static int mzPath_GetPointCount(long ptr) {
        return GeoData.of(ptr).coords.size();
    }

    @Implementation
    protected static double mzPath_GetLength(long ptr) {
        return GeoData.length(ptr, 0);
    }

    @Implementation
    protected static double mzPath_GetLengthEx(long ptr, int zone) {
        return GeoData.length(ptr, zone);
    }

    @Implementation
    protected static int mzPath_IsClosed(long ptr) {
        List<Coordinate> c = GeoData.of(ptr).coords;
        return c.size() > 2 && c.get(0).equals2D(c.get(c.size() - 1)) ? 1 : 0;
    }

    @Implementation
    protected static void mzPath_Reverse(long ptr) {
        Collections.reverse(GeoData.of(ptr).coords);
    }

    @Implementation
    protected boolean mzPath_ReplaceAllPoints(long ptr, int pointsCount, double[] xy) {
        GeoData g = GeoData.of(ptr);
        if (g == null || xy == null || xy.length < 2 * pointsCount) {
            return false;
        }
        g.coords.clear();
        for (int i = 0; i < pointsCount; i++) {
            g.coords.add(new Coordinate(xy[2 * i], xy[2 * i + 1]));
        }
        return true;
    }
}
