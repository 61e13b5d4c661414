/*
 * List cell container whose cells are all EditCells bound to the one field given through
 * setStrainsField. Call setStrainsField before cells are created, since createCell passes the
 * field's current value, null if never set.
 */
package com.draderio.mapzone.mzlistview_new.jianchi2;

import android.content.Context;

import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.ListCellContainer;
import com.draderio.mapzone.mzlistview_new.editlist.EditCell;

public class JCCellContainer extends ListCellContainer {
    private  StructField strainsField;
    public JCCellContainer(Context context) {
        super(context);
    }

    public void setStrainsField(StructField strainsField){
        this.strainsField = strainsField;
    }

    @Override
    public Cell createCell(int row, int column) {
        EditCell cell = new EditCell(row, column);
        cell.setStructField(strainsField);
        return cell;
    }
}
