package main.cn.dradavo.mapzone.map_controls.mapbox.constants;

import java.util.Locale;

/**
 * Constants shared by the map view and the web tile sources.
 */
public interface MapboxConstants {
    /**
     * Locale of the URL formats, so that they don't change with the user's language.
     */
    Locale MAPBOX_LOCALE = Locale.US;
}
