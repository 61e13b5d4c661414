/*
 * Event object for sketch state changes, where eventCode selects one of the constants 0 to 10 and
 * the other fields carry data that goes with it. That data covers a position and last coordinates,
 * a yes/no flag, a failure result type, free content and an optional SketchResultExtraInfo holder.
 * setYes and setSketchFailType return this, so they can be chained after construction.
 */
package main.cn.dradavo.mapzone.map_controls.gis.event;

import android.graphics.PointF;

import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchResultType;

/**
 * 草图事件
 */
public class SkecthEvent extends IEvent {
    public PointF newPosion;
    public double lastX;
    public double lastY;

    private SketchResultType sketchFailType;
    /**
     * 跟eventCode 配合使用
     */
    private boolean isYes;

    public static final int BECOME_CANNOT_FINISH = 0;
    public static final int BECOME_CAN_FINISH = 1;
    public static final int SKECTH_FINISH = 2;
    public static final int UPDATA_MOVE = 3;
    public static final int SKECTH_FAIL = 4;
    public static final int SKECTH_CANREDO = 5;
    public static final int SKECTH_CANUNDO = 6;
    public static final int UPDATA_MOVE_END = 7;
    /**
     * 图形没有点的事件
     */
    public static final int SKECTH_NOPOINT = 8;

    /**
     * 图形点变化
     */
    public static final int SKECTH_POINT_CHANGE = 9;

    /**
     * 图形修线中记录图形与邻接图形
     */
    public static final int SKECTH_UPDATE_ADJUCNT = 10;

    /**
     * 事件内容
     */
    public Object eventContent;
    private SketchResultExtraInfo sketchResultExtraInfo;

    public SkecthEvent(int eventCode) {
        this.eventCode = eventCode;
    }

    /**
     * Leaves eventCode at 0, which is BECOME_CANNOT_FINISH.
     */
    public SkecthEvent() {

    }

    public boolean isYes() {
        return isYes;
    }

    public SkecthEvent setYes(boolean yes) {

        isYes = yes;
        return this;
    }

    public SketchResultType getSketchFailType() {
        return sketchFailType;
    }

    public SkecthEvent setSketchFailType(SketchResultType sketchFailType) {

        this.sketchFailType = sketchFailType;
        return this;
    }

    /**
     * Unlike the other setters this one returns nothing, so it cannot be chained.
     */
    public void setSketchResultExtraInfo(SketchResultExtraInfo sketchResultExtraInfo) {
        this.sketchResultExtraInfo = sketchResultExtraInfo;
    }

    public SketchResultExtraInfo getSketchResultExtraInfo() {
        return this.sketchResultExtraInfo;
    }

    /**
     * Holder of extra sketch result data: one value behind a getter and setter, plus four public
     * Object slots, what and arg0 to arg2.
     */
    public static class SketchResultExtraInfo {
        private Object sketchResultExtraInfo;
        public Object what;
        public Object arg0;
        public Object arg1;
        public Object arg2;

        public void setSketchResultExtraInfo(Object sketchResultExtraInfo) {
            this.sketchResultExtraInfo = sketchResultExtraInfo;
        }

        public Object getSketchResultExtraInfo() {
            return this.sketchResultExtraInfo;
        }


    }
}
