/*
 * Shows the query results of one table as a list headed by up to four column titles, with a button
 * for field-display settings and one for grouping statistics. onCreateView inflates the layout,
 * then initView wires the buttons, attaches a QueryResultLvAdapter and fills the title ids, and
 * then initListViewTitle names the titles. That order matters because the title step reads
 * itemIds, which initView builds. The settings button swaps in
 * QuerySettingQResultShowFieldsFragment and records type 8 in QueryFragment's static state. The
 * statistics button starts GroupingStatisticsActivity with the filter strings saved in
 * MapzoneConfig for this table.
 */
package cn.dradavo.mapzone.fragment.query;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.QueryResultLvAdapter;
import cn.dradavo.mapzone.groupingstatistics.GroupingStatisticsActivity;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;

/**
 * The activity and table name arrive through this constructor, and the table name also through
 * the arguments, which the system's recreation gives back to the empty constructor.
 */
@SuppressLint("ValidFragment")
public class QueryContentFragment extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; every view lookup in this fragment goes through it.
     */
    private View parentView;
    private Activity activity;
    private String tableName;
    // 结构字段
    private ArrayList<StructField> structFields;
    // 列表中显示的字段
    private String[] splitFields;
    /**
     * Ids of the four title TextViews in column order, so the i-th shown field goes to
     * itemIds.get(i) and no more than four titles can be filled.
     */
    private ArrayList<Integer> itemIds;


    public QueryContentFragment() {
    }

    public QueryContentFragment(Activity activity, String tableName) {
        this.tableName = tableName;
        this.activity = activity;
        Bundle bundle = new Bundle();
        // Uses the same key that onCreate reads, so the table name survives when the system
        // recreates the fragment with the empty constructor.
        bundle.putString(QueryFilterConditionSelectFragment2.INTENT_KEY_TABLENAME, tableName);
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the constructor's activity with the one the fragment is attached to, so a
        // recreated instance, which received none, still has one.
        activity = getActivity();
        tableName = getArguments().getString(QueryFilterConditionSelectFragment2.INTENT_KEY_TABLENAME);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @SuppressLint("NewApi")
    @TargetApi(19)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.liebiao_query__content_fg, container, false);
        MZLog.MZStabilityLog("QueryContentFragment，执行查询结果界面");
        initView();
        initListViewTitle();
        return parentView;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @SuppressLint("NewApi")
    @TargetApi(19)
    private void initView() {
        LinearLayout query_content_fragment_setting = (LinearLayout) parentView.findViewById(R.id.query_content_fragment_setting);
        TextView query_content_fragment_tongji = (TextView) parentView.findViewById(R.id.query_content_fragment_tongji);
        query_content_fragment_setting.setOnClickListener(this);
        query_content_fragment_tongji.setOnClickListener(this);

        ListView query_fg_content_lv = (ListView) parentView.findViewById(R.id.query_fg_content_lv);
        // The adapter gets the table name and this fragment and supplies the result rows itself.
        QueryResultLvAdapter queryResultLvAdapter = new QueryResultLvAdapter(activity, tableName, this);
        query_fg_content_lv.setAdapter(queryResultLvAdapter);
        // 标题横线添加颜色
        LinearLayout query_content_lv_title_ll = (LinearLayout) parentView.findViewById(R.id.query_content_lv_title_ll);
        query_content_lv_title_ll.setBackgroundColor(activity.getResources().getColor(R.color.line_backgraound));

        itemIds = new ArrayList<>();
        itemIds.add(R.id.query_content_lv_title_tv1);
        itemIds.add(R.id.query_content_lv_title_tv2);
        itemIds.add(R.id.query_content_lv_title_tv3);
        itemIds.add(R.id.query_content_lv_title_tv4);

    }

    //在fragment中设置显示的宽度
    private void initDisplay() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) activity.getResources().getDimension(R.dimen.query_panel_width), LinearLayout.LayoutParams.MATCH_PARENT);
        parentView.setLayoutParams(layoutParams);
    }


    /**
     * 通过动画 显示属性查询界面
     */
    public static TranslateAnimation moveToViewLocation() {
        // Moves along x from one full own width to the right (1.0) to the resting place (0.0),
        // with y fixed at 0, so the panel slides in from the right over 300 ms.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    public void close() {
        // The fragment manager is null when the fragment is not attached, and then nothing is
        // removed; commitAllowingStateLoss lets the removal go through even after the activity has
        // saved its state.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * 初始化列表标题
     */
    private void initListViewTitle() {
        Table table = DataManager.getInstance().getTable(tableName);
        structFields = table.getStructFields();

        // 属性字段
        String fieldsInListViewStr = table.getStructInfo().getFieldsInListViewStr();
        if (!TextUtils.isEmpty(fieldsInListViewStr)) {
            splitFields = fieldsInListViewStr.split(",");
        }

        if (splitFields != null && splitFields.length != 0) {
            int showFields;
            // At most four titles are filled: "A,B,C,D,E" shows A to D, and "A,B" shows A and B
            // while the third and fourth titles keep their layout visibility.
            if (splitFields.length > 4) {
                showFields = 4;
            } else {
                showFields = splitFields.length;
            }
            for (int i = 0; i < showFields; i++) {
                String splitField = splitFields[i];
                // Each listed name is looked up among the table's struct fields, and the title
                // shows that field's alias rather than its raw name.
                String sFieldAliasName = table.getStructField(splitField).sFieldAliasName;
                int id = itemIds.get(i);
                TextView textView = (TextView) parentView.findViewById(id);
                textView.setVisibility(View.VISIBLE);
                textView.setText(sFieldAliasName);
            }

        } else {
            // The fallback fills the titles from the first struct fields in table order, four at
            // most; with fewer fields the remaining titles keep their layout visibility.
            for (int i = 0; i < itemIds.size() && i < structFields.size(); i++) {
                TextView textView = (TextView) parentView.findViewById(itemIds.get(i));
                textView.setText(structFields.get(i).sFieldAliasName);
                textView.setVisibility(View.VISIBLE);
            }
        }

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 字段显示设置界面
        if (id == R.id.query_content_fragment_setting) {
            FragmentTransaction fragmentTransaction = this.getActivity().getSupportFragmentManager().beginTransaction();
            QuerySettingQResultShowFieldsFragment querySettingQResultShowFieldsFragment = new QuerySettingQResultShowFieldsFragment(activity, tableName);
            fragmentTransaction.replace(R.id.query_fragment_content_fl, querySettingQResultShowFieldsFragment).commitAllowingStateLoss();
            QueryFragment.currentType = 8;
            QueryFragment.queruFragmentListen.setQueruFragmentCurrentType(8, "");
        // 字段分组统计
        } else if (id == R.id.query_content_fragment_tongji) {
            // Both saved strings are read from keys made of the table name plus a suffix constant
            // from QueryFilterConditionSelectFragment2, and each is an empty string when nothing
            // is stored, so statistics then start without a filter.
            String filterSql = MapzoneConfig.getInstance().getString(tableName + QueryFilterConditionSelectFragment2.CHAXUNFILTERSTR, "");
            String filterStr = MapzoneConfig.getInstance().getString(tableName + QueryFilterConditionSelectFragment2.CHAXUNDATE, "");
            Intent intentGroup = new Intent(getContext(), GroupingStatisticsActivity.class);
            // These extra keys are the names under which the statistics activity receives the
            // table name, the filter SQL and its text form.
            intentGroup.putExtra("grouping_statistics_table_name", tableName);
            intentGroup.putExtra("QUERYFILTERSQL", filterSql);
            intentGroup.putExtra("QUERYFILTERSTR", filterStr);
            startActivity(intentGroup);
        }
    }


}
