// Stand-in for the native side of mzEnvelope: a rectangle.
package com.lorvetec.shadows;

import com.lorvetec.api.geometry.mzEnvelope;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(mzEnvelope.class)
public class ShadowMzEnvelope {

    @Implementation
    protected static long mzEnvelope_Create() {
        return new GeoData(GeoData.ENVELOPE).handle();
    }

    /** {left, top, right, bottom} */
    @Implementation
    protected static double[] mzEnvelope_GetBounds(long ptr) {
        GeoData g = GeoData.of(ptr);
        return new double[] {g.x, g.y2, g.x2, g.y};
    }

    @Implementation
    protected static void mzEnvelope_SetBounds(long ptr, double left, double top, double right, double bottom) {
        GeoData g = GeoData.of(ptr);
        g.x = left;
        g.y2 = top;
        g.x2 = right;
        g.y = bottom;
    }
}
