/*
 * Builds a checklist of fields for choosing which to show, starting from a comma-separated list of
 * field names. It keeps three forms of the selection in step: each bean's select flag, the
 * selectFields list with its count, and the settingValue string. settingValue holds a trailing
 * comma after every name, so names can be appended and removed with plain string operations;
 * getSettingValue strips the last comma for output. setSelect toggles one row, and clear resets
 * all three forms together.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bean.AdvancedSettingBean;

import com.draderio.mapzone.data.core.StructField;

import java.util.ArrayList;
import java.util.List;

public class FeatureAdvancedFieldShowQueryFieldAdapter extends BaseAdapter {
    private List<AdvancedSettingBean> beans;
    private String settingValue = "";
    private ArrayList<String> selectFields = new ArrayList<>();
    private int selectCount = 0;
    private LayoutInflater inflater;

    public FeatureAdvancedFieldShowQueryFieldAdapter(ArrayList<StructField> fields, Context context, String settingValue) {
        inflater = LayoutInflater.from(context);
        // Normalises to the trailing-comma form: "A,B" becomes "A,B,", and an empty string stays
        // empty. The argument must be non-null.
        this.settingValue = settingValue.length() > 0 ? settingValue + "," : "";
        initSelectFields();
        handleData(fields);
    }

    private void initSelectFields() {
        if (!TextUtils.isEmpty(settingValue)) {
            // Splitting "A,B," gives [A, B] because Java drops trailing empty strings, so
            // selectCount becomes 2.
            String[] splitValue = settingValue.split(",");
            for (String value : splitValue) {
                selectFields.add(value);
            }
            selectCount = selectFields.size();
        }
    }

    private void handleData(ArrayList<StructField> fields) {
        beans = new ArrayList<>();
        for (StructField structField : fields) {
            AdvancedSettingBean bean = new AdvancedSettingBean();
            bean.setFieldName(structField.sFieldName);
            // A field with an empty alias is labelled by its name.
            if (TextUtils.isEmpty(structField.sFieldAliasName)) {
                bean.setFieldAliasName(structField.sFieldName);
            } else {
                bean.setFieldAliasName(structField.sFieldAliasName);
            }
            // Fields named in the setting start checked. Names in the setting that match no field
            // still remain in selectFields and in the count.
            if (selectFields.contains(structField.sFieldName)) {
                bean.setSelect(true);
            }
            beans.add(bean);
        }
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public AdvancedSettingBean getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * No click listener is attached here; a row's selection changes only when setSelect is called
     * with its position.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.feature_advanced_show_query_field_adapter, parent, false);
            holder = new ViewHolder();
            holder.fieldName = view.findViewById(R.id.field_name);
            holder.ib_check_show_field = view.findViewById(R.id.ib_check_show_field);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        AdvancedSettingBean advancedSettingBean = beans.get(position);
        holder.fieldName.setText(advancedSettingBean.getFieldAliasName());
        holder.ib_check_show_field.setChecked(advancedSettingBean.isSelect());
        return view;
    }

    public ArrayList<String> getSelectFields() {
        return selectFields;
    }

    public int getSelectCount() {
        return selectCount;
    }

    /**
     * Flips one bean and updates the list, count and string to match, then refreshes.
     */
    public void setSelect(int position) {
        AdvancedSettingBean advancedSettingBean = beans.get(position);
        advancedSettingBean.setSelect(!advancedSettingBean.isSelect());
        if (advancedSettingBean.isSelect()) {
            selectCount++;
            selectFields.add(advancedSettingBean.getFieldName());
            // Appending keeps the trailing-comma form: "A," plus C gives "A,C,".
            settingValue += advancedSettingBean.getFieldName() + ",";

        } else {
            selectCount--;
            selectFields.remove(advancedSettingBean.getFieldName());
            // The leading comma lets the first name match like any other. Removing A from "A,B,"
            // goes ",A,B," to ",B," to "B,", and removing B goes ",A,B," to ",A," to "A,".
            settingValue = ("," + settingValue).replace("," + advancedSettingBean.getFieldName() + ",", ",").substring(1);
        }
        notifyDataSetChanged();
    }

    public String getSettingValue() {
        // Strips the one trailing comma: "A,B," gives "A,B", and an empty setting gives "".
        return TextUtils.isEmpty(settingValue) ? "" : settingValue.substring(0, settingValue.length() - 1);
    }

    /**
     * Resets the bean flags, the list, the count and the string together, so the four stay
     * consistent.
     */
    public void clear() {
        for (AdvancedSettingBean bean : beans) {
            bean.setSelect(false);
        }
        selectFields.clear();
        selectCount = 0;
        settingValue = "";
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView fieldName;
        CheckBox ib_check_show_field;
    }
}
