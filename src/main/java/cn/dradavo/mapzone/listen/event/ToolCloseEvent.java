/*
 * Carries an integer code telling which tool close this is; the no-argument constructor leaves the
 * code at CLOSE_TOOL.
 */
package cn.dradavo.mapzone.listen.event;

public class ToolCloseEvent {
    public static final int CLOSE_TOOL = 5;
    public static final int CLOSE_FOR_MEASURE = 6;
    public static final int CLOSE_MEASURE_TOOL = 7;
    public static final int CLOSE_COORDINATE_LOCATION_TOOL = 8;
    public int eventCode = CLOSE_TOOL;

    public ToolCloseEvent() {
    }

    public ToolCloseEvent(int eventCode) {
        this.eventCode = eventCode;
    }
}
