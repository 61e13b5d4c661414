/*
 * Builds the TextViews that stand for form cells: plain placeholders, single-line label cells
 * coloured from the cell's format, and value cells that take input only through click listeners
 * and may carry a history control.
 */
package com.draderio.mapzone.mzform.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.draderio.mapzone.uniform.core.UniLabelCell;
import com.draderio.mapzone.uniform.core.UniValueCell;

/**
 * <p> cell视图创建工厂类  </p>
 */

public class CellViewBuild {
	
	public TextView createNullCellView(Context context){
		return new TextView(context);
	}
	
	/**
	 * <p> 创建标签中的cell  </p>
	 * @param context 上下文
	 * @param labelCell 标签cell数据对象
	 * @param labelOnClickListen 标签cell的点击监听函数
	 * @return 标签cell视图
	 */
	public TextView createLabelCellView(Context context,UniLabelCell labelCell,View.OnClickListener labelOnClickListen){
		TextView textView = new TextView(context);
		textView.setSingleLine();
		textView.setEllipsize(TextUtils.TruncateAt.END);
		// 标签显示内容
		textView.setText(labelCell.getContent());
		textView.setBackgroundColor(labelCell.cellFormat.getBkColor());
		textView.setOnClickListener(labelOnClickListen);
		return textView;
	}
	
	/**
	 * <p> 创建值中的cell  </p>
	 * @param context 上下文
	 * @param valueCell 值cell的数据对象
	 * @param cellListen 值的点击监听函数对象
	 * @param historyListen 历史记录的点击监听函数对象
	 * @return 值cell的视图
	 */
	public TextView createValueCellView(Context context,
			UniValueCell valueCell ,
	                                    View.OnClickListener cellListen,
	                                    View.OnClickListener historyListen){
		// The value view takes no keyboard input and no focus, so a tap reaches cellListen instead
		// of raising a soft keyboard.
		CellEditText valueView = new CellEditText(context);		
		valueView.clearFocus();
		valueView.setInputType(InputType.TYPE_NULL);
		valueView.setFocusable(false);
		valueView.setFocusableInTouchMode(false);
		valueView.setOnClickListener(cellListen);
		// Whether the history control is shown is decided by HistoryCheckUtils from the business
		// object or the table structure.
		boolean isShowHistory = HistoryCheckUtils.isShowHistory(valueCell.getTable(),valueCell.getField());
		valueView.setShowHistory(isShowHistory);
		valueView.initHistory(getHistoryName(valueCell), historyListen);
		
		return valueView;
	}

	/**
	 * 获得历史记录的名称
	 * @return 该cell对应的历史记录名称
	 */
	private String getHistoryName(UniValueCell valueCell ){
		String name = valueCell.getName();
		// The name must hold a '-' after its first character; for example "Xabc-5" gives "abc",
		// dropping the first character and everything from the last '-'.
		String historyName = name.substring(1,name.lastIndexOf('-'));
		return historyName;
	}

}
