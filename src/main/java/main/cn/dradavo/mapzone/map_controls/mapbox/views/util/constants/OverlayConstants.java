/*
 * Overlay flags: debug mode off, Integer.MIN_VALUE as a not-set marker, minimap zoom difference 3.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.views.util.constants;

public interface OverlayConstants {
    boolean DEBUGMODE = false;

    int NOT_SET = Integer.MIN_VALUE;

    int DEFAULT_ZOOMLEVEL_MINIMAP_DIFFERENCE = 3;

}
