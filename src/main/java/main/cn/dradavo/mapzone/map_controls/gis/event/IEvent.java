package main.cn.dradavo.mapzone.map_controls.gis.event;

/**
 * 基础事件
 */

public abstract class IEvent {

    /**
     * 事件码
     */
    public int eventCode;

}
