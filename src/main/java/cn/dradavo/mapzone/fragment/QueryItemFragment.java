/*
 * Shows the rows of a query result one per ViewPager page, starting at the row given in
 * QueryData.position, and keeps the map in step with the page being viewed. When paging comes to
 * rest, the row on the current page is handed to the adapter, which locates and selects its
 * feature. The back and next buttons step one page within the result, the return button reopens
 * the result list activity, and any other click sends the main page back to map selection. While
 * the view exists, a local broadcast can replace the description expression of the selected
 * layer's structure, which is then saved to disk and redrawn.
 */
package cn.dradavo.mapzone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.QueryResultActivity;
import cn.dradavo.mapzone.adapter.LocationPagerAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.QueryData;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.util.FileUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;

public class QueryItemFragment extends Fragment {

    private ViewPager viewPager;
    private Context context;
    private QueryData queryData;
    /**
     * Action of the local broadcast that carries a new description expression in the extra
     * INTENTLAYERADVANCESEVALUE.
     */
    public static final String CUSTORM_SETTING_ACTION = "custorm_setting";

    /**
     * One listener serves all four buttons, told apart by view id; the close button falls through
     * to the final else.
     */
    private View.OnClickListener viewListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.btn_back_query_item_fragment) {
                goBack();
            } else if (viewId == R.id.fragment_queryitem_back) {
                int backPosition = viewPager.getCurrentItem() - 1;
                // Example: on page 0, backPosition is -1, so a toast is shown instead of moving.
                if (backPosition < 0) {
                    Toast.makeText(v.getContext(),
                            "当前已经是第一条记录。", Toast.LENGTH_LONG)
                            .show();
                } else {
                    viewPager.setCurrentItem(backPosition, true);
                }
            } else if (viewId == R.id.fragment_queryitem_next) {
                int nextposition = viewPager.getCurrentItem() + 1;
                // The upper bound is the query's total row count, so on the last page (index
                // totalDataSize - 1) the next button only shows a toast.
                if (nextposition < queryData.queryBean.totalDataSize) {
                    viewPager.setCurrentItem(nextposition, true);
                } else {
                    Toast.makeText(v.getContext(),
                            "当前已经最后一条记录。", Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                close();
            }
        }
    };

    /**
     * 关闭当前fragment
     */
    public void close() {
        // Closing is done by switching the main page state, not by a fragment transaction in this
        // class.
        MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
    }

    private void goBack() {

        Intent intent = new Intent(context,
                QueryResultActivity.class);
        // The query bean, its table name and its filter are passed to the result activity so it
        // can show the same result list; this fragment is closed afterwards.
        intent.putExtra("queryBean", queryData.queryBean);
        intent.putExtra("tableName", queryData.queryBean.tableName);
        intent.putExtra("filter", queryData.queryBean.queryFilter);
        context.startActivity(intent);
        close();
    }

    public void setQueryData(QueryData queryData) {
        this.queryData = queryData;
    }

    public void setActivity(Context context) {
        this.context = context;
    }

    private static final String ARG_PARAM_INDEX = "index";
    private int index;

    public QueryItemFragment() {

    }

    /**
     * Context and query data are kept only in fields, not in the arguments bundle; only the index
     * is stored in the arguments.
     */
    public static QueryItemFragment newInstance(int index, Context context, QueryData queryData) {
        QueryItemFragment fragment = new QueryItemFragment();
        fragment.setActivity(context);
        fragment.setQueryData(queryData);
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_PARAM_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Recreated by the system: the query's rows stayed with the screen before, and the recreated
        // screen leaves the query page, so this page goes too.
        if (queryData == null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return null;
        }
        View contentView = inflater.inflate(R.layout.fragment_query_item, container, false);
        initView(contentView);
        //广播接收器用来修改当前的选择图层，用来设置自定完义显示
        registCustomInfoReceiver();
        MZLog.MZStabilityLog("QueryItemFragment，执行QueryItemFragment");
        return contentView;
    }

    private void initView(View contentView) {
        //表名
        TextView tvTableName = (TextView) contentView.findViewById(R.id.tv_table_name_query_item_fragment);
        tvTableName.setText(getTableName());

        //返回按钮
        contentView.findViewById(R.id.btn_back_query_item_fragment).setOnClickListener(viewListen);
        //关闭按钮
        contentView.findViewById(R.id.btn_close_query_item_fragment).setOnClickListener(viewListen);
        //显示内容
        viewPager = (ViewPager) contentView.findViewById(R.id.vp_location_data_query_item_fragment);

        contentView.findViewById(R.id.fragment_queryitem_back).setOnClickListener(viewListen);
        contentView.findViewById(R.id.fragment_queryitem_next).setOnClickListener(viewListen);

        initViewPager(viewPager);

        initDate();

    }

    private void initDate() {

        // The structure edited by the broadcast receiver comes from the first map selection only.
        // With no selection, or when that selection is not in a feature layer, struct stays null
        // and the receiver ignores broadcasts.
        ArrayList<MapSelectedObject> mapSelectedObjectArrayList
                = MapzoneApplication.getInstance().getMainMapControl().getGeoMap().getSelections();
        if (mapSelectedObjectArrayList.size() == 0) {
            return;
        }
        MapSelectedObject mapSelectedObject = mapSelectedObjectArrayList.get(0);

        ILayer ilayer = mapSelectedObject.getContainer();
        if (ilayer instanceof FeatureLayer) {
            FeatureLayer featureLayer = (FeatureLayer) ilayer;
            String tableName = featureLayer.getFeatureClass().getName();
            struct = DataManager.getInstance().getTable(tableName).getStructInfo();
        }
    }

    private String getTableName() {
        String tableName = queryData.queryBean.tableName;
        // Falls back to the raw table name when DataManager has no table by that name; otherwise
        // the table's toString is shown.
        Table table = DataManager.getInstance().getTableByName(tableName);
        if (table != null) {
            tableName = table.toString();
        }
        return tableName;
    }

    private LocationPagerAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();
        // Null only when onCreateView returned early before building the pager.
        if (adapter != null) {
            adapter.refreshView();
        }
    }

    private void initViewPager(ViewPager viewPager) {

        adapter = new LocationPagerAdapter(getContext(), queryData);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Last page reported by onPageSelected; it stays 0 until a page is selected.
            private int position;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                this.position = position;
                adapter.setCurrentPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Locating waits for the scroll to come to rest, so a fast swipe across several
                // pages locates only the page it stops on.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    //定位.
                    DataRow dataRow = queryData.getDataRow(position);
                    adapter.locateAndSelFeature(dataRow);

                }
            }
        });
        viewPager.setAdapter(adapter);
        // Opens on the row the caller chose in QueryData.position.
        viewPager.setCurrentItem(queryData.position);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                switch (action) {
                    case CUSTORM_SETTING_ACTION:
                        String custormSettingValue = intent.getStringExtra("INTENTLAYERADVANCESEVALUE");
                        // An empty or missing extra sets the expression to an empty string; the
                        // change is saved to the open structure path and the pages are redrawn.
                        if (struct != null) {
                            struct.setDescriptionExpression(
                                    TextUtils.isEmpty(custormSettingValue) ?
                                            "" : custormSettingValue);
                            struct.saveProperties(FileUtils.getOpenStructPath());
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
    private Struct struct;

    private void registCustomInfoReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CUSTORM_SETTING_ACTION);
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(localBroadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager is fetched again from the activity before unregistering.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.unregisterReceiver(localBroadcastReceiver);
    }
}
