/*
 * Callbacks that CommonTask drives: doingOperate runs off the UI thread, resultOperate receives
 * its result, and resultCancel runs when the progress dialog is dismissed.
 */
package com.draderio.mapzone.ansyctask;

import android.content.Context;

public interface CommonTaskListener {

	public Object doingOperate();

	public boolean resultOperate(Context context, Object result);

	public void resultCancel(Context context);
}
