/*
 * Callbacks a list view owner provides, on top of cell-edit and business-action callbacks; the
 * adapter calls onActionDo after an action button runs.
 */
package com.draderio.mapzone.widget.listview;

import com.draderio.mapzone.business.IBusinessActionListener;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.Uni_DictionaryLayoutPanel;
import com.draderio.mapzone.uniform.view.ICellEditListener;

public interface UniListViewListener extends ICellEditListener, IBusinessActionListener {
	
	DataRow onNewDataRow();

	public boolean onCellChangingForDictionary(UniValueCell uniValueCell,String text,Uni_DictionaryLayoutPanel.dicLayoutPanelListener dicListener);

	/**
	 * When true, dictionary cells show "code-name"; otherwise only the name is shown.
	 */
	boolean isShowDictionaryCode();
	
	public void onItemSelected(int position, DataRow dataRow);
}
