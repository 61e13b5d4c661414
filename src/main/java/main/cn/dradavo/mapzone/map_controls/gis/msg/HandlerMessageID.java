/*
 * Integer codes identifying handler messages for completed tiles and map view invalidation.
 */
package main.cn.dradavo.mapzone.map_controls.gis.msg;

public class HandlerMessageID {

    /**
     * 切图完成消息
     */
    public final static int MSG_TILE_COMPLETE = 0;

    /**
     * 地图视图刷新显示消息
     */
    public final static int MSG_MAPCTL_INVALIDATE = 1;

}
