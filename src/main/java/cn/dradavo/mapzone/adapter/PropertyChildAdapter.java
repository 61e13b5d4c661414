/*
 * Shows related tables as list rows labelled with each table's alias name, reusing a recycled row
 * when the list offers one.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;
import java.util.List;

public class PropertyChildAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The empty initial list is replaced by whatever the constructor receives, held by reference.
     */
    private List<Table> relationTables = new ArrayList<>();

    public PropertyChildAdapter(Context context, List<Table> relationTables) {
        this.context = context;
        this.relationTables = relationTables;
    }

    @Override
    public int getCount() {
        return relationTables.size();
    }

    @Override
    public Table getItem(int position) {
        return relationTables.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // Passing the parent with false resolves layout parameters without attaching the row,
            // since the list view attaches it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_layout_listview_tool,parent,false);
        }
        // The icon view is looked up but left unchanged, so it shows whatever the layout defines.
        ImageView imIcon = (ImageView) convertView.findViewById(R.id.im_menu_icon_childtable_tool);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.im_menu_text_childtable_tool);

        Table item = getItem(position);
        tvTitle.setText(item.getTableAliasName());
        return convertView;
    }
}
