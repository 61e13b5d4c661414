/*
 * Callback contract for map gestures: each method gets the gesture data together with the
 * MapControl it occurred on and returns a boolean, which the listeners here use to say whether
 * they handled the gesture (true) or declined it (false).
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.events;

import android.view.MotionEvent;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public interface IMapEventListener {
	boolean onDown(MotionEvent motionEvent, MapControl mapControl);

	boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX,
			float velocityY, MapControl mapControl);

	boolean onShowPress(MotionEvent motionEvent, MapControl mapControl);

	boolean onLongPress(MotionEvent motionEvent, MapControl mapControl);

	boolean onSingleTapConfirmed(MotionEvent motionEvent, MapControl mapControl);

	boolean onDoubleTap(MotionEvent motionEvent, MapControl mapControl);

	boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX,
			float distanceY, MapControl mapControl);

	boolean onSingleTapUp(MotionEvent motionEvent, MapControl mapControl);

	/**
	 * The three move callbacks receive a MoveGestureDetector instead of raw MotionEvents, so
	 * implementations read drag state from the detector.
	 */
	boolean onMove(MoveGestureDetector moveGestureDetector, MapControl mapControl);

	boolean onMoveBegin(MoveGestureDetector moveGestureDetector,
			MapControl mapControl);

	boolean onMoveEnd(MoveGestureDetector moveGestureDetector, MapControl mapControl);
}
