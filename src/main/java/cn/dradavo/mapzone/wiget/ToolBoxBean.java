/*
 * Holds one tool entry's image resource id and name, and defines the button and tab mode values
 * that the tool widgets compare against.
 */
package cn.dradavo.mapzone.wiget;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ToolBoxBean {
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeLimit {}

    public static final int MODE_BUTTON = 0;
    public static final int MODE_TAB = 1;

    private int img;
    private String action;
    /**
     * Neither constructor sets it, so it stays 0, which equals MODE_BUTTON.
     */
    protected int mode;

    public ToolBoxBean(){}

    public ToolBoxBean(int img, String action) {
        this.img = img;
        this.action = action;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public String getName() {
        return action;
    }

    public void setName(String action) {
        this.action = action;
    }


}
