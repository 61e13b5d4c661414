/*
 * Decides whether a table field offers input history, returning true when either the table's
 * business object or its structure definition enables it.
 */
package com.draderio.mapzone.mzform.view;

import com.draderio.mapzone.business.BusinessObject;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;

import java.util.List;

public class HistoryCheckUtils {
	public static boolean isShowHistory(String tableName, String fieldName){
		//判断是否需要显示历史记录图标，先判断是否在业务对象中开启了，在判断表的定义
		boolean isShowHisByBusinessObj = isShowHisByBusinessObj(tableName, fieldName);
		// Both checks always run, and either one being true is enough.
		boolean isShowHisByStruct = isShowHisByStruct(tableName, fieldName);
		return isShowHisByBusinessObj || isShowHisByStruct;
	}

	private static boolean isShowHisByStruct(String tableName, String fieldName) {
		boolean isShowHisByStruct = false;
		Table table = DataManager.getInstance().getTable(tableName);
		if(table != null){
			Struct struct = table.getStructInfo();
			if(struct != null){
				List<String> historyFields = struct.getAllowSavedHistoryFields();
				if(!historyFields.isEmpty()){
					// The field name is uppercased before lookup, so the stored list is matched
					// against that form; an empty list or a missing table or structure gives
					// false.
					isShowHisByStruct = historyFields.contains(fieldName.toUpperCase());
				}
			}
		}
		return isShowHisByStruct;
	}


	private static boolean isShowHisByBusinessObj(String tableName, String fieldName) {
		BusinessObject businessObject = DataManager.getInstance().getBusinessObject(tableName);
		if(businessObject != null){
			return businessObject.isShowHistory(fieldName.toUpperCase());
		}
		return false;
	}
}
