/*
 * Reads an .xls workbook with JExcelApi and turns its first sheet into an MzList of columns: row 0
 * holds titles and row 1 holds tags of the form "#table-field". A column's width comes from the
 * sheet's column widths, summed over a merged tag cell, and its title and value styles come from
 * the cells' fonts, alignment and colours. An optional second sheet lists tags beside letter codes
 * that set each column's YN state by matching Column.getValueTag.
 */
package com.draderio.mapzone.mzlistview;

import android.view.Gravity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jxl.Range;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.CellFormat;
import jxl.format.Colour;
import jxl.format.Font;
import jxl.format.RGB;
import jxl.read.biff.BiffException;

public class ExcelListParser {

    /**
     * Returns null if the file is missing or unreadable, has no sheets or fewer than two rows, or
     * a tag cell lacks "#" or a field after "-". An opened workbook is closed on every return path.
     */
    public MzList parseList(String excelPath) {
        MzList mzList = null;
        Workbook workbook = openWorkbook(excelPath);
        if (workbook != null) {
            Sheet[] sheets = workbook.getSheets();

            if (sheets.length <= 0) {
                workbook.close();
                return mzList;
            }

            Sheet contentSheet = sheets[0];

            if (contentSheet.getRows() < 2) {
                workbook.close();
                return mzList;
            }

            mzList = readExcelContent(contentSheet);
            // States are applied only when the content sheet parsed; columns whose tag is not
            // listed keep their default state.
            if (mzList != null && sheets.length > 1) {
                Sheet YNSheet = sheets[1];

                HashMap<String, Integer> YNMap = getYNMap(YNSheet);
                if (YNMap.size() > 0) {
                    ArrayList<Column> columns = mzList.getColumns();
                    for (Column column : columns) {
                        Integer YN = YNMap.get(column.getValueTag());
                        if (YN != null) {
                            column.setYNState(YN);
                        }
                    }
                }
            }

            workbook.close();
        }

        return mzList;
    }

    /**
     * Fewer than two columns gives an empty map. The scan goes row by row, left to right, and
     * stops at the first cell starting with "#" and containing "-"; the last column is not
     * scanned, so a state cell always exists to its right. Every row from there down becomes an
     * entry, blank rows included, and a repeated tag takes its lowest row's state.
     */
    private HashMap<String, Integer> getYNMap(Sheet YNSheet) {
        HashMap<String, Integer> YNMap;
        int columns = YNSheet.getColumns();
        if (columns < 2) {
            YNMap = new HashMap<>();
            return YNMap;
        }

        int rows = YNSheet.getRows();
        int tagRow = -1;
        int cellColumn = -1;
        label:
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns - 1; c++) {
                jxl.Cell cell = YNSheet.getCell(c, r);
                String name = cell.getContents();
                if (name.startsWith("#") && name.contains("-")) {
                    tagRow = r;
                    cellColumn = c;
                    break label;
                }
            }
        }

        YNMap = new HashMap<>();
        // 未找到标签单元格时 tagRow 为 -1，不读取
        for (int r = tagRow; tagRow >= 0 && r < rows; r++) {
            jxl.Cell tagCell = YNSheet.getCell(cellColumn, r);
            jxl.Cell YNCell = YNSheet.getCell(cellColumn + 1, r);
            // Codes are trimmed and upper-cased, so " y " counts as Y; an unknown code or an empty
            // cell gives NORMAL.
            String YN = YNCell.getContents().trim().toUpperCase();
            int YNState = Cell.YNSTATE_NORMAL;
            switch (YN) {
                case "Y":
                    YNState = Cell.YNSTATE_NOTNULL;
                    break;
                case "N":
                    YNState = Cell.YNSTATE_WARNING_WRITE;
                    break;
                case "R":
                    YNState = Cell.YNSTATE_READONLY;
                    break;
                case "A":
                    YNState = Cell.YNSTATE_NORMAL;
                    break;
            }

            YNMap.put(tagCell.getContents(), YNState);
        }

        return YNMap;
    }

    /**
     * Widths stay in the sheet's raw units and are passed to Column unscaled. For example, widths
     * 10, 20 and 30 with the tag cell of column 1 merged across columns 1 and 2 give column 1 a
     * width of 50, and column 2 is skipped because it is not the merge's top-left cell.
     */
    private MzList readExcelContent(Sheet contentSheet) {
        int columns = contentSheet.getColumns();

        int[] colsWidth = new int[columns];
        int sumWidth = 0;
        for (int c = 0; c < columns; c++) {
            colsWidth[c] = contentSheet.getColumnWidth(c);
            sumWidth += colsWidth[c];
        }

        MzList mzList = new MzList();
        for (int c = 0; c < columns; c++) {
            jxl.Cell nameCell = contentSheet.getCell(c, 0);
            jxl.Cell tagCell = contentSheet.getCell(c, 1);

            float cellWidth;
            Range range = getInsertRange(contentSheet, tagCell);
            if (range != null) {
                if (!range.getTopLeft().equals(tagCell))
                    continue;
                int mergeWidth = 0;
                int rangeColumn = range.getBottomRight().getColumn() -
                        range.getTopLeft().getColumn() + 1;
                for (int i = c; i < c + rangeColumn; i++) {
                    mergeWidth += colsWidth[i];
                }
                cellWidth = mergeWidth;

            } else {
                cellWidth = colsWidth[c];
            }


            String name = nameCell.getContents().trim();
            String tag = tagCell.getContents().trim();
            // A single malformed tag discards the whole list instead of skipping that column.
            if (!tag.startsWith("#")) {
                return null;
            }
            // Only the first two parts are used, e.g. "#T-F-x" gives table "T" and field "F".
            String[] arr = tag.substring(1).split("-");
            if (arr.length < 2) {
                return null;
            }
            String tableName = arr[0];
            String field = arr[1];

            Column column = new Column(name, tableName, field, cellWidth);
            column.setValueTag(tag);

            CellStyle nameStyle = cellFormat2CellStyle(nameCell.getCellFormat());
            CellStyle tagStyle = cellFormat2CellStyle(tagCell.getCellFormat());


            column.setTitleStyle(nameStyle);
            column.setValueStyle(tagStyle);

            mzList.addColumn(column);
        }

        return mzList;
    }

    /**
     * A null format gives a null style. Point size is scaled by 1.5, so 10pt becomes 15, and a
     * bold weight of 700 or more counts as bold. Alignment value 2 gives centred text and 3
     * right-aligned text; any other value is left-aligned, vertically centred.
     */
    public CellStyle cellFormat2CellStyle(CellFormat format) {
        CellStyle cellStyle = null;
        if (format != null) {
            Font font = format.getFont();
            float textSize = font.getPointSize() * 1.5f;
            int textColor = colour2Color(font.getColour());
            boolean textBold = font.getBoldWeight() >= 700;

            Alignment alignment = format.getAlignment();
            int textGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            switch (alignment.getValue()) {
                case 0:
                    textGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    break;
                case 2:
                    textGravity = Gravity.CENTER;
                    break;
                case 3:
                    textGravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    break;
            }


            int bg = colour2Color(format.getBackgroundColour());
            int borderColor = colour2Color(format.getBorderColour(Border.LEFT));

            cellStyle = new CellStyle(textSize, textColor, textGravity, textBold, bg, borderColor);
        }

        return cellStyle;
    }


    /**
     * Packs the colour's default palette RGB into an opaque ARGB int, e.g. (255, 0, 0) gives
     * 0xffff0000.
     */
    private int colour2Color(Colour xlsColor) {
        RGB rgb = xlsColor.getDefaultRGB();
        return 0xff000000 | rgb.getRed() << 16 | rgb.getGreen() << 8 | rgb.getBlue();
    }

    /**
     * Returns the first merged range containing the cell, or null if the cell is in no merge.
     */
    private Range getInsertRange(Sheet sheet, jxl.Cell cell) {
        Range[] ranges = sheet.getMergedCells();
        int x = cell.getColumn();
        int y = cell.getRow();

        for (Range range : ranges) {
            int topR = range.getTopLeft().getRow();
            int topC = range.getTopLeft().getColumn();

            int bottomR = range.getBottomRight().getRow();
            int bottomC = range.getBottomRight().getColumn();
            if (x >= topC && x <= bottomC &&
                    y >= topR && y <= bottomR) {
                return range;
            }
        }

        return null;
    }

    /**
     * A missing file, or one jxl fails to read, gives null; read errors are printed and not
     * thrown.
     */
    private Workbook openWorkbook(String src) {
        File file = new File(src);
        Workbook workbook = null;
        try {
            if (file.exists()) {
                workbook = Workbook.getWorkbook(file);
            }

        } catch (BiffException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return workbook;
    }
}
