/*
 * Supplies the tree-height grid's data by grouping table rows by species. Each species in
 * treeSpecies owns two columns, DBH then height, so column c belongs to species c/2, and that
 * species keeps its rows in a sparse map keyed by grid row. refresh queries the table with
 * SGConfig's filter and fields, and loadData rebuilds the map, appending each species' rows in
 * arrival order. createDataRow fills a new row for an empty cell, saves it and files it under the
 * cell's row. afterSetData drops a row from the map once both its DBH and height are zero or less.
 */
package com.draderio.mapzone.mzlistview_new.shugao;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.MzDataProvider;
import com.draderio.mapzone.mzlistview_new.editlist.EditCell;
import com.draderio.mapzone.mzlistview_new.editlist.MzListDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class SGDataProvider extends MzListDataProvider {
    private SGListListen sgListen;
    private String[] titles;
    /**
     * Maps each species code to its rows. It is rebuilt on every loadData and updated by
     * createDataRow and deleteDataRow.
     */
    private HashMap<String, TreeSpecies> treeSpeciesMap;
    /**
     * Ordered species codes that fix the column layout. They must be set before any cell is read.
     */
    private List<String> treeSpecies;
    private String DBHField;
    private String treeHeightField;
    private String treeSpeciesField;
    private SGConfig sgConfig;
    private boolean hasMzguid;
    private Dictionary dictionary;

    public static String FIELD_MZGUID = "MZGUID";

    public SGDataProvider(Context context,SGConfig sgConfig) {
        super(context);
        this.sgConfig = sgConfig;
        treeSpeciesField = sgConfig.getTreeSpeciesField();
        treeSpeciesMap = new HashMap<>();
        // Upper-cased so that afterSetData can match the upper-cased alias regardless of case. The
        // species field keeps its original case.
        DBHField = sgConfig.getDBHField().toUpperCase();
        treeHeightField = sgConfig.getTreeHeightField().toUpperCase();

        String tableName = sgConfig.getTableName();
        // New rows get a random UUID in MZGUID only when the table defines that field.
        Object field = getMzGuid(tableName);
        hasMzguid = field != null;

        dictionary = getDictionary(tableName, sgConfig.getTreeSpeciesField());
    }

    private Object getMzGuid(String tableName){
        StructField guid = null;
        if (!TextUtils.isEmpty(tableName)) {
            Table table = DataManager.getInstance().getTable(tableName);
            if(table != null){
                guid = table.getStructField(FIELD_MZGUID);
            }
        }
        return guid;
    }

    public void setSgListen(SGListListen sgListen) {
        this.sgListen = sgListen;
    }

    public void setTreeSpecies(List<String> treeSpecies) {
        this.treeSpecies = treeSpecies;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    @Override
    public String getTitleName(int column) {
        return titles[column % 2];
    }

    /**
     * The argument here is a species index, not a grid column. Returns the dictionary label for
     * that code, or the raw code when there is no dictionary or no entry.
     */
    public String getFirstTitleName(int column){
        String code = treeSpecies.get(column);
        DictionaryItem dicItem = dictionary != null ? dictionary.getDicItemByCode(code) : null;
        if (dicItem != null) {
            code = dicItem.toString();
        }
        return code;
    }

    private Dictionary getDictionary(String tableName,String treeSpeciesField){
        Dictionary dictionary = null;
        if(!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(treeSpeciesField)){
            Table table = DataManager.getInstance().getTable(tableName);
            if(table != null){
                StructField structField = table.getStructField(treeSpeciesField);
                if(structField != null){
                    dictionary = DataManager.getInstance().getDictionary(structField, "");
                }
            }
        }
        return dictionary;
    }

    /**
     * Column 5, row 3 reads species 2 and returns its row keyed 3. It returns null when that
     * species has no rows or nothing at that row.
     */
    @Override
    public DataRow getDataRow(Cell cell) {
        int rowIndex = cell.getRow();
        int column = cell.getColumn();
        int indexOfTreeSpecie = column / 2;//树种索引
        String treeSpecie = treeSpecies.get(indexOfTreeSpecie);
        TreeSpecies treeSpecies = treeSpeciesMap.get(treeSpecie);
        DataRow ret = null;
        if (treeSpecies != null) {
            ret = treeSpecies.getData(rowIndex);
        }
        return ret;
    }

    /**
     * Copies the species code and the foreign key into the new row, lets sgListen amend or replace
     * it, and saves it. Only then is it filed at the cell's row, so later getDataRow calls find
     * it.
     */
    @Override
    public DataRow createDataRow(Cell cell) {
        int column = cell.getColumn() / 2;
        String code = treeSpecies.get(column);
        DataRow dataRow = new DataRow(sgConfig.getTableName());
        dataRow.setValue(treeSpeciesField,code);
        dataRow.setValue(sgConfig.getForeignKeyField(),sgConfig.getForeignKeyValue());
        if(hasMzguid){
            dataRow.setValue(FIELD_MZGUID,UUID.randomUUID().toString());
        }
        if (sgListen != null) {
            dataRow = sgListen.onCreateDataRow(dataRow);
        }
        dataRow.save();
        addDataRow(cell.getRow(),dataRow);
        return dataRow;
    }

    @Override
    public EditCell getNextEditableCell(EditCell cell) {
        return null;
    }

    @Override
    public void refresh(MzDataProvider.IRefreshListen refreshListen) {
        loadData(sgConfig.getTableName(),sgConfig.getQueryFilter(),sgConfig.getQueryFields(),refreshListen);
    }

    /**
     * Clearing first means rows from an earlier load never linger. Rows whose species is not in
     * treeSpecies are kept, but no column shows them.
     */
    @Override
    public void loadData(ArrayList<DataRow> dataRows) {
        treeSpeciesMap.clear();
        for (DataRow dataRow : dataRows) {
            addDataRow(-1,dataRow);
        }
    }

    /**
     * An index of -1 appends at the species' current size, so three loaded rows get keys 0, 1 and
     * 2. Otherwise the row goes to the given grid row.
     */
    private void addDataRow(int rowIndex,DataRow dataRow){
        String treeSpecie = dataRow.getValue(treeSpeciesField);
        TreeSpecies treeSpecies = treeSpeciesMap.get(treeSpecie);
        if (treeSpecies == null) {
            treeSpecies = new TreeSpecies(treeSpecie);
            treeSpeciesMap.put(treeSpecie, treeSpecies);
        }
        treeSpecies.addData(rowIndex == -1 ? treeSpecies.size() : rowIndex, dataRow);
    }

    /**
     * Only edits to DBH or height are checked. A row whose two values are both 0 or less, for
     * example after both are cleared, is removed from the grid.
     */
    @Override
    protected void afterSetData(String aliasName, String newValue, DataRow dr,
                                Cell cell) {
        String fieldName = aliasName.toUpperCase();
        if (fieldName.equals(treeHeightField) || fieldName.equals(DBHField)) {
            double treeHeight = dr.getDoubleValue(treeHeightField);//树高
            double DBH = dr.getDoubleValue(DBHField);//胸径
            if (treeHeight <= 0 && DBH <= 0) {
                deleteDataRow(cell);
            }

        }
    }

    /**
     * Finds the row through the cell, then removes only the in-memory entry at the cell's row from
     * that species' map.
     */
    public void deleteDataRow(Cell cell) {
        DataRow dr = getDataRow(cell);
        if (dr != null) {
            int row = cell.getRow();
            String old = dr.getValue(treeSpeciesField);
            TreeSpecies oldts = treeSpeciesMap.get(old);
            if (oldts != null) {
                oldts.removeData(row);
            }
        }
    }

    private int getIntValue(String str) {
        int ret = 0;
        try {
            ret = Integer.parseInt(str, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Holds the rows of one species keyed by grid row. The sparse map allows gaps where rows were
     * removed or not yet created.
     */
    private static class TreeSpecies {
        private String code;
        private SparseArray<DataRow> datas;

        public TreeSpecies(String code) {
            this.code = code;
            datas = new SparseArray<>();
        }

        public void addData(DataRow dataRow) {
            datas.put(datas.size(), dataRow);
        }

        public void addData(int index, DataRow dataRow) {
            datas.put(index, dataRow);
        }

        public void removeData(int index) {//清除值
            datas.remove(index);
        }

        public DataRow getData(int index) {
            return datas.get(index);
        }

        public void deleteData(int index) {
            datas.delete(index);
        }

        public int size() {
            return datas.size();
        }
    }
}
