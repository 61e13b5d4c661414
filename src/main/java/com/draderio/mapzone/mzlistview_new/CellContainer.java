/*
 * A grid of rows and columns with per-row heights and per-column widths. Any row or column without
 * a positive stored size falls back to a default, and subclasses supply the cells through getCell.
 * A cell's height or width is the sum of the sizes of the rows or columns it spans. The
 * two-argument constructor sets both defaults to -1, so unset sizes read -1 until a default is
 * given.
 */
package com.draderio.mapzone.mzlistview_new;

import android.util.SparseIntArray;

public abstract class CellContainer {

    private int gridRows;
    private int gridCols;

    private SparseIntArray colWidths;
    private SparseIntArray rowHeights;

    private int defaultWidth;
    private int defaultHeight;

    public CellContainer(int rows, int cols) {
        this(rows, cols, -1, -1);
    }

    public CellContainer(int rows, int cols, int defaultHeight, int defaultWidth) {
        colWidths = new SparseIntArray();
        rowHeights = new SparseIntArray();

        setGridRows(rows);
        setGridCols(cols);

        this.defaultHeight = defaultHeight;
        this.defaultWidth = defaultWidth;
    }

    /**
     * Stores the given arrays themselves, so setColumnWidth writes into the caller's array, and
     * leaves both defaults at 0. Row heights can only be supplied through this constructor.
     */
    public CellContainer(int rows, int cols,
                         SparseIntArray rowHeights, SparseIntArray colWidths) {
        gridRows = rows;
        gridCols = cols;
        this.rowHeights = rowHeights;
        this.colWidths = colWidths;
    }

    public void setColumnWidth(int col, int width) {
        colWidths.put(col, width);
    }

    public void setDefaultHeight(int defaultHeight) {
        this.defaultHeight = defaultHeight;
    }

    public void setDefaultWidth(int defaultWidth) {
        this.defaultWidth = defaultWidth;
    }

    protected void setGridRows(int rows) {
        if (gridRows != rows) {
            gridRows = rows;
        }
    }

    public int getGridRows() {
        return gridRows;
    }

    public int getGridCols() {
        return gridCols;
    }

    protected void setGridCols(int cols) {
        if (gridCols != cols) {
            gridCols = cols;
        }
    }

    public abstract Cell getCell(int row, int col);

    public int getRowHeight(int row) {
        // A stored zero or negative value counts as unset. For example, a stored 0 with default 96
        // returns 96.
        int h = rowHeights.get(row, -1);
        if (h <= 0) {
            h = defaultHeight;
        }
        return h;
    }

    public int getColumnWidth(int col) {
        int w = colWidths.get(col, -1);
        if (w <= 0) {
            w = defaultWidth;
        }
        return w;
    }

    /**获得Cell的高度*/
    public int getCellHeight(Cell cell) {
        int height = 0;
        int row = cell.getRow();
        int rowSpan = cell.getRowSpan();
        // Example: a cell at row 2 spanning 2 rows with heights 48 and 60 gives 108. A span of 0
        // gives 0.
        for (int i = 0; i < rowSpan; ++i) {
            height += getRowHeight(row + i);
        }

        return height;
    }

    /**获得Cell的宽度*/
    public int getCellWidth(Cell cell) {
        int width = 0;
        int col = cell.getColumn();
        // This local holds the column span despite its name.
        int rowSpan = cell.getColumnSpan();
        for (int i = 0; i < rowSpan; ++i) {
            width += getColumnWidth(col + i);
        }

        return width;
    }

    public int getDefaultHeight() {
        return defaultHeight;
    }

    public int getDefaultWidth() {
        return defaultWidth;
    }
}
