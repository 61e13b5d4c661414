/*
 * Hooks a host receives for title clicks, taps on non-editable cells, showing an edit panel, and
 * before and after a cell's text changes.
 */
package com.draderio.mapzone.mzlistview_new;

import android.view.View;

public interface IListViewListen {
    void onClickTitle(View titleView, int column);

    void onClickUnEditableCell(Cell cell, View panel);

    int beforeShowPanel(View panel, Cell cell);

    boolean beforeCellChange(Cell cell, String newText);

    boolean afterCellChanged(Cell cell, String newText);
}
