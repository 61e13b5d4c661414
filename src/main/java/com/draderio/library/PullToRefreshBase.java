/*
 * Wraps one child view in a vertical layout and turns a downward drag, begun while the child is at
 * its top, into a refresh request. onInterceptTouchEvent watches each gesture and takes it over
 * once the finger has moved down further than the touch slop. onTouchEvent then consumes the rest
 * of the gesture, and a release far enough down marks the view refreshing and calls the listener.
 * No new pull starts until onRefreshComplete clears that flag.
 */
package com.draderio.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A layout around one scrolling view that asks for a refresh when the view, scrolled to its top,
 * is pulled down further than a threshold and let go.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final int touchSlop;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private float downY;
	private boolean pulling;
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The child is built from inside this constructor, so a subclass's createRefreshableView
		// runs before that subclass's own field initialisers.
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the view shows its first row at the top, so a pull may start. */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false hands every event to the child, so a disabled or refreshing view scrolls
		// as usual.
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Every later distance in the gesture is measured from this down position.
				downY = event.getY();
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Only a downward move counts: with a slop of 8 px, a move from y 100 to 110
				// starts a pull, a move to 105 does not, and an upward move never does.
				if (isReadyForPull() && event.getY() - downY > touchSlop) {
					pulling = true;
				}
				break;
			default:
				break;
		}
		// Once this is true the layout takes the gesture, and its remaining events arrive at
		// onTouchEvent.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pulling) {
			return super.onTouchEvent(event);
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			pulling = false;
			// A refresh needs more than four slops at release, so more than 32 px with a slop of
			// 8. A cancel or a shorter pull only ends the drag.
			if (action == MotionEvent.ACTION_UP && event.getY() - downY > touchSlop * 4
					&& onRefreshListener != null) {
				// The flag is set before the listener runs, so intercepts stay off until
				// onRefreshComplete.
				refreshing = true;
				onRefreshListener.onRefresh(this);
			}
		}
		return true;
	}
}
