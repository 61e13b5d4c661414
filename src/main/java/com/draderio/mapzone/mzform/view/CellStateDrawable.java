/*
 * Draws a cell background as a filled and/or outlined rectangle, rounded when a corner radius is
 * set, and inset from its bounds by a padding. updateSate creates a paint for each non-zero
 * colour, resets the target rectangle to an unset marker and pads by the stroke width. setBounds
 * then fixes the rectangle and narrows it on every later call. draw paints the fill first and the
 * border over it, and a zero colour skips that layer.
 */
package com.draderio.mapzone.mzform.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class CellStateDrawable extends Drawable{
	
	/**
	 * The area that draw uses; (-1,-1,-1,-1) marks it as not yet placed, and setBounds checks this
	 * through the left edge.
	 */
	private RectF rectF;
	private int colorBound, colorFill;
	private Paint paintBound,paintFill;
	private float corners=10;
	//位图内部的边距
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;
	
	public CellStateDrawable(){
	}
	
	public CellStateDrawable(int colorBound, int colorFill, float strokeWidth,
			float corners){
		updateSate(colorBound,colorFill,strokeWidth,corners);
	}
	
	/**
	 * 
	 * @param corners 圆角大小
	 */
	public void updateSate(int colorBound, int colorFill, float strokeWidth,
			float corners){
		//初始化位置信息
		rectF = new RectF(-1,-1,-1,-1);
		this.colorBound = colorBound;
		this.colorFill = colorFill;
		// A zero colour leaves its paint uncreated; draw tests the colour, not the paint, before
		// using it.
		if(colorBound != 0){
			paintBound = new Paint();
			paintBound.setColor(colorBound);
			paintBound.setStyle(Paint.Style.STROKE);
			paintBound.setStrokeWidth(strokeWidth);
			paintBound.setAntiAlias(true);
		}
		if(colorFill != 0){
			paintFill = new Paint();
			paintFill.setColor(colorFill);
			paintFill.setStyle(Paint.Style.FILL);
			paintFill.setStrokeWidth(strokeWidth);
			paintFill.setAntiAlias(true);
		}
		// Insetting by the whole stroke width keeps the stroke, which straddles the rectangle
		// edge, inside the bounds; the width is truncated, so 2.5 becomes 2.
		setPadding((int) strokeWidth);
		this.corners = corners;
	}
	
	/**
	 * paintFill is created here if updateSate did not create it. Setting 0 here makes draw
	 * skip the fill.
	 */
	public void setColorFill(int colorFill){
		this.colorFill = colorFill;
		if(paintFill == null){
			paintFill = new Paint();
			paintFill.setStyle(Paint.Style.FILL);
			paintFill.setAntiAlias(true);
		}
		paintFill.setColor(colorFill);
	}
	
	public void setPadding(int paddingLeft,int paddingTop,int paddingRight,int paddingBottom){
		this.paddingLeft = paddingLeft;
		this.paddingTop = paddingTop;
		this.paddingRight = paddingRight;
		this.paddingBottom = paddingBottom;
	}
	
	public void setPadding(int padding){
		this.paddingLeft = padding;
		this.paddingTop = padding;
		this.paddingRight = padding;
		this.paddingBottom = padding;
	}
	
	public void setCorners(float corners){
		this.corners = corners;
	}
	
	@Override
	public void draw(@NonNull Canvas canvas) {
		// The fill is drawn before the border so the border stays visible on top.
		if(colorFill != 0){
			if(corners == 0){
				//不需要圆角
				canvas.drawRect(rectF, paintFill);
			}else{
				//需要圆角
				canvas.drawRoundRect(rectF, corners, corners, paintFill);
			}
		}
		if(colorBound != 0){
			if(corners == 0){
				//不需要圆角
				canvas.drawRect(rectF, paintBound);
			}else{
				//需要圆角
				canvas.drawRoundRect(rectF, corners, corners, paintBound);
			}
		}
	}
	
	/**
	 * 若已设置过位置，则新位置与原位置取交集
	 */
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// Example: with padding 2, setBounds(0,0,100,50) gives (2,2,98,48); a later
		// setBounds(10,0,200,50) first gives (12,2,198,48), and the intersection leaves
		// (12,2,98,48).
		RectF oldRectF = new RectF(rectF);
		rectF = new RectF(paddingLeft+left,
				paddingTop+top,
				right-paddingRight,
				bottom-paddingBottom);
		if(-1 != oldRectF.left){
			rectF.set(Math.max(rectF.left,oldRectF.left),
					Math.max(rectF.top,oldRectF.top),
					Math.min(rectF.right,oldRectF.right),
					Math.min(rectF.bottom,oldRectF.bottom));
		}
	}

	@Override
	public void setAlpha(@IntRange(from = 0, to = 255)
	                     int alpha) {
		if(paintFill != null)
			paintFill.setAlpha(alpha);

		if(paintBound != null)
			paintBound.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(@Nullable
	                           ColorFilter colorFilter) {
		if(paintFill != null)
			paintFill.setColorFilter(colorFilter);

		if(paintBound != null)
			paintBound.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
