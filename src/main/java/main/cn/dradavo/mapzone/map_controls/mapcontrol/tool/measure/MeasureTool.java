package main.cn.forestar.mapzone.map_controls.mapcontrol.tool.measure;

/**
 * Declares no members.
 */
public class MeasureTool {
}
