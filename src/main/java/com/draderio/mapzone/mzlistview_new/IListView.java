/*
 * Operations a cell-based list offers its editors: find, refresh, read and write a cell's text,
 * track the focused edit view, and react to size, value and next-cell changes.
 */
package com.draderio.mapzone.mzlistview_new;

import android.widget.TextView;

import com.draderio.mapzone.mzlistview_new.editlist.EditCell;

public interface IListView {

    TextView getCellView(Cell cell);

    void onEditNextCell(EditCell cell);

    void refresh(Cell cell);

    void onPanelSizeChange(int width, int height);

    void onCellValueChange(EditCell cell);

    String getData(Cell cell);

    void setData(Cell cell, String data);

    void onWidthChange(int width);

    void setCurrentEditView(TextView nextCellView, Cell cell);

    void clearFocusView();
}
