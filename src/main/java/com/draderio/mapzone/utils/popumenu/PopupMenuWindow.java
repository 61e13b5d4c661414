/*
 * Shows a list of Menu items as a popup. It appears either as a full-screen translucent sheet with
 * the list at the bottom or as a fixed-width dropdown at the top right, below the title bar. The
 * constructor builds the content and sets the size but does not display anything; show does that.
 * The overridden showAtLocation dims the activity window to 0.3 alpha, and the dismiss listener
 * resets it to 1. Taps on enabled items close the popup and go to the listener set through
 * setItemListen, while taps on disabled items do nothing.
 */
package com.draderio.mapzone.utils.popumenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.draderio.R;

import java.util.ArrayList;

public class PopupMenuWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	protected Context context;
	protected ListView lv_group;
	protected View parent;
	protected ArrayList<Menu> data;
	protected Boolean isBottom;
	/**
	 * Must be set before an enabled row is tapped, because onItemClick calls it without a null
	 * check.
	 */
	private OnItemClickListener itemListen;
	private View contentView;

	public PopupMenuWindow(View parent, ArrayList<Menu> data) {
		this(parent, data, false, false);
	}

	/**
	 * The context comes from parent and is later cast to Activity, so parent must belong to an
	 * Activity window.
	 */
	public PopupMenuWindow(View parent, ArrayList<Menu> data, boolean isBottom, boolean backgroundIsGray) {
		context = parent.getContext();
		this.parent = parent;
		this.data = data;
		this.isBottom = isBottom;
		initData(backgroundIsGray);
	}

	public void setItemListen(OnItemClickListener itemListen) {
		this.itemListen = itemListen;
	}

	/**
	 * Runs from the constructor after the field initializers, so dismissListener is already
	 * assigned when it is registered at the end.
	 */
	private void initData(boolean backgroundIsGray) {
		setFocusable(true);
		setOutsideTouchable(false);
		if (isBottom) { // 该条件下子控件类型：ListView
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// In bottom mode a translucent black background fills the screen, and show later moves
			// the list to the bottom of it.
			setBackgroundDrawable(new ColorDrawable(0x66000000));
		} else {
			setWidth(context.getResources().getDimensionPixelSize(R.dimen.pop_width));
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setBackgroundDrawable(new ColorDrawable());
		}
		// contentView is kept so that setGravity can find ll_pop_content later.
		contentView = createContentView();
		setContentView(contentView);
		setOnDismissListener(dismissListener);
	}

	/**
	 * Restores full opacity and clears the dim flag that showAtLocation set.
	 */
	public PopupWindow.OnDismissListener dismissListener = new OnDismissListener() {
		@Override
		public void onDismiss() {
			setWindowAlpha(1.0f);
		}
	};

	private void setWindowAlpha(float alpha) {
		Window window = ((Activity) parent.getContext()).getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = alpha;//0.0-1.0
		if (alpha == 1.0f) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		window.setAttributes(lp);
	}

	/**
	 * Only called in bottom mode, where the inflated bottom layout supplies ll_pop_content.
	 */
	private void setGravity(int gravity) {
		((RelativeLayout)contentView.findViewById(R.id.ll_pop_content)).setGravity(gravity);
	}

	/**
	 * Must be called to display the popup. In dropdown mode, x is 8 dp from the right, and y is
	 * the status bar height plus the title height minus 8 dp. For example, density 2, a 48 px
	 * status bar and a 112 px title give y = 48 + 112 - 16 = 144.
	 */
	public void show() {
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (isBottom) { // 该条件下子控件类型：ListView
			lv_group.setAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_menu_land_in));
			setGravity(Gravity.BOTTOM);
			showAtLocation(getParentRootView(), Gravity.BOTTOM, 0, 0);
		} else {
			float density = context.getResources().getDisplayMetrics().density;
			showAtLocation(getParentRootView(), Gravity.RIGHT | Gravity.TOP, (int) (8 * density), (int) (getStatusTitle() + context.getResources().getDimensionPixelSize(R.dimen.title_height) -
					8 * density));
		}

	}

	private View getParentRootView() {
		// 获取parent所在的activity根View
		Activity activity = (Activity) context;
		return activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
	}

	/**
	 * Both layouts hold the list under the same id. In bottom mode, tapping the container itself
	 * dismisses the popup, and the adapter switches to its bottom row layout.
	 */
	protected View createContentView() {
		View view = getPopContentView();
		lv_group = (ListView) view.findViewById(R.id.lv_listadapter_popup);
		PopMenuAdapter adapter = new PopMenuAdapter(context, data);
		lv_group.setAdapter(adapter);
		lv_group.setOnItemClickListener(this);

		if (isBottom) {
			adapter.setBottom(true);
			RelativeLayout popContent = (RelativeLayout) view.findViewById(R.id.ll_pop_content);
			popContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		return view;
	}

	/**
	 * Dims the window on every display path, including calls made from outside show, before the
	 * popup appears.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		setWindowAlpha(0.3f);
		super.showAtLocation(parent, gravity, x, y);
	}

	public int getStatusTitle() { // 获取状态栏高度
		// Returns -1 if the platform dimension is not found, which changes the y offset in show by
		// one pixel.
		int result = -1;
		// 根据资源ID
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A disabled item neither dismisses the popup nor reaches the listener.
		if (data.get(position).enabled) {
			dismiss();
			itemListen.onItemClick(parent, view, position, id);
		}
	}

	/**
	 * In the shorter constructors, id defaults to -1 and enabled defaults to true. An imageId of 0
	 * or less means the row shows no icon.
	 */
	public static class Menu {
		public int id;
		public int imageId;
		public String name;
		public boolean enabled;

		public Menu(String name, int imageId) {
			this(-1, name, imageId, true);
		}

		public Menu(String name, int imageId, boolean enabled) {
			this(-1, name, imageId, enabled);
		}

		public Menu(int id, String name, int imageId, boolean enabled) {
			this.id = id;
			this.imageId = imageId;
			this.name = name;
			this.enabled = enabled;
		}
	}

	/**
	 * Returns a freshly inflated layout on each call, separate from contentView.
	 */
	public View getPopContentView() {
		View view;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (isBottom) {
			view = layoutInflater.inflate(R.layout.popup_list_adapter_layout, null);
		} else {
			view = layoutInflater.inflate(R.layout.popup_listadapter_layout, null);
		}
		return view;
	}

}
