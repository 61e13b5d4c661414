/*
 * Times one call of a TimeSpentedFunc using System.currentTimeMillis before and after it, and logs
 * the elapsed milliseconds at verbose level under the given label; the static form also returns
 * the call's result.
 */
package com.calvira.dradavo.debugtools;

import android.util.Log;

public class TimeSpented {
	public TimeSpented(TimeSpentedFunc func,String timeDesc){
	
		long start=System.currentTimeMillis();
		func.run();
		long end=System.currentTimeMillis();
		Log.v("TimeSpented", String.format("时间测试：%s=%d", timeDesc,(end-start)));
	}
	public static  Object timeSpented(TimeSpentedFunc func,String timeDesc){
		
		long start=System.currentTimeMillis();
		Object ret= func.run();
		long end=System.currentTimeMillis();
		Log.v("TimeSpented", String.format("时间测试：%s=%d", timeDesc,(end-start)));
		return ret;
	}
}
