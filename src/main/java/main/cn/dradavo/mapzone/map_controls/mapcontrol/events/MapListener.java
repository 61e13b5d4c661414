package main.cn.dradavo.mapzone.map_controls.mapcontrol.events;

/**
 * 地图监听事件
 */
public interface MapListener {
}
