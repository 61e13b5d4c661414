/*
 * Describes one list column: its bound table and field, title, weight, width, styles, YNState and
 * value tag. When no title is given, the constructor builds one from the field's StructField in
 * DataManager and falls back to the raw field name. Cells read their default YNState and
 * dictionary flag from it.
 */
package com.draderio.mapzone.mzlistview;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

/**
 * 列
 * 
 * 
 */
public class Column {

	/** 索引 */
	private int index;

	/**
	 * Stays 0 until setWidth is called.
	 */
	private float width = 0;

	/** 标题 */
	private String title;

	/** 标题样式 */
	private CellStyle titleStyle = CellStyle.DEFAULT_TITLE_STYLE;

	/** 内容样式 */
	private CellStyle valueStyle = CellStyle.DEFAULT_VALUE_STYLE;

	/** 所属表的名称 */
	private String tableName;

	/** 绑定的字段 */
	private String field;

	/**
	 * Constructors without a weight argument pass 1.0f.
	 */
	private float weight = 1;

	// 实现IContainer的唯一标识
	private String valueTag;

	/** 默认可空，可编辑 */
	private int YNState = Cell.YNSTATE_NORMAL;

	public Column(String tableName, String field) {
		this("", tableName, field, 1.0f, Cell.YNSTATE_NORMAL);
	}

	public Column(String title, String tableName, String field) {
		this(title, tableName, field, 1.0f, Cell.YNSTATE_NORMAL);
	}

	public Column(String title, String tableName, String field, float weight) {
		this(title, tableName, field, weight, Cell.YNSTATE_NORMAL);
	}

	public Column(String title, String tableName, String field, int YNState) {
		this(title, tableName, field, 1.0f, YNState);
	}

	public Column(String title, String tableName, String field, float weight, int YNState) {
		this.title = title;
		// Title derivation uses the arguments before the fields are assigned. Example: an empty
		// title with the table and field found gives structField.toString(); a missing table gives
		// the field name itself.
		if (TextUtils.isEmpty(title)) {
			this.title = getTile(tableName, field);
		}

		this.tableName = tableName;
		this.field = field;
		this.YNState = YNState;
		this.weight = weight;
	}

	/**
	 * 获取字段的标题
	 * 
	 * @param tableName
	 * @param field
	 * @return
	 */
	private String getTile(String tableName, String field) {
		// An empty table name skips the lookup; a missing table or field returns the field name
		// unchanged, which may be null.
		if (!TextUtils.isEmpty(tableName)) {
			Table table = DataManager.getInstance().getTableByName(tableName);
			StructField structField = table != null ? table.getStructField(field) : null;
			if (structField != null) {
				field = structField.toString();
			}
		}

		return field;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String displayName) {
		this.tableName = displayName;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public CellStyle getTitleStyle() {
		return titleStyle;
	}

	public void setTitleStyle(CellStyle titleStyle) {
		// Null is ignored, so the column keeps its current style, which is the shared default at
		// first.
		if (titleStyle != null) {
			this.titleStyle = titleStyle;
		}
	}

	public CellStyle getValueStyle() {
		return valueStyle;
	}

	public void setValueStyle(CellStyle valueStyle) {
		if (valueStyle != null) {
			this.valueStyle = valueStyle;
		}
	}

	public int getYNState() {
		return this.YNState;
	}

	public void setYNState(int YNState) {
		this.YNState = YNState;
	}

	public boolean isDictionary() {
		// Calls hasDictionary on getStructField's result, which is null when the table is missing.
		return getStructField().hasDictionary();
	}

	public void setValueTag(String valueTag) {
		this.valueTag = valueTag;
	}

	public String getValueTag() {
		return this.valueTag;
	}

	/**
	 * Looks the table up on each call; returns null for a missing table, otherwise whatever
	 * table.getStructField gives for the field.
	 */
	public StructField getStructField() {
		Table dbTable = DataManager.getInstance().getTableByName(tableName);
		if (dbTable != null) {
			return dbTable.getStructField(field);
		} else {
			return null;
		}
	}
}
