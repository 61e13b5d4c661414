/*
 * Gesture listener that declines everything: each IMapEventListener callback returns false and
 * never reads its event or detector arguments.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.events;

import android.view.MotionEvent;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * @ClassName: MapSelectListener
 * @Title: MapSelectListener实现类
 */
public class MapSelectListener implements IMapEventListener {
	/**
	 * 选择容差（像素）
	 */
	private static final int MAP_SEL_TOLERANCE_PIXELS = 50;

	/**
	 * MapControl handed in at construction; the callbacks below act on the MapControl passed to
	 * each call, not on this field.
	 */
	private MapControl mapControl;

	/**
	 * Requires the MapControl up front, unlike RectifyTileListener, whose constructor takes
	 * nothing.
	 */
	public MapSelectListener(MapControl mapControl) {
		super();
		this.mapControl = mapControl;
	}

	@Override
	public boolean onDown(MotionEvent motionEvent, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY,
			MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onShowPress(MotionEvent e, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onLongPress(MotionEvent e, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY,
			MapControl mapControl) {
		return false;
	}

	/**
	 * Returning false here leaves a single tap unconsumed, whereas RectifyTileListener reports
	 * every tap as handled.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e, MapControl mapControl) {
		return false;
	}

	/**
	 * Begin, move and end of a drag are likewise answered with false.
	 */
	@Override
	public boolean onMove(MoveGestureDetector detector, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onMoveBegin(MoveGestureDetector detector, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onMoveEnd(MoveGestureDetector detector, MapControl mapControl) {
		return false;
	}
}
