/*
 * Shows the query results for one table in a fragment and lets the user choose which fields the
 * list displays. onCreate reads the intent extras and hands the table and filter to the subclass's
 * saveData. It then loads the table's struct, builds the fragment and registers a local receiver.
 * When the field-settings screen broadcasts its choice, the receiver stores it in the struct,
 * saves it to disk and rebuilds the fragment.
 */
package cn.dradavo.mapzone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.FileUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.widget.query.LoadTask;
import com.draderio.mapzone.widget.query.QueryResultFragment;
import com.calvira.dradavo.utils.MZLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

public abstract class DataListActivity extends BaseActivity {
    /**
     * When the intent carries this bean, the fragment is built from it, and the table-name and
     * filter path is skipped.
     */
    private LoadTask.QueryBean queryBean;
    private String tableName;
    private String tableAliasName;
    private String filter;
    public static final String INTENT_KEY_TABLE_NAME = "tableName";
    public static final String INTENT_KEY_FILTER = "filter";
    public static final String INTENT_KEY_GO_BACK = "goBack";
    /**
     * Read from the goBack extra, defaulting to 0 when the extra is absent.
     */
    public int goBack = 0;
    private Struct struct;
    private FeatureLayer featureLayer;


    /**
     * 接收查询显示字段设置的广播
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "查询显示字段":
                    //接收查询显示字段的广播
                    MZLog.MZStabilityLog("");
                    // The selection arrives in two forms: a single string and a list of field
                    // names. Both are stored on the struct.
                    String showFieldsForQueryResultStr = intent.getStringExtra("INTENTLAYERADVANCESEVALUE");
                    ArrayList<CharSequence> showFieldsForQueryResult = intent.getCharSequenceArrayListExtra("SHOWFIELDSFORQUERYRESULT");
                    struct.setFieldsInListView((List) showFieldsForQueryResult);
                    struct.setFieldsInListViewStr(showFieldsForQueryResultStr);
                    // Persisting to the open struct path keeps the chosen fields after the
                    // activity closes.
                    struct.saveProperties(FileUtils.getOpenStructPath());
                    // The bean path builds its fragment from queryBean, so its showFields must be
                    // updated too, or the rebuild would show the old fields.
                    if (null != queryBean) {
                        queryBean.showFields = showFieldsForQueryResultStr;
                    }
                    break;
                default:
                    break;
            }
            // Rebuilds the fragment for any received action, not only the handled one.
            initFragment();
        }
    };

    /**
     * Called from initData with the raw extras, before struct has been loaded.
     */
    public abstract void saveData(String table, String filter);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result1);
        setTitle("返回");
        // Must run before getTable, because tableName is only set from the extras here.
        initData();
        DataManager dm = DataManager.getInstance();
        struct = dm.getTable(tableName).getStructInfo();
        initFragment();
        registReceiver();
        addMenuButton("设置显示字段", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //查询字段设置
                Intent showDefinitionField = new Intent();
                showDefinitionField.setClass(DataListActivity.this, FeatureLayerAdvancedSettingItem.class);
                showDefinitionField.putExtra("TableName", tableName);
                showDefinitionField.putExtra("INTENTLAYERADVANCESETITLE", "查询显示字段");
                // Sends the current field string so the settings screen opens with the present
                // selection. It reports back through the broadcast handled by receiver.
                showDefinitionField.putExtra("INTENTLAYERADVANCESEVALUE", struct.getFieldsInListViewStr());
                startActivity(showDefinitionField);
            }
        });
    }


    private void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("查询显示字段");
        // A local broadcast reaches only this app. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    private void initData() {
        MZLog.MZStabilityLog("");
        Bundle bundle = getIntent().getExtras();
        Serializable serializable = bundle.getSerializable("queryBean");
        if (null != serializable && serializable instanceof LoadTask.QueryBean) {
            queryBean = (LoadTask.QueryBean) serializable;
        }
        tableName = bundle.getString(INTENT_KEY_TABLE_NAME);
        filter = bundle.getString(INTENT_KEY_FILTER);
        goBack = bundle.getInt(INTENT_KEY_GO_BACK, 0);
        saveData(tableName, filter);
    }

    /**
     * In the table path it is created once and refreshed in place. In the bean path it is replaced
     * on every rebuild.
     */
    QueryResultFragment queryFragment = null;

    @Override
    public boolean beforeActivityFinish() {
        // Both back routes go through goBack, so a subclass can override one method to change the
        // exit.
        goBack();
        return false;
    }

    protected void goBack() {
        closeActivity();
    }

    @Override
    protected boolean keycodeBack() {
        goBack();
        return true;
    }


    private void initFragment() {
        MZLog.MZStabilityLog("");
        if (null == queryBean) {
            // With an empty table name and no bean, no fragment is shown.
            if (!TextUtils.isEmpty(tableName)) {
                if (null == queryFragment) {
                    queryFragment = QueryResultFragment.getInstance(tableName, filter);
                }
                // Refreshes with the struct's current display fields, so a rebuild after the
                // broadcast picks up the new choice.
                queryFragment.refresh(tableName, struct.getFieldsInListViewStr(), filter);
                repaceFragment(R.id.fragment_query_result_activity, queryFragment);
            }
        } else {
            // The bean path always creates a fresh fragment rather than reusing the old one.
            QueryResultFragment fragment = new QueryResultFragment();
            fragment.setQueryBean(queryBean);
            queryFragment = fragment;
            repaceFragment(R.id.fragment_query_result_activity, queryFragment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Waits 500 ms on a background thread so the UI thread isn't blocked, then runs initTitle
        // back on the UI thread.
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
}
