/*
 * Lets a tool expose named sub-commands, both to read their state and to run them.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.command;

public interface ICommand {

    /**
     * 通过子命令名称获取子命令状态
     */
    public SubCommand getSubCommand(String subCommandName);

    /**
     * 执行子命令
     */
    public boolean doSubCommand(String subCommandName);
}
