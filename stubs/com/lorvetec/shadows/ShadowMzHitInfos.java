// Stand-in for the native side of mzHitInfos: the hits of a hit test, each {atPoint, point, path, polygon}.
package com.lorvetec.shadows;

import com.lorvetec.api.geometry.mzHitInfos;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(mzHitInfos.class)
public class ShadowMzHitInfos {

    @SuppressWarnings("unchecked")
    static List<int[]> of(long ptr) {
        Object o = NativeHandles.get(ptr);
        return o instanceof List ? (List<int[]>) o : new ArrayList<int[]>();
    }

    @Implementation
    protected static long mzHitInfos_Create() {
        return NativeHandles.put(new ArrayList<int[]>());
    }

    @Implementation
    protected static void mzHitInfos_Destroy(long ptr) {
        NativeHandles.release(ptr);
    }

    @Implementation
    protected static int mzHitInfos_GetHitInfoCount(long ptr) {
        return of(ptr).size();
    }

    @Implementation
    protected static long mzHitInfos_GetHitInfo(long ptr, int index) {
        List<int[]> hits = of(ptr);
        return index < 0 || index >= hits.size() ? 0 : NativeHandles.put(hits.get(index));
    }

    /** Only hits are recorded, so every info counts. */
    @Implementation
    protected static int mzHitInfos_GetHitedCount(long ptr) {
        return of(ptr).size();
    }
}
