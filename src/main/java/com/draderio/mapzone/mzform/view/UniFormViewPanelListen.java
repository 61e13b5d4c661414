/*
 * Receives input panel events for one form cell at a time, validates each new value, writes it to
 * the cell view and the data row, and applies value rules after a successful save. A cell is bound
 * by initData and released by clear. GPS fields take a combined reading that is split into its
 * parts first. An optional IUniFormViewListener can veto a change and hears about it afterwards.
 */
package com.draderio.mapzone.mzform.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.valuerule.ValueRule;
import com.draderio.mapzone.mzform.valuerule.ValueRuleManager;
import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.view.IUniFormViewListener;

/**
 * <p> 表面板的监听类，用于表的面板的处理  </p>
 */

public class UniFormViewPanelListen extends CellPanelListen{
	
	private IFormView formView;
	private IUniFormViewListener formViewListener;//控件的外部监听函数接口对象
	private TextView cellView;
	private UniValueCell valueCell;

	public UniFormViewPanelListen(Context context,IFormView formView){
		super(context);
		this.formView = formView;
	}
	
	public void setFormViewListener(IUniFormViewListener listener){
		this.formViewListener = listener;
	}
	
	@Override
	public void onPanelSizeChange(int preWidth, int preHeight) {
		formView.onPanelSizeChange(preWidth,preHeight);
	}

	@Override
	public boolean beforePanelClose(IBasePanel basePanel, String value) {
		return false;
	}
	
	@Override
	public boolean onTextChange(String text, String cellValue) {
		String value = text;
		// An empty cellValue means the displayed text is the entered text.
		String displayValue = TextUtils.isEmpty(cellValue) ? text : cellValue;
		if (isGPSField()) {
			saveGPSValue(value);
		} else {
			//保存点击后的新的值到数据库
			checkAndSaveData(value, displayValue,true);
		}
		return false;
	}
	private boolean saveGPSValue(String value){
		//-----------需要对当前点击的内容进行界面中显示，同时保存进数据库中
		String controlLoc;									//采集到的坐标
		String[] strs;			//分解出的坐标
		String altitude;			//高程
		String anotherLoc;//另一个采集到的坐标值
		int code;
		boolean res = false;
		// The reading must split into exactly three '-'-separated parts: X, then Y, then altitude.
		// For "500.1-300.2-12.3" an X field keeps 500.1 and a Y field keeps 300.2, and the other
		// coordinate becomes the partner value.
		strs = value.split("-");
		if (strs == null || strs.length != 3) {
			//不为3，则说明读取的点值出现问题
			String msg = "坐标获取失败";
			showDialog_DNS(msg, "");
			res = false;
		} else {
			controlLoc = strs[0];
			anotherLoc = strs[1];
			altitude = strs[2];
			if(structField.dataType == DataTypes.FieldType.FIELD_TYPE_GPSX || structField.dataType == DataTypes.FieldType.FIELD_TYPE_GPSY){
				//先进行检查,控制区间范围
				String thisWidgetValue,anotherWidgetValue;
				if(structField.dataType == DataTypes.FieldType.FIELD_TYPE_GPSX){
					thisWidgetValue = controlLoc;
					anotherWidgetValue = anotherLoc;
				}else{
					thisWidgetValue = anotherLoc;
					anotherWidgetValue = controlLoc;
				}
				// checkValue returns -1 to reject the value, which stops here without saving, and
				// 1 to have forcedInterceptionValue cut it down.
				code = checkValue(thisWidgetValue, thisWidgetValue);
				if (code == -1) {
					return res;
				} else if (code == 1) {
					//进行值的强制截取
					thisWidgetValue = forcedInterceptionValue(thisWidgetValue);
				}
				//保存坐标值
				saveGPSData(thisWidgetValue,anotherWidgetValue,altitude);
			}else if (structField.dataType == DataTypes.FieldType.FIELD_TYPE_GPSZ) {
				//检查并保存值
				checkAndSaveData(altitude,altitude,true);
			}
			res = true;
		}
		return  res;
	}
	
	private boolean isGPSField(){
		//gps采集坐标
		if (structField.dataType == DataTypes.FieldType.FIELD_TYPE_GPSX 
				|| structField.dataType == DataTypes.FieldType.FIELD_TYPE_GPSY
				|| structField.dataType == DataTypes.FieldType.FIELD_TYPE_GPSZ) {
			return true;
		} else {
			return false;
		}
	}

	@Nullable
	private void saveGPSData(String thisWidgetValue,String anotherWidgetValue, String altitude){
		//外部回调接口
		if(formViewListener == null || !formViewListener.onCellChanging(valueCell, thisWidgetValue)){
			//用户已决定保存或未设置监听，则更新值
			cellView.setText(thisWidgetValue);
			saveData(thisWidgetValue, thisWidgetValue);
			if(formViewListener != null){
				// The partner coordinate and the altitude are joined for the listener, so 300.2
				// and 12.3 give "300.2-12.3"; unlike checkAndSaveData, this runs without checking
				// saveData's result.
				String newValue = anotherWidgetValue + "-" + altitude;
				formViewListener.afterCellChanged(valueCell, newValue);
			}
		}
		
		
	}
	@Nullable
	@Override
	public void checkAndSaveData(String value,String displayValue,boolean isCheck) {
		if(isCheck){
			int code = checkValue(value,displayValue);
			if (code == -1) {
				return ;
			} else if (code == 1) {
				//进行值的强制截取
				boolean sameDisplay = TextUtils.equals(value, displayValue);
				value = forcedInterceptionValue(value);
				if (sameDisplay) {
					displayValue = value;
				}
			}
		}
		
		//外部回调接口
		if(formViewListener == null || !formViewListener.onCellChanging(valueCell, value)){
			//用户已决定保存或未设置监听，则更新值
			cellView.setText(displayValue);
			// 把点击cell后的最新值保存到数据库
			String paramValue = saveData(value, displayValue);
			// A null result from saveData means nothing was saved, so the listener is not told.
			if(paramValue != null && formViewListener != null){
				formViewListener.afterCellChanged(valueCell, paramValue);
			}
		}
		
	}


	@Override
	public boolean isLastInput() {
		return getNextEditCellView(cellView) == null;
	}

	protected EditText  getNextEditCellView(TextView cellView) {
		if(cellView == null){
			return null;
		}

		EditText nextEditCell = null;
		Object o;

		// Follows each cell's next-cell tag, passing over cells that cannot be edited. It stops at
		// the first editable one, or when the chain ends with a tag that is missing or is not an
		// EditText.
		do {
			o = cellView.getTag(R.string.tag_next_edit_cell);

			if(o != null && o instanceof EditText) {
				nextEditCell = (EditText) o;
				if (checkCellViewEditable(nextEditCell)) {
					return nextEditCell;
				}
				cellView = nextEditCell;
			}else{
				nextEditCell = null;
			}

		} while(nextEditCell != null);

		return null;
	}

	/**
	 * <p> 返回当前的cellView是否可以进行编辑  </p>
	 * @param cellView  当前控件
	 * @return 是否可以进行编辑
	 */
	protected boolean checkCellViewEditable(TextView cellView){
		// The view's tag must be a UniValueCell; the R, RC, N and NC states mark a cell as not
		// editable.
		UniValueCell valueCell = (UniValueCell)(cellView.getTag());
		return valueCell.cellYNState != UniCell.UniCellYNState.CellYNStateR
				&& valueCell.cellYNState != UniCell.UniCellYNState.CellYNStateRC
				&& valueCell.cellYNState != UniCell.UniCellYNState.CellYNStateN
				&& valueCell.cellYNState != UniCell.UniCellYNState.CellYNStateNC;
	}

	@Override
	public void next() {
		TextView nextCellView = getNextEditCellView(cellView);
		if(nextCellView != null){
			// performClick fires the next cell's click listener as if it were tapped.
			nextCellView.performClick();
		}
	}
	
	@Override
	public String saveData(String value, String displayValue) {
		// The superclass returns null when nothing was saved; value rules run only after a save
		// and use the stored value, not the display text.
		String paramValue = super.saveData(value, displayValue);

		if(paramValue == null){
			paramValue = null;
		}else{
			// 保存成功后应用值规则
			applyRule(valueCell, value);
		}
		return paramValue;
	}
	@Override
	public TextView getCellView() {
		return cellView;
	}

	/**
	 * 整体的清理
	 */
	public void clear() {
		cellView = null;
		valueCell = null;
		structField = null;
		valueRule = null;
	}

	/**
	 * 初始化Item数据
	 */
	public void initData(TextView cellView, UniValueCell valueCell, StructField field) {
		this.cellView = cellView;
		this.valueCell = valueCell;

		// The data row comes from the cell's container by table and row index, and the rule comes
		// from the field's table and field names, so field must not be null.
		DataRow dataRow = valueCell.getContainer().getDataRow(valueCell.getTable(), valueCell.getRowIndex());
		ValueRule valueRule = ValueRuleManager.getInstance().getRule(field.dbTableName, field.sFieldName);

		super.initData(field, dataRow, valueRule);
	}

}
