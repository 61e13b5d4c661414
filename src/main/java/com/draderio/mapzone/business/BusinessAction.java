/*
 * Pairs an action name and display text with the BusinessObject that runs it; doAction hands the
 * name and the row to that object's dispatch.
 */
package com.draderio.mapzone.business;

import com.draderio.mapzone.data.core.DataRow;

/***
 * 业务动作类
 */
public class BusinessAction {

	public BusinessObject businessObject;
	public String name;
	public String text;

	public BusinessAction(String name, String text,
			BusinessObject businessObject) {
		this.name = name;
		this.text = text;
		this.businessObject = businessObject;
	}

	public String getActionName() {
		return name;
	}

	/**
	 * Names the base BusinessObject dispatch does not recognise return false.
	 */
	public boolean doAction(DataRow dataRow) {
		return businessObject.doAction(this.name, dataRow);
	}

	public String getActionText() {
		return text;
	}

	/**
	 * Exact, case-sensitive match on the literal name.
	 */
	public boolean isDelete() {
		return this.name.equals("Action_Delete");
	}

	public static String Action_DetailView;

	public static String Action_LocateOnMap;

	public static String Action_Delete;
}
