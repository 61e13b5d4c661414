/*
 * Enumerates the two command kinds; it carries no fields or behaviour of its own.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.command;

public enum CommandType {
    CommandTool,
    CommandExecute
}
