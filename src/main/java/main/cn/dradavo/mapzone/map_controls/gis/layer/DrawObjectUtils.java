/*
 * Passes a geometry, canvas and map transform to the symbol's own draw method; a null symbol
 * throws NullPointerException.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer;

import android.graphics.Canvas;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class DrawObjectUtils {
	/**
	 * 描画
	 * @param symbol
	 * @param geometry
	 * @param c
	 * @param mapViewTransform
	 */
	public static void draw(ISymbol symbol, IGeometry geometry,  Canvas c, MapViewTransform mapViewTransform){
		symbol.draw(geometry, c, mapViewTransform);
	}

}
