package com.draderio.mapzone.uniform.panel.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.widget.PopupWindow;

/**
 * The popup that holds an input panel. With dismissOnOutside a touch outside closes it; otherwise
 * only the panel's own buttons do.
 */
public class Uni_PopupWindows extends PopupWindow {

	private final Context context;

	public Uni_PopupWindows(Context context, boolean dismissOnOutside) {
		super(context);
		this.context = context;
		setFocusable(true);
		setOutsideTouchable(dismissOnOutside);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setContentView(int layoutId) {
		setContentView(LayoutInflater.from(context).inflate(layoutId, null));
	}
}
