/*
 * Contract for symbols that draw a geometry onto an Android Canvas through a map-to-screen
 * transform, draw a legend, and take an alpha value.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol;

import android.graphics.Canvas;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public interface ISymbol {
	public void drawLegend(Canvas canvas);
	public void draw(IGeometry geometry, Canvas canvas,MapViewTransform mapViewCal);
	public void setAlpha(int alpha);
}
