/*
 * Line symbol contract that adds line colour, line width and border width to ISymbol.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;

public interface IPolylineSymbol extends ISymbol {
  int getLineColor();

  float getLineWidth();

  float getBorderWidth();
}
