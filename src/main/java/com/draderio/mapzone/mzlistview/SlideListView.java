/*
 * A ListView that, when hasMenu is set, sends horizontal swipes to the SlideItem row under the
 * finger and leaves vertical drags to normal list scrolling. On ACTION_DOWN, onInterceptTouchEvent
 * records the start point, finds the row, closes a different open row and forwards the down event
 * to the new row. Later moves are classified in mTouchState as horizontal or vertical once they
 * pass a small density-scaled threshold. Horizontal moves go to the row's onSwipe from
 * onTouchEvent. mTouchView and mTouchPosition persist across gestures, so a new touch on a row
 * that is already open keeps working on it. With hasMenu false, both touch methods just defer to
 * ListView.
 */
package com.draderio.mapzone.mzlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

class SlideListView extends ListView {

    /**
     * NONE means the direction is not yet decided, X means a row swipe, and Y means the list
     * handles the gesture.
     */
    private final static int TOUCH_STATE_NONE = 0;
    private final static int TOUCH_STATE_X = 1;
    private final static int TOUCH_STATE_Y = 2;

    /**
     * These are static, so each instance's initView overwrites them for every list. Both become 3
     * dp, for example 9 px at density 3.
     */
    private static int MAX_Y = 5;
    private static int MAX_X = 3;

    private float mDownX;
    private float mDownY;
    private int mTouchState;
    private SlideItem mTouchView = null;
    private int mTouchPosition = -1;
    private boolean hasMenu = false;
    private boolean isWrapContent = false;


    public SlideListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public SlideListView(Context context) {
        this(context, null, 0);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        float density = getResources().getDisplayMetrics().density;
        MAX_Y = (int) (3 * density);
        MAX_X = (int) (3 * density);
    }

    public boolean isHasMenu() {
        return hasMenu;
    }

    public void setHasMenu(boolean hasMenu) {
        this.hasMenu = hasMenu;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Starts true, so paths that do not call super intercept the gesture. Examples are a touch
        // on an open row's content, or a move classified as horizontal.
        boolean res = true;
        if (!hasMenu) {
            res = super.onInterceptTouchEvent(ev);
        } else {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                int oldPosition = mTouchPosition;
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchState = TOUCH_STATE_NONE;

                mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                // No row lies under the finger, so the gesture is treated as vertical and no swipe
                // can start.
                if (mTouchPosition == -1) {
                    mTouchState = TOUCH_STATE_Y;
                    res = super.onInterceptTouchEvent(ev);
                } else if (mTouchPosition == oldPosition && mTouchView != null && mTouchView.isOpen()) {
                    mTouchState = TOUCH_STATE_X;
                    mTouchView.onSwipe(ev);

                    if (!(ev.getX() < mTouchView.getMenuLeft())) {
                        res = super.onInterceptTouchEvent(ev);
                    }
                } else {
                    // A different row, or no tracked row: any open row is first animated closed.
                    if (mTouchView != null && mTouchView.isOpen()) {
                        mTouchView.smoothCloseMenu();
                        mTouchView = null;
                    }

                    // The child index is the adapter position minus the first visible position.
                    // A SlideItem child replaces mTouchView; any other child clears it.
                    View currentView = getChildAt(mTouchPosition - getFirstVisiblePosition());
                    if (currentView != null && currentView instanceof SlideItem) {
                        mTouchView = (SlideItem) currentView;
                    } else {
                        mTouchView = null;
                    }
                    if (mTouchView != null) {
                        mTouchView.onSwipe(ev);
                    }
                    res = super.onInterceptTouchEvent(ev);
                }
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_STATE_NONE) {
                float dy = Math.abs((ev.getY() - mDownY));
                float dx = Math.abs((ev.getX() - mDownX));

                // Only a horizontal decision is made here. Otherwise the state stays NONE and
                // onTouchEvent decides vertical.
                if (dx > MAX_X && dx > dy) {
                    mTouchState = TOUCH_STATE_X;
                } else {
                    res = super.onInterceptTouchEvent(ev);
                }
            } else {
                res = super.onInterceptTouchEvent(ev);
            }
        }

        return res;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean res = true;
        if (!hasMenu) {
            res = super.onTouchEvent(ev);
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // During a swipe, each move goes to the row and returns early, so ListView
                    // never sees it and does not scroll.
                    if (mTouchState == TOUCH_STATE_X) {
                        if (mTouchView != null) {
                            mTouchView.onSwipe(ev);
                        }
                        return res;
                    } else if (mTouchState == TOUCH_STATE_NONE) {
                        float dy = Math.abs((ev.getY() - mDownY));
                        float dx = Math.abs((ev.getX() - mDownX));
                        // Both tests are strict, so a move with equal dx and dy leaves the
                        // direction undecided.
                        if (dy > MAX_Y && dy > dx) {
                            mTouchState = TOUCH_STATE_Y;
                        } else if (dx > MAX_X && dx > dy) {
                            mTouchState = TOUCH_STATE_X;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The row gets the release first. If it is not open afterwards, the tracked
                    // row and position are dropped so the next down starts fresh.
                    if (mTouchState == TOUCH_STATE_X) {
                        if (mTouchView != null) {
                            mTouchView.onSwipe(ev);
                            if (!mTouchView.isOpen()) {
                                mTouchPosition = -1;
                                mTouchView = null;
                            }
                        }
                        // 屏蔽item的点击事件
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(ev);
                        return res;
                    }
                    break;
            }
            res = super.onTouchEvent(ev);
        }

        return res;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i("TAG", "onMeasure()");
        if (isWrapContent) {
            // Integer.MAX_VALUE / 4 fits in a MeasureSpec's size bits. With AT_MOST, ListView
            // measures its rows and takes their total height instead of the parent's bound.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE / 4,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec,
                    heightMeasureSpec);
        }
    }

    public void setWrapContent(boolean isWrapContent) {
        this.isWrapContent = isWrapContent;
    }
}
