/*
 * Wraps each list row from a subclass in a SlideItem that pairs the row's content view with a
 * horizontal bar of menu buttons built from getMenus. getView reuses a recycled SlideItem only
 * when the subclass hands back the same content view. It stamps the row position on both the item
 * and its menu bar so a button click can find its row. SlideItem reports gestures through the
 * SlideListen callbacks, which this adapter turns into a per-position state map read by
 * getItemState. A smooth state settles into open or closed on a move callback that finds its
 * scroller finished, firing onMenuOpen or onMenuClose, and notifyDataSetChanged resets every
 * tracked position to closed.
 */
package com.draderio.mapzone.swipelistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * 为每个元素添加滑动菜单的Adapter
 */
public abstract class SlideAdapter extends BaseAdapter implements SlideItem.SlideListen{
	/**
	 * 菜单关闭状态
	 */
	public static final int ITEM_STATE_CLOSE = 0;
	/**
	 * 手动移动菜单状态
	 */
	public static final int ITEM_STATE_MOVE = 1;
	/**
	 * 菜单打开状态
	 */
	public static final int ITEM_STATE_OPEN = 2;
	/**
	 * 自动关闭菜单状态
	 */
	public static final int ITEM_STATE_SMOOTH_CLOSE = 3;
	/**
	 * 自动打开菜单状态
	 */
	public static final int ITEM_STATE_SMOOTH_OPEN = 4;
	
	protected Context context;
	
	/**
	 * Row state keyed by list position, holding ITEM_STATE_* values; a position with no entry
	 * reads as closed.
	 */
	private HashMap<Integer, Integer> states = new HashMap<Integer, Integer>();
	
	public SlideAdapter(Context context){
		this.context = context;
	}
	
	@Override
	public long getItemId(int position) {
		// The position itself serves as the id.
		return position;
	}

	@Override
	public SlideItem getView(int position, View convertView, ViewGroup parent) {
		SlideItem slideItem = null;
		// 重用列表元素的View
		if (convertView == null) {
			slideItem = new SlideItem(context);
			// 设置菜单伸缩的监听
			slideItem.setSlideListen(this);
			AbsListView.LayoutParams itemParam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			slideItem.setLayoutParams(itemParam);
			// The content view is built with the new SlideItem as its parent, and each item gets
			// its own menu bar because the bar carries that row's position tag.
			slideItem.setContentView(getItemView(position, null, slideItem), createMenuBar(context));
		} else {
			slideItem = (SlideItem)convertView;
			View oldView = slideItem.getContentView();
			View view = getItemView(position, oldView, slideItem);
			// 如果两者不一样，可能是被复用，应该产生新的SlideItem
			if (view != oldView){
				// A different view from the subclass means the recycled item's content no longer
				// matches, so a fresh item is built; setContentView adds children, so calling it
				// on the recycled item would put the new views next to the old ones.
				slideItem = new SlideItem(context);
				// 设置菜单伸缩的监听
				slideItem.setSlideListen(this);
				AbsListView.LayoutParams itemParam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				slideItem.setLayoutParams(itemParam);
				slideItem.setContentView(view, createMenuBar(context));
			}
		}
		// 保存位置
		slideItem.setPosition(position);
		// The click listener reads this tag to learn the row, so it must be refreshed on every
		// bind, reused or not.
		slideItem.getMenuView().setTag(position);
		return slideItem;
	}
	
	/**
	 * 根据Menu设置滑动菜单的布局
	 * @param context
	 * @return
	 */
	protected View createMenuBar(Context context){
		// 保存菜单的LinearLayout
		LinearLayout view = new LinearLayout(context);
		// The same params serve the bar and each button: wrap width, full height.
		LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(itemParam);
		ArrayList<Menu> menus = getMenus();
		// A null menu list gives an empty bar.
		if (menus != null) {
			for (Menu item : menus) {
				View mView = createMenu(context, item, view);
				// 添加到需要放置的地方
				view.addView(mView, itemParam);
			}
		}
		return view;
	}
	
	/**
	 * 将Menu数据转换为菜单布局，并添加控制事件
	 * @param context
	 * @param menu
	 * @param menubar
	 * @return
	 */
	protected View createMenu(Context context, Menu menu, LinearLayout menubar) {
		// 24 dp in pixels, e.g. 72 px at density 3.0.
		int distance = (int) (context.getResources().getDisplayMetrics().density * 24);
		// 放置内容的TextView
		TextView view = new TextView(context);
		view.setText(menu.getName());
		// 设置文本居中
		view.setGravity(Gravity.CENTER);
		// 设置文本颜色
		view.setTextColor(menu.getTextColor());
		// 设置菜单背景颜色
		view.setBackgroundColor(menu.getBackgroundColor());
		// 设置文本大小
		view.setTextSize(16);
		// 设置文本前后填充为24，防止贴近边缘
		view.setPadding(distance, 0, distance, 0);
		// 添加控制事件
		view.setTag(new MenuBean(menu, menubar));
		// One shared listener serves every button; the tag pairs the Menu with its bar so the row
		// position is read at click time rather than when the button is built.
		view.setOnClickListener(menuViewListen);
		return view;
	}
	
	/**
	 * 菜单点击监听
	 */
	private View.OnClickListener menuViewListen = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			MenuBean mb = (MenuBean) view.getTag();
			// The bar's tag is the Integer position set in getView.
			int position = (Integer)mb.menubar.getTag();
			onMenuClick(position, mb.menu);
		}
	};
	
	@Override
	public void onMove(int position, SlideItem slideItem) {
		// A manual drag from closed or open marks MOVE, and MOVE itself matches no case so it
		// stays as is. A smooth state stays until its scroller reports finished, then becomes OPEN
		// or CLOSE and fires the hook once.
		Integer state = states.get(position);
		if (state == null){
			state = ITEM_STATE_CLOSE;
			states.put(position, state);
		}
		switch (state) {
		case ITEM_STATE_CLOSE:
			states.put(position, ITEM_STATE_MOVE);
			break;
		case ITEM_STATE_OPEN:
			states.put(position, ITEM_STATE_MOVE);
			break;
		case ITEM_STATE_SMOOTH_CLOSE:
			if (slideItem.isCloseFinish()){
				states.put(position, ITEM_STATE_CLOSE);
				onMenuClose(position);
			}
			break;
		case ITEM_STATE_SMOOTH_OPEN:
			if (slideItem.isOpenFinish()){
				states.put(position, ITEM_STATE_OPEN);
				onMenuOpen(position);
			}
			break;
		}
		
	}
	
	/**
	 * 菜单打开
	 * @param position
	 */
	protected void onMenuOpen(int position){
		
	}
	
	/**
	 * 菜单关闭
	 * @param position
	 */
	protected void onMenuClose(int position){
		
	}
	
	/**
	 * Positions never seen by the callbacks report closed.
	 */
	public int getItemState(int position){
		Integer state = states.get(position);
		if (state == null) {
			return ITEM_STATE_CLOSE;
		} else {
			return state.intValue();
		}
	}
	
	@Override
	public void onSmoothOpenMenu(int position, SlideItem slideItem) {
		// Set when the item starts its open animation; onMove resolves it to OPEN once the
		// scroller is done.
		states.put(position, ITEM_STATE_SMOOTH_OPEN);
	}

	@Override
	public void onSmoothCloseMenu(int position, SlideItem slideItem) {
		states.put(position, ITEM_STATE_SMOOTH_CLOSE);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Positions may now point at different data, so every tracked row is reset to closed. Only
		// values of existing keys are replaced, which is not a structural change, so iterating the
		// key set while calling put does not disturb the iteration.
		Set<Integer> keys = states.keySet();
		for (Integer key : keys) {
			states.put(key, ITEM_STATE_CLOSE);
		}
	}

	/**
	 * 包括TextView和它的父容器
	 */
	protected static class MenuBean{
		/**
		 * The bar holding this button; its tag carries the row position.
		 */
		public Menu menu;
		public View menubar;
		
		public MenuBean(Menu menu, View menubar) {
			this.menu = menu;
			this.menubar = menubar;
		}
	}
	
	/**
	 * 获得滑动菜单的定义
	 * @return
	 */
	protected abstract ArrayList<Menu> getMenus();
	
	/**
	 * 获得内容的View
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	protected abstract View getItemView(int position, View convertView, ViewGroup parent);
	
	/**
	 * 点击菜单的动作
	 * @param position
	 * @param menu
	 */
	protected abstract void onMenuClick(int position, Menu menu);
}
