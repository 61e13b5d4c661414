package main.com.mapzone_utils_camera.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import main.com.mapzone_utils_camera.bean.Rotatable;

/**
 * A button that turns its face with the device, so its text stays upright.
 */
public class RotateButton extends Button implements Rotatable {

	public RotateButton(Context context) {
		super(context);
	}

	public RotateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOrientation(int orientation, boolean animation) {
		float degrees = -(orientation % 360);
		if (animation) {
			animate().rotation(degrees).setDuration(200).start();
		} else {
			setRotation(degrees);
		}
	}
}
