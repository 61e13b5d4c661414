/*
 * Abstract base activity that wraps each subclass layout in a shared frame with a title bar, back
 * buttons and a menu toolbar. onCreate first reads tableName, PRIMARY_KEY and PRIMARY_NAME from
 * the intent extras, then builds the frame, so the title can be taken from the table. Subclasses
 * must call setContentView after super.onCreate, because the override appends into contentView,
 * which exists only once the frame is built. The key fields later drive a lazy, cached lookup of
 * one data row. Helpers cover menu buttons, fragment swaps, starting activities and measuring the
 * status and navigation bars.
 */
package com.draderio.mapzone.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.utils.Utils;
import com.calvira.dradavo.utils.LayoutAdaption;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Extra key written by startActivity(Class, int) and read back by both getIntExtra overloads.
     */
    public static final String KEY_DATA = "key_data";
    private TextView tvTitle;
    private View tool_bar_back;
    /**
     * -1 means no fragment container is known yet, and repaceFragment(Fragment) does nothing until
     * setFragmentId or replaceFragment(int, Fragment) sets one.
     */
    private int fragmentId = -1;
    /**
     * Menus in the order they were added. This list is what updateMenus renders from, so the
     * toolbar is always rebuilt from it.
     */
    private ArrayList<ToolBarMenu> menuArray = new ArrayList<ToolBarMenu>();
    /**
     * Rebuilt by every updateMenus call, keyed by menu text, so getMenuView can find the view that
     * was created for a menu.
     */
    private HashMap<String, View> menuMap = new HashMap<String, View>();
    private LinearLayout toolbar;
    private OnClickListener titleListen;
    /**
     * Listener that the one-argument findViewAndSetListen attaches. At the time initView runs it
     * may still be null, so views wired then get a null listener.
     */
    private OnClickListener findViewListen;
    /**
     * Shared by both back views. If keycodeBack returns true the click is consumed; otherwise the
     * activity closes only when beforeActivityFinish agrees.
     */
    private OnClickListener closeListen = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (keycodeBack()) return;
            if (beforeActivityFinish()) {
                closeActivity();
            }
        }
    };
    protected Context context;

    protected LinearLayout contentView;
    private int state = -1;
    private boolean isScreenRotateOpen = true;
    private View titleBar;
    protected String tableName;
    /**
     * 主键值
     */
    protected String primaryKeyValue;

    /**
     * 主键字段
     */
    protected String primaryKeyFieldName;

    ImageView btn_title_base_activity;
    private DataRow dataRow;
    private String mzguid;

    public int getState() {
        return state;
    }

    /**
     * Density is set again before super.onResume so the custom density is back in place whenever
     * the activity returns to the foreground.
     */
    @Override
    protected void onResume() {
        LayoutAdaption.setCustomDensity(BaseActivity.this);
        super.onResume();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Density is applied before initView inflates anything, so every layout is measured with
        // it.
        LayoutAdaption.setCustomDensity(BaseActivity.this);
        // The order matters: initData fills tableName, which initView needs in order to pick the
        // title.
        initData();
        initView();
    }

    private void initData() {
        context = this;
        String CONFIG_KEY_SCREENROTATE_IS_OPEN = "screen_rotate_is_open";
        //默认锁定屏幕
        lockInitScreenOrientation(MapzoneConfig.getInstance().getBoolean(CONFIG_KEY_SCREENROTATE_IS_OPEN, false));
        getData();
    }

    private void initView() {
        // The super call is needed because this class overrides setContentView to append into
        // contentView, and contentView only exists after this frame layout is inflated.
        super.setContentView(R.layout.content_layout_acitivty_base);
        // Must run after the frame is inflated, since it looks up the status-bar spacer view
        // inside it.
        initHeadTitle();
        tvTitle = (TextView) findViewAndSetListen(R.id.tv_title_base_activity);
        tool_bar_back = findViewAndSetListen(R.id.tool_bar_back);
        btn_title_base_activity = (ImageView) findViewAndSetListen(R.id.btn_title_base_activity);
        // Back handling is wired only after both views are found; setCloseListen dereferences
        // them.
        setCloseListen(closeListen);
        toolbar = (LinearLayout) findViewById(R.id.menu_bar_activity_base);
        titleBar = findViewById(R.id.toolbar_activity_base);
        titleBar.setVisibility(getTitleVisible());
        contentView = (LinearLayout) findViewById(R.id.content_view_activity_base);
        // Clears the window background so that only the frame layout draws behind the content.
        getWindow().setBackgroundDrawable(null);
        // The table's toString becomes the title only when a table name was passed and the table
        // is found; otherwise the layout's own title text stays.
        if (!TextUtils.isEmpty(tableName)) {
            Table table = DataManager.getInstance().getTable(tableName);
            if (table != null) {
                setTitle(table.toString());
            }
        }
    }

    private boolean getData() {
        boolean ret = false;
        // tableName is stored even when PRIMARY_KEY is missing, so the title lookup in initView
        // still works with only a table name. The method returns true only when both values are
        // non-empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tableName = extras.getString("tableName");
            primaryKeyValue = extras.getString("PRIMARY_KEY");
            //表名和主键值都不为空时才设置主键信息
            if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(primaryKeyValue)) {
                // setTableName first sets the key field to the table's auto-increment field. A
                // non-empty PRIMARY_NAME extra, assigned after it, then overrides that field.
                setTableName(tableName);
                String keyName = extras.getString("PRIMARY_NAME");
                if (!TextUtils.isEmpty(keyName)) {
                    primaryKeyFieldName = keyName;
                }
                ret = true;
            }
        }
        return ret;
    }

    private void setTableName(String tableName) {
        this.tableName = tableName;
        Table field = DataManager.getInstance().getTableByName(this.tableName);
        if (field != null) {
            primaryKeyFieldName = field.getAutoIncrementField();
        }
    }


    /**
     * 用于隐藏title 的。
     *
     * @return 0  只显示title
     */
    protected int getTitleVisible() {
        return View.VISIBLE;
    }

    public void resetlockInitScreenOrientation() {

    }

    public void lockInitScreenOrientation(boolean isScreenRotateOpen) {
        this.isScreenRotateOpen = isScreenRotateOpen;
        // Each combination gives one of four results. For landscape: with rotation on, the sensor
        // can flip between the two landscape sides; with rotation off, it is fixed landscape.
        // Portrait follows the same pattern.
        if (Utils.getAppScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            //横向规则
            if (isScreenRotateOpen)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if (isScreenRotateOpen)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * 设置标题栏读的监听事件。
     *
     * @param listener
     */
    public void setCloseListen(OnClickListener listener) {
        btn_title_base_activity.setOnClickListener(listener);
        tool_bar_back.setOnClickListener(listener);
    }

    /**
     * 隐藏标题栏返回按钮。
     */
    public void goneBarBack() {
        tool_bar_back.setVisibility(View.GONE);
    }

    /**
     * 是否显示标题
     *
     * @param isShow
     */
    public void setIsShowTitleBar(boolean isShow) {
        if (isShow) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating against contentView with attachToRoot false resolves the XML layout params for
        // a LinearLayout, and addView then appends the result. Calling this twice stacks both
        // layouts.
        View view = LayoutInflater.from(context).inflate(layoutResID, contentView, false);
        contentView.addView(view);
    }


    public void initHeadTitle() {
        // Only on API 21 and above: the status bar turns transparent and content is laid out
        // beneath it. The spacer view is then sized to the status bar height so the title bar is
        // not covered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            TextView tv_translucent_head_title = (TextView) this.findViewById(R.id.tv_translucent_head_title);
            ViewGroup.LayoutParams tvlayoutParams = tv_translucent_head_title.getLayoutParams();
            tvlayoutParams.height = getStatusBarHeight();
            tv_translucent_head_title.setLayoutParams(tvlayoutParams);
            tv_translucent_head_title.setVisibility(View.VISIBLE);
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Returns 0 when the system dimension is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
            if (LayoutAdaption.isDoAction) {
                // Rescales the system value when LayoutAdaption is active. For example, 72 px with
                // real density 3.0 and current density 2.0 gives 72 × 3.0 / 2.0 = 108; the int
                // cast truncates any fraction.
                result = (int) (result * LayoutAdaption.getRealDensity() / getResources().getDisplayMetrics().density);
            }
        }
        return result;

    }

    public int getNavigationBarHeight() {
        // Full physical height minus the app display height. For example, 2400 − 2256 = 144 px.
        return getHasVirtualKey() - getNoHasVirtualKey();
    }

    private boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        // The system property can override the resource flag: "1" forces no navigation bar and "0"
        // forces one. Any other value, including null, keeps the flag. If the resource is missing,
        // a navigation bar is assumed when the device has no permanent menu key.
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            // check override flag
            String sNavBarOverride = getNavBarOverride();
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    /**
     * 获取没有虚拟按键的屏幕高度
     *
     * @return
     */
    public int getNoHasVirtualKey() {
        // Display.getHeight reports the app display area, which leaves out the navigation bar.
        // That is what makes the subtraction in getNavigationBarHeight work.
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        return screenHeight;
    }

    /**
     * 获取包含虚拟按键的屏幕真实高度
     *
     * @return
     */
    @TargetApi(19)
    private int getHasVirtualKey() {
        // getRealMetrics is called through reflection. Any exception is printed and 0 is returned
        // as the height.
        int dpi = 0;
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            dpi = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    /**
     * 读取系统属性 qemu.hw.mainkeys，用于覆盖导航栏配置
     *
     * @return
     */
    private String getNavBarOverride() {
        // Stays null before KitKat, and also when the reflective read throws, because every
        // Throwable is swallowed.
        String sNavBarOverride = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
            }
        }
        return sNavBarOverride;

    }


    /**
     * 增加menu按钮
     */
    public void addMenuButton(View view) {
        // Every add rebuilds the whole toolbar from menuArray.
        menuArray.add(new ToolBarMenu(view));
        updateMenus();
    }

    /**
     * 增加menu按钮
     */
    public void addMenuButton(String text, OnClickListener listener) {
        menuArray.add(new ToolBarMenu(text, listener));
        updateMenus();
    }

    /**
     * 增加menu按钮
     */
    public void addMenuButton(int imageId, OnClickListener listener) {
        menuArray.add(new ToolBarMenu(imageId, listener));
        updateMenus();
    }


    /**
     * 移除menu按钮
     *
     * @param text
     * @return
     */
    public boolean removeMenuButton(String text) {
        // Only the first menu whose text matches is removed.
        boolean found = false;
        for (int i = 0; i < menuArray.size(); i++) {
            ToolBarMenu menu = menuArray.get(i);
            if (menu.getText().equals(text)) {
                removeMenuButtonByIndex(i);
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * 移除menu按钮
     *
     * @param i
     */
    public void removeMenuButtonByIndex(int i) {
        menuArray.remove(i);
        updateMenus();
    }

    /**
     * 设置menu的名称
     *
     * @param oldMenuName
     * @param newMenuName
     */
    public void setMenuName(String oldMenuName, String newMenuName) {
        // The index check only guards that some match exists. The loop then renames every menu
        // with that text, followed by a single rebuild.
        if (oldMenuName != null && getIndexByMenuArray(oldMenuName) != -1) {
            for (ToolBarMenu menu : menuArray) {
                if (oldMenuName.equals(menu.getText())) {
                    menu.setText(newMenuName);
                }
            }
            updateMenus();
        }
    }


    private int getIndexByMenuArray(String oldMenuName) {

        // Returns the first matching index, or -1 when nothing matches.
        int index = -1;
        int size = menuArray.size();

        for (int i = 0; i < size; i++) {
            if (oldMenuName.equals(menuArray.get(i).getText())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 清除菜单
     */
    public void clearMenus() {
        menuArray.clear();
        toolbar.removeAllViews();
        toolbar.invalidate();
    }

    public ArrayList<ToolBarMenu> getMenuArray() {
        // Returns the list itself; edits made through it show on screen only after a later add or
        // remove triggers updateMenus.
        return menuArray;
    }

    private void updateMenus() {
        toolbar.removeAllViews();
        menuMap.clear();
        TextView child;
        // Iterates from last to first, so the newest menu is added to the toolbar first. For
        // example, adding A, B, C gives the toolbar order C, B, A. When texts are duplicated, the
        // earliest-added view ends up in menuMap, because it is put last.
        int len = menuArray.size() - 1;
        LayoutInflater inflate = LayoutInflater.from(context);
        for (int i = len; i >= 0; i--) {
            ToolBarMenu menu = menuArray.get(i);

            // Three kinds of menu: a supplied view is added as is, an image menu inflates an
            // ImageButton, and anything else inflates a text button.
            if (menu.getView() != null) {
                toolbar.addView(menu.getView());
                menuMap.put(menu.getText(), menu.getView());
            } else if (menu.isImageMenu()) {
                ImageButton image = (ImageButton) inflate.inflate(R.layout.menu_more_button, toolbar, false);
                image.setOnClickListener(menu.getListen());
                image.setImageResource(menu.getImageId());
                menuMap.put(menu.getText(), image);
                toolbar.addView(image);
            } else {
                child = (TextView) inflate.inflate(R.layout.menu_button, toolbar, false);
                child.setText(menu.getText());
                child.setOnClickListener(menu.getListen());
                menuMap.put(menu.getText(), child);
                toolbar.addView(child);
            }
        }
        toolbar.invalidate();
    }

    public View getMenuView(String menuName) {
        return menuMap.get(menuName);
    }

    /**
     * Writes to the bar's own title view instead of the window title, so it only works after
     * initView has assigned tvTitle.
     */
    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    /**
     * 设置标题监听事件
     *
     * @param title
     * @param listen
     */
    public void setTitleListen(String title, View.OnClickListener listen) {

        setTitle(title);
        // The listener is kept in a field and also attached to the title view.
        titleListen = listen;
        tvTitle.setOnClickListener(titleListen);

    }

    public View getBaseheadlineView() {
        return tvTitle;
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getText(titleId));
    }

    public void setFindViewListen(View.OnClickListener listen) {
        // Affects only later calls to findViewAndSetListen(int); views already wired keep their
        // listener.
        findViewListen = listen;
    }

    public void setFragmentId(int fragmentId) {
        this.fragmentId = fragmentId;
    }

    /**
     * 视图切换
     *
     * @param activity
     */
    public void startActivity(Class<?> activity) {
        Intent intent = new Intent(context, activity);
        startActivity(intent);
    }

    /**
     * 视图切换
     *
     * @param activity
     */
    public void startActivityAndFinish(Class<?> activity) {
        Intent intent = new Intent(context, activity);
        startActivity(intent);
        // finish runs after the new activity is started, so this one leaves the back stack.
        finish();
    }

    /**
     * 视图切换
     *
     * @param activity ,what
     */
    public void startActivity(Class<?> activity, int what) {
        Intent intent = new Intent(context, activity);
        // The receiving activity reads this with getIntExtra, which gives -1 when the extra is
        // absent.
        intent.putExtra(KEY_DATA, what);
        startActivity(intent);
    }

    public int getIntExtra() {
        return getIntent().getIntExtra(KEY_DATA, -1);
    }

    public int getIntExtra(int defaltValue) {
        return getIntent().getIntExtra(KEY_DATA, defaltValue);
    }

    /**
     * 切换Fragment
     *
     * @param fragment
     */
    @SuppressWarnings("ResourceType")
    public void repaceFragment(Fragment fragment) {
        // Uses commit, which throws an IllegalStateException if called after the state has been
        // saved.
        if (fragmentId != -1) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(fragmentId, fragment).commit();
        }
    }

    /**
     * 切换Fragment
     *
     * @param fragment
     */
    @SuppressWarnings("ResourceType")
    public void replaceFragment(int fragmentid, Fragment fragment) {
        if (fragmentid != -1) {
            //替换当前窗体Id
            fragmentId = fragmentid;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(fragmentid, fragment).commitAllowingStateLoss();
        }
    }


    public void repaceFragment(int fragmentid, Fragment fragment) {
        // Unlike replaceFragment, this does not check for -1 and does not update fragmentId.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(fragmentid, fragment).commitAllowingStateLoss();
    }


    /**
     * 添加Fragment
     *
     * @param fragment
     */
    public void addFragment(int fragmentId, Fragment fragment) {
        // The parameter shadows the field, and the stored fragmentId is left unchanged.
        getSupportFragmentManager().beginTransaction().add(fragmentId, fragment).commit();
    }

    /**
     * findViewById并设置监听器
     *
     * @param listen
     * @param ids
     */
    public void findViewAndSetListen(OnClickListener listen, int[] ids) {
        // Stores the listener as findViewListen, so later one-argument calls reuse it.
        findViewListen = listen;
        View view;
        for (int id : ids) {
            view = findViewById(id);
            view.setOnClickListener(listen);
        }
    }

    /**
     * findViewById并设置监听器
     *
     * @param listen
     * @param id
     */
    public View findViewAndSetListen(OnClickListener listen, int id) {
        findViewListen = listen;
        View view = findViewById(id);
        view.setOnClickListener(listen);
        return view;
    }

    /**
     * findViewById并设置监听器
     *
     * @param listen
     * @param ids
     */
    public void findViewAndSetListen(View parentView, OnClickListener listen, int[] ids) {
        // Searches only under parentView and leaves findViewListen untouched.
        View view;
        for (int id : ids) {
            view = parentView.findViewById(id);
            view.setOnClickListener(listen);
        }
    }


    /**
     * findViewById并设置监听器
     */
    public View findViewAndSetListen(int id) {
        View view = findViewById(id);
        view.setOnClickListener(findViewListen);
        return view;
    }

    /**
     * Subclasses return true to consume a back click before the close logic runs.
     */
    protected abstract boolean keycodeBack();


    /**
     * Activity关闭前的操作
     */
    public boolean beforeActivityFinish() {
        // Returning false cancels the close started by the back views.
        return true;
    }

    /**
     * 关闭Activity
     */
    protected void closeActivity() {
        finish();

    }

    public DataRow getDataRow() {
        // Queried only while nothing is cached. If no row is found, the field stays null and the
        // next call queries again.
        if (dataRow == null) {
            Table table = DataManager.getInstance().getTable(tableName);
            if (table != null) {
                // The filter is built from the primary key field and value, for example
                // "OBJECTID"='7', and the first matching row is cached.
                RecordSet records = table.getDataProvider().query(tableName, "*", getQueryFilter(), "", "");
                if (records != null && records.size() > 0) {
                    dataRow = records.get(0);
                }
            }
        }
        return dataRow;
    }

    public String getQueryFilter() {
        // 转义单引号，防止主键值破坏查询条件
        String value = primaryKeyValue == null ? null : primaryKeyValue.replace("'", "''");
        // 主键字段名以双引号作为标识符引用，转义其中的双引号
        String field = primaryKeyFieldName == null ? null : primaryKeyFieldName.replace("\"", "\"\"");
        // With field OBJECTID and value 7, the result is "OBJECTID"='7'.
        return "\"" + field + "\"" + "=" + "'" + value + "'";
    }

    public void setDataRow(DataRow dataRow) {
        // Replaces the cached row; passing null makes the next getDataRow query again.
        this.dataRow = dataRow;
    }

    /**
     * Cached once non-empty. Read from the MZGUID column of getDataRow; the primary key value when
     * the row has none.
     */
    public String getAdjunctMzguid() {
        if (TextUtils.isEmpty(mzguid)) {
            DataRow dataRow = getDataRow();
            if (dataRow != null) {
                mzguid = dataRow.getValue("MZGUID");
            }
        }
        return TextUtils.isEmpty(mzguid) ? primaryKeyValue : mzguid;
    }
}
