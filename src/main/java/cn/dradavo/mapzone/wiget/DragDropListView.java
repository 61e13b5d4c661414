/*
 * One field, dragPosition, tracks the drag. A touch-down on a row's handle, caught in
 * onInterceptTouchEvent, sets it and reports the pick-up; onTouchEvent then consumes every event
 * until up or cancel clears it. Only an up on a different row calls onItemDrop, after which a
 * BaseAdapter is refreshed. setDragDropAdapter must be used instead of setAdapter for dragging to
 * work.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows are moved by dragging their handle view; the adapter, an
 * OnItemDragDropListener, is told where a row was picked up and where it was dropped.
 */
public class DragDropListView extends ListView {

    private OnItemDragDropListener dragDropListener;
    private int dragPosition = INVALID_POSITION;

    public DragDropListView(Context context) {
        super(context);
    }

    public DragDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragDropListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDragDropAdapter(ListAdapter adapter) {
        setAdapter(adapter);
        // An adapter that is not an OnItemDragDropListener turns dragging off, and the list acts
        // as a plain ListView.
        dragDropListener = adapter instanceof OnItemDragDropListener ? (OnItemDragDropListener) adapter : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragDropListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (position != INVALID_POSITION && isOnHandler(position, ev)) {
                dragPosition = position;
                View row = getChildAt(position - getFirstVisiblePosition());
                dragDropListener.onItemDrag(this, row, position, getItemIdAtPosition(position));
                // Intercepting the down sends the rest of the gesture to onTouchEvent instead of
                // to the row's children.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int start = dragPosition;
            dragPosition = INVALID_POSITION;
            int end = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (end == INVALID_POSITION) {
                // A release outside every row maps to the first visible row when above the list,
                // else to the last; dropping below the last row moves the item to the end of what
                // is shown.
                end = ev.getY() < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
            }
            // A cancel only ends the drag, and a drop on its own row changes nothing.
            if (action == MotionEvent.ACTION_UP && end != INVALID_POSITION && end != start) {
                View row = getChildAt(end - getFirstVisiblePosition());
                dragDropListener.onItemDrop(this, row, start, end, getItemIdAtPosition(start));
                if (getAdapter() instanceof BaseAdapter) {
                    ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                }
            }
        }
        // Every event during a drag is consumed, so the list neither scrolls nor clicks while a
        // row is held.
        return true;
    }

    /**
     * True when the touch falls on the row's drag handle, or anywhere on a row without one.
     */
    private boolean isOnHandler(int position, MotionEvent ev) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        View handler = row.findViewById(dragDropListener.getDragHandler());
        if (handler == null) {
            return true;
        }
        int x = (int) ev.getX() - row.getLeft();
        int y = (int) ev.getY() - row.getTop();
        int left = 0;
        int top = 0;
        // Offsets are summed up the parent chain because getLeft and getTop are relative only to
        // the direct parent, giving the handle's position within the row.
        for (View v = handler; v != row && v != null; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        return x >= left && x < left + handler.getWidth() && y >= top && y < top + handler.getHeight();
    }
}
