/*
 * Opens an editing panel when a form cell's text view is tapped and writes the chosen value back
 * to the form, the cell's data row and the database. binding first checks the cell's edit state:
 * read-only cells get a toast, and force-editable cells need a confirm dialog. bindingPanel then
 * asks DataManager for the field's input type and hands off to one binding* method. Each of these
 * builds a panel with a close listener. On close, the listener usually lets formViewListener veto
 * the value, deletes the stored row when a key field changes, sets the view text, calls
 * onDataInput, closes the panel and reports afterCellChanged. The cell travels as the text view's
 * tag, and formViewListener may be null at every step.
 */
package com.draderio.mapzone.uniform.panel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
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
import com.draderio.mapzone.uniform.panel.utils.GPSStatistics;
import com.draderio.mapzone.uniform.panel2.utils.InputPanelListen;
import com.draderio.mapzone.uniform.panel2.utils.Uni_DictionaryFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_GPSFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_NumberFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_TextFragment;
import com.draderio.mapzone.uniform.view.ICellEditListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * All members are static and the class keeps no fields, so each call works only on the cell, view
 * and listeners passed to it.
 */
public abstract class UniInputTemplateNew {

	/**
	 * 点击单元格时，弹出输入面板
	 *
	 * @param editText
     */
	public static void binding(final TextView editText, final InputPanelListen panelListen, final ICellEditListener formViewListener){

		// The view's tag must hold the UniValueCell it edits; a tag of any other type makes this
		// cast throw ClassCastException.
		final UniValueCell cell = (UniValueCell)editText.getTag();

		//如果不可编辑
		if (UniInputTemplateNew.whenClickReadonlyCell(cell, formViewListener)){
			// whenClickReadonlyCell has already shown the toast and told the listener, so
			// returning here only keeps the panel from opening.
			return;
		}

		//如果是"强制可编辑",弹出提示框，确定后显示弹出框
		if (UniInputTemplateNew.isReadonlyForceInputCell(cell)){

			// The dialog uses the cell view's context. The panel opens only from the positive
			// button; the negative button has a null listener, so it just closes the dialog and
			// the cell stays unedited.
			AlertDialog.Builder builder = new AlertDialog.Builder(cell.view.getContext());
			builder.setMessage(R.string.not_edit_warning_dialog).setTitle("提示").setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// bindingPanel reads the tag from editText again, so it edits whatever cell
					// the view holds when the user confirms.
					UniInputTemplateNew.bindingPanel(editText,panelListen,formViewListener);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();

		}else {
			// Any state other than R, RC, N and NC opens the panel at once, with no prompt.
			UniInputTemplateNew.bindingPanel(editText,panelListen,formViewListener);
		}
	}

	/**
	 * 点击只读单元格时弹出toast提示
	 * @param cell
	 * @return 单元格是否只读
     */
	private static boolean whenClickReadonlyCell(UniValueCell cell, ICellEditListener formViewListener){

		// Only the R and RC states count as read-only here; N and NC pass, and binding handles
		// them as force-editable.
		boolean result = false;
		if (cell.cellYNState == UniCell.UniCellYNState.CellYNStateR||
				cell.cellYNState == UniCell.UniCellYNState.CellYNStateRC ){

			// The toast is shown before the listener check, so it appears even when
			// formViewListener is null.
			Toast.makeText(cell.view.getContext(), R.string.not_edit_warning_toast, Toast.LENGTH_LONG).show();
			result = true;

			if (formViewListener != null){
				formViewListener.onClickUnEditableCell(cell);
			}
		}
		return result;
	}

	/**
	 * 判断单元格是否为只读-强制可编辑
	 * @param cell
	 * @return
     */
	private static boolean isReadonlyForceInputCell(UniValueCell cell){

		// True only for N and NC. binding tests these after the read-only states, so the two
		// checks never both apply to one cell.
		boolean result = false;
		if (cell.cellYNState == UniCell.UniCellYNState.CellYNStateN||
				cell.cellYNState == UniCell.UniCellYNState.CellYNStateNC){
			result = true;
		}
		return result;
	}

	private static void bindingPanel(final TextView editText,
									 final InputPanelListen panelListen,
									 final ICellEditListener formViewListener){

		final UniValueCell cell = (UniValueCell)editText.getTag();

		// The panel kind depends only on the table and field names, never on the cell's current
		// value.
		UniInputType uniType = DataManager.getInstance().getInputType(cell.getTable(), cell.getField());
		//根据数据类型，弹出不同的输入面板
		switch(uniType){

			// Date, date-time and time all use Uni_DateTimePickDialogUtil. They differ only in the
			// mode string passed to it and in how the returned text is cut.
			case UniValueFormatText:
				UniInputTemplateNew.bindingNewTextInput(cell, editText, panelListen,formViewListener);
				break;
			case UniValueFormatDate:
				UniInputTemplateNew.bindingDateInput(cell, editText, panelListen,formViewListener);
				break;
			case UniValueFormatDateAndTime:
				UniInputTemplateNew.bindingDateAndTimeInput(cell, editText, panelListen,formViewListener);
				break;
			case UniValueFormatTime:
				UniInputTemplateNew.bindingTimeInput(cell, editText, panelListen,formViewListener);
				break;
			case UniValueFormatInt:
				UniInputTemplateNew.bindingNewIntInput(cell, editText, panelListen,formViewListener);
				break;
			case UniValueFormatDouble:
				UniInputTemplateNew.bindingNewDoubleInput(cell, editText, panelListen,formViewListener);
				break;

			case UniValueFormatLevelDictionary:
			case UniValueFormatNoLevelDictionary:
				UniInputTemplateNew.bindingNewDictionaryLayoutInput(cell, editText, panelListen,formViewListener);
				break;

			//GPS坐标、高程及采集时间
			case UniValueFormatGPSX:
			case UniValueFormatGPSY:
			case UniValueFormatGPSZ:
			case UniValueFormatGPSTime:
				UniInputTemplateNew.bindingNewGPSInput(cell, editText, panelListen,uniType,formViewListener);
				break;

			case UniValueFormatLayoutDictionary:
				UniInputTemplateNew.bindingDictionaryLayoutInput(cell, editText, panelListen,formViewListener);
				break;

			case UniValueFormatTreeCategorg:
				UniInputTemplateNew.bindingTreeCategoryInput(cell, editText, panelListen,formViewListener);
				break;
			// For any input type not listed, nothing opens and the tap has no effect.
			default:
				break;
		}
	}

	/**
	 * 绑定控件输入面板-字典录入面板-新界面
	 *
	 * @param editText
	 */

	private static void bindingNewDictionaryLayoutInput(final UniValueCell cell,
														final TextView editText,
														final InputPanelListen panelListen,
														final ICellEditListener formViewListener){

		//字典listener关闭后操作
		Uni_DictionaryFragment.DicLayoutPanelListener listener = new Uni_DictionaryFragment.DicLayoutPanelListener() {
			// Runs once per panel close; changeValue, item and tValue come from the dictionary
			// fragment.
			@Override
			public void closePanelListener(Uni_DictionaryFragment dicPanel, boolean changeValue, DictionaryItem item, String tValue) {

				// onPanelclose runs first on every close, including closes with no change, so the
				// caller always learns the panel has gone.
				panelListen.onPanelclose();
				if (!changeValue) {
					dicPanel.closePanel();
					return;
				}
				// The comparison uses the code stored in the container, not the shown text, which
				// may be a longer "code-name" label.
				String oldValue = cell.getContainer().getValue(cell);
				// A null item stores the empty string. Clearing a cell that is already empty
				// therefore closes at the equality check without writing.
				String newValue = item == null ? "" : item.code;
				//无变化直接返回
				if (oldValue.equals(newValue)) {
					dicPanel.closePanel();
					return;
				}

				// If onCellChanging returns true, that is a veto: the panel still closes, but no
				// row, view or database value is touched.
				if (formViewListener != null&&formViewListener.onCellChanging(cell,newValue)){
					dicPanel.closePanel();
					return;
				}

				// The key-field row deletion runs before the new value is set and saved by
				// onDataInput below.
				UniInputTemplateNew.updateDataRowWhenChangeKeyFields(cell,newValue);

				String showText = newValue;
				if(item != null){
					// Example: code "01" with name "Pine" shows "01-Pine", and code "A" with name
					// "A" shows just "A". Either way, onDataInput stores only the code.
					if(item.code.equals(item.name)){
						showText = item.code;
					}else
						showText = item.code+"-"+item.name;
				}

				editText.setText(showText);
				UniInputTemplateNew.onDataInput(cell, editText, newValue);
				if (formViewListener != null) formViewListener.afterCellChanged(cell, newValue);
				dicPanel.closePanel();
			}
		};


		// The item list is taken once, when the panel opens, from the cell's own data row.
		List<DictionaryItem> dictionaryItems = getCellDictionary(cell);

		StructField sf = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
		// The initial value handed over is the view's shown text, which may be a "code-name"
		// label; the title is the field's StructField text.
		final Uni_DictionaryFragment uni_dictionaryFragment = new Uni_DictionaryFragment(editText.getContext(), dictionaryItems,editText, editText.getText().toString(), sf.toString());
		uni_dictionaryFragment.setPanelListener(listener);
		uni_dictionaryFragment.showPanel();
		// The fragment is handed to the listener after showPanel, so it is already visible when
		// the form is told of it.
		if (formViewListener != null) formViewListener.openFragment(uni_dictionaryFragment);
	}

	/**
	 * 绑定单元格点击事件，弹出日期和时间输入面板
	 *
	 * @param editText
     */
	private static void bindingDateAndTimeInput(final UniValueCell cell,
												final TextView editText,
												final InputPanelListen panelListen,
												final ICellEditListener formViewListener){

		//日期面板listener
		Uni_DateTimePickDialogUtil.dtPanelListener listener = new Uni_DateTimePickDialogUtil.dtPanelListener() {
			@Override
			public void closePanelListener(DialogInterface datePanel, String value) {
				panelListen.onPanelclose();
				//分割日期和时间
				int last = value.indexOf("日");
				// Example trace: if the panel returns "2021年3月7日 08:15", the date part is
				// "2021年3月7日". The splits yield "2021", "3" and "7", joined as "2021-3-7"; no zero
				// padding is added.
				String date = value.substring(0,last+1);
				String[] years = date.split("年");
				String[] months = years[1].split("月");
				String[] days = months[1].split("日");
				//拼接字符串转成"yyyy-MM-dd"格式
				date = years[0]+"-"+months[0]+"-"+days[0];
				int first = value.indexOf("日") +1;
				// Everything after 日 is kept and ":00" appended, so " 08:15" becomes " 08:15:00".
				String time = value.substring(first)+":00";
				// Date and time are joined with nothing added between them; any separator comes
				// from the characters after 日 in the panel's text.
				String dateAndTime = date + time;
				editText.setText(dateAndTime);
				UniInputTemplateNew.onDataInput(cell, editText, dateAndTime);
				datePanel.dismiss();
				// The date, date-time and time paths have no onCellChanging veto and no key-field
				// row deletion; afterCellChanged runs after the dialog is dismissed.
				if (formViewListener != null) formViewListener.afterCellChanged(cell, dateAndTime);
			}
		};

		// The mode string "datetime" is what sets this dialog apart from the date and time paths,
		// which pass "date" and "time".
		Uni_DateTimePickDialogUtil dateTimePicKDialog = new Uni_DateTimePickDialogUtil(editText.getContext(), "", "datetime", editText);
		dateTimePicKDialog.setPanelListener(listener);
		dateTimePicKDialog.dateTimePicKDialog(editText);
	}

	/**
	 * 绑定控件输入面板-GPS录入面板
	 *
	 * @param editText
	 */
	private static void bindingGPSInput(final UniValueCell cell,
										final TextView editText,
										final UniInputType inputType,
										final ICellEditListener formViewListener){

		// No panel opens now. A click handler is attached to editText, and each later click builds
		// a new Uni_GPSPanel. panelListen is never called on this path.
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Uni_GPSPanel.GPSPanelListener panelListener = new Uni_GPSPanel.GPSPanelListener() {
					@Override
					public void closePanelListener(Uni_GPSPanel gpsPanel, boolean changeValue, GPSStatistics gpsDatas) {

						// All four readings are taken on every close, though only one of them is
						// written, chosen by inputType.
						double gpsx = gpsDatas.getLongitude();
						double gpsy = gpsDatas.getLatitude();
						double alt = gpsDatas.getAltitude();
						String time = gpsDatas.getGpsTime();

						// "#.###" with US symbols keeps at most three decimals, rounded half-even,
						// and drops trailing zeros. So 116.40743 gives "116.407" and 5.0 gives
						// "5", always with a dot.
						DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));
						double thisWidgetValue;
						if (inputType == UniInputType.UniValueFormatGPSZ) {//高度
							editText.setText("" + df.format(alt));
							UniInputTemplateNew.onDataInput(cell, editText, "" + df.format(alt));
							gpsPanel.dissmissPanel();
							if (formViewListener != null) formViewListener.afterCellChanged(cell, "" + df.format(alt));
						}else if(inputType == UniInputType.UniValueFormatGPSTime){//采集时间
							// A GPS time of null is stored and shown as the empty string.
							if (time == null) time = "";
							editText.setText(time);
							UniInputTemplateNew.onDataInput(cell, editText, time);
							gpsPanel.dissmissPanel();
							if (formViewListener != null) formViewListener.afterCellChanged(cell, time + "");
						}  else {
							// GPSX cells get the longitude and every other type reaching this
							// branch (GPSY) gets the latitude.
							thisWidgetValue = (inputType == UniInputType.UniValueFormatGPSX)?gpsx:gpsy;
							editText.setText("" + df.format(thisWidgetValue));
							UniInputTemplateNew.onDataInput(cell, editText, "" + df.format(thisWidgetValue));
							gpsPanel.dissmissPanel();
							if (formViewListener != null) formViewListener.afterCellChanged(cell, df.format(thisWidgetValue));
						}
					}
				};

				Uni_GPSPanel panel = new Uni_GPSPanel(editText.getContext(), editText);
				panel.setPanelListener(panelListener);
				panel.showPanel();
			}
		});
	}
	
	/**
	 * 绑定控件输入面板-GPS录入面板-新界面
	 *
	 * @param editText
	 */

	private static void bindingNewGPSInput(final UniValueCell cell,
										   final TextView editText,
										   final InputPanelListen panelListen,
										   final UniInputType inputType,
										   final ICellEditListener formViewListener){


		Uni_GPSFragment.GPSPanelListener panelListener = new Uni_GPSFragment.GPSPanelListener() {
			@Override
			public void closePanelListener(Uni_GPSFragment gpsPanel, boolean changeValue, GPSStatistics gpsDatas) {

				panelListen.onPanelclose();
				// Without gpsDatas the readings stay 0 and "". A close with no data therefore
				// writes "0" to X, Y and Z cells and "" to time cells.
				double gpsx = 0, gpsy = 0, alt = 0;
				String time = "";

				if(gpsDatas!=null) {
					gpsx = gpsDatas.getLongitude();
					gpsy = gpsDatas.getLatitude();
					alt = gpsDatas.getAltitude();
					time = gpsDatas.getGpsTime();
				}

				// Same format as the older panel: at most three decimals, US dot, trailing zeros
				// dropped.
				DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));
				double thisWidgetValue;
				if (inputType == UniInputType.UniValueFormatGPSZ) {//高度
					editText.setText("" + df.format(alt));
					UniInputTemplateNew.onDataInput(cell, editText, "" + df.format(alt));
					gpsPanel.closePanel();
					if (formViewListener != null) formViewListener.afterCellChanged(cell, "" + df.format(alt));
				}else if(inputType == UniInputType.UniValueFormatGPSTime){//采集时间
					// afterCellChanged runs once, after the null guard and the write.
					if (time == null) time = "";
					editText.setText(time);
					UniInputTemplateNew.onDataInput(cell, editText, time);
					gpsPanel.closePanel();
					if (formViewListener != null) formViewListener.afterCellChanged(cell, time + "");
				}  else {
					thisWidgetValue = (inputType == UniInputType.UniValueFormatGPSX)?gpsx:gpsy;
					// The field and afterCellChanged get this cell's own axis.
					editText.setText("" + df.format(thisWidgetValue));
					UniInputTemplateNew.onDataInput(cell, editText, "" + df.format(thisWidgetValue));
					gpsPanel.closePanel();
					if (formViewListener != null) formViewListener.afterCellChanged(cell, df.format(thisWidgetValue) + "");
				}

			}
		};

		// Unlike the older GPS path, this opens the fragment at once and titles it with the
		// field's text.
		Uni_GPSFragment panel = new Uni_GPSFragment(editText.getContext(),getTitle(cell), editText);
		panel.setPanelListener(panelListener);
		panel.showPanel();
	}
	
	/**
	 * 绑定控件输入面板-文本域录入面板-新界面
	 *
	 * @param editText
	 */

	public static void bindingNewTextInput(final UniValueCell cell,
										   final TextView editText,
										   final InputPanelListen panelListen,
										   final ICellEditListener formViewListener){

		//documentlistener，关闭面板后
		Uni_TextFragment.TextPanelListener listener = new Uni_TextFragment.TextPanelListener() {
			@Override
			public void closePanelListener(Uni_TextFragment txtPanel, boolean changeValue, String inputText) {
				// changeValue is not checked and there is no veto, so every close writes
				// inputText, even when the text is unchanged.
				panelListen.onPanelclose();
				UniInputTemplateNew.updateDataRowWhenChangeKeyFields(cell,inputText);
				editText.setText(inputText);
				UniInputTemplateNew.onDataInput(cell, editText, inputText);
				txtPanel.closePanel();
				if (formViewListener != null) formViewListener.afterCellChanged(cell, inputText);
			}
		};
		Uni_TextFragment textPanel = new Uni_TextFragment(editText.getContext(),getTitle(cell), editText);
		textPanel.setPanelListener(listener);
		// Example: table "T1" with field "NAME" gives "T1-NAME", so all rows of one field share a
		// single input history.
		String historyName = cell.getTable() + "-" + cell.getField();
		textPanel.setHistoryName(historyName);
		textPanel.showPanel();
		// The text fragment, like the dictionary and number fragments, is passed to openFragment
		// after it is shown.
		if (formViewListener != null) formViewListener.openFragment(textPanel);
	}


	/**
	 * 判断屏幕是横屏还是竖屏，如果是竖屏返回true,横屏返回false。
	 * @param context	当前上下文
	 * @return
	 */
	private static boolean getDictionary(Context context) {

		// Returns true when the default display is taller than it is wide. A square display
		// returns false.
		DisplayMetrics dm = new DisplayMetrics();
		//取得窗口属性

		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

		//窗口尺寸
		wm.getDefaultDisplay().getMetrics(dm);

		//窗口高度
		int windowHeight = dm.heightPixels;

		//窗口宽度
		int windowWidth = dm.widthPixels;

		return (windowHeight > windowWidth);
	}
	/**
	 * 绑定控件输入面板-文本域录入面板
	 *
	 * @param editText
	 */
	public static void bindingTextInput(final UniValueCell cell,
										final TextView editText,
										final InputPanelListen panelListen,
										final ICellEditListener formViewListener){

		// Like bindingGPSInput, this only attaches a click handler. The panel's starting text is
		// the view's text at click time, and panelListen is never called.
		editText.setOnClickListener(new View.OnClickListener() {
			  
			@Override  
			public void onClick(View arg0) {

				//文本域字典关闭面板后处理
				Uni_TextPanel.textPanelListener listener = new Uni_TextPanel.textPanelListener() {
					@Override
					public void closePanelListener(Uni_TextPanel txtPanel, boolean changeValue, String inputText) {

						UniInputTemplateNew.updateDataRowWhenChangeKeyFields(cell,inputText);

						editText.setText(inputText);
						UniInputTemplateNew.onDataInput(cell, editText, inputText);
						txtPanel.dissmissPanel();
						if (formViewListener != null) formViewListener.afterCellChanged(cell, inputText);
					}
				};

				//显示文本域面板
				Uni_TextPanel panel = new Uni_TextPanel(editText.getContext(),getTitle(cell), editText.getText().toString(), editText);
				panel.setPanelListener(listener);
				panel.showPanel();
			}  
		});  
	}

	/**
	 * 获取单元格标题(字段结构的显示文本)
	 * @param cell
	 * @return
     */
	private static String getTitle(UniValueCell cell){
		// The title is the field's StructField text; the dictionary panels build their titles with
		// the same lookup.
		String field = cell.getField();	//字段名
		final Table table = DataManager.getInstance().getTable(cell.getTable());
		String title = table.getStructField(field).toString();
		return title;
	}

	/**
	 * 绑定控件输入面板-日期录入面板
	 *
	 * @param editText
	 */
	public static void bindingDateInput(final UniValueCell cell,
										final TextView editText,
										final InputPanelListen panelListen,
										final ICellEditListener formViewListener){


		//日期面板listener
		Uni_DateTimePickDialogUtil.dtPanelListener listener = new Uni_DateTimePickDialogUtil.dtPanelListener() {
			@Override
			public void closePanelListener(DialogInterface datePanel, String value) {
				// onPanelclose runs before the value is parsed, so it is called even if parsing
				// later fails.
				panelListen.onPanelclose();
				//截取日期部分
				int last = value.indexOf("日");
				// Example trace: for "2021年3月7日", the splits give "2021", "3" and "7", and the
				// stored date is "2021-3-7". Everything after 日 is dropped.
				String date = value.substring(0,last+1);
				String[] years = date.split("年");
				String[] months = years[1].split("月");
				String[] days = months[1].split("日");
				//拼接字符串转成"yyyy-MM-dd"格式
				date = years[0]+"-"+months[0]+"-"+days[0];
				// The view shows exactly the stored string; there is no separate display label.
				editText.setText(date);
				UniInputTemplateNew.onDataInput(cell, editText, date);
				datePanel.dismiss();
				if (formViewListener != null) formViewListener.afterCellChanged(cell, date);
			}
		};

		//显示日期面板
		Uni_DateTimePickDialogUtil dateTimePicKDialog = new Uni_DateTimePickDialogUtil(editText.getContext(), "", "date", editText);
		dateTimePicKDialog.setPanelListener(listener);
		dateTimePicKDialog.dateTimePicKDialog(editText);
	}

	/**
	 * 绑定控件输入面板-时间录入面板
	 */
	public static void bindingTimeInput(final UniValueCell cell, final TextView editText,final InputPanelListen panelListen,final ICellEditListener formViewListener){

		//时间面板listener
		Uni_DateTimePickDialogUtil.dtPanelListener listener = new Uni_DateTimePickDialogUtil.dtPanelListener() {
			@Override
			public void closePanelListener(DialogInterface datePanel, String value) {
				panelListen.onPanelclose();
				// If the value has no 日, indexOf returns -1 and first becomes 0, so the whole
				// value is kept. Example: "14:30" becomes "14:30:00".
				int first = value.indexOf("日") +1;
				String time = value.substring(first)+":00";
				editText.setText(time);
				UniInputTemplateNew.onDataInput(cell, editText, time);
				datePanel.dismiss();
				if (formViewListener != null) formViewListener.afterCellChanged(cell, time);
			}
		};

		//显示时间面板
		Uni_DateTimePickDialogUtil dateTimePicKDialog = new Uni_DateTimePickDialogUtil(editText.getContext(), "", "time", editText);
		dateTimePicKDialog.setPanelListener(listener);
		dateTimePicKDialog.dateTimePicKDialog(editText);
	}

	/**
	 * 绑定控件输入面板-整形录入面板
	 * @param editText : 表示整形的文本控件
	 * @param panelListen : 包含dismiss析构
	 */
	public static void bindingIntInput(final UniValueCell cell,
									   final TextView editText,
									   final InputPanelListen panelListen,
									   final ICellEditListener formViewListener){

		// In this older number path, a veto returns without dismissing the panel. onDataInput and
		// afterCellChanged run before setText, so the view still shows the old text while they
		// run.
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//整形面板listener
				Uni_NumberPanel.numPanelListener listener = new Uni_NumberPanel.numPanelListener() {
					@Override
					public void closePanelListener(Uni_NumberPanel numPanel, boolean changeValue, String inputText) {
						if (formViewListener != null&&formViewListener.onCellChanging(cell,inputText)){
							return;
						}
						UniInputTemplateNew.updateDataRowWhenChangeKeyFields(cell,inputText);
						UniInputTemplateNew.onDataInput(cell, editText, inputText);
						if (formViewListener != null) formViewListener.afterCellChanged(cell, inputText);
						editText.setText(inputText);
						numPanel.dissmissPanel();
					}
				};

				//显示键盘
				Uni_NumberPanel panel = new Uni_NumberPanel(editText.getContext(), getTitle(cell), editText.getText().toString(), false);
				panel.setPanelListener(listener);
				panel.showPanel();
				// Older panels are passed to openPanel; the fragment versions use openFragment
				// instead.
				if (formViewListener != null) formViewListener.openPanel(panel);
			}
		});
	}

	/**
	 * 绑定控件输入面板-整形录入面板-新界面
	 * @param editText : 表示整形的文本控件
	 * @param panelListen : 包含dismiss析构
	 */
	public static void bindingNewIntInput(final UniValueCell cell,
										  final TextView editText,
										  final InputPanelListen panelListen,
										  final ICellEditListener formViewListener){

		//整形面板listener
		Uni_NumberFragment.PanelListener listener = new Uni_NumberFragment.PanelListener() {
			@Override
			public void closePanelListener(Uni_NumberFragment numPanel, boolean changeValue, String inputText) {
				panelListen.onPanelclose();
				// A close with no change only closes the fragment; nothing is written and
				// afterCellChanged is not called.
				if (!changeValue) {
					numPanel.closePanel();
					return;
				}
				// A veto returns without closing the panel, so the user stays in it. As in the
				// text and dictionary paths, the row stored under an old key is deleted first.
				if (formViewListener != null&&formViewListener.onCellChanging(cell,inputText))return;
				UniInputTemplateNew.updateDataRowWhenChangeKeyFields(cell,inputText);
				editText.setText(inputText);
				UniInputTemplateNew.onDataInput(cell, editText, inputText);
				numPanel.closePanel();
				if (formViewListener != null)
					formViewListener.afterCellChanged(cell, inputText);
			}
		};

		//显示键盘
		Uni_NumberFragment panel = new Uni_NumberFragment(editText.getContext(), getTitle(cell), editText, false);
		panel.setPanelListener(listener);
		panel.showPanel();
		if (formViewListener != null)
			formViewListener.openFragment(panel);
	}

	/**
	 * 绑定控件输入面板-浮点录入面板
	 *
	 * @param editText : 表示浮点的文本控件
	 * @param panelListen : 包含dismiss析构
	 */
	public static void bindingDoubleInput(final UniValueCell cell,
										  final TextView editText,
										  final InputPanelListen panelListen,
										  final ICellEditListener formViewListener){

		editText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//浮点面板listener
				Uni_NumberPanel.numPanelListener listener = new Uni_NumberPanel.numPanelListener() {
					@Override
					public void closePanelListener(Uni_NumberPanel numPanel, boolean changeValue, String inputText) {

						if (formViewListener != null&&formViewListener.onCellChanging(cell,inputText)){
							return;
						}
						UniInputTemplateNew.updateDataRowWhenChangeKeyFields(cell,inputText);
						editText.setText(inputText);
						UniInputTemplateNew.onDataInput(cell, editText, inputText);
						numPanel.dissmissPanel();
						if (formViewListener != null) formViewListener.afterCellChanged(cell, inputText);
					}
				};

				//显示键盘
				Uni_NumberPanel panel = new Uni_NumberPanel(editText.getContext(), getTitle(cell), editText.getText().toString(), true);
				panel.setPanelListener(listener);
				panel.showPanel();
			}
		});
	}

	/**
	 * 绑定控件输入面板-浮点录入面板-新界面
	 *
	 * @param editText : 表示浮点的文本控件
	 * @param panelListen : 包含dismiss析构
	 */
	public static void bindingNewDoubleInput(final UniValueCell cell,
											 final TextView editText,
											 final InputPanelListen panelListen,
											 final ICellEditListener formViewListener){

		//浮点面板listener
		Uni_NumberFragment.PanelListener listener = new Uni_NumberFragment.PanelListener() {
			@Override
			public void closePanelListener(Uni_NumberFragment numPanel, boolean changeValue, String inputText) {
				panelListen.onPanelclose();
				if (!changeValue) {
					numPanel.closePanel();
					return;
				}
				// As in the integer fragment, a veto returns without closing the fragment, so the
				// user can go on editing.
				if (formViewListener != null&&formViewListener.onCellChanging(cell,inputText))return;
				UniInputTemplateNew.updateDataRowWhenChangeKeyFields(cell,inputText);
				editText.setText(inputText);
				UniInputTemplateNew.onDataInput(cell, editText, inputText);
				numPanel.closePanel();
				if (formViewListener != null) formViewListener.afterCellChanged(cell, inputText);
			}
		};

		//显示键盘
		Uni_NumberFragment panel = new Uni_NumberFragment(editText.getContext(), getTitle(cell), editText, true);
		panel.setPanelListener(listener);
		panel.showPanel();
		if (formViewListener != null)
			formViewListener.openFragment(panel);
	}

	/**
	 * 绑定控件输入面板-字典项录入面板
	 *
	 * @param editText : 表示字典项的文本控件
	 * @param panelListen : 包含dismiss析构
	 */
	public static void bindingDictionaryLayoutInput(final UniValueCell cell,
													final TextView editText,
													final InputPanelListen panelListen,
													final ICellEditListener formViewListener){

		// The dictionary list is read once per call, before the listener exists, from the cell's
		// current data row.
		List<DictionaryItem> dictionaryItems = getCellDictionary(cell);

		//创建字典面板listener
		Uni_DictionaryLayoutPanel.dicLayoutPanelListener listener = new Uni_DictionaryLayoutPanel.dicLayoutPanelListener() {

			@Override
			public void closePanelListener(Uni_DictionaryLayoutPanel dicPanel, boolean changeValue,DictionaryItem item, String tValue) {

				panelListen.onPanelclose();

				// This older panel ignores changeValue. Every close compares the stored code with
				// the chosen one instead.
				String oldValue = cell.getContainer().getValue(cell);

				String newValue = item == null ? "" : item.code;

				//无变化直接返回
				if (oldValue.equals(newValue)) {
					dicPanel.dissmissPanel();
					return;
				}
				// A veto here still dismisses the panel, unlike the tree-category path, which
				// leaves its panel open.
				if (formViewListener != null&&formViewListener.onCellChanging(cell,newValue)){
					dicPanel.dissmissPanel();
					return;
				}

				UniInputTemplateNew.updateDataRowWhenChangeKeyFields(cell,newValue);

				String showText = newValue;
				if(item != null){
					if(item.code.equals(item.name)){
						showText = item.code;
					}else
						showText = item.code+"-"+item.name;
				}

				editText.setText(showText);
				UniInputTemplateNew.onDataInput(cell, editText, newValue);
				if (formViewListener != null) formViewListener.afterCellChanged(cell, newValue);
				dicPanel.dissmissPanel();

			}
		};

		//显示字典项面板
		StructField sf = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
		// The starting value is the view's shown text, as in the fragment version.
		Uni_DictionaryLayoutPanel panel = new Uni_DictionaryLayoutPanel(editText.getContext(), dictionaryItems, editText, editText.getText().toString(), sf.toString());
		panel.setPanelListener(listener);
		panel.showPanel();
		if (formViewListener != null) formViewListener.openPanel(panel);
	}

	private static List<DictionaryItem> getCellDictionary(UniValueCell cell) {
		// The field's StructField is looked up by table and field name before the dictionary is
		// read.
		StructField sf = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
		DataRow dr = cell.getContainer().getDataRow(cell.getTable(), cell.getRowIndex());
		// The items come from the data row's dictionary for this field, so they are resolved for
		// the cell's own row, not from the field definition alone.
		return dr.getDictionary(sf).getDictionaryItems();
	}

	/**
	 * 绑定控件输入面板-树状字典项录入面板
	 * @param editText : 表示字典项的文本控件
	 * @param panelListen : 包含dismiss析构
	 */
	public static void bindingTreeCategoryInput(final UniValueCell cell,
												final TextView editText,
												final InputPanelListen panelListen,
												final ICellEditListener formViewListener){

		List<DictionaryItem> dictionaryItems = getCellDictionary(cell);

		//创建字典面板listener
		Uni_TreeCategoryPanel.dicTreeCategoryPanelListener listener = new Uni_TreeCategoryPanel.dicTreeCategoryPanelListener() {

			@Override
			public void closePanelListener(Uni_TreeCategoryPanel dicPanel, boolean changeValue,DictionaryItem item, String tValue) {

				panelListen.onPanelclose();

				String oldValue = cell.getContainer().getValue(cell);

				// As in the other dictionary panels, a null item stands for a cleared value and is
				// stored as the empty string.
				String newValue = item == null ? "" : item.code;

				//无变化直接返回
				if (oldValue.equals(newValue)) {
					dicPanel.dissmissPanel();
					return;
				}
				// A veto returns without closing the panel.
				if (formViewListener != null){
					if (formViewListener.onCellChanging(cell,newValue))return;
				}
				UniInputTemplateNew.updateDataRowWhenChangeKeyFields(cell,newValue);

				// The label is always "code-name", even when code and name match. Code "A" with
				// name "A" shows "A-A", unlike the layout panels, which would show "A".
				editText.setText((item == null) ? newValue : item.code+"-"+item.name);
				UniInputTemplateNew.onDataInput(cell, editText, newValue);
				if (formViewListener != null) formViewListener.afterCellChanged(cell, newValue);
				dicPanel.dissmissPanel();
			}
		};

		//显示字典项面板
		StructField sf = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
		// The tree panel starts from the stored code in the container, not from the view's shown
		// label.
		Uni_TreeCategoryPanel panel = new Uni_TreeCategoryPanel(editText.getContext(), dictionaryItems, editText, cell.getContainer().getValue(cell), sf.toString());
		panel.setPanelListener(listener);
		panel.showPanel();
		if (formViewListener != null) formViewListener.openPanel(panel);
	}

	/**
	 * 辅助方法-绑定数据相关表
	 * @param editText
	 * @param newValue
	 * @return
     */
	public static boolean onDataInput(UniValueCell cell,TextView editText,String newValue){

		//视图容器绑定
		if (cell.getForm() != null) {

			// The container is updated and rules applied only when the cell belongs to a form. The
			// data row write below happens either way.
			IUniViewContainer container = cell.getContainer();
			container.setValue(cell, newValue);

			if(container instanceof UniForm){
				UniForm form = (UniForm) container;
				// applyRule runs after setValue, so form rules see the new value.
				form.applyRule(cell);
			}
		}

		// getContainer is called here outside the form check, so even a cell without a form must
		// still have a container.
		DataRow dataRow = cell.getContainer().getDataRow(cell.getTable(), cell.getRowIndex());
		// Only this one field is set and then saved, not the whole row.
		dataRow.setValue(cell.getField(), newValue);
		//保存当前字段
		dataRow.save(cell.getField());

		Table tb = DataManager.getInstance().getTable(cell.getTable());
		StructField sf = tb.getStructField(cell.getField());
		// Fields flagged useLastInput also remember this value, including the empty string.
		if(sf.useLastInput) sf.saveLastInput(newValue);

		// The result is always true; failures show up only as exceptions from the calls above.
		return true;
	}

	/**
	 * 字符串转换成（度分秒格式）的字符串
	 * @param value
	 * @return string 度°分′秒″，无法解析时返回空串
	 */
	private static String formatToDDMMSS(String value)
	{
		String s = "";

		double dValue = 0;
		try{
			// Any text Double.parseDouble rejects, such as "abc", returns the empty string at
			// once.
			dValue = Double.parseDouble(value);
		}catch(Exception e){
			return s;
		}

		// The int casts truncate toward zero. Example: 30.5 gives DD 30 and MM 30, and SS is (30.5
		// - 30 - 0.5) * 60 = 0, so the result is "30°30′0.000000″".
		int DD = (int) dValue;
		int MM = (int) ((dValue - DD) * 60);
		double SS = (dValue - DD - MM / 60.0 ) * 60;
		// %f prints six decimals, and String.format without a locale uses the default locale, so
		// the decimal mark may differ.
		s = String.format("%d°%d′%f″",DD,MM,SS);
		return s;
	}

	/*
	* 如果单元格对应的字段是key字段，则从数据库中删除当前数据行
	* (表单缓存中该表不超过一行时不删除)
	 */
	private static boolean updateDataRowWhenChangeKeyFields(Object widget, String newValue){
		// A widget that is not a UniValueCell passes straight through, with no lookup and no
		// deletion.
		if (widget instanceof UniValueCell) {
			UniValueCell vCell = (UniValueCell) widget;
			IUniViewContainer container = vCell.getContainer();
			if(container instanceof UniForm) {
				UniForm form = (UniForm) container;
				// When the form's cache holds at most one row for the table, nothing is deleted,
				// so a single-record form keeps its stored row.
				if(form.getDataTableCache().getTableCache(vCell.getTable()).size()<=1){
					return false;
				}
			}
			// Containers that are not UniForm skip the cache-size check and go straight to the
			// key-field test.
			DataRow dataRow = container.getDataRow(vCell.getTable(), vCell.getRowIndex());
			if (dataRow.isKeyField((vCell.getField()))) {
				// Only edits to key fields remove the stored row; edits to other fields leave the
				// database untouched here.
				dataRow.deleteInDB();
			}
		}
		// Every path returns false, and all callers in this class ignore the result.
		return false;
	}
}
