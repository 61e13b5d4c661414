/*
 * TextView button with a compound icon placed on the left (HORIZONTAL) or top (VERTICAL), and text
 * and icon colors that follow the pressed state. The pressed icon is found by resource name,
 * swapping "normal" for "pressed" in the normal icon's name. setClickState greys the button out or
 * restores it, and setSelectState pins it to its selected look or restores the state-driven
 * selectors.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

public class TextIconButton extends TextView {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	/**
	 * 按钮模式，为0时初始化即设置文字和图标的selector
	 */
	private int mode;

	/**
	 * selectID starts at -1, meaning not yet resolved; normalID starts at 0 until init or
	 * setIconSelector sets it.
	 */
	private int normalID, selectID = -1;

	/**
	 * Chooses the compound slot, left or top, for every icon this class sets; it is applied only
	 * when a drawable is next set, so it must be changed before init.
	 */
	private int orientation = VERTICAL;
	/**
	 * A 4x5 color matrix applied as a filter to the icon when the button is made unclickable.
	 */
	private float[] grayArray = { 0, 0, 0, 0, 205, 0, 0, 0, 0, 205, 0, 0, 0, 0,
			205, 0, 0, 0, 1, 0 };

	public TextIconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Field initializers run after the TextView constructor, so resources are available here.
	 */
	private int selectColor = this.getResources().getColor(R.color.gps_blue);
	private int normalColor = getResources().getColor(R.color.text_color_gray);

	/**
	 * 初始化图标
	 * 
	 * @param normalColor
	 * @param normalID
	 * @param mode
	 *            切换选中状态时改变图标颜色
	 */
	public void init(int normalColor, int normalID, int mode) {
		this.normalColor = normalColor;
		this.normalID = normalID;
		this.mode = mode;
		if (mode == HORIZONTAL) {
			// 设置文字颜色
			setTextSelector();
			// 设置图标颜色
			setIconSelector(normalID, getSelectDrawableId());
		}
	}

	/**
	 * 初始化图标
	 * 
	 * @param normalColor
	 * @param normalID
	 * @param mode
	 *            切换选中状态时改变图标颜色
	 * @param text
	 *            添加文字
	 */
	public void init(int normalColor, int normalID, int mode, String text) {
		this.normalColor = normalColor;
		this.normalID = normalID;
		this.mode = mode;
		setText(text);
		// 设置文字颜色
		setTextSelector();
		// 设置图标颜色
		setIconSelector(normalID, getSelectDrawableId());
	}

	public void setClickState(boolean clickAble) {
		// Reads the icon already in the slot that matches the orientation: index 0 for left, 1 for
		// top.
		Drawable iconDrawable = getCompoundDrawables()[orientation == HORIZONTAL ? 0
				: 1];

		if (clickAble) {
			// 设置按钮点击状态
			setIconSelector(normalID, getSelectDrawableId());
			setTextSelector();
			setClickable(true);
		} else {
			// 设置按钮点击状态
			setClickable(false);
			setTextColor(Color.LTGRAY);
			// mutate keeps the filter on this drawable only, not on other users of the same
			// resource.
			iconDrawable.mutate().setColorFilter(new ColorMatrixColorFilter(grayArray));
			if (orientation == HORIZONTAL) {
				setCompoundDrawables(iconDrawable, null, null, null);
			} else {
				setCompoundDrawables(null, iconDrawable, null, null);
			}
		}
	}

	/**
	 * 设置按钮被点击状态，点击按钮时回更换图标颜色。
	 * 
	 * @param flag
	 */
	public void setSelectState(boolean flag) {
		if (flag) {
			// 设置为选中图标
			if (orientation == HORIZONTAL) {
				setCompoundDrawables(getSelectDrawable(), null, null, null);
			} else {
				setCompoundDrawables(null, getSelectDrawable(), null, null);
			}
			setTextColor(selectColor);
		} else {
			// 设置为非选中
			setIconSelector(normalID, getSelectDrawableId());
			setTextSelector();

		}
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * 设置文字的selector颜色
	 */
	public void setTextSelector() {
		// 默认，点击,不可点击
		int normal = normalColor;
		int select = selectColor;
		// ColorStateList uses the first matching state set, so not pressed gives the normal color,
		// pressed gives the select color, and the empty set is the fallback.
		int[] colors = { normal, select, normal };
		int[][] states = new int[3][];
		// normal
		states[0] = new int[] { -android.R.attr.state_pressed };
		// pressed
		states[1] = new int[] { android.R.attr.state_pressed };
		// 其他状态
		states[2] = new int[] {};
		ColorStateList colorStateList = new ColorStateList(states, colors);
		setTextColor(colorStateList);
	}

	/**
	 * 设置文字的selector颜色
	 * 
	 * @param normalColor
	 *            普通颜色
	 * @param selectColor
	 *            点击颜色
	 */
	public void setTextSelector(int normalColor, int selectColor) {
		this.normalColor = normalColor;
		this.selectColor = selectColor;
		// 默认，点击,不可点击
		int[] colors = { normalColor, selectColor, normalColor };
		int[][] states = new int[3][];
		// normal
		states[0] = new int[] { -android.R.attr.state_pressed };
		// pressed
		states[1] = new int[] { android.R.attr.state_pressed };
		// 其他状态
		states[2] = new int[] {};
		ColorStateList colorStateList = new ColorStateList(states, colors);
		setTextColor(colorStateList);
	}

	/**
	 * 设置icon于button上对应的selector
	 * 
	 * @param idNormal
	 *            初始背景图像id
	 * @param idPressed
	 *            点击后背景图像id
	 */
	public void setIconSelector(int idNormal, int idPressed) {
		// An id of -1 means no drawable for that state. Bounds are set by hand because
		// setCompoundDrawables uses the drawable's own bounds; they come from the normal bitmap,
		// so the normal id must name a bitmap drawable.
		normalID = idNormal;
		StateListDrawable bg = new StateListDrawable();
		Drawable normal = idNormal == -1 ? null : this.getResources()
				.getDrawable(idNormal);
		Drawable pressed = idPressed == -1 ? null : this.getResources()
				.getDrawable(idPressed);
		if (pressed != null) {
			pressed.clearColorFilter();
		}
		bg.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);
		bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		bg.addState(new int[] {}, normal);

		Bitmap bitmap = ((BitmapDrawable) normal).getBitmap();
		Rect bound = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		bg.setBounds(bound);
		if (orientation == HORIZONTAL) {
			setCompoundDrawables(bg, null, null, null);
		} else {
			setCompoundDrawables(null, bg, null, null);
		}

	}

	private Drawable getSelectDrawable() {
		Drawable selectDrawable = this.getResources().getDrawable(
				getSelectDrawableId());
		// Clears any grey filter left from setClickState, so the selected icon shows its real
		// colors.
		selectDrawable.clearColorFilter();
		Bitmap bitmap = ((BitmapDrawable) selectDrawable).getBitmap();
		Rect bound = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		selectDrawable.setBounds(bound);
		return selectDrawable;
	}

	private Drawable getNormalDrawable() {
		Drawable normalDrawable = this.getResources().getDrawable(normalID);
		Bitmap bitmap = ((BitmapDrawable) normalDrawable).getBitmap();
		Rect bound = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		normalDrawable.setBounds(bound);
		return normalDrawable;
	}

	/**
	 * The id is resolved once and cached, so later changes to normalID reuse the first result. For
	 * example, a normal icon named "ic_gps_normal" resolves to "ic_gps_pressed" in this package's
	 * drawables.
	 */
	private int getSelectDrawableId() {
		if (selectID == -1) {
			String preImage = this.getResources().getResourceName(normalID);
			preImage = preImage.replace("normal", "pressed");
			selectID = this.getResources().getIdentifier(preImage, "drawable",
					this.getContext().getPackageName());
		}
		return selectID;
	}

}
