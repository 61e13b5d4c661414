/*
 * Shows every field of one data row with its current value and a checkbox, and tracks which fields
 * the user picks for copying. The selection is a map from field name to flag, seeded false for
 * each field in the constructor. A row click toggles one entry, while checkAll and invertSelect
 * change every entry and redraw. getSelectFields returns the checked names, and initSelectFields
 * restores an earlier choice while ignoring names that are not fields of this list.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SelectCopyFieldsAdapter extends BaseAdapter {

    private Context context;
    private List<StructField> fields;
    private DataRow dataRow;
    /**
     * 默认key:fieldName_value:isSelect
     */
    private HashMap<String, Boolean> selectFields;

    public SelectCopyFieldsAdapter(Context context, List<StructField> fields, DataRow dataRow) {
        this.context = context;
        this.fields = fields;
        this.dataRow = dataRow;

        selectFields = new HashMap<>();
        for (StructField field : fields) {
            selectFields.put(field.sFieldName, false);
        }
    }

    @Override
    public int getCount() {
        return fields.size();
    }

    @Override
    public StructField getItem(int position) {
        return fields.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_select_copy_fields_layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.cbSelect = convertView.findViewById(R.id.cb_select_select_copy_fields_list);
            viewHolder.tvFieldName = convertView.findViewById(R.id.tv_field_name_select_copy_fields_list);
            viewHolder.tvFieldValue = convertView.findViewById(R.id.tv_field_value_select_copy_fields_list);
            // One shared listener is attached when a view is inflated; it finds its row through
            // the holder's position, which is rewritten on each bind.
            convertView.setOnClickListener(itemListen);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        StructField field = getItem(position);
        String fieldName = field.sFieldName;
        viewHolder.cbSelect.setChecked(isChecked(fieldName));
        viewHolder.tvFieldName.setText(field.toString());
        String value = getValue(fieldName);
        viewHolder.tvFieldValue.setText(value);

        // Updated on every bind so a recycled view toggles the field it now shows, not the one it
        // was created for.
        viewHolder.position = position;
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.query_result_selector1);
        } else {
            convertView.setBackgroundResource(R.drawable.query_result_selector2);
        }
        return convertView;
    }

    private String getValue(String fieldName) {
        return dataRow.getValueName(fieldName);
    }

    private boolean isChecked(String fieldName) {
        // Unboxes the stored flag, so fieldName must be a key; every name taken from fields is
        // one, because the constructor seeds them all.
        return selectFields.get(fieldName);
    }

    private View.OnClickListener itemListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            StructField field = getItem(holder.position);
            boolean checked = isChecked(field.sFieldName);
            if (!checked) {
                checked = true;
            } else {
                checked = false;
            }
            selectFields.put(field.sFieldName, checked);
            // Only the clicked checkbox is updated, so a single toggle needs no full redraw.
            holder.cbSelect.setChecked(checked);
        }
    };

    public void checkAll() {
        Set<String> fields = selectFields.keySet();
        for (String field: fields) {
            // Replacing the value of an existing key does not change the map's structure, so
            // calling put during keySet iteration is allowed.
            selectFields.put(field, true);
        }
        notifyDataSetChanged();
    }

    public void invertSelect() {
        Set<String> fields = selectFields.keySet();
        for (String field: fields) {
            selectFields.put(field, !selectFields.get(field));
        }
        notifyDataSetChanged();
    }

    /**
     * Names come back in HashMap iteration order, which need not match the order of fields.
     */
    public List<String> getSelectFields() {
        List<String> selectFieldList = new ArrayList<>();
        Set<String> fields = selectFields.keySet();
        for (String field: fields) {
            Boolean selectState = selectFields.get(field);
            if (selectState) {
                selectFieldList.add(field);
            }
        }
        return selectFieldList;
    }

    /**
     * Earlier choices are only added and never cleared, and nothing is redrawn; call this before
     * the list is shown, or follow it with notifyDataSetChanged.
     */
    public void initSelectFields(List<String> lastSelectFields) {
        for (String field: lastSelectFields) {
            if (selectFields.containsKey(field)) {
                selectFields.put(field, true);
            }
        }
    }

    private class ViewHolder {
        public CheckBox cbSelect;
        public TextView tvFieldName;
        public TextView tvFieldValue;
        public int position;
    }
}
