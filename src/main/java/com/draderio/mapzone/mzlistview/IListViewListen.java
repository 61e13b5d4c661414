/*
 * Callbacks a list view hands control to around showing an input panel for a cell, before and
 * after a cell value changes, title clicks, row removal, supplying new rows and clicks on
 * uneditable cells. initStateAndValue gets an IContainer, through which it can read and set values
 * and YN states by field and row.
 */
package com.draderio.mapzone.mzlistview;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draderio.mapzone.data.core.DataRow;

public interface IListViewListen {
    public int beforeShowPanel(CellListen cellListen, View tableView, Cell cell);

    public boolean beforeCellChange(Cell cell, String value);

    public boolean afterCellChanged(Cell cell, String value);

    public DataRow getNewDataRow();

    @Deprecated
    public String getWarningWriteMsg(View rowView, Cell cell);

    public void onClickTitleView(TextView view, Column column);

    public boolean onRemoveItem(final int itemPosition, DataRow item);

    public void initStateAndValue(IContainer mzListContainer);

    public void onClickUnEditableCell(Cell cell, EditText edittext);
}
