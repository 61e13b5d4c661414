// Stand-in for the native side of mzMultiLineString.
package com.lorvetec.shadows;

import com.lorvetec.api.geometry.mzMultiLineString;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(mzMultiLineString.class)
public class ShadowMzMultiLineString {

    @Implementation
    protected static long mzMultiLineString_Create() {
        return new GeoData(GeoData.MULTILINE).handle();
    }

    /** Adds a copy of the path. */
    @Implementation
    protected static int mzMultiLineString_AddPath(long ptr, long path) {
        GeoData p = GeoData.of(path);
        if (p == null || (p.type != GeoData.PATH && p.type != GeoData.RING)) {
            return 0;
        }
        GeoData.of(ptr).parts.add(p.copy());
        return 1;
    }

    @Implementation
    protected static int mzMultiLineString_RemovePath(long ptr, int index) {
        return GeoData.removePart(ptr, index);
    }

    @Implementation
    protected static long mzMultiLineString_GetPath(long ptr, int index) {
        return GeoData.part(ptr, index);
    }

    @Implementation
    protected static int mzMultiLineString_GetPathCount(long ptr) {
        return GeoData.of(ptr).parts.size();
    }

    @Implementation
    protected static double mzMultiLineString_GetLength(long ptr) {
        return GeoData.length(ptr, 0);
    }

    @Implementation
    protected static double mzMultiLineString_GetLengthEx(long ptr, int zone) {
        return GeoData.length(ptr, zone);
    }
}
