/*
 * Hosts an input panel as a support Fragment docked at the bottom of a parent FrameLayout, with a
 * shared title bar of close, save and clear buttons above content that subclasses supply. show()
 * resolves the parent (falling back to the activity's content view or its decor view), hides the
 * soft keyboard, sizes the panel, inserts a fresh FrameLayout with the configured id and then
 * replaces that container with this fragment. Input is held in inputCache and reported to an
 * optional IBasePanelListen, which can refuse saving and closing; setPanelParent, setInitValue and
 * setPanelListen take effect only if called before show().
 */
package com.draderio.mapzone.mzform.panel;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;

import java.lang.reflect.Method;

public abstract class BasePanelFragment extends Fragment implements IBasePanel {

	/**
	 * Length in milliseconds passed to Vibrator.vibrate on each title-bar click.
	 */
	public static final int VIBRATOR_TIME = 40;
	private View btnClear;

	/**
	 * Id given to the container FrameLayout that addPanelFragment creates and that show() targets
	 * with replace.
	 */
	private int frameLayoutId = android.R.id.widget_frame;
	/**
	 * Root inflated in onCreateView; subclass content is appended to it below the title bar.
	 */
	protected ViewGroup contentView = null;

	private View btnCommit;
	private FrameLayout frameLayout;
	protected String title;
	protected String initValue;

	private Vibrator vibrator;
	private FrameLayout panelParent;

	protected IBasePanelListen panelListen;
	private FrameLayout.LayoutParams panelLayoutParams;
	protected TextView tvHint;

	/**
	 * Starts empty and is overwritten by setInitValue; save() and close() hand this value to the
	 * listener.
	 */
	protected String inputCache = "";

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched once here; vibrate() dereferences it, so clicks require onCreate to have run.
		vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	public void setShowLaoutId(int showLayoutId) {
		// Zero or negative ids are ignored, keeping the previous container id.
		if (showLayoutId > 0)
			this.frameLayoutId = showLayoutId;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without attaching; the title views are wired before the subclass adds its
		// content through the abstract onCreateView(ViewGroup).
		contentView = (ViewGroup) inflater.inflate(R.layout.panel_layout_base_fragment, container, false);
		initTile(contentView);
		onCreateView(contentView);
		return contentView;
	}

	/**
	 * Ids not found under parentView are skipped, so one id array can serve layouts that contain
	 * only some of the views.
	 */
	public void findViewAndSetListen(View parentView, int[] ids, View.OnClickListener listen) {
		for (int id : ids) {
			View view = parentView.findViewById(id);
			if (view != null) {
				view.setOnClickListener(listen);
			}
		}
	}

	abstract void onCreateView(ViewGroup parentView);

	protected void setContentView(View contentView) {
		// Zero height plus weight 1 makes the child take all the height left in the root after the
		// title bar.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		param.weight = 1;
		this.contentView.addView(contentView, param);
	}

	/**
	 * Requires onCreateView to have run, since contentView is null before that.
	 */
	public View findViewById(int viewId) {
		return contentView.findViewById(viewId);
	}

	protected View setContentView(int contentLayoutId) {
		// Inflated with the root as parent only to resolve layout params, then attached through
		// setContentView with the weighted params.
		View contentView = LayoutInflater.from(getContext()).inflate(contentLayoutId, this.contentView, false);
		setContentView(contentView);
		return contentView;
	}

	private void initTile(View contentView) {
		tvHint = (TextView) contentView.findViewById(R.id.tv_hint_base_panel_fragment);
		View btnClose = contentView.findViewById(R.id.btn_close_base_panel_fragment);
		btnCommit = contentView.findViewById(R.id.btn_save_base_panel_fragment);
		btnClear = contentView.findViewById(R.id.btn_clear_base_panel_fragment);

		btnClose.setOnClickListener(baseViewListen);
		btnCommit.setOnClickListener(baseViewListen);
		btnClear.setOnClickListener(baseViewListen);
	}

	@Override
	public void setTile(String title) {
		this.title = title;
	}

	@Override
	public void setPanelParent(FrameLayout panelParent) {
		this.panelParent = panelParent;
	}

	@Override
	public void setInitValue(String initValue) {
		this.initValue = initValue;
		inputCache = initValue;
	}

	/**
	 * Every title-bar click vibrates first, then dispatches by view id; any other id only
	 * vibrates.
	 */
	private View.OnClickListener baseViewListen = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			vibrate();
			int viewId = v.getId();
			if (viewId == R.id.btn_close_base_panel_fragment) {
				close();

			} else if (viewId == R.id.btn_save_base_panel_fragment) {
				commit();

			} else if (viewId == R.id.btn_clear_base_panel_fragment) {
				clear();

			}
		}
	};

	public void setClearVisible(int visible) {
		btnClear.setVisibility(visible);
	}

	public void setCommitVisible(int visible) {
		btnCommit.setVisibility(visible);
	}

	/**
	 * The panel is removed only when save() reports success.
	 */
	protected void commit() {
		if (save()) {
			closePanel();
		}
	}

	/**
	 * 保存数据,可根据判断是否保存成功
	 *
	 * @return
	 */
	protected boolean save() {
		// Saving succeeds with no listener; otherwise it succeeds when onTextChange returns false
		// for the cached input and an empty name, so a listener returns true to reject the value
		// and keep the panel open.
		return panelListen == null || !panelListen.onTextChange(getInputCache(), "");
	}

	protected void clear() {
	}

	@Override
	public void setPanelListen(IBasePanelListen panelListen) {
		this.panelListen = panelListen;
	}

	@Override
	public void show(FragmentActivity activity) {
		initData(activity, panelParent);
		if (panelListen != null) {
			// The listener learns the panel size before the fragment transaction is committed;
			// panelLayoutParams was just computed by initData.
			panelListen.onPanelSizeChange(panelLayoutParams.width, panelLayoutParams.height);
		}
		activity.getSupportFragmentManager()
				.beginTransaction()
				.replace(frameLayoutId, this).commitAllowingStateLoss();
	}

	public String getInputCache() {
		return inputCache;
	}

	public void setInputCache(String inputCache) {
		// The previous value is kept so onPanelInput receives both the old and the new input.
		String lastInput = this.inputCache;
		this.inputCache = inputCache;
		if(panelListen!=null)
		panelListen.onPanelInput(this,lastInput,inputCache);
	}

	public void setValue(String value, String valueName) {
		if (panelListen != null)
			panelListen.onTextChange(value, valueName);
	}

	@Override
	public boolean close() {
		// A listener returning true from beforePanelClose keeps the panel open and makes close()
		// return false, which also stops next() from advancing.
		if (panelListen == null || !panelListen.beforePanelClose(this, getInputCache())) {
			closePanel();
			return true;
		}
		return false;
	}

	protected void closePanel() {
		// getActivity() is null once the fragment is detached, in which case nothing is removed.
		FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.getSupportFragmentManager()
					.beginTransaction()
					.remove(this).commitAllowingStateLoss();
		}
	}

	private void addPanelFragment(FragmentActivity activity, FrameLayout panelParent) {

		// Any earlier container with the same id is dropped, so the new FrameLayout is the only
		// target for replace().
		View view = panelParent.findViewById(frameLayoutId);
		if (view != null) {

			panelParent.removeViewInLayout(view);

		}
		frameLayout = new FrameLayout(activity);

		frameLayout.setId(frameLayoutId);

		panelParent.addView(frameLayout, panelLayoutParams);


	}

	@Override
	public void setErrorInfo(String errorMessage) {
		// Non-empty messages get the error colour; an empty or null message only sets the text,
		// leaving whatever colour was last applied.
		if (!TextUtils.isEmpty(errorMessage)) {
			tvHint.setTextColor(0xffff4081);
			tvHint.setText(errorMessage);
		}else{
			tvHint.setText(errorMessage);
		}


	}

	private void initData(FragmentActivity activity, FrameLayout panelParent) {

		// The parameter, not the field, is replaced here, so the fallback parent is looked up
		// again on every show().
		if (panelParent == null) {
			View contentLayout = activity.findViewById(android.R.id.content);
			if (contentLayout != null && contentLayout instanceof FrameLayout) {
				panelParent = (FrameLayout) contentLayout;
			} else {
				panelParent = (FrameLayout) activity.getWindow().getDecorView();
			}

		}
		hideInputWindow(activity);
		// Size comes from the parent's current laid-out size, so a parent not yet laid out yields
		// width 0 and the 220dp floor for height.
		panelLayoutParams = initPanelSize(activity, panelParent.getWidth(), panelParent.getHeight());
		addPanelFragment(activity, panelParent);
	}

	private FrameLayout.LayoutParams initPanelSize(FragmentActivity activity, int formWidth, int formHiehgt) {
		FrameLayout.LayoutParams panelLayoutParams;
		panelLayoutParams = new FrameLayout.LayoutParams(0, 0);
		panelLayoutParams.gravity = Gravity.BOTTOM;
		panelLayoutParams.width = formWidth;
		panelLayoutParams.height = getPanelHeight(activity.getBaseContext(), formHiehgt);
		return panelLayoutParams;
	}

	private int getPanelHeight(Context context, int formHiehgt) {
		float dp220 = context.getResources().getDisplayMetrics().density * 220;

		// Height is 38% of the parent height but at least 220dp; e.g. a 1600px parent at density 2
		// gives max(608, 440) = 608, while a 1000px parent gives max(380, 440) = 440.
		return (int) Math.max(formHiehgt * 0.38, dp220);


	}


	private static boolean isBaseScreenLandscape(Activity activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}


	private void hideInputWindow(Activity context) {
		if (context != null) {
			// Hiding is skipped when the window has no decor view yet or the view has no window
			// token.
			View v = context.getWindow().peekDecorView();
			if (v != null && v.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			}
		}

	}  //隐藏键盘

	/**
	 * Difference between the real display height, read through getRealMetrics by reflection, and
	 * the default display height; returns 0 when the reflective call throws.
	 */
	private int getVirtualBarHeigh(Context context) {
		int vh = 0;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, dm);
			vh = dm.heightPixels - windowManager.getDefaultDisplay().getHeight();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vh;
	}

	@Override
	public void next() {
		// The listener is asked to move on only when the panel actually closed.
		if (close()) {
			if (panelListen != null) {
				panelListen.next();
			}
		}
	}

	public void vibrate() {
		vibrator.vibrate(VIBRATOR_TIME);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, however the fragment was removed, passing this panel to
		// InputTemplate.closePanel.
		InputTemplate.closePanel(this);
	}

	/**
	 * 38% of the default display height in pixels, without the 220dp floor that getPanelHeight
	 * applies; e.g. 2000px gives 760.
	 */
	public static int getDefaultHeight(Activity activity) {
		Point outSize = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(outSize);
		return (int) (outSize.y * 0.38);
	}

}
