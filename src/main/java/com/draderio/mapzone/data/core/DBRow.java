/*
 * Holds one table record as a JSONObject and adds lookups by field name or position,
 * dictionary-code translation, number formatting, SQL fragment building, geometry caching and
 * persistence on top of it. Table metadata, business rules, dictionaries and data providers all
 * come from the DataManager singleton, looked up by tableName, so the table must be registered
 * there before most methods are called. setValue and setGeometry move the row into
 * DataRowInEditing. save checks the row with the table's BusinessObject, hands it to the data
 * provider, then marks it DataRowSaved and keeps a cloned snapshot as its source. deleteInDB
 * undoes this: it deletes the stored record and returns the row to DataRowNew.
 */
package com.draderio.mapzone.data.core;

import android.text.TextUtils;

import com.draderio.mapzone.business.BusinessAction;
import com.draderio.mapzone.business.BusinessObject;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DBRow extends DataRow implements DataTypes {

    /**
     * Cached geometry, either assigned through setGeometry or loaded lazily from the table's
     * feature class by getGeometry; null means not loaded yet or cleared.
     */
    private Object geometry;
    // 标示图形是否修改过,仅用于判断图形是否需要保存.geometry不能当作此值进行判断,因为获取时会从数据库获取.
    private boolean geometryIsChanged = false;

    /**
     * Separates levels in a tree-category value; each level is split again on
     * TREE_CATEGORY_RATIO_SPLIT into a prefix and a dictionary code.
     */
    private static final String TREE_CATEGORY_SPLIT = ":";
    private static final String TREE_CATEGORY_RATIO_SPLIT = "_";

    /**
     * The record's values; in this class it is assigned only by setJSON and copyData, and every
     * read here assumes it is non-null.
     */
    private JSONObject rowData;
    private String tableName;
    /**
     * Optional map from position to field name; when it is null, positions are counted along
     * rowData's key iteration order instead.
     */
    private Map<Integer, String> fieldsIndexs;// 字段索引
    private DataRowState rowState;
    /**
     * Snapshot of the row as last saved; it is replaced with a fresh clone after each successful
     * save and cleared by deleteInDB.
     */
    private DBRow sourceDataRow;
    private Object tag;

    public DBRow(String tableName) {
        super(tableName);
        this.tableName = tableName;
    }

    public DBRow(String tableName, Map<Integer, String> fieldsIndex) {
        super(tableName, fieldsIndex);
        this.tableName = tableName;
    }

    public DBRow(String tableName, Map<Integer, String> fieldsIndex, JSONObject originalData) {
        super(tableName, fieldsIndex, originalData);
        this.tableName = tableName;
    }

    @Override
    public void setRowState(DataRowState rowState) {
        this.rowState = rowState;
    }

    @Override
    public DataRowState getRowState() {
        return rowState;
    }

    @Override
    public JSONObject getJSON() {
        return rowData;
    }

    @Override
    public void setJSON(JSONObject json) {
        rowData = json;
    }

    @Override
    public String getValueName(String fieldName) {// 根据字段名获取字段对应值的字典代码名称,如果没有字典返回字段值
        String val = getValue(fieldName);
        return getValueName(val, fieldName);
    }

    @Override
    public String getValueName(int fieldIndex) {// 根据字段索引获取字段对应值的字典代码名称,如果没有字典返回字段值
        String val = getValue(fieldIndex);
        String fieldname = getFieldName(fieldIndex);
        return getValueName(val, fieldname);
    }

    @Override
    public String getValueName(String val, String fieldName) {// 根据字段名获取字段对应值的字典代码名称,如果没有字典返回字段值
        // 当前表实体
        if (TextUtils.isEmpty(val)) {
            // An empty or missing value returns an empty string before any metadata is consulted.
            return "";
        }
        // With no table metadata there is nothing to translate with, so the result is empty rather
        // than the raw value.
        Table tb = getTable();
        if (tb == null)
            return "";
        StructField sf = getTable().getStructField(fieldName);
        if (sf != null && sf.hasDictionary()) {
            // A dictionary hit returns the item name; a miss falls through, so a tree-category
            // field can still be decoded below.
            DictionaryItem di = getDictionary(sf).find(val);
            if (di != null) {
                return di.name;
            }
        }

        // 树形分类处理
        if (sf != null &&
                sf.dataType == DataTypes.FieldType.FIELD_TYPE_TREE_CATEGORY) {
            // Example: "x_01:y_02" splits into groups "x_01" and "y_02"; where codes 01 and 02 are
            // found, each group becomes its prefix plus the item name, giving
            // "x"+name(01)+"y"+name(02). A group without a code, or with an unknown code, is
            // dropped entirely.
            if (!val.equals("") && (val.contains(TREE_CATEGORY_SPLIT) || val.contains(TREE_CATEGORY_RATIO_SPLIT))) {
                // 分级
                String[] groups = val.split(TREE_CATEGORY_SPLIT);
                if (groups.length != 0) {
                    // 拼接名字
                    StringBuffer sb = new StringBuffer();
                    // 遍历分级
                    Dictionary di = getDictionary(sf);
                    for (int i = 0; i < groups.length; i++) {
                        String value = groups[i];
                        String[] ratio_arr = value.split(TREE_CATEGORY_RATIO_SPLIT);
                        if (ratio_arr.length > 1 && !ratio_arr[1].isEmpty()) {
                            DictionaryItem item = di.find(ratio_arr[1]);
                            if (item != null) {
                                sb.append(ratio_arr[0]);
                                sb.append(item.name);
                            }
                        }
                    }
                    // If no group decodes, val becomes an empty string instead of the raw code.
                    val = sb.toString();
                }
            }
        }
        return val;
    }

    /**
     * Resolved afresh from DataManager on every call rather than cached.
     */
    private Table getTable() {
        DataManager dm = DataManager.getInstance();
        return dm.getTable(tableName);
    }

    @Override
    public String getFieldName(int i) {
        // 带别名，直接返回
        if (fieldsIndexs != null) {
            // With an alias map, an index missing from the map gives an empty name and never falls
            // back to the JSON keys.
            return fieldsIndexs.containsKey(i) ? fieldsIndexs.get(i) : "";
        }

        // 原始字段名，通过JSON对象获取
        if (i < rowData.length()) {//JSONObject没有按照顺序，取得时候，也是无序的
            int execCount = 0;//注意这里要保证有序，才能准确定位字段
            for (Iterator iter = rowData.keys(); iter.hasNext(); ) {
                String key = iter.next().toString();
                if (execCount == i) {
                    return key;
                } else {
                    execCount++;
                }
            }
        }

        return "";
    }

    @Override
    public String getValue(String fieldName) {
        String value = "";
        // Names are lowercased first, so rowData must hold lowercase keys; a missing key raises
        // JSONException, which is printed and leaves the empty default.
        fieldName = fieldName.toLowerCase();
        try {
            value = rowData.getString(fieldName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    public String getValueFormatted(String fieldName) {
        String value = "";
        try {
            fieldName = fieldName.toLowerCase();
            value = rowData.getString(fieldName);
            // Only number fields are reformatted through getFormatValue; values of other types
            // come back as stored.
            StructField field = getTable().getStructField(fieldName);
            if (field != null && field.isNumberField()) {
                value = field.getFormatValue(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    public String getValueFormatted(String fieldName, String fieldValue) {
        // Formats a value supplied by the caller against the field's metadata without reading or
        // changing rowData.
        fieldName = fieldName.toLowerCase();
        StructField field = getTable().getStructField(fieldName);
        if (field != null && field.isNumberField()) {
            fieldValue = field.getFormatValue(fieldValue);
        }
        return fieldValue;
    }

    @Override
    public double getDoubleValue(String fieldName) {
        String value = getValue(fieldName);
        // Empty, unparsable or missing values all give 0, so a result of 0 cannot distinguish an
        // absent value from a stored zero.
        double result = 0;
        try {
            result = Double.valueOf(value);
        } catch (Exception ex) {

        }
        return result;
    }

    @Override
    public double getDoubleValue(int index) {
        String value = getValue(index);
        double result = 0;
        try {
            result = Double.valueOf(value);
        } catch (Exception ex) {

        }
        return result;
    }

    @Override
    public int getIntValue(String fieldName) {
        String value = getValue(fieldName);
        // Integer.valueOf rejects decimal text, so "3.5" gives 0 here while getDoubleValue gives
        // 3.5.
        int result = 0;
        try {
            result = Integer.valueOf(value);
        } catch (Exception ex) {

        }
        return result;
    }

    @Override
    public double getIntValue(int index) {
        String value = getValue(index);
        // Parses as an integer and widens it to the double return: "12" gives 12.0, and "12.5"
        // gives 0.
        double result = 0;
        try {
            result = Integer.valueOf(value);
        } catch (Exception ex) {

        }
        return result;
    }

    @Override
    public String getValueWithCommas(String fieldName) {// 获取字段值,用来拼接sql,如果字段值类型是文本类型的,用单引号括起来

        String value = "";
        try {
            // Trimming lets names taken from a comma-separated key list such as "id, code" still
            // match.
            fieldName = fieldName.toLowerCase().trim();
            value = rowData.getString(fieldName);
            StructField field = DataManager.getInstance().getTable(tableName).getField(fieldName);
            // Text fields are quoted with any embedded quotes doubled, so O'Neil becomes
            // 'O''Neil'; an empty number field becomes 0; all other values are emitted as stored.
            if (field.isTextField()) {
                value = "'" + value.replace("'", "''") + "'";
            } else if (field.isNumberField() && value.isEmpty()) {
                value = "0";
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    @Override
    public String getValue(int i) {
        String value = "";
        try {
            // 原始字段名，通过JSON对象获取
            if (fieldsIndexs == null) {
                // Uses the same key-order position walk as getFieldName; an index past the key
                // count ends with an empty string.
                if (i < rowData.length()) {
                    int execCount = 0;
                    for (Iterator iter = rowData.keys(); iter.hasNext(); ) {
                        String key = iter.next().toString();
                        if (execCount == i) {
                            return rowData.getString(key);
                        } else {
                            execCount++;
                        }
                    }
                }
                value = "";
            } else if (fieldsIndexs.containsKey(i)) {
                String fieldName = fieldsIndexs.get(i).toLowerCase();
                value = rowData.getString(fieldName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            value = "";
        }
        return value;
    }

    @Override
    public boolean setValue(String fieldName, String fieldValue) {
        try {
            fieldName = fieldName.toLowerCase();
            StructField sf = getTable().getStructField(fieldName);
            if (sf != null && sf.isNumberField()) {
                // Number fields are normalised before they are stored, so later reads see the
                // formatted text.
                fieldValue = sf.getFormatValue(fieldValue);
            }
            rowData.put(fieldName, fieldValue);
            // The state changes before the auto-save below, so save sees the row as edited.
            updateRowStateWhenSetValue();

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        // With auto-save on, every successful set is persisted at once; save's result is ignored
        // and setValue still returns true.
        if (DataManager.getInstance().isEditAutoSave()) {
            save();
        }
        return true;
    }

    private void updateRowStateWhenSetValue() {
        // New, editing and deleted rows keep their state; a saved row, or any state not listed,
        // becomes DataRowInEditing.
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

    @Override
    public int getFieldCount() {
        // In alias mode only the mapped positions count, even if rowData holds more keys.
        return fieldsIndexs != null ? fieldsIndexs.size() : rowData.length();
    }

    @Override
    public boolean save() {
        // 如果当前值都是空的,且图形未修改,则不用保存了
        if (isEdited() && (!isNewDataRowButEmpty() || isGeometryChanged())) {
            // 保存时,验证字段是否准确
            Table table = DataManager.getInstance().getTable(tableName);
            // Only an edited row that has some value that is neither empty nor "0", or a changed
            // geometry, gets here; a new row with all values "" or "0" and no geometry change
            // skips saving and still returns true.
            BusinessObject bo = DataManager.getInstance().getBusinessObject(table);
            // Failed validation is the only false return, and it leaves the row state and source
            // unchanged.
            if (bo.isValidDataRow(this)) {

                // 提交保存
                DataManager.getInstance().getDataProvider(this.getTable().tableEntity.dataProviderId).saveRow(tableName, this, null);
                // 更新数据行状态和原始行
                updateRowStateAfterSaved();
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isGeometryChanged() {
        return this.geometryIsChanged;
    }

    @Override
    public boolean save(String geoType) {
        // Unlike save(), a changed geometry alone does not force saving an otherwise empty new
        // row, and failed validation still returns true.
        if (isEdited() && !isNewDataRowButEmpty()) {
            // 保存时,验证字段是否准确
            Table table = DataManager.getInstance().getTable(tableName);
            BusinessObject bo = DataManager.getInstance().getBusinessObject(table);
            if (bo.isValidDataRow(this)) {
                // 提交保存
                DataManager.getInstance().getDataProvider(this.getTable().tableEntity.dataProviderId).saveRow(tableName, this, geoType);
                // 更新数据行状态和原始行
                updateRowStateAfterSaved();
            }
        }
        return true;
    }

    private void updateRowStateAfterSaved() {
        // New and editing rows become saved; for those and for already-saved rows, source is
        // replaced by a clone of what was just written. Deleted rows and other states are left
        // alone.
        switch (rowState) {
            case DataRowNew:
                setRowState(DataRowState.DataRowSaved);
                setSource(this.cloneThis());
                break;
            case DataRowSaved:
                setSource(this.cloneThis());
                break;
            case DataRowInEditing:

                setRowState(DataRowState.DataRowSaved);
                setSource(this.cloneThis());
                break;
            default:
                break;
        }
    }

    @Override
    public DBRow cloneThis() {
        // The clone shares fieldsIndexs but gets its own JSONObject parsed from rowData's text, so
        // later value edits do not reach it; geometry, source and tag are not copied.
        DBRow sRow = new DBRow(tableName, fieldsIndexs);
        sRow.copyData(this);
        return sRow;
    }

    @Override
    public boolean isEdited() {
        // Any state other than DataRowSaved counts as edited, including new and deleted.
        return rowState != DataRowState.DataRowSaved;
    }

    private boolean isNewDataRowButEmpty() {
        // 字段值均为空或者为0，则返回true
        try {
            // Every value is checked; a failed JSON read also counts the row as empty.
            Iterator<String> it = rowData.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = rowData.getString(key);
                // Zero counts as empty, so a row whose only values are "0" is handled like a blank
                // new row.
                if (!value.isEmpty() && !value.equals("0")) {// 貌似有情况是保存为0
                    return false;
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public String getfieldName(int ia) {
        // Walks only the rowData keys and ignores fieldsIndexs; returns null instead of an empty
        // string when the index is out of range.
        int i = 0;
        for (Iterator<String> iter = rowData.keys(); iter.hasNext(); ) {
            String key = iter.next();
            if (i == ia) {
                return key;
            } else {
                i++;
            }
        }
        return null;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    public void copyData(DBRow sRow) {
        // Deep copy by a round trip through JSON text; if parsing fails, rowData is left null.
        String oJSON = sRow.rowData.toString();
        JSONObject jo = null;
        try {
            jo = new JSONObject(oJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rowData = jo;
        rowState = sRow.rowState;
        fieldsIndexs = sRow.fieldsIndexs;

    }

    @Override
    public int getFieldIndex(String fieldName) {

        fieldName = fieldName.toLowerCase();
        // Without an alias map, the result is the position of the first key that matches
        // case-insensitively, or -1 when none matches.
        if (fieldsIndexs == null) {
            int i = 0;
            for (Iterator it = rowData.keys(); it.hasNext(); ) {
                String key = it.next().toString();
                if (key.toLowerCase().equals(fieldName)) {
                    return i;
                }
                i++;
            }
            return -1;
        } else {
            // With the map, the first entry in map iteration order whose alias matches gives the
            // index.
            for (Map.Entry<Integer, String> entry : fieldsIndexs.entrySet()) {
                if (entry.getValue().toLowerCase().equals(fieldName)) {
                    return entry.getKey();
                }
            }
            return -1;
        }
    }

    @Override
    public String getKeySql() {
        StringBuilder sb = new StringBuilder();
        Table t = DataManager.getInstance().getTable(tableName);
        BusinessObject bo = DataManager.getInstance().getBusinessObject(t);
        // Composite keys arrive as a comma list. For key "id,code" with id numeric and code text,
        // values 5 and A give "id=5 and code='A'".
        String primaryFieldName = bo.getPrimaryKey().toLowerCase();
        String[] keys = primaryFieldName.split(",");
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                sb.append(" and ");
            }
            sb.append(keys[i]).append("=").append(getValueWithCommas(keys[i]));
        }

        return sb.toString();
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * 判断字段是否主键，如已保存到数据库，则删除
     */
    private boolean deleteInDBWhenSetKeyNull(String fieldName, String fieldValue) {
        //主键判断
        BusinessObject bs = DataManager.getInstance().getBusinessObject(this);
        String primaryKeys = bs.getPrimaryKey();
        if (primaryKeys.isEmpty()) {
            return false;
        }

        //是否主键
        boolean isKeyField = false;
        // Key names are compared case-insensitively against the comma-split primary key list.
        String[] keys = primaryKeys.split(",");
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (key.toLowerCase().equals(fieldName.toLowerCase())) {
                isKeyField = true;
                break;
            }
        }

        //已保存到数据库。则删除
        if (isKeyField &&
                (rowState == DataRowState.DataRowSaved || rowState == DataRowState.DataRowInEditing)) {
            // Only rows already persisted, saved or being edited, are deleted; the row then
            // reverts to new and keeps its values.
            DataManager.getInstance().getDataProvider(this.getTable().tableEntity.dataProviderId).deleteRow(tableName, this);
            rowState = DataRowState.DataRowNew;
            return true;
        }

        return false;

    }

    @Override
    public DBRow getSource() {
        return this.sourceDataRow;
    }

    public void setSource(DBRow sourceDr) {
        this.sourceDataRow = sourceDr;
    }

    @Override
    public boolean isKeyField(String field) {
        //主键判断
        BusinessObject bs = DataManager.getInstance().getBusinessObject(this);
        String primaryKeys = bs.getPrimaryKey();
        if (primaryKeys.isEmpty()) {
            return false;
        }

        //是否主键
        String[] keys = primaryKeys.split(",");
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (key.toLowerCase().equals(field.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean deleteInDB() {
        // 已保存到数据库，则删除
        if (rowState == DataRowState.DataRowSaved || rowState == DataRowState.DataRowInEditing) {
            // Source is cleared because no stored copy remains; new or deleted rows return false
            // without calling the provider.
            DataManager.getInstance().getDataProvider(this.getTable().tableEntity.dataProviderId).deleteRow(tableName, this);
            rowState = DataRowState.DataRowNew;
            setSource(null);
            return true;
        }
        return false;
    }

    //region 地理图形
    @Override
    public Object getGeometry() {
        // 当被设置了图形，则获取被设置的图形
        if (this.geometry != null) {
            // A geometry set explicitly takes priority over the stored one.
            return this.geometry;
        }

        // 当前有值，且图形为null，则获取数据
        if (!this.getId().equals("")) {
            // Only rows with an id are looked up; the fetched shape is cached and marked
            // unchanged, so loading it alone never counts as an edit.
            IBaseFeatureClass feaCls = DataManager.getInstance().getTable(this.tableName).getBaseFeatureClass();
            if (feaCls != null) {
                this.geometry = feaCls.getGeometry(this.getId());
                this.geometryIsChanged = false;
                return this.geometry;
            }
        }

        return null;

    }

    @Override
    public String getId() {
        // getValue lowercases this to key "pk_uid"; a missing key gives an empty string.
        return getValue("PK_UID");
    }

    @Override
    public void setGeometry(Object geo) {
        // A non-null shape marks the row edited and flags the geometry as changed; null clears
        // both the cache and the flag without changing row state, so the next getGeometry reloads
        // it.
        if (geo != null) {
            this.geometry = geo;
            updateRowStateWhenSetValue();
            this.geometryIsChanged = true;

        } else {
            this.geometry = null;
            this.geometryIsChanged = false;
        }
    }

    @Override
    public Dictionary getDictionary(StructField sf) {
        // 正常获取
        DataManager dm = DataManager.getInstance();
        // Fields outside a relation group get their dictionary narrowed by the business object's
        // custom filter.
        if (TextUtils.isEmpty(sf.sRelationGroup)) {
            BusinessObject bo = DataManager.getInstance().getBusinessObject(this);
            String filter = bo.customDictionaryFilter(sf);
            return dm.getDictionary(sf, filter);
        }

        // 关联分组
        // 找出关联分组的所有字段
        Table tb = dm.getTableByName(this.tableName);
        // Collects every field that shares sf's relation group, then orders them by iRelationIndex
        // so the chain runs level by level.
        ArrayList<StructField> sfs = tb.getStructFields();
        ArrayList<StructField> relFields = new ArrayList<>();
        for (StructField f : sfs) {
            if (f.sRelationGroup.equals(sf.sRelationGroup)) {
                relFields.add(f);
            }
        }

        // 排序
        Collections.sort(relFields, new Comparator<StructField>() {
            @Override
            public int compare(StructField field1, StructField field2) {
                return field1.iRelationIndex > field2.iRelationIndex ? 1 : (field1.iRelationIndex == field2.iRelationIndex ? 0 : -1);
            }
        });

        // 找到关联字典表的树形表
        Table treeTb = dm.getTableByID(relFields.get(0).sCodeTablePK);
        // The first field in the chain names the code table; a missing table, or one without
        // treeTableField, yields an empty dictionary.
        if (treeTb == null) {
            return new Dictionary("", "");
        }

        // 关联表未被设置
        if (TextUtils.isEmpty(treeTb.tableEntity.treeTableField)) {
            return new Dictionary("", "");
        }

        // 找到树形表的分级字段
        String id = treeTb.tableEntity.treeTableField.split(",")[1];

        // 逐添加字段过滤
        String filter = "";
        // The second comma-separated entry of treeTableField names the level column; each step
        // filters the next field's dictionary by the item chosen in the previous field. For a
        // chain of fields A then B, resolving B reads this row's A value, finds its item, and
        // fetches B's dictionary with filter level=<that item's LID>.
        Dictionary dic = null;
        for (int i = 0; i < relFields.size(); i++) {
            StructField f = relFields.get(i);
            dic = dm.getDictionary(relFields.get(i), filter);
            // 寻找匹配的下一条过滤器
            if (f.sFieldName.equalsIgnoreCase(sf.sFieldName)) {
                // 找到与sf名称匹配的字段，返回
                return dic;
            } else { // 非sf就找到当前值，继续筛选
                // The walk stops at sf or at the last field; an earlier value missing from its
                // dictionary breaks the chain and gives an empty dictionary.
                if (i == relFields.size() - 1) {
                    // 最后一个字段，直接返回
                    return dic;
                }

                // 当前字段值
                String val = this.getValue(relFields.get(i).sFieldName);
                DictionaryItem item = dic.find(val);
                if (item == null) {
                    return new Dictionary("", "");
                }

                filter = id + "=" + item.getLID();
            }
        }

        return new Dictionary("", "");
    }
    //endregion

    //region 扩展功能
    @Override
    public List<BusinessAction> getActionList() {
        // Actions come straight from the business object resolved for this row.
        BusinessObject busObj = DataManager.getInstance().getBusinessObject(this);
        return busObj.getActionList();
    }
    //endregion

    @Override
    public void setGeometryChanged(boolean changed) {
        // Sets the flag directly without touching the cached geometry or the row state.
        this.geometryIsChanged = changed;
    }

    @Override
    public void setFieldsIndex(Map<Integer, String> index) {
        // Replacing the map switches every positional method between alias mode and key-order
        // mode; null selects key order.
        this.fieldsIndexs = index;
    }

}
