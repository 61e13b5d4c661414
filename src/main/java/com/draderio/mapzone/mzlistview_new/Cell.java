package com.draderio.mapzone.mzlistview_new;

/**
 * A cell of the list grid: its row and column, and how many rows and columns it spans (one each
 * by default).
 */
public class Cell implements Cloneable {
    private int row;
    private int column;
    private int rowSpan = 1;
    private int columnSpan = 1;

    public Cell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    @Override
    public Cell clone() {
        try {
            return (Cell) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
