package main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.listener;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.ShoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * Two-finger shoves on the map. The map is flat (no tilt), so the shove is not consumed.
 */
public class ShoveGestureListener implements ShoveGestureDetector.OnShoveGestureListener {

    private final MapControl mapControl;

    public ShoveGestureListener(MapControl mapControl) {
        this.mapControl = mapControl;
    }

    @Override
    public boolean onShove(ShoveGestureDetector detector) {
        return false;
    }
}
