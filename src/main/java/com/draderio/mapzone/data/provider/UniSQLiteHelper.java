/*
 * Wraps one SQLite database file, opened through SQLiteOpenHelper at a caller-given path, behind
 * query, execute and schema-probe methods that return results as JSON arrays. Before SQL text
 * reaches the database, lowerRomeCharToUpperCase rewrites small Roman numeral characters to their
 * capital forms, both for statements and for lookups. Queries go either through SQLiteQueryBuilder
 * or through a hand-built SELECT, then through cursorToJsonArray, which lower-cases column names,
 * turns each row into a JSONObject and closes the cursor. The expression helpers evaluate any SQL
 * expression by selecting it from SQLITE_MASTER with a one-row limit.
 */
package com.draderio.mapzone.data.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.draderio.mapzone.data.core.CJSONArray;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.utils.DBUtil;
import com.calvira.dradavo.utils.MZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * 操作数据库的sql语句都在这个类中执行
 */

public class UniSQLiteHelper extends SQLiteOpenHelper implements ICustomDBHelper {

    private static final String TAG = UniSQLiteHelper.class.getSimpleName();
    /**
     * Version stays 1 and onCreate/onUpgrade are empty, so this helper never creates or migrates
     * tables; the schema comes from the file itself or from statements run through execsql.
     */
    private static final int DB_VERSION = 1;
    /**
     * FROM target for the expression helpers; a SELECT over it yields one row per schema entry, so
     * with LIMIT 1 an expression is evaluated once, and not at all when the database has no schema
     * entries.
     */
    private static final String SQLITE_TABLE_FOR_CALC_EXPRESSION = "SQLITE_MASTER";

    public UniSQLiteHelper(Context context, String sDBPath) {
        super(context, sDBPath, null, DB_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public JSONArray query(String tableName, String outFields, String filter, String orderBy, String limit) {
        // Filter becomes the WHERE text with no bind args, grouping or having, and blob columns
        // come back as the placeholder string.
        return query(tableName, outFields, filter, "", "", "", orderBy, limit, false);
    }

    public JSONArray query(String tableName, String outFields, String filter, String orderBy, String limit, boolean isReturnBlob) {
        return query(tableName, outFields, filter, "", "", "", orderBy, limit, isReturnBlob);
    }

    /**
     * Returns true on success and rethrows any SQLException after logging it, so callers never get
     * false. DBUtil.walCheckpoint runs on the same writable handle only after execSQL succeeds.
     */
    @Override
    public boolean execsql(String sql) {
        try {
            // 小写罗马数字转大写
            sql = lowerRomeCharToUpperCase(sql);
            MZLog.MZStabilityLog("sql语句: " + sql);
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(sql);
            DBUtil.walCheckpoint(db);
            MZLog.MZStabilityLog("sql语句结果: true ");
            return true;  // 返回语句执行成功
        } catch (SQLException e) {
            MZLog.MZStabilityLog("sql语句结果:false,错误原因： " + e.getMessage());
            throw e;
        }
    }

    /**
     * Reads column layout only: the always-false selection 1<1 returns no rows, but the cursor
     * still carries the column names. Each name is lower-cased and typed as string whatever its
     * declared SQLite type; a cursor that comes back closed leaves the Struct with no fields.
     */
    @Override
    @SuppressLint("NewApi")
    public Struct queryTableInfo(String sTable) {
        MZLog.MZStabilityLog("tableName = " + sTable);
        Struct t = new Struct(sTable);

        SQLiteQueryBuilder sqliteQueryBuilder = new SQLiteQueryBuilder();
        sqliteQueryBuilder.setTables(sTable);

        String[] queryColumnsArray = new String[]{"*"};
        MZLog.MZStabilityLog("queryTableInfo sql查询各参数: table[" + sTable + "], 查询columns[" + queryColumnsArray.toString() + "],查询条件selection[1<1]");
        Cursor cur = sqliteQueryBuilder.query(getReadableDatabase(), queryColumnsArray, "1<1", null, null, null, null, null, null);
        if (!cur.isClosed()) {
            int iFldNo = cur.getColumnCount();
            for (int i = 0; i < iFldNo; i++) {
                String sFldName = cur.getColumnName(i).toLowerCase();
                StructField tf = new StructField();
                tf.sFieldName = sFldName;
                tf.dataType = DataTypes.FieldType.FIELD_TYPE_STRING;
                t.addStructField(tf);
            }
            cur.close();
        }
        MZLog.MZStabilityLog("queryTableInfo sql查询结果: " + t);
        return t;
    }


    /*** 返回实际sql语句中查询到的字段，有的查询出的表达式字段是sql语句中没有的 */
    @SuppressLint("NewApi")
    public JSONArray query(String table, String selectionTrue, String selection, String selectionArgs, String groupBy, String having, String sortOrder, String limit, boolean isReturnBlob) {

        // Two paths: a non-empty limit makes the SELECT be built by hand, otherwise
        // SQLiteQueryBuilder builds it. selectionTrue is the comma-separated column list, and null
        // or empty means all columns.
        SQLiteQueryBuilder sqliteQueryBuilder = new SQLiteQueryBuilder();
        sqliteQueryBuilder.setTables(table);

        String[] queryColumnsArray = null;
        if (selectionTrue != null && !selectionTrue.isEmpty()) {
            // Only small Roman numerals in the column list are upper-cased here. cursorToJsonArray
            // lower-cases column names, so callers look results up in lower case.
            selectionTrue = lowerRomeCharToUpperCase(selectionTrue);   // 小写罗马数字转大写
            queryColumnsArray = selectionTrue.split(",");
        }
        // selectionArgs
        String[] args = null;
        // Bind values arrive as one comma-separated string, e.g. "5,abc" becomes {"5","abc"}, so a
        // value that itself contains a comma cannot be passed.
        if (selectionArgs != null && selectionArgs.length() > 0) {
            args = selectionArgs.split(",");
        }
        // groupBy
        String sGroup = null;
        if (groupBy != null && groupBy.length() > 0) {
            sGroup = groupBy;
        }
        // having
        String sHaving = null;
        if (having != null && having.length() > 0) {
            sHaving = having;
        }
        // sortOrder
        String sOrderBy = null;
        if (sortOrder != null && sortOrder.length() > 0) {
            sOrderBy = sortOrder;
        }


        Cursor cur;

        // In this path selectionArgs, groupBy and having are ignored and the query runs with no
        // bind args. limit is appended with no space or keyword, so it carries its own: table t,
        // selection a=1 and limit " LIMIT 1" give SELECT * FROM t WHERE a=1 LIMIT 1.
        if (null != limit && !limit.isEmpty()) {
            String where;
            if (selection != null && !selection.isEmpty()) {
                where = " WHERE " + selection;
            } else
                where = "";
            String sorderby;
            if (sortOrder != null && !sortOrder.isEmpty()) {
                sorderby = " ORDER BY " + sortOrder;
            } else
                sorderby = "";
            // selectionTrue is used whole here, not the split array, so queryColumnsArray only
            // decides between it and *.
            String sql = "SELECT " + (queryColumnsArray == null ? "*" : selectionTrue) + " FROM " + table + where + sorderby + limit;
            // 小写罗马数字转大写
            sql = lowerRomeCharToUpperCase(sql);
            MZLog.MZStabilityLog("sql语句：(" + sql + ")");
            cur = getReadableDatabase().rawQuery(sql, null);
        } else {
            MZLog.MZStabilityLog("sql语句参数: table[" + table + "], 查询columns[" + Arrays.toString(queryColumnsArray) + "],查询条件selection[" + selection + "]，"
                    + " selectionArgs[" + Arrays.toString(args) + "], groupBy[" + sGroup + "], having[" + sHaving + "], orderBy[" + sOrderBy + "]");
            // Here limit is null or empty, and empty group, having and order strings were already
            // turned into null above.
            cur = sqliteQueryBuilder.query(getReadableDatabase(), queryColumnsArray, selection, args, sGroup, sHaving, sOrderBy, limit, null);
        }

        // cursorToJsonArray also closes the cursor.
        JSONArray result = cursorToJsonArray(cur, isReturnBlob);
        MZLog.MZStabilityLog("sql受影响的结果记录数: count=" + result.length());
        return result;
    }

    /**
     * Each element is followed by a comma, including the last: {"a","b"} gives "a,b,"; null and an
     * empty array both give an empty string.
     */
    public String arrayToString(String[] fields) {
        String result = "";
        if (fields == null) {
            return result;
        }
        for (int i = 0; i < fields.length; i++) {
            result += fields[i] + ",";
        }
        return result;
    }

    /**
     * Converts every remaining row to a JSONObject keyed by lower-cased column name and closes the
     * cursor; a cursor already closed on entry yields an empty array with no field names set. If
     * two columns differ only by case, the later one overwrites the earlier in each row.
     */
    public static JSONArray cursorToJsonArray(Cursor cur, boolean isReturnBlob) {
        CJSONArray jsonArray = new CJSONArray();
        if (!cur.isClosed()) {
            int iFldNo = cur.getColumnCount();
            /**为了记录集中只返回查询到的字段*/
            String[] names = cur.getColumnNames();
            for (int t = 0, len = names.length; t < len; t++) {
                names[t] = names[t].toLowerCase();
            }
            jsonArray.setFieldNames(names);

            Object fldValue = "";
            int fldType;
            try {
                while (cur.moveToNext()) {
                    JSONObject fieldObj = new JSONObject();
                    for (int i = 0; i < iFldNo; i++) {
                        // SQL NULL becomes an empty string, so callers cannot tell it from stored
                        // empty text.
                        if (cur.isNull(i)) {
                            fldValue = "";
                        } else {
                            fldType = cur.getType(i);
                            switch (fldType) {
                                case Cursor.FIELD_TYPE_STRING:
                                    fldValue = cur.getString(i);
                                    break;
                                case Cursor.FIELD_TYPE_FLOAT:
                                    // Reals go through Java double formatting, so 2 stored as REAL
                                    // reads "2.0", while INTEGER 2 in the next case reads "2".
                                    fldValue = String.valueOf(cur.getDouble(i));
                                    break;
                                case Cursor.FIELD_TYPE_INTEGER:
                                    fldValue = cur.getString(i);
                                    break;
                                case Cursor.FIELD_TYPE_BLOB:
                                    // Without isReturnBlob the bytes are not read and the literal
                                    // text BLOB is stored instead.
                                    fldValue = isReturnBlob ? cur.getBlob(i) : "BLOB";
                                    break;
                                case Cursor.FIELD_TYPE_NULL:
                                    if (cur.isNull(i)) {
                                        fldValue = "";
                                    }
                                    break;
                                default:
                                    fldValue = "Unknown";
                            }
                        }
                        fieldObj.put(names[i], fldValue);
                    }

                    jsonArray.put(fieldObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cur.close();
        }
        return jsonArray;

    }

    @Override
    public boolean isExpressionTrue(String sExpression) {
        // For example 2>1 becomes SELECT (2>1) as datavalue FROM SQLITE_MASTER LIMIT 1, which
        // SQLite answers with integer 1, read back as "1" and thus true; any other result,
        // including 2, is false.
        String selectionTrue = "(" + sExpression + ") as datavalue";
        JSONArray jsonArray = query(SQLITE_TABLE_FOR_CALC_EXPRESSION, selectionTrue, "", "", " LIMIT 1");

        boolean result = false;

        try {
            // Any JSONException here, such as from a missing row or key, leaves the default false.
            result = jsonArray.getJSONObject(0).getString("datavalue").equals("1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public String expressionValue(String sExpression) {
        String selectionTrue = "(" + sExpression + ") as datavalue";
        JSONArray jsonArray = query(SQLITE_TABLE_FOR_CALC_EXPRESSION, selectionTrue, "", "", " LIMIT 1");

        String result = "";

        try {
            // Returns the expression's text form, e.g. 1+1 gives "2" and a NULL result gives an
            // empty string; a JSONException also leaves "".
            result = jsonArray.getJSONObject(0).getString("datavalue");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public JSONArray rawQuery(String sql, boolean isReturnBlob) {
        // Logs the text before and after the Roman numeral conversion; the cursor is closed inside
        // cursorToJsonArray.
        MZLog.MZStabilityLog("sql = " + sql);
        sql = lowerRomeCharToUpperCase(sql);
        MZLog.MZStabilityLog("rawQuery查询语句：(" + sql + ")");
        Cursor cur = getReadableDatabase().rawQuery(sql, null);
        JSONArray result = cursorToJsonArray(cur, isReturnBlob);
        MZLog.MZStabilityLog("sql查询结果受影响的记录数: count=" + result.length());
        return result;
    }

    /**
     * Returns an open cursor; each caller in this class closes it.
     */
    private Cursor rawQuery(String sql, String[] selectionArgs) {
        // 小写罗马数字转大写
        sql = lowerRomeCharToUpperCase(sql);
        MZLog.MZStabilityLog("sql查询语句：(" + sql + ")");
        return getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * The parser gets the open cursor and must finish with it before returning, because it is
     * closed here afterwards unless the parser already closed it. With a null parser the query
     * still runs and only its row count is logged.
     */
    @Override
    public void rawQuery(ICursorParse cursorParse, String sql) {
        // 小写罗马数字转大写
        sql = lowerRomeCharToUpperCase(sql);
        MZLog.MZStabilityLog("rawQuery执行语句:" + sql);
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            MZLog.MZStabilityLog("sql查询结果受影响的记录数: count=" + cursor.getCount());

        }
        if (cursorParse != null) {
            cursorParse.parseCursor(cursor);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }


    @Override
    public boolean isTableExist(String sTable) {
        MZLog.MZStabilityLog("tableName = " + sTable);
        // The table name is bound as a parameter rather than concatenated, after the same Roman
        // numeral conversion applied to executed SQL; = on sqlite_master names compares
        // case-sensitively, so the name must match exactly.
        String sql = "SELECT * FROM sqlite_master where type='table' and name=?";
        MZLog.MZStabilityLog("isTableExist sql查询语句：(" + sql + ")");
        String[] selectionArgs = new String[]{sTable == null ? null : lowerRomeCharToUpperCase(sTable)};
        Cursor cur = rawQuery(sql, selectionArgs);
        // True as soon as one matching row exists.
        boolean result = cur.moveToNext();
        cur.close();
        MZLog.MZStabilityLog("isTableExist sql查询结果：(" + result + ")");
        return result;
    }

    @Override
    public boolean isTablehasField(String sTable, String sField) {
        if (TextUtils.isEmpty(sTable) || TextUtils.isEmpty(sField)) {
            return false;
        }
        // 0=1 returns no rows, so only the column list is read; the table name is concatenated
        // unquoted, so it must be a plain identifier.
        String sql = "select * from " + sTable + " where 0=1";
        MZLog.MZStabilityLog("isTablehasField sql查询语句：(" + sql + ")");
        boolean result = false;
        Cursor cur = rawQuery(sql, null);
        try {
            if (!cur.isClosed()) {
                // sField is looked up as given, without the Roman numeral conversion applied to
                // the SQL text.
                if (cur.getColumnIndex(sField) != -1) {
                    result = true;
                } else {
                    result = false;
                }
                cur.close();
            }
        } catch (Exception e) {
            cur.close();
            e.printStackTrace();
        }
        MZLog.MZStabilityLog("isTablehasField sql查询结果：(" + result + ")");
        return result;
    }

    /**
     * 小写罗马数字转大写
     */
    private String lowerRomeCharToUpperCase(String str) {
        // The range 8560 to 8575 is the small Roman numeral block; subtracting 16 maps each onto
        // its capital form, e.g. char 8562 becomes 8546. Characters outside the range are copied
        // unchanged.
        char fromChar = (char) 8560; // 小写罗马数字
        char toChar = (char) 8575; // 小写罗马数字
        int offset = 16;

        char[] chars = str.toCharArray(); // 把字符中转换为字符数组
        for (int i = 0, len = chars.length; i < len; i++) {
            if (chars[i] >= fromChar && chars[i] <= toChar) {
                chars[i] = (char) (chars[i] - offset); // 根据偏移量重新赋值
            }
        }
        return new String(chars);
    }
}
