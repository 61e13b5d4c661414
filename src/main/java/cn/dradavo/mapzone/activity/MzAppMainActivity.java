/*
 * Hosts the app's main screen, where a bottom menu swaps fragments into one content frame,
 * alongside map tools, QR scanning, feature location and record detail screens. onCreate wires the
 * menus, clicks the home tab and registers a detail activity per table. It then opens project
 * data: a local folder named for the logged-in user, a server download when no such folder exists,
 * or default_data without a login. Shared state includes the reused mapFragment, the tree-king
 * fragment whose WebView the back key consults, and lastMenu, which keeps one tab highlighted.
 * Request code 0 carries scan results back, and openDetailActivity launches with 117.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import cn.dradavo.hngsmm.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.QueryData;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.fragment.BaseFragment;
import cn.dradavo.mapzone.fragment.GSFeatureFragment;
import cn.dradavo.mapzone.fragment.GSMMSearchFragment;
import cn.dradavo.mapzone.fragment.HomePageFragment;
import cn.dradavo.mapzone.fragment.IdentifyFragment;
import cn.dradavo.mapzone.fragment.MapFragment;
import cn.dradavo.mapzone.fragment.TreeKingFragment;
import cn.dradavo.mapzone.hngsmm.GSMMConstances;
import cn.dradavo.mapzone.hngsmm.MapTouchListen;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import cn.dradavo.mapzone.util.StatusBarUtil;
import cn.dradavo.mapzone.view.GSMMShortcutLayerManagerPopupWindow;
import cn.dradavo.mapzoneloginmodule.LoginCAS;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tordedor.UploadAndDown;
import com.tordedor.UploadAndDownMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import okhttp3.OkHttpClient;

import yangxixi.zxinglib.CaptureActivity;

public class MzAppMainActivity extends MainActivity {


    /**
     * Built once in onCreate and handed out through getOkHttpClient().
     */
    private OkHttpClient okHttpClient;

    public TreeKingFragment treeKingFragment;
    /**
     * Created once and shown again whenever the map tab is picked or back leaves search. The other
     * tabs get a new fragment on each click.
     */
    public MapFragment mapFragment = new MapFragment();
    private GSFeatureFragment featureFragment;
    private View.OnClickListener viewListen = new View.OnClickListener() {
        // The last highlighted tab. Only the four tab ids in the else branch update it, so mine,
        // search and shortcut-layer clicks leave the highlight alone.
        public View lastMenu;

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.tv_mine_menu_text_main_activity) {
                startActivity(MineActivity.class);
            } else if (viewId == R.id.gsmm_search) {
                findViewById(R.id.main_activity_feature_layout).setVisibility(View.GONE);
                showFragment(new GSMMSearchFragment());
            } else if (viewId == R.id.kuaijietuceng) {
                GSMMShortcutLayerManagerPopupWindow shortcutLayerManagerPopupWindow = new GSMMShortcutLayerManagerPopupWindow(MzAppMainActivity.this, getMapControl());
                shortcutLayerManagerPopupWindow.showShortcutLayerPop();
            } else {
                // Deselects the previous tab before selecting this one, so a single tab stays
                // highlighted.
                if (lastMenu != null) {
                    lastMenu.setSelected(false);
                }
                v.setSelected(true);
                switch (viewId) {
                    case R.id.tv_home_page_menu_text_main_activity:
                        //主页
                        findViewById(R.id.main_activity_feature_layout).setVisibility(View.GONE);
                        showFragment(new HomePageFragment());
                        break;
                    case R.id.tv_tree_king_menu_text_main_activity:
                        //树王
                        findViewById(R.id.main_activity_feature_layout).setVisibility(View.GONE);
                        // Kept in a field so keycodeBack can walk this fragment's WebView history.
                        treeKingFragment = new TreeKingFragment();
                        showFragment(treeKingFragment);
                        break;
                    case R.id.tv_rich_scan_menu_text_main_activity:
                        //扫一扫
                        Intent intent = new Intent(MzAppMainActivity.this, CaptureActivity.class);
                        // Request code 0 is the code onActivityResult checks for the scanned text.
                        startActivityForResult(intent, 0);
                        break;
                    case R.id.tv_map_menu_text_main_activity:
                        //地图
                        findViewById(R.id.main_activity_feature_layout).setVisibility(View.VISIBLE);
                        showFragment(mapFragment);
                        break;
                }
                lastMenu = v;
            }
        }
    };

    public void showFragment(BaseFragment fragment) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets the swap run even after the activity's state is saved, at
        // the cost that it may not be restored.
        fragmentTransaction.replace(R.id.fl_main_content_main_activity, fragment).commitAllowingStateLoss();
    }

    @Override
    public void initHeadTitle() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowStatusBarColor(this);
        // Registers drawables under these names in the shared Constances.nameAndmap.
        Constances.nameAndmap.put("标准图", R.drawable.mapquests_biaozhun);
        Constances.nameAndmap.put("古树名木点", R.drawable.map_gsmm);
        Constances.nameAndmap.put("古树群", R.drawable.map_gsq);
        initBottomMenus();
        okHttpClient = new OkHttpClient.Builder().build();
        // initBottomMenus must come first, because this click runs viewListen, which shows
        // HomePageFragment and highlights the home tab.
        findViewById(R.id.tv_home_page_menu_text_main_activity).performClick();
        featureFragment = new GSFeatureFragment();
        getMapControl().addMapEventListener(new MapTouchListen(this));
        identifyFragment = new IdentifyFragment();
        // Maps each table to its detail activity; openDetailActivity later looks the class up with
        // getActivityClass.
        APPConfiguration.DetailSettings.updateSettings(GSMMConstances.TABLE_树种鉴定表, SQJDActivity.class);
        APPConfiguration.DetailSettings.updateSettings(GSMMConstances.TABLE_专家会诊表, SQHZActivity.class);
        APPConfiguration.DetailSettings.updateSettings(GSMMConstances.TABLE_健康诊断表, JKZDActivity.class);
        APPConfiguration.DetailSettings.updateSettings(GSMMConstances.TABLE_古树名木表, WHGSMMActivity.class);
        APPConfiguration.DetailSettings.updateSettings(GSMMConstances.TABLE_古树群, WHGSQActivity.class);

        // With login info the user's own data folder is sought; without it the default folder is
        // opened.
        if (null != LoginCAS.getInstance() && null != LoginCAS.getInstance().getLoginInfo()) {
            // 查找以当前用户名开头的本地数据目录
            File rootLodgrFile = new File(MapzoneConfig.getInstance().getMZDataPath());
            File[] files = rootLodgrFile.listFiles();
            File userFile = null;
            if (files != null) {
                for (File file : files) {
                    try {
                        // Matches the part of the folder name before the first '-', so user01
                        // matches user01-project. The first match in listFiles order wins, and an
                        // entry that throws is skipped.
                        if (file.getName().split("-")[0].equals(LoginCAS.getInstance().getLoginInfo().getUser())) {
                            userFile = file;
                            break;
                        }
                    } catch (Exception e) {
                    }

                }
            }
            if (userFile != null) {
                OpenProjectHelper.asyncOpenProject(this.context, userFile.getAbsolutePath());
                // Returning here skips the server download below.
                return;
            }

            // 本地没有数据时从服务端下载
            UploadAndDown upanddown = new UploadAndDown(message, MapzoneConfig.getInstance().getMZRootPath());
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userid", LoginCAS.getInstance().getLoginInfo().getUser());
            upanddown.RequestBlockActivity(LoginCAS.getInstance().getLoginInfo().getUser(),
                    cn.dradavo.mapzone.util.Constances.getSERVICE_IP(),
                    cn.dradavo.mapzone.util.Constances.getDataProject(this), params, this);
        } else {
            // Without login info, the default_data folder under the data path is opened.
            OpenProjectHelper.asyncOpenProject(this.context, MapzoneConfig.getInstance().getMZDataPath() + "/default_data");
        }

    }

    /**
     * 初始化菜单按钮
     */
    private void initBottomMenus() {
        //主页：tv_home_page_menu_text_main_activity
        //树王：tv_tree_king_menu_text_main_activity
        //扫一扫：tv_rich_scan_menu_text_main_activity
        //地图：tv_map_menu_text_main_activity
        //我的：tv_mine_menu_text_main_activity
        List<Integer> menuIds = new ArrayList<>();
        menuIds.add(R.id.tv_home_page_menu_text_main_activity);
        menuIds.add(R.id.tv_tree_king_menu_text_main_activity);
        menuIds.add(R.id.tv_rich_scan_menu_text_main_activity);
        menuIds.add(R.id.tv_map_menu_text_main_activity);
        menuIds.add(R.id.tv_mine_menu_text_main_activity);
        menuIds.add(R.id.gsmm_search);
        menuIds.add(R.id.kuaijietuceng);
        View tempView;
        for (Integer menuId : menuIds) {
            tempView = findViewById(menuId);
            // Layouts missing one of these views are tolerated. The last two ids share the
            // listener but bypass the tab highlighting.
            if (tempView != null) {
                tempView.setOnClickListener(viewListen);
            }
        }
    }


    @Override
    public void showSelectBar() {
        super.showSelectBar();
        // The base select bar is shown first, then its create and delete buttons are hidden.
        btnCreate.setVisibility(View.GONE);
        btnDelete.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a scan result (code 0) that carries data is handled, with codedContent opened as a
        // URL under an empty title. Other codes, such as 117, reach only the superclass.
        if (requestCode == 0 && data != null) {
            final String code = data.getStringExtra("codedContent");
            Intent intent = new Intent(MzAppMainActivity.this, ShowDetailsActivity.class);
            intent.putExtra("URL", code);
            intent.putExtra("TITLE", "");
            startActivity(intent);
        }
    }

    @Override
    protected boolean keycodeBack() {
        // The top stack entry picks the action. Search is popped and the map returns, tree-king
        // goes back in its WebView first, and anything else falls to the superclass.
        Object activityFlag = appLication.getStack(0);
        boolean back = true;
        if (activityFlag instanceof GSMMSearchFragment) {
            appLication.removeStack(0);
            findViewById(R.id.main_activity_feature_layout).setVisibility(View.VISIBLE);
            showFragment(mapFragment);
        } else if (activityFlag instanceof TreeKingFragment) {
            if (treeKingFragment.getWebView().canGoBack()) {
                treeKingFragment.getWebView().goBack();
            } else {
                back = super.keycodeBack();
            }
        } else {
            back = super.keycodeBack();
        }

        return back;

    }

    /**
     * Download callback handed to UploadAndDown in onCreate; only onSuccess acts.
     */
    private UploadAndDownMessage message = new UploadAndDownMessage() {


        @Override
        public void onSuccess(String message, Object otherMessage) {
            // message is the path of the downloaded file. A missing file is ignored and no project
            // opens.
            File backupZdb = new File(message);
            if (backupZdb.exists()) {
                String dstFile = backupZdb.getAbsolutePath();
                MZLog.MZStabilityLog("打开工程");
                OpenProjectHelper.asyncOpenProject(MzAppMainActivity.this, dstFile);
            }
        }

        @Override
        public void onReceiveMessage(int i, String s, Object o) {

        }

        @Override
        public void onFail(String message, Object otherMessage) {

        }
    };

    @Override
    public boolean locateAndSelFeature(String tableName, String pK_UID) {

        MapControl oMapControl = MapzoneApplication.getInstance().getMainMapControl();

        // The zoom is requested before the layer check, so it runs even when the lookup below
        // fails.
        oMapControl.getGeoMap().zoomTo(tableName, pK_UID);

        ILayer oLayer = oMapControl.getGeoMap().getFeatureLayerByTableName(tableName);
        if (oLayer == null) {
            if (isShowMessage) {
                Toast.makeText(getApplicationContext(), "定位失败！根据图层名"
                        + tableName + " 没有获取到图层", Toast.LENGTH_LONG)
                        .show();
            }

            return false;
        }

        // 需要判断是否处于图层的可见的范围内
        FeatureLayer oFeaturelayer = (FeatureLayer) oLayer;
        boolean bRet = oFeaturelayer
                .getLayerVisibleByMVTForm(oMapControl.getMapTransform());
        // If the layer is hidden at this scale, the map moves to the midpoint of its visible
        // range, but only when that midpoint is nonzero and below the current scale. For example,
        // max 0 and min 10000 give 5000, which is applied at 20000 but not at 3000.
        if (!bRet) {
            mapScale = oMapControl.getMapScale();
            double dbmap = (oFeaturelayer.getMaxVisibleScale() + oFeaturelayer
                    .getMinVisibleScale()) / 2;
            if (dbmap != 0 && dbmap < mapScale) {
                oMapControl.getGeoMap().setMapScale(dbmap);

            }
        }

        // 正式选中要素
        oMapControl.getGeoMap().clearSelections();
        // Selections were cleared just above, so this feature ends up the only one selected.
        oFeaturelayer.select(pK_UID);

        oMapControl.getGeoMap().refreshAsync();
        // 返回主页面
        MapzoneApplication.getInstance().returnHomePage();
        // Reached after the home page is shown; a missing layer is the only false result.
        return true;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public GSFeatureFragment getFeatureFragment() {
        return featureFragment;
    }

    @Override
    public void initMessageDialog() {
        // 判断是否使用了自动备份数据功能
        boolean isUseAutoBackupZdb = MapzoneConfig.getInstance().getBoolean("autobackup_is_open_data", APPConfiguration.ProjectConfig.defaultUseAutoBackupZdb);
        // Nothing shows unless auto-backup is on, and the default for that setting comes from
        // ProjectConfig.
        if (isUseAutoBackupZdb) {
            // 提示只显示一次，用户点过后不再重复提示
            if (MapzoneConfig.getInstance().getBoolean("isFirstOpenPrjoect", true)) {
                AlertDialogs.getInstance().showCustomViewDialog(context, "软件自动备份提示", context.getResources().getString(
                        R.string.auto_backup_message), true, new AlertDialogs.DialogOnClickListener() {

                    @Override
                    public void onClickListener(View v, Dialog dialog) {
                        dialog.dismiss();
                        MapzoneConfig.getInstance().putBoolean("isFirstOpenPrjoect", false);
                    }
                });
            }
        }
    }

    @Override
    public boolean openDetailActivity(String layerName, String pk_value) {
        // Single quotes are doubled so the key stays inside the quoted literal, e.g. a'1 becomes
        // a''1.
        String safeValue = pk_value == null ? null : pk_value.replace("'", "''");
        String sql = "select * from " + layerName + " where pk_uid='" + safeValue + "'";
        RecordSet recordSet = DataManager.getInstance().getMetaDataProvider().rawQuery(sql);
        DataRow dataRow = recordSet.get(0);
        // A key with no row, e.g. a deleted record, has no details to open.
        if (dataRow == null) {
            return false;
        }
        Intent intent = new Intent(this, APPConfiguration.DetailSettings.getActivityClass(layerName));
        // All five listed tables pass mzguid under INTENT_MZGUID; other layer names launch with no
        // extra.
        switch (layerName) {
            case "HNGS_SZJD":
                intent.putExtra("INTENT_MZGUID", dataRow.getValue("mzguid"));
                break;
            case "HNGS_SC":
                intent.putExtra("INTENT_MZGUID", dataRow.getValue("mzguid"));
                break;
            case "HNGS_ZJHZ":
                intent.putExtra("INTENT_MZGUID", dataRow.getValue("mzguid"));
                break;
            case "HNGS_GSMM_PT":
                intent.putExtra("INTENT_MZGUID", dataRow.getValue("mzguid"));
                break;
            case "HNGS_GSQ_PT":
                intent.putExtra("INTENT_MZGUID", dataRow.getValue("mzguid"));
                break;
        }
        // Request code 117 comes back through onActivityResult. The method returns false even
        // after launching.
        startActivityForResult(intent, 117);
        return false;
    }

    @Override
    public void showQueryDataBar(QueryData queryData) {
        // Only brings the map fragment back into the content frame.
        showFragment(mapFragment);
    }

    public View.OnClickListener getViewListen() {
        return viewListen;
    }

}
