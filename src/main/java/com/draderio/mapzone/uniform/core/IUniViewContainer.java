/*
 * Declares what a host of form cells must supply: data rows by table and row, reading and writing
 * cell values, scroll control and a list-view listener.
 */
package com.draderio.mapzone.uniform.core;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.widget.listview.UniListViewListener;

public interface IUniViewContainer {
    DataRow getDataRow(String table, int row);
    String getValue(UniValueCell cell);
    void setValue(UniValueCell cell, String value);
    void resetPosition();
    void startScroll(int deltaX, int deltaY, int dstX, int dstY);
    UniListViewListener getListViewListener();
}
