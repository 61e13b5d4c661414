/*
 * Shared defaults: pin anchor point (0.5, 1.0) and two animation durations, 250 and 500.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.views.util.constants;

import android.graphics.PointF;

public interface MapViewConstants {
    PointF DEFAULT_PIN_ANCHOR = new PointF(0.5f, 1.0f);

    int ANIMATION_DURATION_SHORT = 250;
    int ANIMATION_DURATION_DEFAULT = 500;

}
