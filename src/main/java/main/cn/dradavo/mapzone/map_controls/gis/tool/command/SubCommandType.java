/*
 * Kinds of sub-command, as stored in the type field of SubCommand.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.command;

public enum SubCommandType {
    SubCommandExecute,//立即执行
    SubCommandState//有两种状态
}
