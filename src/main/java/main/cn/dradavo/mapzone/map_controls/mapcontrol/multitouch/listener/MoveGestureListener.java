/*
 * Pans the map for a drag gesture reported by MoveGestureDetector and refreshes it once the drag
 * ends. onMoveBegin records the starting focus point, and each onMove shifts the map by the focus
 * change since the previous call. onMoveEnd measures the straight-line drag and asks for an
 * asynchronous map refresh when the drag exceeds the tolerance. Registered map event listeners are
 * notified first at each stage, and panning happens only while the map control allows touch
 * scrolling or scaling.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.listener;

import android.util.Log;
import android.util.TypedValue;

import com.calvira.dradavo.utils.MapzoneConfig;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class MoveGestureListener implements
        MoveGestureDetector.OnMoveGestureListener {

    private static final int MOVE_THRESHOLD_IN_MM = 0;
    MapControl mapControl;

    public MoveGestureListener(MapControl mapControl) {

        this.mapControl = mapControl;
    }

    private float lastFocusX;
    private float lastFocusY;
    private float currentScale;
    private float beginX;
    private float beginY;
    private float endX;
    private float endY;
    private float moveThresholdTolerence;
    private boolean inMoving;
    private boolean scaling;

    @Override
    public boolean onMove(MoveGestureDetector detector) {

        float focusX = detector.getFocusX();
        float focusY = detector.getFocusY();

        mapControl.getGestureListenerManager().onMove(detector, mapControl);

        if (mapControl.getCanTouchScrollOrScale()) {
            // The map moves by the focus change since the previous call; for example, focus moving
            // from (100, 200) to (110, 195) moves the map by (10, -5).
            mapControl.move(focusX - lastFocusX, focusY - lastFocusY);
        }
        // These are updated even when panning is disabled, so a later move never replays the
        // skipped distance.
        lastFocusX = focusX;
        lastFocusY = focusY;

        return true;
    }

    @Override
    public boolean onMoveBegin(MoveGestureDetector detector) {


        Log.v("MZStabilityTag", "滑动地图开始");

        MapzoneConfig.getInstance().getIntValue("loadWebtileType", 1);

        inMoving = true;
        lastFocusX = detector.getFocusX();
        lastFocusY = detector.getFocusY();
        currentScale = 1;
        beginX = lastFocusX;
        beginY = lastFocusY;
        mapControl.getGestureListenerManager()
                .onMoveBegin(detector, mapControl);

        return true;
    }

    @Override
    public void onMoveEnd(MoveGestureDetector detector) {

        inMoving = false;
        endX = detector.getFocusX();
        endY = detector.getFocusY();
        float mx = Math.abs(endX - beginX);
        float my = Math.abs(endY - beginY);
        mapControl.getGestureListenerManager().onMoveEnd(detector, mapControl);
        //这里用来控制滑动瓦片的刷新
        mapControl.getGeoMap().setCleanTileCanvas(true);//没有消失之前刷新地图必须要全刷新。
        if (mapControl.getCanTouchScrollOrScale()) {
            // For example, a drag that begins at (100, 100) and ends at (103, 104) gives a
            // distance of 5 pixels, which is then compared with the tolerance.
            double distance = Math.sqrt(mx * mx + my * my);
            if (distance > getMoveTolerence()) {

                Log.v("MZStabilityTag", "滑动地图结束 开始执行更新缓存并刷新");

                mapControl.getGeoMap().refreshAsync();
            }
        }

    }

    public float getMoveTolerence() {

        // Zero marks the tolerance as not yet computed, so the conversion from millimetres to
        // pixels runs again for as long as the result stays zero.
        if (moveThresholdTolerence == 0) {
            moveThresholdTolerence = SymbolUtils.applyDimension(
                    TypedValue.COMPLEX_UNIT_MM, MOVE_THRESHOLD_IN_MM);

        }

        return moveThresholdTolerence;
    }

    @Override
    public boolean inMoving() {

        return inMoving;
    }
}
