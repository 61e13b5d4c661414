/*
 * Opens the right input dialog when a form cell's TextView is tapped, and writes the chosen value
 * back. The cell travels as the TextView's tag. binding first checks the cell's edit state, then
 * bindingPanel looks up the field's input type and calls one bindingXxx method. Each of those
 * builds a dialog and a close callback. The callback usually clears an old key-field row, sets the
 * view text, stores the value, closes the dialog and calls afterCellChanged. The Uni_*Panel
 * dialogs close with dissmissPanel and call onDataInput here. The *Fragment dialogs close with
 * closePanel and call UniInputTemplate.onDataInput.
 */
package com.draderio.mapzone.widget.mzlistview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.uniform.core.IUniViewContainer;
import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.UniInputTemplate;
import com.draderio.mapzone.uniform.panel.Uni_DateTimePickDialogUtil;
import com.draderio.mapzone.uniform.panel.Uni_DictionaryLayoutPanel;
import com.draderio.mapzone.uniform.panel.Uni_GPSPanel;
import com.draderio.mapzone.uniform.panel.Uni_NumberPanel;
import com.draderio.mapzone.uniform.panel.Uni_TextPanel;
import com.draderio.mapzone.uniform.panel.Uni_TreeCategoryPanel;
import com.draderio.mapzone.uniform.panel.utils.GPSStatistics;
import com.draderio.mapzone.uniform.panel2.utils.Uni_DictionaryFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_GPSFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_NumberFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_TextFragment;
import com.draderio.mapzone.uniform.view.ICellEditListener;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Holds only static members, so callers use it without an instance.
 */
public abstract class InputPanels {

	/**
	 * 弹出相应的输入窗口(Panel)
	 */
	public static void binding(final TextView editText, final ICellEditListener formViewListener) {
		// The tag must be the UniValueCell for this view. Any other type throws
		// ClassCastException, and a null tag fails on the first field read below.
		UniValueCell cell = (UniValueCell)editText.getTag();

		//对于只读/readonly对象，给出不可编辑/uneditable的提示，并且不弹出单元格编辑窗口(Panel)
		boolean isNotEditable = whenClickReadonlyCell(cell, formViewListener);
		if(!isNotEditable){
			//单元格在执行输入动作之前需要弹出一个对话框确认是否再进行编辑
			if(isReadonlyForceInputCell(cell)){
				//弹出提示框，确认是否还要再次进行编辑修改
		        AlertDialog.Builder builder = new AlertDialog.Builder(cell.view.getContext());
		        builder.setMessage(R.string.not_edit_warning_dialog).setTitle("提示")
		        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
						// bindingPanel reads the tag again, so the view must still carry the same
						// cell when the user confirms.
						bindingPanel(editText, formViewListener);	//弹出相应的输入窗口(Panel)
		            	dialog.dismiss();
		            }
		        });
		        builder.setNegativeButton("取消", null).create().show();
			}else{
				bindingPanel(editText, formViewListener);	//弹出相应的输入窗口(Panel)
			}
		}
	}

	/**
	 * Returns true only for states R and RC, after a long toast and, when a listener is given,
	 * onClickUnEditableCell. Every other state returns false with no side effects.
	 */
	private static boolean whenClickReadonlyCell(final UniValueCell cell, final ICellEditListener formViewListener) {
		boolean isReadonly = false;
		if(cell.cellYNState == UniCell.UniCellYNState.CellYNStateR || cell.cellYNState == UniCell.UniCellYNState.CellYNStateRC){
			isReadonly = true;
			//提示：该对象是只读对象，不可以修改
			Toast.makeText(cell.view.getContext(), R.string.not_edit_warning_toast, Toast.LENGTH_LONG).show();
			if(formViewListener != null){
				formViewListener.onClickUnEditableCell(cell);
			}
		}
		return isReadonly;
	}

	/**
	 * True only for states N and NC, the cells that binding guards with a confirmation dialog.
	 */
	private static boolean isReadonlyForceInputCell(final UniValueCell cell) {
		return cell.cellYNState == UniCell.UniCellYNState.CellYNStateN || cell.cellYNState == UniCell.UniCellYNState.CellYNStateNC;
	}

	private static void bindingPanel(final TextView editText, ICellEditListener formViewListener) {
		UniValueCell cell = (UniValueCell)editText.getTag();
		// The input type comes from the table and field names through the DataManager singleton,
		// not from the cell. A null result would throw on the switch, and any type without a case
		// opens nothing.
		UniInputType inputType = DataManager.getInstance().getInputType(cell.getTable(), cell.getField());
		switch (inputType) {
			case UniValueFormatDate:
				bindingDateInput(cell, editText, formViewListener);
				break;
			case UniValueFormatDateAndTime:
				bindingDateAndTimeInput(cell, editText, formViewListener);
				break;
			case UniValueFormatTime:
				bindingTimeInput(cell, editText, formViewListener);
				break;
			// All four GPS types share one fragment. inputType is passed through so the callback
			// knows which reading to write.
			case UniValueFormatGPSX:
			case UniValueFormatGPSY:
			case UniValueFormatGPSZ:
			case UniValueFormatGPSTime:
				bindingNewGPSInput(cell, editText, inputType, formViewListener);
				break;
			case UniValueFormatText:
				bindingNewTextInput(cell, editText, formViewListener);
				break;
			case UniValueFormatInt:
				bindingNewIntInput(cell, editText, formViewListener);
				break;
			case UniValueFormatDouble:
				bindingNewDoubleInput(cell, editText, formViewListener);
				break;
			// Level and non-level dictionaries both use the fragment list, while the layout
			// dictionary type uses the older panel.
			case UniValueFormatLevelDictionary:
			case UniValueFormatNoLevelDictionary:
				bindingNewDictionaryLayoutInput(cell, editText, formViewListener);
				break;
			case UniValueFormatLayoutDictionary:
				bindingDictionaryLayoutInput(cell, editText, formViewListener);
				break;
			case UniValueFormatTreeCategorg:
				bindingTreeCategoryInput(cell, editText, formViewListener);
				break;
			default:
				break;
		}
	}

	/**
	 * Date-and-time picker. The callback rewrites the picker text from Y年M月D日 form to Y-M-D, then
	 * appends everything after 日 plus ":00" with no separator added here. For example,
	 * "Y年M月D日hh:mm" becomes "Y-M-Dhh:mm:00".
	 */
	private static void bindingDateAndTimeInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
		Uni_DateTimePickDialogUtil.dtPanelListener listener = new Uni_DateTimePickDialogUtil.dtPanelListener() {
			@Override
			public void closePanelListener(DialogInterface datePanel, String value) {
				// The picker text must contain 年, 月 and 日 in that order. Otherwise the split
				// arrays lack index 1 and the lookups throw.
				int lIndex = value.indexOf("日");
				String date = value.substring(0, lIndex+1);
				String[] syear = date.split("年");
				String[] smonth = syear[1].split("月");
				String[] sday = smonth[1].split("日");

				date = syear[0] + "-" + smonth[0] + "-" + sday[0];

				// Same index as above, because value has not changed yet.
				lIndex = value.indexOf("日");
				String time = value.substring(lIndex+1);
				time += ":00";

				value = date + time;

				// Unlike the number and dictionary callbacks, there is no onCellChanging veto
				// here. The text is stored and saved, then the dialog closes, then listeners hear
				// of it.
				editText.setText(value);
				onDataInput(cell, editText, value);
				datePanel.dismiss();
				if(formViewListener != null){
					formViewListener.afterCellChanged(cell, value);
				}
			}
		};

		// The third argument is "datetime" here, while the sibling methods pass "date" and "time"
		// for the same helper.
		Uni_DateTimePickDialogUtil dateTimePicKDialog = new Uni_DateTimePickDialogUtil(
				editText.getContext(), "", "datetime", editText);
		dateTimePicKDialog.setPanelListener(listener);
		dateTimePicKDialog.dateTimePicKDialog(editText);
	}

	private static void bindingNewGPSInput(final UniValueCell cell, final TextView editText, final UniInputType inputType, final ICellEditListener formViewListener) {
		Uni_GPSFragment.GPSPanelListener panelListener = new Uni_GPSFragment.GPSPanelListener() {

			@Override
			public void closePanelListener(Uni_GPSFragment gpsPanel, boolean changeValue, GPSStatistics gpsDatas) {
				// A null reading leaves every value at its default. A coordinate field then gets
				// "0" and a time field gets "".
				double gpsx = 0.0;
				double gpsy = 0.0;
				double gpsz = 0.0;
				String gpsTime = "";
				if(gpsDatas != null){
					gpsx = gpsDatas.getLongitude();
					gpsy = gpsDatas.getLatitude();
					gpsz  = gpsDatas.getAltitude();
					gpsTime = gpsDatas.getGpsTime();
				}
				// Keeps at most three decimals, drops trailing zeros and rounds half-even. For
				// example, 116.40739 becomes "116.407" and 3.1 stays "3.1".
				DecimalFormat df = new DecimalFormat("#.###");
				if (inputType == UniInputType.UniValueFormatGPSZ) {
					editText.setText("" + df.format(gpsz));
					// The fragment path stores through UniInputTemplate.onDataInput rather than
					// this class's onDataInput.
					UniInputTemplate.onDataInput(cell, editText, "" + df.format(gpsz));
					gpsPanel.closePanel();
					if(formViewListener != null){
						formViewListener.afterCellChanged(cell, "" + df.format(gpsz));
					}
				} else if(inputType == UniInputType.UniValueFormatGPSTime){
					// The reading may carry no time even when present. The null becomes "" so the
					// view and the stored value agree.
					if(gpsTime == null){
						gpsTime = "";
					}
					editText.setText(gpsTime);
					UniInputTemplate.onDataInput(cell, editText, gpsTime);
					gpsPanel.closePanel();
					if(formViewListener != null){
						// The StringBuilder produces the same text as gpsTime.
						formViewListener.afterCellChanged(cell, new StringBuilder().append(gpsTime).append("").toString());
					}
				} else {
					// Only GPSX and GPSY reach this branch, so anything that is not GPSX takes
					// latitude.
					double thisWidgetValue = gpsx;
					if(inputType != UniInputType.UniValueFormatGPSX){
						thisWidgetValue = gpsy;
					}
					editText.setText("" + df.format(thisWidgetValue));
					UniInputTemplate.onDataInput(cell, editText, "" + df.format(thisWidgetValue));
					gpsPanel.closePanel();
					if(formViewListener != null){
						formViewListener.afterCellChanged(cell, df.format(thisWidgetValue));
					}
				}
			}
		};
		Uni_GPSFragment panel = new Uni_GPSFragment(editText.getContext(), getTitle(cell), editText);
		panel.setPanelListener(panelListener);
		panel.showPanel();
	}

	/**
	 * Panel variant that only installs a click listener. The panel opens on a later tap, and each
	 * tap builds a new panel. gpsDatas is read without a null check, so this panel must always
	 * deliver a reading.
	 */
	private static void bindingGPSInput(final UniValueCell cell, final TextView editText, final UniInputType inputType, final ICellEditListener formViewListener) {
		editText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uni_GPSPanel.GPSPanelListener panelListener = new Uni_GPSPanel.GPSPanelListener() {

					@Override
					public void closePanelListener(Uni_GPSPanel gpsPanel, boolean changeValue, GPSStatistics gpsDatas) {
						double gpsx  = gpsDatas.getLongitude();
						double gpsy  = gpsDatas.getLatitude();
						double gpsz  = gpsDatas.getAltitude();
						String gpsTime = gpsDatas.getGpsTime();

						DecimalFormat df = new DecimalFormat("#.###");//保留小数点后三位
						if (inputType == UniInputType.UniValueFormatGPSZ) {
							editText.setText("" + df.format(gpsz));
							onDataInput(cell, editText, "" + df.format(gpsz));
							gpsPanel.dissmissPanel();
							if(formViewListener != null){
								formViewListener.afterCellChanged(cell, "" + df.format(gpsz));
							}
						} else if(inputType == UniInputType.UniValueFormatGPSTime){
							if(gpsTime == null){
								gpsTime = "";
							}
							editText.setText(gpsTime);
							onDataInput(cell, editText, gpsTime);
							gpsPanel.dissmissPanel();
							if(formViewListener != null){
								formViewListener.afterCellChanged(cell, new StringBuilder().append(gpsTime).append("").toString());
							}
						} else {
							double thisWidgetValue = gpsx;
							if(inputType != UniInputType.UniValueFormatGPSX){
								thisWidgetValue = gpsy;
							}
							editText.setText("" + df.format(thisWidgetValue));
							onDataInput(cell, editText, "" + df.format(thisWidgetValue));
							gpsPanel.dissmissPanel();
							if(formViewListener != null){
								formViewListener.afterCellChanged(cell, df.format(thisWidgetValue));
							}
						}
					}
				};
				Uni_GPSPanel panel = new Uni_GPSPanel(editText.getContext(), editText);
				panel.setPanelListener(panelListener);
				panel.showPanel();
			}

		});
	}

	/** 文本输入 */
	public static void bindingTextInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
		// Panel variant of text input, seeded with the view's current text.
		Uni_TextPanel.textPanelListener listener = new Uni_TextPanel.textPanelListener() {
			@Override
			public void closePanelListener(Uni_TextPanel txtPanel, boolean changeValue, String inputText) {
				// Runs before the new value is stored, so any key-field row deletion happens while
				// the row still holds its previous value.
				updateDataRowWhenChangeKeyFields(cell, inputText);

				editText.setText(inputText);
				onDataInput(cell, editText, inputText);
				txtPanel.dissmissPanel();
				if(formViewListener != null){
					formViewListener.afterCellChanged(cell, inputText);
				}
			}
		};
		Uni_TextPanel panel = new Uni_TextPanel(editText.getContext(), getTitle(cell), editText.getText().toString(), editText);
		panel.setPanelListener(listener);
		panel.showPanel();
	}

	public static void bindingNewTextInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
		Uni_TextFragment.TextPanelListener listener = new Uni_TextFragment.TextPanelListener() {
			@Override
			public void closePanelListener(Uni_TextFragment txtPanel, boolean changeValue, String inputText) {
				updateDataRowWhenChangeKeyFields(cell, inputText);

				editText.setText(inputText);
				UniInputTemplate.onDataInput(cell, editText, inputText);
				txtPanel.closePanel();
				if(formViewListener != null){
					formViewListener.afterCellChanged(cell, inputText);
				}
			}
		};
		Uni_TextFragment panel = new Uni_TextFragment(editText.getContext(), getTitle(cell), editText);
		panel.setPanelListener(listener);

		// The history key joins table and field, so table "T1" and field "NAME" give "T1-NAME" and
		// history is separated per column.
		String historicalInputName = cell.getTable() + "-" + cell.getField();
		panel.setHistoryName(historicalInputName);
		panel.showPanel();
	}

	/**
	 * Dialog title is the field's StructField text. An unknown table or field name throws here.
	 */
	private static String getTitle(UniValueCell cell) {
		String fieldName = cell.getField();
		Table table = DataManager.getInstance().getTable(cell.getTable());
		StructField sf = table.getStructField(fieldName);
		return sf.toString();
	}

	/** 日期输入 */
	public static void bindingDateInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
		Uni_DateTimePickDialogUtil.dtPanelListener listener = new Uni_DateTimePickDialogUtil.dtPanelListener() {
			@Override
			public void closePanelListener(DialogInterface datePanel, String value) {
				// Keeps the text up to and including 日 and rewrites it as Y-M-D, so "Y年M月D日"
				// becomes "Y-M-D".
				int lIndex = value.indexOf("日");
				String date = value.substring(0, lIndex+1);
				String[] syear = date.split("年");
				String[] smonth = syear[1].split("月");
				String[] sday = smonth[1].split("日");

				date = syear[0] + "-" + smonth[0] + "-" + sday[0];

				editText.setText(date);
				onDataInput(cell, editText, date);
				datePanel.dismiss();
				if(formViewListener != null){
					formViewListener.afterCellChanged(cell, date);
				}
			}
		};

		Uni_DateTimePickDialogUtil dateTimePicKDialog = new Uni_DateTimePickDialogUtil(
				editText.getContext(), "", "date", editText);
		dateTimePicKDialog.setPanelListener(listener);
		dateTimePicKDialog.dateTimePicKDialog(editText);
	}

	/** 时间输入 */
	public static void bindingTimeInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
		Uni_DateTimePickDialogUtil.dtPanelListener listener = new Uni_DateTimePickDialogUtil.dtPanelListener() {
			@Override
			public void closePanelListener(DialogInterface datePanel, String value) {
				// Keeps what follows 日 and adds seconds, so "…日hh:mm" gives "hh:mm:00". With no 日,
				// indexOf is -1 and the whole string is kept.
				int lIndex = value.indexOf("日");
				String time = value.substring(lIndex+1);
				time += ":00";

				value = time;
				editText.setText(value);
				onDataInput(cell, editText, value);
				datePanel.dismiss();
				if(formViewListener != null){
					formViewListener.afterCellChanged(cell, value);
				}
			}
		};

		Uni_DateTimePickDialogUtil dateTimePicKDialog = new Uni_DateTimePickDialogUtil(
				editText.getContext(), "", "time", editText);
		dateTimePicKDialog.setPanelListener(listener);
		dateTimePicKDialog.dateTimePicKDialog(editText);
	}

	/** 整型输入 */
	public static void bindingNewIntInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
		Uni_NumberFragment.PanelListener listener = new Uni_NumberFragment.PanelListener() {
			@Override
			public void closePanelListener(Uni_NumberFragment numPanel, boolean changeValue, String inputText) {
				// A true return from onCellChanging vetoes the input. Nothing is written and
				// closePanel is skipped.
				if(formViewListener != null && formViewListener.onCellChanging(cell, inputText)){
					return;
				}
				updateDataRowWhenChangeKeyFields(cell, inputText);
				editText.setText(inputText);
				UniInputTemplate.onDataInput(cell, editText, inputText);
				numPanel.closePanel();
				if(formViewListener != null){
					formViewListener.afterCellChanged(cell, inputText);
				}
			}
		};
		// The boolean is false here and true in the double variant; it is the only argument that
		// differs between them.
		Uni_NumberFragment panel = new Uni_NumberFragment(editText.getContext(), getTitle(cell), editText, false);
		panel.setPanelListener(listener);
		panel.showPanel();

		// Only this number input reports the opened fragment to the listener, after it is shown.
		if(formViewListener != null){
			formViewListener.openFragment(panel);
		}
	}

	/** 整型输入 */
	public static void bindingIntInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
		Uni_NumberPanel.numPanelListener listener = new Uni_NumberPanel.numPanelListener() {
			@Override
			public void closePanelListener(Uni_NumberPanel numPanel, boolean changeValue, String inputText) {
				// The veto works as in the fragment variant. In this path the value is stored and
				// listeners are told before the view text is set.
				if(formViewListener != null && formViewListener.onCellChanging(cell, inputText)){
					return;
				}
				updateDataRowWhenChangeKeyFields(cell, inputText);

				onDataInput(cell, editText, inputText);

				if(formViewListener != null){
					formViewListener.afterCellChanged(cell, inputText);
				}
				editText.setText(inputText);
				numPanel.dissmissPanel();
			}
		};
		// The panel is seeded with the view's current text, with false for integer input.
		Uni_NumberPanel panel = new Uni_NumberPanel(editText.getContext(), getTitle(cell), editText.getText().toString(), false);
		panel.setPanelListener(listener);
		panel.showPanel();
	}

	/** 浮点型输入 */
	public static void bindingDoubleInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
		Uni_NumberPanel.numPanelListener listener = new Uni_NumberPanel.numPanelListener() {
			@Override
			public void closePanelListener(Uni_NumberPanel numPanel, boolean changeValue, String inputText) {
				if(formViewListener != null && formViewListener.onCellChanging(cell, inputText)){
					return;
				}
				updateDataRowWhenChangeKeyFields(cell, inputText);
				editText.setText(inputText);
				onDataInput(cell, editText, inputText);
				numPanel.dissmissPanel();
				if(formViewListener != null){
					formViewListener.afterCellChanged(cell, inputText);
				}
			}
		};
		// The same panel with true, used for decimal input.
		Uni_NumberPanel panel = new Uni_NumberPanel(editText.getContext(), getTitle(cell), editText.getText().toString(), true);
		panel.setPanelListener(listener);
		panel.showPanel();
	}


	/** 浮点型输入 */
	public static void bindingNewDoubleInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
		Uni_NumberFragment.PanelListener listener = new Uni_NumberFragment.PanelListener() {
			@Override
			public void closePanelListener(Uni_NumberFragment numPanel, boolean changeValue, String inputText) {
				if(formViewListener != null && formViewListener.onCellChanging(cell, inputText)){
					return;
				}
				updateDataRowWhenChangeKeyFields(cell, inputText);
				editText.setText(inputText);
				UniInputTemplate.onDataInput(cell, editText, inputText);
				numPanel.closePanel();
				if(formViewListener != null){
					formViewListener.afterCellChanged(cell, inputText);
				}
			}
		};
		// Fragment variant for decimal input. Unlike the integer fragment, it is not passed to
		// openFragment.
		Uni_NumberFragment panel = new Uni_NumberFragment(editText.getContext(), getTitle(cell), editText, true);
		panel.setPanelListener(listener);
		panel.showPanel();
	}




	/** 字典输入 */
	public static void bindingDictionaryLayoutInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
		List<DictionaryItem> dictionaryItems = getCellDictionary(cell);
		Uni_DictionaryLayoutPanel.dicLayoutPanelListener listener = new Uni_DictionaryLayoutPanel.dicLayoutPanelListener() {
			@Override
			public void closePanelListener(Uni_DictionaryLayoutPanel dicPanel, boolean changeValue, DictionaryItem item, String tValue) {
				// The old value comes from the container and the new value is the item's code, or
				// "" when nothing is chosen. Choosing the current code again just closes the
				// panel.
				String oldValue = cell.getContainer().getValue(cell);
				String newValue = item == null ? "" : item.code;

				if (oldValue.equals(newValue)) {
					dicPanel.dissmissPanel();
					return;
				}
				// A veto here still closes the panel, unlike the number inputs.
				if(formViewListener != null && formViewListener.onCellChanging(cell, newValue)){
					dicPanel.dissmissPanel();
					return;
				}
				updateDataRowWhenChangeKeyFields(cell, newValue);

				// Stores only the code but shows code and name. For example, code "01" with name
				// "Forest" shows "01-Forest", code "A" with name "A" shows "A", and a cleared
				// choice shows "".
				String showText = newValue;
				if(item != null){
					if (item.code.equals(item.name)) {
						showText = item.code;
					} else{
						showText = item.code + "-" + item.name;
					}
				}
				editText.setText(showText);
				//字典编号
				onDataInput(cell, editText, newValue);

				if(formViewListener != null){
					formViewListener.afterCellChanged(cell, newValue);
				}
				dicPanel.dissmissPanel();
			}
		};
		// The panel gets the view's display text as its current value, not the stored code.
		StructField sf = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
		Uni_DictionaryLayoutPanel panel = new Uni_DictionaryLayoutPanel(editText.getContext(), dictionaryItems,
				editText, editText.getText().toString(), sf.toString());
		panel.setPanelListener(listener);
		panel.showPanel();
	}

	private static void bindingNewDictionaryLayoutInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
		Uni_DictionaryFragment.DicLayoutPanelListener listener = new Uni_DictionaryFragment.DicLayoutPanelListener() {
			@Override
			public void closePanelListener(Uni_DictionaryFragment dicPanel, boolean changeValue, DictionaryItem item, String tValue) {
				// Same rules as the panel variant: an unchanged code or a vetoed change only
				// closes the fragment.
				String oldValue = cell.getContainer().getValue(cell);
				String newValue = item == null ? "" : item.code;

				if (oldValue.equals(newValue)) {
					dicPanel.closePanel();
					return;
				}
				if(formViewListener != null && formViewListener.onCellChanging(cell, newValue)){
					dicPanel.closePanel();
					return;
				}
				updateDataRowWhenChangeKeyFields(cell, newValue);

				String showText = newValue;
				if(item != null){
					if (item.code.equals(item.name)) {
						showText = item.code;
					} else{
						showText = item.code + "-" + item.name;
					}
				}
				editText.setText(showText);
				//字典编号
				UniInputTemplate.onDataInput(cell, editText, newValue);

				if(formViewListener != null){
					formViewListener.afterCellChanged(cell, newValue);
				}
				dicPanel.closePanel();
			}
		};

		// The dictionary is fetched after the listener is built, which differs only in order from
		// the panel variant.
		List<DictionaryItem> dictionaryItems = getCellDictionary(cell);
		StructField sf = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
		Uni_DictionaryFragment uni_dictionaryFragment = new Uni_DictionaryFragment(editText.getContext(), dictionaryItems,
				editText, editText.getText().toString(), sf.toString());
		uni_dictionaryFragment.setPanelListener(listener);
		uni_dictionaryFragment.showPanel();
	}

	/**
	 * Items come from the cell's current data row through getDictionary for this field, not from
	 * the field definition alone.
	 */
	private static List<DictionaryItem> getCellDictionary(UniValueCell cell) {
		StructField sf = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
		DataRow dr = cell.getContainer().getDataRow(cell.getTable(), cell.getRowIndex());
		return dr.getDictionary(sf).getDictionaryItems();
	}

	/**
	 * Tree picker seeded with the stored code from the container rather than the view text.
	 */
	public static void bindingTreeCategoryInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
		List<DictionaryItem> dictionaryItems = getCellDictionary(cell);
		Uni_TreeCategoryPanel.dicTreeCategoryPanelListener listener = new Uni_TreeCategoryPanel.dicTreeCategoryPanelListener() {
			@Override
			public void closePanelListener(Uni_TreeCategoryPanel dicPanel, boolean changeValue, DictionaryItem item, String tValue) {
				String oldValue = cell.getContainer().getValue(cell);
				String newValue = "";
				if(item == null){
					newValue = "";
				} else{
					newValue = item.code;
				}
				// An unchanged code dismisses the panel and stops.
				if (oldValue.equals(newValue)) {
					dicPanel.dissmissPanel();
					return;
				}
				if(formViewListener != null){
					// A vetoed change returns without dismissing, so the panel is left as it is.
					if(formViewListener.onCellChanging(cell, newValue)){
						return;
					}
				}
				updateDataRowWhenChangeKeyFields(cell, newValue);
				// Always shows code and name joined by "-", even when they are equal, and shows ""
				// when the choice is cleared.
				editText.setText(item == null ? newValue : item.code+"-"+item.name);
				onDataInput(cell, editText, newValue);

				if(formViewListener != null){
					formViewListener.afterCellChanged(cell, newValue);
				}
				dicPanel.dissmissPanel();
			}
		};
		StructField sf = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
		Uni_TreeCategoryPanel panel = new Uni_TreeCategoryPanel(editText.getContext(), dictionaryItems, editText
				, cell.getContainer().getValue(cell), sf.toString());
		panel.setPanelListener(listener);
		panel.showPanel();
	}

	/**
	 * 输入数据后触发的方法
	 * @param cell
	 * @param value
	 * @return
	 */
	public static boolean onDataInput(UniValueCell cell, TextView widget, String value) {
		/**
		 * 触发规则
		 */
		IUniViewContainer container = cell.getContainer();
		// The value is written to the container first, so the rules applied next and the row save
		// both see it.
		container.setValue(cell, value);

		// Rules run only when the container is a UniForm. Other containers just store and save.
		if(container instanceof UniForm){
			final UniForm form = (UniForm)container;
			form.applyRule(cell);
		}
		//更新数据行,保存数据
		DataRow dataRow = cell.getContainer().getDataRow(cell.getTable(), cell.getRowIndex());
		// Saves only the edited field of the cell's row.
		dataRow.save(cell.getField());
		//保存最后填写
		Table table = DataManager.getInstance().getTable(cell.getTable());
		StructField sf = table.getStructField(cell.getField());
		// When the field uses last input, the new value is remembered as its last input, including
		// "".
		if (sf.useLastInput) sf.saveLastInput(value);
		// Always returns true.
		return true;
	}

	/**
	 * Acts only on a UniValueCell; anything else returns at once. It always returns false, so
	 * callers cannot tell whether a row was deleted.
	 */
	private static boolean updateDataRowWhenChangeKeyFields(Object widget, String value) {
		if(widget instanceof UniValueCell){
			UniValueCell vCell = (UniValueCell)widget;
			IUniViewContainer container = vCell.getContainer();
			if(container instanceof UniForm){
				UniForm form = (UniForm)container;
				// In a UniForm whose cache holds at most one row for this table, nothing is
				// deleted. With three cached rows, a key-field edit goes on to the check below,
				// while non-form containers skip this size check entirely.
				if(form.getDataTableCache().getTableCache(vCell.getTable()).size() <= 1){
					return false;
				}
			}
			//关键字段改变时删除数据库中的原数据行
			DataRow mDataRow = container.getDataRow(vCell.getTable(), vCell.getRowIndex());
			// Only an edit to a key field removes the row's stored copy. onDataInput then saves
			// the row again with the new value.
			if(mDataRow.isKeyField(vCell.getField())){
				mDataRow.deleteInDB();
			}
		}
		return false;
	}
}
