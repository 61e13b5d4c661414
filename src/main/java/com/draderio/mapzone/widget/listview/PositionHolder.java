package com.draderio.mapzone.widget.listview;

/**
 * A row holder that knows the row it shows now; cells read their row through it.
 */
public class PositionHolder {
	private int position;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
