/*
 * Backs the dialog's GridView with the selected dictionary items. It keeps a list alongside a set
 * of codes so that an item with a code already present is never added twice. This includes items
 * passed to the constructor, which go through addData. Each cell has a delete icon that removes
 * its item and refreshes the grid. getData hands out the live list that the dialog joins into
 * codes.
 */
package com.draderio.mapzone.mzlistview_new.jianchi.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShowSelectTreesAdapter extends BaseAdapter {

    private Context context;
    private List<DictionaryItem> datas;
    /**
     * Holds the codes of the items in datas, with null values. It is updated on every add and
     * delete so the duplicate check stays accurate.
     */
    private HashMap<String,String> codeMap;

    public ShowSelectTreesAdapter(Context context, List<DictionaryItem> datas) {
        this.context = context;
        this.datas = new ArrayList<>();
        codeMap = new HashMap<>();
        if (datas != null) {
            for (DictionaryItem item : datas) {
                addData(item);
            }
        }
    }

    /**
     * 删除项目
     */
    private void deleteItem(int position) {
        DictionaryItem remove = datas.remove(position);
        codeMap.remove(remove.code);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public DictionaryItem getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call, and convertView is not reused.
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_gridview_layout_select_tree_dialog, parent, false);
        DictionaryItem item = getItem(position);
        TextView tvName = (TextView) contentView.findViewById(R.id.tv_name_item_show_select_tree_gridview);
        ImageView imDelete = (ImageView) contentView.findViewById(R.id.icon_delete_item_show_select_tree_gridview);
        tvName.setText(item.toString());
        // The position is stored as a tag. After a deletion, notifyDataSetChanged makes the grid
        // request its cells again, so the tags follow the new positions.
        imDelete.setTag(position);
        imDelete.setOnClickListener(deleteListen);
        return contentView;
    }

    private View.OnClickListener deleteListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            deleteItem(position);
            notifyDataSetChanged();
        }
    };

    /**
     * 添加数据
     */
    public void addData(DictionaryItem item) {
        // An item with a duplicate code is ignored, and the first one added stays.
        if (!codeMap.containsKey(item.code)){
            datas.add(item);
            codeMap.put(item.code,null);
        }
    }

    /***
     * 获取数据
     */
    public List<DictionaryItem> getData(){
        // Returns the internal list itself, so the caller sees later additions and deletions.
        return datas;
    }
}
