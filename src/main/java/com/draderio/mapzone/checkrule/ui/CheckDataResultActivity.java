/*
 * Shows the outcome of a data check in three tabs: rules that failed, rules that passed, and rules
 * ignored for the current data. The intent carries the main table, checked table, filter, data id
 * and a serialized map of table name to rules. That map is flattened into checkRuleArray and split
 * by setCheckRules into three lists, which the tab fragments read through the getters. A recheck
 * runs DataCheckHelper.checkRelationsTable off the UI thread and rebuilds the lists; it runs from
 * the menu button and on every resume after the first. Ignoring or restoring a rule moves it
 * between lists and redraws the fragment on screen.
 */
package com.draderio.mapzone.checkrule.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.checkrule.CheckResult;
import com.draderio.mapzone.checkrule.DataCheckHelper;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.utils.Constance;
import com.draderio.mapzone.utils.popumenu.PopupMenuWindow;
import com.draderio.mapzone.widget.BaseActivity;
import com.calvira.dradavo.asynctask.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CheckDataResultActivity extends BaseActivity implements
        View.OnClickListener {
    public final static String INTENT_KEY_MAIN_TABLENAME = "main_tableName";
    public final static String INTENT_KEY_TABLENAME = "tableName";
    public final static String INTENT_KEY_FILTER = "filter";
    public final static String INTENT_KEY_DATA_ID = "pk_uid";
    /**
     * The value must be a serializable HashMap from table name to rule list. Rules lose their
     * transient error rows on the way but keep their error ids, which is what setCheckRules reads.
     */
    public final static String INTENT_KEY_CHECKRULES = "checkRules";

    /**
     * Constance.showType picks the mode; only the all-rules mode shows the tab bar.
     */
    public final static int SHOW_TYPE_ALL_CHECKRULE = 0;
    public final static int SHOW_TYPE_UNPASS_CHECKRULE = 1;
    /**
     * Values for the type argument of checkRuleIgnoreData, naming the list its position refers to.
     */
    public final static int LIST_TYPE_PASS = 0;
    public final static int LIST_TYPE_UN_PASS = 1;
    public final static int LIST_TYPE_IGNORE = 2;

    private String mainTableName;
    private String tableName;
    private String filter;
    private String dataId;
    private HashMap<String, List<UniCheckRule>> checkRules;
    /**
     * Flat list of every rule from the intent or the last recheck; it is cleared and refilled on
     * each update, never replaced.
     */
    private CheckResult checkRuleArray = new CheckResult();
    /**
     * These three lists are rebuilt by setCheckRules and also edited in place by the ignore and
     * restore actions.
     */
    private ArrayList<UniCheckRule> passRules = new ArrayList<>();
    private ArrayList<UniCheckRule> unPassRules = new ArrayList<>();
    private ArrayList<UniCheckRule> ignoreRules = new ArrayList<>();
    /**
     * Skips the recheck on the first onResume, since onCreate has just loaded results from the
     * intent.
     */
    private boolean isFirst = true;
    private TextView rb_not_pass_checked;
    private TextView rb_pass_checked;
    private TextView rb_ignore_checked;
    private int showType;
    /**
     * The fragment now on screen. refresh casts it by type, so it must be set first, which
     * initView does by clicking the failed tab.
     */
    private Fragment showFragment;
    /**
     * Kept so onDestroy can dismiss a recheck dialog that is still showing when the activity goes
     * away.
     */
    private CustomProgressDialog recheckDialog;


    private PassRulesFragment passRulesFragment;
    private UnPassRulesFragment unPassRulesFragment;
    private IgnoreFragment ignoreFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_data_result);
        setTitle("数据检查");
        initData(getIntent());
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces the data and lists in place. refresh then redraws the fragment
        // already shown instead of rebuilding the view.
        initData(intent);
        refresh();
    }

    private void initData(Intent intent) {
        Bundle data = intent.getExtras();

        tableName = data.getString(INTENT_KEY_TABLENAME);
        dataId = data.getString(INTENT_KEY_DATA_ID);
        // Without a main table extra, the checked table is treated as the main one, which leads
        // getQueryClause to its single-table query.
        mainTableName = data.getString(INTENT_KEY_MAIN_TABLENAME, tableName);
        filter = data.getString(INTENT_KEY_FILTER);
        checkRules = (HashMap<String, List<UniCheckRule>>) data.getSerializable(INTENT_KEY_CHECKRULES);
        // Cleared first, so a second intent does not add its rules to those of the first.
        checkRuleArray.clear();
        if (checkRules != null && checkRules.size() > 0) {
            for (List<UniCheckRule> temp : checkRules.values()) {
                checkRuleArray.addAll(temp);
            }
        }
        setCheckRules(checkRuleArray);
        showType = Constance.showType;
    }

    public String getMainTableName() {
        return mainTableName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getFilter() {
        return filter;
    }

    public String getDataId() {
        return dataId;
    }

    public void setCheckRules(ArrayList<UniCheckRule> checkRuleArray) {
        ignoreRules.clear();
        unPassRules.clear();
        passRules.clear();
        for (UniCheckRule temp : checkRuleArray) {
            // Ignoring wins over errors. A rule with failing rows still goes to the ignore list
            // when this data id, or the whole rule through "*", is ignored; otherwise any error id
            // sends it to the failed list.
            if (temp.isIgnoreCheckRule(dataId)) {
                ignoreRules.add(temp);
            } else {
                if (temp.getErrorDataSize() > 0) {
                    unPassRules.add(temp);
                } else {
                    passRules.add(temp);
                }
            }
        }
    }

    private void initView() {
        findViewById(R.id.ll_rg_check_type).setVisibility(showType == SHOW_TYPE_ALL_CHECKRULE ? View.VISIBLE : View.GONE);
        //重新检查
        addMenuButton("重新检查", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recheck();
            }
        });
        setFragmentId(R.id.frame_check_data_activity);
        LinearLayout rg_check_type = (LinearLayout) findViewById(R.id.ll_rg_check_type);
        rb_not_pass_checked = (TextView) findViewById(R.id.rb_not_pass_checked);
        rb_pass_checked = (TextView) findViewById(R.id.rb_pass_checked);
        rb_ignore_checked = (TextView) findViewById(R.id.rb_ignor_checked);

        rg_check_type.setOnClickListener(this);
        rb_not_pass_checked.setOnClickListener(this);
        rb_pass_checked.setOnClickListener(this);
        rb_ignore_checked.setOnClickListener(this);

        // Clicking the failed tab shows the failed-rules fragment first and sets showFragment
        // before any refresh can run.
        rb_not_pass_checked.performClick();
    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every later resume reruns the whole check, so changes made while the activity was in the
        // background are reflected.
        if (!isFirst) {
            recheck();
        } else {
            isFirst = false;
        }
    }

    @Override
    protected void onDestroy() {
        if (recheckDialog != null) {
            recheckDialog.dismiss();
            recheckDialog = null;
        }
        super.onDestroy();
    }

    /**
     * 展示右上角多菜单
     *
     * @param parent 菜单依附的视图
     */
    private void showMenus(View parent) {
        ArrayList<PopupMenuWindow.Menu> menus = new ArrayList<>();
        // The single item sits at position 0, which the listener below maps to recheck.
        menus.add(new PopupMenuWindow.Menu("重新检查", R.drawable.ic_data_check_normal, true));
        PopupMenuWindow mPopupWindow = new PopupMenuWindow(parent, menus, false, true);
        mPopupWindow.setItemListen(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    //重新检查
                    case 0:
                        recheck();
                        break;

                    default:
                        break;
                }
            }
        });
        mPopupWindow.show();
    }

    /**
     * 重新检查动作
     */
    private void recheck() {
        new AsyncTask<String, String, ArrayList<UniCheckRule>>() {
            public CustomProgressDialog loadDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadDialog = new CustomProgressDialog(CheckDataResultActivity.this);
                loadDialog.setCanceledOnTouchOutside(false);
                loadDialog.show();
                // The dialog is also stored in recheckDialog so onDestroy can close it if the
                // activity ends before the task does.
                recheckDialog = loadDialog;
            }

            @Override
            protected ArrayList<UniCheckRule> doInBackground(String... strings) {
                // A new list is built on the worker thread; checkRuleArray is updated from it
                // on the UI thread.
                HashMap<String, List<UniCheckRule>> checkList = DataCheckHelper.getInstance().checkRelationsTable(mainTableName, filter, tableName);
                ArrayList<UniCheckRule> result = new ArrayList<>();
                for (List<UniCheckRule> temp : checkList.values()) {
                    result.addAll(temp);
                }
                return result;
            }

            @Override
            protected void onPostExecute(ArrayList<UniCheckRule> checkRules) {
                super.onPostExecute(checkRules);
                // Runs on the UI thread: the shared list is refilled and split again into the
                // three lists, and the shown fragment is redrawn before the dialog closes.
                checkRuleArray.clear();
                checkRuleArray.addAll(checkRules);
                setCheckRules(checkRuleArray);
                refresh();
                loadDialog.dismiss();
            }
        }.execute("");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rb_not_pass_checked) {
            rb_not_pass_checked.setBackgroundResource(R.color.gps_blue);
            rb_pass_checked.setBackgroundResource(R.color.white);
            rb_ignore_checked.setBackgroundResource(R.color.white);
            // Fragments are created on first use and then reused; clicking the tab already shown
            // returns early, so the same fragment is not swapped in again.
            if (unPassRulesFragment == null) {
                unPassRulesFragment = new UnPassRulesFragment();
            }
            if (showFragment == unPassRulesFragment) {
                return;
            }
            // Only the failed-rules fragment receives showType.
            unPassRulesFragment.setShowType(showType);
            showFragment = unPassRulesFragment;
        } else if (v.getId() == R.id.rb_pass_checked) {
            rb_not_pass_checked.setBackgroundResource(R.color.white);
            rb_pass_checked.setBackgroundResource(R.color.gps_blue);
            rb_ignore_checked.setBackgroundResource(R.color.white);
            if (passRulesFragment == null) {
                passRulesFragment = new PassRulesFragment();
            }
            if (showFragment == passRulesFragment) {
                return;
            }
            showFragment = passRulesFragment;
        } else if (v.getId() == R.id.rb_ignor_checked) {
            rb_not_pass_checked.setBackgroundResource(R.color.white);
            rb_pass_checked.setBackgroundResource(R.color.white);
            rb_ignore_checked.setBackgroundResource(R.color.gps_blue);
            if (ignoreFragment == null) {
                ignoreFragment = new IgnoreFragment();
            }
            if (showFragment == ignoreFragment) {
                return;
            }
            showFragment = ignoreFragment;
        }
        // A click on the tab bar itself matches no branch and passes the current fragment to
        // repaceFragment unchanged.
        repaceFragment(showFragment);
    }

    public ArrayList<UniCheckRule> getPassRules() {
        return passRules;
    }

    public ArrayList<UniCheckRule> getUnPassRules() {
        return unPassRules;
    }

    public ArrayList<UniCheckRule> getIgnoreRules() {
        return ignoreRules;
    }

    /**
     * position indexes the list named by type. An empty strIgnore acts on the whole rule through
     * setExecute; otherwise it acts on that one data id. Example: type LIST_TYPE_UN_PASS, position
     * 2 and strIgnore "x" remove the third failed rule, ignore data x for it and append it to
     * ignoreRules.
     */
    public void checkRuleIgnoreData(int type, int position, String strIgnore) {
        UniCheckRule r = null;
        switch (type) {
            case LIST_TYPE_PASS:
            case LIST_TYPE_UN_PASS:
                if (type == LIST_TYPE_PASS) {
                    r = passRules.remove(position);
                } else {
                    r = unPassRules.remove(position);
                }
                if (TextUtils.isEmpty(strIgnore)) {
                    r.setExecute(false);
                } else {
                    r.addIgnoreData(strIgnore);
                }
                ignoreRules.add(r);
                break;
            case LIST_TYPE_IGNORE:
                r = ignoreRules.remove(position);
                if (TextUtils.isEmpty(strIgnore)) {
                    r.setExecute(true);
                } else {
                    r.removeIgnoreData(strIgnore);
                }
                // Restoring a rule reruns only that rule, on the calling thread, to decide which
                // list it joins.
                boolean isCheckPass = executeCheck(r);
                if (isCheckPass) {
                    passRules.add(r);
                } else {
                    unPassRules.add(r);
                }
                break;
            default:
                break;
        }
        refresh();
    }

    /**
     * Works like the restore branch above but finds the rule by object. UniCheckRule declares no
     * equals, so removal matches the same instance.
     */
    public void removeIgnoreCheckRule(UniCheckRule ignoreCheckRule, String strIgnore) {
        UniCheckRule r = ignoreCheckRule;
        ignoreRules.remove(ignoreCheckRule);
        if (TextUtils.isEmpty(strIgnore)) {
            r.setExecute(true);
        } else {
            r.removeIgnoreData(strIgnore);
        }
        boolean isCheckPass = executeCheck(r);
        if (isCheckPass) {
            passRules.add(r);
        } else {
            unPassRules.add(r);
        }
        refresh();
    }

    private boolean executeCheck(UniCheckRule checkRule) {
        DataManager dataManager = DataManager.getInstance();
        Table checkTable = dataManager.getTableByName(checkRule.getTableName());
        // If the table is unknown, the rule is not rerun and its error ids from the last run
        // decide the result. The same holds when all its data is ignored, since executeCheck then
        // returns before touching them.
        if (checkTable != null) {
            checkRule.executeCheck(checkTable.getDataProvider(), mainTableName, filter);
        }
        // Zero error ids counts as a pass.
        return checkRule.getErrorDataSize() <= 0;
    }

    private void refresh() {
        // Any shown fragment that is neither the pass nor the failed fragment is cast to the
        // ignore fragment.
        if (showFragment instanceof PassRulesFragment) {
            ((PassRulesFragment) showFragment).refresh();
        } else if (showFragment instanceof UnPassRulesFragment) {
            ((UnPassRulesFragment) showFragment).refresh();
        } else {
            ((IgnoreFragment) showFragment).refresh();
        }
    }
}
