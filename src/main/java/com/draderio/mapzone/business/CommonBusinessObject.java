/*
 * Fallback logic for tables that have no registered BusinessObject. setTable points it at a table
 * name and loads that table from DataManager. The query-field methods then test each field name
 * against the alias strings and join the matches with commas, returning * when nothing matches.
 * Every row and field is accepted.
 */
package com.draderio.mapzone.business;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;

/***
 * 通用业务类，用于没有注册专门业务类的表
 */
public class CommonBusinessObject extends BusinessObject {

	/**
	 * Null until setTable is called, and the query and primary-key methods dereference it.
	 */
	public Table table;

	public CommonBusinessObject() {
		// The sentinel name makes setTableName skip both the table lookup and the locate action.
		super(COMMON_BUSINESS_OBJECT);
	}

	private CommonBusinessObject(String tableName) {
		super(tableName);
	}

	/**
	 * Each entry joins aliases with commas, and a field matches when its lower-cased name is a
	 * substring of any entry; for example, field Xian becomes xian, which is found inside the 县
	 * entry.
	 */
	public String[] simpleFieldsArray = {//
	"sheng,province,", //
			"省,sheng,province,", //
			"市,shi,city,", //
			"县,xian,c_xian,", //
			"林业局,linyeju,", //
			"乡,xiang,c_xiang,",//
			"林场,linchang,", //
			"村,cun,c_cun,", //
			"林班,linban,c_linban,", //
			"小班,xiaoban,xiao_ban,c_xiaoban", //
			"细班,xiban,xi_ban,c_xiban", //
			"地类,dilei,", //
			"面积,mianji,mian_ji," //
	};

	/**
	 * While this array is empty, isNormalQueryField accepts exactly the simple fields.
	 */
	public String[] normalFieldsArray = {};

	/**
	 * Updates the inherited name and action list, then the table the query methods read.
	 */
	public void setTable(String tableName) {
		setTableName(tableName);
		this.table = DataManager.getInstance().getTable(tableName);
	}

	private boolean isSimpleQueryField(String fieldName) {
		String fieldLow = fieldName.toLowerCase();
		for (int i = 0; i < simpleFieldsArray.length; i++) {
			if (simpleFieldsArray[i].contains(fieldLow)) {
				return true;
			}
		}
		return false;
	}

	private boolean isNormalQueryField(String fieldName) {
		if (!isSimpleQueryField(fieldName)) {
			String fieldLow = fieldName.toLowerCase();
			for (int i = 0; i < normalFieldsArray.length; i++) {
				if (normalFieldsArray[i].contains(fieldLow)) {
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}

	@Override
	public String getSimpleQueryFields() {
		StringBuilder sb = new StringBuilder();
		ArrayList<StructField> fields = table.getStructFields();
		for (int i = 0; i < fields.size(); i++) {
			if (isSimpleQueryField(fields.get(i).sFieldName)) {
				sb.append(",");
				sb.append(fields.get(i).sFieldName);
			}
		}
		String ret = sb.toString();
		// Drops the leading comma; for example, fields SHENG, AREA and XIAN build ",SHENG,XIAN"
		// and return "SHENG,XIAN".
		return (ret.isEmpty()) ? "*" : ret.substring(1);
	}

	@Override
	public String getNormalQueryFields() {
		Struct structInfo = table.getStructInfo();
		String showFields = structInfo.getFieldsInListViewStr();
		// A configured list-view string takes precedence and is returned with square brackets
		// removed, so "[a],[b]" becomes "a,b".
		if (TextUtils.isEmpty(showFields)) {
			StringBuilder sb = new StringBuilder();
			ArrayList<StructField> fields = structInfo.getStructFields();
			for (int i = 0; i < fields.size(); i++) {
				if (isNormalQueryField(fields.get(i).sFieldName)) {
					sb.append(",");
					sb.append(fields.get(i).sFieldName);
				}
			}
			String ret = sb.toString();
			showFields = (ret.isEmpty()) ? "*" : ret.substring(1);
		} else {
			showFields = showFields.replace("[", "").replace("]", "");
		}
		return showFields;
	}

	@Override
	public boolean customStructFields() {
		// Reloads the table for the current name; unlike the base class it returns false.
		setTable(name);
		return false;
	}

	@Override
	public String getPrimaryKey() {
		return table.getAutoIncrementField();
	}

	@Override
	public boolean isValidDataRow(DataRow dataRow) {
		return true;
	}

	@Override
	public boolean isQuerableField(StructField field) {
		return true;
	}

	@Override
	public String getSimpleDescription(DataRow dataRow) {
		return dataRow.getValue("PK_UID");
	}
}
