package main.com.mapzone_utils_camera.wiget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup of the camera screens: a layout shown above the view that opened it, closed by a touch
 * outside.
 */
public class PopupWindows extends PopupWindow {
	private Context context;

	public PopupWindows(Context context) {
		super(context);
		this.context = context;
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public void setContentView(int layoutId) {
		setContentView(LayoutInflater.from(context).inflate(layoutId, null));
	}

	/**
	 * Shows the popup above the anchor, moved by xOff and yOff.
	 */
	public void showUp(View anchor, int xOff, int yOff) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int height = getHeight();
		View content = getContentView();
		if (height <= 0 && content != null) {
			int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			content.measure(spec, spec);
			height = content.getMeasuredHeight();
		}
		showAtLocation(anchor, 0, location[0] + xOff, location[1] - height + yOff);
	}
}
