package cn.dradavo.mapzone.bean;

/**
 * One entry of a shortcut tool box: its icon, its name and the mode it opens in.
 */
public class ShortcutToolBoxBean {
    private int img;
    private String name;
    private int mode;

    public ShortcutToolBoxBean(int img, String name, int mode) {
        this.img = img;
        this.name = name;
        this.mode = mode;
    }

    public int getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public int getMode() {
        return mode;
    }
}
