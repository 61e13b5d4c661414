/*
 * Concrete cell click listener for the editable list: it reads values and dictionaries from the
 * data provider and reports the edited view to the list view. It owns one PanelListen, made in the
 * constructor and registered as the base panel listener, and passes later data provider and list
 * view changes on to it so the panel saves into the same data.
 */
package com.draderio.mapzone.mzlistview_new.editlist;

import android.content.Context;
import android.widget.TextView;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.IListView;
import com.draderio.mapzone.mzlistview_new.IListViewListen;

public class EditCellListen extends BaseCellListen {
    private IListViewListen listViewListen;
    private IListView listView;
    private PanelListen panelListen;
    private MzListDataProvider dataProvider;

    public EditCellListen(Context context, MzListDataProvider dataProvider) {
        super();
        panelListen = new PanelListen(context, dataProvider);
        setPanelListen(panelListen);
        this.dataProvider = dataProvider;
    }

    public void setListViewListen(IListViewListen viewListen) {
        this.listViewListen = viewListen;
    }

    public void setListView(IListView listView) {
        this.listView = listView;
        panelListen.setMzListView(listView);
    }

    public void setDataProvider(MzListDataProvider dataProvider) {
        this.dataProvider = dataProvider;
        panelListen.setDataProvider(dataProvider);
    }

    @Override
    public void onViewHasFocus(TextView textView, EditCell cell) {
        if (listView != null) {
            listView.setCurrentEditView(textView, cell);
        }
    }

    @Override
    public void editCellView(TextView textView, EditCell cell) {
        // Loads this cell, its field and its value rule into the panel listener before the panel
        // is bound, since PanelListen validates and saves against that state.
        panelListen.initData(textView, cell);

        if (listView != null) {
            listView.setCurrentEditView(textView, cell);
        }
    }

    @Override
    public int beforeShowPanel(TextView textView, EditCell cell) {
        // Without a list view listener the result is 0, so the panel always opens.
        return listViewListen != null ? listViewListen.beforeShowPanel(textView, cell) : 0;
    }

    @Override
    public Dictionary getDictionary(Cell cell) {
        EditCell editcell = (EditCell) cell;
        DataRow row = dataProvider.getDataRow(cell);
        // With no data row for the cell, the dictionary comes from the global DataManager instead
        // of the row.
        if (row == null) {
            return DataManager.getInstance().getDictionary(editcell.getStructField());
        }
        return row.getDictionary(editcell.getStructField());
    }

    @Override
    public String getCellValue(Cell cell) {
        return dataProvider.getData(cell);
    }
}
