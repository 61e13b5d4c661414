package main.cn.forestar.mapzone.map_controls.mapcontrol.events;

/**
 * 地图监听事件
 */
public interface MapListener {
}
