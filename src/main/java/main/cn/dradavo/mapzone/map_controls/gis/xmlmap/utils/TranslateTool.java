/*
 * An empty public class; it declares no fields or methods.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils;

public class TranslateTool {
}
