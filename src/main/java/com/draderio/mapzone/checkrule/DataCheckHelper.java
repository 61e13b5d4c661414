/*
 * Loads logic-relation quality-check rules from a metadata table, runs them against a data table
 * and, recursively, its child tables, and keeps per-rule ignore lists saved as JSON in a file.
 * initData must run first: it sets the ignore file path, builds the rule map keyed by lower-cased
 * table name, and reads the saved ignore lists. Checks read that map and hand each table's results
 * to an optional data-check listener. The async entry point runs the checks on a worker thread,
 * then either gives the results to a result listener or opens the result screen. Error views go
 * first to the rule listener, then to a per-table registered activity, the listener's default
 * activity, or the built-in one.
 */
package com.draderio.mapzone.checkrule;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.draderio.mapzone.checkrule.ui.CheckDataResultActivity;
import com.draderio.mapzone.checkrule.ui.DefaultShowCheckErrorActivity;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.data.provider.SQLiteDataProvider;
import com.calvira.dradavo.asynctask.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DataCheckHelper {

  /** 质检规则业务数据中MZGUID的key */
  public static final String CHECK_RULE_DATA_KEY = "MZGUID";

  /**
   * Columns read from each row of the check-item table in queryCheckRules and createRule.
   */
  private static final String FIELD_OBJECTID = "OBJECTID";
  private static final String FIELD_PARAMETER = "B_DATACHECKPARAMETER";
  private static final String FIELD_TITLENAME = "C_DATACHECTITEMNAME";

  /**
   * Value of the item-type column that picks which check-item rows are loaded as rules.
   */
  private static final String DOMAINDATACHECKITEM = "LogicRelationCheckItem";

  /** 数据质检选项表 */
  private static final String CHECK_TABLENAME = "FS_DATACHECK_ITEM";

  /**
   * Column holding the item type; the other keys below name fields inside the rule's JSON
   * parameter.
   */
  private static final String PARA_DATACHECTITEMID = "I_DATACHECTITEMID";
  private static final String PARA_METADATASOURCE = "MetadataDataSource";
  private static final String PARA_RESULT = "LogicResult";
  private static final String PARA_TYPE = "Type";
  private static final String PARA_CONDITION = "LogicCondition";
  private static final String PARA_METAFIELDS = "MetadataFields";
  private static final String PARA_REALDATASOURCE = "RealDataSource";

  /** 某质检规则忽略所有数据 */
  public static final String IGNORE_DATAS_ALL = "*";
  /**
   * Set by initData to a file beside the database; the ignore-list load and save build a File from
   * it.
   */
  private String ignoreFilePath;
  private static final String IGNORE_FILE_NAME = "checkRuleIgnore.config";

  /**
   * Optional hook that can take over opening error views; it is consulted before the built-in
   * activities.
   */
  private ICheckRuleListen checkRuleListen;
  /**
   * Optional hook told before and after each table's rules run.
   */
  private IDataCheckListen dataCheckListen;

  /** 按表名（小写）分组的质检规则 */
  private HashMap<String, List<UniCheckRule>> dataCheckRuleMap =
      new HashMap<String, List<UniCheckRule>>();

  /** 选项的各种质检错误信息查看 */
  private HashMap<String, Class<?>> checkErrorActivitys =
      new HashMap<String, Class<?>>();

  /** 忽略质检的数据 */
  private SparseArray<IgnoreItem> ignoreDatas = new SparseArray<IgnoreItem>();

  /**
   * Created eagerly, so every caller shares one rule map and one ignore list.
   */
  private static final DataCheckHelper instance = new DataCheckHelper();

  private DataCheckHelper() {
  }

  public static DataCheckHelper getInstance() {
    return instance;
  }

  public ICheckRuleListen getCheckRuleListen() {
    return checkRuleListen;
  }

  /**
   * An empty list counts as passing; the loop stops at the first failing rule.
   */
  public static boolean isResultPass(List<UniCheckRule> checkRules) {
    boolean result = true;
    for (UniCheckRule uniCheckRule : checkRules) {
      if (uniCheckRule.isCheckError()) {
        result = false;
        break;
      }
    }
    return result;
  }
  
  public static List<UniCheckRule> getUnpassCheckRules(List<UniCheckRule> checkRules) {
    List<UniCheckRule> result = new ArrayList<UniCheckRule>();
    for (UniCheckRule uniCheckRule : checkRules) {
      if (uniCheckRule.isCheckError()) {
        result.add(uniCheckRule);
      }
    }
    return result;
  }
  
  /**
   * Flattens the per-table map into one list of failing rules, in the map's iteration order.
   */
  public static List<UniCheckRule> getUnpassCheckRules(HashMap<String, List<UniCheckRule>> checkRules) {
    List<UniCheckRule> result = new ArrayList<UniCheckRule>();
    for (List<UniCheckRule> list : checkRules.values()) {
      for (UniCheckRule uniCheckRule : list) {
        if (uniCheckRule.isCheckError()) {
          result.add(uniCheckRule);
        }
      }
    }
    
    return result;
  }
  
  
  public void setDataCheckListen(IDataCheckListen dataCheckListen) {
    this.dataCheckListen = dataCheckListen;
  }

  /**
   * The break leaves only the inner loop, but once result is false nothing sets it back, so the
   * answer stays correct.
   */
  public static boolean isResultPass(HashMap<String, List<UniCheckRule>> checkRules) {
    boolean result = true;
    for (List<UniCheckRule> list : checkRules.values()) {
      for (UniCheckRule uniCheckRule : list) {
        if (uniCheckRule.isCheckError()) {
          result = false;
          break;
        }
      }
    }
    return result;
  }

  /**
   * Keys are lower-cased here and in getCheckErrorActivity, so lookups ignore case.
   */
  public void registerCheckErrorActivity(String tableName, Class<?> activity) {
    checkErrorActivitys.put(tableName.toLowerCase(), activity);
  }

  public void setCheckRuleListen(ICheckRuleListen checkRuleListen) {
    this.checkRuleListen = checkRuleListen;
  }

  public Class<?> getCheckErrorActivity(String tableName) {
    return checkErrorActivitys.get(tableName.toLowerCase());
  }

  /**
   * Recursion: checks checkTable, then each child table with the same main table and filter.
   * Results merge with putAll, so a later table with the same key replaces an earlier one. Tables
   * without rules add no entry.
   */
  public HashMap<String, List<UniCheckRule>> checkRelationsTable(
      String mainTable, String mainTableFilter, String checkTable) {
    HashMap<String, List<UniCheckRule>> checkRulesMap =
        new HashMap<String, List<UniCheckRule>>();

    // An empty checkTable means the main table checks itself, e.g. ("roads", f, "") checks
    // "roads".
    checkTable = TextUtils.isEmpty(checkTable) ? mainTable : checkTable;

    List<UniCheckRule> ruleList =
        checkTable(mainTable, mainTableFilter, checkTable);
    if (ruleList != null) {
      checkRulesMap.put(checkTable, ruleList);
    }

    List<String> children =
        DataManager.getInstance().getChildTables(checkTable);
    if (children != null && children.size() > 0) {
      for (String tableName : children) {
        HashMap<String, List<UniCheckRule>> checkRules =
            checkRelationsTable(mainTable, mainTableFilter, tableName);
        checkRulesMap.putAll(checkRules);
      }
    }

    return checkRulesMap;
  }

  /**
   * Passes the one table as both main and checked table, so the filter applies directly to its own
   * rows.
   */
  public List<UniCheckRule> checkSingleTable(String tableName, String filter) {
    String lowerName = tableName.toLowerCase();
    return checkTable(lowerName, filter, lowerName);
  }

  /**
   * 检查数据
   * 
   * @param mainTable 要被检查数据的主表
   * @param mainTableFilter 要被检查数据的条件
   * @param checkTable 被检查的与主表存在逻辑关系的表
   * @return 主表中经过质检的所有质检点与质检结果的集合，只包含传入的checkTable中的数据
   * @return 返回该方法可能会有些绕，因为checkRelationsTable方法中要递归调用此方法，所以根据不同的参数，可以得到不同的返回时
   * 1.checkTable为主表中有的表时，返回mainTableFilter中的所有点经过所有检查点后的结果。2
   * .checkTable为主表中的逻辑关系表，并存在质检规则时，返回mainTableFilter中点关联到的checkTable中的每一条数据经过
   * checkTable下所有检查点后的结果。3.checkTable为主表中的逻辑关系表，但是不存在质检规则时，返回null。
   */
  private List<UniCheckRule> checkTable(String mainTable,
      String mainTableFilter, String checkTable) {
    // Lower-casing matches the keys built in queryCheckRules.
    mainTable = mainTable.toLowerCase();
    checkTable = checkTable.toLowerCase();

    // The returned list is the stored list itself, so each check overwrites the results held by
    // earlier callers.
    List<UniCheckRule> checkRuleList = dataCheckRuleMap.get(checkTable);
    if (checkRuleList != null && checkRuleList.size() > 0) {
      Table table = DataManager.getInstance().getTableByName(checkTable);
      IDataProvider dataProvider = table.getDataProvider();

      if (dataCheckListen != null) {
        dataCheckListen.beforeCheckData(checkTable, checkRuleList);
      }
      
      for (UniCheckRule checkRule : checkRuleList) {
        // Each rule keeps its own outcome; isCheckError and getErrorDataRows read it back
        // afterwards.
        checkRule.executeCheck(dataProvider, mainTable, mainTableFilter);
      }
      
      if (dataCheckListen != null) {
        List<UniCheckRule> unpassCheckRules = getUnpassCheckRules(checkRuleList);
        List<DataRow> errorData = getErrorData(unpassCheckRules);
        dataCheckListen.afterCheckData(checkTable, mainTableFilter, getUnpassCheckRules(checkRuleList), errorData);
      }
      
    } else {
      // Null tells checkRelationsTable that this table has no rules, so it adds no entry for it.
      checkRuleList = null;
    }

    return checkRuleList;
  }
  
  /**
   * Merges failing rows from all failed rules, keeping the first row seen for each id. Example:
   * rule A fails rows 1,2 and rule B rows 2,3, which gives 1,2,3.
   */
  private List<DataRow> getErrorData(List<UniCheckRule> unpassCheckRules) {
    List<DataRow> errorData = new ArrayList<DataRow>();
    HashMap<String, Object> dataIdMap = new HashMap<String, Object>();
    for (UniCheckRule rule : unpassCheckRules) {
      List<DataRow> errorDataRows = rule.getErrorDataRows();
      for (DataRow dataRow : errorDataRows) {
        if (!dataIdMap.containsKey(dataRow.getId())) {
          errorData.add(dataRow);
          dataIdMap.put(dataRow.getId(), null);
        }
      }
    }
    return errorData;
  }

  /**
   * 异步质检
   * 
   * @param mainTable 要被检查数据的主表
   * @param filter 要被检查数据的条件
   * @param tableName 被检查的与主表存在逻辑关系的表
   */
  @Deprecated
  public void asyncCheckData(final Context context, 
      final String mainTable, final String filter,
      final String tableName) {
    asyncCheckData(context, mainTable, filter, tableName, null);
  }

  /**
   * Single-table form: the table checks itself with the filter.
   */
  public void asyncCheckData(final Context context, final String tableName,
      final String filter, final ICheckResultListen resultListen) {
    asyncCheckData(context, tableName, filter, tableName, resultListen);
  }

  public void asyncCheckData(final Context context, final String mainTable,
      final String filter, final String tableName,
      final ICheckResultListen resultListen) {
    // The dialog is shown on the UI thread before the work starts. The checks run in
    // doInBackground, off the UI thread. onPostExecute then runs on the UI thread to dismiss the
    // dialog and start an activity.
    new AsyncTask<String, String, HashMap<String, List<UniCheckRule>>>() {
      public CustomProgressDialog loadDialog;

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        loadDialog = new CustomProgressDialog(context);
        loadDialog.setCanceledOnTouchOutside(false);
        loadDialog.show();
      }

      @Override
      protected HashMap<String, List<UniCheckRule>> doInBackground(
          String... params) {
        HashMap<String, List<UniCheckRule>> checkRuleBeans =
            checkRelationsTable(mainTable, filter, tableName);
        return checkRuleBeans;
      }

      @Override
      protected void onPostExecute(
          HashMap<String, List<UniCheckRule>> checkRules) {
        super.onPostExecute(checkRules);
        if (resultListen != null) {
          // A listener returning true has handled the results; the dialog closes and no result
          // screen opens.
          if (resultListen.afterCheckRule(checkRules)) {
            if (loadDialog != null) {
              loadDialog.dismiss();
            }
            return;
          }
        }

        Intent intent =
            new Intent(context, CheckDataResultActivity.class);
        intent.putExtra("main_tableName", mainTable);
        intent.putExtra("tableName", tableName);
        intent.putExtra("filter", filter);
        // The result map is passed to the activity through the intent.
        intent.putExtra("checkRules", checkRules);

        Table table = DataManager.getInstance().getTableByName(tableName);
        if (table != null) {
          IDataProvider dataProvider = table.getDataProvider();
          
          String sqlTableName = mainTable;
          // Brackets are added unless the name already has one, e.g. "roads" becomes "[roads]".
          if (sqlTableName.indexOf('[') < 0) {
            sqlTableName = "[" + sqlTableName + "]";
          }
          
          // The limit of 2 is enough to tell exactly one matching row from several without reading
          // them all.
          String sql =
              "SELECT * FROM " + sqlTableName
                  + " WHERE " + filter + " limit 2";
          RecordSet dataSet = dataProvider.rawQuery(sql);
          // pk_uid is added only when the filter matches exactly one row with a non-empty id.
          if (dataSet != null && dataSet.size() == 1) {
            String dataId = dataSet.get(0).getId();
            if (!TextUtils.isEmpty(dataId)) {
              intent.putExtra("pk_uid", dataId);
            }
          }
        }

        context.startActivity(intent);
        loadDialog.dismiss();
      }
    }.execute("");
  }

  public void initData(String dbPath) {
    long startTime = System.currentTimeMillis();
    // Example: a database at "/data/x/main.db" gives "/data/x/checkRuleIgnore.config".
    ignoreFilePath = new File(dbPath).getParent() + File.separator
        + IGNORE_FILE_NAME;
    // Replaces the whole rule map and ignore list, so a second call reloads from the current
    // database and file.
    dataCheckRuleMap = queryCheckRules();
    ignoreDatas = getIgnoreDatas();
    Log.i("TAG", "加载所有质检项耗时：" + (System.currentTimeMillis() - startTime)
        + "ms");
  }

  public boolean contains(String tableName) {
    // Case-insensitive test for whether a table has any loaded rule.
    return dataCheckRuleMap.keySet().contains(tableName.toLowerCase());
  }

  public HashMap<String, List<UniCheckRule>> getDataCheckRuleMap() {
    // Returns the live map, not a copy.
    return dataCheckRuleMap;
  }

  /**
   * 查询所有质检规则
   */
  private HashMap<String, List<UniCheckRule>> queryCheckRules() {
    HashMap<String, List<UniCheckRule>> checkBeanMap = new HashMap<String, List<UniCheckRule>>();

    IDataProvider dataProvider =
        DataManager.getInstance().getMetaDataProvider();
    // Rules load only when the metadata provider is SQLite and has the check-item table; otherwise
    // the map is empty.
    if (checkHaveTable(dataProvider, CHECK_TABLENAME)) {
      String fields =
          FIELD_OBJECTID + "," + FIELD_TITLENAME + "," + FIELD_PARAMETER;
      String whereStr = PARA_DATACHECTITEMID + "='" + DOMAINDATACHECKITEM
          + "' ";
      String sql =
          "SELECT " + fields + " FROM " + CHECK_TABLENAME
              + " where " + whereStr;
      RecordSet recordSet = dataProvider.rawQuery(sql, true);
      if (recordSet != null && recordSet.size() > 0) {
        ArrayList<DataRow> dataRows = recordSet.getDataRows();
        // The try covers the whole loop, so an encoding or missing-key error from createRule stops
        // loading. Rules added before that row are kept.
        try {
          for (DataRow dataRow : dataRows) {
            UniCheckRule bean = createRule(dataRow);
            if (bean == null) {
              Log.i("DataCheckLogic", "bean is null, bean:"
                  + dataRow.getValue(FIELD_TITLENAME));
            } else {
              // OBJECTID becomes the rule id, which keys the ignore lists.
              bean.setId(dataRow.getIntValue(FIELD_OBJECTID));
              // Groups by the rule's own table name, lower-cased to match the check lookups.
              String tableID = bean.getTableName().toLowerCase();
              List<UniCheckRule> ruleList = checkBeanMap.get(tableID);
              if (ruleList == null) {
                ruleList = new ArrayList<UniCheckRule>();
                checkBeanMap.put(tableID, ruleList);
              }
              ruleList.add(bean);
            }
          }
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    return checkBeanMap;
  }

  /**
   * Returns false for any provider that is not SQLite.
   */
  private boolean checkHaveTable(IDataProvider dataProvider, String tableName) {
    boolean isHaveTable = false;
    if (dataProvider instanceof SQLiteDataProvider) {
      SQLiteDataProvider sQLiteDataProvider = (SQLiteDataProvider) dataProvider;
      isHaveTable = sQLiteDataProvider.isHaveTable(tableName);
    }
    return isHaveTable;
  }

  /***
   * 质检选项转换成bean
   */
  private UniCheckRule
      createRule(DataRow dataRow) throws UnsupportedEncodingException,
          JSONException {
    UniCheckRule bean;
    JSONObject dataJson = dataRow.getJSON();
    String checkStr = null;
    // The row JSON uses lower-cased column names, hence the lower-cased key.
    Object object = dataJson.get(FIELD_PARAMETER.toLowerCase());
    // A byte value is decoded as GB2312 text. A string is used as is. Any other type gives null,
    // which the caller logs and skips.
    if (object instanceof byte[]) {
      byte[] whereSqlBytes = (byte[]) object;
      String whereSqlGbk = new String(whereSqlBytes, "GB2312");
      checkStr = new String(whereSqlGbk.getBytes("UTF-8"), "UTF-8");
    } else if (object instanceof String) {
      checkStr = (String) object;
    } else {
      return null;
    }
    try {
      JSONObject json = new JSONObject(checkStr);
      // Only rules whose source table and display fields exist become objects; others are logged
      // and dropped.
      if (checkData(json)) {
        // CRLF pairs in the condition and result are turned into spaces so each is one line; a
        // lone "\n" is left as is.
        bean =
            new UniCheckRule(dataRow.getValue(FIELD_TITLENAME),
                json.getString(PARA_METADATASOURCE),
                json.getString(PARA_CONDITION).replaceAll("\r\n", " "),
                json.getString(PARA_RESULT).replaceAll("\r\n", " "),
                json.getString(PARA_METAFIELDS));
      } else {
        Log.i("DataCheckLogic", "bean不合格" + "bean:"
            + dataRow.getValue("C_DATACHECTITEMNAME"));
        bean = null;
      }
    } catch (JSONException e) {
      Log.i("DataCheckLogic", "convertLogicRelationToCheckBean:error"
          + dataRow.getValue("C_DATACHECTITEMNAME"));
      bean = null;
      e.printStackTrace();
    }
    return bean;
  }

  /**
   * Returns false when the source table is unknown or any listed display field is missing from it.
   * An empty field list passes. Missing keys throw JSONException to createRule.
   */
  private boolean checkData(JSONObject json) throws JSONException {
    boolean result;
    String tableName = json.getString(PARA_METADATASOURCE);
    Table table = DataManager.getInstance().getTableByName(tableName);
    result = false;
    if (table == null) {
      Log.i("DataCheckLogic", "数据库中不存在表：" + tableName);
      return result;
    }
    // 判断展示的字段是否都存在
    String checkFields = json.getString(PARA_METAFIELDS).trim();
    // Example: "NAME, CODE" splits into "NAME" and " CODE"; both must exist in the table.
    if (!TextUtils.isEmpty(checkFields)) {
      checkFields = checkFields.replaceAll("\r\n", " ");
      // Names are trimmed before lookup, so spaces around commas are ignored.
      String[] showFields = checkFields.split(",");
      for (String field : showFields) {
        if (table.getStructField(field.trim()) == null) {
          Log.i("DataCheckLogic", "表" + tableName + "不存在字段：" + field);
          return result;
        }
      }
    }
    result = true;
    return result;
  }

  /**
   * 用来查看各种质检错误的activity
   */
  public void openCheckRuleErrorData(Context context,
      ArrayList<UniCheckRule> unPassRules, UniCheckRule checkRule,
      String tableName, String dataId) {
    // The listener may open its own view; true means the default routing is skipped.
    if (checkRuleListen != null) {
      if (checkRuleListen.openCheckRuleErrorData(checkRule, tableName, dataId)) {
        return;
      }
    }

    // Lookup uses the rule's table, not the tableName argument.
    Class<?> activity = getCheckErrorActivity(checkRule.getTableName().toLowerCase());
    Intent intent = new Intent();
    // The listener's default activity is started with FLAG_ACTIVITY_NEW_TASK; the other two
    // choices get no flag.
    if (activity == null && checkRuleListen != null) {
      activity = checkRuleListen.getDefaultErrorActivity();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    if (activity == null) {
      activity = DefaultShowCheckErrorActivity.class;
    }

    intent.setClass(context, activity);
    intent.putExtra("tableName", checkRule.getTableName());
    intent.putExtra("PRIMARY_KEY", dataId);
    intent.putExtra("checkRule", checkRule);
    intent.putExtra("checkRuleList", unPassRules);
    context.startActivity(intent);
  }

  /**
   * 某一质检规则是否被设置为不执行
   */
  public boolean isIgnoreAllData(int id) {
    // "*" means the rule is switched off for every row; a missing entry means it runs.
    String ignoreDatas = getCheckRuleIgnoreDatas(id);
    return ignoreDatas == null ? false : ignoreDatas.equals(IGNORE_DATAS_ALL);
  }

  /**
   * Ids are stored as ",'a','b',", each wrapped in quotes and commas, so the contains test matches
   * whole ids only. Example: none, add 7, gives ",'7',"; then add 9 gives ",'7','9',". An id
   * already present leaves the list unchanged.
   */
  public void checkRuleAddIgnoreData(int checkRuleId, String dataId) {
    String ignoreDatas = getCheckRuleIgnoreDatas(checkRuleId);
    String para;
    if (TextUtils.isEmpty(ignoreDatas)) {
      ignoreDatas = ",";
    } else if (ignoreDatas.contains(",'" + dataId + "',")) {
      return;
    }

    para = ignoreDatas + "'" + dataId + "',";
    setCheckRuleIgnoreDatas(checkRuleId, para);
  }

  public void checkRuleRemoveIgnoreData(int checkRuleId, String dataId) {
    String ignoreDatas = getCheckRuleIgnoreDatas(checkRuleId);
    if (!TextUtils.isEmpty(ignoreDatas)) {
      if (ignoreDatas.contains(",'" + dataId + "',")) {
        // Example: removing 7 from ",'7','9'," leaves ",'9',"; removing the last id leaves ","
        // which becomes null and deletes the entry.
        ignoreDatas = ignoreDatas.replace(",'" + dataId + "',", ",");
        ignoreDatas = ignoreDatas.equals(",") ? null : ignoreDatas;
        setCheckRuleIgnoreDatas(checkRuleId, ignoreDatas);
      }
    }
  }

  public void setCheckRuleIsExecte(int id, boolean execte) {
    // Enabling clears the whole entry, including any per-row ignores; disabling replaces them with
    // "*".
    String para = execte ? null : IGNORE_DATAS_ALL;
    setCheckRuleIgnoreDatas(id, para);
  }

  /**
   * Null removes the entry. A new value adds or updates it. The file is rewritten after each
   * change, and also when the value is unchanged. The one exception is null with no entry, which
   * returns early.
   */
  private void setCheckRuleIgnoreDatas(int id, String ignore) {
    IgnoreItem ignoreItem = ignoreDatas.get(id);
    if (ignoreItem == null) {
      if (ignore == null) {
        return;
      } else {
        ignoreDatas.put(id, new IgnoreItem(id, ignore));
      }
    } else {
      if (ignore == null) {
        ignoreDatas.remove(id);
      } else if (!ignoreItem.getIgnoreDataIds().equals(ignore)) {
        ignoreItem.setIgnoreDataIds(ignore);
      }
    }

    saveIgnoreDatas(ignoreDatas);
  }

  /**
   * Writes every entry as one JSON array and overwrites the file, using the platform default
   * charset. On an I/O error only the stack trace is printed, and the in-memory list stays as it
   * is.
   */
  private void saveIgnoreDatas(SparseArray<IgnoreItem> ignoreDatas) {
    JSONArray array = new JSONArray();
    int size = ignoreDatas.size();
    IgnoreItem ignoreItem;
    for (int i = 0; i < size; i++) {
      ignoreItem = ignoreDatas.valueAt(i);
      array.put(ignoreItem.toJSON());
    }

    Writer writer = null;
    try {
      OutputStream out = new FileOutputStream(ignoreFilePath, false);
      OutputStreamWriter outputStreamWriter =
          new OutputStreamWriter(out);
      writer = outputStreamWriter;
      writer.write(array.toString());
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (writer != null) {
        try {
          writer.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * A missing file gives an empty list. Lines are joined without separators before parsing, and
   * the top value is cast to a JSON array. A parse error keeps the items read before it.
   */
  private SparseArray<IgnoreItem> getIgnoreDatas() {
    SparseArray<IgnoreItem> ignoreDatas = new SparseArray<IgnoreItem>();

    File ignoreFile = new File(ignoreFilePath);
    if (ignoreFile.exists()) {
      BufferedReader reader = null;
      try {
        InputStream in = new FileInputStream(ignoreFilePath);
        BufferedReader br =
            new BufferedReader(new InputStreamReader(in));
        reader = br;
        String line;
        StringBuilder jsonString = new StringBuilder();
        while ((line = reader.readLine()) != null) {
          jsonString.append(line);
        }

        JSONArray array =
            (JSONArray) new JSONTokener(jsonString.toString()).nextValue();

        IgnoreItem ignoreItem;
        for (int i = 0; i < array.length(); i++) {
          ignoreItem = new IgnoreItem(array.getJSONObject(i));
          // Entries are keyed by rule id, so a later duplicate id replaces an earlier one.
          ignoreDatas.put(ignoreItem.getCheckRuleId(), ignoreItem);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }

    return ignoreDatas;
  }


  /**
   * Raw stored string: null, "*", or the quoted id list.
   */
  public String getCheckRuleIgnoreDatas(int id) {
    IgnoreItem ignoreData = ignoreDatas.get(id);
    return ignoreData == null ? null : ignoreData.getIgnoreDataIds();
  }

  /**
   * 展示质检规则检查后的错误列表
   * 
   * @param activity
   * @param checkRule
   * @return true处理完毕，false未处理完毕
   */
  public boolean showErrorList(FragmentActivity activity, UniCheckRule checkRule) {
    boolean result = false;
    // Without a listener nothing is shown and false is returned.
    if (checkRuleListen != null) {
      result = checkRuleListen.openCheckRuleErrorData(activity, checkRule, checkRule.getTableName(), checkRule.getErrorData());
    }
    return result;
  }

}
