/*
 * Abstract base whose subclasses supply the text used to filter entries.
 */
package com.draderio.mapzone.uniform.panel2.utils;

public abstract class FilterText {

    /**
     * 返回筛选文本，用来过滤条目
     *
     * @return 筛选文本
     */
    public abstract String getFilterText();
}
