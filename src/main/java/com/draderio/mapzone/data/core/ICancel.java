package com.draderio.mapzone.data.core;

/**
 * 可取消接口, 用于在耗时操作执行期间,根据用户的动作而取消后续的处理逻辑
 */
public interface ICancel {

	/**
	 * @return true 表示后续的逻辑需要被取消
	 */
	boolean isCanceled();

}
