/*
 * Operations a host performs on a dictionary view: reset the filter, toggle its keyboard, set the
 * choice mode, pass in selections and read the keyboard height.
 */
package com.draderio.mapzone.mzform.panel;

import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;

public interface IDictionaryView {
    void clear();

    void switchKeyboard();

    void setChoiceMode(int multiple);

    void onMultipleValueChange(ArrayList<DictionaryItem> multipleResult);

    int getKeyboardHeight();

}
