/*
 * Supplies a custom layout for each row's action area, replacing the built-in action popup.
 */
package com.draderio.mapzone.widget.customlistview;

import android.view.View;

import com.draderio.mapzone.data.core.DataRow;

public interface CustomListViewListener {

    public boolean onShowActionClick(View anchorView,int position,DataRow dataRow);
    public View getShowActionLayout();
}
