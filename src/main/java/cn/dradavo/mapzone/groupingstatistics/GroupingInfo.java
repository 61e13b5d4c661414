/*
 * Holds a table name, grouping fields, summed fields, a filter and a total flag, and builds one
 * grouping SQL query from them. getSql wraps an inner query from getFromData in an outer SELECT
 * that groups again and sorts by the grouping fields. When the total flag is set, getFromData
 * appends UNION ALL subtotal queries built by getSumSql. Every builder reads the same field lists,
 * so those lists must be set before getSql is called. Being Serializable, an instance can be
 * passed in an Intent or saved state.
 */
package cn.dradavo.mapzone.groupingstatistics;

import android.text.TextUtils;

import com.calvira.dradavo.utils.MZLog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分组统计配置信息
 */
public class GroupingInfo implements Serializable {
	private static final String TEMP_TABLE_NAME = "TEMP";

	/**
	 * This is an already quoted SQL literal that is inserted into subtotal rows as is, so any
	 * value passed to setSTR_SUM must also be a valid SQL expression.
	 */
	private String STR_SUM = "'合计'";// 合计行中分组字段显示的值

	private ArrayList<String> groupFields = new ArrayList<>();// 分组统计字段
	private ArrayList<String> sumFields = new ArrayList<>();// Sum的字段

	private String tableName;// 待分组统计表名
	private String queryFilter = "";// 查询条件

	private boolean isShowSum = false; // 是否添加个总计.默认不添加

	/**
	 * A null list keeps the empty default. A non-null list is kept by reference, so later changes
	 * the caller makes to it show up here.
	 */
	public GroupingInfo(String tableName, ArrayList<String> groupFields, ArrayList<String> sumFields, String queryFilter, boolean isShowSum) {
		this.tableName = tableName;
		if (groupFields != null) {
			this.groupFields = groupFields;
		}

		if (sumFields != null) {
			this.sumFields = sumFields;
		}

		this.queryFilter = queryFilter;
		this.isShowSum = isShowSum;
	}

	public GroupingInfo() {
		this("", null, null, "", false);
	}

	public GroupingInfo(String tableName) {
		this(tableName, null, null, "", false);
	}

	public GroupingInfo(String tableName, ArrayList<String> groupFields, ArrayList<String> sumFields) {
		this(tableName, groupFields, sumFields, "", false);
	}

	public GroupingInfo(String tableName, ArrayList<String> groupFields, ArrayList<String> sumFields, String queryFilter) {
		this(tableName, groupFields, sumFields, queryFilter, false);
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getQueryFilter() {
		return queryFilter;
	}

	public boolean isShowSum() {
		return isShowSum;
	}

	public void setShowSum(boolean showSum) {
		isShowSum = showSum;
	}

	public ArrayList<String> getGroupFields() {
		return groupFields;
	}

	public String getTableName() {
		return tableName;
	}

	public void addGroupingField(String field) {
		groupFields.add(field);
	}

	public boolean removeGroupingField(String field) {
		return groupFields.remove(field);
	}

	public void setGroupFields(ArrayList<String> groupFields) {
		this.groupFields = groupFields;
	}

	public void addSumField(String sumField) {
		sumFields.add(sumField);
	}

	public ArrayList<String> getSumFields() {
		return sumFields;
	}

	public void setSumFields(ArrayList<String> sumFields) {
		this.sumFields = sumFields;
	}

	public void setQueryFilter(String queryFilter) {
		this.queryFilter = queryFilter;
	}

	public void setSTR_SUM(String STR_SUM) {
		this.STR_SUM = STR_SUM;
	}

	/**
	 * 生成分组统计语句
	 * <p>
	 * 此方法比较麻烦.为了实现'合计行'
	 * 
	 * @return 分组统计语句
	 */
	public String getSql() {
		MZLog.MZStabilityLog("");

		StringBuffer sqlBuffer = new StringBuffer();
		// The outer query groups the combined detail and subtotal rows again, then orders them by
		// the grouping fields in list order.
		sqlBuffer.append("SELECT ").append(getQueryFields()).append(" FROM (").append(getFromData()).append(")").append(getGroupBy()).append(getOrderBy());

		return sqlBuffer.toString();
	}

	/**
	 * 获取查询分组信息的数据集
	 *
	 * @return 数据筛选语句
	 */
	private String getFromData() {
		MZLog.MZStabilityLog("");

		String fromData = getOrderData();
		if (isShowSum) {
			// The subtotal queries follow the detail query, so UNION ALL joins them into one inner
			// result set.
			fromData += getSumSql();
		}
		return fromData;
	}

	/**
	 * 根据分组字段的顺序整理字段
	 *
	 * @return 查询首层数据语句
	 */
	private String getOrderData() {
		MZLog.MZStabilityLog("");

		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("SELECT ").append(getQueryFields()).append(" FROM [").append(tableName).append("]");
		if (!TextUtils.isEmpty(queryFilter)) {
			sqlBuffer.append(" WHERE " + queryFilter);
		}
		sqlBuffer.append(getGroupBy());

		return sqlBuffer.toString();
	}

	private String getGroupBy() {
		MZLog.MZStabilityLog("");

		StringBuffer orderByBuffer = new StringBuffer();
		orderByBuffer.append(" GROUP BY ");
		for (int i = 0; i < groupFields.size(); i++) {
			String gf = groupFields.get(i);
			if (i != 0) {
				orderByBuffer.append(",");
			}
			// A null group value is grouped as an empty string, so NULL and '' fall into the same
			// group.
			orderByBuffer.append("(CASE WHEN ").append(gf).append(" ISNULL THEN '' ELSE ").append(gf).append(" END)");
		}

		return orderByBuffer.toString();
	}

	/**
	 * 获取排序
	 * 
	 * @return 排序语句
	 */
	private String getOrderBy() {
		MZLog.MZStabilityLog("");

		StringBuffer orderByBuffer = new StringBuffer();
		orderByBuffer.append(" ORDER BY ");
		int size = groupFields.size();
		for (int i = 0; i < size; i++) {
			String gf = groupFields.get(i);
			orderByBuffer.append(gf);
			orderByBuffer.append(" ASC");
			if (i != size - 1) {
				orderByBuffer.append(",");
			}
		}

		return orderByBuffer.toString();
	}

	/**
	 * 合计行
	 * 
	 * @return 合计SQL语句
	 */
	private String getSumSql() {
		StringBuffer sqlBuffer = new StringBuffer();

		// Adds one subtotal level for each grouping field except the first. With fields A,B,C this
		// adds levels 1 and 2.
		for (int i = 1; i < groupFields.size(); i++) {
			sqlBuffer.append(" UNION ALL ");
			sqlBuffer.append(getSumSql(i));
		}

		return sqlBuffer.toString();
	}

	/**
	 * 合计行
	 * 
	 * @param sumIndex
	 *            层级
	 * @return 合计行SQL
	 */
	private String getSumSql(int sumIndex) {
		MZLog.MZStabilityLog("");

		StringBuffer sqlBuffer = new StringBuffer();

		sqlBuffer.append("SELECT ");
		int size = groupFields.size();
		for (int i = 0; i < size; i++) {
			String gf = groupFields.get(i);
			// Replaces the last sumIndex grouping fields with the total label. With A,B,C and
			// sumIndex 1, only C becomes the label AS C; with sumIndex 2, both B and C do.
			if (size - sumIndex <= i) {
				sqlBuffer.append(STR_SUM);
				sqlBuffer.append(" AS ");
			}
			sqlBuffer.append(gf);
			sqlBuffer.append(",");
		}
		size = sumFields.size();
		for (int i = 0; i < size; i++) {
			String sf = sumFields.get(i);
			// Each sum is aliased with its own field name, so the column names and order match the
			// detail query, as UNION ALL needs.
			sqlBuffer.append("SUM(").append(sf).append(") AS ").append(sf);
			if (i != size - 1) {
				sqlBuffer.append(",");
			}
		}

		sqlBuffer.append(" FROM [").append(tableName).append("]");
		if (!TextUtils.isEmpty(queryFilter)) {
			sqlBuffer.append(" WHERE " + queryFilter);
		}

		sqlBuffer.append(" GROUP BY ");
		// Groups only by the first size minus sumIndex fields. For A,B,C with sumIndex 1 that is A
		// and B, so each row sums all C values under one A,B pair.
		size = groupFields.size() - sumIndex;
		for (int i = 0; i < size; i++) {
			String gf = groupFields.get(i);
			sqlBuffer.append("(CASE WHEN ").append(gf).append(" ISNULL THEN '' ELSE ").append(gf).append(" END)");
			if (i != size - 1) {
				sqlBuffer.append(",");
			}
		}

		return sqlBuffer.toString();
	}

	/**
	 * 获取查询的字段.包括分组字段和统计字段.
	 * 
	 * @return 查询字段语句
	 */
	private String getQueryFields() {
		MZLog.MZStabilityLog("");

		StringBuffer fieldBuffer = new StringBuffer();
		for (String gf : groupFields) {
			// Every part is written with a leading comma and the first character is then cut off.
			// If both lists are empty the string is empty and substring(1) throws.
			fieldBuffer.append(",").append(gf);
		}
		for (String sf : sumFields) {
			fieldBuffer.append(", SUM(").append(sf).append(") AS ").append(sf);
		}

		return fieldBuffer.toString().substring(1);
	}
}
