package com.draderio.mapzone.uniform.panel2.utils;

/**
 * Receives soft keyboard events: a size change when it appears, then close.
 */
public interface InputPanelListen {

    /**
     * 触发软键盘出现后动作
     * @param x 横向偏移像素数
     * @param y 主视图显示局域高度
     */
    void onPanelSizeChange(int x, int y);

    /**
     * 触发软键盘关闭后动作
     */
    void onPanelclose();
}
