/*
 * Lets the user pick the fields for one side of a grouping statistics setup, either the grouping
 * fields or the statistics fields, as chosen by an intent extra. It reads a serialized
 * GroupingInfo, lists the table's fields (only numeric fields other than PK_UID when picking
 * statistics fields), preselects the saved ones and caps the selection at 4 or 2. On confirm, the
 * chosen raw field names are written back into the GroupingInfo. The GroupingInfo is then
 * broadcast under BROADCAST_ACTION and the activity finishes.
 */
package cn.dradavo.mapzone.groupingstatistics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseActivity;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;

public class GroupingStatisticsSettingActivity extends BaseActivity {

    private int settingType;
    private TextView tvSelectField;
    private Button btnClear;
    private ListView lvFieldList;
    private GroupingStatisticsSettingAdapter adapter;
    private Table table = null;

    public static final int SETTING_TYPE_GROUPING_FIELD = 1;//设置分组字段
    public static final int SETTING_TYPE_STATISTICS_FIELD = 2;//设置统计字段
    public static final String BROADCAST_ACTION = "grouping_statistics_setting_result";
    public static final String INTENT_KEY_GROUPING_INFO = "grouping_info";
    public static final String INTENT_KEY_SETTING_TYPE = "SETTING_TYPE";

    private GroupingInfo groupingInfo;
    private AdapterView.OnItemClickListener itemListen = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GroupingStatisticsSettingActivity.this.onItemClick(position);
        }
    };

    private void onItemClick(int position) {
        // The summary text is redrawn only when the adapter reports a change.
        if (adapter.onItemClick(position)) {
            updateFieldView();
        }
    }

    private void updateFieldView() {
        //更新显示控件
        tvSelectField.setText(createSelectStr(adapter.getSelectItem()));
    }

    /**
     * 根据选中的字段生成显示文本
     *
     * @param selectItem 选中的字段
     * @return 以逗号分隔的字段名称
     */
    private String createSelectStr(ArrayList<StructField> selectItem) {
        MZLog.MZStabilityLog("");
        StringBuffer result = new StringBuffer();
        int size = selectItem.size();
        for (int i = 0; i < size; i++) {
            StructField sf = selectItem.get(i);
            result.append(sf.toString());
            if (i != size - 1) result.append(",");
        }

        return result.toString();
    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouping_statistics_setting);
        initData();
    }

    /**
     * 从Intent中取数据并初始化界面
     */
    private void initData() {
        Intent intent = getIntent();
        // A missing extra defaults to grouping-field mode. The GroupingInfo extra must be present,
        // because its table name is read at once.
        settingType = intent.getIntExtra(INTENT_KEY_SETTING_TYPE, SETTING_TYPE_GROUPING_FIELD);
        groupingInfo = (GroupingInfo) intent.getSerializableExtra(INTENT_KEY_GROUPING_INFO);
        String tableName = groupingInfo.getTableName();
        table = DataManager.getInstance().getTable(tableName);
        //初始化完头部以后再去设置字段
        initView();
        Struct struct = null;
        if (table != null) {
            struct = table.getStructInfo();
            // The title shows the table's display text when the table is found, and the raw name
            // otherwise.
            tableName = table.toString();
        }
        TextView tvInfo = (TextView) findViewById(R.id.tv_info_grouping_statistics_setting);
        if (settingType == SETTING_TYPE_GROUPING_FIELD) {
            setTitle("选择分组字段(" + tableName + ")");
            tvInfo.setText("分组字段最多允许选择4个");
            // Only saved names that exist in the table structure are preselected.
            adapter.setSelectItem(getDefaultSelectItems(groupingInfo.getGroupFields(), struct));
            //设置最大字段个数
            adapter.setMaxSize(4);
        } else {
            setTitle("选择统计字段(" + tableName + ")");
            tvInfo.setText("统计字段最多允许选择2个");
            adapter.setSelectItem(getDefaultSelectItems(groupingInfo.getSumFields(), struct));
            //设置最大字段个数
            adapter.setMaxSize(2);
        }
        updateFieldView();
        addMenuButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<StructField> selectItem = adapter.getSelectItem();
                ArrayList<String> fields = getStringList(selectItem);
                //由于setting类型只有两个选项，所以使用+简单的if else 判断
                if (SETTING_TYPE_GROUPING_FIELD == settingType) {
                    groupingInfo.setGroupFields(fields);
                } else {
                    groupingInfo.setSumFields(fields);
                }
                // This sends a broadcast rather than an activity result, so receivers must
                // register for BROADCAST_ACTION.
                result(groupingInfo);
                finish();
            }
        });
    }

    /**
     * Maps saved names to StructFields and drops names the structure lacks; a null structure
     * yields an empty list.
     */
    private ArrayList<StructField> getDefaultSelectItems(ArrayList<String> groupFields, Struct struct) {
        ArrayList<StructField> arrayList = new ArrayList<>();
        if (null == struct) return arrayList;
        for (String field : groupFields) {
            StructField structField = struct.getStructField(field);
            if (structField != null) {
                arrayList.add(structField);
            }

        }
        return arrayList;
    }

    /**
     * 通知数据更新
     *
     * @param groupingInfo
     */
    private void result(GroupingInfo groupingInfo) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION);
        intent.putExtra(INTENT_KEY_GROUPING_INFO, groupingInfo);
        //发送广播
        sendBroadcast(intent);
    }


    /**
     * 返回字符串列表
     *
     * @param selectItem
     * @return
     */
    private ArrayList<String> getStringList(ArrayList<StructField> selectItem) {
        // Raw sFieldName values are stored, not display text, so getDefaultSelectItems can look
        // them up again next time.
        ArrayList<String> list = new ArrayList<>();
        for (StructField sf : selectItem) {
            list.add(sf.sFieldName);
        }
        return list;
    }

    private void initView() {
        tvSelectField = (TextView) findViewById(R.id.tv_select_field_grouping_statistics_setting);
        btnClear = (Button) findViewById(R.id.btn_clear_grouping_statistics_setting);
        lvFieldList = (ListView) findViewById(R.id.lv_field_list_grouping_statistics_setting);

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
        adapter = new GroupingStatisticsSettingAdapter(getBaseContext());
        lvFieldList.setAdapter(adapter);
        lvFieldList.setOnItemClickListener(itemListen);
        adapter.setItems(getSelectFields(groupingInfo.getTableName()));

    }

    private ArrayList<StructField> getSelectFields(String tableName) {
        ArrayList<StructField> list = new ArrayList<>();
        // Without a table, the list is empty in both modes.
        if (table == null) return list;
        list = table.getStructFields();
        //条件1: 只有当设置类型为分组字段的时候，返回原字段列表，否则返回数字字段列表
        if (settingType != SETTING_TYPE_GROUPING_FIELD) {
            //条件2.PK_UID字段不能作为统计字段，所以进一步需要剔除掉
            ArrayList<StructField> result = new ArrayList<>();
            for (StructField sf : list) {
                // Upper-casing the name makes the PK_UID exclusion case-insensitive.
                if (sf.isNumberField() && !sf.sFieldName.toUpperCase().equals("PK_UID")) {
                    result.add(sf);
                }
            }
            return result;
        }
        return list;
    }

    /**
     * Resets only the on-screen selection; the GroupingInfo changes only on confirm.
     */
    private void clear() {
        tvSelectField.setText("");
        adapter.clearSelect();
    }


}
