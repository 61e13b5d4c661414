package main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.listener;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.RotateGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * Two-finger turns on the map. The map's view transform keeps north up, so the turn is not
 * consumed.
 */
public class RotateGestureListener implements RotateGestureDetector.OnRotateGestureListener {

    private final MapControl mapControl;

    public RotateGestureListener(MapControl mapControl) {
        this.mapControl = mapControl;
    }

    @Override
    public boolean onRotate(RotateGestureDetector detector) {
        return false;
    }
}
