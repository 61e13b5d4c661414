/*
 * Builds the app's "more settings" screen. It has a header that shows the login state, a grid
 * toolbox whose entries come from configuration flags, and rows that open the settings, update,
 * authorization, about and help screens. The anonymous ExtraOptions object does two jobs: init()
 * builds the ordered list of toolbox entries, and doOption() handles taps by matching the entry's
 * label string. onCreate sets the orientation, sizes the translucent header and wires the views.
 * onResume refreshes the login text and re-applies orientation if the stored preference changed.
 * Scanner and login results return through onActivityResult.
 */
package cn.dradavo.mapzone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.ToolBoxAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bussiness.MzRoute;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.config.ExtraOptions;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzone.util.Utils;
import cn.dradavo.mapzone.wiget.ToolBoxBean;
import cn.dradavo.mapzoneloginmodule.LoginCAS;

import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.welleren.AuthorizationManager;
import com.welleren.ModuleBean;
import com.tornelor.UploadAndDownMessage;

import java.io.File;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;

import yangxixi.zxinglib.CaptureActivity;

/**
 * Implements UploadAndDownMessage so the activity itself can be handed to the QR decoding helper
 * as its callback; only onSuccess acts on it.
 */
public class MoreSettingsActivity extends Activity implements View.OnClickListener, UploadAndDownMessage {

    private LinearLayout layout_login;
    private TextView user_type;
    private TextView userName;
    private ImageButton user_info;
    /**
     * The toolbox entries, passed to the adapter when it is built; renameToolBoxBean edits these
     * beans in place before the adapter is notified.
     */
    private List<ToolBoxBean> beans;
    private GridView gridView;
    private LinearLayout layout_tool_title;
    private ScrollView view_tool_content;
    private ImageView isupdatestate;// 根据配置判断要不要显示更新提示的UI
    private ToolBoxAdapter toolBoxAdapter;
    public static final int GET_IMAGE_VIA_CAMERA = 1;

    /**
     * The rotation setting last applied by lockInitScreenOrientation, kept so
     * resetlockInitScreenOrientation can skip re-requesting an unchanged orientation.
     */
    private boolean isScreenRotateOpen;

    public static final String INTENT_NAVICATION_SHOW = "showMap";
    /**
     * Request code for the QR scanner, matched in onActivityResult.
     */
    public static final int REQUEST_CODE_SCAN = 0;
    /**
     * Holds both the list of toolbox entries and the tap handling for them; the label strings
     * added in init() are the keys that doOption() switches on.
     */
    private ExtraOptions extraOptions = new ExtraOptions() {
        //用于初始化工具箱里面的功能按钮
        @Override
        public void init() {
            // Entries appear in the grid in the order they are added here, and each flag is read
            // at the moment init() runs.
            if(APPConfiguration.MoreSettings.isShowPhotoGraph) {
                this.addExtraOption(new ToolBoxBean(R.drawable.ic_my_photograph, "拍照"));
            }
            if(APPConfiguration.MoreSettings.isShowPhoto) {
                this.addExtraOption(new ToolBoxBean(R.drawable.ic_my_photo, "照片"));
            }

            if(APPConfiguration.MoreSettings.isShowTrackRecord) {
                this.addExtraOption(new ToolBoxBean(R.drawable.ic_my_trackrecord, "轨迹"));
            }

            if(APPConfiguration.MoreSettings.isShowNavigation) {
                this.addExtraOption(new ToolBoxBean(R.drawable.ic_my_navigation, "导航"));
            }

            if(APPConfiguration.MoreSettings.isShowMeasurement) {
                this.addExtraOption(new ToolBoxBean(R.drawable.ic_my_measurement, "测量"));
            }
            if(APPConfiguration.MoreSettings.isShowGNSS) {
                this.addExtraOption(new ToolBoxBean(R.drawable.ic_my_gnss, "GNSS"));
            }
            if(APPConfiguration.MoreSettings.isShowGNSSParam) {
                this.addExtraOption(new ToolBoxBean(R.drawable.ic_my_gnss_param, "GNSS参数"));
            }
            if(APPConfiguration.MoreSettings.isShowQRCode) {
                this.addExtraOption(new ToolBoxBean(R.drawable.ic_my_qr_code, "扫一扫"));
            }
            if(APPConfiguration.MoreSettings.isShowLocation) {
                this.addExtraOption(new ToolBoxBean(R.drawable.ic_my_location, "坐标定位"));
            }
            if(APPConfiguration.MoreSettings.isShowOfflineMap) {
                this.addExtraOption(new ToolBoxBean(R.drawable.ic_my_gnss_param, "离线地图管理"));
            }
            if(APPConfiguration.MoreSettings.isShowMapCache) {
                this.addExtraOption(new ToolBoxBean(R.drawable.ic_clear_mapcache, "清除浏览地图缓存"));
            }
            //添加功能到工具箱
            if(APPConfiguration.MoreSettings.toolBoxExtraOptions != null){
                // Configured extra entries are inserted after the built-in ones and before the
                // rolling-shutter entry; taps on them reach the default branch of doOption unless
                // their label equals a case below.
                this.addExtraOptions(APPConfiguration.MoreSettings.toolBoxExtraOptions.getExtraOptions());
            }
            if(APPConfiguration.MoreSettings.isShowRollingShutter) {
                this.addExtraOption(new ToolBoxBean(R.drawable.ic_my_rollingshutter, "卷帘"));
            }
            // The feedback entry is added with no flag, so it is present whatever the
            // configuration says.
            this.addExtraOption(new ToolBoxBean(R.drawable.feedback, "问题反馈"));
        }

        //工具箱的功能按钮点击事件处理
        @Override
        public void doOption(Context context, String name, View view) {
            // Matching is on the exact label text; an entry whose name equals any case label is
            // handled here and never forwarded to the configured handler, even if that handler
            // added it.
            switch (name){
                case "拍照":
                    //跳转到相机拍照界面
                    ToolBoxHelper.takePicture(MoreSettingsActivity.this, null, null);
                    break;
                case "照片":
                    //浏览照片
                    String path = getAdjunctParentPath();
                    if(!TextUtils.isEmpty(path)){
                        ToolBoxHelper.browsePictures(context, path);
                    }
                    break;
                // init() in this class does not add this label or the dictionary,
                // volume-calculation and GNSS-correction labels, so these cases are reached only
                // when a configured extra entry carries the same name.
                case "一键透明":
                    //启动一键透明
                    ToolBoxHelper.transparent(context);

                    //并将程序切换到后台
                    MapzoneApplication.getInstance().returnHomePage();
                    break;
                case "轨迹":
                    //跳转轨迹记录的Activity
                    startActivity(new Intent(
                            getApplicationContext(),
                            TrackRecordActivity.class));
                    break;
                case "导航":
                    //启动导航
                    ToolBoxHelper.startNavigtion(context);
                    break;
                case "测量":
                    //启动测量
                    ToolBoxHelper.startMeasure(context);
                    break;
                case "GNSS":
                    //跳转到GPS控制的Activity
                    ToolBoxHelper.skipGpsControlActivity(context);
                    break;
                case "GNSS参数":
                    //跳转到坐标参数的Activity
                    ToolBoxHelper.skipCoordinateParameterActivity(context);
                    break;
                case "字典管理":
                    //字典管理
                    ToolBoxHelper.skipDictionaryManagerActivity(context);
                    break;
                case "扫一扫":
                {
                    //跳转二维码扫描界面
                    Intent intent = new Intent(MoreSettingsActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SCAN);
                }
                break;
                case "蓄积计算":
                {
                    //蓄积计算Apk
                    ToolBoxHelper.uploadXuJiAPK(context);
                }
                break;
                case "坐标定位":
                    //启动坐标定位
                    ToolBoxHelper.startCoordinateLocation(context);
                    break;
                case "GNSS修正":
                    // The two correction cases toggle one entry: on success its label is swapped,
                    // so the next tap lands in the opposite case; if the helper returns false the
                    // label and grid stay unchanged.
                    if(ToolBoxHelper.autoFix(context)) {
                        renameToolBoxBean("GNSS修正", "清除修正");
                        toolBoxAdapter.notifyDataSetChanged();
                    }
                    break;
                case "清除修正":
                    if(ToolBoxHelper.autofixClear(context)) {
                        renameToolBoxBean("清除修正", "GNSS修正");
                        toolBoxAdapter.notifyDataSetChanged();
                    }
                    break;
                case "离线地图管理":
                    ToolBoxHelper.skipOfflineMapActivity(context);
                    break;
                case "清除浏览地图缓存":
                    ToolBoxHelper.showClearDialog(context);
                    break;
                case "卷帘":
                    ToolBoxHelper.startRollingShutter(context);
                    break;
                case "问题反馈":
                    // Uses the Class overload defined below, which builds the Intent from the
                    // application context.
                    startActivity(XhFeedBackActivity.class);
                    break;
                default:
                    // Unmatched labels go to the configured handler; with none configured the tap
                    // has no effect.
                    if(APPConfiguration.MoreSettings.toolBoxExtraOptions != null){
                        APPConfiguration.MoreSettings.toolBoxExtraOptions.doOption(context, name, view);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is requested before the layout is inflated, using the stored preference with
        // false as the default.
        lockInitScreenOrientation(MapzoneConfig.getInstance().getBoolean("screen_rotate_is_open", false));
        setContentView(R.layout.activity_more_setting);
        setTitle("我的");
        MZLog.MZStabilityLog("MoreSettingsActivity，我的界面");

        // Order matters: initView assigns layout_tool_title and view_tool_content, which the
        // visibility block below dereferences, and both init calls need the layout set above.
        initTheme();
        initHeadTitle();
        initView();

        // Registers the activity with the application's stack; onDestroy removes it again.
        MapzoneApplication.getInstance().addStack(this);

        if (APPConfiguration.MoreSettings.isShowToolView) {
            layout_tool_title.setVisibility(View.VISIBLE);
            view_tool_content.setVisibility(View.VISIBLE);
        } else {
            layout_tool_title.setVisibility(View.GONE);
            view_tool_content.setVisibility(View.GONE);
        }

        // These two views are first assigned here, after initView, and are used by
        // setUserInfoValue, which onResume calls after onCreate has finished.
        layout_login = (LinearLayout) findViewById(R.id.layout_login);
        user_info = (ImageButton) findViewById(R.id.user_info);

        if(APPConfiguration.MoreSettings.isShowSetting){
            findViewById(R.id.system_setting).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.system_setting).setVisibility(View.GONE);
        }

        if(APPConfiguration.MoreSettings.isShowAbout){
            findViewById(R.id.about).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.about).setVisibility(View.GONE);
        }

        if(APPConfiguration.MoreSettings.isShowUpdate){
            findViewById(R.id.upgrade).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.upgrade).setVisibility(View.GONE);
        }

        if(APPConfiguration.MoreSettings.isShowAuthorization){
            findViewById(R.id.authorization).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.authorization).setVisibility(View.GONE);
        }
    }

    private void initView() {
        layout_tool_title = (LinearLayout) findViewById(R.id.layout_tool_title);
        view_tool_content = (ScrollView) findViewById(R.id.view_tool_content);

        initToolBox();

        // Every id listed must exist in the inflated layout, because findViewAndSetListen calls
        // setOnClickListener on each result without a null check.
        int[] viewIds = {R.id.authorization, R.id.upgrade, R.id.about,R.id.system_setting, R.id.user_info, R.id.help,
                R.id.ll_ib_back};
        this.findViewAndSetListen(this, viewIds);

        userName = (TextView) findViewById(R.id.user_name);
        user_type = (TextView) findViewById(R.id.user_type);
        isupdatestate = (ImageView) findViewById(R.id.isupdatestate);

        // A view holds a single click listener, so a configured authorization listener replaces
        // the one set above, and onClick's authorization branch is then not reached.
        if (APPConfiguration.MainMoreSetting.authorizationListener != null) {
            findViewById(R.id.authorization).setOnClickListener(APPConfiguration.MainMoreSetting.authorizationListener);
        }
    }

    /**
     * Fills the header from the login singleton; called on every resume and again after a
     * successful login result.
     */
    private void setUserInfoValue() {
        if (LoginCAS.getInstance().isLogin()) {
            user_type.setText("已登录");
            userName.setText(LoginCAS.getInstance().getLoginInfo().getUserName());
            this.findViewById(R.id.user_info).setVisibility(View.GONE);
            setOhters();
        } else {
            user_type.setText("未登录");
            userName.setText("你好,请登录账号");
        }

        if (APPConfiguration.MoreSettings.isShowLogin) {
            layout_login.setVisibility(View.VISIBLE);
            user_info.setVisibility(View.VISIBLE);
        } else {
            layout_login.setVisibility(View.GONE);
            user_info.setVisibility(View.GONE);
        }
    }

    /**
     * Empty here. Being public and non-final, it can be overridden by a subclass to run extra
     * steps whenever the header refreshes for a logged-in user.
     */
    public void setOhters() {
    }

    /**
     * 对界面的控件都设置点击监听
     *
     * @param listen
     * @param viewIds
     */
    public void findViewAndSetListen(android.view.View.OnClickListener listen, int[] viewIds) {
        for (int viewId : viewIds) {
            View view = findViewById(viewId);
            view.setOnClickListener(listen);
        }
    }

    /**
     * The adapter shows the list returned by getToolBoxList, and each tap resolves its label
     * through extraOptions.doOption.
     */
    private void initToolBox() {
        gridView = (GridView) findViewById(R.id.gv_tool_box_more_activity);
        beans = getToolBoxList();
        toolBoxAdapter = new ToolBoxAdapter(this, beans);
        gridView.setAdapter(toolBoxAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label is read from the adapter's item at the tapped position, so the current
                // name is used, including one changed by renameToolBoxBean.
                String name = ((ToolBoxBean)parent.getAdapter().getItem(position)).getName();
                extraOptions.doOption(MoreSettingsActivity.this, name, view);
            }
        });

        //初始化高度
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 498);
        gridView.setLayoutParams(layoutParams);
        gridView.invalidate();
    }

    private GpsLocationProvider getGpsLocationProvider() {
        return MapzoneApplication.getInstance().getLocationService().getGpsLocationProvider();
    }

    /**
     * On Lollipop and later, the status bar becomes transparent and the layout extends under it;
     * earlier versions keep the default window.
     */
    public void initTheme() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 清除透明状态栏标记
            // 布局延伸到状态栏之后
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);// 由窗口绘制系统栏背景
            window.setStatusBarColor(Color.TRANSPARENT); // 设置透明背景
        }
    }

    /**
     * Heights are multiples of Constance.getItemHeight. For example, with an item height of 48 px
     * and a status bar of 24 px, the back row is 48, the header block is 144, the title spacer is
     * 24 and the background is 24 + 144 = 168.
     */
    public void initHeadTitle() {
        View ll_translucent_head_back = this.findViewById(R.id.ll_ib_back);
        ViewGroup.LayoutParams layoutParamsLeft = ll_translucent_head_back.getLayoutParams();
        layoutParamsLeft.height = Constance.getItemHeight(this);
        ll_translucent_head_back.setLayoutParams(layoutParamsLeft);

        View tv_translucent_head = this.findViewById(R.id.tv_translucent_head);
        ViewGroup.LayoutParams layoutParams = tv_translucent_head.getLayoutParams();
        layoutParams.height = Constance.getItemHeight(this) * 3;
        tv_translucent_head.setLayoutParams(layoutParams);

        // 只对 Lollipop 以上的设备设置状态栏区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TextView tv_translucent_head_title = (TextView) this.findViewById(R.id.tv_translucent_head_title);
            ViewGroup.LayoutParams layoutParamsTitle = tv_translucent_head_title.getLayoutParams();
            layoutParamsTitle.height = getStatusBarHeight();
            tv_translucent_head_title.setLayoutParams(layoutParamsTitle);

            View tv_more_setting_title_bg = this.findViewById(R.id.more_setting_title_bg);
            ViewGroup.LayoutParams layoutParams_bg = tv_more_setting_title_bg.getLayoutParams();
            layoutParams_bg.height = getStatusBarHeight() + Constance.getItemHeight(this) * 3;

            tv_more_setting_title_bg.setLayoutParams(layoutParams_bg);

            tv_translucent_head_title.setVisibility(View.VISIBLE);
            tv_more_setting_title_bg.setVisibility(View.VISIBLE);
        } else {
            // Before Lollipop there is no status-bar spacer, so the header block itself carries
            // the background image.
            this.findViewById(R.id.tv_translucent_head).setBackgroundResource(R.drawable.ic_moresetting_login_bg);
        }

    }

    /**
     * Returns 0 when the system dimension is not found. On release 4.4.4 the value is tripled, so
     * a 25 px dimension becomes 75.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        // Android 4.4.4 系统的状态栏高度单独处理
        String sysVersion = android.os.Build.VERSION.RELEASE;
        if ("4.4.4".equals(sysVersion)) {
            result = result * 3;
        }
        return result;
    }

    /***
     * Activity的跳转
     *
     * @param activity
     */
    public void startActivity(Class<?> activity) {
        Intent intent = new Intent(getApplicationContext(), activity);
        startActivity(intent);
    }

    /***
     * 调用工具箱的内容
     *
     * @return
     */
    private List<ToolBoxBean> getToolBoxList() {
        List<ToolBoxBean> beans = extraOptions.getExtraOptions();
        // 处理权限;
        AuthorizationManager authorizationManager;
        authorizationManager = AuthorizationManager.getInstance();
        if (authorizationManager != null) {
            ModuleBean moduleBean = authorizationManager.getLoginModule();
            if (moduleBean != null) {
                int subModuleId = moduleBean.getnSubModuleID();
                Log.i("subModuleId", "" + subModuleId);

                // TODO 处理所有的权限;
            }
        }

        return beans;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id over the ids registered in initView; the back row finishes the
        // activity and then updates the application's stack.
        int i = v.getId();
        if (i == R.id.system_setting) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        } else if (i == R.id.upgrade) {
            Intent intent = new Intent(getApplicationContext(), UpdateActivity.class);
            startActivity(intent);
        } else if (i == R.id.authorization) {
            Intent intent = new Intent(getApplicationContext(), AuthorizationActivity_new.class);
            startActivity(intent);
        } else if (i == R.id.about) {
            Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
            startActivity(intent);
        } else if (i == R.id.help) {
            startActivity(HelpActivity.class);
        } else if (i == R.id.user_info) {
            user_infor();
        } else if (i == R.id.ll_ib_back) {
            finish();
            MapzoneApplication.getInstance().removeStack(0);
        }
    }

    private void showDialog() {
        AlertDialogs.getInstance().showCustomViewDialog(this, Constances.app_name, "用户功能暂未开放，敬请期待！");
    }

    /**
     * 启动登录页面
     */
    private void user_infor() {
        // The project id is mapzone_id, with secondary_mapzone_id appended after a hyphen when it
        // is non-empty; for example, "A" and "B" give "A-B".
        String secondary_mapzpneid = getResources().getString(R.string.secondary_mapzone_id);
        String mapzpneid = getResources().getString(R.string.mapzone_id);
        if (!TextUtils.isEmpty(secondary_mapzpneid)) {
            mapzpneid = mapzpneid + "-" + secondary_mapzpneid;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(LoginCAS.ACTIONVERSION, 1001);
        bundle.putString(LoginCAS.VERSION, "1001");
        bundle.putInt(LoginCAS.PROJECTVERSION, 1001);
        bundle.putString(LoginCAS.PROJECTID, mapzpneid);
        bundle.putString(LoginCAS.SERVICE, cn.dradavo.mapzone.util.Constances.LOGIN_URL());
        // The login screen is opened through the route helper with request code 291, which
        // onActivityResult handles below.
        MzRoute.getInstance().startActivityForResult(this, "/login/LoginCASActivity", bundle, 291);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SCAN:
                // The scan result is used only for RESULT_OK with a non-null Intent; the
                // "codedContent" extra is passed to Utils.decodeQRinfo along with this activity as
                // both context and callback.
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    String info = data.getStringExtra("codedContent");
                    Utils.decodeQRinfo(info, this, this);
                }
                break;

            // Only result code 4657 keeps the account for the next start's auto sign-in and
            // refreshes the header. Any other result, RESULT_OK included, leaves both as they were.
            case 291:
                if (4657 == resultCode) {
                    MapzoneConfig.getInstance().setLoginName(LoginCAS.getInstance().getLoginInfo().getUser());
                    MapzoneConfig.getInstance().setLoginPass(LoginCAS.getInstance().getLoginInfo().getPwd());
                    setUserInfoValue();
                }
            break;

            default:
                break;
        }
    }

    /***
     * 设置工具箱状态并刷新
     *
     * @param value
     */
    private void updateToolBoxStatusAndDate(boolean value) {
        toolBoxAdapter.setToolStatus(value);
        toolBoxAdapter.notifyDataSetChanged();
    }

    /**
     * Renames only the first bean whose name matches; if none matches, the list is left as it was.
     * The caller must notify the adapter afterwards.
     */
    private void renameToolBoxBean(String from, String to) {
        for (ToolBoxBean bean : beans) {
            if (from.equals(bean.getName())) {
                bean.setName(to);
                break;
            }
        }
    }

    // ---------------------------上传或下载解析的回调---------------------------
    @Override
    public void onReceiveMessage(int schedule, String message, Object otherMessage) {
    }

    @Override
    public void onFail(String message, Object otherMessage) {
    }

    /**
     * message is treated as a file path, and the project is opened asynchronously only if that
     * file exists. The progress and failure callbacks above do nothing.
     */
    @Override
    public void onSuccess(String message, Object otherMessage) {
        File file = new File(message);
        if (file.exists()) {
            MZLog.MZStabilityLog("扫一扫后打开工程 message = " + message);
            OpenProjectHelper.asyncOpenProject(MoreSettingsActivity.this, message);
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onStart() {
        super.onStart();
        // This method only turns the dot on; when the flag is false, the dot stays however the
        // layout or an earlier call left it.
        if (MapzoneConfig.getInstance().getBoolean("isUpdate")) {
            isupdatestate.setVisibility(View.VISIBLE);// 显示更新提醒的红色圆点
        }
    }

    /**
     * Re-reads the stored preference and re-applies orientation only when it differs from the last
     * applied value, for example after the user toggles rotation in settings and returns.
     */
    public void resetlockInitScreenOrientation(){
        boolean isScreenRotateOpen = MapzoneConfig.getInstance().getBoolean("screen_rotate_is_open", false);
        if(this.isScreenRotateOpen !=  isScreenRotateOpen){
            lockInitScreenOrientation(isScreenRotateOpen);
        }
    }

    public void lockInitScreenOrientation(boolean isScreenRotateOpen) {

        // Stored first so later comparisons in resetlockInitScreenOrientation see the value
        // requested below.
        this.isScreenRotateOpen = isScreenRotateOpen;

        // 2 表示横屏
        if(com.draderio.mapzone.utils.Utils.getAppScreenOrientation() == 2){

            // In landscape mode, rotation on allows both landscape directions through the sensor,
            // while rotation off fixes a single landscape orientation.
            if (isScreenRotateOpen) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

        }else {

            if (isScreenRotateOpen) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);// 竖屏，允许随传感器翻转
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 固定竖屏
            }
        }
    }

    private String getAdjunctParentPath(){
        // The attachment directory is the parent of the configured picture path. File.getParent
        // returns null when the path has no parent segment, and the caller's TextUtils.isEmpty
        // check treats that as no directory.
        String path = MapzoneConfig.getInstance().getMZPicturePath(null, null);
        File file = new File(path);
        return file != null ? file.getParent() : "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so login changes and rotation changes made elsewhere
        // are picked up here.
        setUserInfoValue();
        resetlockInitScreenOrientation();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry registered in onCreate.
        MapzoneApplication.getInstance().removeStack(this);

    }
}
