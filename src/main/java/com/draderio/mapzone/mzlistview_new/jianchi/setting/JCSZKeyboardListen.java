/*
 * Keeps the latest filter text and passes each change on to the subclass's onInputChange. The
 * other overridden callbacks are empty, and isLastInput always answers false.
 */
package com.draderio.mapzone.mzlistview_new.jianchi.setting;

import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.mzform.panel.KeyboardListen;

public abstract class JCSZKeyboardListen implements KeyboardListen {

    private String filter = "";

    public abstract void onInputChange(String inputStr);

    @Override
    public void next() {

    }

    @Override
    public void onKeyboardChange() {

    }

    @Override
    public String getFilterStr() {
        return filter;
    }

    @Override
    public void onSizeChange() {

    }

    @Override
    public boolean onFilterChange(String inputStr) {
        // The text is stored before onInputChange runs, so getFilterStr already returns the new
        // text inside that callback. The result is false for every input.
        this.filter = inputStr;
        onInputChange(inputStr);
        return false;
    }

    @Override
    public void afterFilterFirstItem(DictionaryItem item) {
    }

    @Override
    public boolean isLastInput() {
        return false;
    }

    @Override
    public void close() {
    }
}
