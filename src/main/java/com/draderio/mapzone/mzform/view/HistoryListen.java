/*
 * Handles taps on a value cell's history control. It closes any open input panel, binds the tapped
 * cell into the shared panel listener, and shows a history panel for that cell's field. The view
 * it last opened is kept, so clearing the panel's records refreshes that view's history.
 */
package com.draderio.mapzone.mzform.view;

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
import com.draderio.mapzone.uniform.core.UniValueCell;

public class HistoryListen implements View.OnClickListener {
	private IFormView formView;
	private UniFormViewPanelListen panelListen;
	/**
	 * Reads valueView only when records are cleared, so it acts on the cell from the most recent
	 * onClick.
	 */
	private HistoryPanel.ClearRecordListen clearListen = new HistoryPanel.ClearRecordListen() {
					@Override
					public void onClearRecords() {
						valueView.refreshHistory();
					}
	};

	private FrameLayout panelParentView;
	private CellEditText valueView;
	private int showLayoutId;

	public HistoryListen(IFormView formView,UniFormViewPanelListen panelListen ) {
		this.formView = formView;
		this.panelListen = panelListen;
	}

	@Override
	public void onClick(View v) {
		IBasePanel cellPanel = InputTemplate.getCurrentPanel();
		// Proceeds only when no panel is open or the open one agrees to close.
		if (cellPanel == null || cellPanel.close()) {
			Object obj = v.getTag();
			if (obj != null && obj instanceof UniValueCell) {
				TextView cellView = (TextView) v;
				UniValueCell valueCell = (UniValueCell) obj;
				StructField structField = getStructField(valueCell);
				// The form and the panel listener are pointed at this cell before the history
				// panel is built, so the listener already targets this cell when the panel
				// receives it.
				formView.editCellView(cellView);
				panelListen.initData(cellView, valueCell, structField);
				//historyName取出cellName中的中间部分
				String fullName = valueCell.getName();
				// Same rule as the cell factory: "Xabc-5" yields "abc".
				String historyName = fullName.substring(1,fullName.lastIndexOf('-'));
				HistoryPanel historyPanel = InputTemplate.createHistoryPanel(structField, historyName);
				historyPanel.setPanelListen(panelListen);
				historyPanel.setClearListen(clearListen);
				historyPanel.setPanelParent(panelParentView);
				historyPanel.setShowLaoutId(showLayoutId);
				historyPanel.show((FragmentActivity) v.getContext());
				valueView = (CellEditText) cellView;
			}
		}
	}

	private StructField getStructField(UniValueCell valueCell){
		Table table = DataManager.getInstance().getTableByName(valueCell.getTable());
		if(table != null){
			Struct struct = table.getStructInfo();
			StructField field = struct.getStructField(valueCell.getField());
			if(field != null){
				return field;
			}
		}
		return null;
	}

	/**
	 * The parent view and layout id are read at click time, so they must be set before a tap for
	 * the panel to receive them.
	 */
	public void setPanelParentView(FrameLayout upLayout) {
		this.panelParentView = upLayout;
	}
	public void setShowLayoutId(int showLayoutId) {
		this.showLayoutId = showLayoutId;
	}
}
