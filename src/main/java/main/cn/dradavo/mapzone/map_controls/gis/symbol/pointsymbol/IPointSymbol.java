/*
 * Point symbol contract that adds drawing directly at an already computed screen position.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol;

import android.graphics.Canvas;
import android.graphics.PointF;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;

public interface IPointSymbol extends ISymbol {

  void draw(PointF screenPoint, Canvas c);

}
