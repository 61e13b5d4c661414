/*
 * Callbacks a form implementer receives: a state change for the listed cell index strings or for
 * all cells at once, layout growth past its bottom limit, and changed cell values.
 */
package com.draderio.mapzone.uniform.view;

import com.draderio.mapzone.uniform.core.UniCell;

import java.util.ArrayList;

/**
 * 录入表单事件监听
 *
 */
public interface IUniFormListener {

    /**
     * 格子状态变化时执行的事件
     */
    void onCellStateChanged(ArrayList<String> cellIndex, int state);

    /**
     * 所有格子状态变化时执行的事件
     */
    void onAllCellStateChanged();

    /**
     * 录入表单布局底部超出预设值后的事件
     */
    void onBottomExtended();

    void onCellValueChanged(UniCell pUniCell);
}
