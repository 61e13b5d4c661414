/*
 * Holds the id, label, text colour and background colour of one menu item; all four are set at
 * construction and only read afterwards.
 */
package com.draderio.mapzone.swipelistview;

/**
 * An item of the menu that a swiped row shows.
 */
public class Menu {
	private int id;
	private String name;
	private int textColor;
	private int backgroundColor;

	public Menu(int id, String name, int textColor, int backgroundColor) {
		this.id = id;
		this.name = name;
		this.textColor = textColor;
		this.backgroundColor = backgroundColor;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}
}
