/*
 * Holds one code table in memory as a flat list plus lookups by code and by numeric id, and can
 * arrange the same items into a parent/child tree. Items arrive through add, either one at a time
 * or from a UniSearchableArray in createForm. refreshTreeNode then links each item under the item
 * whose id equals its parentId, or under a synthetic root when none matches. The list, both maps
 * and the tree share the same item objects, so the remove methods detach an item from every one of
 * them.
 */
package com.draderio.mapzone.data.dictionary;

import android.text.TextUtils;
import android.util.SparseArray;

import com.draderio.mapzone.uniform.panel.utils.UniSearchableArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 类名 Dictionary	<br>
 * 功能：字典
 */
public class Dictionary {

  /**
   * 查询不到该码值
   */
  public static final Dictionary NULL = new Dictionary("", "");
  /**
   * 值为空
   */
  public static final Dictionary EMPTY = new Dictionary("", "");
  /**
   * Keyed by item code; a later item with the same code replaces the earlier one here while both
   * stay in dictItems.
   */
  protected Map<String, DictionaryItem> dictItemsMap = new HashMap<>();
  /**
   * Keyed by item id and used to find parents; items built with the three-argument DictionaryItem
   * constructor all have id 1, so only the last of them is kept here.
   */
  protected SparseArray<DictionaryItem> dictItemsIdMap = new SparseArray<>();
  protected ArrayList<DictionaryItem> dictItems = new ArrayList<>();
  /**
   * Synthetic top of the tree; refreshTreeNode may replace it with a real item.
   */
  private DictionaryItem rootNode = new DictionaryItem("", "", "");
  protected String dictionaryName;

  public String getDictionaryKey() {
    return dictionaryKey;
  }

  protected String dictionaryKey;

  public Dictionary(String dictName, String key) {
    this.dictionaryName = dictName;
    dictionaryKey = key;
  }

  /**
   * Reads one item per member of searchableArray, taking code, name and short name from the named
   * fields; add drops rows with an empty code, and the tree is built once after all rows are in.
   */
  public static Dictionary createForm(String dictName, String key, UniSearchableArray searchableArray, String codeField, String nameField, String shortNameField) {
    Dictionary dict = new Dictionary(dictName, key);
    int codeIndex = searchableArray.getFieldIndex(codeField);
    int nameIndex = searchableArray.getFieldIndex(nameField);
    int shortNameIndex = searchableArray.getFieldIndex(shortNameField);
    int memberCount = searchableArray.getCount();
    for (int i = 0; i < memberCount; i++) {
      String code = searchableArray.getValue(i, codeIndex);
      String name = searchableArray.getValue(i, nameIndex);
      String shortName = searchableArray.getValue(i, shortNameIndex);
      DictionaryItem di = new DictionaryItem(name, code, shortName);
      dict.add(di);
    }
    dict.refreshTreeNode();
    return dict;
  }

  public void setName(String name) {
    dictionaryName = name;
  }

  public int getCount() {
    return getDictionaryItems().size();
  }

  public void add(DictionaryItem di) {
    this.add(di, false);
  }

  public void add(DictionaryItem di, boolean isRefreshTree) {
    // Items without a code are ignored entirely, so they never reach the list or the maps.
    if (TextUtils.isEmpty(di.code)) {
      return;
    }
    this.dictItemsMap.put(di.code, di);
    this.dictItemsIdMap.put(di.id, di);
    this.dictItems.add(di);
    // Incremental linking only finds a parent that was already added; an item added before its
    // parent lands under the root until refreshTreeNode runs.
    if (isRefreshTree) {
      DictionaryItem parentItem = dictItemsIdMap.get(di.parentId);
      if (parentItem != null) {
        parentItem.addChild(di);
      } else {
        rootNode.addChild(di);
      }
    }
  }

  /**
   * 刷新树形节点
   */
  public void refreshTreeNode() {
    // Rebuilds from scratch with a new root and emptied child lists, so links left over from
    // earlier adds or removals are dropped.
    rootNode = new DictionaryItem("", "", "");
    for (DictionaryItem di : dictItems) {
      di.clearChild();
    }
    for (DictionaryItem di : dictItems) {
      // An item whose parentId matches no stored id becomes top-level; one whose parentId is its
      // own id is refused by addChild and appears nowhere in the tree.
      DictionaryItem parentItem = dictItemsIdMap.get(di.parentId);
      if (parentItem != null) {
        parentItem.addChild(di);
      } else {
        rootNode.addChild(di);
      }
    }
    // When the whole tree hangs from a single item that has children, that item becomes the root;
    // for example, one item A with children B and C makes getFirstGradeItems return B and C.
    if (rootNode.isParent()) {
      ArrayList<DictionaryItem> childs = rootNode.getChildren();
      if (childs.size() == 1) {
        if (childs.get(0).isParent()) {
          rootNode = childs.get(0);
          rootNode.setParent(null);
        }
      }
    }
  }

  public DictionaryItem getDictItem(int index) {
    // Returns null past the end; a negative index is not checked here and throws from
    // ArrayList.get.
    if (index >= dictItems.size()) {
      return null;
    }
    return dictItems.get(index);
  }

  public DictionaryItem find(String code) {
    return dictItemsMap.get(code);
  }

  public DictionaryItem findCodeByName(String name) {
    // Linear scan in list order; the first item whose name equals the argument wins.
    for (int i = 0, size = dictItems.size(); i < size; i++) {
      if (dictItems.get(i).name.equals(name)) {
        return dictItems.get(i);
      }
    }
    return null;
  }

  public ArrayList<DictionaryItem> getDictionaryItems() {
    return dictItems;
  }

  /**
   * Only the list is replaced; the code map, the id map and the tree keep their former contents.
   */
  public void setDictionaryItems(ArrayList<DictionaryItem> dictionarys) {
    this.dictItems = dictionarys;
  }

  /**
   * @return 获取所有的叶子节点
   */
  public ArrayList<DictionaryItem> getAllLeafNode() {
    ArrayList<DictionaryItem> lst = new ArrayList<>();
    for (DictionaryItem dictItem : dictItems) {
      if (dictItem.isLeafNode()) {
        lst.add(dictItem);
      }
    }
    return lst;
  }

  public String getDictionaryName() {
    return dictionaryName;
  }


  /**
   * Removes the first item with that name from its parent's children, both maps and the list; its
   * own children stay attached to it.
   */
  public void removeDictionaryByName(String dicName) {
    DictionaryItem dic = findCodeByName(dicName);
    if (dic != null) {
      DictionaryItem parentDic = dic.getParent();
      if (parentDic != null) {
        parentDic.removeChild(dic);
      }
      dictItemsIdMap.remove(dic.id);
      dictItems.remove(dic);
      dictItemsMap.remove(dic.code);
    }
  }

  public void removeDictionaryById(int id) {
    DictionaryItem dic = dictItemsIdMap.get(id);
    if (dic != null) {

      DictionaryItem parentDic = dic.getParent();
      if (parentDic != null) {
        parentDic.removeChild(dic);
      }
      dictItemsIdMap.remove(id);

      dictItems.remove(dic);


      String code = dic.code;
      dictItemsMap.remove(code);
    }
  }

  /**
   * Falls back to the flat list when nothing is linked under the root, such as before any tree is
   * built.
   */
  public ArrayList<DictionaryItem> getFirstGradeItems() {
    if (rootNode.isParent()) {
      return rootNode.getChildren();
    } else {
      return dictItems;
    }
  }

  private void clearTreeStatus(DictionaryItem rootNode) {
    rootNode.setExpanded(false);
    ArrayList<DictionaryItem> childs = rootNode.getChildren();
    if (childs != null) {
      for (DictionaryItem child : childs) {
        if (child.isParent()) {
          clearTreeStatus(child);
        } else {
          child.setExpanded(false);
        }
      }
    }
  }

  @Override
  public String toString() {
    return dictionaryName;
  }

  public DictionaryItem getDicItemByCode(String code) {
    return dictItemsMap.get(code);
  }

  /**
   * Unknown codes are echoed back, so the caller always gets some display text.
   */
  public String getNameByCode(String code) {
    DictionaryItem dicItem = getDicItemByCode(code);
    if (dicItem != null) {
      return dicItem.name;
    }
    return code;
  }

}
