/*
 * Forwards Android GestureDetector callbacks to the MapControl's GestureListenerManager, passing
 * the map control along so each registered map event listener can react. Around that dispatch it
 * keeps the map control's fling flag. A new touch clears the flag, and a fling sets it when the
 * map is not animating and the manager reports the fling as unhandled. A double tap with no active
 * tool also zooms the map in at the tapped point.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.listener;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class MapViewGestureDetectorListener extends
		GestureDetector.SimpleOnGestureListener {

	private final MapControl mapControl;

	public MapViewGestureDetectorListener(MapControl mapControl) {

		this.mapControl = mapControl;
	}

	@Override
	public boolean onDown(MotionEvent e) {

		// A new touch ends any fling in progress, and this happens before listeners see the touch.
		if (mapControl.mIsFlinging) {
			mapControl.mIsFlinging = false;
		}
		if (mapControl.getGestureListenerManager().onDown(e, mapControl)) {
			return true;
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		if (!mapControl.isAnimating()
				&& !mapControl.getGestureListenerManager().onFling(e1, e2, velocityX,
				velocityY, mapControl)) {
			mapControl.mIsFlinging = true;
		}

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

		if (mapControl.getGestureListenerManager().onLongPress(e, mapControl)) {
			return;
		}

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return mapControl.getGestureListenerManager().onScroll(e1, e2, distanceX, distanceY,
				mapControl);

	}

	@Override
	public void onShowPress(MotionEvent e) {

		mapControl.getGestureListenerManager().onShowPress(e, mapControl);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return mapControl.getGestureListenerManager().onSingleTapUp(e, mapControl);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {

		return mapControl.getGestureListenerManager().onSingleTapConfirmed(e, mapControl);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {

		// The map itself zooms in only when no tool is active; listeners are told of the double
		// tap in both cases.
		if(mapControl.getCurrentTool()==null) {
			PointF point = new PointF(e.getX(), e.getY());
			mapControl.ZoomInAt(point);
		}

		mapControl.getGestureListenerManager().onDoubleTap(e, mapControl);
		return true;
	}
}
