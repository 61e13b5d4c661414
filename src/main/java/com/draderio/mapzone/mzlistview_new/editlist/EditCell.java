/*
 * Cell that also carries the field it edits and an edit state, YNState, which BaseCellListen reads
 * on tap and MzEditAdapter uses to pick the background. Equality is by position only, so any
 * EditCell at the same row and column matches the focused one.
 */
package com.draderio.mapzone.mzlistview_new.editlist;

import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.mzlistview_new.Cell;

public class EditCell extends Cell {
    /*__Static___________________________________________________________________________ Static__*/
    public static final int YNSTATE_NORMAL = 0;// 正常情况 可编辑 无提示语 但是要输入属性值不合法的话会有提示语
    public static final int YNSTATE_NOTNULL = 2;// 表示属性值不可以为空，可编辑
    public static final int YNSTATE_READONLY = 1;// 不可编辑 点击后显示不可编辑提示语
    public static final int YNSTATE_WARNING_WRITE = 3;// 点击后显示提示对话框，确认后可编辑


    /*__Fields___________________________________________________________________________ Fields__*/
    private int YNState;
    private StructField structField = null;

    /*________Constructor________________________________________________________________Constructor__*/
    public EditCell(int row, int column) {
        this(row, column, YNSTATE_NORMAL);
    }

    /**
     * Any int is stored as given; a value outside the four constants makes BaseCellListen refuse
     * input without a message.
     */
    public EditCell(int row, int column, int YNState) {
        super(row, column);
        this.YNState = YNState;
    }

    /*__Methods__Public_________________________________________________________________Methods_Public__*/
    public int getYNState() {
        return YNState;
    }

    public void setYNState(int YNState) {
        this.YNState = YNState;
    }

    public StructField getStructField() {
        return structField;
    }

    public void setStructField(StructField structField) {
        this.structField = structField;
    }

    public String getFieldName() {

        // Returns an empty string while no field has been set.
        return structField != null ? structField.sFieldName : "";
    }

    /*__Methods__Override_______________________________________________________________Methods_Override__*/

    @Override
    public boolean equals(Object obj) {
        // Only row and column are compared, so the cell's state and field do not affect equality.
        EditCell other = (EditCell) obj;
        return other.getRow() == getRow() && other.getColumn() == getColumn();
    }

}
