/*
 * Keeps a cache of Dictionary objects built from code tables and a list of DoMainNameDic groups,
 * one per distinct domain-name value in a dictionary table. getDictionary derives a cache key from
 * a StructField and an optional filter, and on a miss reads the code table through DataManager via
 * createDictionary. The group list loads on demand in getDictionaryList, or at once in the
 * constructors that take arguments. clear, removeDicCacheByName and reset prune the cache in
 * different ways, and refreshData reloads the group list.
 */
package com.draderio.mapzone.data.dictionary;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.IDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 字典会集
 */
public class Dictionarys {
  public static final String TABLENAME_DICTIOARY = "FL_SYS_BACKUPDICTS";
  public static final String FIELDNAME_DEFAULT_DOMAINNAME = "C_DOMAINNAME";
  /**
   * Keys built by the private getCacheKey always contain "##"; clear relies on that to tell them
   * apart from keys added under a plain name.
   */
  private Map<String, Dictionary> dictionaryCaches = new HashMap<>();
  private String dictionarysName;
  /**
   * Null until first loaded; reset empties it without nulling it, so later reads do not reload it.
   */
  private List<DoMainNameDic> dictionaryList;
  private String projectPath;
  private String tableName = TABLENAME_DICTIOARY;
  private String doMainNameField = FIELDNAME_DEFAULT_DOMAINNAME;

  public Dictionarys() {

  }

  public Dictionarys(String dictionarysName, String prjPath) {
    this(dictionarysName, prjPath, TABLENAME_DICTIOARY, FIELDNAME_DEFAULT_DOMAINNAME);
  }

  public Dictionarys(String dictionarysName, String prjPath, String tableName, String doMainNameField) {
    this.dictionarysName = dictionarysName;
    projectPath = prjPath;
    this.tableName = tableName;
    this.doMainNameField = doMainNameField;
    // Queries the dictionary table right away, so DataManager must already be able to find that
    // table.
    getDictionaryList();
  }

  public Dictionary getDictionary(StructField field) {
    return getDictionary(field, "");
  }

  /**
   * Gives the configured name, or the table id and where text joined by ##; this differs from the
   * key getDictionary uses, which also carries the filter and the bracketed column name.
   */
  public String getCacheKey(StructField field) {
    String cacheKey;
    if (field.isConfigDictionary) {
      cacheKey = field.configDictionaryName;
    } else {
      cacheKey = field.sCodeTablePK + "##" + field.sCodeTableWhere;
    }
    return cacheKey;
  }

  public void addDictionaryCache(String key, Dictionary dict) {
    dictionaryCaches.put(key, dict);
  }

  public List<Dictionary> getDictionaryCaches() {
    return new ArrayList<>(dictionaryCaches.values());
  }

  public Dictionary getDictionaryCache(String key) {
    // Reading the cache also makes sure the group list is loaded, as a side effect of this call.
    if (dictionaryList == null) {
      // 初始化字典集合
      getDictionaryList();
    }
    return dictionaryCaches.get(key);
  }

  public void clear() {
    Map<String, Dictionary> tmDicCachas = new HashMap<>();
    for (Map.Entry<String, Dictionary> diyDic : dictionaryCaches.entrySet()) {
      // Keeps only entries whose key lacks ##, so dictionaries cached by getDictionary are dropped
      // while those added under a plain name survive.
      if (!diyDic.getKey().contains("##")) {
        tmDicCachas.put(diyDic.getKey(), diyDic.getValue());
      }
    }
    dictionaryCaches.clear();
    dictionaryCaches = tmDicCachas;
  }

  public void removeDicCacheByName(String dicName) {
    Iterator<String> keys = dictionaryCaches.keySet().iterator();
    ArrayList<String> deleteKeys = new ArrayList<>();
    while (keys.hasNext()) {
      String key = keys.next();
      // Substring match, so a name of "T1" also removes keys for "T10". Keys are collected first
      // and removed afterwards, because removing during the key-set iteration would throw
      // ConcurrentModificationException.
      if (key.contains(dicName)) {
        deleteKeys.add(key);
      }
    }
    for (String key : deleteKeys) {
      dictionaryCaches.remove(key);
    }
  }

  /**
   * Returns Dictionary.NULL when the table is unknown. The comma-separated treeTableField picks
   * extra columns by position: 0 id, 1 parent id, 4 level, 5 a column required to equal 1, and 7
   * an order column.
   */
  public static Dictionary createDictionary(String dicName, String tableName, String where) {
    Table dicTalbe = DataManager.getInstance().getTableByName(tableName);
    if (dicTalbe == null) {
      return Dictionary.NULL;
    }

    // 查询数据
    String queryFields = dicTalbe.tableEntity.codeTableField;
    String treeTableField = dicTalbe.tableEntity.treeTableField;
    String I_PARID = "";
    String I_BH = "";
    String I_JB = "";
    String I_ID = "";
    // For example, codeTableField "C,N" with treeTableField "ID,PID,,,JB,USED,,BH" queries
    // "C,N,ID,PID,JB,BH", appends USED=1 to where (joined with AND if where is non-empty) and
    // orders by BH.
    if (!TextUtils.isEmpty(treeTableField)) {
      String[] treeFieds = treeTableField.split(",");
      if (treeFieds.length >= 1) {
        I_ID = treeFieds[0];
        if (!TextUtils.isEmpty(I_ID)) {
          if (!TextUtils.isEmpty(queryFields)) {
            queryFields += ",";
          }
          queryFields += I_ID;
        }
      }
      if (treeFieds.length >= 2) {
        I_PARID = treeFieds[1];
        if (!TextUtils.isEmpty(I_PARID)) {
          if (!TextUtils.isEmpty(queryFields)) {
            queryFields += ",";
          }
          queryFields += I_PARID;
        }
      }
      if (treeFieds.length >= 3) {
        String I_ISUSED = treeFieds[2];
      }
      if (treeFieds.length >= 5) {
        I_JB = treeFieds[4];
        if (!TextUtils.isEmpty(I_JB)) {
          if (!TextUtils.isEmpty(queryFields)) {
            queryFields += ",";
          }
          queryFields += I_JB;
        }
      }
      if (treeFieds.length >= 6) {
        String I_ISUSED = treeFieds[5];
        if (!TextUtils.isEmpty(I_ISUSED)) {
          if (!TextUtils.isEmpty(where)) {
            where += " AND ";
          }
          where += I_ISUSED + "=1";
        }
      }

      if (treeFieds.length >= 8) {
        I_BH = treeFieds[7];
        if (!TextUtils.isEmpty(I_BH)) {
          if (!TextUtils.isEmpty(queryFields)) {
            queryFields += ",";
          }
          queryFields += I_BH;
        }
      }
    }

    RecordSet recordSet = dicTalbe.Query(queryFields, where, I_BH);

    Dictionary oDictionary = new Dictionary(dicName, dicName);
    for (int i = 0, count = recordSet.size(); i < count; i++) {
      DataRow row = recordSet.get(i);
      // Code comes from codeTableFields[0] and name from codeTableFields[1]; rows with an empty
      // code are dropped by Dictionary.add.
      DictionaryItem item = new DictionaryItem(row.getValue(dicTalbe.codeTableFields[1]), row.getValue(dicTalbe.codeTableFields[0]), "",
          row.getIntValue(I_ID), row.getIntValue(I_PARID), row.getIntValue(I_JB), row.getIntValue(I_BH));
      oDictionary.add(item);
    }
    // Without tree columns no tree is built, so getFirstGradeItems on the result returns the flat
    // list.
    if (!TextUtils.isEmpty(treeTableField)) {
      oDictionary.refreshTreeNode();
    }
    return oDictionary;

  }

  public Dictionary getDictionary(StructField field, String filterSql) {
    Dictionary dic;
    // Example: table id "T1" with where C_DOMAINNAME='x' and no filter gives the key
    // "T1##[C_DOMAINNAME]='x'##".
    String cacheKey = getCacheKey(field, filterSql);
    dic = getDictionaryCache(cacheKey);
    if (dic == null) {
      String tableName = DataManager.getInstance().getTableNameByTableId(field.sCodeTablePK);
      String where = field.sCodeTableWhere;
      // The filter is ANDed onto the field's own where text and is also part of the cache key, so
      // each filter gets its own dictionary.
      if (!TextUtils.isEmpty(filterSql)) {
        if (!TextUtils.isEmpty(where)) {
          where += " AND ";
        }
        where += filterSql;
      }
      dic = createDictionary(cacheKey, tableName, where);
      if (dic == null) {
        dic = Dictionary.NULL;
      }
      // Results, including Dictionary.NULL, are cached only while DataManager reports data as
      // loaded; otherwise every call queries again.
      if (DataManager.getInstance().isLoadData()) {
        dictionaryCaches.put(cacheKey, dic);
      }
    }
    return dic;
  }

  private String getTableNameByTableId(String sCodeTablePK) {
    return null;
  }

  private String getCacheKey(StructField field, String filterSql) {
    String cacheKey;
    // Configured dictionaries key on their name plus the filter.
    if (field.isConfigDictionary) {
      cacheKey = field.configDictionaryName;
      cacheKey = cacheKey + "##" + filterSql;
    } else {
      String where = field.sCodeTableWhere.trim();
      // Bracketing the domain-name column, unless the where text already has a bracket, lets where
      // texts written with and without brackets share one cache entry. sCodeTableWhere must not be
      // null here.
      if (field.sCodeTableWhere.indexOf('[') < 0) {
        where = where.replace(FIELDNAME_DEFAULT_DOMAINNAME, "[" + FIELDNAME_DEFAULT_DOMAINNAME + "]");
      }
      cacheKey = field.sCodeTablePK.trim() + "##" + where + "##" + filterSql;
    }
    return cacheKey;
  }

  /**
   * filterSql plays no part; lookup is by key alone.
   */
  public Dictionary getDictionaryCache(String key, String filterSql) {
    return dictionaryCaches.get(key);
  }

  /**
   * 获取字典集合
   */
  public List<DoMainNameDic> getDictionaryList() {
    if (dictionaryList == null) {
      dictionaryList = LoadDictionary();
    }
    return dictionaryList;
  }

  @NonNull
  private ArrayList<DoMainNameDic> LoadDictionary() {
    ArrayList<DoMainNameDic> lstDictionary = new ArrayList<>();
    {
      //遍历字典表的DoMainName值
      Table dicTalbe = DataManager.getInstance().getTableByName(tableName);
      // An unknown table leaves the list empty.
      if (dicTalbe != null) {
        IDataProvider dataProvider = dicTalbe.getDataProvider();
        String sql = "SELECT DISTINCT " + doMainNameField + " FROM " + tableName;
        RecordSet recordSet = dataProvider.rawQuery(sql);
        if (recordSet != null && recordSet.size() > 0) {
          ArrayList<DataRow> recordList = recordSet.getDataRows();
          for (DataRow record : recordList) {
            String doMainName = record.getValue(0);
            // Values are trimmed, so values that differ only by surrounding spaces yield separate
            // groups with the same name.
            doMainName = doMainName.trim();
            DoMainNameDic oDictionary = new DoMainNameDic(tableName, doMainName);
            lstDictionary.add(oDictionary);
          }
        }
      }
    }
    return lstDictionary;
  }

  /**
   * After reset the list is empty but not null, so getDictionaryList returns it unchanged; call
   * refreshData to reload.
   */
  public void reset() {
    if (dictionaryCaches != null) {
      dictionaryCaches.clear();
    }
    if (dictionaryList != null) {
      dictionaryList.clear();
    }
  }

  public int getDictionaryCount() {
    return getDictionaryList().size();
  }

  public String getDictionarysName() {
    return dictionarysName;
  }

  public void setDictionarysName(String dictionarysName) {
    this.dictionarysName = dictionarysName;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public void setDoMainNameField(String fieldName) {
    doMainNameField = fieldName;
  }

  public void refreshData() {
    dictionaryList = LoadDictionary();
  }

  /**
   * The group list must already be loaded, for example by getDictionaryList.
   */
  public void addDoMainNameDic(DoMainNameDic dictionary) {
    this.dictionaryList.add(dictionary);
  }

}
