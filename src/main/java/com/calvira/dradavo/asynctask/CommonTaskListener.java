package com.calvira.dradavo.asynctask;

import android.content.Context;

/**
 * doingOperate runs on a worker thread. resultOperate and resultCancel run on the UI thread.
 */
public interface CommonTaskListener {

    /**
     *
     * @Description：处理UI之后的操作
     * @param context
     * @param resultObject
     */
    public void resultOperate(Context context, Object resultObject);
    /**
     *
     * @Description：进度条消失或为空的操作
     * @param context
     */
    public void resultCancel(Context context);

    /**
     *
     * @Description: 做改变UI之前的操作
     * @return
     */
    public Object doingOperate();

}
