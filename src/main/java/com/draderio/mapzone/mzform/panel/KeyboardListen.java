package com.draderio.mapzone.mzform.panel;

import com.draderio.mapzone.data.dictionary.DictionaryItem;

/**
 * 字典监听
 */
public interface KeyboardListen {
    /**
     * 下个输入属性
     */
    void next();

    /**
     * 面板关闭
     */
    void close();

    /**
     * 获取筛选条件
     *
     * @return 筛选条件
     */
    String getFilterStr();

    /**
     * 是否是最后输入属性
     *
     * @return 是否最后一个输入
     */
    boolean isLastInput();

    /**
     * 面板size发生变化,键盘弹出时
     */
    void onSizeChange();

    /**
     * 筛选条件改变,加载完字典后,通知键盘筛选
     *
     * @param dictItem 筛选后的第一项
     */
    void afterFilterFirstItem(DictionaryItem dictItem);

    /**
     * 未点击筛选条件结果,点击了键盘上的按钮后通知筛选
     *
     * @param dictItem 筛选的条件
     * @return 是否需要筛选后,再次通知
     */
    boolean onFilterChange(String dictItem);

    /**
     * 点击筛选结果
     *
     * @param dictItem 选择的筛选条件
     */
    void onItemClick(DictionaryItem dictItem);

    /**
     * 键盘触发改变,用于有回退键的处理
     */
    void onKeyboardChange();

}
