/*
 * Handles clicks on form value cells by opening an input panel for the clicked cell's field. A
 * click first asks the open panel, if any, to close. Only then does bindingPanel check that the
 * cell's table and field exist, check the cell's YNState, let the form listener veto, mark the
 * cell as edited, and build a panel from the field's input type and the row's stored value. Cells
 * whose state needs confirmation show a dialog, and its confirm button re-enters bindingPanel with
 * the state check skipped.
 */
package com.draderio.mapzone.mzform.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.view.IUniFormViewListener;
import com.draderio.mapzone.utils.AlertDialogs;
import com.calvira.dradavo.utils.MapzoneConfig;

/**
 * 点击单元格的时候，绑定面板的事件
 * 
 */
public class ValueCellListen implements View.OnClickListener {

	/**
	 * Container handed to each created panel through setPanelParent; it stays null until
	 * setPanelParentView is called.
	 */
	private FrameLayout panelParentView;

	/**
	 * Layout id passed to each panel; it is 0 when setShowLayoutId is never called.
	 */
	private int showLayoutId;

	private IUniFormViewListener formViewListener;
	private UniFormViewPanelListen panelListen;
	private IFormView formView;

	public ValueCellListen(UniFormViewPanelListen panelListen, IFormView formView) {
		this.panelListen = panelListen;
		this.formView = formView;
	}

	/**
	 * Also forwards the listener to the panel listener, so both receive the same callbacks.
	 */
	public void setFormViewListener(IUniFormViewListener formViewListener) {
		this.formViewListener = formViewListener;
		this.panelListen.setFormViewListener(formViewListener);
	}

	public void setShowLayoutId(int showLayoutId) {
		this.showLayoutId = showLayoutId;
	}

	@Override
	public void onClick(View view) {
		// A panel is bound only when none is open or the open one agrees to close; if close()
		// returns false the click is dropped.
		IBasePanel panel = InputTemplate.getCurrentPanel();
		if (panel == null || panel.close()) {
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
			final TextView textView = (TextView) view;
			// The view's tag must hold a UniValueCell; any other tag type throws
			// ClassCastException here.
			UniValueCell cell = (UniValueCell) view.getTag();

			// Stops after an error dialog when the cell names a table or field that DataManager
			// cannot find.
			if (!checkeTableAndField(view.getContext(), cell)) {
				return;
			}

			// 检查YNState、进行字段级编辑权
			if (clearValue || checkYNState(view, cell)) {

				// 回调返回true,则直接return不将数据录入;返回false,继续向下走
				if (formViewListener != null) {
					// The veto runs before editCellView, so a vetoed cell is never marked as being
					// edited.
					if (formViewListener.beforeCellChanged(cell)) {
						return;
					}
				}

				formView.editCellView(textView);

				// Looked up through the table's Struct after checkeTableAndField has confirmed the
				// table and field exist.
				StructField structField = getStructField(cell);
				panelListen.initData(textView, cell, structField);

				DataRow dataRow = cell.getContainer().getDataRow(cell.getTable(), cell.getRowIndex());
				Dictionary dictionary = null;
				// Only the three dictionary-style input types load a Dictionary from the row;
				// every other type passes null to createPanel.
				if (structField.getInputType() == UniInputType.UniValueFormatLevelDictionary || structField.getInputType() == UniInputType.UniValueFormatNoLevelDictionary || structField.getInputType() == UniInputType.UniValueFormatTreeCategorg) {
					dictionary = dataRow.getDictionary(structField);
				}
				// The panel starts from the row's stored value for the field, not from the text
				// shown in the cell.
				IBasePanel panel = InputTemplate.createPanel(view.getContext(), structField, dataRow.getValue(structField.sFieldName), panelListen, dictionary);
				panel.setPanelParent(panelParentView);

				panel.setShowLaoutId(showLayoutId);
				// The cast requires the view's context to be a FragmentActivity; any other context
				// throws ClassCastException.
				panel.show((FragmentActivity) view.getContext());
			}

		}

	}

	/**
	 * Returns true only when the cell's table exists and contains the cell's field. Otherwise it
	 * shows one error dialog naming the missing table or field and returns false.
	 */
	private boolean checkeTableAndField(Context context, UniValueCell cell) {
		boolean result = false;
		Table dbTable = DataManager.getInstance().getTableByName(cell.getTable());
		if (dbTable == null) {
			showErrorMessage(context, "表单配置不正确，在数据库中没有找到“" + cell.getTable() + "”表。");
		} else {
			StructField structField = dbTable.getStructField(cell.getField());
			if (structField == null) {
				showErrorMessage(context, "表单配置不正确，在“" + dbTable.toString() + "”表中没有找到“" + cell.getField() + "”字段。");
			} else {
				result = true;
			}
		}

		return result;
	}

	/**
	 * The configured app name becomes the dialog title.
	 */
	private void showErrorMessage(Context context, String message) {
		String productName = MapzoneConfig.getInstance().getAppName();
		AlertDialogs.getInstance().showAlertDialog(context, productName, message);
	}

	/**
	 * Returns null when the table or the field is not found; both return statements yield the same
	 * value.
	 */
	private StructField getStructField(UniValueCell cell) {
		Table table = DataManager.getInstance().getTableByName(cell.getTable());
		StructField result = null;
		if (table != null) {
			Struct struct = table.getStructInfo();
			result = struct.getStructField(cell.getField());
			if (result != null) {
				return result;
			}
		}

		return result;
	}

	/**
	 * Returns true only for CellYNStateA, AC, Y and YC. R and RC show a toast and call
	 * onClickUnEditableCell. N and NC open the confirmation dialog and return false, so editing
	 * waits for the user. Any other state returns false silently.
	 */
	private boolean checkYNState(View view, UniValueCell cell) {
		boolean result = false;
		switch (cell.cellYNState) {
		case CellYNStateR:// 只读
		case CellYNStateRC:
			Toast.makeText(cell.view.getContext(), R.string.not_edit_warning_toast, Toast.LENGTH_LONG).show();
			if (formViewListener != null) {
				formViewListener.onClickUnEditableCell(cell);
			}
			break;
		case CellYNStateN:
		case CellYNStateNC:
			showDialog(view);
			break;
		case CellYNStateA:
		case CellYNStateAC:
		case CellYNStateY:
		case CellYNStateYC:
			result = true;
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * Confirming calls bindingPanel with clearValue true, which skips only the YNState check; the
	 * table, field and listener checks still run. Cancel just closes the dialog.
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

	public void setPanelParentView(FrameLayout panelParentView) {
		this.panelParentView = panelParentView;
	}
}
