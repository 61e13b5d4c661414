/*
 * Shows a camera's preview on this surface, with the display orientation set for the screen
 * rotation and the lens side. The preview can start from either side: setCamera starts it if the
 * surface already exists, and otherwise surfaceCreated starts it when the surface appears.
 * surfaceChanged restarts the preview and surfaceDestroyed stops it, while the caller opens and
 * releases the camera.
 */
package main.com.mapzone_utils_camera.wiget;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import main.com.mapzone_utils_camera.util.CameraUtil;

/**
 * Surface that shows the preview of the camera it is given.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera camera;
	private int cameraId;

	public CameraPreview(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setCamera(Camera camera, int cameraId) {
		this.camera = camera;
		this.cameraId = cameraId;
		if (camera != null) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			int rotation = getContext() instanceof Activity ? CameraUtil.getDisplayRotation((Activity) getContext()) : 0;
			// Front lenses are mirrored, so their angle is negated: orientation 270 at rotation 0
			// gives (360 - 270) % 360 = 90. A back lens at 90 with rotation 90 gives 0.
			int result = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
					? (360 - (info.orientation + rotation) % 360) % 360
					: (info.orientation - rotation + 360) % 360;
			camera.setDisplayOrientation(result);
			// If the surface doesn't exist yet, surfaceCreated starts the preview later.
			if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
				startPreview(getHolder());
			}
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera != null) {
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null && holder.getSurface() != null) {
			// The preview must stop before the surface changes size or format and restart on the
			// new surface.
			camera.stopPreview();
			startPreview(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
		}
	}
}
