/*
 * Result set of one query: init stores the table name, the row list and a map from column index to
 * field name, and size and get read the rows. The alias, visibility and editability calls turn an
 * index into a name through that map, look the table up through DataManager's singleton and read
 * or write its StructField. The setters therefore change the shared table definition, not this
 * result set. Before init, size returns 0 and get returns null, but addDataRow throws because the
 * list is still null.
 */
package com.draderio.mapzone.data.core;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 结果集
 */
public class RecordSet {

	private ArrayList<DataRow> dataRows;

	/**
	 * 字段-索引集合
	 */
	private Map<Integer,String> fldsIndexs;
	private String tableName = "";

	public int size(){
		return dataRows == null ? 0: dataRows.size();
	}

	public DataRow get(int index){
		// Returns null for an index past the end or when no rows were set. A negative index is not
		// caught here and reaches ArrayList.get, which throws.
		if(dataRows == null || dataRows.size()-1 < index)
			return null;

		return  dataRows.get(index);
	}

	public void init(String tableName,ArrayList<DataRow> dataRows,Map<Integer,String> fldsIndexs)
	{
		this.fldsIndexs = fldsIndexs;
		this.dataRows = dataRows;
		this.tableName = tableName;
	}
	public int getFieldCount() {
		return fldsIndexs.size();
	}

	/**
	 * 按索引获取字段别名，无别名时返回字段名
	 */
	public String getFieldAliasName(int index) {
		String destStruct = getFieldName(index);
		Table table = DataManager.getInstance().getTable(tableName);
		String fldAliasName = table.getField(destStruct).sFieldAliasName;
		return TextUtils.isEmpty(fldAliasName)?destStruct:fldAliasName;
	}

	/**
	 * 按字段名获取字段别名，无别名时返回字段名
	 */
	public String getFieldAliasName(String fieldName){
		Table table = DataManager.getInstance().getTable(tableName);
		String fldAliasName = table.getField(fieldName).sFieldAliasName;
		return TextUtils.isEmpty(fldAliasName)?fieldName:fldAliasName;
	}

	/***
	 * 按索引获取字段名，找不到时返回空串
	 */
	public String getFieldName(int index) {
		// Scans every entry and compares the unboxed Integer key with index. For example, with
		// {0:"pk_uid", 1:"name"}, index 1 yields "name" and index 5 falls through to "".
		for(Map.Entry<Integer,String> fldIndex : fldsIndexs.entrySet())
		{
			if(fldIndex.getKey() == index)
				return fldIndex.getValue();
		}

		return "";
	}

	public String getTableName(){
		return tableName;
	}

	public ArrayList<DataRow> getDataRows(){
		return dataRows;
	}

	public void addDataRow(DataRow row){
		dataRows.add(row);
	}

	public Map<Integer,String> getFieldsIndex(){
		return fldsIndexs;
	}

	public boolean getFieldVisible(int index){
		String fileName = getFieldName(index);
		// pk_uid is always hidden whatever the table says. Other fields default to false when the
		// table has no field of that name.
		if(fileName.equals("pk_uid"))
			return false;

		Table table = DataManager.getInstance().getTable(tableName);
        StructField sf = table.getField(fileName);
		return sf != null ? sf.visible : false;
	}

	public boolean getFieldVisible(String fieldName){
		Table table = DataManager.getInstance().getTable(tableName);
		return (table.getField(fieldName).visible);
	}

	public void setFieldVisible(int index, boolean visible){
		String fldName = getFieldName(index);
		Table table = DataManager.getInstance().getTable(tableName);
		table.getField(fldName).visible = visible;
	}
	public void setFieldVisible(String fieldName, boolean visible){
		Table table = DataManager.getInstance().getTable(tableName);
		table.getField(fieldName).visible = visible;
	}

	public void setFieldEditable(String fieldName, boolean editable){
		Table table = DataManager.getInstance().getTable(tableName);
		table.getField(fieldName).uiEditable = editable;
	}
	public void setFieldEditable(int index, boolean editable){
		String fieldName = getFieldName(index);
		Table table = DataManager.getInstance().getTable(tableName);
		table.getField(fieldName).uiEditable = editable;
	}

	public boolean getFieldEditable(String fieldName){
		Table table = DataManager.getInstance().getTable(tableName);
		return table.getField(fieldName).uiEditable;
	}

	public boolean getFieldEditable(int index){
		String fieldName = getFieldName(index);
		Table table = DataManager.getInstance().getTable(tableName);
		return table.getField(fieldName).uiEditable;
	}

}
