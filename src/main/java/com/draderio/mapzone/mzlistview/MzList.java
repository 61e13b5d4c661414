/*
 * Holds a list's columns and its rows, and builds one Cell per column for every added row. datas
 * and cells grow and shrink together, so row i's cells are always at cells index i. fieldIndexs
 * turns a field name into a column index, and getCell and getNextCell depend on it. add, addAll,
 * remove and setDatas tell the size-change listener afterwards, but reset does not.
 * getNextEditableCell scans row by row, left to right, starting after the given cell.
 */
package com.draderio.mapzone.mzlistview;

import android.text.TextUtils;
import android.util.SparseArray;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;
import java.util.HashMap;

public class MzList implements IContainer {
    private IListSizeChangeListen sizeChangeListen;
    private String tableName;
    private ArrayList<Column> columns = new ArrayList<>();
    private ArrayList<DataRow> datas = new ArrayList<>();
    /**
     * Entry i holds row i's cells, keyed by column index.
     */
    private ArrayList<SparseArray<Cell>> cells = new ArrayList<>();
    /**
     * Maps a field name to its column index; with duplicate field names the later column wins.
     */
    private HashMap<String, Integer> fieldIndexs = new HashMap<>();
    public static final String EXCEL_TAG_LIST = "LIST";

    public MzList() {
        super();
    }

    public MzList(ArrayList<Column> columns) {
        this("", columns);
    }

    public MzList(String tName, ArrayList<Column> columns) {
        this.tableName = tName;
        setColumns(columns);
    }

    public String getTableName() {
        // TextUtils.isEmpty also accepts null, so a list with no name uses its first column's
        // table name.
        if (TextUtils.isEmpty(tableName))
            if (columns != null && columns.size() > 0) {
                return columns.get(0).getTableName();
            }
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Columns are indexed by list position here and their own index is not set. Rows added earlier
     * keep the cells built for the old columns.
     */
    public void setColumns(ArrayList<Column> columns) {
        this.columns = columns;
        fieldIndexs.clear();
        int index = 0;
        for (Column v : columns) {
            fieldIndexs.put(v.getField(), index++);
        }
    }

    public void addColumn(Column column) {
        columns.add(column);
        // addColumn's index equals its list position. Rows that already exist get no cell for it,
        // so getCell returns null for them.
        column.setIndex(columns.size() - 1);
        fieldIndexs.put(column.getField(), column.getIndex());
    }

    public ArrayList<Column> getColumns() {
        return columns;
    }

    public void setDatas(ArrayList<DataRow> newDatas) {
        // An empty newDatas simply clears the list, and the listener is still told.
        datas.clear();
        cells.clear();
        for (DataRow data : newDatas) {
            addOneItem(data);
        }
        if (sizeChangeListen != null) {
            // The listener receives the caller's list, not the internal copy.
            sizeChangeListen.onSizeChange(newDatas);
        }
    }

    public ArrayList<DataRow> getDatas() {
        return this.datas;
    }

    public void setSizeChangeListen(IListSizeChangeListen sizeChangeListen) {
        this.sizeChangeListen = sizeChangeListen;
    }

    public DataRow get(int position) {
        return this.datas.get(position);
    }

    public int size() {
        return this.datas.size();
    }

    public void add(DataRow newData) {
        addOneItem(newData);
        if (sizeChangeListen != null) {
            sizeChangeListen.onSizeChange(datas);
        }
    }

    private void addOneItem(DataRow data) {
        datas.add(data);
        // Each new cell is given the row index it gets at the end of the list.
        int row = datas.size() - 1;
        SparseArray<Cell> rowCells = new SparseArray<>();
        for (Column column : columns) {
            Cell cell = new Cell(this, row, column);
            // Cells are keyed by Column.getIndex(), while lookups go through fieldIndexs. Both
            // must agree with the column's position in the list.
            rowCells.put(column.getIndex(), cell);
        }
        cells.add(rowCells);
    }

    public DataRow remove(int position) {
        DataRow row = datas.remove(position);
        // Removes the matching cell row, so later rows shift down in both lists.
        cells.remove(position);
        if (sizeChangeListen != null) {
            sizeChangeListen.onSizeChange(datas);
        }
        return row;
    }

    public void addAll(ArrayList<DataRow> newItems) {
        for (DataRow data : newItems) {
            addOneItem(data);
        }
        if (sizeChangeListen != null) {
            sizeChangeListen.onSizeChange(datas);
        }
    }

    @Override
    public DataRow getDataRow(int index) {
        return get(index);
    }

    @Override
    public void updateDataRow(int index, DataRow dataRow) {
        // Only the data is replaced; the row's cells are kept.
        datas.set(index, dataRow);
    }

    @Override
    public Cell getCell(String fieldString, int index) {
        // A row index past the end gives null. A field name missing from fieldIndexs unboxes a
        // null Integer and throws NullPointerException.
        return (index < cells.size()) ? cells.get(index).get(fieldIndexs.get(fieldString)) : null;
    }

    @Override
    public String getValue(String field, int index) {
        // A row index past the end gives null instead of throwing.
        return (index >= datas.size()) ? null : datas.get(index).getValue(field);
    }

    @Override
    public void setValue(String field, int index, String value) {
        if (index >= datas.size()) {
            return;
        }
        DataRow row = datas.get(index);
        if (row != null) {
            row.setValue(field, value);
        }
    }

    @Override
    public int getYNState(String fieldName, int index) {
        Cell cell = getCell(fieldName, index);
        // A missing cell reads as state 0.
        return cell == null ? 0 : cell.getYNState();
    }

    public void setYNState(String fieldName, int index, int YNState) {
        Cell cell = getCell(fieldName, index);
        if (cell != null) {
            cell.setYNState(YNState);
        }
    }

    public Cell getNextEditableCell(Cell cell) {
        // Each step moves forward one cell, so the loop ends at the first editable cell or at null
        // after the last row.
        while (true) {
            cell = getNextCell(cell);
            if (cell == null) {
                return null;
            } else if (cell.isEditable()) {
                return cell;
            }
        }
    }

    // Next column of the same row, or the first column of the next row.
    private Cell getNextCell(Cell cell) {
        int position = cell.getPosition();
        int columnIndex = fieldIndexs.get(cell.getField());
        // With 3 columns, a cell at row 2, column 2 moves to row 3, column 0. If row 3 does not
        // exist, the result is null.
        if (columnIndex >= columns.size() - 1) {
            position++;
            columnIndex = 0;
        } else {
            columnIndex++;
        }
        return (position > (cells.size() - 1)) ? null : cells.get(position).get(columnIndex);
    }

    public void reset() {
        // Clears rows without telling the size-change listener; columns and field indexes stay.
        datas.clear();
        cells.clear();
    }
}
