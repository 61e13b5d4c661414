/*
 * Holds one grouping result as a list of GroupingItem blocks, plus the ordered column fields:
 * grouping fields first, then summed fields. The no-argument constructor, which EMPTY uses, leaves
 * both field lists null and columns at 0. Field lookups therefore need an instance built from a
 * GroupingInfo.
 */
package cn.dradavo.mapzone.groupingstatistics;

import java.util.ArrayList;

/**
 * 分组查询结果
 */
public class GroupingList {

	public static final GroupingList EMPTY = new GroupingList();

	private GroupingInfo groupingInfo;

	private ArrayList<GroupingItem> items = new ArrayList<>();
	private ArrayList<String> columnsFields; // 所有字段(分组+统计)
	private ArrayList<String> sumFields; //统计字段

	private int columns; // 列数

	public GroupingList() {
	}

	public GroupingList(GroupingInfo groupingInfo) {
		this.groupingInfo = groupingInfo;
		// The grouping list is shallow-cloned before the sum fields are appended, so the
		// GroupingInfo's own list stays unchanged. sumFields is shared by reference.
		columnsFields = (ArrayList<String>) groupingInfo.getGroupFields().clone();
		sumFields = groupingInfo.getSumFields();
		columnsFields.addAll(sumFields);
		columns = columnsFields.size();
	}

	/***
	 * 获取表名称
	 * 
	 * @return 表名称
	 */
	public String getTableName() {
		String tableName = "";
		if (groupingInfo != null) {
			tableName = groupingInfo.getTableName();
		}
		return tableName;
	}

	public GroupingItem getItem(int position) {
		return items.get(position);
	}

	public int getColumns() {
		return columns;
	}

	public int size() {
		return items.size();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public void addItem(GroupingItem item) {
		items.add(item);
	}

	public String getFieldByIndex(int columnIndex){
		return columnsFields.get(columnIndex);
	}

	public boolean isStatisticsField(String field){
		return sumFields.contains(field);
	}

	public ArrayList<String> getSumFields() {
		return sumFields;
	}
}
