/*
 * Shows one flagged record in a generated form for its table, with the fields named by the current
 * check rule sorted first and marked as errors. The table, primary key value, rule and optional
 * rule list come from the intent. getData runs first to set the key field and lock state, and the
 * form is built only when the table is loaded. loadViewAndData builds the form from getUniForm,
 * loads it with the primary-key filter, marks the error fields and makes it read-only when the
 * table is locked. showNext cycles through the rule list, reusing the same form view.
 */
package com.draderio.mapzone.checkrule.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzform.view.ScrollFormView;
import com.draderio.mapzone.mzform.view.UniFormView;
import com.draderio.mapzone.uniform.builder.TableFormParser;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.widget.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 默认显示图层风格的质检错误数据界面
 */
public class DefaultShowCheckErrorActivity extends BaseActivity {
    /**
     * Null until the first form load, then the form's first row. A non-null value marks later
     * loads as reloads.
     */
    public DataRow dataRow = null;
    public UniFormView formView;
    public UniForm form;
    public String tableName; // 表名（主要是数据表）
    /**
     * Replaced by the table's auto-increment field in setTableName when the table is loaded.
     */
    public String primaryKeyFieldName = "PK_UID"; // 主键字段
    public String primaryKeyValue;  // 主键字段值
    /**
     * True when the table's data-lock value is "1". It adds a red suffix to the title and makes
     * the form read-only.
     */
    public boolean isLocked;
    /*当前质检项*/
    public UniCheckRule checkRule;
    private ArrayList<UniCheckRule> checkRuleList;
    private TextView tvCheckRule;
    /**
     * Position in checkRuleList. It starts from the rule's own index.
     */
    private int index = 0;

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setIsShowTitleBar(true);

        setContentView(R.layout.activity_default_showr_check_error);
        getData();
        // A table that is not loaded has no form to show.
        if (DataManager.getInstance().getTableByName(tableName) != null) {
            initFormView();
        }
    }

    private boolean getData() {
        boolean b = false;
        Bundle bundle = getIntent().getExtras();
        tableName = bundle.getString("tableName");
        primaryKeyValue = bundle.getString("PRIMARY_KEY");
        Serializable serializable = bundle.getSerializable("checkRule");
        Serializable checkRuleErrorField = bundle.getSerializable("checkRuleList");

        // Wrong or missing types leave checkRule and checkRuleList as they were.
        if (serializable != null && serializable instanceof UniCheckRule) {
            checkRule = (UniCheckRule) serializable;
            index = checkRule.getIndex();
        }
        if (checkRuleErrorField != null && checkRuleErrorField instanceof ArrayList) {
            checkRuleList = (ArrayList<UniCheckRule>) checkRuleErrorField;
        }

        // Nothing below runs without both a table name and a key value. b stays false in that
        // case.
        if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(primaryKeyValue)) {
            setTableName(tableName);
            Table table = DataManager.getInstance().getTableByName(tableName);
            if (table != null) {
                isLocked = "1".equals(table.getStructInfo().getIsDataClockValue());
                setTitle(getTitle(table));
            }

            tvCheckRule = (TextView) findViewById(R.id.tv_title_error_check_rule);
            // checkRule must have been passed here, or this line throws.
            tvCheckRule.setText(checkRule.getName());

            if (checkRuleList != null && checkRuleList.size() > 0) {

            }
            b = true;
        }

        return b;
    }

    private void showNext() {
        // Wraps around: with three rules and index 2, the next rule is at index 0.
        if ((index + 1) < checkRuleList.size()) {
            index++;
        } else {
            index = 0;
        }
        checkRule = checkRuleList.get(index);
        tvCheckRule.setText(checkRule.getName());
        loadViewAndData(formView);
    }

    private CharSequence getTitle(Table table) {
        CharSequence title = table.toString() + "（质检错误）";
        if (isLocked) {
            // Html.fromHtml turns the whole title into styled text, so only the suffix is red.
            title = Html.fromHtml(title + "<font color='red'>(属性已锁定)</font>");
        }
        return title;
    }

    /**
     * 设置表名，并将自增字段缓存起来
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
        Table table = DataManager.getInstance().getTableByName(tableName);
        if (table != null) {
            // The filter in getQueryFilter uses this field, so setTableName must run before any
            // data load.
            primaryKeyFieldName = table.getAutoIncrementField();
        }
    }

    public void initFormView() {
        ScrollFormView scrollFormView = (ScrollFormView) findViewById(R.id.auto_from_view);


        loadViewAndData(scrollFormView.getFormView());
    }

    private void loadViewAndData(UniFormView formView) {
        this.formView = formView;

        formView.setContentFitToView(true);
        form = getUniForm();
        // The form structure must be prepared before loadData fills it with the row matching
        // getQueryFilter.
        formView.prepareView(form);
        formView.loadData(tableName, getQueryFilter());

        if (checkRule != null) {
            String errorFields = checkRule.getShowFields();
            if (!TextUtils.isEmpty(errorFields)) {
                // Error fields are marked after the data is loaded and are matched by the
                // trimmed names from the rule's comma list.
                formView.setCheckRuleErrorField(tableName, errorFields.split(","));
            }
        }

        if (dataRow != null) {
            // Runs only on a reload, such as from showNext, when the form already held a row.
            formView.createAllWidgets();
        }
        dataRow = form.getDataRow(tableName, 0);
        // Applied after every load, so a reload also keeps the lock state.
        formView.setReadOnly(isLocked);
    }

    /**
     * 获取单记录表单
     */
    protected UniForm getUniForm() {
        TableFormParser parser = new TableFormParser();
        parser.setFieldCountInPerRow(getRowWidth()); // 每行显示的字段数
        // The helper receives the rule's field list so those fields are placed first in the parsed
        // form.
        parser.setParserHelper(new CustomHelper(checkRule.getShowFields()));
        form = parser.ParserFrom(tableName);
        return form;
    }


    public int getRowWidth() {
        int rowWidth = 1;
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        float density = outMetrics.density;//做一个系数比
        // Example: 1080 px wide at density 3 gives 1080 / 900 = 1 field per row. 2560 px at
        // density 2 gives 2560 / 600 = 4. Math.max keeps at least 1 on narrow screens.
        rowWidth = Math.max(1, outMetrics.widthPixels / (int) (300 * density));
        return rowWidth;
    }

    @Override
    @NonNull
    public String getQueryFilter() {
        // 单引号转义，避免主键值破坏查询条件
        String value = primaryKeyValue == null ? null : primaryKeyValue.replace("'", "''");
        // Example: key a'b with field PK_UID gives PK_UID='a''b'.
        return primaryKeyFieldName + "='" + value + "'";
    }

    // 质检字段排前面
    private class CustomHelper extends TableFormParser.DefaultHelper {
        private final String errorFields;

        public CustomHelper(String errorFields) {
            // Lower-cased and wrapped in commas so names can be matched whole, without regard to
            // case.
            this.errorFields = "," + errorFields.toLowerCase() + ",";
        }

        @Override
        public ArrayList<StructField> getStructFields(String tableName) {
            ArrayList<StructField> structFields = super.getStructFields(tableName);
            ArrayList<StructField> sortList = new ArrayList<StructField>();
            for (StructField structField : structFields) {
                if (errorFields.contains("," + structField.sFieldName.toLowerCase() + ",")) {
                    // Inserting each match at the front reverses the matched fields. With table
                    // order A, B, C and errors B and C, the result is C, B, A.
                    sortList.add(0, structField);
                } else {
                    sortList.add(structField);
                }
            }
            return sortList;
        }
    }
}
