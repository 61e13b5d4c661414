/*
 * Holds one list row's TextViews keyed by field name, together with the row's position, and
 * refreshes them from the DataRow the container returns for that position. setPosition must be
 * kept current when the holder is rebound, because both refresh methods look the row up by it. If
 * the container has no row, nothing changes.
 */
package com.draderio.mapzone.mzlistview;

import android.widget.TextView;

import com.draderio.mapzone.data.core.DataRow;

import java.util.HashMap;
import java.util.Set;

class ViewHolder {

    private int position;
    private HashMap<String, TextView> childs = new HashMap<String, TextView>(10);
    private IContainer container;

    public ViewHolder(IContainer container) {
        this.container = container;
    }

    public void addView(String fieldName, TextView value) {
        childs.put(fieldName, value);
    }

    public TextView getView(String fieldName) {
        return childs.get(fieldName);
    }

    /**
     * Each view's tag is cast to a Cell and passed with the row to CreateHelper. A view whose tag
     * is not a Cell throws ClassCastException.
     */
    public void refresh() {
        DataRow dataRow = container.getDataRow(position);
        if (dataRow != null) {
            Set<String> keys = childs.keySet();
            for (String field : keys) {
                TextView textView = getView(field);
                if (textView != null) {
                    Cell cell = (Cell) textView.getTag();
                    CreateHelper.updateCellViewValue(textView, cell, dataRow);
                }
            }
        }
    }

    public void refresh(String fieldName) {
        DataRow dataRow = container.getDataRow(position);
        if (dataRow != null) {
            TextView textView = getView(fieldName);
            if (textView != null) {
                // Sets the text straight from getValueName and does not read the view's tag,
                // unlike the full refresh.
                String value = dataRow.getValueName(fieldName);
                textView.setText(value);
            }
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
