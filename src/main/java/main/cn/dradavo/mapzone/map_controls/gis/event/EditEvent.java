/*
 * Carries the outcome of an edit operation. eventCode holds one of the constants below, mergeTo
 * holds the target id when merging, and an optional EditResultType is set through a chaining
 * setter.
 */
package main.cn.dradavo.mapzone.map_controls.gis.event;

import main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands.EditResultType;

/**
 * 编辑事件
 */
public class EditEvent extends IEvent {

    private EditResultType editResultType;
    /**
     * 合并图斑目标ID
     */
    public int mergeTo;
    /**
     * 合并图斑选择待合并图斑
     */
    public static final int SELECT_COPYTO = 0;
    /**
     * 合并图斑选择待合并图斑结束（确认选择）
     */
    public static final int CONFIRM_SELECT_COPYTO = 1;
    /**
     * 编辑取消
     */
    public static final int CANCEL = 2;

    /**
     * 编辑结束
     */
    public static final int Edit_FINISHED = 3;
    /**
     * 编辑失败
     */
    public static final int EDIT_FAIL = 4;

    public EditEvent(int eventCode) {
        this.eventCode = eventCode;
    }

    /**
     * Leaves eventCode at its default 0, the same value as SELECT_COPYTO.
     */
    public EditEvent() {
    }

    public EditResultType getEditResultType() {
        return editResultType;
    }

    /**
     * Returns this so the result type can be set while building the event.
     */
    public EditEvent setSketchResultType(EditResultType editResultType) {

        this.editResultType = editResultType;
        return this;
    }
}
