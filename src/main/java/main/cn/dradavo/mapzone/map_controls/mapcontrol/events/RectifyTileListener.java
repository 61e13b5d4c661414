/*
 * Captures the two control points of an image rectification from single taps. onSingleTapUp reads
 * a pick mode kept on the map (1 for the start point, 2 for the end point), turns the tap position
 * into a map point, stores it both on the map and on every RectifyTileOverLayLayer in the overlay
 * list, resets the mode to 0 and requests an asynchronous refresh. Every other gesture callback
 * returns false.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.events;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.RectifyTileOverLayLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 影像纠正的点位监听器
 */
public class RectifyTileListener implements IMapEventListener {

	public RectifyTileListener() {
		super();
	}

	@Override
	public boolean onDown(MotionEvent motionEvent, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onShowPress(MotionEvent motionEvent, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onLongPress(MotionEvent motionEvent, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent motionEvent, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent motionEvent, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event, MapControl mapControl) {
		// Pick mode set elsewhere on the map; any value other than 1 or 2 skips straight to the
		// refresh.
		int rectifyTileResult = mapControl.getGeoMap().getRectifyTilePoint();
		// 1：选取纠正起点，2：选取纠正终点，选完后重置为 0
		if (rectifyTileResult == 1) {
			// Screen pixel position of the tap, converted to map coordinates by the control.
			PointF pnt = new PointF(event.getX(), event.getY());
			GeoPoint geoPointFrom = mapControl.ScreenPoint2MapPoint(pnt);
			mapControl.getGeoMap().setRectifyTileFromPoint(geoPointFrom);
			// Resetting to 0 means one tap sets the start point; a later tap cannot overwrite it
			// until the mode is set to 1 again.
			mapControl.getGeoMap().setRectifyTilePoint(0);

			// Each overlay of type RectifyTileOverLayLayer receives the same point, keeping what
			// it draws in step with the value stored on the map.
			List<ILayer> overLayers = mapControl.getGeoMap().getOverlayLayers();
			for (ILayer overlayLayer : overLayers) {
				if (overlayLayer instanceof RectifyTileOverLayLayer) {
					((RectifyTileOverLayLayer) overlayLayer).setRectifyTileFromPoint(geoPointFrom);
				}
			}
		} else if (rectifyTileResult == 2) {
			PointF pnt = new PointF(event.getX(), event.getY());
			GeoPoint geoPointFrom = mapControl.ScreenPoint2MapPoint(pnt);
			mapControl.getGeoMap().setRectifyTileToPoint(geoPointFrom);
			// Same reset for the end point, so choosing it again needs mode 2 set once more.
			mapControl.getGeoMap().setRectifyTilePoint(0);

			List<ILayer> overLayers = mapControl.getGeoMap().getOverlayLayers();
			for (ILayer overlayLayer : overLayers) {
				if (overlayLayer instanceof RectifyTileOverLayLayer) {
					((RectifyTileOverLayLayer) overlayLayer).setRectifyTileToPoint(geoPointFrom);
				}
			}
		}

		// Refresh and the true result happen for every tap, including mode 0, so this listener
		// always consumes single taps.
		mapControl.getGeoMap().refreshAsync();
		return true;
	}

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
