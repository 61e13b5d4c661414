/*
 * Shows query results in a QueryResultFragment, built either from a serialized query bean or from
 * a table name and filter passed as extras. onCreate reads the extras first, then loads the
 * table's struct, then builds the fragment and registers a local receiver; the fragment title is
 * set half a second after each resume. When the receiver gets the 查询显示字段 action, it stores the new
 * display fields in the struct, saves it, updates the query bean and rebuilds the fragment. Back
 * and finish both close through closeActivity.
 */
package cn.dradavo.mapzone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.dradavo.hngsmm.R;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.StatusBarUtil;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.widget.query.LoadTask;
import com.draderio.mapzone.widget.query.QueryResultFragment;
import com.calvira.dradavo.utils.MZLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

public class HistoryListActivity extends BaseActivity {
    /**
     * Extra keys read in initData; the query bean is read under its own literal key, queryBean.
     */
    public static final String INTENT_KEY_FILTER = "filter";
    public static final String INTENT_KEY_TABLE_NAME = "tableName";
    public static final String INTENT_KEY_GO_BACK = "goBack";
    private Struct struct;
    private FeatureLayer featureLayer;
    private String tableName;
    private String tableAliasName;
    private String filter;
    /**
     * Taken from the goBack extra, or 0 when the extra is absent.
     */
    public int goBack = 0;
    private LoadTask.QueryBean queryBean;

    @Override
    public void initHeadTitle() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowStatusBarColor(this);
        setContentView(R.layout.activity_search_result1);
        setTitle("返回");
        initData();
        //获取表相关信息
        DataManager dataManager = DataManager.getInstance();
        // Needs the tableName set by initData; the struct read here supplies the field list to
        // refresh and is the object the receiver rewrites.
        Table pTable = dataManager.getTable(tableName);
        struct = pTable.getStructInfo();
        initFragment();
        // This registration pairs with the unregister in onDestroy.
        registReceiver();
    }

    private void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("查询显示字段");
        LocalBroadcastManager.getInstance(HistoryListActivity.this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(HistoryListActivity.this).unregisterReceiver(receiver);
    }

    /**
     * 初始化组件数据
     */
    private void initData() {
        MZLog.MZStabilityLog("");
        Bundle extras = getIntent().getExtras();

        Serializable serializable = extras.getSerializable("queryBean");
        // Any other serializable type, or none, leaves queryBean null, so initFragment falls back
        // to the table-name path.
        if (serializable != null && serializable instanceof LoadTask.QueryBean) {
            queryBean = (LoadTask.QueryBean) serializable;
        }
        tableName = extras.getString(INTENT_KEY_TABLE_NAME);
        filter = extras.getString(INTENT_KEY_FILTER);
        goBack = extras.getInt(INTENT_KEY_GO_BACK, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 延迟给标题初始化
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            queryFragment.initTitle();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected boolean keycodeBack() {
        goBack();
        // Returns true after closing.
        return true;
    }

    @Override
    public boolean beforeActivityFinish() {
        goBack();
        // Closes through goBack and returns false.
        return false;
    }

    /**
     * 返回
     */
    protected void goBack() {
        closeActivity();
    }

    /**
     * 查询结果fragment
     */
    QueryResultFragment queryFragment = null;

    private void initFragment() {
        MZLog.MZStabilityLog("");
        // A query bean wins over the table name; with neither, nothing is shown and queryFragment
        // stays null.
        if (queryBean != null) {
            QueryResultFragment queryResultFragment = new QueryResultFragment();
            queryResultFragment.setQueryBean(queryBean);
            queryFragment = queryResultFragment;
            repaceFragment(R.id.fragment_query_result_activity, queryFragment);
        } else if (!TextUtils.isEmpty(tableName)) {
            if (queryFragment == null) {
                queryFragment = QueryResultFragment.getInstance(tableName, filter);
            }

            // refresh reads the struct's current display-field string, so a rebuild after the
            // receiver shows the new fields.
            queryFragment.refresh(tableName, struct.getFieldsInListViewStr(), filter);
            repaceFragment(R.id.fragment_query_result_activity, queryFragment);
        }
    }

    /**
     * 查询设置字段监听
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent data) {
            if (data != null) {
                String action = data.getAction();
                switch (action) {
                    case "查询显示字段":
                        MZLog.MZStabilityLog("");
                        String showFieldForQueryResultStr = data.getStringExtra("INTENTLAYERADVANCESEVALUE");
                        ArrayList<CharSequence> showFieldForQueryResult = data.getCharSequenceArrayListExtra
                                ("SHOWFIELDSFORQUERYRESULT");
                        // The raw List cast passes the CharSequence list without an element type
                        // check.
                        struct.setFieldsInListView((List) showFieldForQueryResult);
                        struct.setFieldsInListViewStr(showFieldForQueryResultStr);
                        // 将修改内容进行保存
                        struct.saveProperties(FileUtils.getOpenStructPath());
                        // 修改查询条件对应的showField属性
                        if (queryBean != null) {
                            // The query bean path reads its fields from the bean, not the struct,
                            // so the bean is updated as well.
                            queryBean.showFields = showFieldForQueryResultStr;
                        }
                        break;
                }
                // Runs for any non-null intent, after the struct has changed, to rebuild or
                // refresh the fragment.
                initFragment();
            }
        }
    };
}
