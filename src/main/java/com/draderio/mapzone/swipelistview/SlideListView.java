/*
 * A ListView that decides per gesture whether a drag is a horizontal menu swipe or a vertical
 * scroll, and forwards horizontal gestures to the touched row's SlideItem. Each down resets the
 * touch state to undecided, and the first move that passes a small threshold in one axis and is
 * larger than the other fixes it. Only one row is tracked at a time, and touching a different row
 * smoothly closes the previously open one. Swipe handling is active only after setAdapter got a
 * SlideAdapter with at least one menu; otherwise events go straight to ListView.
 */
package com.draderio.mapzone.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * 带滑动菜单的ListView
 * 滑动菜单使用SlideItem
 */
public class SlideListView extends ListView {

	// 最大Y方向移动距离
	private static int MAX_Y = 5;
	// 最大X方向的移动距离
	private static int MAX_X = 3;
	// 初始X坐标
	private float mDownX;
	// 初始Y坐标
	private float mDownY;
	// 使用什么状态
	private static final int TOUCH_STATE_NONE = 0;
	private static final int TOUCH_STATE_X = 1;
	private static final int TOUCH_STATE_Y = 2;
	private int mTouchState;
	// 当前移动的View
	private SlideItem mTouchView = null;
	// 当前移动的view的位置
	private int mTouchPosition = -1;
	
	private boolean hasMenu = false;
	// 指示ListView是否wrap_content，如果是wrap_content，需要进行特殊处理
	private boolean isWrapContent = false;

	public SlideListView(Context context) {
		this(context, null, 0);
	}

	public SlideListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// Both thresholds are 3 dp in pixels, e.g. 6 px at density 2.0.
		MAX_Y = (int) (3 * getResources().getDisplayMetrics().density);
		MAX_X = (int) (3 * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 没有滑动菜单，使用父类动作
		if (!hasMenu){
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Kept to recognise a second touch on the row that is already open.
			int oldPosition = mTouchPosition;
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchState = TOUCH_STATE_NONE;

			mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			// 没有触摸到列表元素，直接父类处理
			if (mTouchPosition == INVALID_POSITION) {
				// Touches outside any row count as vertical, so later moves cannot start a swipe.
				mTouchState = TOUCH_STATE_Y;
				return super.onInterceptTouchEvent(ev);
			}
			// 如果当前的View已打开，点在菜单左侧时拦截，否则交给父类
			if (mTouchPosition == oldPosition && mTouchView != null && mTouchView.isOpen()) {
				mTouchState = TOUCH_STATE_X;
				mTouchView.onSwipe(ev);
				if (ev.getX() < mTouchView.getMenuLeft()){
					return true;
				} else {
					return super.onInterceptTouchEvent(ev);
				}
			}
			// 之前打开的View，关闭
			if (mTouchView != null && mTouchView.isOpen()) {
				mTouchView.smoothCloseMenu();
				mTouchView = null;
			}
			// 将当前View设置为触摸的View
			View view = getChildAt(mTouchPosition - getFirstVisiblePosition());
			if (view != null && view instanceof SlideItem){
				mTouchView = (SlideItem) view;
			} else {
				mTouchView = null;
			}
			if (mTouchView != null){
				mTouchView.onSwipe(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState == TOUCH_STATE_NONE){
				float yGap = Math.abs(ev.getY() - mDownY);
				float xGap = Math.abs(ev.getX() - mDownX);
				// 如果一开始就是滑动动作，X优先
				if (xGap > MAX_X && xGap > yGap) {
					mTouchState = TOUCH_STATE_X;
					return true;
				}
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 不存在水平滑动菜单，使用父类动作
		if (!hasMenu){
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// After a swipe the release goes to the row, then ListView sees CANCEL so no item
			// click or pressed state follows.
			if (mTouchState == TOUCH_STATE_X) {
				if (mTouchView != null) {
					mTouchView.onSwipe(ev);
					if (!mTouchView.isOpen()) {
						// A row that ended closed is forgotten; an open one is kept so the next
						// down can detect it.
						mTouchPosition = -1;
						mTouchView = null;
					}
				}
				// 点击不产生拖拉效果
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(ev);
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// X方向滑动
			if (mTouchState == TOUCH_STATE_X) {
				if (mTouchView != null) {
					mTouchView.onSwipe(ev);
				}
				return true;
			} else if (mTouchState == TOUCH_STATE_NONE){
				float yGap = Math.abs(ev.getY() - mDownY);
				float xGap = Math.abs(ev.getX() - mDownX);
				// 刚开始就是Y方向滑动
				if (yGap > MAX_Y && yGap > xGap) {
					mTouchState = TOUCH_STATE_Y;
				} 
				// 刚开始就是X方向
				else if (xGap > MAX_X && xGap > yGap) {
					mTouchState = TOUCH_STATE_X;
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * 指示ListView的尺寸是否为wrap_content
	 * @param wrapContent
	 */
	public void setWrapContent(boolean wrapContent){
		isWrapContent = wrapContent;
	}
	
	/**
	 * 当ListView的尺寸为wrap_content时需要考虑当前ListView的尺寸，然后进行布局，不能像原生ListView一样使用最大尺寸进行布局
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec sizes fit in 30 bits, hence the shift; AT_MOST with this large bound makes
		// ListView size itself to its rows' combined height rather than the height it was offered.
		int measureSpec = isWrapContent ? MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST) : heightMeasureSpec;
		super.onMeasure(widthMeasureSpec, measureSpec);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any other adapter leaves hasMenu as it was.
		if (adapter instanceof SlideAdapter){
			ArrayList<Menu> menus = ((SlideAdapter)adapter).getMenus();
			if (menus != null && menus.size() > 0){
				hasMenu = true;
			} else {
				hasMenu = false;
			}
		}
		super.setAdapter(adapter);
	}
	
}
