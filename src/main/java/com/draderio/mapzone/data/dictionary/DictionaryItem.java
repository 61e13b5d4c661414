/*
 * Represents one code/name entry of a dictionary together with its tree links. The numeric id,
 * parent id, base level and order number come from the table, while parent, children and the
 * expanded flag are set by the owning dictionary when it builds the tree. Display text depends on
 * the class-wide TO_STRING_TYPE setting, and filtering matches against the name.
 */
package com.draderio.mapzone.data.dictionary;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 类名 DictionaryItem  <br>
 * 功能：字典子项
 */
public class DictionaryItem extends Uni_FilterText {
  public static final int TO_STRING_TYPE_NAME = 0;
  public static final int TO_STRING_TYPE_CODE_NAME = 1;
  /**
   * Mutable and static, so changing it switches toString for every item at once.
   */
  public static int TO_STRING_TYPE = TO_STRING_TYPE_NAME;
  public String name;
  public String code;
  public String shortName;
  /**
   * Defaults to 1, which is also the id given by every constructor that takes no id.
   */
  public int id = 1;
  public boolean isTemp = false;
  // 树形相关属性
  public int parentId;
  /**
   * Level reported for an item with no parent; getLevel counts up from it.
   */
  public int nJb;
  public int iBH = 0;
  private DictionaryItem parent;
  private boolean isExpanded = false;
  private ArrayList<DictionaryItem> children = new ArrayList<>();

  public DictionaryItem(String name, String code, String shortName) {
    this(name, code, shortName, false, 1, 0, 0, 0);
  }

  public DictionaryItem(String name, String code, String shortName, int l_id, int i_parid, int i_jb) {
    this(name, code, shortName, false, l_id, i_parid, i_jb, 0);
  }

  public DictionaryItem(String name, String code, String shortName, int l_id, int i_parid, int i_jb, int BH) {
    this(name, code, shortName, false, l_id, i_parid, i_jb, BH);
  }

  public DictionaryItem(String name, String code, String shortName, String l_id) {
    // The id text must parse as an int, otherwise Integer.parseInt throws NumberFormatException.
    this(name, code, shortName, false, Integer.parseInt(l_id), 0, 0, 0);
  }

  public DictionaryItem(String name, String code, String shortName, int l_id) {
    this(name, code, shortName, false, l_id, 0, 0, 0);
  }

  public DictionaryItem(String name, String code, String shortName, boolean isTemp) {
    this(name, code, shortName, isTemp, 1, 0, 0, 0);
  }

  public DictionaryItem(String name, String code, String shortName, boolean isTemp, int l_id, int parid, int jb, int BH) {
    super();
    this.name = name;
    this.code = code;
    this.shortName = shortName;
    // An empty or null short name falls back to the full name.
    if (TextUtils.isEmpty(this.shortName)) {
      this.shortName = name;
    }
    this.isTemp = isTemp;
    id = l_id;
    parentId = parid;
    nJb = jb;
    iBH = BH;
  }

  @Override
  public String toString() {
    // In code-name mode the result is code, a dash and name, e.g. "01-Alpha"; otherwise the name,
    // or the code when the name is empty.
    if (TO_STRING_TYPE == TO_STRING_TYPE_CODE_NAME) {
      return code + "-" + name;
    }
    if (!TextUtils.isEmpty(name)) {
      return name;
    }
    return code;
  }

  @Override
  public String getFilterText() {
    return this.name;
  }

  public boolean isTemp() {
    return isTemp;
  }

  public String getCodeAndName() {
    return code + "-" + name;
  }

  public String getLID() {
    return String.valueOf(id);
  }

  public void addChild(DictionaryItem child) {
    // Refusing itself keeps an item from becoming its own parent, and a child already present is
    // not added twice, so repeated tree rebuilds do not duplicate entries.
    if (child == this) {
      return;
    }
    boolean isExistChild = children.contains(child);
    if (!isExistChild) {
      children.add(child);
      child.setParent(this);
    }
  }

  public void clearChild() {
    children.clear();
  }

  public ArrayList<DictionaryItem> getChildren() {
    return children;
  }

  /**
   * Also true for top-level items, whose parent is the dictionary's synthetic root.
   */
  public boolean isChild() {
    return parent != null;
  }

  public void setParent(DictionaryItem currItem) {
    parent = currItem;
  }

  public boolean isParent() {
    return children.size() > 0;
  }

  public boolean isExpanded() {
    return isExpanded;
  }

  public void setExpanded(boolean isExpanded) {
    this.isExpanded = isExpanded;
  }

  /**
   * Walks up the parents adding one per step: under a root with nJb 0, a child is level 1 and its
   * child level 2.
   */
  public int getLevel() {
    return parent == null ? nJb : parent.getLevel() + 1;
  }

  public DictionaryItem getParent() {
    return parent;
  }

  public boolean isLeafNode() {
    return children.size() == 0;
  }

  /**
   * Only the child list changes; the removed item keeps its parent reference.
   */
  public boolean removeChild(DictionaryItem dictItem) {
    return children.remove(dictItem);
  }


}
