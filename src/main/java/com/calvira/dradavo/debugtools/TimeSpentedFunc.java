/*
 * Callback that TimeSpented runs once and times, passing its result on.
 */
package com.calvira.dradavo.debugtools;

public interface TimeSpentedFunc {
	/*被计时的操作，返回值由调用方自行使用*/
	public Object run();
}
