/*
 * Result object posted on EventBus after a map document save. eventCode is
 * MAPDOCUMENT_SAVE_SUCCESS or MAPDOCUMENT_SAVE_FAIL, and eventDescription holds a message or null.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils;

/**
 * 作用：通过EventBus发送mzmap文档操作结果
 */
public class MapDocumentOperateEvent {
    public static final int MAPDOCUMENT_SAVE_SUCCESS = 1;
    public static final int MAPDOCUMENT_SAVE_FAIL = 2;

    //错误代码
    public int eventCode;
    //错误描述消息
    public String eventDescription;

    public MapDocumentOperateEvent() {

    }

    public MapDocumentOperateEvent(int eventCode, String eventDescription) {
        this.eventCode = eventCode;
        this.eventDescription = eventDescription;
    }
}
