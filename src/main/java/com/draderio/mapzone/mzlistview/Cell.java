/*
 * Represents one list cell as a column plus a row position, and reads and writes its value through
 * the list container by field name and position. Its YNState falls back to the column's unless
 * setYNState overrides it, and isEditable derives from that effective state.
 */
package com.draderio.mapzone.mzlistview;

import android.widget.TextView;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

/**
 * 单元格的实现
 * 
 * 
 */
public class Cell {

	public final static int YNSTATE_NORMAL = 0;
	public final static int YNSTATE_READONLY = 1;
	public final static int YNSTATE_NOTNULL = 2;
	public final static int YNSTATE_WARNING_WRITE = 3;

	private int position;

	/**
	 * -1 means no override, so getYNState returns the column's state; setting -1 again removes an
	 * override.
	 */
	private int YNState = -1;

	/** 列 */
	private Column column;

	/**
	 * 该列显示的IContainer实现类的对象
	 * */
	private IContainer listContainer;

	public Cell(IContainer listContainer, int pos, Column column) {
		this.listContainer = listContainer;
		this.position = pos;
		this.column = column;
	}

	/**
	 * 设置单元格YNSTATE的状态值
	 * 
	 * @param YNState
	 */
	public void setYNState(int YNState) {
		this.YNState = YNState;
	}

	public String getField() {
		return column.getField();
	}

	public String getTableName() {
		return column.getTableName();
	}

	public Table getTable() {
		return DataManager.getInstance().getTable(column.getTableName());
	}

	public StructField getStructField() {
		return getTable().getStructField(column.getField());
	}

	/**
	 * Moves the cell to another row; later getValue and setValue calls use the new position.
	 */
	public void setPosition(int pos) {
		position = pos;
	}

	public int getYNState() {
		// Example: with no override and a column state of YNSTATE_READONLY, this returns 1.
		return YNState == -1 ? column.getYNState() : YNState;
	}

	public boolean isDictionary() {
		return column.isDictionary();
	}

	public Column getColumn() {
		return column;
	}

	private TextView nextView;

	public TextView getNextView() {
		return this.nextView;
	}

	public void setNextView(TextView next) {
		this.nextView = next;
	}

	public int getPosition() {
		return position;
	}

	public void setValue(String value) {
		this.listContainer.setValue(column.getField(), position, value);
	}

	public String getValue() {
		return this.listContainer.getValue(column.getField(), position);
	}

	public IContainer getListContainer() {
		return listContainer;
	}

	/**
	 * Only NORMAL and NOTNULL count as editable; READONLY, WARNING_WRITE and unknown values return
	 * false, although CellListen lets WARNING_WRITE cells open a panel after confirmation.
	 */
	public boolean isEditable(){
		int YNState = getYNState();
		if(YNState==YNSTATE_NORMAL || YNState==YNSTATE_NOTNULL){
			return true;
		}
		
		return false;
	}
}
