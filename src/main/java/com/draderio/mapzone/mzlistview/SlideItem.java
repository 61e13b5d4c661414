/*
 * A list row that shows a full-width content view with an optional menu view laid out just past
 * its right edge, and slides both left together during a horizontal swipe. Touch events arrive
 * through onSwipe, which turns the finger's travel into an offset and passes it to move; move
 * clamps that offset to between zero and the menu width and lays out both children again. On
 * release one of two Scrollers is started, and computeScroll keeps calling move until that
 * scroller finishes, with state choosing which scroller it reads. setContentView must run before
 * the row is measured or touched, because it creates the scrollers and adds the children. The
 * swipe, move and animation paths all read the menu's width, so they need a menu view.
 */
package com.draderio.mapzone.mzlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.draderio.mapzone.mzform.panel.InputTemplate;

public class SlideItem extends LinearLayout {

    /**
     * Content offset captured when a close animation starts; computeScroll subtracts the close
     * scroller's progress from it.
     */
    private int mBaseX;
    /**
     * Finger x at ACTION_DOWN, in this view's coordinates.
     */
    private int downX;

    private static final int STATE_CLOSE = 0;
    private static final int STATE_OPEN = 1;

    /**
     * Set as soon as an open or close animation starts, not when it finishes.
     */
    private int state = STATE_CLOSE;

    private ViewGroup contentView = null;
    private View menuView = null;

    private Scroller mCloseScroller;
    private Scroller mOpenScroller;

    public SlideItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlideItem(Context context) {
        this(context, null, 0);
    }

    public SlideItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * rightView may be null, in which case only the content is added. Each call creates new
     * scrollers and calls addView again.
     */
    public void setContentView(ViewGroup contentView, View rightView) {
        this.contentView = contentView;
        this.menuView = rightView;

        mCloseScroller = new Scroller(getContext());
        mOpenScroller = new Scroller(getContext());

        initView();
    }

    public View getContentView() {
        return contentView;
    }

    public View getMenuView() {
        return menuView;
    }

    private void initView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(params);
        addView(contentView);

        if (menuView != null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            menuView.setLayoutParams(params);
            addView(menuView);
        }
    }

    public boolean isOpen() {
        return state == STATE_OPEN;
    }

    /**
     * Receives touch events forwarded by the list. Returns false only when a release or a cancel
     * closes the menu.
     */
    public boolean onSwipe(MotionEvent event) {
        boolean res = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: down at 300 and now at 220 gives 80. If the row is already open with a
                // 120-wide menu it becomes 200, which move clamps to 120.
                int dis = (int) (downX - event.getX());
                if (state == STATE_OPEN) {
                    dis += menuView.getWidth();
                }
                move(dis);
                break;
            case MotionEvent.ACTION_UP:
                // Opens only if the finger ended more than half the menu width left of the down
                // point, for example more than 60 px for a 120-wide menu. This test ignores
                // whether the row started open.
                if (downX - event.getX() > (menuView.getWidth() / 2)) {
                    // open
                    smoothOpenMenu();
                } else {
                    // close
                    smoothCloseMenu();
                    // false means the row is settling closed. The list itself checks isOpen rather
                    // than this value.
                    res = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture settles the row closed.
                smoothCloseMenu();
                res = false;
                break;
        }

        return res;
    }

    /**
     * The open scroller runs from the current offset up by the menu width: with content left at
     * -40 and a 120-wide menu it goes 40 to 160, and move clamps it at 120. The close scroller
     * runs from 0 to mBaseX, so mBaseX minus its value falls from mBaseX to 0.
     */
    @Override
    public void computeScroll() {
        if (state == STATE_OPEN) {
            if (mOpenScroller.computeScrollOffset()) {
                move(mOpenScroller.getCurrX());
                // Asks for another frame so computeScroll runs again while the scroller is still
                // moving.
                postInvalidate();
            }
        } else {
            if (mCloseScroller.computeScrollOffset()) {
                move(mBaseX - mCloseScroller.getCurrX());
                postInvalidate();
            }
        }

    }

    /**
     * dis is how far the content is shifted left. The content spans -dis to width-dis, and the
     * menu starts exactly at the content's right edge.
     */
    private void move(int dis) {
        if (dis > menuView.getWidth()) {
            dis = menuView.getWidth();
        }
        if (dis < 0) {
            dis = 0;
        }
        contentView.layout(-dis, contentView.getTop(),
                contentView.getWidth() - dis, getMeasuredHeight());
        menuView.layout(contentView.getWidth() - dis, menuView.getTop(),
                contentView.getWidth() + menuView.getWidth() - dis,
                menuView.getBottom());
    }

    public void smoothCloseMenu() {
        state = STATE_CLOSE;
        // A content left of -120 gives mBaseX 120, which the close animation takes back to 0 over
        // 350 ms.
        mBaseX = -contentView.getLeft();
        mCloseScroller.startScroll(0, 0, mBaseX, 0, 350);
        postInvalidate();
    }

    public void smoothOpenMenu() {
        state = STATE_OPEN;
        mOpenScroller.startScroll(-contentView.getLeft(), 0,
                getMenuWidth(), 0, 350);
        postInvalidate();

        InputTemplate.closeLastPanel();
    }

    /**
     * The menu is measured with an unspecified width so it takes its own width, and at exactly the
     * row's measured height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (menuView != null) {
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    /**
     * Every layout pass puts the content back at x 0 and the menu off-screen, whatever state
     * holds.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        initLayout();
    }

    private void initLayout() {
        if (contentView != null) {
            contentView.layout(0, 0, getMeasuredWidth(), contentView.getMeasuredHeight());
        }
        if (menuView != null) {
            // The menu starts just beyond the row's right edge, outside the visible area, until
            // move shifts it in.
            menuView.layout(getMeasuredWidth(), 0, getMeasuredWidth() + menuView.getMeasuredWidth(),
                    contentView.getMeasuredHeight());
        }
    }

    public int getMenuWidth() {
        return menuView.getWidth();
    }

    public float getMenuLeft() {
        return menuView.getLeft();
    }

    /**
     * Returns the content view's tag, not one set on the row itself. It needs setContentView to
     * have run first.
     */
    @Override
    public Object getTag() {
        return contentView.getTag();
    }

    /**
     * Snaps straight to the closed layout with no animation, and only when the row is open.
     */
    public void close() {
        if (state == STATE_OPEN) {
            state = STATE_CLOSE;
            initLayout();
        }
    }
}
