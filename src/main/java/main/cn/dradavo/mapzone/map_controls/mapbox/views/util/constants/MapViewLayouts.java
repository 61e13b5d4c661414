/*
 * Nine int codes, 1 to 9, naming a three-by-three grid of positions row by row from top-left.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.views.util.constants;

public interface MapViewLayouts {

    int TOP_LEFT = 1;
    int TOP_CENTER = 2;
    int TOP_RIGHT = 3;
    int CENTER_LEFT = 4;
    int CENTER = 5;
    int CENTER_RIGHT = 6;
    int BOTTOM_LEFT = 7;
    int BOTTOM_CENTER = 8;
    int BOTTOM_RIGHT = 9;

}
