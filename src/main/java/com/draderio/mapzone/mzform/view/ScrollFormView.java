/*
 * Wraps a UniFormView in a vertical scroll container with a white background and a grey outline
 * drawn by CellStateDrawable. It spaces itself from its parent by a margin of one twelfth of the
 * item height.
 */
package com.draderio.mapzone.mzform.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.draderio.mapzone.utils.Constance;

public class ScrollFormView extends ScrollView {

	private int margin ;//外部的边距
	private UniFormView formView;
	
	public ScrollFormView(Context context) {
		this(context, null, 0);
	}
	
	public ScrollFormView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ScrollFormView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
		initFormView(context);
	}
	
	private void initData(Context context){
		setBackgroundColor(Color.WHITE);
		// The context must be an Activity; integer division means an item height of 96 gives a
		// margin of 8.
		margin = Constance.getItemHeight((Activity)context)/12;
	}
	
	private void initFormView(Context context){
		//创建formView
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		formView = new UniFormView(context);
		formView.setScrollFormView(this);
		
		CellStateDrawable background = new CellStateDrawable(0xffadadad,0,formView.bgStrokeWidth,0);
		setBackgroundDrawable(background);
		// A negative right margin of twice the stroke width lets the form extend past the
		// container's right padding.
		lp.rightMargin = (int) (-formView.bgStrokeWidth*2);
		addView(formView, lp);
	}
	
	public UniFormView getFormView(){
		return formView;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The parent must supply MarginLayoutParams; padding equal to the stroke width on every
		// side but the bottom keeps content off the drawn outline.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
		int bgStrokeWidth = (int) formView.bgStrokeWidth;

		lp.setMargins(margin, margin, margin, 0);
		setPadding(bgStrokeWidth, bgStrokeWidth, bgStrokeWidth, 0);
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
