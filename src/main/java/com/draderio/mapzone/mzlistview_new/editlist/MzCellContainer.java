/*
 * Cell container that sets only a default row height of 48 density-independent pixels and reports
 * no rows, columns or cells of its own.
 */
package com.draderio.mapzone.mzlistview_new.editlist;

import android.content.Context;
import android.util.DisplayMetrics;

import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.ListCellContainer;

public class MzCellContainer extends ListCellContainer {
    /*________Constructor________________________________________________________________Constructor__*/
    public MzCellContainer(Context context) {
        super(0, 0);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Converted to pixels and truncated, e.g. a density of 2.0 gives 96 and 1.33 gives 63.
        int height = (int) (48 * dm.density);
        setDefaultHeight(height);
    }

    /*__Methods__Override_______________________________________________________________Methods_Override__*/
    @Override
    public int getRows() {
        return 0;
    }

    @Override
    public int getCols() {
        return 0;
    }

    @Override
    public Cell getCell(int row, int col) {
        return null;
    }
}
