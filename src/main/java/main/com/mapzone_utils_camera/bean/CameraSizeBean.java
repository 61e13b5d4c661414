package main.com.mapzone_utils_camera.bean;

import android.hardware.Camera;

/**
 * One picture size of the camera, shown as "width x height".
 */
public class CameraSizeBean extends ShowTextBean {
	private Camera.Size size;

	public CameraSizeBean(Camera.Size size) {
		this.size = size;
	}

	public Camera.Size getSize() {
		return size;
	}

	@Override
	public String getShowText() {
		return size.width + "x" + size.height;
	}
}
