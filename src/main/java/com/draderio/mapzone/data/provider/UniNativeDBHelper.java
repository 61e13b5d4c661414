/*
 * Implements ICustomDBHelper over one UniNativeDB connection. The query methods build SELECT text
 * from table, field, where, sort and limit pieces, run it through a native cursor, and turn the
 * rows into a CJSONArray of JSONObjects keyed by lowercased column names with string values. The
 * schema checks read column names or sqlite_master without fetching rows, and the expression
 * helpers evaluate a SQL expression against sqlite_master. Each public method that opens a cursor
 * closes it before returning normally, and close() closes the connection.
 */
package com.draderio.mapzone.data.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.SQLException;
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

public class UniNativeDBHelper implements ICustomDBHelper {

	private static final String TAG = UniSQLiteHelper.class.getSimpleName();

	private final static String SQLITE_TABLE_FOR_CALC_EXPRESSION = "SQLITE_MASTER";

	private static final int DB_VERSION = 1;

	private int nativeDBHandler = 0;
	private final UniNativeDB nativeDB;

	public UniNativeDBHelper (long dbHandler){
		// Adopts an already open handle; unlike the name-based path, no busy timeout is set here.
		nativeDB = new UniNativeDB(dbHandler);
	}

	public UniNativeDBHelper(Context context, String dbName) {
		nativeDB = new UniNativeDB(dbName);
	}

	@Override
	public JSONArray query(String tableName, String fields, String where,
						   String sort, String limit) {
		return query(tableName, fields, where, "", "", "", sort, limit, false);
	}

	public JSONArray query(String tableName, String fields, String where,
						   String sort, String limit, boolean isIncludeShape) {
		return query(tableName, fields, where, "", "", "", sort, limit, isIncludeShape);
	}

	@Override
	public boolean execsql(String sql) {
		try {
			nativeDB.execSQL(sql);
			// A WAL checkpoint runs through DBUtil after every statement; execSQL's result code is
			// not inspected here and is only logged there.
			DBUtil.walCheckpoint(nativeDB);
		} catch (SQLException e) {
			throw e;
		}
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public Struct queryTableInfo(String tableName) {
		Struct tableInfo = new Struct(tableName);

		String sql = "";
		if (!TextUtils.isEmpty(tableName)) {
			// WHERE 1=0 yields no rows but still exposes the column list. A name without '[' is
			// bracketed, e.g. roads becomes [roads], while a name that already contains '[' is
			// used as given.
			sql = "SELECT * FROM " + (tableName.indexOf('[') < 0 ? "[" + tableName + "]" : tableName) + " WHERE 1=0";
			MZLog.MZStabilityLog("queryTableInfo sql查询语句 ： " + sql);
			UniNativeDBCursor cursor = this.nativeDB.query(sql);
			if (!cursor.isClosed()) {
				int nCount = cursor.getColumnCount();
				for (int i = 0; i < nCount; i++) {
					String fieldName = cursor.getColumnName(i);
					// Every field is typed as string, whatever the column's declared type.
					fieldName = fieldName.toLowerCase();
					StructField fieldInfo = new StructField();
					fieldInfo.sFieldName = fieldName;
					fieldInfo.dataType = DataTypes.FieldType.FIELD_TYPE_STRING;
					tableInfo.addStructField(fieldInfo);
				}
				cursor.close();
			}

		}
		MZLog.MZStabilityLog("queryTableInfo sql查询结果tableInfo=" + tableInfo);
		return tableInfo;
	}

	@SuppressLint("NewApi")
	public JSONArray query(String tableName, String fields, String where,
						   String selectionArgs, String groupBy, String having, String sort,
						   String limit, boolean isIncludeShape) {
		JSONArray jsonArray = new CJSONArray();
		if (!TextUtils.isEmpty(tableName)) {
			if (tableName.indexOf('[') < 0) {
				tableName = "[" + tableName + "]";
			}
			fields = fieldNameProcessing(fields);
			String sql = "SELECT " + fields + " FROM " + tableName;
			if (!TextUtils.isEmpty(where)) {
				sql = sql + " WHERE " + where;
			}

			if (!TextUtils.isEmpty(sort)) {
				sql = sql + " ORDER BY " + sort;
			}

			// The limit is uppercased and trimmed, and a bare value gets the keyword added: "10"
			// gives " LIMIT 10", while " limit 5" gives " LIMIT 5".
			if (!TextUtils.isEmpty(limit)) {
				String uppserCaseLimit = limit.toUpperCase().trim();
				if (!uppserCaseLimit.startsWith("LIMIT")) {
					sql += " " + "LIMIT " + uppserCaseLimit;
				} else {
					sql += " " + uppserCaseLimit;
				}
			}
			// nativeDB.query converts lowercase Roman numerals across the whole statement,
			// including the where clause.
			UniNativeDBCursor cursor = this.nativeDB.query(sql);
			jsonArray = cursorToJsonArray(cursor, isIncludeShape);
			cursor.close();
			MZLog.MZStabilityLog("查询语句结果受影响记录数count = " + jsonArray.length());
		}


		return jsonArray;
	}

	@Override
	public void rawQuery(ICursorParse cursorParse, String sql) {
		// 处理小写罗马字符
		String s = lowerRomeCharToUpperCase(sql);

		// The callback reads the cursor while it is open; the cursor is closed afterward unless
		// the callback already closed it.
		UniNativeDBCursor cursor = this.nativeDB.rawQuery(s);

		if (null != cursorParse) {
			cursorParse.parseNativeCursor(cursor);
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * 小写罗马字符 转大写罗马字符
	 * 例如 'ⅰ' 转'I'
	 */
	private String lowerRomeCharToUpperCase(String sqlStr) {

		int minRomeChar = 8560;
		int maxRomeChar = 8575;
		int offSet = -16;

		char[] chars = sqlStr.toCharArray();
		int len = chars.length;
		char c;
		for (int i = 0; i < len; i++) {
			c = chars[i];
			if (c >= minRomeChar && c <= maxRomeChar) {
				chars[i] = (char) (c + offSet);
			}
		}

		String s = new String(chars);
		return s;
	}

	/**
	 * Every element is followed by a comma, including the last, so {a,b} gives "a,b,"; null gives
	 * an empty string.
	 */
	public String arrayToString(String[] str) {
		String rt = "";
		if (null != str) {
			StringBuilder sb = new StringBuilder();
			for (String s : str) {
				sb.append(s).append(',');
			}
			rt = sb.toString();
		}
		return rt;
	}

	private String fieldNameProcessing(String fields) {
		String rt = fields;
		if (!TextUtils.isEmpty(fields) && !fields.equals("*")) {
			// 使所有的字段包括 []
			StringBuilder sb = new StringBuilder();
			// Empty pieces from doubled commas are skipped, and a piece counts as bracketed only
			// if its first char is '['. For example, "a,[b],,c" becomes "[a],[b],[c]" once the
			// trailing comma is cut.
			String[] allFileName = fields.split(",");
			for (String fName : allFileName) {
				if (fName.length() == 0){
					continue;
				}
				if (fName.charAt(0) == '[') {
					// 已经有中括号
					sb.append(fName).append(',');
				} else {
					// 缺少中括号
					sb.append('[').append(fName).append(']').append(',');
				}
			}

			rt = sb.substring(0, sb.length() - 1);
		}

		return rt;
	}

	public static JSONArray cursorToJsonArray(UniNativeDBCursor cursor, boolean isIncludeShape) {
		JSONObject jsonRowObject = null; // 记录（同SQL的一行记录）
		CJSONArray jsonArray = new CJSONArray();
		if (!cursor.isClosed()) {
			int columnCount = cursor.getColumnCount(); // 多少列
			// Names are lowercased once and reused as JSON keys for every row; if two columns
			// lowercase to the same name, the later value overwrites the earlier one in each row.
			String[] fieldNames = cursor.getColumnNames();
			int len = fieldNames.length;
			for (int i = 0; i < len; i++) {
				fieldNames[i] = fieldNames[i].toLowerCase();
			}
			// 记录下字段名称
			jsonArray.setFieldNames(fieldNames);
			try {
				while (cursor.moveToNext()) {
					jsonRowObject = new JSONObject();
					for (int i = 0; i < columnCount; i++) {
						String fieldValue = cursor.getValue(i);
						// Null values are stored as empty strings, so every key is present in
						// every row.
						jsonRowObject.put(fieldNames[i], (fieldValue == null ? "" : fieldValue));
					}
					jsonArray.put(jsonRowObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}


		}
		return jsonArray;
	}

	@Override
	public boolean isExpressionTrue(String intializesqlString_Expression) {
		// Selecting the expression from sqlite_master with LIMIT 1 evaluates it once. If
		// sqlite_master has no rows, no row comes back and the result is false.
		String sql_Expression = "SELECT (" + intializesqlString_Expression
				+ ") as datavalue FROM [" + SQLITE_TABLE_FOR_CALC_EXPRESSION + "]  "
				+ " LIMIT 1";

		boolean ret = false;

		UniNativeDBCursor c = this.rawQuery(sql_Expression);
		if (c.moveToNext()) {
			// Any value other than the text "0" counts as true: "1=1" yields "1", and "5-5" yields
			// "0".
			ret = (!c.getValue(0).equals("0"));
		}
		c.close();

		return ret;
	}

	@Override
	public String expressionValue(String intializesqlString_Expression) {

		// The table name becomes [SQLITE_MASTER], and " LIMIT 1" trims to "LIMIT 1", which already
		// starts with LIMIT and so is appended without a second keyword.
		JSONArray query = this.query(
				SQLITE_TABLE_FOR_CALC_EXPRESSION,
				"(" + (intializesqlString_Expression) + ") as datavalue", "",
				"", " LIMIT 1");

		String out = "";
		try {
			out = query.getJSONObject(0).getString("datavalue");
			MZLog.MZStabilityLog("expressionValue 执行语句结果：" + out);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;

	}

	@Override
	public void close() {
		if (this.nativeDB != null) {
			this.nativeDB.close();
		}
	}


	@Override
	public JSONArray rawQuery(String sql, boolean isIncludeGeometry) {
		// The SQL runs as given, without the Roman numeral conversion that the other rawQuery
		// applies.
		UniNativeDBCursor cursor = this.nativeDB.rawQuery(sql);
		JSONArray jsonArray = cursorToJsonArray(cursor, isIncludeGeometry);
		cursor.close();
		MZLog.MZStabilityLog("rawQuery 执行结果受影响的记录数count =  " + jsonArray.length());
		return jsonArray;
	}

	private UniNativeDBCursor rawQuery(String sql) {
		return this.nativeDB.rawQuery(sql);
	}

	@Override
	public boolean isTableExist(String tableName) {
		boolean result = false;
		if (TextUtils.isEmpty(tableName)) {
			return false;
		}
		// escape quotes so the name stays inside the string literal
		String sql = "SELECT * FROM sqlite_master where type='table' and name='" + tableName.replace("'", "''") + "'";
		UniNativeDBCursor c = this.rawQuery(sql);
		// True only when sqlite_master holds a table with exactly that name; a name such as a'b is
		// sent as 'a''b'.
		result = c.moveToNext();
		c.close();
		return result;
	}

	@Override
	public boolean isTablehasField(String tableName, String fieldName) {
		boolean exist = false;
		if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(fieldName)) {
			if (tableName.indexOf('[') < 0) {
				tableName = "[" + tableName + "]";
			}
			// where 0=1 returns no rows, so only the column names are read, and they are compared
			// ignoring case, so NAME matches name.
			String sql = "select * from " + tableName + " where 0=1";
			UniNativeDBCursor cursor = this.nativeDB.rawQuery(sql);
			try {
				if (!cursor.isClosed()) {
					String[] fieldNames = cursor.getColumnNames();
					int fieldCount = fieldNames.length;
					String field = "";
					for (int i = 0; i < fieldCount; i++) {
						field = fieldNames[i];
						if (fieldName.equalsIgnoreCase(field)) {
							exist = true;
							break;
						}
					}
					cursor.close();
				}
			} catch (Exception e) {
				cursor.close();
				e.printStackTrace();
			}
			MZLog.MZStabilityLog("isTablehasField 查询结果" + exist);

		}
		return exist;
	}
}
