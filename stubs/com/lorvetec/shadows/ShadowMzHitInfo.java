// Stand-in for the native side of mzHitInfo: one hit, {atPoint, point, path, polygon}.
package com.lorvetec.shadows;

import com.lorvetec.api.geometry.mzHitInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(mzHitInfo.class)
public class ShadowMzHitInfo {

    private static int field(long ptr, int i) {
        int[] hit = NativeHandles.get(ptr);
        return hit == null ? -1 : hit[i];
    }

    @Implementation
    protected static void mzHitInfo_Destroy(long ptr) {
        NativeHandles.release(ptr);
    }

    @Implementation
    protected static int mzHitInfo_IsAtPoint(long ptr) {
        return field(ptr, 0);
    }

    @Implementation
    protected static int mzHitInfo_GetPointIndex(long ptr) {
        return field(ptr, 1);
    }

    @Implementation
    protected static int mzHitInfo_GetPathIndex(long ptr) {
        return field(ptr, 2);
    }

    @Implementation
    protected static int mzHitInfo_GetPolygonIndex(long ptr) {
        return field(ptr, 3);
    }
}
