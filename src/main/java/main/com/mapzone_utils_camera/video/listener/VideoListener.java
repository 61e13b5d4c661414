package main.com.mapzone_utils_camera.video.listener;

import android.graphics.Bitmap;

/**
 * Results of the video screen: a picture as a bitmap, a recording as its file path.
 */
public interface VideoListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
