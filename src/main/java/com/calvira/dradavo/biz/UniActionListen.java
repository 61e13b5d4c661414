package com.calvira.dradavo.biz;

import android.content.Context;

import java.util.List;

/**
 * @Description: Action监听
 */
public interface UniActionListen {
    /**
     * 
      * @Description: 执行之前触发的方法，约束在各个子类中专注于实现本方法或{@link UniActionListen#afterAction(android.content.Context, java.lang.String, java.util.List)}，不要同时实现
      * @param message
      * @param param：根据具体实现的方法，约束该参数
      * @return true:message代表的Action执行拦截，停止执行
      *         false:message代表的Action正常执行
     */
    public boolean beforeAction(Context context, String message, List<Object> param);

    /**
     * 
      * @Description: 执行之后触发的方法，约束在各个子类中专注于实现本方法或{@link UniActionListen#beforeAction(android.content.Context, java.lang.String, java.util.List)}，不要同时实现
      * @param message
      * @param param：根据具体实现的方法，约束该参数
    */
    public void afterAction(Context context, String message, List<Object> param);
}
