/*
 * Pairs one DataRow with a list of BusinessAction entries for a list item. The action list starts
 * empty, and getActionList returns the stored list itself, so callers can add to it.
 */
package com.draderio.mapzone.widget.listview;

import com.draderio.mapzone.business.BusinessAction;
import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;
import java.util.List;

public class ItemDataRow {
    private DataRow dataRow = null;
    private List<BusinessAction> actionList = new ArrayList<>();

    public ItemDataRow(DataRow dataRow){this.dataRow = dataRow;}

    public DataRow getDataRow() {return dataRow;}

    public void setDataRow(DataRow dataRow) {this.dataRow = dataRow;}

    public List<BusinessAction> getActionList() {return actionList;}

    public void setActionList(ArrayList<BusinessAction> actionList) { this.actionList = actionList; }
}
