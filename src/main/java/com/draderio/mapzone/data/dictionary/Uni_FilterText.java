package com.draderio.mapzone.data.dictionary;

/**
 * Abstract base requiring subclasses to supply the text that filters match against; DictionaryItem
 * returns its name.
 */
public abstract class Uni_FilterText     {
    /**
     * 获取用于匹配筛选条件的字符串
     */
    public abstract String getFilterText();
}
