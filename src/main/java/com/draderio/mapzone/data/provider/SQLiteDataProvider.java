/*
 * Reads and writes tables through a database helper picked at construction: a native helper when
 * DataManager's engine type is native, otherwise an Android SQLite helper. Each query returns a
 * JSONArray. Its field names come from a CJSONArray or from the first object's keys, and the array
 * is then wrapped as a RecordSet of DataRow objects. Table structures are cached in two maps, one
 * by table name and one by table id. Saving runs under DataManager.dbLockObject: rows of tables
 * with a base feature class go through that class, and other tables get generated SQL, preferring
 * the ZDB provider. After an insert, an empty auto-increment key is read back.
 */
package com.draderio.mapzone.data.provider;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.draderio.mapzone.data.core.CJSONArray;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.IBaseFeatureClass;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQLiteDataProvider implements IDataProvider, DataTypes {
  private ICustomDBHelper sqliteHelper;
  private String connectionString;
  private static final String PK_UID_FIELD = "PK_UID";
  private int capability;
  /**
   * Filled lazily by getStructInfo and never cleared in this class, so a structure is read from
   * the helper once per table name for the provider's lifetime.
   */
  private Map<String, Struct> tableInfoMap = new HashMap<>();
  /**
   * Keyed by table id; only ids that resolved to a registered table are stored, so unknown ids are
   * queried again on each call.
   */
  private Map<String, Struct> tableInfoInMetaMap = new HashMap<>();
  /**
   * Set from a case-insensitive "zdb" substring of the source path, e.g. "/data/Survey.ZDB" gives
   * true; it switches the dictionary tables between the FL_SYS_ and FS_DATA_ names.
   */
  protected boolean isZDBorZMD = false;

  /**
   * Wraps an already open native handle; construction fails with a RuntimeException unless
   * DataManager reports the native engine.
   */
  public SQLiteDataProvider(long dbHandler, String source, boolean readonly) {
    if (DataManager.getInstance().getDBEngineType() != DataManager.DBEngineType.DBEngineNative) {
      throw new RuntimeException(
          "new SQLiteDataProvider error, native mode cannot create provider base on android");
    }

    sqliteHelper = new UniNativeDBHelper(dbHandler);
    connectionString = source;
    isZDBorZMD = source.toLowerCase().indexOf("zdb") >= 0 ? true : false;
  }

  /**
   * Opens the source itself, choosing the helper type from DataManager's current engine type.
   */
  public SQLiteDataProvider(Context context, String source, boolean readonly) {
    if (DataManager.getInstance().getDBEngineType() == DataManager.DBEngineType.DBEngineNative) {
      sqliteHelper = new UniNativeDBHelper(context, source);
    } else {
      sqliteHelper = new UniSQLiteHelper(context, source);
    }
    connectionString = source;
    isZDBorZMD = source.toLowerCase().indexOf("zdb") >= 0 ? true : false;
  }

  public SQLiteDataProvider(Context context, String source) {
    this(context, source, false);
  }

  @Override
  public Struct getStructInfo(String tableName) {
    Struct tableInfo;
    if (tableInfoMap.containsKey(tableName)) {
      tableInfo = tableInfoMap.get(tableName);
    } else {
      tableInfo = sqliteHelper.queryTableInfo(tableName);
      tableInfoMap.put(tableName, tableInfo);
    }
    return tableInfo;
  }

  @Override
  public Struct getMetaStructInfo(String tableId) {
    Struct tableInfo;
    if (tableInfoInMetaMap.containsKey(tableId)) {
      tableInfo = tableInfoInMetaMap.get(tableId);
    } else {
      String tabelDataDictionary =
          isZDBorZMD ? "FL_SYS_TABLEMETADATA" : "FS_DATA_TABLEMETADATA";

      String fieldsString =
          "s_tableid,s_fieldname,s_fieldaliasname,s_datatype,s_codetablepk,s_codetablewhere,i_maxlen,i_decimaldigits,s_relationgroup,i_relationindex,s_canshow,s_iskey";

      // The table id is inserted as a quoted SQL literal, so it must not contain a single quote.
      RecordSet fieldInfos = query(tabelDataDictionary, fieldsString, "S_TABLEID='" + tableId + "'", "I_FIELDID", null);

      String reg = isZDBorZMD ? "FL_SYS_DATAREG" : "FS_DATA_DATAREG";
      RecordSet dataRegRecordSet =
          query(reg, "S_TABLENAME", "S_TABLEID='" + tableId + "'", null, null);

      // Only the first registration row is used; any further rows for the same id are ignored.
      if (dataRegRecordSet.size() > 0) {
        String tableName = dataRegRecordSet.get(0).getValue("S_TABLENAME");
        tableInfo = new Struct(tableName);
        for (int i = 0; i < fieldInfos.size(); i++) {
          tableInfo.addStructField(StructField.createFromDataRow(fieldInfos.get(i)));
        }

        tableInfoInMetaMap.put(tableId, tableInfo);
      } else {
        tableInfo = null;
      }
    }

    return tableInfo;
  }

  @Override
  public RecordSet query(String table, String fields, String where, String orderby, String limit) {
    JSONArray ja = sqliteHelper.query(table, fields, where, orderby, limit);

    String[] flds = getJsonKey(ja);
    return jsonArrayToRecordSet(ja, table, flds, false);
  }

  /**
   * A CJSONArray supplies its own field list; for a plain JSONArray the names come from the keys
   * of the first object only.
   */
  public static String[] getJsonKey(JSONArray ja) {
    String[] flds;
    if (ja instanceof CJSONArray) {
      CJSONArray cja = (CJSONArray) ja;
      flds = cja.getFieldNames();
    } else {
      flds = getFields(ja);
    }
    return flds;
  }

  /**
   * Splits a comma list, trims each entry and removes one enclosing pair of brackets. For example
   * " a, [b c] ,[d" gives "a", "b c", "[d". Null or empty input gives an empty array.
   */
  private String[] fieldsToArray(String fields) {
    String[] strFldsArray;
    if (TextUtils.isEmpty(fields)) {
      strFldsArray = new String[0];
    } else {
      String[] strConnsidSplit = fields.split(",");
      strFldsArray = new String[strConnsidSplit.length];
      int i = 0;
      for (String strConnectionId : strConnsidSplit) {
        strConnectionId = strConnectionId.trim();
        if (strConnectionId.indexOf('[') >= 0) {
          // strip the surrounding brackets of a quoted field name
          if (strConnectionId.startsWith("[") && strConnectionId.endsWith("]")) {
            strConnectionId =
                strConnectionId.substring(1, strConnectionId.length() - 1);
          }
          strFldsArray[i++] = strConnectionId;
        } else {
          strFldsArray[i++] = strConnectionId;
        }
      }
    }
    return strFldsArray;
  }

  /**
   * Each row shares one index-to-name map built from flds, so column order in the RecordSet
   * follows flds. If an element is not a JSON object, the exception ends the loop and only the
   * rows built before it are kept.
   */
  public static RecordSet jsonArrayToRecordSet(JSONArray jsonArray, String tableName,
                                               String[] flds, boolean bTable) {
    ArrayList<DataRow> rows = new ArrayList<>();
    Map<Integer, String> fldsIndexs = new HashMap<Integer, String>();
    for (int i = 0; i < flds.length; i++) {
      fldsIndexs.put(i, flds[i]);
    }
    try {
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject json = jsonArray.getJSONObject(i);
        DataRow dr = new DataRow(tableName, fldsIndexs, json);
        rows.add(dr);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RecordSet recordSet = new RecordSet();
    recordSet.init(tableName, rows, fldsIndexs);
    return recordSet;
  }

  @Override
  public void saveRow(String tableName, DataRow row, String defaultFields) {
    synchronized (DataManager.dbLockObject) {
      IBaseFeatureClass fc = DataManager.getInstance().getTable(tableName).getBaseFeatureClass();
      if (fc != null) {
        saveDataRow(fc, row, defaultFields);
      } else {
        String strSql = JSONUtility.Json2SqlUtility.generateSql(tableName, row, defaultFields);
        // An empty generated statement means there is nothing to write; it is logged and the row
        // is left unchanged.
        if (strSql.length() == 0) {
          MZLog.MZStabilityLog(("data保存，非几何表开始执行保存失败，保存field[" + defaultFields + "],失败原因sql.length() = 0"));
          return;
        }
        String strMsgAppend = "";
        if (!TextUtils.isEmpty(defaultFields)) {
          strMsgAppend = ",字段名[" + defaultFields + "=" + row.getValue(defaultFields) + "]";
        }
        MZLog.MZStabilityLog(("data保存，非几何表开始执行sql,表名[" + tableName + "]" + strMsgAppend));
        // When DataManager has a ZDB provider, the statement runs there instead of on this
        // provider's own helper.
        IDataProvider provider = DataManager.getInstance().getZDBDataProvider();
        boolean result;
        if (provider != null) {
          result = provider.execSql(strSql);
          MZLog.MZStabilityLog(("data保存，非几何表执行sql结束，执行结果: " + result));
        } else {
          result = execSql(strSql);
          MZLog.MZStabilityLog(("data保存，非几何表执行sql结束，执行结果:" + result));

        }
        //当且仅当插入语句时刷新行PK_UID
        if (strSql.trim().toLowerCase().startsWith("insert")) {
          Table t = DataManager.getInstance().getTable(tableName);
          String strKeyField;
          // The key column is the table's auto-increment field, and it is fetched only when the
          // row has no value there after the insert.
          strKeyField = t.getAutoIncrementField();
          String primaryKey = row.getValue(strKeyField);
          if (TextUtils.isEmpty(primaryKey)) {
            fetchRowPKUIDAfterSaved(tableName, strKeyField, row);
          }
        }
      }
    }
  }

  /**
   * Dispatches on the row state: new rows are inserted, rows in editing are updated, and deleted
   * rows are deleted. Any other state writes nothing. The geometry-changed flag is cleared after
   * insert and update only.
   */
  private void saveDataRow(IBaseFeatureClass dataFeatureClass, DataRow row,
                           String strDefaultSaveField) {

    String strMsgAppend = "";
    if (!TextUtils.isEmpty(strDefaultSaveField)) {
      strMsgAppend = ",字段名[" + strDefaultSaveField + "=" + row.getValue(strDefaultSaveField) + "]";
    }
    DataRowState state = row.getRowState();
    if (state == DataRowState.DataRowNew) {
      String PK_UID = dataFeatureClass.insertDataRow(row);

      MZLog.MZStabilityLog(("data保存，几何表执行插入操作,表名[" + row.getTableName() + "]，" + strMsgAppend + " 结果：生成PK_UID=" + PK_UID));
      row.setGeometryChanged(false);
    } else if (state == DataRowState.DataRowInEditing) {
      boolean result = dataFeatureClass.updateDataRow(row);

      MZLog.MZStabilityLog(("data保存，几何表执行更新操作，表名[" + row.getTableName() + "], 主键[" + row.getAutoIncrementField()
          + "=" + row.getId() + "]" + strMsgAppend + ",结果：" + result));
      row.setGeometryChanged(false);
    } else if (state == DataRowState.DataRowDeleted) {
      boolean result = dataFeatureClass.deleteDataRow(row);
      MZLog.MZStabilityLog(("data保存，几何表执行删除操作，表名[" + row.getTableName() + "]，主键[" + row.getAutoIncrementField()
          + "=" + row.getId() + "]" + strMsgAppend + ",结果：" + result));
    }
  }

  /**
   * insert后查询自增长主键的最大值，并写回dataRow
   *
   * @param tableName  表名
   * @param primaryKey 自增长主键字段
   * @param dataRow    刚刚保存的行
   * @return 获取到的主键值，未获取到时为空串
   */
  private String fetchRowPKUIDAfterSaved(String tableName, String primaryKey, DataRow dataRow) {
    // The query goes to the provider of the table's own connection id, which may differ from this
    // instance. For table T1 and key PK_UID the SQL is "select max(CAST(PK_UID AS INTEGER)) as
    // PK_UID from [T1]".
    MZLog.MZStabilityLog(
        ("data保存，" + tableName + "表insert后正在获取自增长主键中..."));
    String ret = "";
    DataManager dataManager = DataManager.getInstance();
    Table table = dataManager.getTableByName(tableName);
    String connId = table.tableEntity.dataProviderId;
    // Brackets are added only when the name has none at all, so names already bracketed are used
    // as given.
    if (tableName.indexOf('[') < 0) {
      tableName = "[" + tableName + "]";
    }
    String sqlQuery = "select max(CAST(" + primaryKey + " AS INTEGER)) as "
        + primaryKey + " from " + tableName;
    RecordSet ds =
        DataManager.getInstance().getDataProvider(connId).rawQuery(sqlQuery);
    if (ds.size() > 0) {
      DataRow rowStore = ds.get(0);
      ret = rowStore.getValue(primaryKey);
      MZLog.MZStabilityLog(
          ("data保存，" + tableName + "表insert后获取自增长主键值为：" + ret));
      dataRow.setValue(primaryKey, ret);
    }
    return ret;
  }

  @Override
  public void saveRows(String table, ArrayList<DataRow> rows) {

  }

  @Override
  public ArrayList<String> getTables() {
    return null;
  }

  @Override
  public boolean execSql(String sql) {
    return sqliteHelper.execsql(sql);
  }

  @Override
  public String createNewRowIdentifer() {
    return UUID.randomUUID().toString();
  }

  @Override
  public boolean isExpressionTrue(String sql) {
    return sqliteHelper.isExpressionTrue(sql);
  }

  @Override
  public String expressionValue(String sql) {
    return sqliteHelper.expressionValue(sql);
  }

  @Override
  public void close() {
    sqliteHelper.close();
  }

  @Override
  public String getSourcePath() {
    return connectionString;
  }

  @Override
  public void deleteRow(String tableName, DataRow row) {
    String strSql = JSONUtility.Json2SqlUtility.generateDeleteSql(tableName, row, row.getJSON());
    IBaseFeatureClass fc = DataManager.getInstance().getTable(tableName).getBaseFeatureClass();
    if (fc != null) {
      fc.deleteDataRow(row);
    } else {
      if (strSql.length() == 0) return;
      execSql(strSql);
    }
  }

  @Override
  public RecordSet rawQuery(String sql) {
    JSONArray ja = sqliteHelper.rawQuery(sql, false);
    String[] flds = getJsonKey(ja);
    String tableName = getFieldName(sql);
    return jsonArrayToRecordSet(ja, tableName, flds, false);
  }

  /**
   * Converts through UniSQLiteHelper whatever the engine type. Field names are taken only from a
   * CJSONArray, so any other array type yields rows with an empty field list.
   */
  public static RecordSet cursorToRecordSet(Cursor cursor, String tableName) {
    JSONArray jsonArray = UniSQLiteHelper.cursorToJsonArray(cursor, true);
    String[] flds = new String[0];
    if (jsonArray instanceof CJSONArray) {
      CJSONArray cjsonArray = (CJSONArray) jsonArray;
      flds = cjsonArray.getFieldNames();
    }
    return jsonArrayToRecordSet(jsonArray, tableName, flds, false);
  }

  @Override
  public RecordSet rawQuery(String sql, boolean bGeo) {
    JSONArray ja = sqliteHelper.rawQuery(sql, bGeo);
    String[] flds = getJsonKey(ja);
    String tableName = getFieldName(sql);

    return jsonArrayToRecordSet(ja, tableName, flds, bGeo);
  }

  @Override
  public void rawQuery(ICursorParse cursorParse, String sql) {
    sqliteHelper.rawQuery(cursorParse, sql);
  }

  /**
   * Key order follows the first object's iteration order; keys that appear only in later objects
   * are not included.
   */
  private static String[] getFields(JSONArray ja) {
    String[] flds = new String[0];
    if (ja == null || ja.length() == 0)
      return flds;
    try {
      JSONObject json;
      json = ja.getJSONObject(0);
      Iterator<String> keys = json.keys();
      int count = json.length();
      flds = new String[count];
      int i = 0;
      while (keys.hasNext()) {
        flds[i++] = keys.next().toString();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return flds;
  }

  /**
   * Returns an empty string when the SQL has no whole word FROM. Otherwise it returns the
   * uppercased text after the first FROM, cut at the first space, with semicolons removed. The
   * (?s) flag lets the match span newlines, but only a space ends the token.
   */
  private String getFieldName(String sql) {
    String table = "";
    sql = sql.toUpperCase();
    if (sql.matches("(?s).*\\bFROM\\b.*")) {
      // For example, "select * from roads where id=1;" gives "ROADS" and "select * from roads;"
      // gives "ROADS" after the semicolon is stripped.
      table = sql.toUpperCase().split("\\bFROM\\b", 2)[1].trim().split(" ")[0];
      if (table.endsWith(";"))
        table = table.replace(";", "");
    }
    return table;
  }

  public boolean isTablehasField(String tableName, String fieldName) {
    return this.sqliteHelper.isTablehasField(tableName, fieldName);
  }

  public boolean isHaveTable(String tableName) {
    return this.sqliteHelper.isTableExist(tableName);
  }
}
