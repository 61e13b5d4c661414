package main.com.mapzone_utils_camera.library.util;

import android.hardware.Camera;

/**
 * Below API 23 a refused camera permission shows only when the camera fails to open.
 */
public class CheckPermission {
    public static synchronized boolean isCameraUseable(int cameraID) {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open(cameraID);
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
        } finally {
            if (mCamera != null) {
                mCamera.release();
            }
        }
        return canUse;
    }
}
