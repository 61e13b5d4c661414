/*
 * Table wraps a TableBean (name, id, alias, type, provider ids) and sends each read through the
 * data provider that DataManager returns for its dataProviderId. Field lists given to the Query
 * methods pass through fieldsParser. fieldsParser lets addParentField add relation-group fields,
 * expands "*" into the full bracketed column list, then appends pk_uid and mzguid when the table
 * has them. Structure is looked up in DataManager's cache, then in the meta provider by table id,
 * then in the data provider by table name. Whether pk_uid and mzguid exist is asked of the
 * provider once and cached in tri-state codes.
 */
package com.draderio.mapzone.data.core;

import android.text.TextUtils;
import android.util.Log;

import com.draderio.mapzone.business.BusinessObject;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.data.provider.SQLiteDataProvider;
import com.draderio.mapzone.data.provider.TableBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Table implements DataTypes {
    public TableBean tableEntity;
    private Map<String, String> fieldMapping = new HashMap<String, String>();
    /**
     * System columns hidden by getQueryStructFields. Splitting on commas yields an empty first
     * piece plus these upper-case names, which are compared with upper-cased field names.
     */
    public String filtrationFieldName = ",PK_UID,MZGUID,JOINID,EXTBLOB,GEOMETRY,MZAREA,MZLENGTH,";
    private IBaseFeatureClass baseFeatureClass;
    public String[] treeTableFields;
    public String [] codeTableFields;
    /**
     * Tri-state for the two column checks. UNKNOW means the provider has not been asked yet; once
     * set to Y or N, the answer is not refreshed for this instance.
     */
    private final int EXIST_CODE_UNKNOW = 0;
    private final int EXIST_CODE_Y = 1;
    private final int EXIST_CODE_N = 2;
    private int fieldMZGUIDExistCode = EXIST_CODE_UNKNOW;
    private int fieldPKUIDExistCode = EXIST_CODE_UNKNOW;
    private final String fieldMZGUIDName = "mzguid";
    private final String fieldPKUIDName = "pk_uid";
    /**
     * treeTableField and codeTableField must be non-null, since toLowerCase is called on them; an
     * empty string splits into a one-element array holding "".
     */
    public Table(TableBean tableEntity) {
        this.tableEntity = tableEntity;
        treeTableFields = tableEntity.treeTableField.toLowerCase().split(",");
        codeTableFields = tableEntity.codeTableField.toLowerCase().split(",");
    }
    public void setFeatureClass(IBaseFeatureClass baseFeatureClass) {
        this.baseFeatureClass = baseFeatureClass;
    }
    public IBaseFeatureClass getBaseFeatureClass() { return this.baseFeatureClass; }
    /**
     * Registering the same logical name again replaces the earlier physical name.
     */
    public void registFieldMap(String fieldLogic, String fieldPhysic) {
        fieldMapping.put(fieldLogic, fieldPhysic);
    }

    /**
     * Both field-list getters delegate to the BusinessObject that DataManager associates with this
     * table.
     */
    public String getSimpleQueryField() {
        BusinessObject bo = DataManager.getInstance().getBusinessObject(this);
        return bo.getSimpleQueryFields();
    }

    public String getNormalQueryField() {
        BusinessObject bo = DataManager.getInstance().getBusinessObject(this);
        return bo.getNormalQueryFields();
    }

    /**
     * Lookup order is DataManager's struct cache by table name, then the meta provider's
     * description by table id, then the data provider's own schema by table name; null results
     * only when all three give nothing.
     */
    public Struct getStructInfo() {
        Struct tableInfo = DataManager.getInstance().getStruct(tableEntity.tableName);
        if (tableInfo == null) {
            tableInfo = getStructInfoInMeta();
            if (tableInfo == null) {
                tableInfo = getStructInfoInternal();
            }
        }
        return tableInfo;
    }

    /**
     * Returns null rather than failing when no provider is registered under dataProviderId.
     */
    private Struct getStructInfoInternal() {
        IDataProvider dataProvider = DataManager.getInstance().getDataProvider(tableEntity.dataProviderId);
        return dataProvider != null ? dataProvider.getStructInfo(tableEntity.tableName) : null;
    }

    private Struct getStructInfoInMeta() {
        IDataProvider metaProvider = DataManager.getInstance().getDataProvider(tableEntity.metaProviderId);
        return metaProvider != null ? metaProvider.getMetaStructInfo(tableEntity.tableId) : null;
    }

    /**
     * The Query overloads differ only in which provider, order clause and limit they pass, with
     * absent ones sent as "" and null; each field list is rewritten by fieldsParser first.
     */
    public RecordSet Query(String fields, String queryFilter) {
        fields = fieldsParser(fields);
        return DataManager.getInstance().getDataProvider(tableEntity.dataProviderId).query(tableEntity.tableName, fields, queryFilter, "", null);
    }

    public RecordSet Query(IDataProvider dataprovider, String fields, String queryFilter) {
        fields = fieldsParser(fields);
        return dataprovider.query(tableEntity.tableName, fields, queryFilter, "", null);
    }

    public RecordSet Query(String fields, String queryFilter, String orderBy) {
        fields = fieldsParser(fields);
        return DataManager.getInstance().getDataProvider(tableEntity.dataProviderId).query(tableEntity.tableName, fields, queryFilter, orderBy, null);
    }

    public RecordSet Query(String fields, String queryFilter, String orderBy, String limit) {
        fields = fieldsParser(fields);
        return DataManager.getInstance().getDataProvider(tableEntity.dataProviderId).query(tableEntity.tableName, fields, queryFilter, orderBy, limit);
    }

    /**
     * Counts with "COUNT(1) as rows" and reads that alias back; fields are not parsed, and an
     * empty result gives 0.
     */
    public int QueryRowCount(String queryFilter) {
        RecordSet dataRows = DataManager.getInstance().getDataProvider(tableEntity.dataProviderId).query(tableEntity.tableName, "COUNT(1) as rows", queryFilter, "", null);
        return dataRows.size() > 0 ? Integer.valueOf(dataRows.get(0).getValue("rows")) : 0;
    }

    /**
     * pageNumber is zero-based, so pageSize 20 and pageNumber 2 give " LIMIT 20 OFFSET 40", which
     * is rows 41 to 60.
     */
    public RecordSet QueryPage(String fields, String queryFilter, int pageSize, int pageNumber) {
        fields = fieldsParser(fields);
        String limit = " LIMIT " + String.valueOf(pageSize) + " OFFSET " + String.valueOf(pageNumber * pageSize);
        return DataManager.getInstance().getDataProvider(tableEntity.dataProviderId).query(tableEntity.tableName, fields, queryFilter, "", limit);
    }

    /**
     * On a table having both columns, "name" becomes "name,[pk_uid],[mzguid]". The presence checks
     * are case-insensitive substring matches, so any requested text containing "pk_uid" or
     * "mzguid" stops that column from being appended, including the "*" expansion that already
     * lists it.
     */
    private String fieldsParser(String fields) {
        fields = addParentField(tableEntity.tableName, fields);
        // Explicit field lists are lower-cased, while the "*" expansion keeps the stored case.
        String fieldQuery = fields.toLowerCase();
        if (fields.equals("*")) {
            fieldQuery = getFields();
        }
        if(!fieldQuery.toLowerCase().contains(fieldPKUIDName) && hasPKUID()) {
            fieldQuery += ",[" + fieldPKUIDName + "]";
        }
        if(!fieldQuery.toLowerCase().contains(fieldMZGUIDName) && hasMZGUID()) {
            fieldQuery += ",[" + fieldMZGUIDName + "]";
        }
        return fieldQuery;
    }

    /**
     * The first call asks the provider, which must be a SQLiteDataProvider since it is cast, and
     * stores Y or N; later calls only read the code.
     */
    public boolean hasMZGUID(){
        if (fieldMZGUIDExistCode == EXIST_CODE_UNKNOW) {
            fieldMZGUIDExistCode = ((SQLiteDataProvider)DataManager.getInstance().getDataProvider(tableEntity.dataProviderId))
                    .isTablehasField(tableEntity.tableName, fieldMZGUIDName) ? EXIST_CODE_Y : EXIST_CODE_N ;
        }
        return fieldMZGUIDExistCode == EXIST_CODE_Y;
    }

    /**
     * Looks up the Table registered under tableName, which may differ from this one, and returns
     * the input unchanged when none is found or the list is empty or "*". For each requested field
     * in a relation group, it appends each field of that group whose iRelationIndex is not greater
     * than the requested one's. Example: with group fields PROV 1, CITY 2 and TOWN 3, requesting
     * "town" yields "town,PROV,CITY" or "town,CITY,PROV", because appended order follows HashMap
     * iteration.
     */
    public String addParentField(String tableName, String showFields) {
        Table table = DataManager.getInstance().getTable(tableName);
        if(table == null){
            return showFields;
        }

        if(TextUtils.isEmpty(showFields) || showFields.equals("*")) return showFields;

        // Brackets are removed for matching and are not restored, so the result carries bare names
        // in their original case.
        String s = showFields.replace("[", "").replace("]", "");
        String[] queryArray = s.toUpperCase().split(",");
        // Keys are the upper-cased requested names, while group members come keyed by sFieldName
        // as stored, so a requested field counts as already present only when its stored name is
        // upper-case.
        HashMap<String, Boolean> fieldsMap = arrayToMap(queryArray);

        StringBuffer querySb = new StringBuffer(s);
        for (String q : queryArray) {
            StructField f = table.getStructField(q);
            if(f == null){
                continue;
            }

            String relationGroup = f.getsRelationGroup();
            if(TextUtils.isEmpty(relationGroup)) {
                continue;
            }
            int qiRelatinIndex = f.iRelationIndex;
            // The group scan also returns the requested field itself; it is skipped below when
            // fieldsMap already holds it.
            HashMap<String, Integer> structFields = getStructFieldByRelationGroup(table.getStructFields(), relationGroup);
            Iterator<String> iter = structFields.keySet().iterator();
            while (iter.hasNext()) {
                String field = iter.next();
                int rIndex = structFields.get(field).intValue();
                //上下级的结构字段序号不大于基准字段的序号
                if(rIndex <= qiRelatinIndex && !fieldsMap.containsKey(field)) {
                    querySb.append(",").append(field);
                    // Recording the appended field stops another requested field of the same group
                    // from adding it a second time.
                    fieldsMap.put(field, true);
                }
            }
        }

        return querySb.toString();
    }

    /**
     * Duplicate names collapse into one key; the value only marks presence.
     */
    private static HashMap<String, Boolean> arrayToMap(String[] strArray){
        HashMap<String, Boolean> map=new HashMap<>();
        for (String str : strArray) {
            map.put(str, true);
        }
        return map;
    }

    /**
     * Maps name to relation index for each field whose group equals relationGroup. Null or empty
     * groups never match, and a repeated name keeps the last index.
     */
    private static HashMap<String, Integer> getStructFieldByRelationGroup(ArrayList<StructField> structFields, String relationGroup){
        HashMap<String, Integer> retAnswFields = new HashMap<>();
        for (StructField structField : structFields) {
            String group = structField.getsRelationGroup();
            if(group != null && group.length() > 0 && group.equals(relationGroup)){
                retAnswFields.put(structField.sFieldName, structField.iRelationIndex);
            }
        }
        return retAnswFields;
    }

    /**
     * Same lazy, cached check as hasMZGUID, applied to pk_uid.
     */
    public boolean hasPKUID(){
        if (fieldPKUIDExistCode == EXIST_CODE_UNKNOW) {
            fieldPKUIDExistCode = ((SQLiteDataProvider)DataManager.getInstance().getDataProvider(tableEntity.dataProviderId))
                    .isTablehasField(tableEntity.tableName, fieldPKUIDName) ? EXIST_CODE_Y : EXIST_CODE_N;
        }
        return fieldPKUIDExistCode == EXIST_CODE_Y;
    }

    public void delete(String queryFilter) {

    }

    public String getTableName() {
        return tableEntity.tableName;
    }

    public String getTableId() {
        return tableEntity.tableId;
    }

    public String getFields() {
        return getFields(true);
    }

    /**
     * Joins stored field names with commas, giving for example "[PK_UID],[NAME]", or "PK_UID,NAME"
     * without brackets. An empty structure gives "", and getStructInfo must not return null here.
     */
    public String getFields(boolean useBracket) {
        StringBuilder sb = new StringBuilder();
        Struct tableInfo = getStructInfo();
        ArrayList<StructField> fieldInfos = tableInfo.getStructFields();
        for (int i = 0; i < fieldInfos.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            if(useBracket){
                sb.append("[");
            }
            sb.append(fieldInfos.get(i).sFieldName);
            if(useBracket){
                sb.append("]");
            }
        }
        return sb.toString();
    }

    /**
     * getRelatedFields must return at least one field. Exactly one goes straight to DataManager's
     * dictionary; more than one sends the first, with the row, to the relation-aware lookup.
     */
    public Dictionary getFieldDictionary(String fieldName, DataRow dataRow) {
        Struct tableInfo = getStructInfo();
        ArrayList<StructField> fieldInfos = tableInfo.getRelatedFields(fieldName);
        return fieldInfos.size() == 1 ?
                getFieldDictionary(fieldInfos.get(0)) :
                QueryFieldDictionaryWithReleation(fieldInfos.get(0), dataRow);
    }

    public Dictionary getFieldDictionary(StructField fieldInfo) {
        return DataManager.getInstance().getDictionary(fieldInfo);
    }

    private Dictionary QueryFieldDictionaryWithReleation(StructField fieldInfo, DataRow dataRow) {
        return null;
    }

    /**
     * Shows the alias when set and the table name otherwise, the same rule as getTableAliasName.
     */
    @Override
    public String toString() {
        return TextUtils.isEmpty(tableEntity.tableAliasName) ? tableEntity.tableName : tableEntity.tableAliasName;
    }

    public StructField getField(String field) {
        return getStructInfo().getStructField(field);
    }

    public ArrayList<StructField> getKeyFields() {
        return getStructInfo().getKeyFields();
    }

    public String getTableAliasName() {
        String aliasName = tableEntity.tableAliasName;
        if (TextUtils.isEmpty(aliasName)) {
            aliasName = tableEntity.tableName;
        }
        return aliasName;
    }

    public StructField getStructField(String field) {
        return getStructInfo().getStructField(field);
    }

    public StructField getStructField(int index) {
        return getStructInfo().getStructField(index);
    }

    public ArrayList<StructField> getStructFields() {
        return getStructInfo().getStructFields();
    }

    /**
     * Keeps fields whose upper-cased name is not in filtrationFieldName, so case is ignored;
     * structure order is kept.
     */
    public ArrayList<StructField> getQueryStructFields(){
        ArrayList<StructField> structFields = new ArrayList<>();
        ArrayList<StructField> sfs = getStructInfo().getStructFields();
        int size = sfs.size();
        List<String> filtrationFieldNameList = Arrays.asList(filtrationFieldName.split(","));
        for (int i = 0; i <size ; i++) {
            String fieldName = sfs.get(i).sFieldName.toUpperCase();
            if(!filtrationFieldNameList.contains(fieldName)){
                structFields.add(sfs.get(i));
            }
        }
        return structFields;
    }

    /**
     * Whether a field is queryable is decided wholly by the BusinessObject; structure order is
     * kept.
     */
    public ArrayList<StructField> getQuerableStructFields() {

        BusinessObject bo = DataManager.getInstance().getBusinessObject(this);
        ArrayList<StructField> fields = getStructInfo().getStructFields();
        ArrayList<StructField> querableFields = new ArrayList<>();
        for (int i = 0; i < fields.size(); i++) {
            if (bo.isQuerableField(fields.get(i))) {
                querableFields.add(fields.get(i));
            }
        }
        return querableFields;
    }

    public int getFieldCount() {
        return getStructInfo().getFieldCount();
    }

    /**
     * Builds "SELECT DISTINCT field FROM [table] WHERE where ORDER BY field ASC", leaving out
     * WHERE when where is empty. fieldName and where are inserted verbatim, so where must already
     * be an SQL condition. An empty fieldName is logged and yields an empty list.
     */
    public ArrayList<String> queryUniqueValues(String fieldName, String where) {
        ArrayList<String> uniqueValues = new ArrayList<String>();
        if(TextUtils.isEmpty(fieldName)) {
            Log.e("ERROR", "queryUniqueValues(fieldName) error: fieldName = " + fieldName);
            return uniqueValues;
        }


        String sqlTableName = tableEntity.tableName;
        // A name already containing '[' is taken as already bracketed.
        if (sqlTableName.indexOf('[') < 0) {
            sqlTableName = "[" + sqlTableName + "]";
        }
        String sql = "SELECT DISTINCT " + fieldName + " FROM " + sqlTableName;
        if(!TextUtils.isEmpty(where)) {
            sql += " WHERE " + where;
        }
        sql += " ORDER BY " + fieldName + " ASC";

        IDataProvider dataProvider = DataManager.getInstance().getDataProvider(tableEntity.dataProviderId);
        RecordSet result = dataProvider.rawQuery(sql);
        ArrayList<DataRow> dataRows = result.getDataRows();
        for(DataRow dataRow : dataRows) {
            uniqueValues.add(dataRow.getValue(fieldName));
        }

        // With two or more values, the first entry is dropped when either of the first two is "".
        // For example, ["", "A", "B"] becomes ["A", "B"], while a lone "" is kept.
        if(uniqueValues.size() >= 2) {
            if(uniqueValues.get(0).equals("") || uniqueValues.get(1).equals("")) {  //排除空字符串
                uniqueValues.remove(0);
            }
        }

        return uniqueValues;
    }

    public ArrayList<String> queryUniqueValues(String fieldName) {
        return queryUniqueValues(fieldName, "");
    }

    public IDataProvider getDataProvider(){
        return DataManager.getInstance().getDataProvider(tableEntity.dataProviderId);
    }

    /**
     * Casts the provider to SQLiteDataProvider, so other provider kinds throw ClassCastException.
     */
    public boolean exists(){
        SQLiteDataProvider sqliteProvider = (SQLiteDataProvider)getDataProvider();
        return sqliteProvider.isHaveTable(tableEntity.tableName);
    }

    /**
     * True only for the point, polyline and polygon table types.
     */
    public boolean isFeatureLayer() {
        return tableEntity.tableType == TableType.TablePoint || tableEntity.tableType == TableType.TablePolyline || tableEntity.tableType == TableType.TablePolygon;
    }

    private String autoIncrementField = "PK_UID";
    public String getAutoIncrementField() {
        return autoIncrementField;
    }

    /**
     * Null or empty input is ignored, leaving "PK_UID" or the last accepted name.
     */
    public void setAutoIncrementField(String autoIncrementField) {
        if(!TextUtils.isEmpty(autoIncrementField)) {
            this.autoIncrementField = autoIncrementField;
        }
    }
}
