/*
 * Runs the query panel: it picks a starting table, loads child screens into its content frame and
 * keeps a title bar in step with whichever screen is showing. onCreateView calls initData to
 * choose the table and then initView to show the table's alias and load the filter screen for it.
 * Child screens report the screen now showing through the static queruFragmentListen, which sets
 * the static currentType and the title. The back button reads currentType to choose between going
 * back to the filter screen and removing the panel. onDestroy writes the table name under the
 * project's data path, and initData reads it the next time a panel opens.
 */
package cn.dradavo.mapzone.fragment.query;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.listen.OnCompleteClicklister;
import cn.dradavo.mapzone.listen.QueruFragmentListen;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataProperties;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ValidFragment")
public class QueryFragment extends Fragment implements View.OnClickListener {
    private LinearLayout relativeLayoutTop;
    private Activity activity;
    private View parentView;
    private int originalAddhight = 0;
    private TextView query_fragment_querytitle_tv, query_tablename_tv;
    private String tableName;
    private String alisaTableName;
    public OnCompleteClicklister onCompleteClicklister;
    private LinearLayout query_fragment_querytitle_ll;
    private LinearLayout query_fragment_querytitle_ll2;
    /**
     * Reassigned before each replacement because a FragmentTransaction can be committed only once.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Kept so that leaving screen 5 or the dictionary selection can put this same instance back
     * with its state, and so the table popup can refresh it in place.
     */
    private QueryFilterConditionSelectFragment2 queryFilterFragment;

    /**
     * Screen codes: 1 main filter, 2 query settings, 3 history, 4 results, 5 condition select, 6
     * queryable tables, 7 source and fields, 8 result fields. It is static so other fragments can
     * set it, for example QuerySettingFragment sets 6.
     */
    public static int currentType = 1;
    /**
     * Static and assigned in initView, so a caller that uses it before a panel has created its
     * view gets null.
     */
    public static QueruFragmentListen queruFragmentListen;

    public static boolean backRDicSelect = false;
    public static boolean backFieldsFilter = false;

    /**
     * These two static caches are shared across fragments and are emptied in onPause unless the
     * results screen (4) is showing.
     */
    public static HashMap<String, ArrayList<String>> dictionaryFields = new HashMap<String, ArrayList<String>>();
    public static HashMap<String, BaseAdapter> dictionaryAdapter = new HashMap<String, BaseAdapter>();

//    查询面板注册到堆栈中
    public QueryFragment() {
        // Matched by removeStack(0) when the back button closes the panel from screen 1.
        MapzoneApplication.getInstance().addStack(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the popup menu, the QueryContentFragment constructor, setBackgroundAlpha and
        // initDisplay.
        activity = getActivity();

    }

    @Override
    @SuppressLint("NewApi")
    @TargetApi(19)
    @RequiresApi(api = 19)
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.liebiao_query__fg, container, false);
        parentView.setAnimation(moveToViewLocation());

        MZLog.MZStabilityLog("QueryFragment，执行查询");
        // initData must run before initView, which reads tableName and alisaTableName. currentType
        // is static and may still hold a value left by an earlier panel, so it is reset to 1 here.
        initData();
        currentType = 1;
        initView();

        return parentView;
    }

    /**
     * tables holds every table from getQueryTables(false), and mayQueryTabls holds the subset that
     * passes isQueryableTable. initMayQueryTale rebuilds both.
     */
    private ArrayList<Table> mayQueryTabls, tables;

    /**
     * Example: with no saved name and queryable tables [A, B], tableName becomes A. If the saved
     * name and both lists are empty, tableName and alisaTableName stay null.
     */
    private void initData() {
        initMayQueryTale();
//        获取当前项目配置的查询表名
        String dataZdbPath = MapzoneConfig.getInstance().getDataZdbPath();
        // The data path itself is the key, so each data file remembers its own table. onDestroy
        // writes this value.
        String configTableName = MapzoneConfig.getInstance().getString(dataZdbPath);
//        若已配置查询表名，则默认表名为配置表名，反之默认为列表中第一个表
        if (!TextUtils.isEmpty(configTableName)) {
            tableName = configTableName;
            alisaTableName = DataManager.getInstance().getTable(tableName).getTableAliasName();
        } else if (mayQueryTabls.size() != 0) {
            tableName = mayQueryTabls.get(0).getTableName();
            alisaTableName = mayQueryTabls.get(0).getTableAliasName();
        } else if (tables.size() != 0) {
            tableName = tables.get(0).getTableName();
            alisaTableName = tables.get(0).getTableAliasName();
        }
    }

    /**
     * 获取能查询的表名
     */
    private void initMayQueryTale() {
        // A fresh list on each call keeps repeated calls from backWhenCurrentTypeOhter from piling
        // up duplicates.
        mayQueryTabls = new ArrayList<Table>();
        DataProperties dataProperties = DataManager.getInstance().getProperties();
        tables = DataManager.getInstance().getQueryTables(false);
        for (int i = 0; i < tables.size(); i++) {
//            获取当前表名
            Table table = tables.get(i);
//            判断当前表名是否可以查询
            if (dataProperties.isQueryableTable(table)) {
                mayQueryTabls.add(table);// 可查询表名
            }
        }
    }

    /**
     * 初始化视图、标题切换侦听，并加载查询主界面
     */

    @SuppressLint("NewApi")
    @TargetApi(19)
    @RequiresApi(api = 19)
    private void initView() {

        query_tablename_tv = (TextView) parentView.findViewById(R.id.query_tablename_tv);
//        为上方图层名设置默认查询图层的别名
        query_tablename_tv.setText(alisaTableName);

        relativeLayoutTop = (LinearLayout) parentView.findViewById(R.id.tool_query_all_rl);
        relativeLayoutTop.setOnClickListener(this);

        query_fragment_querytitle_ll = (LinearLayout) parentView
                .findViewById(R.id.query_fragment_querytitle_ll);
        query_fragment_querytitle_ll2 = (LinearLayout) parentView
                .findViewById(R.id.query_fragment_querytitle_ll2);
        query_fragment_querytitle_tv = (TextView) parentView
                .findViewById(R.id.query_fragment_querytitle_tv);
//        图层名称
        LinearLayout query_fragment_querytitle_tablename = (LinearLayout) parentView
                .findViewById(R.id.query_fragment_querytitle_tablename);

        // A click here does something only while currentType is 1; see onClick.
        query_fragment_querytitle_ll.setOnClickListener(this);

//        返回按钮
        LinearLayout query_fragment_cancel = (LinearLayout) parentView
                .findViewById(R.id.query_fragment_cancel);
        query_fragment_cancel.setOnClickListener(this);
        // listen
        queruFragmentListen = new QueruFragmentListen() {

            @Override
            public void setQueruFragmentCurrentType(int currentTypeNo, String showDetailTableName) {

                if (currentTypeNo == 1) {
//                    显示查询主界面
                    query_fragment_querytitle_ll.setVisibility(View.VISIBLE);
                    query_fragment_querytitle_ll2.setVisibility(View.GONE);

                    query_tablename_tv.setText(DataManager.getInstance().getTable(showDetailTableName).getTableAliasName());

//                判断是否从字典选择返回，若是则重新加载查询主界面
                    if (backRDicSelect) {
                        // Puts back the kept instance rather than building a new one, so its
                        // filter state is kept.
                        if (queryFilterFragment != null) {
                            fragmentTransaction = getActivity()
                                    .getSupportFragmentManager()
                                    .beginTransaction();
                            fragmentTransaction.replace(R.id.query_fragment_content_fl,
                                    queryFilterFragment).commitAllowingStateLoss();
                        }

                        backRDicSelect = false;
                    } else if (backFieldsFilter) {
                        // Cleared before the call because backWhenCurrentTypeOhter calls this
                        // listener again with 1. With the flag already false, the nested call does
                        // not come back here.
                        backFieldsFilter = false;
                        backWhenCurrentTypeOhter(showDetailTableName);
                    }

                } else if (currentTypeNo == 2) {
//                    查询设置
                    currentType = 2;
                    query_fragment_querytitle_ll.setVisibility(View.GONE);
                    query_fragment_querytitle_ll2.setVisibility(View.VISIBLE);
                    query_fragment_querytitle_tv.setText("查询设置");
                } else if (currentTypeNo == 3) {
//                查询历史
                    currentType = 3;
                    query_fragment_querytitle_ll.setVisibility(View.GONE);
                    query_fragment_querytitle_ll2.setVisibility(View.VISIBLE);
                    query_fragment_querytitle_tv.setText("查询历史");
                    // Screens 3 and 4 store the table so that going back from screen 8 and
                    // onDestroy use it.
                    tableName = showDetailTableName;
                } else if (currentTypeNo == 4) {
//                查询结果
                    currentType = 4;
                    query_fragment_querytitle_ll.setVisibility(View.GONE);
                    query_fragment_querytitle_ll2.setVisibility(View.VISIBLE);
                    query_fragment_querytitle_tv.setText("查询结果");
                    tableName = showDetailTableName;
                } else if (currentTypeNo == 5) {
//                条件选择
                    currentType = 5;
                    query_fragment_querytitle_ll.setVisibility(View.GONE);
                    query_fragment_querytitle_ll2.setVisibility(View.VISIBLE);
                    query_fragment_querytitle_tv.setText("条件选择--"
                            + showDetailTableName);
                } else if (currentTypeNo == 6) {
//                设置可查询表
                    currentType = 6;
                    query_fragment_querytitle_ll.setVisibility(View.GONE);
                    query_fragment_querytitle_ll2.setVisibility(View.VISIBLE);
                    query_fragment_querytitle_tv.setText("设置可查询表");
                } else if (currentTypeNo == 7) {
//                设置查询源和查询字段
                    currentType = 7;
                    query_fragment_querytitle_ll.setVisibility(View.GONE);
                    query_fragment_querytitle_ll2.setVisibility(View.VISIBLE);
                    query_fragment_querytitle_tv.setText("设置查询源和查询字段");
                } else if (currentTypeNo == 8) {
//                设置结果字段显示
                    currentType = 8;
                    query_fragment_querytitle_ll.setVisibility(View.GONE);
                    query_fragment_querytitle_ll2.setVisibility(View.VISIBLE);
                    query_fragment_querytitle_tv.setText("设置查询结果字段");
                }
            }
        };

//      将查询主界面添加到查询碎片中
        queryFilterFragment = QueryFilterConditionSelectFragment2
                .createInstance(tableName);
        fragmentTransaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state. The cost is that the change can be lost if that saved state is restored.
        fragmentTransaction.replace(R.id.query_fragment_content_fl,
                queryFilterFragment).commitAllowingStateLoss();

    }

//    计算查询面板宽高
    private void initDisplay() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                (int) (activity.getResources().getDimension(R.dimen.query_panel_width)),
                LinearLayout.LayoutParams.FILL_PARENT);
        parentView.setLayoutParams(layoutParams);
    }

//    查询面板打开动画
    public static TranslateAnimation moveToViewLocation() {
        // Slides in from the left: X starts one full view width to the left (-1.0 of its own
        // width) and reaches 0 over 300 ms.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

//            图层选择按钮
        if (id == R.id.query_fragment_querytitle_ll) {
//                若当前类型为查询界面，则显示查询图层选择列表
            if (currentType == 1) {
                // The popup is anchored to the table-name area of the title bar.
                View querytitle_tablename = parentView.findViewById(R.id.query_fragment_querytitle_tablename);
                showlayerPopMenu(querytitle_tablename);
            }

//            返回按钮
        } else if (id == R.id.query_fragment_cancel) {
//              若当前界面是查询主面板，则点击返回直接销毁，反之加载查询主面板
            if (currentType == 1) {
                // Null when the fragment is no longer attached, and then nothing is removed.
                if (getFragmentManager() != null) {
//                        销毁查询面板
                    getFragmentManager()
                            .beginTransaction()
                            .remove(this)
                            .commitAllowingStateLoss();
//                        移除返回栈中的执行侦听
                    MapzoneApplication.getInstance().removeStack(0);
                }
            } else if (currentType == 8) {
                // Going back from screen 8 returns to the results screen for the stored tableName,
                // not to the filter screen.
                QueryContentFragment queryContentFragment = new QueryContentFragment(activity, tableName);
                FragmentTransaction fragmentTransaction = getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction();
                fragmentTransaction.replace(R.id.query_fragment_content_fl,
                        queryContentFragment).commitAllowingStateLoss();
//                    重置当前类型为显示查询结果界面
                currentType = 4;
                queruFragmentListen.setQueruFragmentCurrentType(4, tableName);
            } else if (currentType == 5) {
                // Going back from screen 5 restores the kept filter instance without rebuilding
                // it.
                if (queryFilterFragment != null) {
                    fragmentTransaction = getActivity()
                            .getSupportFragmentManager()
                            .beginTransaction();
                    fragmentTransaction.replace(R.id.query_fragment_content_fl,
                            queryFilterFragment).commitAllowingStateLoss();
                }
//                    重置当前类型为查询主界面
                currentType = 1;
                queruFragmentListen.setQueruFragmentCurrentType(1, tableName);
            } else {
                // Screens 2, 3, 4, 6 and 7, and any other code, rebuild the filter screen for
                // tableName.
                backWhenCurrentTypeOhter(tableName);
            }
        }

    }

    /**
     * Assigning to the parameter changes only the local copy, so the field tableName is set from
     * it once the table, or the fallback table, is chosen.
     */
    private void backWhenCurrentTypeOhter(String tableName) {
        // Set first so the listener call at the end shows the main title bar.
        currentType = 1;
        // The queryable set is rebuilt because screen 6 may have changed it. Example: queryable
        // [A, B] with C requested falls back to A. With no queryable tables, C is kept.
        initMayQueryTale();
        boolean isHave = false;
        if (mayQueryTabls.size() > 0) {
            for (int i = 0; i < mayQueryTabls.size(); i++) {
                String mayQueryTableName = mayQueryTabls.get(i).getTableName();
                if (mayQueryTableName.equals(tableName)) {
                    isHave = true;
                    break;
                }
            }
            if (isHave)
                queryFilterFragment = QueryFilterConditionSelectFragment2
                        .createInstance(tableName);
            else {
                tableName = mayQueryTabls.get(0).getTableName();
                queryFilterFragment = QueryFilterConditionSelectFragment2
                        .createInstance(tableName);
            }
        } else
            queryFilterFragment = QueryFilterConditionSelectFragment2
                    .createInstance(tableName);
        this.tableName = tableName;
        // 切换帧布局
        FragmentTransaction fragmentTransaction = getActivity()
                .getSupportFragmentManager().beginTransaction();
        // Always a replacement, so any filter state held in the previous queryFilterFragment is
        // dropped.
        fragmentTransaction.replace(R.id.query_fragment_content_fl,
                queryFilterFragment).commitAllowingStateLoss();
        // Branch 1 of the listener shows the main bar and the chosen table's alias.
        queruFragmentListen.setQueruFragmentCurrentType(1, tableName);
    }

    @SuppressLint("ResourceType")
    private void showlayerPopMenu(View view) {
        final PopupMenu popupMenu = new PopupMenu(activity, view);

        Menu menu = popupMenu.getMenu();

//        若可查询表大于零，将能查询的表显示在图层列表中，反之将所有表名显示在列表中
        if (mayQueryTabls.size() > 0) {
//            遍历所有的表名，将表名添加到查询图层的列表中
            for (int i = 0; i < mayQueryTabls.size(); i++) {
                // Item ids are the index plus 1, so no item uses id 0, and the order argument
                // keeps the list order. The click handler subtracts 1, so id 3 maps back to index
                // 2.
                menu.add(0, i + 1, i, mayQueryTabls.get(i).getTableAliasName());
            }
        } else {
            for (int i = 0; i < tables.size(); i++) {
                menu.add(0, i + 1, i, tables.get(i).getTableAliasName());
            }
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int i = item.getItemId();
//                若可查询图层名大于零，则重置当前被选的表名称
                if (mayQueryTabls.size() > 0) {
                    tableName = mayQueryTabls.get(i - 1).getTableName();
//                    当选择图层之后，给标题栏前面的图层名设置制定的别名
                    query_tablename_tv.setText(mayQueryTabls.get(i - 1).getTableAliasName());
                } else {
                    tableName = tables.get(i - 1).getTableName();
                    query_tablename_tv.setText(tables.get(i - 1).getTableAliasName());
                }
                // Refreshes the existing filter screen in place; no fragment is replaced.
                queryFilterFragment.refreshListView(tableName);
                return true;
            }
        });
        popupMenu.show();
    }

    public void setBackgroundAlpha(float bgAlpha) {
        // alpha runs from 0 (transparent) to 1 (opaque). FLAG_DIM_BEHIND is added before the
        // attributes are written back.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    public void setOnCompleteClicklister(
            OnCompleteClicklister onCompleteClicklister) {
        this.onCompleteClicklister = onCompleteClicklister;
    }

    /**
     * Removes the fragment only. Unlike the back button on screen 1, it does not call removeStack.
     */
    public void close() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onPause() {
        // The caches survive a pause only while the results screen (4) is showing. On any other
        // screen they are emptied.
        if (currentType != 4) {
            dictionaryFields.clear();
            dictionaryAdapter.clear();
        }

        super.onPause();
    }

//    在查询面板销毁时，清空当前表的查询状态，并保存当前表名
    @Override
    public void onDestroy() {
        // Each key is tableName plus a suffix, so only this table's click point, date and filter
        // string are reset. If tableName is null, Java string concatenation gives keys that begin
        // with "null".
        MapzoneConfig.getInstance().putString(tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT, "");
        MapzoneConfig.getInstance().putString(tableName + QueryFilterConditionSelectFragment2.CHAXUNDATE, "");
        MapzoneConfig.getInstance().putString(tableName + QueryFilterConditionSelectFragment2.CHAXUNFILTERSTR, "");

        String dataZdbPath = MapzoneConfig.getInstance().getDataZdbPath();
        // initData reads this value as the starting table for the next panel.
        MapzoneConfig.getInstance().putString(dataZdbPath, tableName);
        super.onDestroy();
    }

}
