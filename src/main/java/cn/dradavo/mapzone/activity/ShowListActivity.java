/*
 * Demo screen that lists twenty placeholder projects, with a title-bar menu offering create and
 * delete. Choosing delete switches the adapter into delete mode and shows a button bar for select
 * all, invert, delete and cancel. The back key and the cancel button both leave that mode. The
 * adapter state and the bar's visibility are shared state that keycodeBack, the menu listener and
 * the bar listener change together.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.MListAdapter;
import cn.dradavo.mapzone.adapter.MapProgectsAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.MapProjectBean;
import cn.dradavo.mapzone.view.MListPopupWindow;
import cn.dradavo.mapzone.wiget.ButtonBar;

import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;

import main.java.com.mz_map_adjunct.AdjunctManager;

/**
 * Function ：Demo 演示界面
 */
public class ShowListActivity extends BaseActivity {

    public static final int GET_IMAGE_VIA_CAMERA = 1;

    private ListView lv;

    private AdjunctManager adjunctManager;

    private ArrayList<MapProjectBean> data;
    private MapProgectsAdapter mAdapter;

    /**
     * Stays null until delete mode is entered for the first time, which is why keycodeBack checks
     * for null before asking whether it is shown.
     */
    private ButtonBar buttonBar;

    /**
     * If the delete bar is visible, it leaves delete mode and returns true. Otherwise it calls
     * removeStack(0), finishes the activity and returns false. So true comes back only when the
     * bar was just closed.
     */
    @Override
    protected boolean keycodeBack() {
        boolean back=false;
        if (buttonBar !=null && buttonBar.isShown()){
            mAdapter.setState(MListAdapter.STATE_NORMAL);
            buttonBar.setVisibility(View.GONE);
            back=true;
        }else {
            MapzoneApplication.getInstance().removeStack(0);
            finish();
        }
        return back;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showlist_main);

        setIsShowTitleBar(true);

        setTitle("列表操作");


        initViews();

        // A new popup is built on every tap. The click handler's positions 0 and 1 follow the
        // order in which labels are added to memuStrs.
        addMenuButton(R.drawable.ic_menu_black, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<Integer> image = new ArrayList<>();
                // 设置图片
                image.add(R.drawable.ic_compass);
                image.add(R.drawable.ic_compass);
                ArrayList<String> memuStrs = new ArrayList<String>();
                // 设置功能
                memuStrs.add("新 建");
                memuStrs.add("删 除");
                MListPopupWindow mlPopWindown = new MListPopupWindow(ShowListActivity
                        .this, v, image, memuStrs, false, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            // New only shows a toast; no item is added to data.
                            case 0: {
                                Toast.makeText(context, "去新建", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            // Puts the adapter into delete mode first, then shows the action bar,
                            // creating it on first use.
                            case 1: {
                                mAdapter.setState(MListAdapter.STATE_DELETE);
                                createDeleteBar();
                                break;
                            }

                        }
                    }
                });
                //对pop进行操作
                mlPopWindown.show();
            }
        });


        MZLog.MZStabilityLog("ShowListActivity，列表操作");
    }


    private void initViews() {

        lv = (ListView) findViewById(R.id.aty_showlistd_main_lv);


        data = new ArrayList<MapProjectBean>();
        // Fills 20 placeholder rows. i starts at 0, so the names run from 第0项 to 第19项.
        for (int i = 0; i < 20; i++) {
            MapProjectBean bean = new MapProjectBean();
            bean.setProjectName("第" + i + "项");
            data.add(bean);
        }


        // mAdapter is assigned here in onCreate, before any menu or back-key path can reach it.
        mAdapter = new MapProgectsAdapter(this, data);
        lv.setAdapter(mAdapter);
    }

    /**
     * Looks the bar up in the layout and configures it only on the first call, then caches it in
     * buttonBar. Later calls skip the setup and just make it visible again, so the button list and
     * listener are set once.
     */
    private void createDeleteBar() {
        if (buttonBar == null) {
            buttonBar = (ButtonBar) findViewById(R.id.list_delete_bar);

            ArrayList<ButtonBar.ButtonContent> btns = new ArrayList<>();
            ButtonBar.ButtonContent btc = new ButtonBar.ButtonContent(1, "全选", getString(R.string.qingchuxuanze));
            btns.add(btc);
            btc = new ButtonBar.ButtonContent(1, "反选", getString(R.string.mz_fanxuan));
            btns.add(btc);
            btc = new ButtonBar.ButtonContent(1, "删除", getString(R.string.mz_shanchu));
            btns.add(btc);
            btc = new ButtonBar.ButtonContent(1, "取消", getString(R.string.mz_cancel));
            btns.add(btc);

            buttonBar.setWeightSum(5);
            // Bar positions 0 to 3 follow the order buttons were added to btns: select all,
            // invert, delete, cancel.
            buttonBar.setContent(btns);

            buttonBar.setOnBarClickListener(new ButtonBar.OnBarClickListener() {
                @Override
                public void onBarClick(View view, int position) {
                    switch (position) {
                        case 0: {
                            mAdapter.selectAll();
                            break;
                        }
                        case 1: {
                            mAdapter.reverseSelect();
                            break;
                        }
                        case 2: {
                            mAdapter.deleteSelect();
                            break;
                        }
                        // Cancel repeats the back key's exit from delete mode, but does not finish
                        // the activity.
                        case 3: {
                            mAdapter.setState(MListAdapter.STATE_NORMAL);
                            buttonBar.setVisibility(View.GONE);
                            break;
                        }
                    }
                }

                @Override
                public void onBarClosed() {

                }
            });
        }

        // Runs on every call, including the first one right after the bar is built.
        buttonBar.setVisibility(View.VISIBLE);
    }

}
