/*
 * Shows a list of selected map objects, one row per object with its name and a check box. The box
 * is ticked only for the object held in currentCheckedObject. Rows reuse their inflated views
 * through a static ViewHolder stored in each row's tag.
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

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;

public class MapSelectedListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<MapSelectedObject> mapSelObjects;
    private Context context;
    /**
     * The comparison is by reference (==), not equals, so only this exact instance shows as
     * ticked. While the field is null, no row is ticked.
     */
    private MapSelectedObject currentCheckedObject;

    public MapSelectedListAdapter(Context context, ArrayList<MapSelectedObject> mapSelObjects) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mapSelObjects = mapSelObjects;
    }

    @Override
    public int getCount() {
        return mapSelObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mapSelObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with a null parent means the row root's layout_ attributes are not applied
            // relative to the list.
            convertView = inflater.inflate(R.layout.features_select_list_item, null, false);
            viewHolder = new ViewHolder();
            viewHolder.itemName = (TextView) convertView.findViewById(R.id.select_feature_name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.select_feature_checkbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The check state is reset on every bind, because a recycled row would otherwise keep the
        // tick from the object it showed before.
        viewHolder.checkBox.setChecked(mapSelObjects.get(position) == currentCheckedObject);
        viewHolder.itemName.setText(mapSelObjects.get(position).getItemName());

        return convertView;
    }

    static class ViewHolder {
        TextView itemName;
        CheckBox checkBox;
    }


}
