/*
 * Adapts a list of DictionaryItem to rows inflated from item_dictionary, each showing the text
 * StructField.getShowText returns for the current show type. In multiple-choice mode, rows whose
 * item is in the selection list get a distinct background. updateMultiple and setChoiceMode
 * refresh the rows after changing that state, and setShowDicItems swaps the whole list.
 */
package com.draderio.mapzone.mzform.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;
import java.util.List;

public class DicGridAdapter extends BaseAdapter {

    private List<DictionaryItem> showDicItems = new ArrayList<>();
    private Context context;
    private ArrayList<DictionaryItem> multipleResult = new ArrayList<>();
    private boolean isMultipleMode;
    private int showType;

    //构造函数传输数据
    public DicGridAdapter(Context context, List<DictionaryItem> showDicItems) {
        this.context = context;
        // The list is stored by reference, so later changes made by the caller appear after
        // notifyDataSetChanged.
        this.showDicItems = showDicItems;
    }

    public void setShowDicItems(List<DictionaryItem> showDicItems) {
        this.showDicItems = showDicItems;
        notifyDataSetChanged();
    }

    @Override

    public int getCount() {//数据的个数
        return showDicItems.size();
    }

    @Override
    public DictionaryItem getItem(int i) {
        return showDicItems.get(i);
    }


    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across data changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder stored in their tag instead of looking up the
        // TextView again.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_dictionary, viewGroup, false);
            holder = new ViewHolder();
            holder.dic_item = (TextView) view.findViewById(R.id.dic_item);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final DictionaryItem item = showDicItems.get(i);
        holder.dic_item.setText(StructField.getShowText(showType, item));

        // contains relies on DictionaryItem equality; outside multiple mode every row gets the
        // plain background even when a selection list is set.
        if (isMultipleMode && multipleResult.contains(item)) {
            view.setBackgroundResource(R.drawable.selector_blue_grey);
        } else {
            view.setBackgroundResource(R.drawable.selector_white_grey);
        }

        return view;
    }

    public void updateMultiple(ArrayList<DictionaryItem> multipleResult) {
        if (multipleResult == null) {
            // Null resets to an empty list so contains in getView never sees null.
            this.multipleResult = new ArrayList<>();
        } else {
            this.multipleResult = multipleResult;
        }

        notifyDataSetChanged();
    }

    public void setChoiceMode(int choiceMode) {
        // Any value other than CHOICE_MODE_MULTIPLE is single mode.
        isMultipleMode = (DictionaryPanelFragment.CHOICE_MODE_MULTIPLE == choiceMode);
        notifyDataSetChanged();
    }

    class ViewHolder {
        private TextView dic_item;
    }

    public void setShowType(int showType) {
        // This setter does not call notifyDataSetChanged, so rows already shown keep their text
        // until the next refresh.
        this.showType = showType;
    }
}
