/*
 * Shows a list of Menu entries in a popup, either as a full-screen sheet anchored to the bottom or
 * as a fixed-width dropdown at the top-right below the status bar and title bar. The constructor
 * fixes the mode and builds the content once, so show() only positions the window. Every show dims
 * the host activity window to alpha 0.3. Tapping an enabled entry calls the registered listener
 * and dismisses; the listener's return value decides whether the dismiss listener, installed only
 * when backgroundIsGray is true, restores full brightness.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.PopMenuAdapter;

import java.util.ArrayList;

public class PopupMenuWindow extends PopupWindow  implements  AdapterView.OnItemClickListener{
	protected View parent;
	protected Context context;
	protected ArrayList<Menu> data;
	protected ListView lv_group;
	private PopupMenuClickListener itemListen;
	
	private View contentView ;
	
	/**
	 * Chosen once in the constructor; it picks the layout, size, backdrop, adapter style and
	 * position used by show().
	 */
	protected Boolean isBottom ;
	
	public PopupMenuWindow(View parent,ArrayList<Menu> data){
		this(parent, data, false, false);
	}

	/**
	 * The parent must belong to an Activity, because its context is cast to Activity when dimming
	 * and when finding the root view.
	 */
	public PopupMenuWindow(View parent,ArrayList<Menu> data, boolean isBottom, boolean backgroundIsGray){
		this.context = parent.getContext();
		this.parent = parent;
		this.data = data;
		this.isBottom = isBottom;
		initData(backgroundIsGray);
	}
	
	public void setItemListen(PopupMenuClickListener itemListen) {
		this.itemListen = itemListen;
	}

	private void initData(boolean backgroundIsGray) {
		  setFocusable( true );
		  setOutsideTouchable(false);
		// Bottom mode covers the whole screen with a fixed ARGB colour behind the list, so taps
		// outside the list land on the content root, which dismisses the popup.
		if (isBottom) {
			setWidth( WindowManager.LayoutParams.MATCH_PARENT );
			setHeight( WindowManager.LayoutParams.MATCH_PARENT );
			ColorDrawable dw = new ColorDrawable( 0x66000000 );
			setBackgroundDrawable(dw);
		} else {
			int width = context.getResources().getDimensionPixelSize(R.dimen.pop_width);
			setWidth(width);
			setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			setBackgroundDrawable( new ColorDrawable( ));
		}

		// Runs after isBottom is assigned, because createContentView reads it to choose the layout
		// and the adapter style.
		contentView = createContentView();
		setContentView(contentView);
		if(backgroundIsGray){
			setOnDismissListener( dismissListener );
		}
	}

	/**
	 * @说明：设置窗口背景透明度
	 */
	private void setWindowAlpha(float flag) {
		Window w = ((Activity) parent.getContext()).getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.alpha = flag;
		// Alpha 1.0 removes the dim flag; any other value adds it and re-arms recoverWindowAlpha
		// for the next dismiss.
		if (flag == 1.0f) {
			w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			recoverWindowAlpha = true;
			w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		w.setAttributes(lp);
	}
	
	private void setGravity(int gravity){
		RelativeLayout ll_pop_content = (RelativeLayout)contentView.findViewById(R.id.ll_pop_content);
		ll_pop_content.setGravity(gravity);
	}

	/**
	 * @说明：PopWindow入口
	 */
	public void show( ) {
		
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		if(isBottom){
			// lv_group is set during construction by createContentView, so it exists here; the
			// gravity keeps the list at the bottom of the full-screen content.
			lv_group.setAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_menu_land_in));
			setGravity(Gravity.BOTTOM);
			showAtLocation(getParentRootView(), Gravity.BOTTOM, 0, 0);
		}else{
			// Example: with density 2, a 48 px status bar and a 96 px title height, the popup sits
			// 16 px from the right and 48 + 96 - 16 = 128 px from the top. If getStatusTitle finds
			// no resource it returns -1, lowering y by one.
			float density = context.getResources().getDisplayMetrics().density;
			showAtLocation(getParentRootView(), Gravity.TOP|Gravity.RIGHT, (int)(8*density), (int)(getStatusTitle() + context.getResources().getDimensionPixelSize(R.dimen.title_height) - 8*density));
		}
	}

	private View getParentRootView() {
		Activity activity = (Activity) context;
		return activity.getWindow().findViewById( android.R.id.content );
	}

	protected View createContentView() {
		View menulist = getPopContentView();
		lv_group = (ListView)menulist.findViewById(R.id.lv_listadapter_popup);
		PopMenuAdapter adapter = new PopMenuAdapter(context,data);
		lv_group.setAdapter(adapter);
		lv_group.setOnItemClickListener(this);
		if(isBottom){
			adapter.setBottom(isBottom);
			RelativeLayout ll_pop_content = (RelativeLayout)menulist.findViewById(R.id.ll_pop_content);
			// In bottom mode the content root fills the window, so a tap on it outside the list
			// dismisses the popup.
			ll_pop_content.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PopupMenuWindow.this.dismiss();
				}
			});
		}
		return menulist;
	}
	
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Every show, through either path, dims the activity window before the popup appears.
		setWindowAlpha(0.3f);
		super.showAtLocation(parent, gravity, x, y);
	}

	public OnDismissListener dismissListener = new OnDismissListener() {
		@Override
		public void onDismiss() {
			if(recoverWindowAlpha){
				setWindowAlpha(1.0f);
			}
		}
	};
	/**
	 * Starts true and is set back to true by each dim, so a dismiss without an item click restores
	 * brightness.
	 */
	private boolean recoverWindowAlpha = true;
	
	public int getStatusTitle(){
		int result = -1;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
        }
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on disabled entries are ignored and the popup stays open; setItemListen must have
		// been called before an enabled entry is tapped.
		if (data.get(position).enabled) {
			((Activity)parent.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			recoverWindowAlpha = itemListen.onItemClick(parent, view, position, id);
			this.dismiss();
		}
		
	}
	
	public static interface PopupMenuClickListener{
		/* 返回true时，关闭后恢复屏幕亮度 */
		public boolean onItemClick(AdapterView<?> parent, View view, int position, long id);
	}
	
	
	public View getPopContentView(){
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View popContentView;
		if(isBottom){
			popContentView = layoutInflater.inflate( R.layout.popup_list_adapter_layout, null );
		}else{
			popContentView = layoutInflater.inflate( R.layout.popup_lvadapter_layout, null );
		}
		return popContentView;
	}

	/**
	 * Shorter constructors use id -1; the two-argument form also marks the entry enabled.
	 */
	public static class Menu{
		public String name;
		public int imageId;
		public int id;
		public boolean enabled;
		public Menu(String name, int imageId){
			this(-1, name, imageId, true);
		}
		public Menu(String name, int imageId, boolean enabled){
			this(-1, name, imageId, enabled);
		}
		public Menu(int id, String name, int imageId, boolean enabled){
			this.id = id;
			this.imageId = imageId;
			this.name = name;
			this.enabled = enabled;
		}
	}
}
