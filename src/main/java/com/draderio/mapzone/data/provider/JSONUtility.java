package com.draderio.mapzone.data.provider;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json工具类
 * Json utility class
 */
public class JSONUtility implements DataTypes {
    /**
     * JSON转SQL语句工具类
     * JSON into SQL statement utility class
     */
    public static class Json2SqlUtility {
        /**
         * JSON表示的SQL语句
         * JSON expression SQL statement
         *
         * @param tableName    表名
         *                     Table name
         * @param dataRow       JSON表示类
         *                      JSON representation class
         * @param filedValue   字段组合值
         *                     Field combination value
         * @return String类型的SQL语句
         *                  SQL statement returns the String type
         */
        public static String generateSql(final String tableName, final DataRow dataRow, String filedValue ) {
            // A row that is not edited gives "" rather than null, and callers must accept that.
            String sql = "";
            if (!dataRow.isEdited())
                return sql;

            // New maps to INSERT, InEditing to UPDATE and Deleted to DELETE. Any other state gives
            // "".
            switch (dataRow.getRowState()) {
                case DataRowNew:
                    sql = generateInsertSql(tableName, dataRow, dataRow.getJSON() );
                    break;
                case DataRowInEditing:
                    // A non-null filedValue limits the UPDATE to that single field.
                    sql = filedValue == null? generateUpdateSql(tableName, dataRow, dataRow.getJSON() ): generateUpdateSql(tableName, dataRow, dataRow.getJSON(), filedValue );
                    break;
                case DataRowDeleted:
                    sql = generateDeleteSql(tableName, dataRow, dataRow.getJSON() );
                    break;
                default:
                    break;
            }
            return sql;
        }
        /**
         * JSON表示的插入SQL语句
         * JSON insert SQL statement said
         *
         * @param tableName    表名
         *                     Table name
         * @param dataRow       JSON表示类
         *                      JSON representation class
         * @param rowJson      JSON对象
         *                     JSON object
         * @return String类型的SQL语句
         *                  SQL statement returns the String type
         */
        private static String generateInsertSql(String tableName, final DataRow dataRow, JSONObject rowJson ) {
            List<String> keyValuesString = getKeyValuesString( rowJson );
            String fields = keyValuesString.get( 0 );
            String values = keyValuesString.get( 1 );
            // A row with no JSON keys produces no statement.
            if (fields.isEmpty())
                return "";

            // The name is wrapped in brackets only when it has no '['. For example, t1 becomes
            // [t1], and [t1] is kept as it is.
            String sql =
                    "INSERT INTO " + (tableName.indexOf('[') < 0 ? "[" + tableName + "]" : tableName) +
                            "(" + fields + ")VALUES(" + values + ")";

            return sql;
        }
        /**
         * JSON表示的更新SQL语句
         * The updated SQL statement type showed JSON
         *
         * @param tableName    表名
         *                     Table name
         * @param dataRow       JSON表示类
         *                      JSON representation class
         * @param rowJson      JSON对象
         *                     JSON object
         * @return String类型的SQL语句
         *                  SQL statements return
         */
        private static String generateUpdateSql(String tableName, final DataRow dataRow, JSONObject rowJson) {
            if (tableName.indexOf('[') < 0)
                tableName = "[" + tableName + "]";
            // Receives the bracketed name.
            String keyValues = getKeyValuesForUpdate(tableName, dataRow, rowJson);
            if (keyValues.isEmpty())
                return "";

            String sql = "UPDATE " + tableName + " SET " + keyValues;
            return sql;
        }
        /**
         * JSON表示的更新SQL语句
         * The updated SQL statement type showed JSON
         *
         * @param tableName   表名
         *                    Table name
         * @param dataRow      JSON表示类
         *                     JSON representation class
         * @param rowJson      JSON对象
         *                     JSON object
         * @param field        字段
         *                     The Field
         * @return String类型的SQL语句
         *                  SQL statements return
         */
        private static String generateUpdateSql( final String tableName, final DataRow dataRow, JSONObject rowJson, String field ) {
            // Sets one column only. The WHERE comes from dataRow.getKeySql().
            String keyValues = getKeyValuesForUpdate(dataRow, rowJson, field);
            if (keyValues.isEmpty())
                return "";

            String sql = "UPDATE " + (tableName.indexOf('[') < 0 ? "[" + tableName + "]" : tableName) +
                    " SET " + keyValues;

            return sql;
        }
        /**
         * JSON表示的删除SQL语句
         * JSON deleted SQL statement type said
         *
         * @param tableName   表名称
         *                    Table name
         * @param dataRow      JSON表示类
         *                     The JSON representation of the class
         * @param rowJson      JSON对象
         *                     JSON object
         * @return String类型的SQL语句
         *                  SQL statement returns the String type
         */
        public static String generateDeleteSql(String tableName, final DataRow dataRow, JSONObject rowJson) {
            String sqlString;
            // The row is located only through dataRow.getKeySql(). rowJson plays no part in the
            // statement.
            sqlString = "DELETE FROM " + (tableName.indexOf('[') < 0 ? "[" + tableName + "]" : tableName) +
                    " WHERE " + dataRow.getKeySql();
            return sqlString;
        }
        /**
         * 获取JSON的字段及相应属性值
         * Get JSON field and the corresponding property value
         *
         * @param rowJson      JSON对象
         *                     JSON object
         * @return List<String>型的字段组合
         *                      List<String> type field combination
         */
        private static List<String> getKeyValuesString(JSONObject rowJson ) {
            StringBuilder sbf = new StringBuilder();
            StringBuilder sbv = new StringBuilder();
            Iterator<String> jsonKeys = rowJson.keys();
            // Field and value are appended in the same pass, so both lists keep the JSONObject's
            // key order and stay aligned by position.
            while (jsonKeys.hasNext()) {
                String fieldString = jsonKeys.next();
                sbf.append( sbf.length() == 0 ? "" : "," );
                sbf.append("[" + fieldString + "]");
                String fieldValue = "";
                try {
                    fieldValue = rowJson.getString( fieldString );
                } catch (JSONException e) {
                    // On failure the value stays "" and is written as null.
                    e.printStackTrace();
                }
                sbv.append( sbv.length() == 0 ? "" : "," );
                // An empty string is written as SQL null, so '' can never be inserted. For
                // {"name":"O'Brien","note":""} the result is [name],[note] with 'O''Brien',null.
                if (fieldValue.isEmpty())
                    sbv.append( "null" );
                else {
                    sbv.append( "'" );
                    // 转义单引号，避免破坏SQL语句
                    sbv.append(fieldValue.replace("'", "''"));
                    sbv.append( "'" );
                }
            }
            List<String> keyValuesStrings = new ArrayList<>();
            keyValuesStrings.add(sbf.toString());
            keyValuesStrings.add(sbv.toString());
            return keyValuesStrings;
        }
        /**
         * JSON表示的字段及相应属性值
         * The JSON field and the corresponding property value
         *
         * @param tableName   表名称
         *                    Table name
         * @param dataRow      Json表示类
         *                     The Json representation of the class
         * @param rowJson      JSON对象
         *                     JSON object
         * @return String类型的SQL字段连接（以逗号相隔）
         *                      Type SQL field connection string（Separated by commas）
         */
        private static String getKeyValuesForUpdate(String tableName,final DataRow dataRow, JSONObject rowJson) {
            // An empty JSON gives "", with no WHERE either.
            if (rowJson.length() == 0)
                return "";

            int count = 0;
            StringBuilder sb = new StringBuilder();
            try {
                Iterator<String> jsonKeys = rowJson.keys();
                while (jsonKeys.hasNext()) {
                    String fieldString = jsonKeys.next();
                    // mzguid is never put into the SET list, whatever its case.
                    if ("mzguid".equalsIgnoreCase(fieldString))
                        continue;
                    sb.append(sb.length() == 0 ? "" : ",");
                    String fieldValue = rowJson.getString(fieldString);
                    // Emptiness is judged on the raw JSON string. The text actually written comes
                    // from getValueWithCommas.
                    String fieldValueComma = dataRow.getValueWithCommas(fieldString);
                    if (fieldValue.isEmpty())
                        //空值
                        sb.append("[" + fieldString + "]=null");
                    else
                        sb.append("[" + fieldString + "]=" + fieldValueComma);
                    count++;
                }
                // The WHERE clause is added once, after all assignments.
                sb.append(" WHERE " + dataRow.getKeySql());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Counts only the fields that were written. When mzguid is the only key, "" is
            // returned rather than a bare WHERE clause.
            return count == 0? "" : sb.toString();
        }
        /**
         * Json表示的字段值
         * Json expression field value
         *
         * @param dataRow      Json表示类
         *                     The Json representation of the class
         * @param rowJson      JSON对象
         *                     JSON object
         * @return String类型的SQL字段连接
         *                      Type SQL field connection string
         */
        private static String getKeyValuesForUpdate( final DataRow dataRow, JSONObject rowJson, String field ) {
            if (rowJson.length() == 0)
                return "";

            StringBuilder sb = new StringBuilder();
            try {
                // The key is lowercased before lookup, so the row JSON must hold it in lower case.
                // Otherwise getString throws, the error is printed and "" is returned.
                field = field.toLowerCase();
                String fieldValue = rowJson.getString( field );
                String fieldValueComma = dataRow.getValueWithCommas( field );
                if (fieldValue.isEmpty())
                    //空值
                    sb.append("[" + field + "]=null");
                else
                    sb.append("[" + field + "]=" + fieldValueComma);
                sb.append(" WHERE " + dataRow.getKeySql());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return sb.toString();
        }
    }
}
