/*
 * Holds one bottom menu entry for the details screen: an id, a label and an icon resource id.
 * Every constructor passes through the three-argument one, which turns a null label into an empty
 * string. isEmpty treats an entry with no label and no positive icon id as blank.
 */
package cn.dradavo.mapzone.bean;

import android.text.TextUtils;

/**
 * 作用：详情底部按钮命名Bean
 */
public class DetailsMenusBean {

    private int id;

    // 菜单名称
    private String menuName;

    // 图标
    private int menuImgResourceId;

    public DetailsMenusBean() {
        this(1, "", 0);
    }

    public DetailsMenusBean(String menuName, int menuImgResourceId) {
        this(1, menuName, menuImgResourceId);
    }

    public DetailsMenusBean(int id, String menuName, int menuImgResourceId) {
        this.id = id;
        this.menuName = menuName == null ? "" : menuName;
        this.menuImgResourceId = menuImgResourceId;
    }

    public int getId() {
        return id;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public int getMenuImgResourceId() {
        return menuImgResourceId;
    }

    public void setMenuImgResourceId(int menuImgResourceId) {
        this.menuImgResourceId = menuImgResourceId;
    }

    /**
     * Both checks must hold: a label with icon id 0, or icon 5 with an empty label, is not empty;
     * a null label set later counts as empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(menuName) && menuImgResourceId <= 0;
    }
}
