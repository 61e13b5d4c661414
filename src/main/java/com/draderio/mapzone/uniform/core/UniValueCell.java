/*
 * A form cell bound to one field of a named data table at a row, identified by a name of the form
 * "#table-field-row". Each constructor sets the table and field, and takes the row either from
 * that name, from a source cell plus one, from explicit arguments, or live from a PositionHolder.
 * getRowIndex gives the holder's position precedence over the stored index, and getDataRow uses
 * that index to ask the container for the row. getPanelAction reads the field's panel command from
 * the DataManager singleton.
 */
package com.draderio.mapzone.uniform.core;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.widget.listview.PositionHolder;

public class UniValueCell extends UniCell {
    private String tableName;
    private String field;
    private int rowIndex;
    private PositionHolder positionHolder;

    public UniValueCell(UniForm form, String name) {
        super(form, name);
        // Dropping the first character and splitting on "-" gives table, field and row; for
        // example "#roads-width-3" yields "roads", "width" and row 3. Table and field names
        // therefore must not contain "-", and the name needs at least three parts or indexing
        // fails.
        String[] conts = name.substring(1).split("-");
        this.tableName = conts[0];
        this.field = conts[1];
        this.rowIndex = Integer.parseInt(conts[2]);
    }

    /**
     * Builds the cell one grid row and one data row below the source, taking the format and
     * features from their copy() methods.
     */
    public UniValueCell(UniValueCell valCell) {
        super(valCell.viewContainer, "#" + valCell.tableName + "-" + valCell.field + "-" + String.valueOf(valCell.rowIndex + 1));
        this.isNullCell = valCell.isNullCell;
        this.column = valCell.column;
        this.row = valCell.row + 1;
        this.columnSpan = valCell.columnSpan;
        this.rowSpan = valCell.rowSpan;
        this.cellFormat = valCell.cellFormat.copy();
        this.cellFeatures = valCell.cellFeatures.copy();
        this.tableName = valCell.tableName;
        this.field = valCell.field;
        this.rowIndex = valCell.rowIndex + 1;
    }

    /**
     * The name records the holder's position at construction, but getRowIndex reads the holder
     * each time, so the index can later differ from the name.
     */
    public UniValueCell(IUniViewContainer viewContainer, String tableName, PositionHolder positionHolder, String fieldName) {
        super(viewContainer, "#" + tableName + "-" + fieldName + "-" + String.valueOf(positionHolder.getPosition()));
        this.tableName = tableName;
        this.positionHolder = positionHolder;
        this.field = fieldName;
    }

    public UniValueCell(UniForm form, String name, int row, int column, int rangeRow, int rangeColumn
            , int rowHeight, int columnWidth, String tabName, String fieldName, int rowIndex, UniCellFormat cellFormat) {
        super(form, name);

        this.isNullCell = false;

        this.column = column;
        this.row = row;

        this.columnSpan = rangeColumn;
        this.rowSpan = rangeRow;
        this.cellFormat = cellFormat;

        this.tableName = tabName;
        this.field = fieldName;
        this.rowIndex = rowIndex;

        // The width and height are written into the passed format object, which this cell then
        // keeps.
        cellFormat.setWidth(columnWidth);
        cellFormat.setHeight(rowHeight);
    }

    public String getTable() {
        return this.tableName;
    }

    public String getField() {
        return this.field;
    }

    public int getRowIndex() {
        // Only the PositionHolder constructor sets this holder; when present it overrides
        // rowIndex.
        if (positionHolder != null) {
            return positionHolder.getPosition();
        }

        return this.rowIndex;
    }

    public void setInputDictionaryFilter(String relateResult) {

    }

    public UniForm getForm() {
        if (viewContainer instanceof UniForm) {
            return (UniForm) viewContainer;
        }
        // Null when the container is not a UniForm.
        return null;
    }

    public IUniViewContainer getContainer() {
        return this.viewContainer;
    }

    public int getPanelAction() {
        // Stays -1 when the table or field is not known to the DataManager.
        int retVal = -1;
        DataManager dataMgr = DataManager.getInstance();
        Table tb = dataMgr.getTableByName(tableName);
        if (tb != null) {
            StructField sf = tb.getField(field);
            if (sf != null) {
                retVal = sf.getPanelCommand();
            }
        }
        return retVal;
    }

    /**
     * Has no visible effect while a PositionHolder is set, since getRowIndex reads the holder
     * first.
     */
    public void setRowIndex(int newRowIndex) {
        this.rowIndex = newRowIndex;
    }

    public DataRow getDataRow() {
        return getContainer().getDataRow(getTable(), getRowIndex());
    }
}
