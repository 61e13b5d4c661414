// Stand-in for the native side of mzCoordinateTransform: proj4j between two srids, with seven datum parameters.
package com.lorvetec.shadows;

import com.lorvetec.api.spatialreference.mzCoordinateTransform;

import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.ProjCoordinate;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The source datum shifts to the destination's by the seven parameters given (dx, dy, dz in metres,
 * rotations in arc seconds, scale in ppm); without them the two datums are taken to coincide.
 */
@Implements(mzCoordinateTransform.class)
public class ShadowMzCoordinateTransform {

    static final class State {
        int from;
        int to;
        CoordinateTransform transform;
        double correctedX;
        double correctedY;
    }

    private static State state(long ptr) {
        return NativeHandles.get(ptr);
    }

    @Implementation
    protected long mzCoordinateTransformation_Create() {
        return NativeHandles.put(new State());
    }

    @Implementation
    protected void mzCoordinateTransformation_Destroy(long ptr) {
        NativeHandles.release(ptr);
    }

    @Implementation
    protected boolean mzCoordinateTransformation_SetCoordinateSystem(long ptr, int from, int to, double[] params) {
        State s = state(ptr);
        s.from = from;
        s.to = to;
        CoordinateReferenceSystem source = SpatialRefs.crs(from, params);
        CoordinateReferenceSystem target = SpatialRefs.crs(to, null);
        s.transform = source == null || target == null ? null : SpatialRefs.TRANSFORMS.createTransform(source, target);
        return s.transform != null;
    }

    @Implementation
    protected int mzCoordinateTransformation_GetSrcCoordinateSystem(long ptr) {
        return state(ptr).from;
    }

    @Implementation
    protected int mzCoordinateTransformation_GetDesCoordinateSystem(long ptr) {
        return state(ptr).to;
    }

    /** The last point transformed (or the one set), in the destination system. */
    @Implementation
    protected double mzCoordinateTransformation_GetCorrectedX(long ptr) {
        return state(ptr).correctedX;
    }

    @Implementation
    protected double mzCoordinateTransformation_GetCorrectedY(long ptr) {
        return state(ptr).correctedY;
    }

    @Implementation
    protected void mzCoordinateTransformation_SetCorrectedValue(long ptr, double x, double y) {
        state(ptr).correctedX = x;
        state(ptr).correctedY = y;
    }

    private static boolean transform(State s, double[] xy, int offset) {
        if (s.transform == null) {
            return false;
        }
        ProjCoordinate out = new ProjCoordinate();
        try {
            s.transform.transform(new ProjCoordinate(xy[offset], xy[offset + 1]), out);
        } catch (RuntimeException e) {
            return false;
        }
        if (Double.isNaN(out.x) || Double.isNaN(out.y)) {
            return false;
        }
        xy[offset] = out.x;
        xy[offset + 1] = out.y;
        s.correctedX = out.x;
        s.correctedY = out.y;
        return true;
    }

    /** count: the number of values in xy, two a point. */
    @Implementation
    protected double[] mzCoordinateTransformation_TransformPoints2D(long ptr, long count, double[] xy) {
        double[] result = xy.clone();
        for (int i = 0; i + 1 < count; i += 2) {
            transform(state(ptr), result, i);
        }
        return result;
    }

    @Implementation
    protected boolean mzCoordinateTransformation_transformByPt(long ptr, double[] point) {
        return point != null && point.length >= 2 && transform(state(ptr), point, 0);
    }

    /** Transforms every vertex in place and gives the geometry the destination srid. */
    @Implementation
    protected boolean mzCoordinateTransformation_transformByGeo(long ptr, long geo) {
        State s = state(ptr);
        GeoData g = GeoData.of(geo);
        if (g == null || s.transform == null) {
            return false;
        }
        List<Coordinate> all = g.allCoordinates();
        double[] xy = new double[2];
        for (int i = 0; i < all.size(); i++) {
            xy[0] = all.get(i).x;
            xy[1] = all.get(i).y;
            if (!transform(s, xy, 0)) {
                return false;
            }
            all.set(i, new Coordinate(xy[0], xy[1]));
        }
        g.setAllCoordinates(all, 0);
        ShadowMzGeometry.mzGeometry_SetSrid(geo, s.to);
        return true;
    }
}
