package com.draderio.mapzone.business;

import com.draderio.mapzone.data.core.DataRow;

/**
 * Implemented by callers that handle a BusinessAction on one row.
 */
public interface IBusinessActionListener {
	/**
	 * 执行业务动作时的回调
	 * 
	 * @param action
	 *            要执行的业务动作
	 * @param current
	 *            当前需要做Action 的实例
	 * @return 处理结果
	 */
	public boolean onActionDo(BusinessAction action, DataRow current);
}
