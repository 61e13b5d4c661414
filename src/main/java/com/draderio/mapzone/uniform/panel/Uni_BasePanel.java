/*
 * Abstract contract for input panels: show, dismiss and report visibility.
 */
package com.draderio.mapzone.uniform.panel;

public abstract class Uni_BasePanel {

	public Uni_BasePanel() {

	}
	
	/**
	 * 显示输入界面
	 */
	public abstract void showPanel();
	
	
	/**
	 * 关闭输入界面
	 */
	public abstract void dissmissPanel();
	
	public abstract boolean isShowPanel();
}
