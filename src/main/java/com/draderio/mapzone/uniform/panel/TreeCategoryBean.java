/*
 * Holder pairing a tree's dictionary item with an int treeSacle, exposed only through getters and
 * setters with no checks; unset fields read as null and 0.
 */
package com.draderio.mapzone.uniform.panel;

import com.draderio.mapzone.data.dictionary.DictionaryItem;

public class TreeCategoryBean {

    private DictionaryItem treeDictionary;
    private int treeSacle;

    public DictionaryItem getTreeDictionary() {
        return treeDictionary;
    }

    public void setTreeDictionary(DictionaryItem treeDictionary) {
        this.treeDictionary = treeDictionary;
    }

    public int getTreeSacle() {
        return treeSacle;
    }

    public void setTreeSacle(int treeSacle) {
        this.treeSacle = treeSacle;
    }
}
