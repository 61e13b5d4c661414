package main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Reports a drag of one or more fingers: it begins at the first touch, moves with the focal point
 * of the fingers down and ends when the last finger is lifted. The focus (getFocusX/Y) follows the
 * focal point but does not jump when a finger is added or lifted.
 */
public class MoveGestureDetector {

    public interface OnMoveGestureListener {
        boolean onMove(MoveGestureDetector detector);

        boolean onMoveBegin(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);

        boolean inMoving();
    }

    private final OnMoveGestureListener mListener;
    private final PointF mCurrFocusInternal = new PointF();
    private final PointF mFocusExternal = new PointF();
    private boolean mGestureInProgress;

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                determineFocalPoint(event, -1, mCurrFocusInternal);
                mFocusExternal.set(mCurrFocusInternal);
                mGestureInProgress = mListener.onMoveBegin(this);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                determineFocalPoint(event, -1, mCurrFocusInternal);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the focal point of the fingers that stay down
                determineFocalPoint(event, event.getActionIndex(), mCurrFocusInternal);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mGestureInProgress) {
                    PointF prev = new PointF(mCurrFocusInternal.x, mCurrFocusInternal.y);
                    determineFocalPoint(event, -1, mCurrFocusInternal);
                    mFocusExternal.offset(mCurrFocusInternal.x - prev.x, mCurrFocusInternal.y - prev.y);
                    mListener.onMove(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mGestureInProgress) {
                    mListener.onMoveEnd(this);
                    mGestureInProgress = false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    private static void determineFocalPoint(MotionEvent event, int skipIndex, PointF out) {
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skipIndex) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        if (count > 0) {
            out.set(sumX / count, sumY / count);
        }
    }

    public float getFocusX() {
        return mFocusExternal.x;
    }

    public float getFocusY() {
        return mFocusExternal.y;
    }

    /**
     * @return the focal point of the fingers now down, in screen pixels
     */
    public PointF getmCurrFocusInternal() {
        return mCurrFocusInternal;
    }
}
