/*
 * Callback that receives the row list each time MzList adds, removes or replaces its rows.
 */
package com.draderio.mapzone.mzlistview;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;

public interface IListSizeChangeListen {
    public void onSizeChange(ArrayList<DataRow> datas);
}
