/*
 * Serves rows of a query result one absolute position at a time for a browsing view. data holds
 * one loaded page starting at queryBean.firstIndex. When a position falls outside it, getDataRow
 * shifts that window a page back or forward and reloads from the table's data provider. Recently
 * read rows are kept in a position-keyed cache of at most pageSize entries.
 */
package cn.dradavo.mapzone.bean;

import android.util.SparseArray;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.widget.query.LoadTask;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * @desc 数据查询使用的缓存的数据
 */
public class QueryData {

    // 数据
    public ArrayList<DataRow> data = new ArrayList<>();

    public SparseArray<DataRow> cache = new SparseArray<>();

    private LinkedList<Integer> cacheIndexs = new LinkedList<>();

    // 当前位置
    public int position = -1;

    private int pageSize;

    public LoadTask.QueryBean queryBean;

    /**
     * The given position is relative to the page and stored as absolute: firstIndex 40 plus 3
     * gives 43. pageSize is copied here, while lastPager and loadData read queryBean.pageSize.
     */
    public QueryData(ArrayList<DataRow> data, int position, LoadTask.QueryBean queryBean) {
        this.data = data;
        this.position = queryBean.firstIndex + position;
        this.queryBean = queryBean;
        this.pageSize = queryBean.pageSize;
    }

    public String[] getTitles() {
        return createTitles(queryBean.tableName, queryBean.showFields.split(","));
    }

    public DataRow getCurrentData() {
        return getDataRow(position);
    }

    /**
     * Uses each field's StructField text as its title, keeping the raw name for unknown fields, or
     * all raw names if the table is missing.
     */
    private String[] createTitles(String tableName, String[] showfields) {
        Table table = DataManager.getInstance().getTable(tableName);

        if (table != null) {
            String[] newTitles;
            int size = showfields.length;
            newTitles = new String[size];
            for (int i = 0; i < size; i++) {
                StructField sf = table.getStructField(showfields[i]);
                if (sf == null) {
                    newTitles[i] = showfields[i];
                } else {
                    newTitles[i] = sf.toString();
                }
            }
            return newTitles;
        } else {
            return showfields;
        }
    }

    public String[] showFields() {
        return queryBean.showFields.split(",");
    }


    /**
     * On a cache miss the page moves at most once. With pageSize 20 and firstIndex 40, position 61
     * loads rows from 60 and returns index 1; position 100 finds nothing after one move and
     * returns null.
     */
    public DataRow getDataRow(int position) {
        DataRow itemData = cache.get(position);
        if (itemData == null) {
            // 一页往上翻
            if (position < queryBean.firstIndex) {
                lastPager();
            } else if (position > queryBean.firstIndex + queryBean.pageSize - 1) {
                nextPager();
            }

            int index = position - queryBean.firstIndex;
            if (index >= 0 && index < data.size()) {
                itemData = data.get(index);
                addCache(position, itemData);
            }
        }
        return itemData;
    }


    /**
     * Evicts the oldest-added position once more than pageSize are held.
     */
    private void addCache(int position, DataRow itemData) {
        cache.put(position, itemData);
        cacheIndexs.add(position);
        if (cacheIndexs.size() > pageSize) {
            int index = cacheIndexs.remove(0);
            cache.remove(index);
        }
    }

    /**
     * Clamps at 0: pageSize 20 and firstIndex 10 give a new start of 0, not -10.
     */
    private void lastPager() {
        queryBean.firstIndex = Math.max(queryBean.firstIndex - queryBean.pageSize, 0);
        data = loadData();
    }

    private void nextPager() {
        queryBean.firstIndex = queryBean.firstIndex + pageSize;
        data = loadData();
    }

    private ArrayList<DataRow> loadData() {
        // For example " LIMIT 20 OFFSET 60"; a missing table gives an empty page, so getDataRow
        // returns null.
        String limit = " LIMIT " + Integer.toString(queryBean.pageSize) + " OFFSET " + Integer.toString(queryBean.firstIndex);
        Table table = DataManager.getInstance().getTableByName(queryBean.tableName);
        if (table == null) {
            return new ArrayList<>();
        } else {
            RecordSet dataRows;
            dataRows = table.getDataProvider().query(queryBean.tableName, queryBean.queryFields, queryBean.queryFilter, "", limit);
            return dataRows.getDataRows();
        }
    }
}
