/*
 * Checks that a field's value is not already used by another row of the same table, optionally
 * only among rows that share the values of listed grouping fields. validate builds a SELECT whose
 * WHERE clause pins each grouping field to the current row's value and the checked field to the
 * new value. It runs the query through the table's data provider and passes when nothing matches
 * or the only match is the row being edited. The default error message names the grouping fields
 * and the checked field by their display names from table metadata.
 */
package com.draderio.mapzone.mzform.valuerule;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.IDataProvider;

import java.util.ArrayList;
import java.util.List;

public class UniqueValueRule extends  ValueRule  {
    private List<String> gradeFields = new ArrayList<>();

    public UniqueValueRule(String tableName, String fieldName, String ruleContent, String errorMessage, int handleErrorType) {
        super(tableName, fieldName, ruleContent, errorMessage, handleErrorType);
        initGradeFile(ruleContent);
    }

    /**
     * Rule content is a comma-separated list of grouping field names, each trimmed. Blank content
     * leaves the list empty, so uniqueness is checked across the whole table.
     */
    private void initGradeFile(String ruleContent){
        String trimmed = ruleContent.trim();
        if (!trimmed.isEmpty()){
            List<String> gradeFields = new ArrayList<>();
            String[] fields = trimmed.split(",");
            for (String field : fields){
                gradeFields.add(field.trim());
            }
            this.gradeFields = gradeFields;
        }
    }

    @Override
    public Result validate(DataRow dataRow, String value) {
        Result result = null;
        // Without a row there are no grouping values and no id to compare against, so the check
        // passes.
        if (dataRow == null) {
            result = new Result(this , true);
        } else {
            String tableName = getTableName();
            String sqlTableName = tableName;
            // The table name is wrapped in square brackets unless it already contains one.
            if (sqlTableName.indexOf('[') < 0) {
                sqlTableName = "[" + sqlTableName + "]";
            }
            String sql = "SELECT * FROM " + sqlTableName + " WHERE " + getWhere(dataRow, value);
            Table table = DataManager.getInstance().getTableByName(tableName);
            // An unregistered table also passes, so the query only runs against a known table's
            // provider.
            if (table == null) {
                return new Result(this, true);
            }
            IDataProvider dataProvider = table.getDataProvider();
            RecordSet recordSet = dataProvider.rawQuery(sql);
            boolean isUnique = false;
            // With exactly one match, the value still counts as unique if that match is the edited
            // row itself, judged by id. Two or more matches always fail.
            if (recordSet.size() <= 0) {
                isUnique = true;
            } else if (recordSet.size() == 1){
                DataRow dr = recordSet.get(0);
                if (dr.getId().equals(dataRow.getId())){
                    isUnique = true;
                }
            }
            result = new Result(this, isUnique);
        }
        return result;
    }

    /**
     * With grouping fields ["village","name"], checking "name" with value "A1" gives village='<row
     * value>' AND name='A1'. The checked field is skipped among the groups (compared
     * case-insensitively) so that it is not also pinned to its old value.
     */
    private  String getWhere (DataRow dataRow, String value){
        String fieldName = getFieldName();
        StringBuilder builder = new StringBuilder();
        for (String field : gradeFields){
            if (!field.equalsIgnoreCase(fieldName)){
                builder.append(sqlCondition(field, dataRow.getValue(field))).append(" AND ");
            }
        }
        builder.append(sqlCondition(getFieldName(), value));
        return builder.toString();
    }

    // 转义单引号，防止值中的引号破坏SQL语句
    private static String escapeSqlValue(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    // An empty field is NULL in the table (or ""), but the row reads it as "".
    private static String sqlCondition(String field, String value) {
        // Matching both stored forms keeps an empty value from looking unique when other rows hold
        // the other form.
        if (TextUtils.isEmpty(value)) {
            return "(" + field + " IS NULL OR " + field + "='')";
        }
        return field + "='" + escapeSqlValue(value) + "'";
    }


    @Override
    protected String getDefaultErrorInfo() {
        return getParentStr() +  getFieldAliasName() + "不允许相同";
    }

    @Override
    protected String getTypeName() {
        return "唯一";
    }

    /**
     * Falls back to the raw field name when the table or its field metadata is not found.
     */
    private String getFieldAliasName() {
        String fieldAliasName = getFieldName();
        Table table = DataManager.getInstance().getTableByName(getTableName());
        if (table != null) {
            StructField structField = table.getStructField(getFieldName());
            if (structField != null) {
                fieldAliasName = structField.toString();
            }
        }
        return fieldAliasName;
    }

    /**
     * Builds the grouping part of the message, for example "在相同的A,B下，", using display names where
     * metadata exists. It returns an empty string when no grouping field other than the checked
     * one remains.
     */
    public String getParentStr() {
        StringBuilder builder = new StringBuilder();
        if (!gradeFields.isEmpty()) {
            Table table = DataManager.getInstance().getTableByName(getTableName());
            for (String field : gradeFields){
                // As in getWhere, the checked field itself is not one of its grades.
                if (field.equalsIgnoreCase(getFieldName())) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(",");
                }
                if (table != null) {
                    StructField sf = table.getStructField(field);
                    if (sf != null) {
                        field = sf.toString();
                    }
                    builder.append(field);
                } else {
                    builder.append(field);
                }
            }

        }
        return builder.length() <= 0 ? builder.toString() : "在相同的" + builder.toString() + "下，";
    }
}
