/*
 * Holds the state of one named sub-command: its kind, whether it is enabled and whether it is
 * checked. After construction only the enabled and checked flags can be changed.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.command;

public class SubCommand {
    private String caption;
    private String name;
    private SubCommandType subCommandType;
    private boolean enable;
    private boolean check;

    public SubCommand(String name, SubCommandType subcommandstate, boolean enable, boolean check) {
        this.name = name;
        this.subCommandType = subcommandstate;
        this.enable = enable;
        this.check = check;
    }


    public String getName() {
        return null;
    }

    public void setEnable(boolean e) {
        this.enable = e;
    }

    public void setCheck(boolean c) {
        this.check = c;
    }

}
