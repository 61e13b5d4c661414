/*
 * CheckBox whose label text is drawn in the icon font from assets at fonts/iconfont.ttf. Each
 * constructor calls its matching super constructor and then sets the typeface; the check mark
 * itself is a drawable, so the font does not change it.
 */
package com.calvira.dradavo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

@SuppressLint("NewApi")
public class MzIconCheckBox extends CheckBox {

	public MzIconCheckBox(Context context) {
		super(context);
		this.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"fonts/iconfont.ttf"));
	}

	public MzIconCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/iconfont.ttf");
		this.setTypeface(tf);
	}

	public MzIconCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"fonts/iconfont.ttf"));
	}

	/**
	 * This constructor relies on the API 21 View constructor; the lint suppression hides the
	 * warning but not that requirement.
	 */
	@SuppressLint("NewApi")
	public MzIconCheckBox(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"fonts/iconfont.ttf"));
	}
}
