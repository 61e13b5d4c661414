/*
 * Callbacks through which a panel reports text changes, input, size changes and closing, and asks
 * to move to the next input.
 */
package com.draderio.mapzone.mzform.panel;

public interface IBasePanelListen {
    void next();

    boolean isLastInput();

    boolean onTextChange(String value, String cellValue);

    void onPanelSizeChange(int width, int height);

    boolean onPanelInput(IBasePanel panel, String realValue, String value);

    boolean beforePanelClose(IBasePanel panel, String value);
}
