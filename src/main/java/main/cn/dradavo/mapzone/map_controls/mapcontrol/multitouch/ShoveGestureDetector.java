/*
 * Reports how far the midpoint of two pointers moved vertically since the previous two-finger
 * move. The listener reads this through getShovePixelsDelta while it is being called. Any other
 * event clears the stored midpoint, so each gesture starts with a silent baseline move.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports two fingers moved up or down together, in pixels.
 */
public class ShoveGestureDetector {

    public interface OnShoveGestureListener {
        boolean onShove(ShoveGestureDetector detector);
    }

    private final OnShoveGestureListener mListener;
    private float mPrevY = Float.NaN;
    private float mDelta;

    public ShoveGestureDetector(Context context, OnShoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() != 2 || event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            mPrevY = Float.NaN;
            return false;
        }
        float y = (event.getY(0) + event.getY(1)) / 2;
        boolean handled = false;
        if (!Float.isNaN(mPrevY)) {
            // View y grows downward, so moving the fingers down is positive: midpoints 300 then
            // 310 give 10.
            mDelta = y - mPrevY;
            handled = mListener.onShove(this);
        }
        mPrevY = y;
        return handled;
    }

    public float getShovePixelsDelta() {
        return mDelta;
    }
}
