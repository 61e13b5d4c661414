package cn.dradavo.mapzone.bean;

import cn.dradavo.mapzone.wiget.ToolBoxBean;

/**
 * One entry of a shortcut tool box: a tool box entry that opens as a button or as a tab.
 */
public class ShortcutToolBoxBean extends ToolBoxBean {

    public ShortcutToolBoxBean(int img, String name, @ModeLimit int mode) {
        super(img, name);
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
