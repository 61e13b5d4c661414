/*
 * Shows the map projects found under the configured data folder as a list, with a popup menu to
 * create, import or download projects and a bottom bar to select all, invert, delete or cancel a
 * selection. initView must run before initData, because initData sets the adapter on the list view
 * that initView looks up, and onCreate then puts that adapter into STATE_DELETE. A receiver for
 * the "openProject" action rebuilds the list on each broadcast, and onDestroy unregisters it. Back
 * leaves selection first while the bar is shown, and closes the screen otherwise.
 */
package cn.dradavo.mapzone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.MListAdapter;
import cn.dradavo.mapzone.adapter.MapProgectsAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.MapProjectBean;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.view.MListPopupWindow;
import cn.dradavo.mapzone.wiget.ButtonBar;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

public class MapManageActivity extends BaseActivity {
    private ListView mapListview;
    private ButtonBar buttonBar;

    private List<MapProjectBean> mapProjectBeans = new ArrayList<>();
    private MapProgectsAdapter projectAdapter;
    /**
     * Folders scanned for projects; initData appends to this list on every call, so callers that
     * rerun it must clear it first.
     */
    private List<String> dataPaths = new ArrayList<>();
    /**
     * Broadcast action the receiver is registered for; any matching broadcast rebuilds the project
     * list.
     */
    public static String INTENT_ACTION_OPEN_PROJECT = "openProject";


    @Override
    protected boolean keycodeBack() {
        // Back always returns true here; while the delete bar is visible it only exits selection,
        // the same as the bar's cancel button.
        if (buttonBar != null && buttonBar.isShown()) {
            projectAdapter.setState(MListAdapter.STATE_NORMAL);
            buttonBar.setVisibility(View.GONE);
        } else {
            MapzoneApplication.getInstance().removeStack(0);
            finish();
        }

        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showlist_main);
        setTitle("工程");

        com.calvira.dradavo.utils.MZLog.MZStabilityLog(
            "MapManageActivity，工程");

        // Order matters: initData calls mapListview.setAdapter and creates projectAdapter, so
        // running it before initView, or calling setState before initData, would throw a
        // NullPointerException.
        initView();
        initData();
        // Opened to delete projects: the list starts in selection, under its delete bar.
        projectAdapter.setState(MapProgectsAdapter.STATE_DELETE);

        addMenuButton(R.drawable.icon_more_bg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePop(v);
            }
        });

        addReceiver();

    }

    private void showMorePop(View v) {
        final ArrayList<Integer> image = new ArrayList<>();
        image.add(R.drawable.ic_shortcut_createlayer_pressed);
        image.add(R.drawable.ic_import_zdb_normal);
        image.add(R.drawable.ic_download_normal);

        final ArrayList<String> memuStrs = new ArrayList<>();
        memuStrs.add("新 建");
        memuStrs.add("导入zdb");
        memuStrs.add("下 载");

        new MListPopupWindow(
                MapManageActivity.this,
                v,
                image,
                memuStrs,
                false,
                new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The action is picked by label text, not position, so each case string must match
                // its list entry exactly, including the inner space in "新 建" and "下 载".
                String menu = memuStrs.get(position);

                switch (menu) {
                    case "新 建":
                        createProject();
                        break;
                    case "导入zdb":
                        Intent intent = new Intent(MapManageActivity.this,OpenZdbActivity.class);
                        startActivity(intent);
                        break;
                    case "下 载":
                        // Download works only when the application holds a data transmission
                        // object; otherwise a toast says the feature is not available yet.
                        if ( MapzoneApplication.getInstance().getDataTransmission() != null) {
                            MapzoneApplication.getInstance().getDataTransmission().downloadData(MapManageActivity.this);
                        } else {
                            Toast.makeText(MapManageActivity.this,"功能暂未开放",Toast.LENGTH_LONG).show();
                        }
                        break;

                        default:
                            break;
                }
            }
        });
    }

    private void createProject() {
        Intent intent = new Intent(this, CreateMapActivity.class);
        startActivity(intent);
    }

    private void initData() {
        dataPaths.add(MapzoneConfig.getInstance().getMZDataPath());
        // The field is replaced with a fresh list on each call rather than refilled, so the
        // adapter built below always gets the latest scan.
        mapProjectBeans = FileUtils.getMapProjectBeans(dataPaths);
        projectAdapter = new MapProgectsAdapter(this, mapProjectBeans) {
            /**
             * Deletes the chosen projects' folders from the storage; the open project stays, in
             * the list and on the storage.
             */
            @Override
            public void deleteSelectFromData() {
                // For an open project, its entry, keyed by its position in data, is removed from
                // selectIndex; folders of the other chosen projects are deleted from storage.
                for (MapProjectBean bean : getSelect()) {
                    if (bean.isOpen) {
                        selectIndex.delete(data.indexOf(bean));
                        Toast.makeText(context, "工程已经被打开", Toast.LENGTH_LONG).show();
                    } else {
                        FileUtils.deleteDir(bean.getParentPath());
                    }
                }
                // Called after the loop, so the superclass works from the selection with the open
                // projects already dropped.
                super.deleteSelectFromData();
            }
        };
        // A rebuild started by a broadcast installs a new adapter here without the STATE_DELETE
        // call that onCreate makes.
        this.mapListview.setAdapter(projectAdapter);
    }

    private void initView() {
        mapListview = (ListView) findViewById(R.id.aty_showlistd_main_lv);
        buttonBar = (ButtonBar) findViewById(R.id.list_delete_bar);
        ArrayList<ButtonBar.ButtonContent> btns = new ArrayList<>();
        ButtonBar.ButtonContent buttonContent = new ButtonBar.ButtonContent(1, "全选", getString(R.string.qingchuxuanze));
        btns.add(buttonContent);
        ButtonBar.ButtonContent buttonContent1 = new ButtonBar.ButtonContent(1, "反选", getString(R.string.mz_fanxuan));
        btns.add(buttonContent1);
        ButtonBar.ButtonContent buttonContent2 = new ButtonBar.ButtonContent(1, "删除", getString(R.string.mz_shanchu));
        btns.add(buttonContent2);
        ButtonBar.ButtonContent buttonContent3 = new ButtonBar.ButtonContent(1, "取消", getString(R.string.mz_cancel));
        btns.add(buttonContent3);
        buttonBar.setWeightSum(6);
        buttonBar.setContent(btns);
        buttonBar.setOnBarClickListener(new ButtonBar.OnBarClickListener() {
            @Override
            public void onBarClick(View v, int position) {
                // position is the button's index in btns: 0 is select all, 1 invert, 2 delete, 3
                // cancel; reordering btns means changing these cases too.
                switch (position) {
                    case 0:
                        projectAdapter.selectAll();
                        break;
                    case 1:
                        projectAdapter.reverseSelect();
                        break;
                    case 2:
                        projectAdapter.deleteSelect();
                        break;
                    case 3:
                        projectAdapter.setState(MListAdapter.STATE_NORMAL);
                        buttonBar.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onBarClosed() {

            }
        });

    }

    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_ACTION_OPEN_PROJECT);
        registerReceiver(receiver, filter);
    }


    /**
     * Created with the activity instance, so it already exists when addReceiver registers it in
     * onCreate.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing first keeps the data folder from being appended a second time by initData.
            dataPaths.clear();
            initData();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; leaving it out would leak the
        // registration when the activity is destroyed.
        unregisterReceiver(receiver);
    }
}
