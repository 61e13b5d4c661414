// Stand-in for the flexbox library (not served by Maven): lays items out in rows, left to right, wrapping to a new row when one is full.
package com.google.android.flexbox;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    private int flexDirection = FlexDirection.ROW;
    /**
     * Wrapping is on by default, and any value other than NOWRAP wraps.
     */
    private int flexWrap = FlexWrap.WRAP;
    private int alignItems = AlignItems.STRETCH;

    public void setFlexDirection(int flexDirection) {
        this.flexDirection = flexDirection;
    }

    public void setFlexWrap(int flexWrap) {
        this.flexWrap = flexWrap;
    }

    public void setAlignItems(int alignItems) {
        this.alignItems = alignItems;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Each layout pass detaches every view into scrap and places all items again from the
        // top-left.
        detachAndScrapAttachedViews(recycler);
        // The usable row width is the width inside the left and right padding; x counts from the
        // left padding.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int w = getDecoratedMeasuredWidth(child);
            int h = getDecoratedMeasuredHeight(child);
            // A new row starts only if the row already holds an item and this one would overflow
            // it. With width 300 and items 120 wide, the third starts at x=240; 240+120>300, so it
            // moves down. An item wider than 300 still goes alone on its own row.
            if (flexWrap != FlexWrap.NOWRAP && x > 0 && x + w > width) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            int left = getPaddingLeft() + x;
            layoutDecorated(child, left, y, left + w, y + h);
            x += w;
            // The next row starts below the tallest item of the current row.
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
