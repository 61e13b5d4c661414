/*
 * RadioButton whose label text is drawn in the icon font from assets at fonts/iconfont.ttf, while
 * its radio circle stays a drawable. Each constructor calls its matching super constructor and
 * then sets the typeface, so buttons built in code and buttons inflated from XML match.
 */
package com.calvira.dradavo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

@SuppressLint("NewApi")
public class MzIconRadioButton extends RadioButton {
	public MzIconRadioButton(Context context) {
		super(context);
		// A new Typeface is read from assets for each button built.
		this.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf"));

	}

	public MzIconRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/iconfont.ttf");
		this.setTypeface(tf);
	}

	public MzIconRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf"));

	}

	@SuppressLint("NewApi")
	public MzIconRadioButton(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf"));

	}
}
