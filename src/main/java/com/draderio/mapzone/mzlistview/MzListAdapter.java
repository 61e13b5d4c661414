/*
 * Adapts an MzList to a ListView. getView builds a row view through CreateHelper only when there
 * is none to reuse, and rebinds the data on every call. It then records which ViewHolder shows
 * which position. refreshItem and getCellView use that record to reach a visible row without
 * rebinding. notifyDataSetChanged empties the record, and later getView calls rebuild it.
 */
package com.draderio.mapzone.mzlistview;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;

public class MzListAdapter extends BaseAdapter {

    private CreateHelper createHelper;
    private Context mContext;
    private MzList mzList;
    private int listViewType;

    public MzListAdapter(Context context, CreateHelper createHelper, MzList mzList, int listViewType) {
        this.mContext = context;
        this.createHelper = createHelper;
        this.mzList = mzList;
        this.listViewType = listViewType;
    }

    public MzListAdapter(Context context, CreateHelper createHelper, MzList mzList) {
        this(context, createHelper, mzList, 0);
    }

    public ArrayList<DataRow> getDatas() {
        return mzList.getDatas();
    }

    @Override
    public int getCount() {
        return mzList.size();
    }

    @Override
    public DataRow getItem(int position) {
        return mzList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when rows are removed.
        return position;
    }

    /**
     * Maps each bound position to the holder showing it, with at most one position per holder.
     */
    private SparseArray<ViewHolder> viewCache = new SparseArray<ViewHolder>();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArrayList<Column> columns = mzList.getColumns();
        if (convertView == null) {
            // The helper must set a ViewHolder as the view's tag, since it is read back below.
            convertView = createHelper.getItemView(mContext, position, columns, parent, mzList, listViewType);
        }
        createHelper.initItemData(mContext, position, convertView, columns, getItem(position), listViewType);
        // Records the holder under the position just bound and replaces any earlier holder for
        // that position.
        // A recycled view's holder is first dropped from the position it showed before.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // indexOfValue compares holders by identity. For example, a holder that showed position 0
        // and is reused for 12 loses its entry at 0, so refreshItem(0) does nothing afterwards.
        int oldIndex = viewCache.indexOfValue(holder);
        if (oldIndex >= 0) {
            viewCache.removeAt(oldIndex);
        }
        viewCache.put(position, holder);
        return convertView;
    }

    public void setCreateHelper(CreateHelper createHelper) {
        this.createHelper = createHelper;
    }

    public void refreshItem(int position) {
        // Positions with no bound view, such as rows scrolled away and reused, are skipped.
        ViewHolder viewHolder = viewCache.get(position);
        if (viewHolder != null) {
            viewHolder.refresh();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Positions may shift after a data change, so old entries are dropped before the list
        // rebinds its views.
        viewCache.clear();
        super.notifyDataSetChanged();
    }

    public TextView getCellView(int position, String field) {
        ViewHolder viewHolder = viewCache.get(position);
        // Gives null when no view is currently bound for that position.
        return viewHolder != null ? viewHolder.getView(field) : null;
    }

}
