/*
 * Turns each two-finger move into the change in angle of the line from the first pointer to the
 * second, and passes it to the listener, which reads it through getRotationDegreesDelta during the
 * callback. Any event that is not a two-pointer move clears the stored angle. The first move of
 * each gesture therefore only sets the baseline and reports nothing.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports the turn of the line between two fingers, in degrees.
 */
public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);
    }

    private final OnRotateGestureListener mListener;
    private float mPrevAngle = Float.NaN;
    private float mDelta;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() != 2 || event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            mPrevAngle = Float.NaN;
            return false;
        }
        float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        boolean handled = false;
        if (!Float.isNaN(mPrevAngle)) {
            mDelta = angle - mPrevAngle;
            // Brings the difference into -180..180, so that crossing the atan2 seam does not read
            // as almost a full turn: from 170 to -175 the raw difference is -345, which becomes
            // 15.
            if (mDelta > 180f) {
                mDelta -= 360f;
            } else if (mDelta < -180f) {
                mDelta += 360f;
            }
            handled = mListener.onRotate(this);
        }
        mPrevAngle = angle;
        return handled;
    }

    /**
     * @return the turn since the previous event, clockwise positive on screen
     */
    public float getRotationDegreesDelta() {
        return mDelta;
    }
}
