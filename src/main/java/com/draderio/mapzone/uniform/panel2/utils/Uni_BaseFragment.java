/*
 * Shows this fragment as a panel laid over the activity window. show() hides the soft keyboard,
 * removes any leftover container, adds a new FrameLayout to the decor view sized by
 * initDefaultPanelLayout, then puts this fragment into it. onCreateView inflates the base layout
 * and passes it to the setContentView hook. close() takes the container out and removes the
 * fragment, and a configuration change resizes the container while it is shown. The window methods
 * read the activity field, which only the Context constructor sets, and only when it is given an
 * Activity.
 */
package com.draderio.mapzone.uniform.panel2.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.draderio.R;

import java.lang.reflect.Method;

public class Uni_BaseFragment extends Fragment {
    private static final String TAG = "Uni_BaseFragment";

    /**
     * A fixed platform id lets the transaction target the container and lets
     * removeDecorFrameLayoutView find a container left by an earlier show.
     */
    private static final int frameLayoutID = android.R.id.widget_frame;
    /**
     * Non-null only between createFrameLayout and close; other methods test it to know whether the
     * panel is shown.
     */
    public FrameLayout frameLayout;

    /**
     * Panel size in pixels and gravity; zero means unset, and close resets all three to zero.
     */
    private int panelWidth = 0;
    private int panelHeight = 0;
    private int panelAlign = 0;
    protected View parentView;
    private Activity activity;
    private Context context;

    public Uni_BaseFragment() {
    }

    /**
     * The activity field stays null unless the context is an Activity, and the panel can only be
     * shown when it is set.
     */
    public Uni_BaseFragment(Context context){
        this.context = context;
        if (context != null && context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.uni_base_fragment, container,false);
        EditText etValue = (EditText) parentView.findViewById(R.id.new_word_value);
        // Disabled before setContentView runs, so a subclass can enable it again in its hook.
        etValue.setEnabled(false);
        setContentView(parentView);
        return parentView;
    }

    /**
     * 重载该接口用来向界面中填充内容
     *
     * @param parentView 界面的主面板视图
     */
    protected void setContentView(View parentView){
        return;
    }

    public View getParentView(){
        return parentView;
    }

    protected void show(){
        showFragment();
    }

    private void createFrameLayout(){
        // The keyboard is hidden first, then a stale container with the same id is dropped before
        // the new one is added.
        hideInputWindow(activity);
        removeDecorFrameLayoutView();
        FrameLayout mainView = (FrameLayout) activity.getWindow().getDecorView();
        frameLayout = new FrameLayout(context);
        frameLayout.setId(frameLayoutID);
        // Runs before the params are built, so values set before show are replaced by the
        // defaults.
        initDefaultPanelLayout();
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(getPanelWidth(), getPanelHeight());
        param.gravity = getPanelAlign();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            // On API 21 and up, the bottom margin of getVirtualBarHeigh keeps the panel above the
            // navigation bar.
            param.setMargins(0,0,0,getVirtualBarHeigh());
        }
        mainView.addView(frameLayout, param);
    }

    /**
     * 获取虚拟键高度
     * @return 虚拟键高度
     */
    public  int getVirtualBarHeigh() {
        // Calls Display.getRealMetrics by reflection to get the full screen height, then subtracts
        // the height the display reports for apps. For example, 1920 minus 1794 gives 126. Any
        // exception leaves the result at 0.
        int vh = 0;
        WindowManager windowManager =(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics",DisplayMetrics.class);
            method.invoke(display, dm);
            vh = dm.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vh;
    }

    /**
     * 设置frameLayout中LayoutParams的参数
     *
     * @param type  参数类型。1：width，2：height，3：gravity
     * @param value 参数值
     */
    protected void setFrameLayoutParams(int type, int value) {
        // Edits the container's existing params in place, so frameLayout must be non-null. A type
        // other than 1, 2 or 3 changes nothing.
        FrameLayout.LayoutParams frameLayout_p = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        if (type == 1) {
            frameLayout_p.width = value;
        } else if (type == 2) {
            frameLayout_p.height = value;
        } else if (type == 3) {
            frameLayout_p.gravity = value;
        }
    }

    private void showFragment() {
        // The container must be in the window first, since replace puts the fragment's view into
        // the view with frameLayoutID.
        createFrameLayout();
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(frameLayoutID, this).commitAllowingStateLoss();
    }

    public boolean close() {
        // Returns false when no panel is shown or the activity is finishing; in the second case
        // the container is removed but the fragment is not. Otherwise returns true.
        boolean closed = false;
        if (frameLayout != null) {
            if (frameLayout != null) {
                FrameLayout mainView = (FrameLayout) activity.getWindow().getDecorView();
                mainView.removeView(frameLayout);
                frameLayout = null;
                panelWidth = 0;
                panelHeight = 0;
                panelAlign = 0;
            }

            if (getFragmentManager() != null) {
                if (!getActivity().isFinishing()) {
                    getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                } else {
                    return closed;
                }
            }

            closed = true;
        }
        return closed;
    }

    private void removeDecorFrameLayoutView() {
        // Scans the decor view's direct children for a FrameLayout with the container id and
        // removes it by index.
        FrameLayout mainView = (FrameLayout) activity.getWindow().getDecorView();
        int childViewCount = mainView.getChildCount();
        for (int i = 0; i < childViewCount; i++) {
            View view = mainView.getChildAt(i);
            if (view instanceof FrameLayout && view.getId() == frameLayoutID) {
                mainView.removeViewAt(i);
            }
        }
    }

    /**
     * 获取当前显示面板的对齐方式
     *
     * @return 对齐方式
     */
    public int getPanelAlign() {
        // Zero counts as unset, and the getter then stores and returns Gravity.BOTTOM.
        if (panelAlign == 0) {
            return panelAlign = Gravity.BOTTOM;
        }
        return panelAlign;
    }

    /**
     * 设置当前显示面板的对齐方式
     *
     * @param panelAlign 对齐方式
     */
    public void setPanelAlign(int panelAlign) {
        this.panelAlign = panelAlign;
    }

    /**
     * 获取当前显示面板的高度
     *
     * @return 面板高度
     */
    public int getPanelHeight() {
        return this.panelHeight;
    }

    /**
     * 设置当前显示面板的高度
     *
     * @param height 高度
     */
    public void setPanelHeight(int height) {
        this.panelHeight = height;
    }

    /**
     * 获取设备的显示密度
     *
     * @return 密度
     */
    private float getScreenDensity() {
        // Uses a density of 1 when there is no activity.
        float density = 1f;
        if (activity == null) {
            return density;
        }

        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        density = metric.density;

        return density;
    }

    /**
     * 获取当前显示面板的宽度
     *
     * @return 面板宽度
     */
    public int getPanelWidth() {
        return this.panelWidth;
    }

    /**
     * 设置当前显示面板的宽度
     *
     * @param panelWidth 宽度
     */
    public void setPanelWidth(int panelWidth) {
        this.panelWidth = panelWidth;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("Uni_BaseFragment","newConfig : " + newConfig.orientation);
        // Rotation changes the display size, so the size is recomputed and applied to the live
        // container.
        resetPanelLayoutParams();
    }

    /**
     * 重新设置panel面板的LayoutParams参数，参数包括宽度、高度、显示位置 <br/>
     * 长注意：需要重载的类记住调用父类的改方法，否则不能根据横竖屏适当地设置面板显示
     */
    protected void resetPanelLayoutParams() {
        // Does nothing while hidden. Otherwise it reruns initDefaultPanelLayout and copies the
        // width, height and gravity into the container's params.
        if (frameLayout != null) {
            initDefaultPanelLayout();
            setFrameLayoutParams(1, getPanelWidth());
            setFrameLayoutParams(2, getPanelHeight());
            setFrameLayoutParams(3, getPanelAlign());
        }
    }

    private void updateSize() {
        FrameLayout mainView = (FrameLayout) activity.getWindow().getDecorView();
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(getPanelWidth(), getPanelHeight());
        param.gravity = getPanelAlign();
        mainView.addView(frameLayout, param);
    }

    /**
     * 初始化frameLayout中LayoutParams参数 <br/>
     * 可重载该接口实现百分比布局
     */
    protected void initDefaultPanelLayout() {
        // Full display width, bottom gravity and the getDefaultHeight height; subclasses can
        // override this to size the panel by percentage.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int panelWidth = width, gravity = Gravity.BOTTOM;

        int panelHeight = getDefaultHeight();

        setPanelWidth(panelWidth);
        setPanelHeight(panelHeight);
        setPanelAlign(gravity);
    }

    protected int getDefaultHeight() {
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // Truncated 41 percent of the display height; a height of 1794 gives 735.
        return (int) (height * 0.41);
    }

    /**
     * 查看activity的屏幕是否为横屏
     */
    protected boolean isBaseScreenLandscape() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 获取状态栏高度
     */
    protected int getFrameTop() {
        Rect frame = new Rect();
        // The top of the window's visible frame is taken as the status bar height.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        return statusBarHeight;
    }

    /**
     * 隐藏软键盘
     */
    public void hideInputWindow(Activity context) {

        if (context != null) {
            // peekDecorView returns null instead of creating a decor view, and hiding runs only
            // once that view has a window token.
            View decorView = context.getWindow().peekDecorView();
            if (decorView != null && decorView.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
            }
        }
    }
}
