/*
 * Callbacks for CommonTask: background work, result handling, and cancel on dialog dismiss.
 */
package com.welleren.ansyctask;

import android.content.Context;

public interface CommonTaskListener {
	Object doingOperate();

	boolean resultOperate(Context context, Object result);

	void resultCancel(Context context);
}
