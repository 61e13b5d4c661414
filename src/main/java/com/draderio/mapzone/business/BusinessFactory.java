/*
 * Maps table names to registered BusinessObjects. Lookups by Table or DataRow reduce to the name
 * lookup, and unregistered names get one shared CommonBusinessObject.
 */
package com.draderio.mapzone.business;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;

import java.util.HashMap;
import java.util.Map;

/***
 * 业务类的工厂类
 */
public class BusinessFactory {

	Map<String, BusinessObject> businessObjects;
	private CommonBusinessObject common;

	public BusinessFactory() {
		businessObjects = new HashMap<String, BusinessObject>();
		common = new CommonBusinessObject();
	}

	/**
	 * Keyed by getName(), so a later object with the same name replaces the earlier one.
	 */
	public boolean registBusinessObject(BusinessObject businessObject) {
		businessObjects.put(businessObject.getName(), businessObject);
		return true;
	}

	public BusinessObject getBusinessObject(Table table) {
		return getBusinessObject(table.getTableName());
	}

	public BusinessObject getBusinessObject(DataRow dataRow) {
		return getBusinessObject(dataRow.getTableName());
	}

	/**
	 * On a miss, the single shared fallback is re-pointed at tableName, so a reference returned
	 * earlier for another unregistered table now describes this one.
	 */
	public BusinessObject getBusinessObject(String tableName) {
		BusinessObject bo = businessObjects.get(tableName);
		if (bo == null) {// 防止出现null对象
			bo = common;
			common.setTable(tableName);
		}
		return bo;
	}

	/**
	 * Only registered objects are refreshed; the shared fallback is not in the map.
	 */
	public void refreshBusinessObjects() {
		for (BusinessObject bo : businessObjects.values()) {
			bo.customStructFields();
		}
	}

	public void clearBusinessObjects() {

		if (businessObjects != null) {
			businessObjects.clear();
		}
	}
}
