/*
 * Backs a list of StructField entries that the user ticks, capping how many can be ticked at once.
 * getView shows each field's toString text and shows the check icon only when the field is in the
 * selected list. onItemClick toggles that membership and redraws the list. setItems and
 * setSelectItem store the caller's lists by reference, and getSelectItem returns the live list, so
 * the caller and the adapter share both. setItems does not call notifyDataSetChanged, so the
 * caller must refresh the list after replacing items.
 */
package cn.dradavo.mapzone.groupingstatistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.core.StructField;

import java.util.ArrayList;

public class GroupingStatisticsSettingAdapter extends BaseAdapter {

    /**
     * Rows come from this list, and position indexes straight into it.
     */
    private ArrayList<StructField> item = new ArrayList<>();
    private ArrayList<StructField> selectItem = new ArrayList<>();
    private Context mContext;
    /**
     * Upper limit on selected fields, 4 unless setMaxSize changes it; it is checked only when
     * adding, so lowering it never drops fields already selected.
     */
    private int maxSize = 4;

    public GroupingStatisticsSettingAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return item.size();
    }

    @Override
    public StructField getItem(int position) {
        return item.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches the two child views only when no recycled row is passed in; recycled
        // rows reuse the holder stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listview_grouping_statistics_setting, parent, false);
            holder = new ViewHolder();
            holder.fieldName = (TextView) convertView.findViewById(R.id.field_name);
            holder.ib_check_show_field = (ImageView) convertView.findViewById(R.id.ib_check_show_field);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();
        StructField bean = getItem(position);
        holder.fieldName.setText(bean.toString());
        // Membership uses ArrayList.contains, so it depends on StructField.equals rather than on
        // position.
        if (isSelect(bean))
            holder.ib_check_show_field.setVisibility(View.VISIBLE);
        else holder.ib_check_show_field.setVisibility(View.INVISIBLE);
        return convertView;
    }

    private boolean isSelect(StructField bean) {
        // Linear scan of the selected list, run once per row drawn; the list stays at or below
        // maxSize entries in normal use.
        return selectItem.contains(bean);
    }

    class ViewHolder {
        TextView fieldName;
        ImageView ib_check_show_field;
    }

    public boolean onItemClick(int position) {
        StructField item = getItem(position);
        // remove returns true when the field was already selected, which deselects it; otherwise
        // the field is added only if there is room. For example, with maxSize 4 and four fields
        // ticked, tapping a fifth shows the toast and returns false with nothing changed.
        if (!selectItem.remove(item)) {
            if (selectItem.size() >= maxSize) {
                Toast.makeText(mContext, "最多允许选择" + maxSize + " 个字段", Toast.LENGTH_LONG).show();
                return false;
            } else selectItem.add(item);
        }
        notifyDataSetChanged();
        return true;
    }

    public void clearSelect() {
        selectItem.clear();
        notifyDataSetChanged();
    }

    public ArrayList<StructField> getSelectItem() {
        return selectItem;
    }

    public void setItems(ArrayList<StructField> structFields) {
        item = structFields;
    }

    public void setSelectItem(ArrayList<StructField> selectItem) {
        this.selectItem = selectItem;
    }
}
