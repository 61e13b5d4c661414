/*
 * A cell that holds fixed label content and no bound data. The full constructor sets its grid
 * position and spans, and writes the row height and column width into the format it is given.
 */
package com.draderio.mapzone.uniform.core;

public class UniLabelCell extends UniCell {
    public UniLabelCell(UniForm form, String name) {
        super(form, name);
    }

    public UniLabelCell(UniForm form, String name, int row, int column, int rowSpan, int columnSpan, int rowHeight, int columnWidth, UniCellFormat cellFormat) {
        super(form, name);
        isNullCell = false;
        this.column = column;
        this.row = row;
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.cellFormat = cellFormat;

        cellFormat.setWidth(columnWidth);
        cellFormat.setHeight(rowHeight);
    }
}
