/*
 * Opens an input panel when a list cell is clicked, after closing any open panel and clearing the
 * list's focus view. bindingPanel checks the cell's YNState, then lets an optional IListViewListen
 * drop or redirect the click. Next it marks the text view as the current edit view and builds a
 * panel from the field's input type, the row's stored value and, for dictionary types, the row's
 * dictionary. WARNING_WRITE cells first show a confirmation dialog, and its confirm button re-runs
 * bindingPanel with the state check skipped.
 */
package com.draderio.mapzone.mzlistview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.uniform.core.UniInputType;

/**
 * 点击单元格的时候，绑定面板的事件
 * 
 */
public class CellListen implements View.OnClickListener {

	/**
	 * -1 reaches the panel when setShowPanelLayoutId is never called.
	 */
	private int showPanelLayoutId = -1;
	private PanelListen panelListen;
	private IListView listView;
	private FrameLayout panelParentView;
	private IListViewListen listListen;

	public CellListen(IListView listView, PanelListen panelListen) {
		this.listView = listView;
		this.panelListen = panelListen;
	}

	public void setListListen(IListViewListen listListen) {
		this.listListen = listListen;
	}

	@Override
	public void onClick(View view) {
		IBasePanel panel = InputTemplate.getCurrentPanel();
		// clearFocusView runs only when the click will proceed; a panel that refuses to close
		// leaves focus untouched.
		if (panel == null || panel.close()) {
			listView.clearFocusView();
			bindingPanel(view, false);
		}
	}

	/**
	 * 绑定面板
	 * 
	 * @param view
	 * @param clearValue
	 *            true:跳过YNState检查，强制弹出面板
	 */
	private void bindingPanel(View view, boolean clearValue) {
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// The view's tag must hold a Cell; any other tag type throws ClassCastException.
			Cell cell = (Cell) view.getTag();

			boolean allowModify = clearValue || checkYNState(view, cell);
			if (!allowModify) {
				return;
			}

			if (listListen != null) {
				// A return of 1 drops the click. A return of 2 marks the view as the current edit
				// view without showing a panel. Any other value continues to the normal panel.
				int ret = listListen.beforeShowPanel(this, view, cell);
				if (ret == 1) {
					return;
				} else if (ret == 2) {
					listView.setCurrentEditView(textView);
					return;
				}
			}

			listView.setCurrentEditView(textView);
			StructField structField = cell.getStructField();
			panelListen.initData(textView, cell, structField);

			DataRow dataRow = cell.getListContainer().getDataRow(cell.getPosition());

			Dictionary dictionary = null;
			// Only the three dictionary-style input types fetch a Dictionary; others pass null.
			if (structField.getInputType() == UniInputType.UniValueFormatLevelDictionary || structField.getInputType() == UniInputType.UniValueFormatNoLevelDictionary || structField.getInputType() == UniInputType.UniValueFormatTreeCategorg) {
				dictionary = dataRow.getDictionary(structField);
			}
			Context context = textView.getContext();
			// A context that is not a FragmentActivity gets a toast instead of a panel.
			if (context instanceof FragmentActivity) {
				FragmentActivity activity = (FragmentActivity) textView.getContext();
				IBasePanel panel = InputTemplate.createPanel(context, structField, dataRow.getValue(structField.sFieldName), panelListen, dictionary);
				panel.setPanelParent(panelParentView);
				panel.setShowLaoutId(showPanelLayoutId);
				panel.show(activity);
			} else {
				Toast.makeText(context, "当前页面无法弹出面板,面板只能在FragmentActivity 显示", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * NORMAL and NOTNULL pass. READONLY shows a toast. WARNING_WRITE opens the confirmation dialog
	 * and returns false, so the panel waits for the user. Other values fail silently.
	 */
	private boolean checkYNState(View view, Cell cell) {
		boolean result = false;
		int state = cell.getYNState();
		switch (state) {
		case Cell.YNSTATE_NORMAL:
		case Cell.YNSTATE_NOTNULL: // 不可空
			result = true;
			break;
		case Cell.YNSTATE_READONLY:// 只读
			Toast.makeText(view.getContext(), R.string.not_edit_warning_toast, Toast.LENGTH_LONG).show();
			break;
		case Cell.YNSTATE_WARNING_WRITE: // 确认后可编辑
			showDialog(view);
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * Confirming calls bindingPanel with clearValue true, which skips the YNState check but still
	 * consults listListen.
	 */
	private void showDialog(final View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setMessage(R.string.not_edit_warning_dialog).setTitle("提示").setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				bindingPanel(view, true);
			}
		});

		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	public void setShowPanelLayoutId(int showPanelLayoutId) {
		this.showPanelLayoutId = showPanelLayoutId;
	}

	public void setPanelParentView(FrameLayout panelParentView) {
		this.panelParentView = panelParentView;
	}

}
