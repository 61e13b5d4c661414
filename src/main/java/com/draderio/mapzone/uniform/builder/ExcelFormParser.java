/*
 * Builds a UniForm from an Excel workbook read with jxl. Sheet 0 is the form layout: each cell
 * becomes a label cell, a value cell (text containing '#') or a null placeholder for a non-first
 * cell of a merged range. Spans, widths and heights for these cells come from the sheet. Optional
 * sheets 1 and 2 add relate rules and sheet 3 adds check rules, all attached after the layout is
 * built. Every workbook that opens is closed before ParserFrom returns.
 */
package com.draderio.mapzone.uniform.builder;

import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniLabelCell;
import com.draderio.mapzone.uniform.core.UniNullCell;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.rule.UniCheckRule;
import com.draderio.mapzone.uniform.rule.UniRelateRule;
import com.draderio.mapzone.uniform.rule.UniRelateType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jxl.Cell;
import jxl.Range;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class ExcelFormParser implements IFormParser {
    /**
     * Classifies a cell against the sheet's merged ranges as one of three cases: the top-left cell
     * of a range, another cell covered by a range, or a cell outside every range.
     */
    private enum CellMergeType{
        CellMerged_First,
        CellMerged_Sub,
        CellUnMerged
    }
    /**
     * Returns null when the file cannot be opened or has no sheets. Sheet 2 is read only when
     * sheet 1 exists, because its rules are appended to sheet 1's list before that list is added
     * to the form.
     */
    @Override
    public UniForm ParserFrom(String src) {
        UniForm form = null;
        Workbook book = openWorkbook(src);
        if (book != null) {
            if (book.getSheets().length == 0) {
                book.close();
            } else {
                try {
                Sheet sheet = book.getSheet(0);
                form = readExcelContent(sheet);
                // rules
                if (book.getSheets().length >= 2) {
                    Sheet ruleInputYN = book.getSheet(1);
                    ArrayList<UniRelateRule> relateRules = parseInputYNRules(ruleInputYN);
                    // relate
                    if (book.getSheets().length >= 3) {
                        Sheet ruleInputRelate = book.getSheet(2);
                        ArrayList<UniRelateRule> relateRules2 = parseInputRelateRules(ruleInputRelate);
                        relateRules.addAll(relateRules2);
                    }
                    // add rules
                    form.addRelateRules(relateRules);
                }
                // check
                if (book.getSheets().length >= 4) {
                    Sheet sheetCheckRules = book.getSheet(3);
                    ArrayList<UniCheckRule> checkRules = parseCheckRules(sheetCheckRules);
                    form.addCheckRules(checkRules);
                }
                } finally {
                    book.close();
                }
            }
        }
        return form;
    }
    /**
     * This parser does not build forms from a table name; this overload always returns null.
     */
    @Override
    public UniForm ParserForm(String tableName, String src){
        return null;
    }
    /**
     * Walks the sheet row by row and appends one cell per grid position, so every position of the
     * rows x cols form is filled. A row's width is the sum of the formatted widths of its
     * non-placeholder cells, and the form width is the widest row.
     */
    private UniForm readExcelContent(Sheet sheet){
        int rows = sheet.getRows();
        int cols = sheet.getColumns();
        UniForm form = new UniForm(rows, cols);
        //获取列宽
        int[] colsWidth = new int[cols];
        for (int i = 0; i < cols; i++)
            colsWidth[i] = sheet.getColumnWidth(i);
        int formWidth = 0;
        for (int i = 0; i < rows; i++) {
            int currentRowWidth = 0;
            for (int j = 0; j < cols; j++) {
                Cell currCell = sheet.getCell(j, i);
                CellMergeType mergeType = inMergeBodyState(sheet, currCell);
                if (mergeType == CellMergeType.CellMerged_Sub){
                    // A covered cell of a merged range gets a placeholder tagged N_row_col, for
                    // example N_2_3, so the grid stays complete.
                    UniCell formCell = new UniNullCell(form, "N_" + String.valueOf(i) + "_" + String.valueOf(j));
                    form.appendCell(i, j, formCell);
                }
                else {
                    UniCell formCell;
                    // The tag decides the cell kind: text containing '#' makes a value cell, and
                    // any other text makes a label cell.
                    String newCellTag = getNewCellTag(sheet, currCell);
                    if (isValueCell(newCellTag))
                        formCell = new UniValueCell(form, newCellTag);
                    else
                        formCell = new UniLabelCell(form, newCellTag);
                    formCell.setContent(newCellTag);
                    formCell.column = currCell.getColumn();
                    formCell.row = currCell.getRow();
                    float cellWidth = 0;
                    // An unmerged cell spans one row and one column and takes its own column's
                    // width.
                    if(mergeType == CellMergeType.CellUnMerged) {
                        formCell.columnSpan = 1;
                        formCell.rowSpan = 1;
                        cellWidth = colsWidth[j];
                    }
                    if (mergeType == CellMergeType.CellMerged_First) {
                        // A range's first cell takes the range's spans and the sum of the widths
                        // of its columns. For example, a range over three columns with widths 10,
                        // 12 and 8 gives columnSpan 3 and width 30. Index 0 of the list is the row
                        // span and index 1 is the column span.
                        ArrayList<Integer> rangeAttrs = inMergeBodyPosition(sheet, currCell);
                        formCell.columnSpan = rangeAttrs.get(1);
                        formCell.rowSpan = rangeAttrs.get(0);
                        int mergeWidth = 0;
                        for (int k = j; k < formCell.columnSpan + j; k++)
                            mergeWidth += colsWidth[k];
                        cellWidth = mergeWidth;
                    }
                    // The height is the height of the cell's own row, even for a range that spans
                    // several rows.
                    float cellHeight = sheet.getRowHeight(currCell.getRow());
                    formCell.cellFormatFromExcelCell(currCell.getCellFormat(), currCell.getCellFeatures(), cellWidth, cellHeight);
                    // The row width is read back from the format built by cellFormatFromExcelCell,
                    // not from cellWidth.
                    currentRowWidth += formCell.cellFormat.getWidth();
                    form.appendCell(i, j, formCell);
                }
            }
            formWidth = Math.max(formWidth,currentRowWidth);
        }
        // analysisForm runs only after every cell and the form width are in place.
        form.setFormWidth(formWidth);
        form.analysisForm();
        return form;
    }
    /**
     * Reads a grid of yes/no relate rules in which each column from 2 onward is one rule. Row 0 of
     * that column holds the condition's tags and row 1 holds the condition. Each row from 2 down
     * pairs the tag in column 1 with this column's value: tags #A and #B with values Y and N give
     * "#A-Y,#B-N". The result-tags argument is passed as an empty string.
     */
    private ArrayList<UniRelateRule> parseInputYNRules(Sheet sheet){
        ArrayList<UniRelateRule> relateRules = new ArrayList<>();
        int rows = sheet.getRows();
        int cols = sheet.getColumns();
        if (rows < 2 || cols < 2)
            return relateRules;
        for (int col = 2; col < cols; col++) {
            String condition = sheet.getCell(col, 1).getContents().trim();
            String tagsInCondition = sheet.getCell(col, 0).getContents().trim();
            StringBuilder relateResult = new StringBuilder();
            String tagsInRelateResult = "";
            for (int row = 2; row < rows; row++) {
                // A comma is written only before the second and later entries.
                relateResult.append(relateResult.length() > 0 ? ",": "");
                String tagValue = sheet.getCell(1, row).getContents().trim();
                relateResult.append(tagValue);
                relateResult.append("-");
                relateResult.append(sheet.getCell(col, row).getContents().trim());
            }
            UniRelateRule relateRule = new UniRelateRule(UniRelateType.UniRelateInputYN,
                    condition, tagsInCondition,
                    relateResult.toString(), tagsInRelateResult);
            relateRules.add(relateRule);
        }
        return relateRules;
    }
    /**
     * Reads one relate rule per row, skipping header row 0. Column 1 is the condition, column 2
     * the type text, column 3 the result, column 4 the condition tags and column 5 the result
     * tags.
     */
    private ArrayList<UniRelateRule> parseInputRelateRules(Sheet sheet){
        ArrayList<UniRelateRule> releateRules = new ArrayList<>();
        int rows = sheet.getRows();
        int cols = sheet.getColumns();
        if (rows < 1 || cols < 1)
            return releateRules;
        for (int row = 1; row < rows; row++) {
            String condition = sheet.getCell(1, row).getContents().trim();
            String strRelateType = sheet.getCell(2, row).getContents().trim();
            String relateResult = sheet.getCell(3, row).getContents().trim();
            String tagsInCondition = sheet.getCell(4, row).getContents().trim();
            String tagsInRelateResult = sheet.getCell(5, row).getContents().trim();
            UniRelateType type = UniRelateType.UniRelateDictioarySubset;
            // Only the two recognised type labels produce a rule, as a dictionary subset or a
            // calculated value; any other text skips the row through continue.
            switch (strRelateType){
                case "字典过滤":{
                    type = UniRelateType.UniRelateDictioarySubset;
                }
                break;
                case "字段计算":{
                    type = UniRelateType.UniRelateCalcValue;
                }
                break;
                default:{
                    continue;
                }
            }
            UniRelateRule relateRule = new UniRelateRule(type,
                    condition, tagsInCondition,
                    relateResult.toString(), tagsInRelateResult);
            releateRules.add(relateRule);
        }
        return releateRules;
    }
    /**
     * Reads one check rule per row starting at row 0, so no header row is skipped. The constructor
     * receives column 0 with its tags from column 2, then column 1 with its tags from column 3.
     */
    private ArrayList<UniCheckRule> parseCheckRules(Sheet sheet){
        ArrayList<UniCheckRule> checkRules = new ArrayList<>();
        int rows = sheet.getRows();
        int cols = sheet.getColumns();
        if (rows < 1 || cols < 1)
            return checkRules;
        for (int row = 0; row < rows; row++) {
            String conditionA = sheet.getCell(0, row).getContents().trim();
            String conditionB = sheet.getCell(1, row).getContents().trim();
            String tagsInconditionA = sheet.getCell(2, row).getContents().trim();
            String tagsInConditionB = sheet.getCell(3, row).getContents().trim();
            String strCheckType = sheet.getCell(4, row).getContents().trim();
            String strCheckMessage = sheet.getCell(5, row).getContents().trim();
            String strSaveChecked = sheet.getCell(6, row).getContents().trim();
            UniCheckRule checkRule = new UniCheckRule(conditionA, tagsInconditionA,
                                                        conditionB, tagsInConditionB);
            checkRules.add(checkRule);
        }
        return checkRules;
    }
    /**
     * Returns [rowSpan, columnSpan] for the top-left cell of the first merged range that covers
     * the cell, and null for any other cell. For a range from row 1, column 2 to row 2, column 4,
     * the result is [2, 3]. The start and end values stay set from the matched range because the
     * loop breaks there.
     */
    private ArrayList<Integer> inMergeBodyPosition(Sheet sheet, Cell cell){
        Range[] ranges = sheet.getMergedCells();
        Range cellInRange = null;
        ArrayList<Integer> rangeAttrs = new ArrayList<>();
        int startRow =0;
        int startCol = 0;
        int endRow = 0;
        int endCol = 0;
        for (Range range:ranges){
            startRow = range.getTopLeft().getRow();
            startCol = range.getTopLeft().getColumn();
            endRow = range.getBottomRight().getRow();
            endCol = range.getBottomRight().getColumn();
            if ((cell.getColumn() >= startCol
                    && cell.getColumn() <= endCol
                    && cell.getRow() >= startRow
                    && cell.getRow() <= endRow)){
                cellInRange = range;
                break;
            }
        }
        if (cellInRange == null)
            rangeAttrs = null;
        else {
            if (cellInRange.getTopLeft().equals(cell)){
                int rangeRow = (endRow - startRow) + 1;
                int rangeColumn = (endCol - startCol) + 1;
                rangeAttrs.add(rangeRow);
                rangeAttrs.add(rangeColumn);
            }
            else
                rangeAttrs = null;
        }
        return rangeAttrs;
    }

    /**
     * Text without '#' is returned trimmed and becomes label text. Text with '#' is non-empty, so
     * it goes to appendRowOrderOnDataTag, which adds a row order when needed.
     */
    private String getNewCellTag(Sheet sheet, Cell cell){
        String cellContent = cell.getContents().trim();
        if (isValueCell(cellContent)){
            if (isEmptyContentCell(cell)){
                Cell aboveCell = getFirstTagCellAboveThisBlankCell(sheet, cell);
                if (aboveCell == null)
                    cellContent = "";
                else
                    cellContent = appendEmbedGridRowOrderOnDataTag(cell, aboveCell);
            }
            else
                cellContent = appendRowOrderOnDataTag(cell);
        }
        return cellContent;
    }
    private String getCellTagSmart(Sheet sheet, Cell cell, String tableName){
        String cellContent = cell.getContents().trim();
        if (isValueCell(cellContent)){
            // #table-field-order
            String[] parts = cellContent.split("-");
            if (parts.length == 1){
            }
            if (parts.length == 2){
                int nOrder = Integer.valueOf(parts[0]);
            }
            if (isEmptyContentCell(cell)){
                Cell aboveCell = getFirstTagCellAboveThisBlankCell(sheet, cell);
                if (aboveCell == null)
                    cellContent = "";
                else
                    cellContent = appendEmbedGridRowOrderOnDataTag(cell, aboveCell);
            }
            else
                cellContent = appendRowOrderOnDataTag(cell);
        }
        return cellContent;
    }
    //#Table-Field
    private String appendRowOrderOnDataTag(Cell currCell){
        // Tags with fewer than three '-'-separated parts get order 0 appended, so "#T-F" becomes
        // "#T-F-0", while "#T-F-2" is kept as it is.
        String content = currCell.getContents().trim();
        String[] parts = content.split("-");
        if(parts.length < 3)
            content = (currCell.getContents().trim() + "-" + 0);
        return content;
    }
    //#Table-Field-
    private String appendEmbedGridRowOrderOnDataTag(Cell currCell, Cell aboveCell){
        // The suffix is the row distance to the tag above: tag "#T-F" at row 3, seen from row 5,
        // gives "#T-F-2".
        int nRowSpan = currCell.getRow() - aboveCell.getRow();
        return aboveCell.getContents().trim() + "-" + nRowSpan;
    }
    //空白Cell向上获取第一个tag
    private Cell getFirstTagCellAboveThisBlankCell(Sheet sheet, Cell cell){
        // Scans upward in the same column from the row above and stops before row 0, so a tag in
        // the first row is never returned. Returns the first non-empty cell whose text contains
        // '#', or null if there is none.
        Cell cell1;
        int row = cell.getRow();
        int col = cell.getColumn();
        int iRow = row - 1;
        for (; iRow > 0; iRow--){
            cell1 = sheet.getCell(col, iRow);
            if (!isEmptyContentCell(cell1) && isValueCell(cell1))
                return cell1;
        }
        return null;
    }
    private boolean isEmptyContentCell(Cell currCell){
        String content = currCell.getContents().trim();
        return content.isEmpty();
    }
    public boolean isValueCell(Cell cell){
        String cellText = cell.getContents().trim();
        return isValueCell(cellText);
    }
    /**
     * Any text containing '#' anywhere marks a value cell.
     */
    public boolean isValueCell(String contentText){
        return contentText.contains("#");
    }
    /**
     * Returns the type from the first merged range that covers the cell; every range is scanned
     * again for each cell of the sheet.
     */
    private CellMergeType inMergeBodyState(Sheet sheet, Cell cell){
        Range[] ranges = sheet.getMergedCells();
        Range cellInRange = null;
        for (Range range:ranges){
            int startRow = range.getTopLeft().getRow();
            int startCol = range.getTopLeft().getColumn();
            int endRow = range.getBottomRight().getRow();
            int endCol = range.getBottomRight().getColumn();
            if ((cell.getColumn() >= startCol
                    && cell.getColumn() <= endCol
                    && cell.getRow() >= startRow
                    && cell.getRow() <= endRow)){
                cellInRange = range;
                break;
            }
        }
        if (cellInRange == null)
            return CellMergeType.CellUnMerged;
        if (cellInRange.getTopLeft().equals(cell))
            return CellMergeType.CellMerged_First;
        return CellMergeType.CellMerged_Sub;
    }
    /**
     * Returns null if the path does not exist or jxl cannot read the file; read errors are printed
     * rather than thrown.
     */
    private Workbook openWorkbook(String src){
        Workbook book = null;
        try {
            File file = new File(src);
            if (file.exists()){
                book = Workbook.getWorkbook(file);
            }
        } catch (BiffException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return book;
    }
}
