/*
 * An overlay that paints itself on a canvas, given the map view transform.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.toolbase;

import android.graphics.Canvas;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public interface IDecoration {
    void draw(Canvas canvas, MapViewTransform viewTransform);
}
