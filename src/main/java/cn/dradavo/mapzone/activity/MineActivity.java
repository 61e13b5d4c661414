/*
 * Builds the "mine" screen: a header sized around the status bar, a login panel, and up to three
 * tool grids whose entries depend on the permission codes returned by GSMMUtils.usersCompetence().
 * onResume calls setUserInfoValue, which reads the login state from LoginCAS, swaps the sign-in
 * and sign-out buttons and rebuilds every grid through initToolBox. Button clicks go through
 * onClick, while grid items dispatch on their label text to other activities or to list dialogs.
 * Login (request 291) and password change (request 803) return through onActivityResult; a
 * successful login opens the user's local data directory or requests a download whose success
 * callback opens the project.
 */
package cn.dradavo.mapzone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.hngsmm.R;
import cn.dradavo.mapzone.adapter.ToolBoxTwoAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.hngsmm.GSMMConstances;
import cn.dradavo.mapzone.hngsmm.GSMMUtils;
import cn.dradavo.mapzone.query.AdvancedQueryFragment;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import cn.dradavo.mapzone.util.StatusBarUtil;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzone.wiget.ToolBoxBean;
import cn.dradavo.mapzoneloginmodule.LoginCAS;
import cn.dradavo.mapzoneloginmodule.LoginCASActivity;

import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tordedor.UploadAndDown;
import com.tordedor.UploadAndDownMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的界面
 */
public class MineActivity extends Activity implements View.OnClickListener{

    private GridView gridViewTool;
    private GridView gridViewHuizhen;
    private GridView gridViewLishi;
    /**
     * Title views for the history and consultation grids; initToolBox shows or hides each one
     * together with its grid.
     */
    private View viewLishiTitle;
    private View viewHuizhenTitle;
    private LinearLayout layout_login;
    private ImageButton user_info;
    private TextView user_info_sign_out;
    private TextView userName;
    private TextView user_type;
    /**
     * Update indicator, made visible by onStart when the "isUpdate" config flag is true.
     */
    private ImageView isupdatestate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initHeadTitle and initView, because both look up and
        // resize views from it.
        setContentView(R.layout.activity_mine_content_layout);
        setTitle("我的");
        MZLog.MZStabilityLog("MoreSettingsActivity，我的界面");
        initTheme();
        initHeadTitle();
        initView();
        // Registers this activity on the application's stack; onDestroy removes it again with
        // removeStack(this).
        MapzoneApplication.getInstance().addStack(this);
        layout_login = (LinearLayout) this.findViewById(R.id.layout_login);
        user_info = (ImageButton) this.findViewById(R.id.user_info);
        user_info_sign_out = (TextView) this.findViewById(R.id.user_info_sign_out);

        StatusBarUtil.setWindowStatusBarColor(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        gridViewTool = (GridView) findViewById(R.id.gv_tool_box_more_activity);
        gridViewHuizhen = (GridView) findViewById(R.id.gv_tool_box_huizhen);
        gridViewLishi = (GridView) findViewById(R.id.gv_tool_box_lishi);
        viewLishiTitle = findViewById(R.id.gv_tool_box_lishi_title);
        viewHuizhenTitle = findViewById(R.id.gv_tool_box_huizhen_title);
        // Every id listed here routes its clicks to onClick below. An id handled there must also
        // be listed here, or its view never reaches onClick.
        findViewAndSetListen(this, new int[]{
                R.id.about,// 关于
                R.id.upgrade,// 检查更新
                R.id.ll_ib_back,
                R.id.user_info,
                R.id.update_photo,
                R.id.update_password,//修改密码
                R.id.user_info_sign_out//退出登录
        });

        userName = (TextView) this.findViewById(R.id.user_name);
        user_type = (TextView) this.findViewById(R.id.user_type);
        isupdatestate= (ImageView) findViewById(R.id.isupdatestate);
    }

    /**
     * Refreshes the login panel from LoginCAS and then rebuilds the tool grids. It is called from
     * onResume, after sign-out, after a confirmed password change and after a successful login, so
     * the grids are rebuilt from the latest permission list each time.
     */
    private void setUserInfoValue() {
        // Logged in means both a LoginCAS instance and its login info exist. In that case the user
        // name goes into user_type, the status text goes into userName, and the sign-in button is
        // hidden in favour of the sign-out one.
        if (LoginCAS.getInstance() != null && LoginCAS.getInstance().getLoginInfo() != null) {
            user_type.setText(LoginCAS.getInstance().getLoginInfo().getUserName());
            userName.setText("已登录");
            findViewById(R.id.user_info).setVisibility(View.GONE);
            findViewById(R.id.user_info_sign_out).setVisibility(View.VISIBLE);
        } else {
            user_type.setText("未登录");
            userName.setText("你好,请登录账号");
            findViewById(R.id.user_info).setVisibility(View.VISIBLE);
            findViewById(R.id.user_info_sign_out).setVisibility(View.GONE);
        }
        initToolBox();
    }

    /**
     * 方便简写，将点击监听加到控件上
     */
    public void findViewAndSetListen(View.OnClickListener listen, int[] viewIds) {
        // Each id must resolve in the current layout. findViewById returns null for a missing id,
        // and the listener call then throws a NullPointerException.
        for (int viewId : viewIds) {
            View view = findViewById(viewId);
            view.setOnClickListener(listen);
        }
    }

    /**
     * 初始化工具箱数据
     */
    private void initToolBox() {

        // Permission codes decide the grids: 1 or 5 add the new-tree entry and the history grid, 1
        // or 3 add species identification, and 1 or 4 add consultation. For example, [3] gives the
        // tool grid only 轨迹, hides the history grid and shows a consultation grid holding only
        // 树种鉴定; [1] shows every entry.
        List<Integer> competence = GSMMUtils.usersCompetence();
        List<ToolBoxBean> beansTool = new ArrayList<>();
        beansTool.add(new ToolBoxBean(R.drawable.ic_my_trackrecord, "轨迹"));
        if(competence.contains(1)||competence.contains(5))
            beansTool.add(new ToolBoxBean(R.drawable.gumm_feature_xinzeng, "新增古树(群)"));

        // A fresh adapter is set on each call, replacing the items built for the previous login
        // state.
        ToolBoxTwoAdapter toolBoxAdapter = new ToolBoxTwoAdapter(this, beansTool);
        gridViewTool.setAdapter(toolBoxAdapter);
        gridViewTool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                ToolBoxBean bean = (ToolBoxBean) parent.getAdapter().getItem(position);
                String action = bean.getName();
                // Dispatch matches the item's display name, so renaming a label in the bean list
                // means changing its case string as well. A name with no matching case does
                // nothing.
                switch (action) {
                    case "离线地图管理":
                        ToolBoxHelper.skipOfflineMapActivity(MineActivity.this);
                        break;
                    case "轨迹":
                        startActivity(new Intent(MineActivity.this, GSMMTrackRecordActivity.class));
                        break;
                    case "新增古树(群)":
                        selectGSCreate();
                        break;
                }
            }
        });

        if(competence.contains(1)||competence.contains(5)) {
            viewLishiTitle.setVisibility(View.VISIBLE);
            gridViewLishi.setVisibility(View.VISIBLE);
            List<ToolBoxBean> beansToolLishi = new ArrayList<>();
            beansToolLishi.add(new ToolBoxBean(R.drawable.gsmm_jkzd, "健康诊断"));
            beansToolLishi.add(new ToolBoxBean(R.drawable.gsmm_szjd, "申请树种鉴定"));
            beansToolLishi.add(new ToolBoxBean(R.drawable.gsmm_gshz, "申请专家会诊"));
            beansToolLishi.add(new ToolBoxBean(R.drawable.gsmm_yiziwh, "因子维护"));

            ToolBoxTwoAdapter toolBoxLishiAdapter = new ToolBoxTwoAdapter(this, beansToolLishi);
            gridViewLishi.setAdapter(toolBoxLishiAdapter);
            gridViewLishi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    ToolBoxBean bean = (ToolBoxBean) parent.getAdapter().getItem(position);
                    String action = bean.getName();
                    // The three history entries share one launch pattern: a QueryFilter with an
                    // empty filter supplies the tableName and filter extras for
                    // HistoryListActivity. Only the table constant differs between them.
                    AdvancedQueryFragment.QueryFilter queryfilter = null;
                    Intent intent = null;
                    switch (action) {
                        case "因子维护":{
                            selectYinZiQuery();
                            break;
                        }
                        case "健康诊断":{
                            queryfilter = new AdvancedQueryFragment.QueryFilter(GSMMConstances.TABLE_健康诊断表, "");
                            intent = new Intent(MineActivity.this, HistoryListActivity.class);
                            intent.putExtra("tableName", queryfilter
                                    .tableName);
                            intent.putExtra("filter", queryfilter
                                    .filter);
                            startActivity(intent);
                            break;
                        }
                        case "申请树种鉴定":{
                            queryfilter = new AdvancedQueryFragment.QueryFilter(GSMMConstances.TABLE_树种鉴定表, "");
                            intent = new Intent(MineActivity.this, HistoryListActivity.class);
                            intent.putExtra("tableName", queryfilter
                                    .tableName);
                            intent.putExtra("filter", queryfilter
                                    .filter);
                            startActivity(intent);
                            break;
                        }
                        case "申请专家会诊":{
                            queryfilter = new AdvancedQueryFragment.QueryFilter(GSMMConstances.TABLE_专家会诊表, "");
                            intent = new Intent(MineActivity.this, HistoryListActivity.class);
                            intent.putExtra("tableName", queryfilter
                                    .tableName);
                            intent.putExtra("filter", queryfilter
                                    .filter);
                            startActivity(intent);
                            break;
                        }
                    }
                }
            });
        }else{
            viewLishiTitle.setVisibility(View.GONE);
            gridViewLishi.setVisibility(View.GONE);
        }

        // This list is built even when it is empty. In that case the check below hides the grid,
        // but the grid still receives an adapter.
        List<ToolBoxBean> beansToolHuizhen = new ArrayList<>();
        if(competence.contains(1)||competence.contains(3))
            beansToolHuizhen.add(new ToolBoxBean(R.drawable.gsmm_szjd2, "树种鉴定"));

        if(competence.contains(1)||competence.contains(4))
            beansToolHuizhen.add(new ToolBoxBean(R.drawable.gsmm_gshz2, "古树会诊"));

        // The grid is hidden only when none of the codes 1, 3 and 4 is present, which mirrors the
        // two conditions that add its items.
        if((!competence.contains(1))&&(!competence.contains(4))&&(!competence.contains(3))){
            viewHuizhenTitle.setVisibility(View.GONE);
            gridViewHuizhen.setVisibility(View.GONE);
        }else{
            viewHuizhenTitle.setVisibility(View.VISIBLE);
            gridViewHuizhen.setVisibility(View.VISIBLE);
        }

        ToolBoxTwoAdapter toolBoxLishiHuizhen = new ToolBoxTwoAdapter(this, beansToolHuizhen);
        gridViewHuizhen.setAdapter(toolBoxLishiHuizhen);
        gridViewHuizhen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                ToolBoxBean bean = (ToolBoxBean) parent.getAdapter().getItem(position);
                String action = bean.getName();
                // Both entries open ShowDetailsActivity with a URL formed from
                // GSMMConstances.GSMM_URL() plus a page name, and a matching title extra.
                Intent intent = new Intent(MineActivity.this, ShowDetailsActivity.class);
                switch (action) {
                    case "树种鉴定":{
                        intent.putExtra("URL", GSMMConstances.GSMM_URL() + "szjd.web");
                        intent.putExtra("TITLE", "树种鉴定");
                        startActivity(intent);
                        break;
                    }
                    case "古树会诊":{
                        intent.putExtra("URL", GSMMConstances.GSMM_URL() + "zjhz.web");
                        intent.putExtra("TITLE", "古树会诊");
                        startActivity(intent);
                        break;
                    }
                }
            }
        });
    }

    private void selectYinZiQuery() {
        // The option index picks the table: 0 selects the single-tree table and any other index
        // selects the group table. HistoryListActivity is then opened with an empty filter.
        String[] text = {"古树名木", "古树群"};
        AlertDialogs.getInstance().showListDialog(this, Constances.app_name,
                text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        AdvancedQueryFragment.QueryFilter queryfilter = null;
                        if (which == 0) {
                            queryfilter = new AdvancedQueryFragment.QueryFilter(GSMMConstances.TABLE_古树名木表, "");
                        } else {
                            queryfilter = new AdvancedQueryFragment.QueryFilter(GSMMConstances.TABLE_古树群, "");
                        }
                        Intent intent = new Intent(MineActivity.this, HistoryListActivity.class);
                        intent.putExtra("tableName", queryfilter
                                .tableName);
                        intent.putExtra("filter", queryfilter
                                .filter);
                        startActivity(intent);
                    }
                });
    }

    /**
     * 选择新增古树（群）界面
     */
    private void selectGSCreate() {
        // Index 0 opens XZGSMMActivity; any other index opens XZGSQActivity.
        String[] text = {"新增古树名木", "新增古树群"};
        AlertDialogs.getInstance().showListDialog(this, Constances.app_name,
                text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(MineActivity.this, XZGSMMActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(MineActivity.this, XZGSQActivity.class);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * On Lollipop and later, the window draws its own status bar background and lays content out
     * beneath the status bar. initHeadTitle reserves that height under the same API check, and
     * older versions are left unchanged here.
     */
    public void initTheme() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // 设置状态栏可见方式
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // 由应用绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Sizes the header from Constance.getItemHeight: the back button gets one item height and the
     * head container three. For example, an item of 48 px and a status bar of 72 px give a 144 px
     * head and a 216 px background. Older versions only set a background drawable on the head.
     */
    public void initHeadTitle() {

        View btnBack = findViewById(R.id.ll_ib_back);
        ViewGroup.LayoutParams layoutParams = btnBack.getLayoutParams();
        layoutParams.height = Constance.getItemHeight(this);
        btnBack.setLayoutParams(layoutParams);

        View headContainer = findViewById(R.id.tv_translucent_head);
        layoutParams = headContainer.getLayoutParams();
        layoutParams.height = Constance.getItemHeight(this) * 3;
        headContainer.setLayoutParams(layoutParams);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            TextView tv_translucent_head_title = (TextView) findViewById(R.id.tv_translucent_head_title);
            layoutParams = tv_translucent_head_title.getLayoutParams();
            // The title strip covers exactly the status bar area that initTheme lets the content
            // extend under.
            layoutParams.height = getStatusBarHeight();
            tv_translucent_head_title.setLayoutParams(layoutParams);

            View tv_more_setting_title_bg = findViewById(R.id.more_setting_title_bg);
            layoutParams = tv_more_setting_title_bg.getLayoutParams();
            layoutParams.height = getStatusBarHeight() + Constance.getItemHeight(this) * 3;
            tv_more_setting_title_bg.setLayoutParams(layoutParams);

            tv_translucent_head_title.setVisibility(View.VISIBLE);
            tv_more_setting_title_bg.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_translucent_head).setBackgroundResource(R.drawable.ic_moresetting_login_bg);
        }
    }

    // 获取状态栏高度
    public int getStatusBarHeight() {
        // The result starts at 0 and stays 0 when the platform has no status_bar_height dimension,
        // because getIdentifier then returns 0.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        String sysVersion = Build.VERSION.RELEASE;
        // When the release string is exactly "4.4.4" the height is tripled, so 25 px becomes 75
        // px; every other release returns the platform value.
        if ("4.4.4".equals(sysVersion)) {
            result = result * 3;
        }
        return result;
    }

    public void startActivity(Class<?> activity) {
        Intent intent = new Intent(getApplicationContext(), activity);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_photo:
                break;
            case R.id.upgrade:
                Intent intent = new Intent(getApplicationContext(), GSMMUpdateActivity.class);
                startActivity(intent);
                break;
            case R.id.update_password:
                // Changing the password requires a login. Without a LoginCAS instance or its login
                // info, a dialog explains this and no activity starts.
                LoginCAS login_tmp = LoginCAS.getInstance();
                if (login_tmp == null || login_tmp.getLoginInfo() == null) {
                    AlertDialogs.getInstance().showCustomViewDialog(MineActivity.this, Constances.app_name,
                            "登录后才可以修改密码", true,
                            new AlertDialogs.DialogOnClickListener() {
                                @Override
                                public void onClickListener(View view, Dialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                    return;
                }
                Intent intent_login = new Intent(MineActivity.this, PassWordActivity.class);
                // Request code 803 is matched in onActivityResult, where RESULT_PASSWORD_CHANGED
                // triggers a forced sign-out.
                startActivityForResult(intent_login, 803);
                break;
            case R.id.about:
                Intent intent1 = new Intent(getApplicationContext(), GSMMAboutActivity.class);
                startActivity(intent1);
                break;
            case R.id.user_info://登录
                user_infor();
                break;
            case R.id.user_info_sign_out://退出
                // Sign-out clears both the in-memory login and the login stored in config.
                // setUserInfoValue then redraws the panel and grids for the signed-out state.
                LoginCAS.getInstance().setLoginInfo(null);
                MapzoneConfig.getInstance().clearLoginInfo();
                setUserInfoValue();
                break;
            case R.id.ll_ib_back:
                // Closing pairs finish() with removeStack(0) on the application stack. The same
                // pair also closes the screen after a login whose data is already open.
                finish();
                MapzoneApplication.getInstance().removeStack(0);
                break;
        }
    }

    /**
     * Starts LoginCASActivity with the version fields set to 1001, the project id and the login
     * service URL. The result arrives in onActivityResult under request code 291.
     */
    private void user_infor() {
        String secondary_mapzpneid = this.getResources().getString(R.string.secondary_mapzone_id);
        String mapzpneid = this.getResources().getString(R.string.mapzone_id);
        // When the secondary id is non-empty, the project id joins the two string resources with a
        // dash, so "A" and "B" give "A-B". Otherwise the primary id is used alone.
        if (!TextUtils.isEmpty(secondary_mapzpneid)) {
            mapzpneid = mapzpneid + "-" + secondary_mapzpneid;
        }
        Intent intentLogin = new Intent(this, LoginCASActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(LoginCAS.ACTIONVERSION, 1001);
        bundle.putString(LoginCAS.VERSION, "1001");
        bundle.putInt(LoginCAS.PROJECTVERSION, 1001);
        bundle.putString(LoginCAS.PROJECTID, mapzpneid);
        bundle.putString(LoginCAS.SERVICE, cn.dradavo.mapzone.util.Constances.LOGIN_URL());
        intentLogin.putExtras(bundle);
        startActivityForResult(intentLogin, 291);
    }

    /**
     * Created only when a login finds no local data directory for the user; message receives its
     * results.
     */
    private UploadAndDown uploadAndDown;
    /**
     * Download callback: on success it opens the returned path as a project, but only if that path
     * exists on disk. Failure and progress messages are ignored.
     */
    private UploadAndDownMessage message = new UploadAndDownMessage() {
        @Override
        public void onSuccess(final String absolutePath, Object object) {

            File path = new File(absolutePath);
            if (path.exists()) {
                final String projectDir = path.getAbsolutePath();
                MZLog.MZStabilityLog("打开工程");
                OpenProjectHelper.asyncOpenProject(MineActivity.this, projectDir);
            }
        }

        @Override
        public void onFail(String msg, Object object) {
        }

        @Override
        public void onReceiveMessage(int type, String msg1, Object msg2) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 291:
                // Request code 291 is the one sent by user_infor. Only result code 4657 keeps the
                // account for the next start's auto sign-in, refreshes the login panel and loads
                // data; any other result leaves the screen as it was.
                if (4657 == resultCode) {
                    // These calls dereference the login info directly, so they rely on
                    // LoginCASActivity having set it before returning 4657.
                    MapzoneConfig.getInstance().setLoginName(LoginCAS.getInstance().getLoginInfo().getUser());
                    MapzoneConfig.getInstance().setLoginPass(LoginCAS.getInstance().getLoginInfo().getPwd());
                    setUserInfoValue();
                    // 下载数据包
                    if (LoginCAS.getInstance() != null) {
                        if (LoginCAS.getInstance().getLoginInfo() != null) {
                            File dataPath = new File(MapzoneConfig.getInstance().getMZDataPath());

                            // Looks for the first entry in the data directory whose name, up to
                            // the first dash, equals the user id; for example, "u01-data" matches
                            // user "u01". Any exception raised while reading a name is swallowed
                            // and that entry is skipped.
                            File[] files = dataPath.listFiles();
                            File dataFile = null;
                            for (File f : files) {
                                try {
                                    String strs = f.getName().split("-")[0];
                                    if (strs.equals(LoginCAS.getInstance().getLoginInfo().getUser())) {
                                        dataFile = f;
                                        break;
                                    }
                                } catch (Exception ignored) {
                                }
                            }

                            if (dataFile != null) {
                                File oldFile = new File(MapzoneConfig.getInstance().getLastMzmapPath());
                                // If the last opened map file lives in that same directory, the
                                // project is already open, so a toast reports success and the
                                // screen closes. Otherwise the matched directory is opened
                                // asynchronously.
                                if (dataFile.getName().equals(oldFile.getParentFile().getName())) {
                                    Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_LONG).show();
                                    finish();
                                    MapzoneApplication.getInstance().removeStack(0);
                                } else {
                                    OpenProjectHelper.asyncOpenProject(this, dataFile.getAbsolutePath());
                                }
                            } else {
                                // With no local directory, the user's data block is requested from
                                // the service, keyed by userid, and downloaded under the root
                                // path. The message callback then opens the result.
                                uploadAndDown = new UploadAndDown(this.message, MapzoneConfig.getInstance().getMZRootPath());
                                Map<String, Object> param = new HashMap<String, Object>();
                                param.put("userid", LoginCAS.getInstance().getLoginInfo().getUser());
                                uploadAndDown.RequestBlockActivity(LoginCAS.getInstance().getLoginInfo().getUser(),
                                        cn.dradavo.mapzone.util.Constances.getSERVICE_IP(),
                                        cn.dradavo.mapzone.util.Constances.getDataProject(this), param,
                                        this);
                            }
                        }
                    }
                }
                break;
            case 803:
                // Only RESULT_PASSWORD_CHANGED is handled. The user is signed out when the
                // dialog's button dismisses it, not when the dialog is shown.
                if (resultCode == PassWordActivity.RESULT_PASSWORD_CHANGED) {
                    AlertDialogs.getInstance().showCustomViewDialog(MineActivity.this, Constances.app_name,
                            "密码修改成功，请重新登录", true,
                            new AlertDialogs.DialogOnClickListener() {
                                @Override
                                public void onClickListener(View view, Dialog dialog) {
                                    dialog.dismiss();
                                    LoginCAS.getInstance().setLoginInfo(null);
                                    MapzoneConfig.getInstance().clearLoginInfo();
                                    setUserInfoValue();
                                }
                            }).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the true case is handled here; when the flag is false, the indicator keeps its
        // current visibility.
        if(MapzoneConfig.getInstance().getBoolean("isUpdate")){
            isupdatestate.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the addStack call made in onCreate.
        MapzoneApplication.getInstance().removeStack(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a login or permission change made elsewhere is
        // reflected here.
        setUserInfoValue();
    }
}
