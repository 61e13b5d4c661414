/*
 * Lets the user choose which tables are queryable and, for one table at a time, which fields go
 * into that table's stored query-fields list. A left list shows every table from DataManager's
 * getQueryTables(false). Tapping a table name makes it the current tableName; tapping its icon
 * toggles the table's queryable flag in DataProperties and saves it. A right list shows the
 * current table's fields minus those in QueryFilterConditionSelectFragment2.excludeFields; a row
 * tap, the invert button or the select-all button rewrites the Struct's comma-separated
 * query-fields string and saves it to FileUtils.getOpenStructPath(). The fragment and its adapters
 * share tableName, selectFields and showStructFields, so initDate must run before initView, and
 * the confirm button hands tableName back to QueryFragment.
 */
package cn.dradavo.mapzone.fragment.query;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.FileUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataProperties;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;

/**
 * ValidFragment lint is suppressed because of the two-argument constructor; when the fragment is
 * built through the no-argument constructor, activity and tableName keep their defaults, and
 * onCreate and initDate fill them in.
 */
@SuppressLint("ValidFragment")
public class QuerySettingQFilterFieldsFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private LeftListViewItemClickListener leftListViewItemClickListener;
    /**
     * Fields of the current table left after dropping excludeFields, in table order; row positions
     * in the field list index straight into it. The field adapter assigns it, and it stays null
     * until a non-empty table name has been loaded.
     */
    private ArrayList<StructField> showStructFields;
    private QuerySettingQFilterFieldsAdapter querySettingQFormFilterFieldsAdapter;
    private QuerySettingQFilterFieldsAdapter2 querySettingQFilterFieldsAdapter2;

    /**
     * Table whose fields the right list shows and edits; an empty string means none is chosen yet,
     * and both initDate and the table adapter's getView fill it from a queryable table.
     */
    private String tableName = "";
    /**
     * Name of the table last tapped in the left list, null until the first tap; once set, it
     * rather than tableName decides which row is highlighted.
     */
    private String clicktableName;
    //已经选择的显示列
    private ArrayList<String> selectFields = new ArrayList<>();
    private View parentView;
    /**
     * Every table from getQueryTables(false); the left list draws them in this order, and the
     * position tags on its rows index into this list.
     */
    private ArrayList<Table> tables;
    /**
     * Subset of tables that DataProperties marks queryable; the icon click keeps it in step with
     * DataProperties, and the table adapter reads it to set each row's icon.
     */
    private ArrayList<Table> queryTables;
    private DataProperties dataProperties;

    public QuerySettingQFilterFieldsFragment() {
    }

    /**
     * Used when the caller already knows which table to open; a non-empty tableName passed here is
     * kept over initDate's default.
     */
    public QuerySettingQFilterFieldsFragment(Activity activity, String tableName) {
        this.activity = activity;
        this.tableName = tableName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the two-argument constructor sets activity, so this fallback covers the no-argument
        // path; both adapters inflate their rows with this activity.
        if (activity == null) {
            activity = getActivity();
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(19)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.liebiao_query__qfilterfields_fg, container, false);

        // initDate must come first: it builds queryTables and may default tableName, and both
        // adapters created in initView read them.
        initDate();

        initView();
        return parentView;
    }

    private void initDate() {
        leftListViewItemClickListener = new LeftListViewItemClickListener();
        queryTables = new ArrayList<>();
        dataProperties = DataManager.getInstance().getProperties();
        tables = (DataManager.getInstance().getQueryTables(false));

        // Keeps the order of tables, so queryTables.get(0) below is the first queryable table in
        // list order.
        for (int i = 0; i < tables.size(); i++) {
            Table table = tables.get(i);
            boolean isQueryTable = dataProperties.isQueryableTable(table);
            if (isQueryTable) {
                queryTables.add(table);
            }

        }

        // With no queryable table, an empty tableName stays empty and the field list shows nothing
        // until a table is tapped or marked queryable.
        if (queryTables.size() != 0) {
            if (TextUtils.isEmpty(tableName)) {
                tableName = queryTables.get(0).getTableName();
            }
        }


    }


    @SuppressLint("NewApi")
    @TargetApi(19)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void initView() {
        ListView query_qresult_show_table_lv = (ListView) parentView.findViewById(R.id.query_qresult_show_table_lv);
        // The left list is backed by all tables, not just the queryable ones; queryable state
        // shows only as the row icon.
        querySettingQFilterFieldsAdapter2 = new QuerySettingQFilterFieldsAdapter2(tables);
        query_qresult_show_table_lv.setAdapter(querySettingQFilterFieldsAdapter2);
        ListView query_qresult_show_fields_lv = (ListView) parentView.findViewById(R.id.query_qresult_show_fields_lv);
        TextView query_filter_fields_fanxuan = (TextView) parentView.findViewById(R.id.query_filter_fields_fanxuan);
        TextView query_filter_fields_quanxuan = (TextView) parentView.findViewById(R.id.query_filter_fields_quanxuan);
        TextView query_filter_fields_sure = (TextView) parentView.findViewById(R.id.query_filter_fields_sure);
        query_filter_fields_fanxuan.setOnClickListener(this);
        query_filter_fields_quanxuan.setOnClickListener(this);
        query_filter_fields_sure.setOnClickListener(this);
        // Built after initDate so it loads the defaulted tableName; constructing it also resets
        // selectFields and fills showStructFields.
        querySettingQFormFilterFieldsAdapter = new QuerySettingQFilterFieldsAdapter(tableName);
        query_qresult_show_fields_lv.setAdapter(querySettingQFormFilterFieldsAdapter);
        // Each row tap toggles one field in the saved query-fields string and in selectFields
        // together, so the adapter can redraw without reloading anything.
        query_qresult_show_fields_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                /* 判断当前列表项相对应的字段是否被选中 */
                StructField structField = showStructFields.get(position);
                String sFieldName = structField.sFieldName;
                // The stored string is re-read on every tap, so changes written by the invert and
                // select-all buttons are picked up.
                String fieldsInListViewStr = (DataManager.getInstance().getTable(tableName).getStructInfo().getQueryFieldsStr());
                boolean isContian = false;
                String newfieldsInListViewStr = "";
                // Rebuilds the string without every occurrence of the tapped name while noting
                // whether it was present. Example: "A,B,C" with B tapped gives isContian true and
                // "A,C".
                if (!TextUtils.isEmpty(fieldsInListViewStr)) {
                    String[] split = fieldsInListViewStr.split(",");
                    for (int i = 0; i < split.length; i++) {
                        String field = split[i];
                        if (field.equals(sFieldName)) {
                            isContian = true;
                        } else {
                            if (TextUtils.isEmpty(newfieldsInListViewStr)) {
                                newfieldsInListViewStr = field;
                            } else {
                                newfieldsInListViewStr = newfieldsInListViewStr + "," + field;
                            }

                        }

                    }

                }
                // Present means deselect, absent means append: "A,C" with B tapped becomes
                // "A,C,B", so the stored order follows tap order, not table order.
                if (isContian) {
                    fieldsInListViewStr = newfieldsInListViewStr;
                    selectFields.remove(sFieldName);
                } else {
                    if (TextUtils.isEmpty(fieldsInListViewStr)) {
                        fieldsInListViewStr = sFieldName;
                    } else {
                        fieldsInListViewStr = fieldsInListViewStr + "," + sFieldName;
                    }
                    selectFields.add(sFieldName);
                }


                // Saving right after each tap keeps the selection on disk; notifyDataSetChanged
                // then redraws the icons from the already updated selectFields.
                Struct structF = DataManager.getInstance().getTable(tableName).getStructInfo();
                structF.setQueryFieldsStr(fieldsInListViewStr);
                structF.saveProperties(FileUtils.getOpenStructPath());
                querySettingQFormFilterFieldsAdapter.notifyDataSetChanged();
            }
        });

    }

    private void initDisplay() {

        // Fixes the panel to the query_panel_width resource at full height; it reads
        // this.activity, so activity must already be set.
        LinearLayout.LayoutParams LayoutParams =
                new LinearLayout.LayoutParams(
                        (int) this.activity.getResources().getDimension(R.dimen.query_panel_width),
                        LinearLayout.LayoutParams.MATCH_PARENT
                );
        parentView.setLayoutParams(LayoutParams);

    }


    /**
     * Slides a view in from its right: it starts shifted by its own full width (1.0 relative to
     * self), moves to 0 over 300 ms, and does not move vertically.
     */
    public static TranslateAnimation moveToViewLocation() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Invert: a null or empty stored string counts as nothing selected, so every shown field
        // becomes selected.
        if (i == R.id.query_filter_fields_fanxuan) {
            Table table = DataManager.getInstance().getTable(tableName);
            Struct struct = table.getStructInfo();
            String orignQueryFieldsStr = struct.getQueryFieldsStr();
            if (orignQueryFieldsStr == null || TextUtils.isEmpty(orignQueryFieldsStr)) {
                String queryFieldsStr = "";
                ArrayList<StructField> structFields1 = struct.getStructFields();
                for (int tt = 0; tt < structFields1.size(); tt++) {
                    String sFieldName = structFields1.get(tt).sFieldName;
                    if (QueryFilterConditionSelectFragment2.excludeFields.contains(sFieldName.toUpperCase())) {
                        continue;
                    }
                    if (TextUtils.isEmpty(queryFieldsStr)) {
                        queryFieldsStr = sFieldName;
                    } else {
                        queryFieldsStr = queryFieldsStr + "," + sFieldName;
                    }
                }

                struct.setQueryFieldsStr(queryFieldsStr);
                struct.saveProperties(FileUtils.getOpenStructPath());
                querySettingQFormFilterFieldsAdapter.setTableName(tableName);
                querySettingQFormFilterFieldsAdapter.notifyDataSetChanged();

            } else {
                // Duplicates in the stored string are dropped here, so the membership checks below
                // are plain contains calls.
                String[] orignQueryFieldsStrs = orignQueryFieldsStr.split(",");
                ArrayList<String> orignQueryFieldsStrList = new ArrayList<>();
                for (int j = 0; j < orignQueryFieldsStrs.length; j++) {
                    String orignQueryField = orignQueryFieldsStrs[j];
                    if (orignQueryFieldsStrList.contains(orignQueryField)) {
                        continue;
                    }
                    orignQueryFieldsStrList.add(orignQueryField);
                }

                // Keeps every non-excluded field that is absent from the old list, in table order.
                // Example: fields A,B,C with "A" stored gives "B,C"; with "A,B,C" stored it gives
                // an empty string, which the next invert treats as nothing selected and fills
                // again.
                String queryFieldsStr = "";
                ArrayList<StructField> structFields1 = struct.getStructFields();
                for (int tt = 0; tt < structFields1.size(); tt++) {
                    String sFieldName = structFields1.get(tt).sFieldName;
                    if (QueryFilterConditionSelectFragment2.excludeFields.contains(sFieldName.toUpperCase())) {
                        continue;
                    }
                    if (orignQueryFieldsStrList.contains(sFieldName)) {
                        continue;
                    }


                    if (TextUtils.isEmpty(queryFieldsStr)) {
                        queryFieldsStr = sFieldName;
                    } else {
                        queryFieldsStr = queryFieldsStr + "," + sFieldName;
                    }
                }

                struct.setQueryFieldsStr(queryFieldsStr);
                struct.saveProperties(FileUtils.getOpenStructPath());
                // setTableName re-reads the saved string and rebuilds selectFields, because this
                // button does not edit selectFields itself.
                querySettingQFormFilterFieldsAdapter.setTableName(tableName);
                querySettingQFormFilterFieldsAdapter.notifyDataSetChanged();

            }


        } else if (i == R.id.query_filter_fields_quanxuan) {
            // Select all writes every non-excluded field of the table in table order and replaces
            // whatever was stored, including duplicates and any names that are not among the
            // table's fields.
            Table table = DataManager.getInstance().getTable(tableName);
            Struct struct = table.getStructInfo();


            String queryFieldsStr = "";
            ArrayList<StructField> structFields1 = struct.getStructFields();
            for (int tt = 0; tt < structFields1.size(); tt++) {
                String sFieldName = structFields1.get(tt).sFieldName;
                if (QueryFilterConditionSelectFragment2.excludeFields.contains(sFieldName.toUpperCase())) {
                    continue;
                }
                if (TextUtils.isEmpty(queryFieldsStr)) {
                    queryFieldsStr = sFieldName;
                } else {
                    queryFieldsStr = queryFieldsStr + "," + sFieldName;
                }
            }
            struct.setQueryFieldsStr(queryFieldsStr);
            struct.saveProperties(FileUtils.getOpenStructPath());
            querySettingQFormFilterFieldsAdapter.setTableName(tableName);
            querySettingQFormFilterFieldsAdapter.notifyDataSetChanged();


        } else if (i == R.id.query_filter_fields_sure) {
            // Sets QueryFragment's static flag before asking its listener to switch to type 1 for
            // the current table, so the flag is already set when that call runs.
            QueryFragment.backFieldsFilter = true;
            QueryFragment.queruFragmentListen.setQueruFragmentCurrentType(1, tableName);


        }
    }

    /**
     * commitAllowingStateLoss lets the removal go through even after the host state has been
     * saved; when the fragment has no FragmentManager, nothing happens.
     */
    public void close() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * 根据字段是否被选中设置ImageView的背景
     *
     * @param isSelected
     */
    private void setBackgroundWithSelectState(ImageView tagertView, boolean isSelected) {
        tagertView.setImageResource(isSelected ? R.drawable.btn_shortcut_item_selected :
                R.drawable.btn_shortcut_item_normal);
    }


    /**
     * Left list adapter over the shared tables list; each row shows a table alias, a highlight for
     * the current table and an icon for its queryable state.
     */
    class QuerySettingQFilterFieldsAdapter2 extends BaseAdapter {

        private ArrayList<Table> tables;


        public QuerySettingQFilterFieldsAdapter2(ArrayList<Table> tables) {
            this.tables = tables;
        }

        @Override
        public int getCount() {
            return tables.size();
        }

        @Override
        public Object getItem(int position) {
            return tables.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row, so the tags, listeners, colours and icons are all
            // set from scratch and nothing carries over from an earlier row.
            View query_setting_qform_lv_item = View.inflate(activity, R.layout.query_setting_qf_filter_lv_item, null);
            TextView query_setting_qform_lv_item_tv = (TextView) query_setting_qform_lv_item.findViewById(R.id
                    .query_setting_qform_lv_item_tv);
            ImageView query_setting_qform_lv_item_iv = (ImageView) query_setting_qform_lv_item.findViewById(R.id
                    .query_setting_qform_lv_item_iv);
            LinearLayout query_setting_qform_lv_item_iv_ll = (LinearLayout) query_setting_qform_lv_item.findViewById(R
                    .id.query_setting_qform_lv_item_iv_ll);
            // The position tag on both the name and the icon area lets
            // LeftListViewItemClickListener find the row's table in tables.
            query_setting_qform_lv_item_iv_ll.setTag(position);
            query_setting_qform_lv_item_tv.setTag(position);
            query_setting_qform_lv_item_iv_ll.setOnClickListener(leftListViewItemClickListener);
            query_setting_qform_lv_item_tv.setOnClickListener(leftListViewItemClickListener);
            Table table = tables.get(position);
            query_setting_qform_lv_item_tv.setText(table.getTableAliasName());
            setBackgroundWithSelectState(query_setting_qform_lv_item_iv, false);
            // Before any tap, highlights the row matching tableName; after a tap, the row matching
            // clicktableName. The listener sets both to the same name, so they agree after a tap.
            if (TextUtils.isEmpty(clicktableName)) {
                if (tableName.equals(table.getTableName())) {
                    query_setting_qform_lv_item_tv.setBackgroundColor(activity.getResources().getColor(R.color.blue_a));
                }

            } else {
                if (clicktableName.equals(table.getTableName())) {
                    query_setting_qform_lv_item_tv.setBackgroundColor(activity.getResources().getColor(R.color.blue_a));
                }
            }

            // Besides setting the icon, this fills an empty tableName with the first queryable
            // table it draws and loads that table's fields.
            if (queryTables.contains(table)) {
                if (TextUtils.isEmpty(tableName)) {
                    tableName = table.getTableName();
                    querySettingQFormFilterFieldsAdapter.setTableName(tableName);
                    querySettingQFormFilterFieldsAdapter.notifyDataSetChanged();
                }
                setBackgroundWithSelectState(query_setting_qform_lv_item_iv, true);
            } else {
                setBackgroundWithSelectState(query_setting_qform_lv_item_iv, false);
            }


            return query_setting_qform_lv_item;
        }
    }

    /**
     * Right list adapter over showStructFields; a row's icon shows as selected when its field name
     * is in selectFields.
     */
    class QuerySettingQFilterFieldsAdapter extends BaseAdapter {

        private Struct struct;
        private String fieldsQueryStr;
        private Table table;

        /**
         * Resets selectFields to a new list even when tableName is empty, so an empty name leaves
         * no selection and leaves showStructFields as it was.
         */
        private QuerySettingQFilterFieldsAdapter(String tableName) {
            selectFields = new ArrayList<>();
            if (!TextUtils.isEmpty(tableName)) {
                table = DataManager.getInstance().getTable(tableName);

                ArrayList<StructField> structFields = table.getStructFields();
                int size = structFields.size();
                //===过滤不要的字段===
                showStructFields = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    StructField structField = structFields.get(i);
                    String sFieldName = structField.sFieldName;
                    // The upper-cased name is checked, so only upper-case entries in excludeFields
                    // can match.
                    if (QueryFilterConditionSelectFragment2.excludeFields.contains(sFieldName.toUpperCase())) {
                        continue;
                    }
                    showStructFields.add(structField);
                }
                struct = table.getStructInfo();
                fieldsQueryStr = struct.getQueryFieldsStr();
                // Fills selectFields from the stored string with duplicates dropped; for example,
                // "A,B,A" gives [A, B].
                if (!TextUtils.isEmpty(fieldsQueryStr)) {
                    String[] split = fieldsQueryStr.split(",");
                    for (int i = 0; i < split.length; i++) {
                        String field = split[i];
                        if (selectFields.contains(field)) {
                            continue;
                        }
                        selectFields.add(field);
                    }
                }

            }
        }

        /**
         * Does the same loading as the constructor; the fragment calls it when the current table
         * changes or the stored string has been rewritten as a whole, and follows it with
         * notifyDataSetChanged.
         */
        private void setTableName(String tableName) {
            selectFields = new ArrayList<>();
            if (!TextUtils.isEmpty(tableName)) {
                table = DataManager.getInstance().getTable(tableName);

                ArrayList<StructField> structFields = table.getStructFields();
                int size = structFields.size();
                //===过滤不要的字段===
                showStructFields = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    StructField structField = structFields.get(i);
                    String sFieldName = structField.sFieldName;
                    if (QueryFilterConditionSelectFragment2.excludeFields.contains(sFieldName.toUpperCase())) {
                        continue;
                    }
                    showStructFields.add(structField);
                }
                struct = table.getStructInfo();
                fieldsQueryStr = struct.getQueryFieldsStr();
                if (!TextUtils.isEmpty(fieldsQueryStr)) {
                    String[] split = fieldsQueryStr.split(",");
                    for (int i = 0; i < split.length; i++) {
                        String field = split[i];
                        if (selectFields.contains(field)) {
                            continue;
                        }
                        selectFields.add(field);
                    }
                }

            }
        }

        @Override
        public int getCount() {

            // showStructFields is built only for a non-empty table name and may still be null, so
            // an empty tableName reports no rows instead of reading it.
            return TextUtils.isEmpty(tableName) ? 0 : showStructFields.size();
        }

        @Override
        public Object getItem(int position) {
            return showStructFields.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View query_setting_qform_lv_item = View.inflate(activity, R.layout.query_setting_qf_filter_lv_item, null);
            TextView query_setting_qform_lv_item_tv = (TextView) query_setting_qform_lv_item.findViewById(R.id
                    .query_setting_qform_lv_item_tv);
            ImageView query_setting_qform_lv_item_iv = (ImageView) query_setting_qform_lv_item.findViewById(R.id
                    .query_setting_qform_lv_item_iv);
            String sFieldName = showStructFields.get(position).sFieldName;

            query_setting_qform_lv_item_tv.setText(showStructFields.get(position).sFieldAliasName);
            // Matching is by exact, case-sensitive field name against the names read from the
            // stored string or added by row taps.
            if (selectFields.contains(sFieldName)) {
                setBackgroundWithSelectState(query_setting_qform_lv_item_iv, true);

            } else {
                setBackgroundWithSelectState(query_setting_qform_lv_item_iv, false);
            }


            return query_setting_qform_lv_item;
        }
    }

    /**
     * Handles taps inside left list rows and tells the name from the icon area by view id; both
     * branches read the row position from the tag set in getView.
     */
    class LeftListViewItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.query_setting_qform_lv_item_tv) {
                // The tag was stored as an int position, so it unboxes back to an index into
                // tables.
                int index = (int) v.getTag();
                clicktableName = tables.get(index).getTableName();
                // Changing tableName as well means the field row taps and the buttons now act on
                // the tapped table; both lists are refreshed so the highlight moves.
                tableName = clicktableName;
                querySettingQFormFilterFieldsAdapter.setTableName(clicktableName);
                querySettingQFormFilterFieldsAdapter.notifyDataSetChanged();
                querySettingQFilterFieldsAdapter2.notifyDataSetChanged();

            } else if (i == R.id.query_setting_qform_lv_item_iv_ll) {
                int index = (int) v.getTag();
                Table table = tables.get(index);
                // Toggles the queryable flag: DataProperties holds the saved state, queryTables
                // mirrors it, and the contains checks keep queryTables free of duplicates.
                boolean queryTable = dataProperties.isQueryableTable(table);
                if (!queryTable) {
                    dataProperties.addQueryableTable(table);
                    if (!queryTables.contains(table)) {
                        queryTables.add(table);
                    }
                } else {
                    dataProperties.removeQueryableTable(table.getTableName());
                    if (queryTables.contains(table)) {
                        queryTables.remove(table);
                    }
                }
                // Saved to the same struct path as the field lists; redrawing the left list lets
                // getView set icons from queryTables and, if tableName is still empty, adopt a
                // newly queryable table.
                dataProperties.saveProperties(FileUtils.getOpenStructPath());
                querySettingQFilterFieldsAdapter2.notifyDataSetChanged();

            }

        }
    }

}
