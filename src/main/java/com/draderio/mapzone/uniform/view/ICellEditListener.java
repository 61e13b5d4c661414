package com.draderio.mapzone.uniform.view;

import android.view.View;

import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniLabelCell;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.Uni_BasePanel;
import com.draderio.mapzone.uniform.panel2.utils.Uni_BaseFragment;

/**
 * 通用录入格子事件监听
 *
 */
public interface ICellEditListener {
    /***
     * 预显示格子前的事件
     */
    void onPreDrawCell(UniCell pUniCell, View view);

    /**
     * 点击标签格子的事件，用于点击标签格子时执行相应的动作
     */
    void onclickLabelCell(UniLabelCell labelCell, View cellView);

    /**
     * 点击不可编辑格子前的事件
     */
    void onClickUnEditableCell(UniValueCell pUniValueCell);

    /**
     * 值变化前的事件,返回值为是否继续执行事件
     */
    boolean beforeCellChanged(UniValueCell pUniValueCell);

    /**
     * 值正在变化的事件，返回值将作为是否允许编辑的条件，返回false时表示不允许编辑。
     */
    boolean onCellChanging(UniValueCell pUniCell, String value);

    /**
     * 值变化后的事件
     */
    void afterCellChanged(UniCell pUniCell, String oldValue);

    /**
     * 打开新面板
     *
     * @param targetPanel        打开的面板，必须为Uni_BasePanel对子类
     */
    void openPanel(Uni_BasePanel targetPanel);

    /**
     * 打开新面板
     *
     * @param targetFragmentObj      打开的面板，必须为Uni_BaseFragment对子类
     */
    void openFragment(Uni_BaseFragment targetFragmentObj);
}
