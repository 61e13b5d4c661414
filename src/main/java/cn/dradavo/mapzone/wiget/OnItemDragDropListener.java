/*
 * Callbacks for dragging rows in a ListView: supplies an int handle value and reports a row's
 * pick-up and its start and end positions.
 */
package cn.dradavo.mapzone.wiget;

import android.view.View;
import android.widget.ListView;

public interface OnItemDragDropListener {
	public int getDragHandler();

	// 拖拽起
	public void onItemDrag(ListView parent, View view, int position, long id);

	// 落下
	public void onItemDrop(ListView parent, View view, int startPosition,
			int endPosition, long id);
}
