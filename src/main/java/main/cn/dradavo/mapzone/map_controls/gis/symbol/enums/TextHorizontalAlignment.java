/*
 * Declares a horizontal text alignment enum that has no constants.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol.enums;

public enum TextHorizontalAlignment {
  ;
}
