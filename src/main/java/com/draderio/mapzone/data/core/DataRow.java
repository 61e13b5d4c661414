/*
 * Holds one row of a named table as a JSONObject of string values, together with an edit state, an
 * optional geometry and a snapshot of the last saved copy. Setters and setGeometry move a saved
 * row into editing. save() asks the table's BusinessObject to validate the row, hands it to the
 * table's data provider, then marks it saved and snapshots it. Access by column index goes through
 * the fieldsIndexs map when one is set, and otherwise follows the JSON key iteration order. Coded
 * values are turned into display names through dictionaries, and cascaded fields narrow each
 * level's dictionary using the values already chosen at the levels above.
 */
package com.draderio.mapzone.data.core;

import android.text.TextUtils;

import com.draderio.mapzone.business.BusinessAction;
import com.draderio.mapzone.business.BusinessObject;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataRow implements DataTypes {
    /**
     * Every table, business object and data provider lookup goes through DataManager by this name
     * on each call; nothing is cached.
     */
    private String tableName;//属于的数据表
    /**
     * Filled in lazily by getAutoIncrementField and reused once it holds a non-empty value.
     */
    private String autoIncrementField;// 主键，默认为PK_UID，数据查询时可能修改
    private Object tag;
    /**
     * Clone taken after each save that reaches the provider; deleteInDB clears it.
     */
    private DataRow sourceDataRow;
    /**
     * Lets save() go ahead for a new row whose field values are all empty, as long as its shape
     * was set.
     */
    private boolean geometryIsChanged = false;//空间数据是否已经被改变
    /**
     * Loaded lazily by getGeometry from the table's feature class, or supplied through
     * setGeometry.
     */
    private Object geometry;//空间数据
    //如果fieldsIndexs为null，表示根据数据库表字段顺序查找到fieldIndexs.如果不为null，
    //表示根据SmartSearch查询的语句创建的，与数据库表字段顺序不一样。
    private Map<Integer, String> fieldsIndexs;
    /**
     * Drives isEdited and the transitions in updateRowStateWhenSetValue and
     * updateRowStateAfterSaved.
     */
    private DataRowState rowState;
    /**
     * Lookups by name lowercase the name first, so values written by setValue are keyed by
     * lowercase field names.
     */
    private JSONObject rowData;

    private static final String TREE_CATEGORY_SPLIT = ":";
    private static final String TREE_CATEGORY_RATIO_SPLIT = "_";


    /**
     * With no fieldsIndexs, access by index falls back to the JSON key order; the row starts as
     * New, so isEdited is true.
     */
    public DataRow(String tableName) {
        this.tableName = tableName;
        rowData = new JSONObject();
        setRowState(DataRowState.DataRowNew);
    }

    /**
     * 新建数据，对应一条带字段的JSON对象 {}
     *
     * @param tableName   表名
     * @param fieldsIndex 字段名称及索引
     */
    public DataRow(String tableName, Map<Integer, String> fieldsIndex) {
        this.tableName = tableName;
        this.fieldsIndexs = fieldsIndex;
        rowData = new JSONObject();
        setRowState(DataRowState.DataRowNew);
    }

    /**
     * 从SmartSearch采集数据创建更新，对应一条JSONArray [数据，数据]形式的
     *
     * @param tableName   表名
     * @param fieldsIndex 字段名称及索引
     * @param jo          数据JSON
     */
    public DataRow(String tableName, Map<Integer, String> fieldsIndex, JSONObject jo) {
        // The JSON object is kept by reference, not copied, and the row starts as Saved, so
        // isEdited stays false until a value or geometry is set.
        this.tableName = tableName;
        this.fieldsIndexs = fieldsIndex;
        this.rowData = jo;
        setRowState(DataRowState.DataRowSaved);
    }

    public void setRowState(DataRowState state) {
        rowState = state;
    }

    public DataRowState getRowState() {
        return rowState;
    }

    /**
     * Returns the live object, so changes made through it skip the state tracking and the
     * auto-save done in setValue.
     */
    public JSONObject getJSON() {
        return rowData;
    }

    /**
     * Replaces the data without touching rowState or the geometry.
     */
    public void setJSON(JSONObject jo) {
        rowData = jo;
    }

    /**
     * Resolves the field name by position first, so it follows the same index rules as
     * getValue(int) and getFieldName.
     */
    public String getValueName(int index) {
        String sValue = getValue(index);
        String sField = getFieldName(index);
        return getValueName(sValue, sField);
    }

    public String getValueName(String sField) {
        String sValue = getValue(sField);
        return getValueName(sValue, sField);
    }

    /**
     * Empty or null values come back as "". A dictionary field gives the item name, or the raw
     * value when no item matches. A tree-category value containing ":" or "_" is translated
     * segment by segment. Any other value, including one whose field metadata is missing, comes
     * back unchanged.
     */
    public String getValueName(String sValue, String sField) {
        if (TextUtils.isEmpty(sValue))
            sValue = "";
        else {
            StructField sf = getStructFiled(sField);
            if (sf != null) {
                //如果是树形，需翻译多层Code树项
                if (sf.hasDictionary()) {
                    // The dictionary may be narrowed by the row's values in its relation group;
                    // see getDictionary.
                    Dictionary di = getDictionary(sf);
                    DictionaryItem d = di.find(sValue);
                    if (d != null)
                        sValue = d.name;
                } else if (sf.dataType == DataTypes.FieldType.FIELD_TYPE_TREE_CATEGORY
                        && (sValue.contains(TREE_CATEGORY_SPLIT) || sValue.contains(TREE_CATEGORY_RATIO_SPLIT))) {
                    // For example, "2_A:3_B" with A named Pine and B named Oak splits into "2_A"
                    // and "3_B". Each segment keeps its prefix and appends the looked-up name,
                    // giving "2Pine3Oak".
                    String[] split1 = sValue.split(TREE_CATEGORY_SPLIT);
                    if (split1.length != 0) {
                        StringBuilder sb = new StringBuilder();
                        Dictionary di = getDictionary(sf);
                        for (int i = 0; i < split1.length; i++) {
                            String[] str = split1[i].split(TREE_CATEGORY_RATIO_SPLIT);
                            // Segments with no "_", an empty code, or a code missing from the
                            // dictionary are left out of the result entirely.
                            if (str.length > 1 && !str[1].isEmpty()) {
                                DictionaryItem d = di.find(str[1]);
                                if (d != null) {
                                    sb.append(str[0]);
                                    sb.append(d.name);
                                }
                            }
                        }
                        // If every segment was skipped, the result is "" rather than the raw
                        // value.
                        sValue = sb.toString();
                    }
                }
            }
        }

        return sValue;
    }

    private Table getTable() {
        return DataManager.getInstance().getTable(tableName);
    }

    /**
     * Out-of-range or unmapped indexes give "", while getfieldName gives null in that case.
     */
    public String getFieldName(int index) {
        String result;
        if (fieldsIndexs == null) {
            // A negative index never matches the counter, so it also ends in "".
            if (index < rowData.length()) {
                int iCount = 0;
                Iterator<?> it = rowData.keys();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    if (iCount == index)
                        return key;
                    iCount++;
                }
            }
            result = "";
        } else {
            if (!fieldsIndexs.containsKey(index)) {
                result = "";
            } else
                result = fieldsIndexs.get(index);
        }
        return result;
    }

    /**
     * A missing key raises JSONException, which is logged and turned into "".
     */
    public String getValue(String sField) {
        String sFieldValue;
        String sFieldName = sField.toLowerCase();
        try {
            sFieldValue = rowData.getString(sFieldName);
        } catch (JSONException e) {
            e.printStackTrace();
            sFieldValue = "";
        }
        return sFieldValue;
    }

    /**
     * The default is returned when the key is missing, the value is empty, or it is not a whole
     * number; for example "12.5" makes Long.parseLong throw.
     */
    public long getLongValue(String sField, long lDefaultValue) {
        String sFieldName = sField.toLowerCase();
        long lFieldValue = lDefaultValue;
        try {
            String v = rowData.getString(sFieldName);
            if (!TextUtils.isEmpty(v)) {
                lFieldValue = Long.parseLong(v);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return lFieldValue;
    }

    /**
     * Behaves like getLongValue(sField, 0).
     */
    public long getLongValue(String sField) {
        String sFieldName = sField.toLowerCase();
        long lFieldValue = 0;
        try {
            String v = rowData.getString(sFieldName);
            if (!TextUtils.isEmpty(v)) {
                lFieldValue = Long.parseLong(v);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return lFieldValue;
    }

    /**
     * Only number fields are reformatted, through StructField.getFormatValue. A missing key gives
     * "".
     */
    public String getValueFormatted(String sField) {
        String sFieldValue;
        try {
            String sFieldName = sField.toLowerCase();
            sFieldValue = rowData.getString(sFieldName);
            StructField sf = getTable().getStructField(sFieldName);
            if (sf != null) {
                if (sf.isNumberField()) {
                    sFieldValue = sf.getFormatValue(sFieldValue);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sFieldValue = "";
        }
        return sFieldValue;
    }

    /**
     * 获取格式化字段值。
     *
     * @param sField      字段名
     * @param sFieldValue 采用sFieldValue值
     */
    public String getValueFormatted(String sField, String sFieldValue) {
        // Same formatting as the one-argument form, applied to a value supplied by the caller
        // instead of the stored one.
        String sFieldName = sField.toLowerCase();
        StructField sf = getTable().getStructField(sFieldName);
        if (sf != null) {
            if (sf.isNumberField()) {
                sFieldValue = sf.getFormatValue(sFieldValue);
            }
        }
        return sFieldValue;
    }

    /**
     * Any parse failure, including on "", leaves the result at 0.
     */
    public double getDoubleValue(String sField) {
        String s = getValue(sField);
        double d = 0;
        try {
            d = Double.valueOf(s);
        } catch (Exception ex) {
        }
        return d;
    }

    public double getDoubleValue(int index) {
        String s = getValue(index);
        double d = 0;
        try {
            d = Double.valueOf(s);
        } catch (Exception ex) {
        }
        return d;
    }

    /**
     * Integer.valueOf rejects decimals, so "3.5" gives 0.
     */
    public int getIntValue(String sField) {
        String s = getValue(sField);
        int i = 0;
        try {
            i = Integer.valueOf(s);
        } catch (Exception ex) {
        }
        return i;
    }

    /**
     * Parses with Integer.valueOf like the name-based form, then widens the int to a double.
     */
    public double getIntValue(int index) {
        String s = getValue(index);
        double d = 0;
        try {
            d = Integer.valueOf(s);
        } catch (Exception ex) {
        }
        return d;
    }

    /**
     * @param sField sField 字段名，忽略大小写问题
     * @note：如果是文本字段，字段值加上单引号
     */
    public String getValueWithCommas(String sField) {
        String sFieldValue;
        try {
            // The name is trimmed here as well as lowercased, so key lists such as "id, name"
            // still resolve.
            String sFieldName = sField.toLowerCase().trim();
            sFieldValue = rowData.getString(sFieldName);
            Table table = DataManager.getInstance().getTable(tableName);
            StructField sf = table.getField(sFieldName);
            if (sf.isTextField()) {
                sFieldValue = "'" + sFieldValue.replace("'", "''") + "'";
            } else if (sf.isNumberField() && sFieldValue.isEmpty()) {
                sFieldValue = "0";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sFieldValue = "";
        }
        return sFieldValue;
    }

    /**
     * With fieldsIndexs set, the mapped name is lowercased before the JSON lookup; otherwise the
     * nth JSON key is read directly.
     */
    public String getValue(int index) {
        String sFieldValue;
        try {
            if (fieldsIndexs == null) {
                sFieldValue = "";
                if (index < rowData.length()) {
                    int iCount = 0;
                    Iterator<?> it = rowData.keys();
                    while (it.hasNext()) {
                        String key = it.next().toString();
                        if (iCount == index) {
                            sFieldValue = rowData.getString(key);
                            break;
                        }
                        iCount++;
                    }
                }
            } else if (!fieldsIndexs.containsKey(index)) {
                sFieldValue = "";
            } else {
                String sFieldName = fieldsIndexs.get(index);
                sFieldName = sFieldName.toLowerCase();
                sFieldValue = rowData.getString(sFieldName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sFieldValue = "";
        }
        return sFieldValue;
    }

    /**
     * @note：设置DataRow字段值
     * @param sField 字段名
     * @param sValue 字段值
     */
    public boolean setValue(String sField, String sValue) {
        MZLog.MZStabilityLog("data保存，dataRow设置字段值:[" + sField + "=" + sValue + "]");
        try {
            if (TextUtils.isEmpty(sValue)) {
                sValue = "";
            }
            String sFieldName = sField.toLowerCase();
            StructField structField = getStructFiled(sFieldName);
            if (structField != null) {
                // For example, with iMaxLen 4 and forced interception on, "abcdef" is stored as
                // "abcd". With the setting off, longer values are stored whole.
                if (sValue.length() > structField.iMaxLen && MapzoneConfig.getInstance().isBeyondLengthForcedInterception()) {
                    String t = sValue;
                    sValue = sValue.substring(0, structField.iMaxLen);
                    MZLog.MZStabilityLog("data保存：截取字段（" + sFieldName + "）值，最大长度" + structField.iMaxLen + ", 截取前 " + t + ", 截取后 " + sValue);
                }
                // For example, "12." becomes "12", so partially typed decimals are stored as whole
                // numbers.
                if (structField.isNumberField() && sValue.endsWith(".")) {
                    sValue = sValue.substring(0, sValue.length() - 1);
                }
            }
            // Values are always stored as strings, whatever the field type.
            rowData.put(sFieldName, sValue);
            updateRowStateWhenSetValue();
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // With auto-save on, every change is written at once. The result of save() is ignored, and
        // true is returned either way.
        if (DataManager.getInstance().isEditAutoSave()) {
            save();
        }
        return true;
    }

    /**
     * Only a Saved row moves to InEditing here; New, InEditing and Deleted rows keep their state.
     */
    private void updateRowStateWhenSetValue() {
        switch (rowState) {
            case DataRowNew:
            case DataRowInEditing:
            case DataRowDeleted:
                break;
            case DataRowSaved:
                setRowState(DataRowState.DataRowInEditing);
                break;
            default:
                setRowState(DataRowState.DataRowInEditing);
                break;
        }
    }

    /**
     * Counts mapped columns when a map is present, and JSON keys otherwise.
     */
    public int getFieldCount() {
        return fieldsIndexs != null ? fieldsIndexs.size() : rowData.length();
    }

    /**
     * A row that is already Saved is skipped. A new row whose values are all "" or "0" is skipped
     * unless its geometry changed. Passing null as the field name to saveRow means the whole row
     * is submitted.
     */
    public boolean save() {
        if (!isEdited())//未编辑，直接返回true
            return true;
        if (isNewDataRowButEmpty() && !isGeometryChanged())//新建数据但字段信息是空的，直接返回
            return true;
        Table table = DataManager.getInstance().getTable(tableName);
        BusinessObject bo = DataManager.getInstance().getBusinessObject(table);
        //表字段数据提交前，判断是否满足要求
        if (!bo.isValidDataRow(this))
            return true;
        MZLog.MZStabilityLog("data保存,表名[" + tableName + "]，主键[" + this.getAutoIncrementField() + "=" + getId() + "]");
        DataManager.getInstance().getDataProvider(getTable().tableEntity.dataProviderId).saveRow(tableName, this, null);
        // The state is updated only after the provider call returns, so the snapshot reflects the
        // data as it was submitted.
        updateRowStateAfterSaved();
        return true;
    }

    public boolean isGeometryChanged() {
        return geometryIsChanged;
    }

    /**
     * 保存字段，不保存几何对象
     *
     * @param sField 字段名
     */
    public boolean save(String sField) {
        // Unlike save(), a new row with empty values is skipped even when its geometry changed.
        // The field name is passed on to saveRow.
        if (!isEdited())//未编辑，直接返回true
            return true;
        if (isNewDataRowButEmpty())//新建数据但字段信息是空的，直接返回
            return true;
        Table table = DataManager.getInstance().getTable(tableName);
        BusinessObject bo = DataManager.getInstance().getBusinessObject(table);
        //表字段数据提交前，判断是否满足要求
        if (!bo.isValidDataRow(this))
            return true;
        MZLog.MZStabilityLog("data保存字段,表名[" + tableName + "]，主键[" + this.getAutoIncrementField() + "=" + getId() + "], 字段值[" + sField + "=" + getValue(sField) + "]");
        DataManager.getInstance().getDataProvider(getTable().tableEntity.dataProviderId).saveRow(tableName, this, sField);
        updateRowStateAfterSaved();
        return true;
    }

    /**
     * New and InEditing both become Saved. Saved, New and InEditing all refresh the source
     * snapshot, while a Deleted row is left alone.
     */
    private void updateRowStateAfterSaved() {
        switch (rowState) {
            case DataRowNew:
                setRowState(DataRowState.DataRowSaved);
                setSource(cloneThis());
                break;
            case DataRowSaved:
                setSource(cloneThis());
                break;
            case DataRowInEditing:
                setRowState(DataRowState.DataRowSaved);
                setSource(cloneThis());
                break;
        }
    }

    /**
     * The copy shares the fieldsIndexs map, gets its own JSON copy and the same state, but carries
     * no geometry, tag or source.
     */
    public DataRow cloneThis() {
        DataRow newRow = new DataRow(this.tableName, fieldsIndexs);
        newRow.copyData(this);
        return newRow;
    }

    /**
     * @note：判断当前的DataRow是否编辑过了
     */
    public boolean isEdited() {
        // New, InEditing and Deleted all count as edited.
        return rowState != DataRowState.DataRowSaved; //新建时就创建了DataRow了。所以只判断修改的
    }

    /**
     * @note：新建数据的值是空的。
     */
    private boolean isNewDataRowButEmpty() {
        // The state is not checked here. The method returns true when every value is "" or "0",
        // when there are no keys, or when reading a value fails.
        try {
            for (Iterator<String> it = rowData.keys(); it.hasNext(); ) {
                String key = it.next();
                String s = rowData.getString(key);
                if (!s.isEmpty() && !s.equals("0")) {
                    return false;
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 获取字段名
     */
    public String getfieldName(int index) {
        // Always walks the JSON keys, ignoring fieldsIndexs, and returns null when the index is
        // out of range.
        String fieldName = null;
        int i = 0;
        Iterator<String> iter = rowData.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            if (i == index) {
                fieldName = key;
                break;
            } else
                i++;
        }
        return fieldName;
    }

    /**
     * @note 返回表名
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * 基于原有的一个dataRow，复制字段数据
     *
     * @param rowSource
     */
    public void copyData(DataRow rowSource) {
        // Copies by serialising to text and parsing it back, so the two rows do not share JSON
        // objects. Geometry is reset, and the index map is shared.
        String strData = rowSource.rowData.toString();
        JSONObject jo = null;
        try {
            jo = new JSONObject(strData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        geometry = null;
        geometryIsChanged = false;
        rowData = jo;
        rowState = rowSource.rowState;
        fieldsIndexs = rowSource.fieldsIndexs;
    }

    /**
     * Matching ignores case. The result is -1 when nothing matches; with a map, it is the key of
     * the first matching entry in the map's iteration order.
     */
    public int getFieldIndex(String fieldName) {
        fieldName = fieldName.toLowerCase();
        int iFilelData = -1;
        if (fieldsIndexs == null) {
            int i = 0;
            Iterator<?> it = rowData.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                if (key.toLowerCase().equals(fieldName))
                    return i;
                i++;
            }
            return -1;
        }
        //从smartSearch而来
        Iterator<Map.Entry<Integer, String>> it = fieldsIndexs.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, String> entry = it.next();
            String value = entry.getValue().toLowerCase();
            if (value.equals(fieldName)) {
                iFilelData = entry.getKey();
                break;
            }
        }
        return iFilelData;
    }

    /**
     * Builds a WHERE predicate from the comma-separated primary key. For example, key "id,name"
     * with values 5 (number) and O'Neil (text) gives "id=5 and name='O''Neil'".
     */
    public String getKeySql() {
        StringBuilder sbKey = new StringBuilder();
        Table table = DataManager.getInstance().getTable(tableName);
        BusinessObject bo = DataManager.getInstance().getBusinessObject(table);
        String sPrimaryKeys = bo.getPrimaryKey().toLowerCase();
        String[] keys = sPrimaryKeys.split(",");
        for (int i = 0; i < keys.length; i++) {
            if (i > 0)
                sbKey.append(" and ");
            sbKey.append(keys[i] + "=" + getValueWithCommas(keys[i]));
        }
        return sbKey.toString();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Deletes the stored row only when fieldName is one of the primary key fields and the row is
     * Saved or InEditing. The row then becomes New, and true is returned only in that case.
     */
    private boolean deleteInDBWhenSetKeyNull(String fieldName, String fieldValue) {
        BusinessObject bo = DataManager.getInstance().getBusinessObject(this);
        String keys = bo.getPrimaryKey();
        String[] ks;
        if (keys.isEmpty())
            return false;
        ks = keys.split(",");
        for (int i = 0; i < ks.length; i++) {
            String fieldKey = ks[i];
            if (fieldKey.toLowerCase().equals(fieldName.toLowerCase())) {
                if (rowState == DataRowState.DataRowSaved || rowState == DataRowState.DataRowInEditing) {//已保存
                    DataManager.getInstance().getDataProvider(getTable().tableEntity.dataProviderId).deleteRow(tableName, this);
                    rowState = DataRowState.DataRowNew;
                    return true;
                }
            }
        }
        return false;
    }

    public DataRow getSource() {
        return sourceDataRow;
    }

    public void setSource(DataRow sourceDataRow) {
        this.sourceDataRow = sourceDataRow;
    }

    /**
     * @param fieldName 字段名
     * @note：判断是否是业务类的关键字段，用于SQL谓词
     */
    public boolean isKeyField(String fieldName) {
        // Case-insensitive match against the comma-separated primary key list; an empty list
        // always gives false.
        BusinessObject bo = DataManager.getInstance().getBusinessObject(this);
        String keys = bo.getPrimaryKey();
        String[] ks;
        if (keys.isEmpty())
            return false;
        ks = keys.split(",");
        for (int i = 0; i < ks.length; i++) {
            String fieldKey = ks[i];
            if (fieldKey.toLowerCase().equals(fieldName.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only Saved or InEditing rows are deleted. Afterwards the row is New with no source, so a
     * later save() treats it as new data.
     */
    public boolean deleteInDB() {
        if (rowState == DataRowState.DataRowSaved || rowState == DataRowState.DataRowInEditing) {//已保存
            DataManager.getInstance().getDataProvider(getTable().tableEntity.dataProviderId).deleteRow(tableName, this);
            rowState = DataRowState.DataRowNew;
            setSource(null);
            return true;
        }
        return false;
    }

    /**
     * A cached geometry is returned as is. Otherwise it is loaded by row id and cached, with the
     * changed flag cleared. With an empty id or no feature class, null is returned and nothing is
     * cached.
     */
    public Object getGeometry() {
        if (geometry != null) return geometry;
        if(!getId().equals("")) {
            IBaseFeatureClass bf = DataManager.getInstance().getTable(tableName).getBaseFeatureClass();
            if(bf != null) {
                geometry = bf.getGeometry(this.getId());
                geometryIsChanged = false;
                return geometry;
            }
        }
        return null;
    }

    public String getId() {
        // Reads the primary key column through getValue, so a missing column gives "".
        return getValue(getAutoIncrementField());
    }

    //获取主键
    public String getAutoIncrementField() {
        // Defaults to "PK_UID" and is replaced by the table's own field when the table is found.
        // An empty result is recomputed on the next call.
        if (TextUtils.isEmpty(autoIncrementField)) {
            autoIncrementField = "PK_UID";
            if (!TextUtils.isEmpty(tableName)) {
                Table table = DataManager.getInstance().getTableByName(tableName);
                if (table != null) {
                    autoIncrementField = table.getAutoIncrementField();
                }
            }

        }
        return autoIncrementField;
    }

    /**
     * A non-null geometry marks the row as edited and changed. Null clears both the geometry and
     * the flag without changing rowState.
     */
    public void setGeometry(Object g) {
        if (g != null) {
            geometry = g;
            updateRowStateWhenSetValue();
            geometryIsChanged = true;
        } else {
            geometry = null;
            geometryIsChanged = false;
        }
    }

    /**
     * 获取字段父级（或者父表）的列表过滤信息
     *
     * @param structField 字段
     */
    public String getRelationGroupFilter(StructField structField) {
        return getRelationGroupFilter(structField, false);
    }

    /**
     * 获取字段父级（或者父表）的列表过滤信息
     *
     * @param structField     字段
     * @param isContainYourself 是否包含本身
     */
    public String getRelationGroupFilter(StructField structField, boolean isContainYourself) {
        // Builds an AND filter from the levels above this field in its relation group. For
        // example, with levels province(1), city(2) and county(3), asking for county gives
        // "province='P' AND city='C'", and isContainYourself adds county as well. Fields outside a
        // group give "", or only their own condition when isContainYourself is set.
        String levelFilter = "";
        if (!TextUtils.isEmpty(structField.sRelationGroup)) {
            DataManager dataManager = DataManager.getInstance();
            Table table = dataManager.getTableByName(tableName);
            ArrayList<StructField> sfs = table.getStructFields();
            BusinessObject bo = DataManager.getInstance().getBusinessObject(this);
            // Related fields come from the business object first; when it returns none, every
            // table field with the same group name is used.
            ArrayList<StructField> relateFields = bo.getRelateFields(table, structField);
            if (relateFields == null || relateFields.size() == 0) {
                relateFields = new ArrayList<>();
                for (StructField sf : sfs) {
                    if (sf.sRelationGroup.equals(structField.sRelationGroup)) {
                        relateFields.add(sf);
                    }
                }
            }
            //按照级别排序
            Collections.sort(relateFields, new Comparator<StructField>() {
                @Override
                public int compare(StructField o1, StructField o2) {
                    return o1.iRelationIndex > o2.iRelationIndex ? 1 : (o1.iRelationIndex == o2.iRelationIndex ? 0 : -1);
                }
            });
            for (int i = 0; i < relateFields.size(); i++) {
                String relateFieldName = relateFields.get(i).sFieldName;
                boolean isCurField = relateFieldName.equalsIgnoreCase(structField.sFieldName);
                // Stopping here means levels below the current field are never included. If the
                // current field is the first level, the result is "".
                if (isCurField && !isContainYourself)
                    break;
                if (i != 0)
                    levelFilter += " AND ";
                levelFilter += relateFieldName + "='" + this.getValue(relateFieldName).replace("'", "''") + "'";
                if (isCurField)
                    break;
            }
        } else if (isContainYourself) {
            levelFilter = structField.sFieldName + "='" + this.getValue(structField.sFieldName).replace("'", "''") + "'";
        }
        return levelFilter;
    }

    /**
     * 获取字段的Code字典，如果存在联动，返回特定字典
     *
     * @param structField
     */
    public Dictionary getDictionary(StructField structField) {
        DataManager dataManager = DataManager.getInstance();
        BusinessObject bo = DataManager.getInstance().getBusinessObject(this);
        // A field outside any group gets its dictionary filtered by whatever the business object
        // supplies for this row. A grouped field takes its code table from the top level and walks
        // down the levels.
        if (TextUtils.isEmpty(structField.sRelationGroup)) {
            String filter = bo.customDictionaryFilter(this, structField);
            return dataManager.getDictionary(structField, filter);
        } else {
            //本表级联
            Table table = dataManager.getTableByName(tableName);
            ArrayList<StructField> sfs = table.getStructFields();
            ArrayList<StructField> relateFields = bo.getRelateFields(table, structField);
            if (relateFields == null || relateFields.size() == 0) {
                relateFields = new ArrayList<>();
                for (StructField sf : sfs) {
                    if (sf.sRelationGroup.equals(structField.sRelationGroup)) {
                        relateFields.add(sf);
                    }
                }
            }
            //按照级别排序
            Collections.sort(relateFields, new Comparator<StructField>() {
                @Override
                public int compare(StructField o1, StructField o2) {
                    return o1.iRelationIndex > o2.iRelationIndex ? 1 : (o1.iRelationIndex == o2.iRelationIndex ? 0 : -1);
                }
            });
            // The top level's code table decides whether cascading is possible; without a table,
            // or without a treeTableField, Dictionary.NULL is returned.
            Table tableCodeTable = dataManager.getTableByID(relateFields.get(0).sCodeTablePK);
            if (tableCodeTable == null)
                return Dictionary.NULL;//没有设置Code数据对应的表，既不按照树表也不是不带级别的表
            if (TextUtils.isEmpty(tableCodeTable.tableEntity.treeTableField)) {
                return Dictionary.NULL; //不支持联动
            }
            // 字段值树列表，支持联动
            String partIdField = tableCodeTable.tableEntity.treeTableField.split(",")[1];
            String levelFilter = "";
            // Each level above the current one looks up the row's value and filters the next level
            // by parent-id equal to that item's LID. The dictionary is returned at the current
            // field's level, or at the last level. An unknown value at a higher level yields
            // Dictionary.EMPTY.
            for (int i = 0; i < relateFields.size(); i++) {
                Dictionary dictionary = dataManager.getDictionary(relateFields.get(i), levelFilter);
                if (!relateFields.get(i).sFieldName.equalsIgnoreCase(structField.sFieldName) && i != relateFields.size() - 1) {
                    String value = this.getValue(relateFields.get(i).sFieldName);
                    //查找该Code的所有子对象去填充
                    DictionaryItem di = dictionary.find(value);
                    if (di == null) {
                        return Dictionary.EMPTY;
                    }
                    levelFilter = partIdField + "=" + di.getLID();
                    continue;
                }
                return dictionary;

            }
        }
        return Dictionary.NULL;
    }

    public List<BusinessAction> getActionList() {
        // Delegates to the business object resolved for this row.
        return DataManager.getInstance().getBusinessObject(this).getActionList();
    }

    /**
     * 设置几何图形已变更
     *
     * @param value
     */
    public void setGeometryChanged(boolean value) {
        // Sets only the flag, without changing rowState or the cached geometry.
        this.geometryIsChanged = value;
    }

    public void setFieldsIndex(Map<Integer, String> fieldsIndex) {
        // Setting a map switches index-based access from JSON key order to this mapping; setting
        // null switches back.
        this.fieldsIndexs = fieldsIndex;
    }

    public StructField getStructFiled(String fieldName) {
        // Returns null when the table is not found, and callers treat that as "no metadata".
        StructField structField =  null;
        Table table = DataManager.getInstance().getTable(tableName);
        if (table != null)
            structField = table.getStructField(fieldName);
        return structField;
    }
}
