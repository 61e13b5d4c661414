/*
 * Result of a finished render; it carries only the serial id of the task that produced it.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

public class MapRenderData {
    private int serialId;

    public MapRenderData(int serialId) {
        super();
        this.serialId = serialId;
    }

    public int getSerialId() {
        return serialId;
    }
}
