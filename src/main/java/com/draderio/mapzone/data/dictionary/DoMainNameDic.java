/*
 * Loads the entries of one domain-name group from a dictionary table and arranges them as a tree
 * under a synthetic root. Each load clears the code and id maps, queries the rows whose
 * domain-name column equals this group's name in I_BH order, adds every row without linking, and
 * then links them in refreshTreeNode. getBriefInformation loads only the first 20 rows, while
 * getTreeDictionary loads all rows or returns the last loaded tree.
 */
package com.draderio.mapzone.data.dictionary;

import android.util.SparseArray;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.provider.IDataProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能：字典
 *
 */
public class DoMainNameDic implements Serializable {
  /**
   * 字典表名称
   */
  public static final String TABLENAME_DICTIOARY = "FL_SYS_BACKUPDICTS";
  /**
   * 默认子典集合字段的名称
   */
  public static final String FIELDNAME_DEFAULT_DOMAINNAME = "C_DOMAINNAME";
  protected Map<String, DictionaryItem> codeDicMap = new HashMap<>();
  protected SparseArray<DictionaryItem> idDicMap = new SparseArray<>();
  private String doMainName;
  /**
   * Synthetic parent of top-level items; replaced on each load.
   */
  private DictionaryItem rootNode;
  /**
   * 字典所在的表名
   */
  private String tableName;

  public DoMainNameDic(String tableName, String doMainName) {
    this.tableName = tableName;
    this.doMainName = doMainName;
    rootNode = new DictionaryItem("", "", "", 0, 0, 0);
  }

  public String getTableName() {
    return tableName;
  }

  public String getDoMainName() {
    return doMainName;
  }

  /**
   * 初始化
   *
   * @param doMainName 字典中DoMainName的值
   */
  public DoMainNameDic(String doMainName) {
    this(TABLENAME_DICTIOARY, doMainName);
  }

  public ArrayList<DictionaryItem> getBriefInformation() {
    // Reloads on every call; with only 20 rows, a child whose parent falls beyond row 20 shows up
    // at the top level.
    loadDictionary(20);
    return rootNode.getChildren();
  }

  /**
   * 加载字典详情
   *
   * @param limit 返回个数，<=0时返回所有信息
   */
  private void loadDictionary(int limit) {
    clear();
    // Reads through DataManager's temp data provider, not the provider of the table named here.
    IDataProvider dp = DataManager.getInstance().getTempDataProvider();
    String querySql = "SELECT * FROM " + tableName + " where " + getCodeTableWhere() + " ORDER BY I_BH";
    if (limit > 0) {
      // Example: a limit of 20 ends the query with "ORDER BY I_BH limit 20"; zero or a negative
      // limit loads every row.
      querySql = querySql + " limit " + limit;
    }
    RecordSet recordSet = dp.rawQuery(querySql);
    for (int i = 0; i < recordSet.size(); i++) {
      DataRow dataRow = recordSet.get(i);
      DictionaryItem oDictionaryItem = new DictionaryItem(dataRow.getValue("C_DESCRIBE"), dataRow.getValue("C_CODE"), "",
          dataRow.getIntValue("I_ID"), dataRow.getIntValue("I_PARID"), dataRow.getIntValue("I_JB"),
          dataRow.getIntValue("I_BH"));
      // Linking is left to refreshTreeNode so that rows whose parent comes later in the ordering
      // still find it.
      add(oDictionaryItem, false);
    }
    refreshTreeNode();
  }

  /**
   * 刷新树形节点
   */
  public void refreshTreeNode() {
    // Only the root's list is cleared; linked items keep their children and addChild ignores
    // repeats, so running this twice adds nothing new.
    rootNode.clearChild();
    for (int i = 0, size = idDicMap.size(); i < size; i++) {
      DictionaryItem di = idDicMap.valueAt(i);
      // Rows sharing an id keep only the last in idDicMap, so the earlier ones are left out of the
      // tree.
      DictionaryItem parentItem = idDicMap.get(di.parentId);
      if (parentItem != null) {
        parentItem.addChild(di);
      } else {
        rootNode.addChild(di);
      }
    }
  }

  private void clear() {
    rootNode = new DictionaryItem("", "", "");
    codeDicMap.clear();
    idDicMap.clear();
  }

  @Override
  public String toString() {
    return doMainName;
  }

  public String getCodeTableWhere() {
    // 转义单引号，避免名称中的引号破坏SQL字符串
    String escapedName = doMainName == null ? null : doMainName.replace("'", "''");
    return "[" + FIELDNAME_DEFAULT_DOMAINNAME + "]='" + escapedName + "'";
  }

  public ArrayList<DictionaryItem> getTreeDictionary(boolean isRefreschData) {
    // Passing false returns the tree from the last load, which is empty before any load.
    if (isRefreschData) {
      loadDictionary(-1);
    }
    return rootNode.getChildren();
  }

  public DictionaryItem getDicItemByCode(String codeVaule) {
    return codeDicMap.get(codeVaule);
  }

  /**
   * Children of the removed item stay attached to it.
   */
  public void removeDictionaryById(int id) {
    DictionaryItem dic = idDicMap.get(id);
    if (dic != null) {
      DictionaryItem parentDic = dic.getParent();
      if (parentDic != null) {
        parentDic.removeChild(dic);
      }
      idDicMap.remove(id);
      String code = dic.code;
      codeDicMap.remove(code);
    }
  }

  public void add(DictionaryItem di, boolean isRefreshTree) {
    // Unlike Dictionary.add, items with an empty code are stored too.
    this.codeDicMap.put(di.code, di);
    this.idDicMap.put(di.id, di);
    if (isRefreshTree) {
      DictionaryItem parentItem = idDicMap.get(di.parentId);
      if (parentItem != null) {
        parentItem.addChild(di);
      } else {
        rootNode.addChild(di);
      }
    }
  }

}
