/*
 * Lists the rows of one table that match a saved query filter and lets the user open a record from
 * that list. The constructor runs the query once through initData. getView then reads the
 * resulting record set by position to fill up to four text columns per row, and a fifth text view
 * acts as a details button. A click on a row or on that button stores the clicked position and
 * redraws the list so that row shows its spacer. It then opens the side form for the record's
 * PK_UID and zooms the map to the record.
 */
package cn.dradavo.mapzone.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.fragment.SidebarFormFragment;
import cn.dradavo.mapzone.fragment.query.QueryContentFragment;
import cn.dradavo.mapzone.fragment.query.QueryFilterConditionSelectFragment2;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class QueryResultLvAdapter extends BaseAdapter {

    /**
     * Number of configured columns drawn in the most recent getView call, capped at four; it is
     * recomputed for every row.
     */
    private int showFields = 0;
    private Activity activity;
    private String tableName;
    private HashMap<Integer, View> lmap = new HashMap<>();
    private QueryContentFragment queryContentFragment;
    /**
     * 单击的位置. 如果相等, 将结果置为可见
     */
    private int clickPosition = 10000000;
    private String titleFields = "";
    private SidebarFormFragment formFragment;

    private RecordSet recordSet;
    private Table table;
    private ArrayList<StructField> structFields;

    /**
     * Column text view ids in display order; at most the first four receive field values, and the
     * fifth is the details button.
     */
    private ArrayList<Integer> itemIds;

    /**
     * Field names from the table's list-view setting, split on commas; it stays null when that
     * setting is empty, and getView then takes the fallback branch.
     */
    private String[] splitFields;

    public QueryResultLvAdapter(Activity activity, String tableName, QueryContentFragment queryContentFragment) {
        this.activity = activity;
        this.tableName = tableName;
        this.queryContentFragment = queryContentFragment;
        initData();
    }

    private void initData() {
        itemIds = new ArrayList<>();
        itemIds.add(R.id.query_content_lv_tv1);
        itemIds.add(R.id.query_content_lv_tv2);
        itemIds.add(R.id.query_content_lv_tv3);
        itemIds.add(R.id.query_content_lv_tv4);
        itemIds.add(R.id.query_content_lv_tv5);

        // The filter is saved per table under tableName plus a fixed suffix; if nothing is saved,
        // the default "" is passed to Query.
        String filter = MapzoneConfig.getInstance().getString(tableName + QueryFilterConditionSelectFragment2.CHAXUNFILTERSTR, "");

        table = DataManager.getInstance().getTable(tableName);
        structFields = table.getStructFields();

        String fieldsInListViewStr = table.getStructInfo().getFieldsInListViewStr();
        if (!TextUtils.isEmpty(fieldsInListViewStr)) {
            splitFields = fieldsInListViewStr.split(",");
            // PK_UID is appended so each row carries the key that the click listener passes to
            // showForm; a setting of NAME,AREA queries NAME,AREA,PK_UID.
            recordSet = table.Query(fieldsInListViewStr + ",PK_UID", filter);
        } else {
            // With no configured list, the first struct fields are shown, four at most.
            String queryFields = "";
            for (int i = 0; i < 4 && i < structFields.size(); i++) {
                queryFields += structFields.get(i).sFieldName + ",";
            }
            // The loop leaves a trailing comma, so fields A, B, C, D produce the query field list
            // A,B,C,D,PK_UID.
            recordSet = table.Query(queryFields + "PK_UID", filter);
        }
    }

    @Override
    public int getCount() {
        return recordSet.size();
    }

    @Override
    public Object getItem(int position) {
        return recordSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ClickableViewAccessibility")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A fresh row view is inflated on every call and convertView is ignored, so each binding
        // starts from the layout's default visibilities and no state carries over between
        // positions.
        view = View.inflate(this.activity, R.layout.query_content_fg_lv_item, null);

        TextView query_content_lv_tv1 = view.findViewById(R.id.query_content_lv_tv1);
        TextView query_content_lv_tv2 = view.findViewById(R.id.query_content_lv_tv2);
        TextView query_content_lv_tv3 = view.findViewById(R.id.query_content_lv_tv3);
        TextView query_content_lv_tv4 = view.findViewById(R.id.query_content_lv_tv4);
        TextView query_content_lv_tv5 = view.findViewById(R.id.query_content_lv_tv5);
        View query_content_lv_space = view.findViewById(R.id.query_content_lv_space);

        LinearLayout query_content_lv_ll = view.findViewById(R.id.query_content_lv_ll);
        LinearLayout query_content_details_ll = view.findViewById(R.id.query_content_details_ll);

        // Fallback branch: it mirrors the query built in initData and reads the first struct
        // fields, at most four, by name from the row.
        if (splitFields == null || splitFields.length == 0) {
            DataRow dataRow = recordSet.get(position);

            TextView[] textViews = {query_content_lv_tv1, query_content_lv_tv2, query_content_lv_tv3, query_content_lv_tv4};
            for (int i = 0; i < textViews.length && i < structFields.size(); i++) {
                textViews[i].setText(dataRow.getValueName(structFields.get(i).sFieldName));
                textViews[i].setVisibility(View.VISIBLE);
            }
        } else {
            // Longer lists are cut to four because index four of itemIds is the details button;
            // seven configured fields show only the first four.
            if (splitFields.length > 4) {
                showFields = 4;
            } else {
                showFields = splitFields.length;
            }

            for (int i = 0; i < showFields; i++) {
                String splitField = splitFields[i];
                String value = recordSet.get(position).getValueName(splitField);
                int itemId = itemIds.get(i);
                // Column i maps to the i-th id, so column 0 fills tv1 and column 3 fills tv4.
                TextView textView = view.findViewById(itemId);
                textView.setVisibility(View.VISIBLE);
                textView.setText(value);
            }
        }

        // The position is kept in the tags because one listener class serves every row and reads
        // the row back from the clicked view.
        query_content_lv_tv5.setTag(position);
        query_content_lv_ll.setTag(position);

        query_content_lv_tv5.setText("详情");
        query_content_lv_tv5.setOnClickListener(new QueryItemClicklistener());
        query_content_lv_ll.setOnClickListener(new QueryItemClicklistener());

        // Only the row that matches the last click shows its spacer; the others keep the layout
        // default.
        if (clickPosition == position) {
            query_content_lv_space.setVisibility(View.VISIBLE);
        }

        // Even positions get selector1 with a white details area, and odd positions get selector2
        // with item_backgraound, so the row colours alternate.
        if (position % 2 == 0) {
            query_content_lv_ll.setBackgroundResource(R.drawable.query_result_selector1);
            query_content_details_ll.setBackgroundColor(activity.getResources().getColor(R.color.white));
        } else {
            query_content_lv_ll.setBackgroundResource(R.drawable.query_result_selector2);
            query_content_details_ll.setBackgroundColor(activity.getResources().getColor(R.color.item_backgraound));
        }
        return view;
    }

    class ViewHolder {

        TextView query_content_lv_tv1;
        TextView query_content_lv_tv2;
        TextView query_content_lv_tv3;
        TextView query_content_lv_tv4;
        TextView query_content_lv_tv5;
        View query_content_lv_space;
        LinearLayout query_content_lv_ll;
        LinearLayout query_content_details_ll;

        /**
         * 获取到通过分析表结构字段的总长度选取要显示的文本框
         */
        private ArrayList<TextView> getShowTextView() {
            ArrayList<TextView> ShowTextViewList = new ArrayList<>();
            ShowTextViewList.add(query_content_lv_tv1);
            ShowTextViewList.add(query_content_lv_tv2);
            ShowTextViewList.add(query_content_lv_tv3);
            ShowTextViewList.add(query_content_lv_tv4);
            return ShowTextViewList;
        }
    }


    /**
     * Serves both the details button and the row body; the two differ only in the showType passed
     * to showForm: "2" for the button and "1" for the row.
     */
    private class QueryItemClicklistener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.query_content_lv_tv5: {
                    // 详情按钮
                    int position = (int) view.getTag();
                    // clickPosition is set before notifyDataSetChanged so the rebuilt rows see the
                    // new position and the spacer moves to the clicked row.
                    clickPosition = position;
                    notifyDataSetChanged();
                    DataRow dataRow = recordSet.get(position);
                    showForm(tableName, dataRow.getValue("PK_UID"), "2");
                    // After the form opens, the map zooms to and selects the feature identified by
                    // the row's table name and id.
                    MapzoneApplication.getInstance().getGeoMap().zoomToAndSelect(dataRow.getTableName(), dataRow.getId());
                }
                break;
                case R.id.query_content_lv_ll: {

                    // 三列详情
                    int position = (int) view.getTag();
                    clickPosition = position;
                    notifyDataSetChanged();
                    DataRow dataRow = recordSet.get(position);
                    showForm(tableName, dataRow.getValue("PK_UID"), "1");
                    MapzoneApplication.getInstance().getGeoMap().zoomToAndSelect(dataRow.getTableName(), dataRow.getId());
                }
                break;
                default:
                    break;
            }
        }
    }

    private void setQueryTitle(String fields) {
        titleFields = fields;
    }


    public void showForm(String mTableName, String mPk_uid, String showType) {
        // The query fragment must be attached to a BaseMainActivity; the cast fails for any other
        // activity, and getActivity returns null once the fragment is detached.
        BaseMainActivity baseMainActivity = (BaseMainActivity) queryContentFragment.getActivity();
        baseMainActivity.showSideForm(mTableName, mPk_uid, showType); // 点击地块某个图斑  打开表单界面
    }
}
