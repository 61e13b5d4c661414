/*
 * Holds a command together with its command name, its view id and the view that triggers it;
 * nothing changes the values after construction.
 */
package cn.dradavo.mapzone.command;

import android.view.View;

import main.cn.dradavo.mapzone.map_controls.gis.tool.command.ICommand;

public class CommandMapping {
	private ICommand command;
	private String cmdString;
	private int viewId;
	private View view;

	/**
	 * The name is the last argument, while the getter returns it as getCommandName.
	 */
	public CommandMapping(ICommand command, int viewId, View view, String cmdString) {
		this.command = command;
		this.viewId = viewId;
		this.cmdString = cmdString;
		this.view = view;
	}
	
	public ICommand getCommand() {
		return command;
	}
	
	public String getCommandName() {
		return cmdString;
	}
	
	public View getView(){
		return this.view;
	}

	public int getViewId() {
		return viewId;
	}
}
