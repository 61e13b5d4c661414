/*
 * Delivers captured image bytes, or a recording's URL with its first frame.
 */
package main.com.mapzone_utils_camera.library.listener;

import android.graphics.Bitmap;

public interface JCameraListener {
    void captureSuccess(byte[] bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
