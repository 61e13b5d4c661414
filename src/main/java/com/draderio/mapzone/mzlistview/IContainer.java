/*
 * Declares row-and-field access to a list's cells, data rows, string values and YN states, plus a
 * step to the next editable cell, so callers can edit a list without knowing how rows are stored.
 */
package com.draderio.mapzone.mzlistview;

import com.draderio.mapzone.data.core.DataRow;

public interface IContainer {
    public Cell getCell(String fieldString, int index);

    public DataRow getDataRow(int index);

    public void updateDataRow(int index, DataRow dataRow);

    public String getValue(String field, int index);

    public void setValue(String field, int index, String value);

    public Cell getNextEditableCell(Cell cell);

    public int getYNState(String fieldName, int index);

    public void setYNState(String fieldString, int index, int YNState);
}
