// Stand-in for the native side of mzGeometrySet: a list of geometries.
package com.lorvetec.shadows;

import com.lorvetec.api.geometry.mzGeometrySet;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(mzGeometrySet.class)
public class ShadowMzGeometrySet {

    /** The geometries of a set handle. */
    @SuppressWarnings("unchecked")
    public static List<GeoData> of(long ptr) {
        Object o = NativeHandles.get(ptr);
        return o instanceof List ? (List<GeoData>) o : new ArrayList<GeoData>();
    }

    @Implementation
    protected static long mzGeometrySet_Create() {
        return NativeHandles.put(new ArrayList<GeoData>());
    }

    @Implementation
    protected static void mzGeometrySet_Destroy(long ptr) {
        NativeHandles.release(ptr);
    }

    @Implementation
    protected static int mzGeometrySet_AddGeometry(long ptr, long geo) {
        GeoData g = GeoData.of(geo);
        if (g == null) {
            return 0;
        }
        of(ptr).add(g);
        return 1;
    }

    @Implementation
    protected static int mzGeometrySet_GetGeometryCount(long ptr) {
        return of(ptr).size();
    }

    @Implementation
    protected static long mzGeometrySet_GetGeometry(long ptr, int index) {
        List<GeoData> set = of(ptr);
        return index < 0 || index >= set.size() ? 0 : set.get(index).handle();
    }
}
