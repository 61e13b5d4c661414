/*
 * Shows one table record in a form after a quality-check rule flagged it, with the rule's reported
 * fields moved to the top and marked as errors. onCreate first runs getData, which reads the
 * intent extras and sets the table name, primary key field, locked flag, title and rule label.
 * Only when that succeeds and the table is loaded does initFormView run. loadViewAndData builds
 * the form with CustomHelper, loads the row matched by getQueryFilter, and makes it read-only when
 * locked. showNext steps through checkRuleList by index and reloads the same form view.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzform.view.ScrollFormView;
import com.draderio.mapzone.mzform.view.UniFormView;
import com.draderio.mapzone.uniform.builder.TableFormParser;
import com.draderio.mapzone.uniform.core.UniForm;
import com.calvira.dradavo.utils.MZLog;

import java.io.Serializable;
import java.util.ArrayList;

public class CheckRuleShowErrorActivity extends BaseActivity {
    public UniFormView formView;
    /**
     * 当前记录的主键
     */
    public String primaryKeyValue;
    /**
     * 要显示的当前数据
     */
    public DataRow dataRow = null;
    /**
     * 要显示的表表名
     */
    public String tableName;
    /**
     * 主键字段名
     */
    public String primaryKeyFieldName = "PK_UID";
    /**
     * 质检规则
     */
    public UniCheckRule checkRule;
    public UniForm form;
    /**
     * 属性是否已锁定
     */
    public boolean isLocked;

    private TextView tvCheckRule;

    private ArrayList<UniCheckRule> checkRuleList;

    private int index = 0;

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window pans instead of resizing when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setIsShowTitleBar(true);
        setContentView(R.layout.activity_show_error_check_rule);
        // Must run before initFormView, which builds the form from the table name, primary key and
        // check rule read here.
        // Without a table name or primary key, or with a table that is not loaded, there is no
        // form to show.
        if (getData() && DataManager.getInstance().getTableByName(tableName) != null) {
            initFormView();
        }
    }

    private boolean getData() {
        MZLog.MZStabilityLog("");
        Bundle bundle = getIntent().getExtras();
        tableName = bundle.getString("tableName");
        primaryKeyValue = bundle.getString("PRIMARY_KEY");
        Serializable serializable = bundle.getSerializable("checkRule");
        Serializable checkRuleListSer = bundle.getSerializable("checkRuleList");
        // index is the rule's own position in checkRuleList, and showNext advances from it.
        if (serializable != null && serializable instanceof UniCheckRule) {
            checkRule = (UniCheckRule) serializable;
            index = checkRule.getIndex();
        }
        if (checkRuleListSer != null && checkRuleListSer instanceof ArrayList) {
            checkRuleList = (ArrayList<UniCheckRule>) checkRuleListSer;
        }

        // 检查输入
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(primaryKeyValue)) {
            return false;
        }
        // Replaces the default "PK_UID" with the table's auto-increment field when the table is
        // loaded, and getQueryFilter uses that field name.
        setTableName(tableName);
        Table table = DataManager.getInstance().getTableByName(tableName);
        if (table != null) {
            // 检查属性是否已锁定
            isLocked = "1".equals(table.getStructInfo().getIsDataClockValue());

            // 显示标题
            setTitle(getTitle(table));
        }
        tvCheckRule = (TextView) findViewById(R.id.tv_title_error_check_rule);
        tvCheckRule.setText(checkRule.getName());
        if (checkRuleList != null && checkRuleList.size() > 0) {
        }
        return true;
    }

    /**
     * Expects checkRuleList to be set and non-empty. The index wraps, so with three rules and
     * index 2 it goes back to 0.
     */
    private void showNext() {
        if ((index + 1) < checkRuleList.size()) {
            index += 1;
        } else {
            index = 0;
        }
        checkRule = checkRuleList.get(index);
        tvCheckRule.setText(checkRule.getName());
        // Reuses the view stored by loadViewAndData, so this can only follow initFormView.
        loadViewAndData(formView);
    }

    private CharSequence getTitle(Table table) {
        // Html.fromHtml turns the locked suffix into red styled text; unlocked titles stay plain
        // strings.
        CharSequence title = table.toString() + "（质检错误）";
        if (isLocked) {
            title = Html.fromHtml(title + "<font color='red'>(属性已锁定)</font>");
        }
        return title;
    }


    public void setTableName(String tablename) {
        MZLog.MZStabilityLog("");
        this.tableName = tablename;
        Table table = DataManager.getInstance().getTableByName(tablename);
        if (table != null) {
            this.primaryKeyFieldName = table.getAutoIncrementField();
        }
    }

    public void initFormView() {
        ScrollFormView scrollFormView = (ScrollFormView) findViewById(R.id.auto_from_view);
        UniFormView formView = scrollFormView.getFormView();
        loadViewAndData(formView);
    }

    /**
     * The order matters: the form is prepared, then loaded, then its error fields are marked.
     * dataRow is null on the first call, so createAllWidgets runs only on later reloads such as
     * showNext. After each call dataRow holds the first row the form has for tableName.
     */
    private void loadViewAndData(UniFormView formView) {
        MZLog.MZStabilityLog("");
        this.formView = formView;
        formView.setContentFitToView(true);

        // 准备视图
        form = getUniForm();
        formView.prepareView(form);

        // 加载数据
        formView.loadData(tableName, getQueryFilter());
        if (checkRule != null) {
            String showFields = checkRule.getShowFields();
            if (!TextUtils.isEmpty(showFields)) {
                // showFields is comma-separated, e.g. "A,B" marks fields A and B.
                formView.setCheckRuleErrorField(tableName, showFields.split(","));
            }
        }
        if (dataRow != null) {
            formView.createAllWidgets();
        }
        dataRow = form.getDataRow(tableName, 0);

        // 设置只读属性
        formView.setReadOnly(isLocked);
    }

    protected UniForm getUniForm() {
        MZLog.MZStabilityLog("");
        TableFormParser tableFormParser = new TableFormParser();
        tableFormParser.setFieldCountInPerRow(getRowWidth());
        // Passes the rule's showFields so the flagged fields are ordered first.
        tableFormParser.setParserHelper(new CustomHelper(checkRule.getShowFields()));
        form = tableFormParser.ParserFrom(tableName);
        return form;
    }

    public int getRowWidth() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        float density = metric.density; // 屏幕密度
        // Fits one cell per 300 dp of width. For example, 1440 px at density 2.0 gives 1440 / 600
        // = 2 cells, and 1080 px at density 3.0 gives 1080 / 900 = 1. Screens narrower than 300 dp
        // still get 1 through Math.max.
        int rowCells = metric.widthPixels / (int) (300 * density);
        return Math.max(1, rowCells);
    }

    @Override
    @NonNull
    public String getQueryFilter() {
        // Single quotes in the key are doubled, so the key O'Neil becomes PK_UID='O''Neil'.
        return primaryKeyFieldName + "='" + primaryKeyValue.replace("'", "''") + "'";
    }

    private class CustomHelper extends TableFormParser.DefaultHelper {

        private final String errorFields;

        public CustomHelper(String errorFields) {
            // Wrapping the list in commas makes contains match whole names only: ",a,b," matches
            // field "a" through ",a," but not field "ab". Lowercasing both sides makes the match
            // case-insensitive.
            this.errorFields = "," + errorFields.toLowerCase() + ",";
        }

        @Override
        public ArrayList<StructField> getStructFields(String tableName) {
            ArrayList<StructField> __structFields = super.getStructFields(tableName);
            ArrayList<StructField> sortList = new ArrayList<>();
            for (StructField structField : __structFields) {
                if (errorFields.contains("," + structField.sFieldName.toLowerCase() + ",")) {
                    // Inserting at 0 puts flagged fields first, in reverse of their table order:
                    // with A and B flagged and C not, the result is B, A, C.
                    sortList.add(0, structField);
                } else {
                    sortList.add(structField);
                }
            }
            return sortList;
        }
    }
}
