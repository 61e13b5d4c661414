/*
 * Empty class with no fields or methods of its own.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data;

public class IFieldInfo {
}
