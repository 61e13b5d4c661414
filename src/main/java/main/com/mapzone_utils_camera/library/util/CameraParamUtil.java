/*
 * Small helpers over Camera parameters: membership tests on the lists the camera reports, and a
 * comparator for sorting sizes.
 */
package main.com.mapzone_utils_camera.library.util;

import android.hardware.Camera;

import java.util.Comparator;
import java.util.List;

/**
 * Checks of the camera's supported parameters, and the size order the callers sort by.
 */
public class CameraParamUtil {
    private static CameraParamUtil cameraParamUtil;

    private CameraParamUtil() {
    }

    /**
     * Created lazily without a lock; the instance holds no state.
     */
    public static CameraParamUtil getInstance() {
        if (cameraParamUtil == null) {
            cameraParamUtil = new CameraParamUtil();
        }
        return cameraParamUtil;
    }

    public boolean isSupportedFocusMode(List<String> focusList, String focusMode) {
        // A null list counts as not supported instead of throwing.
        return focusList != null && focusList.contains(focusMode);
    }

    public boolean isSupportedPictureFormats(List<Integer> supportedPictureFormats, int jpeg) {
        return supportedPictureFormats != null && supportedPictureFormats.contains(jpeg);
    }

    /**
     * Ascending by width, then by height.
     */
    public static class CameraSizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.width != rhs.width) {
                return lhs.width < rhs.width ? -1 : 1;
            }
            // For example, 640x480 sorts before 640x720, which sorts before 800x600.
            return Integer.compare(lhs.height, rhs.height);
        }
    }
}
