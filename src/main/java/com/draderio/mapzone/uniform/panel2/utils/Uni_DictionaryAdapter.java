/*
 * Adapts dictionary items for a list view. The constructor keeps the given list as the root and
 * copies it into a separate shown list. Either refresh method refills the shown list and notifies
 * the view, and each row displays an item's code and name.
 */
package com.draderio.mapzone.uniform.panel2.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 词典条目列表的适配器
 *
 */

public class Uni_DictionaryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Rows always come from this list; the refresh methods only read the lists they copy from.
     */
    private List<DictionaryItem> showDicItems = new ArrayList<>();
    private List<DictionaryItem> rootDicItems;

    public Uni_DictionaryAdapter(Context context, List<DictionaryItem> dicItems) {
        this.context = context;
        this.rootDicItems = dicItems;
        refreshDictionaryList();
    }

    /**
     * Shows the full root list again.
     */
    public void refreshDictionaryList() {
        showDicItems.clear();
        this.showDicItems.addAll(rootDicItems);
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows with the given list's items.
     */
    public void refreshDictionaryList(List<DictionaryItem> dicItemList) {
        showDicItems.clear();
        this.showDicItems.addAll(dicItemList);
        notifyDataSetChanged();
    }

    /**
     * 获取加载词典的根节点数据
     * @return 根节点数据列表
     */
    public List<DictionaryItem> getRoot(){
        return rootDicItems;
    }

    @Override
    public int getCount() {
        return showDicItems.size();
    }

    @Override
    public Object getItem(int i) {
        return showDicItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow the shown order, not the items.
        return i;
    }

    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {

        ViewHolder holder = null;
        // Recycled rows reuse the TextView stored in the tag instead of searching the layout
        // again.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.item_dictionary, viewGroup, false);
            holder = new ViewHolder();
            holder.dic_item = (TextView) view.findViewById(R.id.dic_item);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.dic_item.setText(showDicItems.get(i).getCodeAndName());
        holder.dic_item.setTag(i);

        float density = context.getResources().getDisplayMetrics().density;
        // Row height is fixed at 32 dp in pixels; at density 3 that gives 96 pixels.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (32 * density));
        view.setLayoutParams(params);

        return view;
    }

    class ViewHolder {
        private TextView dic_item;
    }
}
