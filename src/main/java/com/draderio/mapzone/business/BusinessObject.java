/*
 * Base logic for a table's rows: each instance keeps a table name and a list of uniquely named
 * actions offered for its rows. The constructor adds the details action first, then setTableName
 * adds the locate action only when DataManager reports a feature layer, and removes it otherwise.
 * doAction maps an action name to the built-in handlers, which call DataManager. Subclasses supply
 * the query fields, the primary key, row validation and descriptions.
 */
package com.draderio.mapzone.business;

import android.util.Log;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;

/***
 * 表对应的业务类。在这里限定返回结果等。方便查看和切换
 */
public abstract class BusinessObject {

	public static final String DEFAULT_ACTION_DETAILS = "Action_DetailView";
	public static final String DEFAULT_ACTION_LOCATION = "Action_LocateOnMap";
	/**
	 * Used by isShowHistory when getShowHistoryFields returns null; it is static and non-final, so
	 * a change affects every instance.
	 */
	public static boolean DEFAULT_SHOW_HISTORY = false;
	public static String COMMON_BUSINESS_OBJECT = "COMMON_BUSINESS_OBJECT";
	// 表名
	protected String name;

	protected ArrayList<BusinessAction> actionList;

	/**
	 * Details is added before setTableName runs, so it always comes first in the list.
	 */
	public BusinessObject(String tableName) {
		actionList = new ArrayList<BusinessAction>();
		// 添加统一的查看详情
		this.addAction(new BusinessAction(BusinessObject.DEFAULT_ACTION_DETAILS,
				"详情", this));
		setTableName(tableName);
	}

	/**
	 * The COMMON_BUSINESS_OBJECT sentinel skips the table lookup, so the shared fallback is built
	 * without DataManager. Calling this again re-evaluates the table: the locate action is
	 * appended once if it is a feature layer and removed if not, or if the table is not found.
	 */
	public void setTableName(String tableName) {
		this.name = tableName;
		if (!BusinessObject.COMMON_BUSINESS_OBJECT.equals(tableName)) {
			// 要素图层支持定位功能
			Table table = DataManager.getInstance().getTableByName(tableName);
			if (table != null && table.isFeatureLayer()) {
				this.addAction(new BusinessAction(
						BusinessObject.DEFAULT_ACTION_LOCATION, "定位", this));
			} else {// 如果属性表则将定位去掉
				removeAction(BusinessObject.DEFAULT_ACTION_LOCATION);
			}
		}
	}

	public String getName() {
		return name;
	}

	public ArrayList<BusinessAction> getActionList() {
		return actionList;
	}

	public abstract String getSimpleQueryFields();

	public abstract String getNormalQueryFields();

	public abstract String getPrimaryKey();

	public abstract boolean isValidDataRow(DataRow dataRow);

	public abstract boolean isQuerableField(StructField field);

	public abstract String getSimpleDescription(DataRow dataRow);

	public String getNewPhotoBaseName(DataRow dataRow) {
		String tableName = dataRow.getTableName();

		// For example, table plot with pk_uid 12 gives plot_12.
		String pk_uid = dataRow.getValue("pk_uid");

		// 表名_主键
		return tableName + "_" + pk_uid;
	}

	// 添加Action，已存在同名的则不添加
	public void addAction(BusinessAction addAction) {
		// Duplicates are detected by exact, case-sensitive name, and the list keeps insertion
		// order.
		boolean isContains = false;
		String addActionName = addAction.getActionName();
		for (BusinessAction busAction : actionList) {
			if (addActionName.equals(busAction.getActionName())) {
				isContains = true;
			}
		}
		if (!isContains) {
			actionList.add(addAction);
		}
	}

	// 删除action 功能
	private void removeAction(String actionName) {
		// Walks backwards, so removing index i does not shift entries not yet visited; every entry
		// with the name is removed.
		int size = actionList.size();
		for (int i = size - 1; i >= 0; i--) {
			BusinessAction busAction = actionList.get(i);
			if (actionName.equals(busAction.getActionName())) {
				actionList.remove(i);
			}
		}
	}

	// 是否支持某一个业务动作
	public boolean supportAction(String actionName) {
		// Case-insensitive, unlike addAction, so action_detailview counts as supported.
		for (int i = 0; i < actionList.size(); i++) {
			BusinessAction busAction = actionList.get(i);
			if (busAction.getActionName().toLowerCase()
					.equals(actionName.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	public boolean doAction(String action, DataRow dataRow) {
		boolean result = false;
		Log.i("action",action);
		// The String switch compares with equals, so a null action throws NullPointerException.
		// Any other name, Action_Delete included, returns false unless a subclass overrides this
		// method.
		switch (action) {
		case BusinessObject.DEFAULT_ACTION_LOCATION:
			result = action_LocateOnMap(dataRow);
			break;
		case BusinessObject.DEFAULT_ACTION_DETAILS:
			result = action_DetailView(dataRow);
			break;
		default:
			break;
		}
		return result;
	}

	public boolean action_LocateOnMap(DataRow dataRow) {
		boolean result = false;
		result = DataManager.getInstance().locateAndSelectFeature(dataRow);
		return result;
	}

	public boolean action_DetailView(DataRow dataRow) {
		boolean result = false;
		result = DataManager.getInstance().openDetailView(dataRow);
		return result;
	}

	// 重新设置业务类表名，刷新业务动作
	public boolean customStructFields() {
		// Rebuilds the locate action from the table's current state.
		setTableName(name);
		return true;
	}

	public String customDictionaryFilter(StructField field) {
		return "";
	}

	public String customDictionaryFilter(DataRow dataRow, StructField field) {
		return customDictionaryFilter(field);
	}

	public ArrayList<StructField> getRelateFields(Table table,
			StructField structField) {
		return null;
	}

	/**
	 * A null list means there is no per-field setting, so the static default applies; an empty
	 * list shows history for no field.
	 */
	public boolean isShowHistory(String fieldName) {
		ArrayList<String> showHistoryFields = getShowHistoryFields();
		return (showHistoryFields != null) ? showHistoryFields
				.contains(fieldName) : DEFAULT_SHOW_HISTORY;
	}

	public ArrayList<String> getShowHistoryFields() {
		return null;
	}
}
