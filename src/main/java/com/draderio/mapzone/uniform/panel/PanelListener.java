/*
 * Callbacks for a panel of type T, invoked after it shows and when it closes with its result.
 */
package com.draderio.mapzone.uniform.panel;

import com.draderio.mapzone.data.dictionary.DictionaryItem;

public interface PanelListener<T> {
    public void afterPanelShow(T panel);

    public void closePanelListener(T panel, boolean closeOk, DictionaryItem item, String value);
}
