package com.draderio.mapzone.mzform.view;

import android.widget.TextView;

/**
 * <p> 该接口用于相关实现类的调用，表类的对外接口，cell的监听到要对外接口调用该类 </p>
 */

public interface IFormView {

	/**
	 * @param cellView  当前触发的值显示视图
	 */
	void editCellView(TextView cellView);

	/**
	 * Receives the panel's previous width and height, forwarded by UniFormViewPanelListen.
	 */
	void onPanelSizeChange(int preWidth, int preHeight);

}
