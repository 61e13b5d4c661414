/*
 * Callback that maps a world location to screen pixel coordinates as floats.
 */
package com.draderio.mapzone.uniform.panel;

import android.location.Location;

public interface DisplayWorldToPixelPointListener {
    public float[] getPixelPoint(Location worldPoint);
}
