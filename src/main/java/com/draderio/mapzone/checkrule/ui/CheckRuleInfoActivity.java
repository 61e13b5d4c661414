/*
 * Displays the table name, name, show fields and the two SQL strings of the rule passed under
 * CHECK_RULE_INFO, each in its own read-only text view. The extra must be present, because every
 * getter is called on it without a check.
 */
package com.draderio.mapzone.checkrule.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.widget.BaseActivity;

public class CheckRuleInfoActivity extends BaseActivity {
    public static final String CHECK_RULE_INFO = "checkRule_info";

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("数据检查规则");
        setContentView(R.layout.activity_check_rule_info);

        UniCheckRule checkRule = (UniCheckRule) getIntent().getSerializableExtra(CHECK_RULE_INFO);

        //检查图层
        textViewSetText(R.id.tv_tablename_check_rule_info, checkRule.getTableName());

        // 检查内容
        textViewSetText(R.id.tv_check_content_check_rule_info, checkRule.getName());

        // 需要检查的字段
        textViewSetText(R.id.tv_field_check_rule_info, checkRule.getShowFields());

        // 筛选SQL
        textViewSetText(R.id.tv_sql_condition_check_rule_info, checkRule.getLogicCondition());

        // 执行结果SQL
        textViewSetText(R.id.tv_sql_result_check_rule_info, checkRule.getLogicResult());
    }

    private void textViewSetText(int tvId, String text) {
        // Looks the view up on each call. Each id must exist in activity_check_rule_info.
        TextView tv = (TextView) findViewById(tvId);
        tv.setText(text);
    }
}
