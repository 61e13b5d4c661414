/*
 * Shows a tree of data objects as a flat ListView where tapping a row expands or collapses it.
 * TreeHelper.getSortedNodes turns the data into mAllNodes, and TreeHelper.filterVisibleNode
 * derives mNodes, the rows the list actually shows, from it. A row click flips the node's expand
 * flag, rebuilds mNodes from mAllNodes, refreshes the list, and only then calls the optional
 * listener. Subclasses build each row in getConvertView, and getView indents that row by the
 * node's level.
 */
package com.draderio.mapzone.utils.treeadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A list adapter over a tree: a click on a row expands or collapses it and tells the listener.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    protected Context mContext;
    protected ListView mTree;
    /** The visible nodes. */
    protected List<Node> mNodes;
    /** All nodes in display order. */
    protected List<Node> mAllNodes;
    protected LayoutInflater mInflater;
    private OnTreeNodeClickListener onTreeNodeClickListener;

    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        this.mContext = context;
        this.mTree = mTree;
        this.mInflater = LayoutInflater.from(context);
        // Expand state lives in the Node objects, so mNodes can always be rebuilt from mAllNodes;
        // nothing else has to be kept in step.
        mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
        mNodes = TreeHelper.filterVisibleNode(mAllNodes);
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The toggle runs first, so the listener gets the node from the already
                // re-filtered mNodes at the clicked position.
                expandOrCollapse(position);
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(mNodes.get(position), position);
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    public List<Node> getmNodes() {
        return mNodes;
    }

    /**
     * position indexes the visible list mNodes, not mAllNodes. A leaf or null node changes nothing
     * and triggers no refresh.
     */
    public void expandOrCollapse(int position) {
        Node n = mNodes.get(position);
        if (n != null && !n.isLeaf()) {
            n.setExpand(!n.isExpand());
            // The visible list is rebuilt from the full list rather than by inserting or removing
            // the node's children one by one.
            mNodes = TreeHelper.filterVisibleNode(mAllNodes);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's place in the visible list, so it changes for later rows whenever a
        // node above them expands or collapses.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        // This replaces any padding the subclass set on the row: the left inset is 30 px per level
        // (level 2 gives 60 px), and the other three sides get 3 px.
        convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
        return convertView;
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
