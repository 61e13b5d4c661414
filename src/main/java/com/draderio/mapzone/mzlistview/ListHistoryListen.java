/*
 * Opens a history panel for the list cell that was clicked. onClick first asks any open panel to
 * close, and stops if it refuses. It then reads the Cell from the view's tag, marks the view as
 * the one being edited, primes the shared PanelListen, and shows the panel with the stored parent
 * and layout id. The clicked view is kept so that clearing records can refresh its history.
 * setShowPanelLayoutId and setPanelParentView only affect panels opened after they are called.
 */
package com.draderio.mapzone.mzlistview;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzform.panel.HistoryPanel;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.mzform.view.CellEditText;

public class ListHistoryListen implements View.OnClickListener {
    private final PanelListen panelListen;
    private final IListView listView;
    /**
     * Last clicked cell view; onClick sets it after the panel is shown, and clearListen refreshes
     * its history.
     */
    private CellEditText valueView;

    public ListHistoryListen(IListView listView, PanelListen panelListen) {
        this.listView = listView;
        this.panelListen = panelListen;
    }

    /**
     * Shared by every panel this listener opens, so a clear always refreshes the most recently
     * clicked view.
     */
    private HistoryPanel.ClearRecordListen clearListen = new HistoryPanel.ClearRecordListen() {

        @Override
        public void onClearRecords() {
            valueView.refreshHistory();
        }
    };

    @Override
    public void onClick(View tableView) {
        IBasePanel currettPanel = InputTemplate.getCurrentPanel();
        // close() returning false keeps the current panel open and makes this click do nothing.
        if (currettPanel == null || currettPanel.close()) {
            if (tableView instanceof TextView) {
                TextView view = (TextView) tableView;
                // Item views must carry their Cell as the tag; the same view is later cast to
                // CellEditText, so it must be one.
                Cell cell = (Cell) tableView.getTag();
                listView.setCurrentEditView(view);
                StructField f = cell.getStructField();
                panelListen.initData(view, cell, f);
                // The panel title joins table and field, for example "roads-width".
                String titleString = cell.getTableName() + "-" + cell.getField();
                HistoryPanel panel = InputTemplate.createHistoryPanel(f, titleString);
                panel.setPanelListen(panelListen);
                panel.setClearListen(clearListen);
                panel.setPanelParent(panelParentView);
                panel.setShowLaoutId(showLayoutId);
                // The view's context must be a FragmentActivity, or this cast throws.
                panel.show((FragmentActivity) tableView.getContext());
                valueView = (CellEditText) view;

            }
        }
    }

    private StructField getStructField(String tableName, String fieldName) {
        Table table = DataManager.getInstance().getTableByName(tableName);
        if (table != null) {
            Struct struct = table.getStructInfo();
            StructField f = struct.getStructField(fieldName);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * -1 until setShowPanelLayoutId is called, and it is passed to each panel unchanged.
     */
    private int showLayoutId = -1;

    public void setShowPanelLayoutId(int showPanelLayoutId) {
        this.showLayoutId = showPanelLayoutId;
    }

    /**
     * Stays null until setPanelParentView is called, and is handed to each panel as is.
     */
    private FrameLayout panelParentView;

    public void setPanelParentView(FrameLayout panelParentView) {
        this.panelParentView = panelParentView;
    }

}
