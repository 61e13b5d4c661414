/*
 * Builds a UniForm for a data table by laying its fields out in a grid, with a label cell followed
 * by a value cell for each field. ParserFrom takes a table name and asks the helper which fields
 * to show. ParserForm takes a table name plus a comma-separated field list. Both produce the same
 * layout, call analysisForm, and return null when DataManager has no table of that name.
 */
package com.draderio.mapzone.uniform.builder;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.uniform.core.UniCellFormat;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniLabelCell;
import com.draderio.mapzone.uniform.core.UniValueCell;

import java.util.ArrayList;

/**
 * 根据字段属性进行解析，可以替换默认的 解析帮助 来定制显示字段等
 */
public class TableFormParser implements IFormParser{
    /**
     * Number of fields per grid row; each field takes two columns, so the form has twice this many
     * columns.
     */
    private int fieldCountInPerRow = 3;
    /**
     * Width and height are given to every generated label and value cell.
     */
    private int columnWidth = 350;
    private int rowHeight = 50;
    /**
     * Chooses the fields for ParserFrom and starts as a DefaultHelper.
     */
    private IParseHelper parserHelper = null;

    public int getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    public TableFormParser(){
        parserHelper = new DefaultHelper();
    }

    public void setFieldCountInPerRow(int fieldCountInPerRow) {
        this.fieldCountInPerRow = fieldCountInPerRow;
    }

    /**
     * A null helper is ignored, so the current helper stays in place.
     */
    public void setParserHelper(IParseHelper parserHelper) {
        if (parserHelper != null)
            this.parserHelper = parserHelper;
    }

    /**
     * Here the parameter is a table name, not a file path. With 7 fields and 3 per row, rows = 7 /
     * 3 + 1 = 3 and the form is 3 x 6. The last row then holds only one field, in columns 0 and 1.
     */
    @Override
    public UniForm ParserFrom(String tableName) {
        Table table = DataManager.getInstance().getTable(tableName);
        if(table == null)
            return null;
        ArrayList<StructField> structFields = parserHelper.getStructFields(tableName);
        int cols = fieldCountInPerRow;
        int fieldCount = structFields.size();
        int rows = fieldCount / cols + (fieldCount % cols == 0 ? 0 : 1);
        UniForm form = new UniForm(rows,cols * 2);
        int index = 0;
        for (int iRow = 0; iRow < rows; iRow++) {
            // index carries across rows and ends the inner loop once every field has been placed.
            for (int j = 0; j < cols && index != fieldCount; j++, index++) {
                StructField sf = structFields.get(index);
                String name = sf.toString();
                int labelCellIndex = j * 2;
                UniLabelCell labelCell = new UniLabelCell(form, name, iRow, labelCellIndex, 1,1,
                        rowHeight, columnWidth, UniCellFormat.createDefaultLabelCellFormat());
                form.appendCell(iRow, labelCellIndex, labelCell);
                // The value tag uses the same #Table-Field-order form as Excel value cells, with
                // order 0.
                name = "#" + table.getTableName() + "-" + structFields.get(index).sFieldName + "-0";
                int valueCellIndex = labelCellIndex + 1;
                UniValueCell valueCell = new UniValueCell(form,name, iRow, valueCellIndex, 1,1,
                        rowHeight,
                        columnWidth, table.getTableName(), sf.sFieldName, 0,
                        UniCellFormat.createDefaultValueCellFormat());
                form.appendCell(iRow, valueCellIndex, valueCell);
            }
        }
        form.analysisForm();
        return form;
    }

    /**
     * src is a comma-separated list of field names. A field is kept when its upper-cased name
     * equals one entry exactly, so entries must be upper case and free of spaces. Fields keep the
     * table's order, not the list's order, and a repeated entry adds a field only once. Visibility
     * and the helper's ignore list are not applied here.
     */
    @Override
    public UniForm ParserForm(String tableName, String src) {
        Table table = DataManager.getInstance().getTable(tableName);
        if(table == null)
            return null;
        ArrayList<StructField> structFieldsPersist = table.getStructFields();
        String[] persistFields = src.split(",");
        ArrayList<StructField> structFields = new ArrayList<>();
        for (int i = 0; i < structFieldsPersist.size(); i++){
            boolean bInIgnore = false;
            for (int j = 0; j < persistFields.length; j++){
                if (structFieldsPersist.get(i).sFieldName.toUpperCase().equals(persistFields[j])){
                    bInIgnore = true;
                    break;
                }
            }
            if (bInIgnore)
                structFields.add(structFieldsPersist.get(i));
        }
        UniForm form = getForm(structFields, table);
        form.analysisForm();
        return form;
    }
    /**
     * Uses the same grid layout as ParserFrom; the caller runs analysisForm on the result.
     */
    private  UniForm getForm(ArrayList<StructField> structFields, Table table){
        int cols = fieldCountInPerRow;
        int fieldCount = structFields.size();
        int rows = fieldCount / cols + (fieldCount % cols == 0 ? 0 : 1);
        UniForm form = new UniForm(rows,cols * 2);
        int index = 0;
        for (int iRow = 0; iRow < rows; iRow++) {
            for (int j = 0; j < cols && index != fieldCount; j++, index++) {
                StructField sf = structFields.get(index);
                String name = sf.toString();
                int labelCellIndex = j * 2;
                UniLabelCell labelCell = new UniLabelCell(form, name, iRow, labelCellIndex, 1,1,
                        rowHeight, columnWidth, UniCellFormat.createDefaultLabelCellFormat());
                form.appendCell(iRow, labelCellIndex, labelCell);
                name = "#" + table.getTableName() + "-" + structFields.get(index).sFieldName + "-0";
                int valueCellIndex = labelCellIndex + 1;
                UniValueCell valueCell = new UniValueCell(form,name, iRow, valueCellIndex, 1,1,
                        rowHeight,
                        columnWidth, table.getTableName(), sf.sFieldName, 0,
                        UniCellFormat.createDefaultValueCellFormat());
                form.appendCell(iRow, valueCellIndex, valueCell);
            }
        }
        return form;
    }
    /**
     * Supplies the ordered list of fields that ParserFrom lays out.
     */
    public interface IParseHelper{
        ArrayList<StructField> getStructFields(String tableName);
    }
    /**
     * Default field choice: keeps visible fields whose upper-cased name is not in IGNORE_FIELDS,
     * in table order, and returns null for an unknown table.
     */
    public static class DefaultHelper implements IParseHelper{
        /**
         * Names are wrapped in commas before matching, so only whole names match: a field called
         * UID searches for ",UID," and is not caught by PK_UID.
         */
        private static final String IGNORE_FIELDS = ",PK_UID,JOINID,MZGUID,EXTBLOB,GEOMETRY,";
        @Override
        public ArrayList<StructField> getStructFields(String tableName) {
            Table table = DataManager.getInstance().getTable(tableName);
            if(table == null)
                return null;
            ArrayList<StructField> structFieldsOrigin = table.getStructFields();
            ArrayList<StructField> structFields = new ArrayList<>();
            for (int i = 0; i < structFieldsOrigin.size(); i++) {
                StructField field = structFieldsOrigin.get(i);
                if (structFieldsOrigin.get(i).visible
                        && !IGNORE_FIELDS.contains("," + field.sFieldName.toUpperCase() + ","))
                    structFields.add(field);
            }
            return structFields;
        }
    }

}
