/*
 * Read-only contract for polygon symbols: fill flag, border width and border and fill colours.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;

public interface IPolygonSymbol extends ISymbol {
    boolean isFill();
    float getBorderWidth();
    int getBorderColor();
    int getFillColor();
}
