/*
 * Backs an editable tally grid whose rows are diameter classes and whose columns are tree species,
 * with column 0 holding the diameter-class label. Loaded rows are indexed in treeSpeciesMap, first
 * by species code and then by diameter-class key. Every cell lookup, creation and deletion finds
 * its row by taking the species code from treeSpeciesList at the cell's column and the class from
 * diameterClassList at the cell's row. Both lists must be set through the setters before any cell
 * is read, because they are indexed without checks. Writing a strains count of zero or less to a
 * cell removes its row from the index and from the database.
 */
package com.draderio.mapzone.mzlistview_new.jianchi;

import android.content.Context;
import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.MzDataProvider;
import com.draderio.mapzone.mzlistview_new.editlist.EditCell;
import com.draderio.mapzone.mzlistview_new.editlist.MzListDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class JCDataProvider extends MzListDataProvider {
    /**
     * Name of the optional column that receives a random UUID for each created row, but only when
     * the table defines it.
     */
    public static String FIELD_MZGUID = "MZGUID";

    private JCConfig jcConfig;
    private String tableName;
    private boolean hasMzguid;
    private String treeSpeciesField;//树种字段
    private String diameterClassField;//径级字段
    private String typeField;
    private String typeValue;
    private String xbMzguidField;
    private String xbMzguidValue;
    private String strainsField;//株数字段
    private Dictionary dictionary = null;
    /**
     * Maps each species code to its rows by diameter class; loadData rebuilds it and createDataRow
     * extends it.
     */
    private Map<String, TreeSpecies> treeSpeciesMap;

    private List<String> diameterClassList;
    private List<String> treeSpeciesList;

    private IJCListen jcListen;

    public JCDataProvider(Context context, JCConfig jcConfig) {
        super(context);
        this.jcConfig = jcConfig;
        tableName = jcConfig.getTableName();
        // Checked once here, so a later change to the table's fields is not picked up.
        hasMzguid = getMzGuid(tableName) != null;
        treeSpeciesField = jcConfig.getTreeSpeciesField();
        diameterClassField = jcConfig.getDiameterClassField();
        // Dictionary attached to the species field, used to turn codes into display names; it
        // stays null when the table or field is missing.
        dictionary = getDictionary(tableName, treeSpeciesField);
        treeSpeciesMap = new HashMap<>();
        treeSpeciesList = new ArrayList<>();
        typeField = jcConfig.getTypeField();
        typeValue = jcConfig.getTypeValue();
        xbMzguidField = jcConfig.getXbMzguidField();
        xbMzguidValue = jcConfig.getXbMzguidValue();
        strainsField = jcConfig.getStrainsField();
    }

    public void setJcListen(IJCListen jcListen) {
        this.jcListen = jcListen;
    }

    /**
     * Returns the table's MZGUID struct field, or null when the table name is empty, the table is
     * unknown or the table has no such field.
     */
    private Object getMzGuid(String tableName) {
        Object mzGuid = null;
        if (!TextUtils.isEmpty(tableName)) {
            Table table = DataManager.getInstance().getTable(tableName);
            if (table != null) {
                mzGuid = table.getStructField(FIELD_MZGUID);
            }
        }
        return mzGuid;
    }

    public List<String> getTreeSpeciesList() {
        return treeSpeciesList;
    }

    public void setDiameterClassList(List<String> diameterClassList) {
        this.diameterClassList = diameterClassList;
    }

    public void setTreeSpeciesList(List<String> treeSpeciesList) {
        this.treeSpeciesList = treeSpeciesList;
    }

    private Dictionary getDictionary(String tableName, String fieldName) {
        Dictionary dictionary = null;
        if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(fieldName)) {
            Table table = DataManager.getInstance().getTable(tableName);
            if (table != null) {
                StructField treeSpeciesStructField = table.getStructField(fieldName);
                if (treeSpeciesStructField != null) {
                    dictionary = DataManager.getInstance().getDictionary(treeSpeciesStructField, "");
                }
            }
        }
        return dictionary;
    }

    /**
     * Column 0 shows the label stored at index 0 of treeSpeciesList as it is. Every other column
     * shows the dictionary name of its species code, or an empty string when there is no
     * dictionary.
     */
    @Override
    public String getTitleName(int colIndex) {
        if (colIndex == 0) {
            return treeSpeciesList.get(0);
        }

        return getNameByCode(treeSpeciesList.get(colIndex));
    }


    /**
     * Clears the index before adding, so rows from an earlier load never linger. When two rows
     * share a species and a diameter class, the later one replaces the earlier in the index.
     */
    @Override
    public void loadData(ArrayList<DataRow> dataRows) {
        treeSpeciesMap.clear();
        for (DataRow dataRow : dataRows) {
            addDataRow(dataRow);
        }
    }

    /**
     * Creates the species entry the first time a code is seen, then files the row under its
     * normalised diameter-class key.
     */
    private void addDataRow(DataRow dataRow) {
        String treeSpeciesCode = dataRow.getValue(treeSpeciesField);
        TreeSpecies treeSpecies = treeSpeciesMap.get(treeSpeciesCode);
        if (treeSpecies == null) {
            String name = getNameByCode(treeSpeciesCode);
            treeSpecies = new TreeSpecies(treeSpeciesCode, name);
            treeSpeciesMap.put(treeSpeciesCode, treeSpecies);
        }
        String jjKey = getJJKey(dataRow);
        treeSpecies.putDiameterClass(jjKey, dataRow);
    }

    /**
     * Makes stored diameter values match the integer strings in diameterClassList: "12.0" becomes
     * "12", while "12.5" and "12" stay unchanged. The length check keeps a bare ".0" intact.
     */
    private String getJJKey(DataRow dataRow) {
        String key = dataRow.getValue(diameterClassField);
        if (key.length() > 2 && key.endsWith(".0")) {
            key = key.substring(0, key.length() - 2);
        }
        return key;
    }

    /**
     * A write to the strains field that parses to zero or less deletes the row behind the cell.
     * Text that is not an integer parses as 0, so it also deletes the row.
     */
    @Override
    protected void afterSetData(String fieldName, String value, DataRow dataRow, Cell cell) {
        if (fieldName.equalsIgnoreCase(strainsField) && getIntValue(value) <= 0) {
            deleteDataRow(cell);
        }
    }

    /**
     * Returns 0 when the text is not a base-10 integer, which callers treat the same as an
     * explicit zero.
     */
    private int getIntValue(String data) {
        int intValue = 0;
        try {
            intValue = Integer.parseInt(data, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intValue;
    }

    /**
     * Returns the row that was removed and deleted from the database, or null when the cell had no
     * row. The index entry is removed before the database delete.
     */
    public DataRow deleteDataRow(Cell cell) {
        String treeSpeciesCode = treeSpeciesList.get(cell.getColumn());
        TreeSpecies treeSpecies = getTreeSpecies(treeSpeciesCode);
        DataRow dataRow = null;
        if (treeSpecies != null) {
            String jjKey = diameterClassList.get(cell.getRow());
            dataRow = treeSpecies.clearValue(jjKey);
            if (dataRow != null) {
                dataRow.deleteInDB();
            }
        }
        return dataRow;
    }

    private String getNameByCode(String treeSpeciesCode) {
        String treeSpeciesName = "";
        if (dictionary != null) {
            treeSpeciesName = dictionary.getNameByCode(treeSpeciesCode);
        }
        return treeSpeciesName;
    }

    private TreeSpecies getTreeSpecies(String treeSpeciesCode) {
        return treeSpeciesMap.get(treeSpeciesCode);
    }

    /**
     * Column 0 has no row behind it, so its text is the diameter class of the cell's row.
     */
    @Override
    public String getData(Cell cell) {
        if (cell.getColumn() == 0) {
            return diameterClassList.get(cell.getRow());
        }
        return super.getData(cell);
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
     * Builds the row from the cell's species code and diameter class, plus the configured type,
     * link and foreign key values. The listener sees the row before it is indexed. Once indexed,
     * getDataRow returns it for the same cell. Nothing here writes it to the database.
     */
    @Override
    public DataRow createDataRow(Cell cell) {
        int row = cell.getRow();
        int col = cell.getColumn();
        String treeSpeciesCode = treeSpeciesList.get(col);
        String diameterClass = diameterClassList.get(row);
        DataRow dataRow = new DataRow(tableName);
        dataRow.setValue(treeSpeciesField, treeSpeciesCode);
        dataRow.setValue(diameterClassField, diameterClass);
        // The type and link values are written only when their field names are configured, while
        // the foreign key is always written.
        if (!TextUtils.isEmpty(typeField)) {
            dataRow.setValue(typeField, typeValue);
        }
        if (!TextUtils.isEmpty(xbMzguidField)) {
            dataRow.setValue(xbMzguidField, xbMzguidValue);
        }
        dataRow.setValue(jcConfig.getForeignKeyField(), jcConfig.getForeignKeyValue());
        if (hasMzguid) {
            dataRow.setValue(FIELD_MZGUID, UUID.randomUUID().toString());
        }
        if (jcListen != null) {
            jcListen.onCreateDataRow(dataRow);
        }

        addDataRow(dataRow);
        return dataRow;
    }

    /**
     * 始终返回null，表示没有可编辑的下一个单元格
     */
    @Override
    public EditCell getNextEditableCell(EditCell editCell) {
        return null;
    }

    /**
     * Returns null when the column's species has no rows or when the row's diameter class has no
     * entry.
     */
    private DataRow getDataRow(int col, int row) {
        String treeSpeciesCode = treeSpeciesList.get(col);
        TreeSpecies treeSpecies = getTreeSpecies(treeSpeciesCode);
        DataRow dataRow = null;
        if (treeSpecies != null) {
            String diameterClass = diameterClassList.get(row);
            dataRow = treeSpecies.getValue(diameterClass);
        }
        return dataRow;
    }

    /**
     * Queries again using the table, filter and fields from the configuration, through the
     * inherited loader.
     */
    @Override
    public void refresh(final MzDataProvider.IRefreshListen refreshListen) {
        loadData(jcConfig.getTableName(), jcConfig.getQueryFilter(), jcConfig.getQueryFields(), refreshListen);
    }

    /**
     * Holds one species' rows keyed by diameter class, with its code and name kept alongside.
     */
    private static class TreeSpecies {
        private String code;
        private String name;
        private Map<String, DataRow> diameterClassMap;

        public TreeSpecies(String code, String name) {
            this.code = code;
            this.name = name;
            diameterClassMap = new HashMap<>();
        }

        public void putDiameterClass(String diameterClass, DataRow dataRow) {
            this.diameterClassMap.put(diameterClass, dataRow);
        }

        public DataRow getValue(String diameterClass) {
            return this.diameterClassMap.get(diameterClass);
        }

        /**
         * Returns the removed row, or null when the key had none.
         */
        public DataRow clearValue(String diameterClass) {
            return this.diameterClassMap.remove(diameterClass);
        }
    }
}
