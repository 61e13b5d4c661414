/*
 * Keeps the cells in a list of rows, each a list of Cells, and grows or shrinks it in step with
 * the grid counts; getCell reads straight from these lists. New cells come from createCell, which
 * a subclass can override to make another Cell type. Order matters: setCols only reshapes rows
 * that exist, and rows added later by setRows take the column count current at that time.
 */
package com.draderio.mapzone.mzlistview_new;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class ListCellContainer extends CellContainer {

    private List<List<Cell>> cells = new ArrayList<>();

    /**
     * Starts with 0 rows and 0 columns and a default row height of 48 dp, for example 144 px at
     * density 3. The default width stays -1.
     */
    public ListCellContainer(Context context) {
        this(0, 0);

        float density = context.getResources().getDisplayMetrics().density;
        int defaultHeight = (int) (48 * density);
        setDefaultHeight(defaultHeight);
    }

    public ListCellContainer(int rows, int cols) {
        super(rows, cols);
    }

    public void setRows(int rows) {
        int oldRows = getGridRows();
        if (oldRows != rows) {
            // Shrinking drops rows from the end. Growing appends rows of getGridCols() new cells,
            // each numbered by its new row index.
            if (oldRows > rows) {
                while (cells.size() > rows) {
                    cells.remove(cells.size() - 1);
                }
            } else {
                int cols = getGridCols();
                while (cells.size() < rows) {
                    int currentRow = cells.size();
                    List<Cell> row = new ArrayList<>();
                    for (int j = 0; j < cols; j++) {
                        row.add(createCell(currentRow, j));
                    }
                    cells.add(row);
                }
            }
            setGridRows(rows);
        }
    }

    public void setCols(int cols) {
        int oldCols = getGridCols();
        // Columns are removed from or appended to the end of every existing row.
        if (oldCols != cols) {
            if (oldCols > cols) {
                for (List<Cell> row : cells) {
                    while (row.size() > cols) {
                        row.remove(row.size() - 1);
                    }
                }
            } else {
                for (int rowIndex = 0; rowIndex < cells.size(); rowIndex++) {
                    List<Cell> row = cells.get(rowIndex);
                    while (row.size() < cols) {
                        row.add(createCell(rowIndex, row.size()));
                    }
                }
            }
            setGridCols(cols);
        }
    }

    public Cell createCell(int row, int col) {
        return new Cell(row, col);
    }

    public int getRows() {
        return getGridRows();
    }

    public int getCols() {
        return getGridCols();
    }

    public List<Cell> getRow(int position) {
        return cells.get(position);
    }

    @Override
    public Cell getCell(int row, int col) {
        // cells.get throws for a row index outside the list, so the null check only covers a null
        // stored row.
        List<Cell> cs = cells.get(row);
        return cs != null ? cs.get(col) : null;
    }
}
