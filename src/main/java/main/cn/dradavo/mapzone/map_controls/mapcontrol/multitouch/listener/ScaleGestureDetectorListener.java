/*
 * Zooms the map around the pinch focus while a scale gesture runs, and triggers an asynchronous
 * map refresh when the gesture ends. Each step is applied only if the map control allows touch
 * scrolling or scaling.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.listener;

import android.graphics.PointF;
import android.view.ScaleGestureDetector;

import com.calvira.dradavo.utils.MZLog;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class ScaleGestureDetectorListener implements
		ScaleGestureDetector.OnScaleGestureListener {

	private MapControl mapControl;
	private float currentScaleFactor;
	private float scaleSum;
	private float lastFocusX;
	private float lastFocusY;

	public ScaleGestureDetectorListener(MapControl mapView) {
		this.mapControl = mapView;
		
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {

		// This is the ratio of the previous span to the current span; for example, fingers closing
		// from 200 to 100 pixels give 2, and fingers spreading from 100 to 200 give 0.5.
		currentScaleFactor = detector
				.getPreviousSpan() / detector
				.getCurrentSpan();
		// Keeps the running product of the step factors since onScaleBegin reset it to 1.
		scaleSum *= currentScaleFactor;
		float focusX = detector.getFocusX();
		float focusY = detector.getFocusY();

		PointF atPoint = new PointF(focusX, focusY);
		if (mapControl.getCanTouchScrollOrScale()) {

			MZLog.MZStabilityLog("缩放执行中");
			mapControl.zoomFastAt(atPoint, currentScaleFactor);
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {

		MZLog.MZStabilityLog("开始执行缩放");
		scaleSum = 1;
		lastFocusX = detector.getFocusX();
		lastFocusY = detector.getFocusY();
		currentScaleFactor = 1;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {

		mapControl.getGeoMap().refreshAsync();
	}

}
