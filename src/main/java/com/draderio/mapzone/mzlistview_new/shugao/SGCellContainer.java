/*
 * Builds editable cells for the species grid, where each species owns two adjacent columns and
 * every cell gets the field that matches its column's parity.
 */
package com.draderio.mapzone.mzlistview_new.shugao;

import android.content.Context;

import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.ListCellContainer;
import com.draderio.mapzone.mzlistview_new.editlist.EditCell;

public class SGCellContainer extends ListCellContainer {
    private SGListListen sgListen;
    private StructField[] structFields;

    public SGCellContainer(Context context) {
        super(context);
    }

    public void setSgListen(SGListListen sgListen) {
        this.sgListen = sgListen;
    }

    public void setStructFields(StructField[] structFields) {
        this.structFields = structFields;
    }

    /**
     * Even columns take structFields[0] and odd ones structFields[1], so column 5 gets index 1.
     * setStructFields must run first.
     */
    @Override
    public Cell createCell(int rowIndex, int colIndex) {
        EditCell cell = new EditCell(rowIndex, colIndex);
        cell.setStructField(structFields[colIndex % 2]);
        return cell;
    }
}
