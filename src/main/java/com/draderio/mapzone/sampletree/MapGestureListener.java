package com.draderio.mapzone.sampletree;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Hands the plot map its gestures: a drag pans it, a tap acts by its state, a pinch scales it
 * about the screen centre.
 */
public class MapGestureListener extends GestureDetector.SimpleOnGestureListener
        implements ScaleGestureDetector.OnScaleGestureListener {

    private final PlotMap plotMap;

    public MapGestureListener(PlotMap plotMap) {
        this.plotMap = plotMap;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        plotMap.onScroll(e2, distanceX, distanceY);
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        plotMap.onSingleTapUp(e);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        plotMap.setMapScale(plotMap.getMapScale() * detector.getScaleFactor());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
