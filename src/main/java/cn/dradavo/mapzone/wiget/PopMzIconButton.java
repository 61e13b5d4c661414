/*
 * An image button that owns a PopupWindow and toggles it on each click, showing it anchored below
 * itself. setPopupWindow dismisses any previous popup, sets the animation style and shows the new
 * one at once. hidePop dismisses but keeps the popup so a later click shows it again, while
 * closePop also forgets it, after which clicks do nothing until a new popup is set.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import cn.dradavo.mapzone.R;

public class PopMzIconButton extends ImageButton implements View.OnClickListener {

	private PopupWindow popupWindow;
	private int[] location;
	private int showPopOffset;

	public PopMzIconButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setOnClickListener(this);
		// The offset is one button size in pixels; showAsDropDown places the popup below this
		// view, so +offset in x and -offset in y move it right and up. With 48 px and a 48 px
		// button, the popup's top left lands 48 px right of the button's left edge, level with its
		// top.
		showPopOffset = context.getResources().getDimensionPixelOffset(R.dimen.btn_size);
	}

	/**
	 * 设置弹出窗口
	 * 
	 * @param popupWindow
	 */
	public void setPopupWindow(PopupWindow popupWindow) {
		// The old popup is dismissed before replacement; passing null only closes the current one.
		if (this.popupWindow != null) {
			this.popupWindow.dismiss();
			this.popupWindow = null;
		}
		if (popupWindow != null) {
			this.popupWindow = popupWindow;
			popupWindow.setAnimationStyle(R.style.editlayerdetail_pop_show);
			location = new int[2];
			// The window position is captured when a popup is set.
			getLocationInWindow(location);
			showPop();// 显示窗口
		}
	}

	/**
	 * 显示popupWindow
	 *
	 */
	public void showPop() {
		if (popupWindow != null) {
			popupWindow.showAsDropDown(this, showPopOffset, -showPopOffset);//以这个引用为基准的位置，偏移x和y
		}
	}

	/**
	 * 隐藏pop
	 */
	public void hidePop() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 关闭pop
	 */
	public void closePop() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * 获取打开动画
	 */
	private Animation getStartAnimation() {
		RotateAnimation rotateAnimation = new RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(300);
		rotateAnimation.setFillAfter(true);
		return rotateAnimation;
	}


	/**
	 * 获取关闭动画
	 */
	private Animation getEndAnimation() {
		RotateAnimation rotateAnimation = new RotateAnimation(90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(300);
		rotateAnimation.setFillAfter(true);
		return rotateAnimation;
	}

	@Override
	public void onClick(View v) {
		// Without a popup, clicks are ignored.
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				hidePop();
			} else {
				showPop();
			}
		}
	}

}
