/*
 * Renders each tree node as a row of the tree_list_item layout. The row is labelled with the
 * node's description, or with its name when the description is null. A row shows as selected when
 * its node id equals selectBean's id. The base class supplies the nodes and the inflater, and this
 * class adds the selection state and the row view. getConvertView never reads the stored selected
 * position.
 */
package com.draderio.mapzone.utils.treeadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import com.draderio.R;

/**
 * A tree list that shows each node's description (or name) and keeps the chosen row.
 */
public class SimpleTreeAdapter<T extends TreeAdapterBean> extends TreeListViewAdapter<T> {
    protected T selectBean;
    private int selectPosition;

    public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
    }

    public T getSelectBean() {
        return selectBean;
    }

    public void setSelectBean(T selectBean) {
        this.selectBean = selectBean;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent for its layout params but not attached, since the list
            // attaches rows itself.
            convertView = mInflater.inflate(R.layout.tree_list_item, parent, false);
        }
        TextView label = (TextView) convertView.findViewById(R.id.id_treenode_label);
        label.setText(node.getDesc() != null ? node.getDesc() : node.getName());
        // This is set on every bind, so a recycled row carries no selection over from the node it
        // showed before.
        convertView.setSelected(selectBean != null && selectBean.get_id() == node.getId());
        return convertView;
    }
}
