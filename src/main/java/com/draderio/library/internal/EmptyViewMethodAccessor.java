package com.draderio.library.internal;

import android.view.View;

/**
 * This interface allows the AdapterView's setEmptyView method to be called.
 */
public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);

	/**
	 * Implementations provide both an internal and a public way to set the empty view.
	 */
	public void setEmptyView(View emptyView);
}
