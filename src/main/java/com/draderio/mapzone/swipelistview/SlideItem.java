/*
 * A horizontal LinearLayout holding a content view and, just past its right edge, a menu view that
 * is revealed by shifting both children left. onSwipe takes raw touch events from the list: a drag
 * shifts the views directly through move, and a release decides between the open and close
 * animations. Two Scrollers drive those animations through computeScroll, which picks one by the
 * current open or closed state. setContentView has to run before any touch or animation, since it
 * creates the scrollers and adds the children. Every shift, manual or animated, is reported to the
 * SlideListen.
 */
package com.draderio.mapzone.swipelistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class SlideItem extends LinearLayout {

	/**
	 * Only open versus closed is kept here; which scroller runs tells an animation apart.
	 */
	private static final int STATE_CLOSE = 0;
	private static final int STATE_OPEN = 1;
	// 按下时的X坐标
	private int downX;
	// 关闭和打开菜单的动画
	private Scroller mCloseScroller;
	private Scroller mOpenScroller;
	// 关闭菜单时的起始偏移
	private int mBaseX;
	// 当前位置
	private int position;
	// 当前状态
	private int state;
	// 滑动监听
	private SlideListen slideListen;
	// 内容View
	private View contentView = null;
	// 菜单View
	private View menuView = null;

	public SlideItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		state = STATE_CLOSE;
		setBackgroundColor(Color.WHITE);
	}

	public SlideItem(Context context) {
		this(context, null, 0);
	}

	public SlideItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Also creates the scrollers, so it must run before onSwipe, computeScroll or either smooth
	 * method.
	 */
	public void setContentView(View view, View menu) {
		this.contentView = view;
		this.menuView = menu;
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

	public void setSlideListen(SlideListen slideListen) {
		this.slideListen = slideListen;
	}

	/**
	 * 设置滑出的菜单，主要规定它的间距
	 */
	private void initView() {
		// Content fills the item width, so the menu, added after it, starts off-screen on the
		// right.
		LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(contentParam);
		addView(contentView);

		if (menuView != null) {
			LinearLayout.LayoutParams menuParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			menuView.setLayoutParams(menuParam);
			addView(menuView);
		}
	}

	public boolean isOpen() {
		return state == STATE_OPEN;
	}

	public boolean onSwipe(MotionEvent event) {
		boolean consume = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// 获得需要移动的距离
			int dis = (int) (downX - event.getX());
			if (state == STATE_OPEN) {
				// When already open, the drag is measured from the fully revealed position: with a
				// 200 px menu, dragging right by 50 gives -50 + 200 = 150 px still revealed.
				dis += menuView.getWidth();
			}
			move(dis);
			break;
		case MotionEvent.ACTION_UP:
		// Release looks only at the distance from the down point: with a 200 px menu, moving left
		// more than 100 px opens it; on an already open item a drag shorter than that closes it.
		case MotionEvent.ACTION_CANCEL:
			// 如果移动距离超过菜单的一半，将打开菜单；反之，将关闭菜单
			if (downX - event.getX() > (menuView.getWidth() / 2)) {
				// open the menu
				smoothOpenMenu();
			} else {
				smoothCloseMenu();
				consume = false;
			}
			break;
		}
		return consume;
	}

	@Override
	public void computeScroll() {
		// The open scroller's currX is the revealed width itself. The close scroller counts from 0
		// up to mBaseX, so mBaseX - currX shrinks to zero: with mBaseX 150, currX 0 gives 150 px
		// and currX 150 gives 0.
		if (state == STATE_OPEN) {
			if (mOpenScroller.computeScrollOffset()) {
				move(mOpenScroller.getCurrX());
				// Keeps computeScroll being called on following frames until the scroller
				// finishes.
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
	 * 实现拖拉效果
	 * @param dis
	 */
	private void move(int dis) {
		// The listener is told before clamping, on every shift including animation frames.
		if (slideListen != null){
			slideListen.onMove(position, this);
		}
		// The shift is clamped to the range 0 to the menu width.
		if (dis > menuView.getWidth()) {
			dis = menuView.getWidth();
		}
		if (dis < 0) {
			dis = 0;
		}
		// Content moves left by dis, and the menu stays glued to the content's right edge.
		contentView.layout(-dis, contentView.getTop(), contentView.getWidth() - dis, getMeasuredHeight());
		menuView.layout(contentView.getWidth() - dis, menuView.getTop(), contentView.getWidth() + menuView.getWidth() - dis, menuView.getBottom());
	}

	/**
	 * 关闭菜单动画
	 */
	public void smoothCloseMenu() {
		if (slideListen != null){
			slideListen.onSmoothCloseMenu(position, this);
		}
		state = STATE_CLOSE;
		// How far the content is currently shifted left; the close animation runs this back to
		// zero.
		mBaseX = -contentView.getLeft();
		mCloseScroller.startScroll(0, 0, mBaseX, 0, 350);
		postInvalidate();
	}

	/**
	 * 打开菜单动画
	 */
	public void smoothOpenMenu() {
		state = STATE_OPEN;
		if (slideListen != null){
			slideListen.onSmoothOpenMenu(position, this);
		}
		// Starts from the current shift and runs a full menu width further: shifted 80 of 200 px,
		// it goes 80 to 280, and move clamps everything past 200.
		mOpenScroller.startScroll(-contentView.getLeft(), 0, getMenuWidth(), 0, 350);
		postInvalidate();
	}

	/**
	 * 设置布局尺寸
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (menuView != null){
			// Natural width but exactly the item's height, so the buttons fill the row height.
			menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	/**
	 * 设置各个控件的位置，分为内容的View和菜单的View
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every layout pass puts both children back at their closed positions, whatever the state.
		initLayout();
	}
	
	private void initLayout(){
		if (contentView != null)
			contentView.layout(0, 0, getMeasuredWidth(), contentView.getMeasuredHeight());
		if (menuView != null)
			menuView.layout(getMeasuredWidth(), 0, getMeasuredWidth() + menuView.getMeasuredWidth(), contentView.getMeasuredHeight());
	}

	public int getMenuWidth(){
		return menuView.getWidth();
	}
	
	public float getMenuLeft() {
		return menuView.getLeft();
	}
	
	@Override
	public Object getTag() {
		return contentView.getTag();
	}
	
	/**
	 * 快速关闭菜单
	 */
	public void close(){
		// Jumps to the closed layout without animation and without telling the listener.
		if (state == STATE_OPEN) {
			state = STATE_CLOSE;
			initLayout();
		}
	}

	/**
	 * @param position The position to set.
	 */
	public void setPosition(int position) {
		this.position = position;
	}
	
	/**
	 * Polled by the adapter's onMove to decide when a smooth state has settled.
	 */
	public boolean isOpenFinish(){
		return mOpenScroller.isFinished();
	}
	
	public boolean isCloseFinish(){
		return mCloseScroller.isFinished();
	}
	
	public interface SlideListen{
		void onSmoothOpenMenu(int position, SlideItem item);
		void onSmoothCloseMenu(int position, SlideItem item);
		void onMove(int position, SlideItem item);
	}
}
