/*
 * Shows the filter panel for one table's fields, turns the user's entries into a where-clause
 * string, stores it, and then opens the results view. createInstance puts the table name in the
 * arguments and onCreate reads it back. onCreateView rebuilds the static excludeFields list, wires
 * the click targets and fills the adapter with the table's remaining fields. On the sure button,
 * query() walks the adapter's filters and saves three per-table config entries plus a global
 * history entry. It then swaps QueryContentFragment into query_fragment_content_fl and sets
 * QueryFragment.currentType, which the setting and history buttons also set.
 */
package cn.dradavo.mapzone.fragment.query;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.QueryFileldsAdapter2;
import cn.dradavo.mapzone.listen.OnCompleteClicklister;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * @Description : 筛选条件选择窗口
 */
@SuppressLint("ValidFragment")
public class QueryFilterConditionSelectFragment2 extends Fragment implements View.OnClickListener {
    /**
     * Bundle key that createInstance writes and onCreate reads, so the table name is kept in the
     * fragment's arguments.
     */
    public static final String INTENT_KEY_TABLENAME = "tableName";
    private ListView filesListView;
    private Activity activity;
    private View parentView;
    private String tableName;
    /**
     * Stays null when initListAdapter cannot find the table, and then reset, query and both
     * resetHightSize methods do nothing.
     */
    private QueryFileldsAdapter2 queryFileldsAdapter2;
    private TextView query_fragment_reset;
    private TextView query_fragment_sure;
    private int dimension;
    private LinearLayout query_fragment_setting_ll;
    public OnCompleteClicklister onCompleteClicklister;
    /**
     * CHAXUNFILTERSTR, CHAXUNDATE and CHAXUNCLICKPOINT are suffixes added to the table name to
     * form per-table config keys. They hold, in that order, the built clause, the
     * "key:value;key:value" record of the inputs, and the comma list of click positions.
     */
    public static String CHAXUNFILTERSTR = "CHAXUNFILTERSTR";
    public static String CHAXUNDATE = "CHAXUNDATE";
    public static String CHAXUNCLICKPOINT = "CHAXUNCLICKPOINT";
    /**
     * Global key, not prefixed by a table name: its value is a list of "table=key:value;..."
     * entries joined by "#".
     */
    public static String QUERYHISTORY = "QUERYHISTORY";
    public static String DICTIONARYSELECTED = "DICTIONARYSELECTED";
    /**
     * Static and shared by every instance; initExcludeFields rebuilds it on each onCreateView.
     * Field names are upper-cased before lookup, so every entry must be in upper case.
     */
    public static ArrayList<String> excludeFields;

    /**
     * Factory that stores the table name in the arguments bundle, so onCreate can read it back
     * from there.
     */
    public static QueryFilterConditionSelectFragment2 createInstance(String tableName) {
        QueryFilterConditionSelectFragment2 fragment = new QueryFilterConditionSelectFragment2();
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_TABLENAME, tableName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle arguments = getArguments();
        // This is a precondition: the fragment must be built through createInstance, since without
        // arguments getArguments() returns null and this line throws.
        tableName = arguments.getString(INTENT_KEY_TABLENAME);
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.liebiao_query__filter_fg, container, false);
        MZLog.MZStabilityLog("QueryFilterConditionSelectFragment2，执行查询条件");
        // Must run before initView, because initListAdapter calls contains on excludeFields.
        initExcludeFields();
        initView();
        return parentView;
    }

    /**
     * Builds a fresh list each time, so repeated calls never leave duplicate entries.
     */
    public static void initExcludeFields() {
        excludeFields = new ArrayList<String>();
        excludeFields.add("PK_UID"); // 唯一ID
        excludeFields.add("MZLENGTH");  // 长度
        excludeFields.add("MZAREA");    //面积
        excludeFields.add("GEOMETRY"); //几何
        excludeFields.add("MZGUID"); //空间对象唯一ID
        excludeFields.add("EXTBLOB");  //备份字段

        excludeFields.add("OBJECTID");
        excludeFields.add("SHAPE_LENGTH");
        excludeFields.add("SHAPE_AREA");

    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void initView() {
        // The adapter is set up last because it is attached to filesListView, which is looked up
        // first.
        filesListView = parentView.findViewById(R.id.tool_query_lv);
        query_fragment_reset = parentView.findViewById(R.id.query_fragment_reset);
        query_fragment_reset.setOnClickListener(this);
        query_fragment_sure = parentView.findViewById(R.id.query_fragment_sure);
        query_fragment_sure.setOnClickListener(this);
        query_fragment_setting_ll = parentView.findViewById(R.id.query_fragment_setting_ll);
        query_fragment_setting_ll.setOnClickListener(this);
        LinearLayout query_fragment_history_ll = parentView.findViewById(R.id.query_fragment_history_ll);
        query_fragment_history_ll.setOnClickListener(this);
        initListAdapter();
    }

    private void initListAdapter() {
        // When the table is not found, no adapter is set and the list stays empty.
        Table table = DataManager.getInstance().getTableByName(tableName);
        if(table != null) {
            ArrayList<StructField> structFields = table.getStructFields();
            int size = structFields.size();
            ArrayList<StructField> showStructFields = new ArrayList<StructField>();
            for (int i = 0; i < size; i++) {
                StructField structField = structFields.get(i);
                String sFieldName = structField.sFieldName;
                // Because the name is upper-cased, the match ignores case: "pk_uid" and "Pk_Uid"
                // are both hidden.
                if (!excludeFields.contains(sFieldName.toUpperCase())) {
                    showStructFields.add(structField);
                }
            }
            // The adapter receives this fragment both as a constructor argument and through
            // setFragment.
            queryFileldsAdapter2 = new QueryFileldsAdapter2(activity, showStructFields, this);
            queryFileldsAdapter2.setFragment(this);
            filesListView.setAdapter(queryFileldsAdapter2);
            dimension = (int) activity.getResources().getDimension(R.dimen.list_more_size2);
        }
    }

    private void initDisplay() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) activity.getResources().getDimension(R.dimen.query_panel_width), LinearLayout.LayoutParams.MATCH_PARENT);
        parentView.setLayoutParams(layoutParams);
    }

    /**
     * Slides a view in from its right edge: X starts one full own width to the right and ends at
     * 0, Y stays fixed, and the move takes 300 ms.
     */
    public static TranslateAnimation moveToViewLocation() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.query_fragment_reset) {
            if (queryFileldsAdapter2 != null) {
                // Reset blanks only the three per-table keys and leaves the global history
                // untouched, then clears the adapter's filter state and redraws the list.
                MapzoneConfig.getInstance().putString(tableName + CHAXUNCLICKPOINT, "");
                MapzoneConfig.getInstance().putString(tableName + CHAXUNDATE, "");
                MapzoneConfig.getInstance().putString(tableName + CHAXUNFILTERSTR, "");
                queryFileldsAdapter2.resetFilter();
                queryFileldsAdapter2.notifyDataSetChanged();
            }
        } else if (id == R.id.query_fragment_sure) {
            query();
        } else if (id == R.id.query_fragment_setting_ll) {
            // The replaced container query_fragment_content_fl is looked up through the activity's
            // fragment manager. The type code sent here is 7 with an empty string; history sends 3
            // with the table name, and query sends 4.
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            QuerySettingQFilterFieldsFragment querySettingQFilterFieldsFragment = new QuerySettingQFilterFieldsFragment(activity, tableName);
            fragmentTransaction.replace(R.id.query_fragment_content_fl, querySettingQFilterFieldsFragment).commitAllowingStateLoss();
            QueryFragment.currentType = 7;
            QueryFragment.queruFragmentListen.setQueruFragmentCurrentType(7, "");
        } else if (id == R.id.query_fragment_history_ll) {
            QueryHistoryFragment queryHistoryFragment = new QueryHistoryFragment(activity, tableName);
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.query_fragment_content_fl, queryHistoryFragment).commitAllowingStateLoss();
            QueryFragment.currentType = 3;
            QueryFragment.queruFragmentListen.setQueruFragmentCurrentType(3, tableName);
        }
    }

    /**
     * Builds the clause by appending one condition per filled field, joined by " and ". It records
     * the inputs, merges the click positions, updates the history, saves everything, and then
     * shows the results.
     */
    private void query() {
        String filter = "";
        if (queryFileldsAdapter2 != null) {
            HashMap<String, String> filters = queryFileldsAdapter2.getFilters();
            Set<String> keys = filters.keySet();
            // Collects every processed pair as "key:value" joined by ";", for example
            // "NAME:ab;AREA:0-5".
            String chaxunDate = "";
            for (String key : keys) {
                String value = filters.get(key);


                // The input type is looked up for each key before the empty-key and empty-value
                // check below.
                UniInputType uniInputType = DataManager.getInstance().getTable(tableName).getStructField(key).getInputType();

                // Skipped pairs add no condition and are not recorded in chaxunDate.
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                } else if (uniInputType == UniInputType.UniValueFormatInt || uniInputType == UniInputType.UniValueFormatDouble) {
                    // The literal text "null" becomes a test against the empty string, for example
                    // key  =  ''.
                    if (value.equals("null")) {
                        if (TextUtils.isEmpty(filter)) {
                            filter = key + "  =  ''";
                        } else {
                            filter = filter + " and " + key + "  =  " + "''";
                        }
                    } else {
                        // The value is read as "min-max". "3-10" gives key between 3 and 10. "-10"
                        // splits into ["", "10"], so the missing minimum becomes 0 and value is
                        // rewritten to "0-10". "5" and "5-" both split to one part and give
                        // between 0 and 5. Any other part count adds no condition, but the value
                        // is still recorded in chaxunDate.
                        String[] split = value.split("-");
                        if (split.length == 2) {
                            String min = split[0];
                            String max = split[1];
                            if (TextUtils.isEmpty(filter)) {
                                if (TextUtils.isEmpty(min)) {
                                    // numberLiteral leaves a numeric bound bare and quotes
                                    // anything else.
                                    filter = key + " between 0 and " + numberLiteral(max);
                                    value = "0-" + max;
                                } else {
                                    filter = key + " between " + numberLiteral(min) + " and " + numberLiteral(max);
                                }
                            } else {
                                if (TextUtils.isEmpty(min)) {
                                    filter = filter + " and " + key + " between 0 and " + numberLiteral(max);
                                    value = "0-" + max;
                                } else {
                                    filter = filter + " and " + key + " between " + numberLiteral(min) + " and " + numberLiteral(max);
                                }
                            }
                        } else if (split.length == 1) {
                            String max = split[0];
                            if (TextUtils.isEmpty(filter)) {
                                filter = key + " between 0  and  " + numberLiteral(max);
                                value = "0-" + max;
                            } else {
                                filter = filter + " and " + key + " between 0  and " + numberLiteral(max);
                                value = "0-" + max;
                            }
                        }
                    }
                } else if (uniInputType == UniInputType.UniValueFormatDate || uniInputType == UniInputType.UniValueFormatTime || uniInputType == UniInputType.UniValueFormatDateAndTime) {

                    // The value is read as "start--end", and each side has its single quotes
                    // doubled. It is then placed in quotes in an inclusive between test.
                    String[] split = value.split("--");
                    String date1 = split[0].replace("'", "''");
                    String date2 = split[1].replace("'", "''");

                    if (TextUtils.isEmpty(filter)) {
                        filter = key + " between '" + date1 + "' and '" + date2 + "'";
                    } else {
                        filter = filter + " and " + key + " between '" + date1 + "' and '" + date2 + "'";
                    }

                } else if (uniInputType == UniInputType.UniValueFormatLevelDictionary || uniInputType == UniInputType.UniValueFormatNoLevelDictionary || uniInputType == UniInputType.UniValueFormatLayoutDictionary) {

                    // Dictionary values arrive as a comma list of codes, and each code becomes its
                    // own OR group. A code matches a field equal to it, or one whose comma list
                    // starts with "code,", ends with ",code" or holds ",code,". The code 0000
                    // matches an empty string or NULL instead. Example: "A,B" gives ( key = 'A' or
                    // key like 'A,%' or key like '%,A' or key like '%,A,%' or key = 'B' or ... ).
                    String[] split = value.split(",");

                    // Each code is joined by " or ". A single code gets its group with no trailing
                    // " or ". With several codes, each entry except the last ends with " or ", so
                    // the chain has no dangling operator. For example, "0000,B" gives key  =  ''
                    // or key  is  null or key =  'B' or ...
                    int length = split.length;
                    int index = 0;
                    String jointfilter = "";
                    for (String v : split) {
                        // Quotes are doubled before the code goes into both the equality literal
                        // and the LIKE patterns.
                        v = v.replace("'", "''");

                        if (length == 1) {

                            if (v.equals("0000")) {
                                jointfilter = key + "  =  ''" + "  or  " + key + " is null ";
                            } else {
                                jointfilter = key + " =  '" + v + "'   or  " + key + " like  '" + v + ",%'" + "   or  " + key + " like  '%," + v + "'" + "   or  " + key + " like  '%," + v + ",%'";
                            }
                        } else {

                            // First of several codes: it appends its group plus a trailing " or ",
                            // and continue skips the last-code and middle-code branches.
                            if (index == 0) {
                                if (v.equals("0000")) {
                                    jointfilter = jointfilter + key + "  =  ''" + "  or  " + key + "  is  null" + "  or  ";
                                } else {
                                    jointfilter = jointfilter + key + " =  '" + v + "'   or  " + key + " like  '" + v + ",%'" + "   or  " + key + " like  '%," + v + "'" + "   or  " + key + " like  '%," + v + ",%'" + " or ";
                                }
                                index++;
                                continue;
                            }
                            // Last code: it appends its group without " or ", which closes the
                            // chain.
                            if (index == length - 1) {
                                if (v.equals("0000")) {
                                    jointfilter = jointfilter + key + "  =  ''" + "  or  " + key + "  is  null ";
                                } else {
                                    jointfilter = jointfilter + key + " =  '" + v + "'   or  " + key + " like  '" + v + ",%'" + "   or  " + key + " like  '%," + v + "'" + "   or  " + key + " like  '%," + v + ",%'";
                                }
                                index++;
                                continue;
                            }

                            if (v.equals("0000")) {
                                jointfilter = jointfilter + key + "  =  ''" + "  or  " + key + "  is  null" + "  or  ";
                            } else {
                                jointfilter = jointfilter + key + " =  '" + v + "'   or  " + key + " like  '" + v + ",%'" + "   or  " + key + " like  '%," + v + "'" + "   or  " + key + " like  '%," + v + ",%'" + " or ";
                            }

                            index++;
                        }
                    }
                    // The parentheses keep the OR chain together when it is joined with AND.
                    // Without them, AND binds tighter, and the other fields' conditions would
                    // attach to only one alternative.
                    jointfilter = "( " + jointfilter + " )";

                    if (TextUtils.isEmpty(filter)) {
                        filter = jointfilter;
                    } else {
                        filter = filter + " and " + jointfilter;
                    }

                } else if (uniInputType == UniInputType.UniValueFormatText) {
                    // 转义单引号，避免输入破坏查询语句
                    String escapedValue = value.replace("'", "''");
                    // Substring match: an input of "ab" gives key like  '%ab%'.
                    if (TextUtils.isEmpty(filter)) {
                        filter = key + " like  " + "'%" + escapedValue + "%' ";
                    } else {
                        filter = filter + " and " + key + " like  " + "'%" + escapedValue + "%' ";
                    }
                }


                // Runs for every non-empty pair, whatever its type. It uses value as possibly
                // rewritten above, for example "0-10" instead of "-10".
                if (TextUtils.isEmpty(chaxunDate)) {
                    chaxunDate = key + ":" + value;
                } else {
                    chaxunDate = chaxunDate + ";" + key + ":" + value;
                }
            }
            // 合并点击位置并去重

            ArrayList<String> clickPositions = queryFileldsAdapter2.getClickPositions();
            // Merges the adapter's positions into a comma list and drops repeats by exact string
            // match, so ["2","5","2"] gives "2,5".
            String clickpoint = "";
            int clickPositionsSize = clickPositions.size();
            for (int i = 0; i < clickPositionsSize; i++) {
                String posi = clickPositions.get(i);
                if (TextUtils.isEmpty(clickpoint)) {
                    clickpoint = posi;
                } else {
                    String[] split = clickpoint.split(",");
                    boolean isContain = false;
                    int splitLength = split.length;
                    for (int i1 = 0; i1 < splitLength; i1++) {
                        String s = split[i1];
                        if (s.equals(posi)) {
                            isContain = true;
                        }
                    }
                    if (!isContain) {
                        clickpoint = clickpoint + "," + posi;
                    }
                }
            }
            // History changes only when at least one pair was recorded. The first entry is written
            // without a leading "#".
            String queryHistory = MapzoneConfig.getInstance().getString(QUERYHISTORY, "");
            if (!TextUtils.isEmpty(chaxunDate)) {
                if (!TextUtils.isEmpty(queryHistory)) {

                    // Candidate entry, in the form "table=" followed by chaxunDate.
                    String newQueryFilter = tableName + "=" + chaxunDate;
                    String[] split = queryHistory.split("#");
                    boolean isContain = false;
                    int splitLength = split.length;
                    for (int i = 0; i < splitLength; i++) {
                        if (isContain) {
                            break;
                        }
                        String filterStr = split[i];
                        // Index 0 is the text before the first "=", and index 1 is the text
                        // between the first and second "=".
                        String filterTableName = filterStr.split("=")[0];
                        String filterContent = filterStr.split("=")[1];
                        if (filterTableName.equals(tableName)) {
                            // Only entries for the same table with content of equal length are
                            // compared. An exact string match counts as a duplicate. Otherwise the
                            // ";" parts are compared regardless of order.
                            if (filterContent.length() == chaxunDate.length()) {
                                if (filterStr.equals(newQueryFilter)) {
                                    isContain = true;
                                    break;
                                }

                                // isContain ends true only if every stored part is found among the
                                // new parts. A part that is not found leaves it false, and the
                                // next pass breaks out. For example, stored "A:1;B:2" and new
                                // "B:2;A:1" count as a duplicate, so nothing is appended.
                                String[] split1 = filterContent.split(";");
                                String[] split2 = chaxunDate.split(";");

                                int length = split1.length;
                                int length1 = split2.length;
                                // A different number of parts means the entry is not a duplicate.
                                if (length != length1) {
                                    isContain = false;
                                } else {
                                    for (int i1 = 0; i1 < length; i1++) {
                                        if (i1 == 0 || isContain) {
                                            isContain = false;
                                            String s = split1[i1];
                                            for (int i2 = 0; i2 < length1; i2++) {
                                                String s1 = split2[i2];
                                                if (s.equals(s1)) {
                                                    isContain = true;
                                                    break;
                                                }
                                            }
                                        } else {
                                            break;
                                        }

                                    }
                                }


                            }
                        }
                    }
                    if (!isContain) {
                        // The new entry is appended with "#" only when no stored entry for this
                        // table matched.
                        MapzoneConfig.getInstance().putString(QUERYHISTORY, queryHistory + "#" + newQueryFilter);
                    }
                } else {
                    MapzoneConfig.getInstance().putString(QUERYHISTORY, tableName + "=" + chaxunDate);
                }
            }


            // All three keys are written even when they are empty. A query with no conditions
            // therefore replaces the previous clause with "".
            MapzoneConfig.getInstance().putString(tableName + CHAXUNDATE, chaxunDate);
            MapzoneConfig.getInstance().putString(tableName + CHAXUNCLICKPOINT, clickpoint);
            MapzoneConfig.getInstance().putString(tableName + CHAXUNFILTERSTR, filter);

            QueryContentFragment queryContentFragment = new QueryContentFragment(activity, tableName);
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.query_fragment_content_fl, queryContentFragment).commitAllowingStateLoss();
            // These are the same code and listener used by the setting and history branches, with
            // 4 for the results view.
            QueryFragment.currentType = 4;
            QueryFragment.queruFragmentListen.setQueruFragmentCurrentType(4, tableName);
        }
    }

    /**
     * Returns s unchanged, without trimming, when its trimmed form is a number: an optional sign,
     * digits with an optional fraction or a leading-dot fraction, and an optional exponent.
     * "12.5", "1e3" and " 7 " stay bare. "abc" becomes 'abc', and a quote inside is doubled, so
     * O'N becomes 'O''N'.
     */
    private static String numberLiteral(String s) {
        if (s.trim().matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")) {
            return s;
        }
        return "'" + s.replace("'", "''") + "'";
    }

    /**
     * Sets the activity window's alpha, where 1.0 is fully opaque and lower values are more
     * transparent. It also adds FLAG_DIM_BEHIND before applying the attributes.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }


    /**
     * Height is the row count times list_more_size2 in pixels, truncated to int, plus addHight.
     * For example, 5 rows of 40.0 plus 30 gives 230.
     */
    public void resetHightSize(int addHight) {
        if (queryFileldsAdapter2 != null) {
            ViewGroup.LayoutParams params = filesListView.getLayoutParams();
            params.height = (int) (queryFileldsAdapter2.getCount() * activity.getResources().getDimension(R.dimen.list_more_size2)) + addHight;
            filesListView.setLayoutParams(params);
        }
    }

    /**
     * Same as the method above, but with no extra height added.
     */
    public void resetHightSize() {
        if (queryFileldsAdapter2 != null) {
            ViewGroup.LayoutParams params = filesListView.getLayoutParams();
            params.height = (int) (queryFileldsAdapter2.getCount() * activity.getResources().getDimension(R.dimen.list_more_size2));
            filesListView.setLayoutParams(params);
        }
    }


    public void setOnCompleteClicklister(OnCompleteClicklister onCompleteClicklister) {
        this.onCompleteClicklister = onCompleteClicklister;
    }

    /**
     * Removes this fragment only while it is attached to a fragment manager;
     * commitAllowingStateLoss also lets the removal run after state has been saved.
     */
    public void close() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * @Description: 更新fragment
     */
    public void refreshListView(String tableName) {
        // Switches to another table. It filters the fields the same way initListAdapter does, but
        // it has no null check, so the table must exist and the adapter must already be built. The
        // fields are set before initData and initFilter run.
        this.tableName = tableName;
        ArrayList<StructField> structFields = DataManager.getInstance().getTableByName(tableName).getStructFields();
        int size = structFields.size();
        ArrayList<StructField> showStructFields = new ArrayList<StructField>();
        for (int i = 0; i < size; i++) {
            StructField structField = structFields.get(i);
            String sFieldName = structField.sFieldName;
            if (!excludeFields.contains(sFieldName.toUpperCase())) {
                showStructFields.add(structField);
            }
        }
        queryFileldsAdapter2.setStructFields(showStructFields);
        queryFileldsAdapter2.initData();
        queryFileldsAdapter2.initFilter();
        queryFileldsAdapter2.notifyDataSetChanged();

        // Parses the stored positions for the new table as integers, skipping empty segments and
        // repeats, so "2,5,2" gives [2, 5]. A non-numeric segment makes parseInt throw
        // NumberFormatException.
        String clickPosition = MapzoneConfig.getInstance().getString(tableName + CHAXUNCLICKPOINT);
        if (!TextUtils.isEmpty(clickPosition)) {
            ArrayList<Integer> clickPositions = new ArrayList<Integer>();
            String[] split = clickPosition.split(",");
            int length = split.length;
            for (int i1 = 0; i1 < length; i1++) {
                if (!TextUtils.isEmpty(split[i1]) && !clickPositions.contains(Integer.parseInt(split[i1]))) {
                    clickPositions.add(Integer.parseInt(split[i1]));
                }
            }
        }
    }
}
