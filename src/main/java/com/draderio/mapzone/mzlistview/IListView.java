/*
 * Operations a list view exposes for resizing its panel, tracking the edited TextView, clearing
 * focus and finding a cell's TextView by item position and field.
 */
package com.draderio.mapzone.mzlistview;

import android.widget.TextView;

public interface IListView {
    public void onPanelSizeChange(int previewWidth, int viewWidth);

    public void setCurrentEditView(TextView currentEditView);

    public void clearFocusView();

    public TextView getCellView(int itemPositon, String field);
}
