/*
 * Lists advanced-setting fields by alias, each with three buttons whose clicks all go to one
 * shared listener. The buttons' tags carry the row position, so the listener can tell which field
 * was hit. The title given to setTile picks the variant: for "可区分标识定义" the separate name and value
 * buttons are hidden, and for "附件命名定义" the combined button reads "名_值" instead of "名:值". Call
 * setItemChildListen and setTile before the first getView: the listener is attached only at
 * inflation, and titleValue is read on every bind.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bean.AdvancedSettingBean;

import java.util.List;

public class FeatureAdvancedFieldAdapter extends BaseAdapter {
    private List<AdvancedSettingBean> beans;
    private Context context;
    /**
     * Attached to a row's buttons only when that row is inflated, so replacing it later does not
     * reach rows that already exist.
     */
    private View.OnClickListener itemChildListen;
    private String titleValue;

    public FeatureAdvancedFieldAdapter(List<AdvancedSettingBean> beans, Context context) {
        this.beans = beans;
        this.context = context;
    }

    public void setTile(String titleValue) {
        this.titleValue = titleValue;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.feature_advanced_adapter, parent, false);
            holder = new ViewHolder();
            holder.fieldName = view.findViewById(R.id.field_name);
            holder.custom_name = view.findViewById(R.id.custom_name);
            holder.custom_value = view.findViewById(R.id.custom_value);
            holder.custom_name_value = view.findViewById(R.id.custom_name_value);

            holder.custom_name.setOnClickListener(itemChildListen);
            holder.custom_value.setOnClickListener(itemChildListen);
            holder.custom_name_value.setOnClickListener(itemChildListen);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.fieldName.setText(beans.get(position).getFieldAliasName());
        // Tags are reset on every bind; otherwise recycled buttons would report the position of
        // the row they were first bound to.
        holder.custom_name.setTag(position);
        holder.custom_value.setTag(position);
        holder.custom_name_value.setTag(position);
        // INVISIBLE rather than GONE keeps the hidden buttons' space, so the combined button does
        // not shift.
        if (titleValue.equals("可区分标识定义")) {
            holder.custom_name.setVisibility(View.INVISIBLE);
            holder.custom_value.setVisibility(View.INVISIBLE);
        } else {
            holder.custom_name.setVisibility(View.VISIBLE);
            holder.custom_value.setVisibility(View.VISIBLE);
        }
        // The separator shown on the combined button is an underscore for the attachment-naming
        // title and a colon for every other title.
        if (titleValue.equals("附件命名定义")) {
            holder.custom_name_value.setText("名_值");
        } else {
            holder.custom_name_value.setText("名:值");
        }
        return view;
    }

    public void setItemChildListen(View.OnClickListener itemChildListen) {
        this.itemChildListen = itemChildListen;
    }

    class ViewHolder {
        TextView fieldName;
        Button custom_name, custom_value, custom_name_value;
    }
}
