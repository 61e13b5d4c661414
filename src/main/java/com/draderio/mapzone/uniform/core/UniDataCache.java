/*
 * Keeps an in-memory list of DataRow objects for each table, keyed by the lower-cased table name
 * so that lookups ignore letter case. Reads, counts, inserts and edits all go through
 * getTableCache, so a table has to be registered with addTableCache before its rows can be used.
 * Rows are persisted through DataRow.save: one row at a time in saveDataRow, one field in
 * saveValue, or every cached row in save, and addRow saves straight away when autoSave is on. It
 * can also build a CREATE TABLE statement and run it through an IDataProvider.
 */
package com.draderio.mapzone.uniform.core;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.uniform.view.IUniFormListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 所有数据缓存类
 */
public class UniDataCache {
    /**
     * Lower-cased table name mapped to its rows; a row's position in the list is the rowIdx used
     * by getDataRow, setValue and getValue.
     */
    private Map<String, ArrayList<DataRow>> tablesDataRowsCache = new HashMap<>();
    private Map<String, ArrayList<FieldValueInit>> tableFieldInitValues = new HashMap<>();
    private boolean autoSave;
    private IUniFormListener inputListener;

    public UniDataCache(IUniFormListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    /**
     * Returns null when rowIdx is at or past the end, for example index 3 of a three-row table.
     */
    public DataRow getDataRow(String table, int rowIdx) {
        ArrayList<DataRow> dataRows = getTableCache(table);
        return rowIdx < dataRows.size() ? dataRows.get(rowIdx) : null;
    }

    /**
     * The list is stored by reference, not copied, so the caller and the cache share it; names
     * that differ only in case, such as Parcel and PARCEL, replace each other.
     */
    public void addTableCache(String table, ArrayList<DataRow> dataRows) {
        String tableFormat = table.toLowerCase();//统一KEY为小写
        tablesDataRowsCache.put(tableFormat, dataRows);
    }

    /**
     * HashMap.get returns null for a table that was never added.
     */
    public ArrayList<DataRow> getTableCache(String table) {
        String tableFormat = table.toLowerCase();//统一KEY为小写
        return tablesDataRowsCache.get(tableFormat);
    }

    public int getRowCount(String table) {
        ArrayList<DataRow> dataRows = getTableCache(table);
        return dataRows.size();
    }

    /**
     * The row is appended, so its index equals the row count before the call.
     */
    public void addRow(String table, DataRow dr) {
        ArrayList<DataRow> dataRows = getTableCache(table);
        dataRows.add(dr);
        if (autoSave) {
            this.saveDataRow(table, dr);
        }
    }

    /**
     * The state is read before dr.save() runs; only when save returns true and that earlier state
     * was DataRowDeleted is the row dropped from the cached list, which shifts the indexes of the
     * rows after it down by one.
     */
    public boolean saveDataRow(String table, DataRow dr) {
        DataTypes.DataRowState rowState = dr.getRowState();
        boolean isSave = dr.save();
        if (isSave) {
            if (rowState == DataTypes.DataRowState.DataRowNew) {
                if (inputListener != null) {
                }
            } else if (rowState == DataTypes.DataRowState.DataRowDeleted) {
                ArrayList<DataRow> dataRows = getTableCache(table);
                dataRows.remove(dr);
                if (inputListener != null) {
                }
            }
        }
        return isSave;
    }

    /**
     * Drops every table and every initial value without saving any rows first.
     */
    public void clear() {
        tablesDataRowsCache.clear();
        tableFieldInitValues.clear();
    }

    public void setValue(String table, String dataField, int rowidx, String value) {
        DataRow row = getTableCache(table).get(rowidx);
        row.setValue(dataField, value);
    }

    public int getTableCount() {
        return tablesDataRowsCache.size();
    }

    /**
     * Counts through the HashMap's own iteration order, which is not insertion order, and returns
     * null when indexTable is negative or not below getTableCount.
     */
    public String getTableName(int indexTable) {
        int index = 0;
        for (Map.Entry<String, ArrayList<DataRow>> entry : tablesDataRowsCache.entrySet()) {
            if (index == indexTable) {
                return entry.getKey();
            }
            index++;
        }
        return null;
    }

    //根据字段结构创建表
    public void ensureExist(String table, String fields, IDataProvider ip) {
        String sql = "SELECT " + fields.toString() + " FROM " + table + " WHERE 1=2";
        // Any exception from building or running the statement is caught and ignored, so the call
        // returns quietly, for example when the table already exists.
        try {
            String createTableSql = getTableSql(table, fields);
            ip.execSql(createTableSql);
        } catch (Exception e) {
        }
    }

    /**
     * 获取表的创建Sql
     *  表将自动包含一个 PK_UID 的自增长的主键
     * @param table 表名
     * @param fields 使用逗号分隔的多个字段名
     * @return 返回建表的SQL语句
     */
    public String getTableSql(String table, String fields) {
        StringBuilder tableSql = new StringBuilder();
        tableSql.append("CREATE TABLE");
        tableSql.append(" ");
        tableSql.append(table);
        tableSql.append("(");
        tableSql.append("PK_UID INTEGER PRIMARY KEY");
        // Names are split on commas exactly as given, spaces included; for example table T with
        // fields A,B gives CREATE TABLE T(PK_UID INTEGER PRIMARY KEY,A varchar,B varchar,MZGUID
        // varchar).
        String[] flds = fields.split(",");
        for (int j = 0; j < flds.length; j++) {
            String fieldName = flds[j];
            if (tableSql.length() > 0) {
                tableSql.append(tableSql.length() > 0 ? "," : "");
            }
            tableSql.append(fieldName);
            tableSql.append(" varchar");
        }
        // Every table also gets an MZGUID varchar column after the given fields.
        tableSql.append(",MZGUID varchar");
        tableSql.append(")");
        String sql = tableSql.toString();
        return tableSql.toString();
    }

    /**
     * Lower-cases the name in the same way as the other lookups, so the check ignores case.
     */
    public boolean isExistTable(String tableName) {
        String tableFormat = tableName.toLowerCase();//统一KEY为小写
        return tablesDataRowsCache.containsKey(tableFormat);
    }

    public String getValue(String tableName, String fieldName, int rowIndex) {
        DataRow dr = getTableCache(tableName).get(rowIndex);
        return dr.getValue(fieldName);
    }

    /**
     * Unlike setValue, this also persists the change, passing only the changed field to
     * dr.save(fieldName).
     */
    public void saveValue(String tableName, String fieldName, int rowIndex, String value) {
        DataRow dr = getTableCache(tableName).get(rowIndex);
        dr.setValue(fieldName, value);
        dr.save(fieldName);
    }

    /**
     * Every row of every cached table is saved and each result is ignored; unlike saveDataRow, no
     * row is removed from the cache here.
     */
    public void save() {
        for (ArrayList<DataRow> dataArray : tablesDataRowsCache.values()) {
            for (DataRow dr : dataArray) {
                dr.save();
            }
        }
    }

    //字段初始值
    private class FieldValueInit {
        /**
         * Holds a field name, its initial value and the kind of constraint attached to that value.
         */
        String fieldName = "";
        String fieldValue = "";
        ConstraintType constraintType;

        public FieldValueInit(String fieldName, String fieldValue, ConstraintType constraintType) {
            this.fieldName = fieldName;
            this.fieldValue = fieldValue;
            this.constraintType = constraintType;
        }
    }

    //约束类型
    private enum ConstraintType {
        ConstraintValue,
        ConstraintAutoIncrement
    }
}
