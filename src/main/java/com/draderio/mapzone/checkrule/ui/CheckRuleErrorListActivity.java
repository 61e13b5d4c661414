/*
 * Shows the records that fail one data check rule as a table. The rule, data table name and filter
 * come from the launching intent. The header and the adapter share one array of field names. The
 * rule is re-run in the background each time the screen resumes. initData must run before
 * initView, because the header, the adapter and the click handler all read checkRule. A tapped row
 * goes first to the listener registered with DataCheckHelper, and to DataCheckHelper's own opener
 * when there is no listener or it returns false.
 */
package com.draderio.mapzone.checkrule.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.checkrule.DataCheckHelper;
import com.draderio.mapzone.checkrule.ICheckRuleListen;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.widget.BaseActivity;
import com.calvira.dradavo.asynctask.CustomProgressDialog;

import java.util.ArrayList;

/**
 * 质检错误列表
 */
public class CheckRuleErrorListActivity extends BaseActivity {

    /**
     * Extra keys the caller fills: the rule is read as a Serializable and the other two as
     * strings, all from the same extras bundle.
     */
    public static final String INTENT_KEY_TABLENAME = "tableName";
    public static final String INTENT_KEY_FILTER = "filter";
    public static final String INTENT_KEY_CHECKRULE = "checkRule";
    private ListView lvErrorList;
    // 数据
    private String data_tableName;
    /**
     * Passed unchanged to the rule's executeCheck together with data_tableName.
     */
    private String data_filter;
    private UniCheckRule checkRule;

    private CheckRuleErrorListAdapter adapter;
    /**
     * Stays null until the first background check finishes, so row taps before then are ignored.
     */
    private ArrayList<DataRow> errorData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_rule_error_list);

        // Order matters: initView dereferences checkRule, which only initData sets.
        initData();
        initView();
    }

    private void initView() {
        TextView tvCheckRuleName = (TextView) findViewById(R.id.tv_check_rule_name_error_list_activity);
        tvCheckRuleName.setText(checkRule.getName());

        // The same array drives both the header cells and each row's cells, which keeps the
        // columns aligned.
        String[] showFieldArray = getShowFieldArray(checkRule);
        initTitle(showFieldArray);

        //ListView
        lvErrorList = (ListView) findViewById(R.id.lv_check_rule_error_list_activity);
        adapter = new CheckRuleErrorListAdapter(this, checkRule);
        adapter.setShowFields(showFieldArray);
        lvErrorList.setAdapter(adapter);
        lvErrorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against taps while errorData is still null or was replaced by a shorter
                // list.
                if (errorData != null && errorData.size() > position) {
                    DataRow dataRow = errorData.get(position);

                    // 点击事件优先交给外部监听处理
                    boolean res = false;
                    ICheckRuleListen checkRuleListen = DataCheckHelper.getInstance().getCheckRuleListen();
                    ArrayList<String> errorDataId = new ArrayList<>();
                    errorDataId.add(dataRow.getId());
                    if (checkRuleListen != null) {
                        // The external listener gets the rule's table name and a one-element id
                        // list. The fallback below gets the row's own table name.
                        res = checkRuleListen.openCheckRuleErrorData(CheckRuleErrorListActivity.this, checkRule, checkRule.getTableName(), errorDataId);
                    }
                    if (!res) {
                        DataCheckHelper.getInstance().openCheckRuleErrorData(CheckRuleErrorListActivity.this, null, checkRule, dataRow.getTableName(), dataRow.getId());
                    }
                }
            }
        });
    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the list is rebuilt after the user returns
        // from an opened error record.
        updateListView();
    }

    /**
     * "*" selects the first five table fields, upper-cased, skipping PK_UID, JOINID, MZGUID and
     * OBJECTID. It gives an empty array when the table is unknown. Any other value is split on
     * commas, spaces around them dropped.
     */
    private String[] getShowFieldArray(UniCheckRule checkRule) {
        String[] showFieldArray = new String[0];
        // The value is trimmed before the "*" test, so " * " also selects the table's fields.
        String showFields = checkRule.getShowFields().trim();
        if (showFields.equals("*")) {
            Table table = DataManager.getInstance().getTableByName(checkRule.getTableName());
            if (table != null) {
                ArrayList<StructField> structFields = table.getStructFields();
                ArrayList<String> fieldArray = new ArrayList<>();
                for (StructField sf : structFields) {
                    String name = sf.sFieldName.toUpperCase();
                    // Wrapping both sides in commas makes the test match whole names only: "UID"
                    // is kept, because ",UID," does not occur in the list.
                    if (!",PK_UID,JOINID,MZGUID,OBJECTID,".contains("," + name + ",")) {
                        fieldArray.add(name);
                        // Only kept fields count toward the limit. With eight fields where the
                        // first is PK_UID, fields two to six are shown.
                        if (fieldArray.size() >= 5) {
                            break;
                        }
                    }
                }
                showFieldArray = fieldArray.toArray(new String[fieldArray.size()]);
            }
        } else {
            // Example: "NAME , AREA" gives ["NAME", "AREA"].
            showFieldArray = showFields.split("\\s*,\\s*");
        }
        return showFieldArray;
    }

    // 设置标题
    private void initTitle(String[] showFields) {
        setTitle("质检错误列表");
        String tableName = checkRule.getTableName();
        Table table = DataManager.getInstance().getTableByName(tableName);

        // 表头
        LinearLayout llHeadTitle = (LinearLayout) findViewById(R.id.ll_head_title_check_error);
        // Zero width with weight 1 gives every header cell an equal share. The adapter builds its
        // cells the same way, so header and rows line up.
        LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        fieldParams.weight = 1.0f;

        for (int i = 0, size = showFields.length; i < size; i++) {
            TextView tv = new TextView(this);
            //字体
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.CENTER);

            // Uses the field's display text when the table knows the field, else the raw name from
            // the rule.
            tv.setText(getFieldName(table, showFields[i]));
            llHeadTitle.addView(tv, fieldParams);
        }
    }

    private String getFieldName(Table table, String showField) {
        if (table != null) {
            StructField sf = table.getStructField(showField);
            if (sf != null) {
                showField = sf.toString();
            }
        }
        return showField;
    }

    private void updateListView() {
        // onPreExecute and onPostExecute run on the UI thread around doInBackground, so the
        // blocking dialog covers the whole check. The "" argument is not read.
        new AsyncTask<String, String, ArrayList<DataRow>>() {
            public CustomProgressDialog loadDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadDialog = new CustomProgressDialog(CheckRuleErrorListActivity.this);
                loadDialog.setCanceledOnTouchOutside(false);
                loadDialog.show();
            }

            @Override
            protected ArrayList<DataRow> doInBackground(String... params) {

                Table table = DataManager.getInstance().getTableByName(checkRule.getTableName());
                if (table == null) {
                    // A null result here, or from executeCheck, makes onPostExecute close the
                    // screen.
                    return null;
                }

                return checkRule.executeCheck(table.getDataProvider(), data_tableName, data_filter);
            }

            @Override
            protected void onPostExecute(ArrayList<DataRow> dataRows) {
                loadDialog.dismiss();
                if (dataRows == null) {
                    finish();
                } else {
                    errorData = dataRows;
                    // The adapter keeps the same list reference as errorData, so positions in the
                    // click handler match the rows shown.
                    adapter.setData(errorData);
                    adapter.notifyDataSetChanged();
                    super.onPostExecute(dataRows);
                }
            }
        }.execute("");
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // Reads the extras without a null check, so the launching intent must carry a bundle.
        checkRule = (UniCheckRule) bundle.getSerializable(INTENT_KEY_CHECKRULE);
        data_tableName = bundle.getString(INTENT_KEY_TABLENAME);
        data_filter = bundle.getString(INTENT_KEY_FILTER);
    }
}
