/*
 * Holds the text size, colour, bold flag, gravity, background and border colour for a list cell;
 * two shared default instances serve column titles and column values.
 */
package com.draderio.mapzone.mzlistview;

import android.graphics.Color;
import android.view.Gravity;

/**
 * 单元样式
 * 
 */
public class CellStyle {

	private float textSize;
	private int textColor;
	private boolean isBold;
	/**
	 * Only the no-argument constructor keeps this CENTER default; each other constructor
	 * overwrites it.
	 */
	private int gravity = Gravity.CENTER;
	private int background;
	private int borderColor;

	/**
	 * Both defaults are shared mutable instances with equal settings, so a setter called on one
	 * changes every column still using it.
	 */
	public static final CellStyle DEFAULT_TITLE_STYLE = new CellStyle(16, Color.BLACK, Gravity.CENTER_VERTICAL | Gravity.LEFT, false);
	public static final CellStyle DEFAULT_VALUE_STYLE = new CellStyle(16, Color.BLACK, Gravity.CENTER_VERTICAL | Gravity.LEFT, false);

	public CellStyle() {

	}

	public CellStyle(int textSize, int textColor, int gravity, boolean isBold) {
		// Background and border colour default to -1 when not given.
		this(textSize, textColor, gravity, isBold, -1, -1);
	}

	public CellStyle(int textSize, int textColor, int gravity, boolean isBold, int background) {
		this(textSize, textColor, gravity, isBold, background, -1);
	}

	public CellStyle(float textSize, int textColor, int gravity, boolean isBold, int background, int borderColor) {
		this.textSize = textSize;
		this.gravity = gravity;
		this.textColor = textColor;
		this.isBold = isBold;
		this.background = background;
		this.borderColor = borderColor;
	}

	public float getTextSize() {
		return textSize;
	}

	/**
	 * Takes an int, while the field and getter use float.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public boolean isBold() {
		return isBold;
	}

	public void setBold(boolean isBold) {
		this.isBold = isBold;
	}

	public int getGravity() {
		return gravity;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public int getBackground() {
		return background;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBackground(int background) {
		this.background = background;
	}

}
