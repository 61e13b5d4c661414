/*
 * Declares an empty class with no fields or methods.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure;

public class MeasureTool {
}
