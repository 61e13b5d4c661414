/*
 * Holds a set of filter conditions for one table together with a data row, and can be saved either
 * as Java-serialized state or as a JSON array. The full constructor replaces a null name with an
 * empty string, a null list with an empty list and a null row with a new DataRow for the table
 * name, so a freshly built instance has no null fields. toSql joins each item's SQL with " and ".
 * toJsonArray and fromJsonArray convert the list through FilterItem's JSON methods.
 * getHistoryTitle builds a comma-separated label from the table's field definitions.
 */
package com.draderio.mapzone.widget.query;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryItems implements Serializable {
    private static final long serialVersionUID = 1L;
    private ArrayList<FilterItem> filterItemList;
    private String tableName;
    private DataRow dataRow;

    public QueryItems() {
        this("", null, null);
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public QueryItems(String tableName) {
        this(tableName, null, null);
    }

    public QueryItems(String tableName, ArrayList<FilterItem> filterItemList) {
        this(tableName, filterItemList, null);
    }

    public QueryItems(String name, ArrayList<FilterItem> filterItemList, DataRow dataRow) {
        if (name != null) {
            this.tableName = name;
        } else {
            this.tableName = "";
        }
        if (filterItemList == null) {
            this.filterItemList = new ArrayList<>();
        } else {
            this.filterItemList = filterItemList;
        }
        if (dataRow == null) {
            // The row is created after tableName has been normalized, so it gets "" rather than
            // null when no name is given.
            this.dataRow = new DataRow(this.tableName);
        } else {
            this.dataRow = dataRow;
        }
    }


    public DataRow getDataRow() {
        return dataRow;
    }

    public int size() {
        return filterItemList.size();
    }

    public String toSql() {
        StringBuffer querySql = new StringBuffer();

        int len = filterItemList.size();
        for (int i = 0; i < len; i++) {
            FilterItem filterItem = filterItemList.get(i);

            // With no items the result is an empty string. If the items give X and Y, the result
            // is "X and Y", with no surrounding parentheses.
            if (i == 0) {
                querySql.append(filterItem.toSql());
            } else {
                String tmpSql = filterItem.toSql();
                querySql.append(" and " + tmpSql);
            }
        }
        return querySql.toString();
    }

    public ArrayList<FilterItem> getFilterItemList() {
        return filterItemList;
    }

    public int getSize() {
        return filterItemList.size();
    }

    public static ArrayList<FilterItem> fromJsonArray(JSONArray jsonArray) {
        ArrayList<FilterItem> filters = new ArrayList<>();
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                FilterItem filter = FilterItem.fromJson(json);
                filters.add(filter);
            } catch (JSONException e) {
                e.printStackTrace();
                // Parsing stops at the first bad element, and the items parsed before it are still
                // returned, so a partly broken array gives a shorter list rather than an error.
                break;
            }
        }
        return filters;
    }

    public JSONArray toJsonArray() {
        int len = filterItemList.size();
        JSONArray filterItemJsons = new JSONArray();
        for (int i = 0; i < len; i++) {
            FilterItem filterItem = filterItemList.get(i);
            JSONObject filterJson = filterItem.toJson();
            filterItemJsons.put(filterJson);
        }
        return filterItemJsons;
    }

    public void setFilterItemList(ArrayList<FilterItem> filterItemList) {
        // Unlike the constructor, this stores a null list as given.
        this.filterItemList = filterItemList;
    }

    public String getHistoryTitle() {
        // When the list is not empty, DataManager must know tableName and each item's field must
        // resolve in that table, because both results are dereferenced without checks.
        Table table = DataManager.getInstance().getTable(tableName);

        int len = filterItemList.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len - 1; i++) {
            FilterItem filterItem = filterItemList.get(i);

            sb.append(table.getStructField(filterItem.field).toString() + ",");
        }
        if (len > 0) {
            FilterItem filterItem = filterItemList.get(len - 1);
            sb.append(table.getStructField(filterItem.field).toString());
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        // The text is the JSON array form, the same form that fromJsonArray can parse back into a
        // list.
        return toJsonArray().toString();
    }
}
