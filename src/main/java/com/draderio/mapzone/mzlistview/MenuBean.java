package com.draderio.mapzone.mzlistview;

import android.view.View;

import com.draderio.mapzone.swipelistview.Menu;

/**
 * The tag of a row menu's item: the menu bar (whose tag is the row) and the menu.
 */
public class MenuBean {
    private View menuBar;
    private Menu menu;

    public MenuBean(View menuBar, Menu menu) {
        this.menuBar = menuBar;
        this.menu = menu;
    }

    public View getMenuBar() {
        return menuBar;
    }

    public Menu getMenu() {
        return menu;
    }
}
