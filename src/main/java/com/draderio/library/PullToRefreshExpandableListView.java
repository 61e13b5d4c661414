/*
 * Supplies the ExpandableListView child of the pull layout and decides when a pull may begin. A
 * pull may begin when the list is empty, or when its first row is shown with its top at or below
 * the top padding.
 */
package com.draderio.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that can be pulled down to refresh.
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		ExpandableListView view = new ExpandableListView(context);
		// Gives the list the platform list id, so a lookup of android.R.id.list finds it.
		view.setId(android.R.id.list);
		return view;
	}

	@Override
	protected boolean isReadyForPull() {
		ExpandableListView view = getRefreshableView();
		if (view.getChildCount() == 0) {
			// An empty list has nothing to scroll, so a pull may always start.
			return true;
		}
		View first = view.getChildAt(0);
		return view.getFirstVisiblePosition() == 0 && first.getTop() >= view.getPaddingTop();
	}
}
