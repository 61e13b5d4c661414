/*
 * Renders each failing DataRow as one list row of equal-width single-line cells, one per show
 * field, in the order of showFields. Cell text comes from drTranslate.getValueName, applied to the
 * row's raw value for that field. Cells are created only when a row view is first inflated.
 * setShowFields therefore has to be called before the list is shown, and recycled rows keep the
 * cell count they were built with.
 */
package com.draderio.mapzone.checkrule.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;

public class CheckRuleErrorListAdapter extends BaseAdapter {

    private ArrayList<DataRow> mData = new ArrayList<>();
    private Context mContext;
    private String[] showFields = new String[0];
    /**
     * An empty DataRow for the rule's table, used only to turn raw values into display names.
     */
    private DataRow drTranslate;
    private String tableName;
    private LinearLayout.LayoutParams fieldParams;

    public CheckRuleErrorListAdapter(Context context, UniCheckRule checkRule) {
        this.mContext = context;
        this.tableName = checkRule.getTableName();
        drTranslate = new DataRow(tableName);

        // Same layout as the activity's header cells, so each column lines up with its caption.
        fieldParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        fieldParams.weight = 1.0f;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New views get one cell per show field. Recycled views already have them and only have
        // their text refreshed.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listview_check_rule_error_list, parent, false);
            LinearLayout showFieldsView = (LinearLayout) convertView.findViewById(R.id.ll_fields_check_error_item);
            createFieldsView(showFieldsView);
        }
        DataRow dataRow = mData.get(position);
        LinearLayout showFieldsView = (LinearLayout) convertView.findViewById(R.id.ll_fields_check_error_item);
        initFieldViews(showFieldsView, dataRow);
        return convertView;
    }

    private void initFieldViews(LinearLayout showFieldsView, DataRow dataRow) {
        // Taking the smaller count keeps the loop in range if the field array and the view's
        // children ever differ in length.
        int c = Math.min(showFields.length, showFieldsView.getChildCount());
        for (int i = 0; i < c; i++) {
            TextView tv = (TextView) showFieldsView.getChildAt(i);
            tv.setText(drTranslate.getValueName(dataRow.getValue(showFields[i]), showFields[i]));
        }
    }

    private void createFieldsView(LinearLayout showFieldsView) {
        for (int i = 0, size = showFields.length; i < size; i++) {
            showFieldsView.addView(createFieldView(), fieldParams);
        }
    }

    private View createFieldView() {
        TextView tv = new TextView(mContext);
        //字体
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(Color.BLACK);

        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    public void setData(ArrayList<DataRow> data) {
        // Keeps the caller's list by reference. The caller calls notifyDataSetChanged afterwards.
        this.mData = data;
    }

    public void setShowFields(String[] showFieldArray) {
        showFields = showFieldArray;
    }
}
