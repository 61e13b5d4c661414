/*
 * A unit of render work: a serial id used for cancellation plus a private clone of the view
 * transform, so later changes to the caller's transform do not affect the queued render.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class MapRenderTask {
    private int serialId;
    private MapViewTransform transform;

    public MapRenderTask(int serialId, MapViewTransform transform) {
        super();
        this.serialId = serialId;
        this.transform = transform.clone();
    }

    public int getSerialId() {
        return serialId;
    }

    public void setSerialId(int serialId) {
        this.serialId = serialId;
    }

    public MapViewTransform getTransform() {
        return transform;
    }
}
