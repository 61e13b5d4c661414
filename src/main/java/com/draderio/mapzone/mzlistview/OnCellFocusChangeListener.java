package com.draderio.mapzone.mzlistview;

import android.view.View;

/**
 * 单元格焦点变化监听类
 */
public interface OnCellFocusChangeListener {

    /**
     * 焦点变化监听方法
     * @param view            当前编辑的单元格视图（可为null）
     * @param hasFocus        当前焦点状态
     */
    void onFocusChange(View view, boolean hasFocus);
}
