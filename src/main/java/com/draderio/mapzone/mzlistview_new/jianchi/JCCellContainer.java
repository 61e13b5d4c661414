/*
 * A ListCellContainer whose cells are all EditCells bound to one StructField, which is supplied
 * through setStrainsField.
 */
package com.draderio.mapzone.mzlistview_new.jianchi;

import android.content.Context;

import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.ListCellContainer;
import com.draderio.mapzone.mzlistview_new.editlist.EditCell;

public class JCCellContainer extends ListCellContainer {
    private StructField strainsField;

    public JCCellContainer(Context context) {
        super(context);
    }

    public void setStrainsField(StructField strainsField) {
        this.strainsField = strainsField;
    }

    @Override
    public Cell createCell(int row, int column) {
        // The field is read when each cell is created, so cells made before setStrainsField get
        // null, and a later change affects only new cells.
        EditCell editCell = new EditCell(row, column);
        editCell.setStructField(strainsField);
        return editCell;
    }
}
