/*
 * Keeps a grid of data rows for a list view, where each row is a diameter class and each column
 * after the first is one species and survey type pair. The constructor reads the config.
 * setDiameterClassList and setTreeSpeciesList build the code-to-index maps that getRow and
 * getColumn rely on, so both must run before loadData or createDataRow. Loaded and created rows go
 * into cacheData, which getDataRow, getColumnSum and deleteDataRow read or change. Listeners added
 * through addJcListen are told about new rows and changed cell values.
 */
package com.draderio.mapzone.mzlistview_new.jianchi2;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.MzDataProvider;
import com.draderio.mapzone.mzlistview_new.editlist.EditCell;
import com.draderio.mapzone.mzlistview_new.editlist.MzListDataProvider;
import com.draderio.mapzone.mzlistview_new.jianchi.BaseJianChiActivity.JCType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class JCDataProvider extends MzListDataProvider {
    public static String FIELD_MZGUID = "MZGUID";

    private JCConfig jcConfig;
    private Dictionary dictionary = null;
    private String tableName; // 调查因子表表名
    private String diameterClassField;
    private String treeSpeciesField;
    private SparseArray<Integer> jingJieMap;//<径阶编码,索引>
    private List<String> diameterClassList;

    /**
     * Maps column index to a map of row index to DataRow. Column 0 is the diameter column and
     * never holds rows, because getColumn adds 1 to every index it returns.
     */
    private SparseArray<SparseArray<DataRow>> cacheData; // 保存数据

    private List<String> treeSpeciesList; // 树种编码list
    private HashMap<String, Integer> treeMap; //<树种编码，索引>
    private boolean hasMzguid;

    private List<IJCListen> jcListenList = new ArrayList<>();
    private String typeField; // 调查类型字段
    private String xbMzguidField; // 细表关联字段
    private String xbMzguidValue; // 细表关联字段，其值相同
    private String strainsField; // 株数字段
    /**
     * Maps each type code to its position in the config's type list. dclxSize is the number of
     * grid columns that each species spans.
     */
    private HashMap<String, Integer> dclxMap; // 调查类型map<调查类型，索引
    private int dclxSize;
    public JCDataProvider(Context context, JCConfig jcConfig) {
        super(context);
        this.jcConfig = jcConfig;
        tableName = jcConfig.getTableName();
        // When the table declares an MZGUID field, createDataRow fills that field with a random
        // UUID.
        hasMzguid = getMzGuid(tableName) != null;
        treeSpeciesField = jcConfig.getTreeSpeciesField();
        diameterClassField = jcConfig.getDiameterClassField();

        dictionary = getDictionary(tableName, treeSpeciesField);

        cacheData = new SparseArray<>();

        treeSpeciesList = new ArrayList<>();

        typeField = jcConfig.getTypeField();
        xbMzguidField = jcConfig.getXbMzguidField();
        xbMzguidValue = jcConfig.getXbMzguidValue();
        strainsField = jcConfig.getStrainsField();
        // Indexes follow the configured order. A duplicated type code keeps its last index, but
        // dclxSize still counts both entries.
        int index = 0;
        List<JCType> dclxList = jcConfig.getDclxList(); // 调查类型
        dclxSize = dclxList.size();
        dclxMap = new HashMap<>();
        for (JCType dclx : dclxList) {
            String type = dclx.getType();
            dclxMap.put(type, index++);
        }
    }

    public void addJcListen(IJCListen jcListen) {
        jcListenList.add(jcListen);
    }

    public void removeJcListen(IJCListen jcListen) {
        jcListenList.remove(jcListen);
    }

    private Object getMzGuid(String tableName) {
        Object ret = null;
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        Table table = DataManager.getInstance().getTable(tableName);
        if (table != null) {
            ret = table.getStructField(FIELD_MZGUID);
        }
        return ret;
    }

    public List<String> getTreeSpeciesList() {
        return treeSpeciesList;
    }

    /**
     * Keys are the parsed integer values, so "12" and "12.0" share key 12 and the later entry's
     * index wins. An unparsable entry becomes key 0. getRow truncates each row's value the same
     * way, so the two sides match.
     */
    public void setDiameterClassList(List<String> diameterClassList) {
        this.diameterClassList = diameterClassList;
        jingJieMap = new SparseArray<>();
        int index = 0;
        for (String jinjie : diameterClassList) {
            jingJieMap.put(getIntValue(jinjie), index++);
        }
    }

    /**
     * A species at position i owns grid columns i*dclxSize+1 through (i+1)*dclxSize.
     */
    public void setTreeSpeciesList(List<String> treeSpeciesList) {
        this.treeSpeciesList = treeSpeciesList;
        treeMap = new HashMap<>();
        int index = 0;
        for (String shuzhong : treeSpeciesList) {
            treeMap.put(shuzhong, index++);
        }
    }

    /**
     * Returns null when the table name or field name is empty, or when the table or field is not
     * found. getNameByCode then yields "".
     */
    private Dictionary getDictionary(String tableName, String fieldName) {
        Dictionary ret = null;
        if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(fieldName)) {
            Table table = DataManager.getInstance().getTable(tableName);
            if (table != null) {
                StructField structField = table.getStructField(fieldName);
                if (structField != null) {
                    ret = DataManager.getInstance().getDictionary(
                            structField, "");
                }
            }
        }
        return ret;
    }

    /**
     * In row 0, column c names species c-1, because the species title bar has one weighted cell
     * per species. In row 1 the type names repeat for each species: with 3 types, column 5 gives
     * (5-1)%3 = 1. In row 2 only column 0 gets a label.
     */
    @Override
    public String getTitleName(int row, int column) {
        String ret = "";
        if (row == 0) { // 树种编码
            if (column == 0) { // 第一列，title：径阶
                ret = "径阶";
            } else {
                int realColumn = column - 1;
                String code = treeSpeciesList.get(realColumn);
                ret = getNameByCode(code);
            }
        } else if (row == 1){ // 调查类型
            if (column == 0) {
                ret = "";
            } else {
                int startIndex = column - 1;
                int index = startIndex % dclxSize;
                JCType type = jcConfig.getDclxList().get(index);
                ret = type.getName();
            }
        } else if (row == 2){ // 合计
            if (column == 0) {
                ret = "合计";
            }
        }
        return ret;
    }

    /**
     * Rebuilds the cache from scratch. Rows whose diameter or species is not in the current lists
     * are skipped by addDataToCache.
     */
    @Override
    public void loadData(ArrayList<DataRow> dataRows) {
        cacheData.clear();
        for (DataRow dataRow : dataRows) {
            addDataToCache(dataRow);
        }
    }

    /**
     * A later row that lands on the same cell replaces the earlier one in the cache, but only the
     * earlier one's entry is lost, not its record.
     */
    private void addDataToCache(DataRow dataRow) {
        int column = getColumn(dataRow);
        int row = getRow(dataRow);
        if (column < 0 || row < 0) {
            return;
        }
        SparseArray<DataRow> columnData = cacheData.get(column);
        if (columnData == null) {
            columnData = new SparseArray<>();
            cacheData.put(column, columnData);
        }
        columnData.put(row, dataRow);
    }

    private int getRow(DataRow dataRow) {
        // The value is read as a double and truncated, so 14.7 looks up key 14.
        int jinJIe = (int) dataRow.getDoubleValue(diameterClassField);
        // A diameter that is not in the list gives -1.
        Integer index = jingJieMap.get(jinJIe);
        return index == null ? -1 : index;
    }

    /**
     * Worked example with 3 types: species index 2 and type index 1 give 2 * 3 + 1 + 1 = 8.
     * A species not in treeMap gives -1; the type must be in dclxMap, or unboxing throws.
     */
    private int getColumn(DataRow dataRow) {
        String shuzhong = dataRow.getValue(treeSpeciesField);
        Integer treeIndex = treeMap.get(shuzhong);
        if (treeIndex == null) {
            return -1;
        }
        // Each species owns dclxSize columns, with or without a type field, as the grid lays out.
        int retValue = treeIndex * dclxSize;
        if (!TextUtils.isEmpty(typeField)) { // 有调查类型
            String dclx = dataRow.getValue(typeField);
            int dclxIndex = dclxMap.get(dclx);
            retValue += dclxIndex;
        }
        return retValue + 1;
    }

    @Override
    protected void afterSetData(String field, String value, DataRow dataRow, Cell cell) {
        // A strains value that parses to 0 or below removes the record. An unparsable value also
        // counts, because getIntValue returns 0 for it. Listeners are told of every change,
        // including ones that led to deletion.
        if (field.equalsIgnoreCase(strainsField) && getIntValue(value) <= 0) {
            deleteDataRow(cell); // 株数为0，删除此记录
        }
        if (jcListenList != null) {
            for (IJCListen jcListen : jcListenList) {
                jcListen.afterCellValueChange(field, value, cell);
            }
        }
    }

    /**
     * Adds up the strains field of every cached row in the column. A column with no rows gives 0.
     */
    public int getColumnSum(int column) {
        int sum = 0;
        SparseArray<DataRow> columnData = cacheData.get(column);
        if (columnData != null) {
            for (int rowIndex = 0, rowCount = columnData.size();rowIndex < rowCount; rowIndex++) {
                DataRow dataRow = columnData.valueAt(rowIndex);
                sum += dataRow.getIntValue(strainsField); // 获取树种的调查因子的株数之和
            }
        }
        return sum;
    }

    /**
     * Parses through double, so "3.9" gives 3. A null or unparsable value prints its stack trace
     * and gives 0.
     */
    private int getIntValue(String value) {
        int ret = 0;
        try {
            ret = (int) Double.parseDouble(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Removes the row from the cache before deleting it in the database. Returns the removed row,
     * or null when the cell had none.
     */
    public DataRow deleteDataRow(Cell cell) {
        DataRow dataRow = null;
        int column = cell.getColumn();
        int row = cell.getRow();
        SparseArray<DataRow> rowArray = cacheData.get(column);
        if (rowArray != null) {
            dataRow = rowArray.get(row);
            if (dataRow != null) {
                rowArray.remove(row);
                dataRow.deleteInDB();
            }
        }
        return dataRow;
    }

    private String getNameByCode(String code) {
        String ret = "";
        if (dictionary != null) {
            ret = dictionary.getNameByCode(code);
        }
        return ret;
    }

    /**
     * Column 0 shows the diameter label for the cell's row from the list. All other columns are
     * read by the superclass.
     */
    @Override
    public String getData(Cell cell) {
        String ret = "";
        int column = cell.getColumn();
        if (column == 0) { // 径阶列
            ret = diameterClassList.get(cell.getRow());
        } else {
            ret = super.getData(cell);
        }
        return ret;
    }

    @Override
    public String getValueName(Cell cell) {
        if (cell.getColumn() == 0) {
            return diameterClassList.get(cell.getRow());
        }
        return super.getValueName(cell);
    }

    @Override
    public DataRow getDataRow(Cell cell) {
        return getDataRow(cell.getColumn(), cell.getRow());
    }

    /**
     * Reverses getColumn. With 3 types, column 8 gives species index (8-1)/3 = 2 and type index
     * (8-1)%3 = 1, and the cell's row picks the diameter class. Listeners may add fields before
     * the row is cached, and caching it lets getDataRow find it at once.
     */
    @Override
    public DataRow createDataRow(Cell cell) {
        int row = cell.getRow();
        int column = cell.getColumn();

        DataRow retDataRow = new DataRow(tableName);

        int treeCodeIndex = (column - 1) / dclxSize;
        String treeCode = treeSpeciesList.get(treeCodeIndex);
        String diameterClass = diameterClassList.get(row);
        retDataRow.setValue(treeSpeciesField, treeCode);
        retDataRow.setValue(diameterClassField, diameterClass);
        if(!TextUtils.isEmpty(typeField)) { // 有调查类型
            int dclxIndex = (column - 1) % dclxSize;
            String dclx = jcConfig.getDclxList().get(dclxIndex).getType();
            retDataRow.setValue(typeField, dclx);
        }

        if (!TextUtils.isEmpty(xbMzguidField)) {
            retDataRow.setValue(xbMzguidField, xbMzguidValue);
        }

        retDataRow.setValue(jcConfig.getForeignKeyField(), jcConfig.getForeignKeyValue());

        if (hasMzguid) {
            retDataRow.setValue(FIELD_MZGUID, UUID.randomUUID().toString());
        }
        if (jcListenList != null) {
            for (IJCListen jcListen : jcListenList) {
                jcListen.onCreateDataRow(retDataRow);
            }
        }
        addDataToCache(retDataRow);
        return retDataRow;
    }

    @Override
    public EditCell getNextEditableCell(EditCell cell) {
        // Returns null, so no next editable cell is offered.
        return null;
    }

    private DataRow getDataRow(int column, int row) {
        SparseArray<DataRow> rowArray = cacheData.get(column);
        DataRow dataRow = null;
        if (rowArray != null) {
            dataRow = rowArray.get(row);
        }
        return dataRow;
    }

    @Override
    public void refresh(MzDataProvider.IRefreshListen refreshListen) {
        // Reloads using the table, filter and fields from the config. refreshListen is handed on
        // to the superclass's loader.
        loadData(jcConfig.getTableName(), jcConfig.getQueryFilter(), jcConfig.getQueryFields(), refreshListen);
    }
}
