/*
 * Editable list data provider that adds titles; the row-and-column overload defers to the
 * column-only one, which returns an empty string unless overridden.
 */
package com.draderio.mapzone.mzlistview_new.editlist;

import android.content.Context;

import com.draderio.mapzone.mzlistview_new.MzDataProvider;

public abstract class MzListDataProvider extends MzDataProvider {
    public MzListDataProvider(Context context) {
        super(context);
    }

    @Deprecated
    public String getTitleName(int column) {
        return "";
    }

    public String getTitleName(int row,int column){
        return getTitleName(column);
    }
}
