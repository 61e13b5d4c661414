/*
 * Button that draws its text in the icon font from assets at fonts/iconfont.ttf and drops its
 * padding. Every constructor runs its super constructor, then the shared init, so both steps apply
 * however the button is built.
 */
package com.calvira.dradavo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

@SuppressLint("NewApi")
public class MzIconButton extends Button {

	public MzIconButton(Context context) {
		super(context);
		init(context);
	}

	public MzIconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	public MzIconButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public MzIconButton(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/iconfont.ttf");
		this.setTypeface(tf);
		// Runs after the style and XML attributes have been applied, so it replaces any padding
		// they set.
		setPadding(0, 0, 0, 0);
	}

}
