/*
 * Uses the pull-to-refresh expandable list, but builds its inner list as an
 * InternalExpandableListView instead. The base class calls createRefreshableView with the
 * constructor's context and attributes.
 */
package com.draderio.mapzone.widget.mzlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.draderio.library.PullToRefreshExpandableListView;

/**
 * The pull-to-refresh list of the tally list view, whose inner list is its own type.
 */
public class PullListView extends PullToRefreshExpandableListView {

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        InternalExpandableListView view = new InternalExpandableListView(context);
        // Code that looks up the list by the standard android.R.id.list id finds this inner view.
        view.setId(android.R.id.list);
        return view;
    }

    public static class InternalExpandableListView extends ExpandableListView {
        public InternalExpandableListView(Context context) {
            super(context);
        }
    }
}
